package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.model.CustomField;

/**
 * Makes the metric value objects; they are stored with the field list of their review or comment.
 */
public class CustomFieldManager {
    /**
     * Returns a new field on each call; it is stored only once added to the field list of a review
     * or comment.
     */
    public static CustomField createField() {
        return new CustomField();
    }
}
