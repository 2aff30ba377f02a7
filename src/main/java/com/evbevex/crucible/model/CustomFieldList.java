package com.evbevex.crucible.model;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Defines a List of {@link CustomField}.
 */
public interface CustomFieldList
{
    /**
     * Implementations return the metrics configuration version whose field definitions apply.
     */
    Integer getMetricsVersion( );

    /**
     * Map values are FieldDefinition objects, used as the basis for getAllMappedFields.
     */
    HashMap getFieldDefinitions( );

    /**
     * Add a custom field to the list.
     *
     * @param field custom field
     */
    void addField( CustomField field );

    /**
     * Remove the custom field .
     *
     * @param field custom field
     */
    boolean removeField( CustomField field );

    /**
     * Return the number of fields in the list
     *
     * @return size of the list
     */
    int getFieldCount( );

    /**
     * Return list of custom fields.
     *
     * @return list of custom fields.
     */
    List getFieldList( );

    /**
     * Set list of custom fields.
     *
     * @param fieldList list of custom fields
     */
    void setFieldList( List fieldList );

    /**
     * Return the specified custom field.
     *
     * @param fieldId field id to retrieve
     * @return custom field
     */
    CustomField getFieldById( Integer fieldId );

    /**
     * Return the specified custom field.
     *
     * @param name field name to retrieve
     * @return custom field
     */
    CustomField getFieldByName( String name );

    /**
     * Removes every field from the list.
     */
    void clearFields( );

    /**
     * Return map of fields from the current review as defined by fieldDefs
     *
     * @return HashMap of fields.
     */
    HashMap getAllMappedFields( );

    /**
     * Entries pair each field definition with its matching custom field, or null when none exists.
     */
    Set getAllMappedFieldSet( );
}
