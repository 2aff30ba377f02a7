package com.evbevex.fisheye.perforce.client;

import java.util.HashMap;
import java.util.Map;

/**
 * A Perforce job: its name, description and other fields of its spec form.
 */
public class P4Job {
    private String name;
    private String description;
    private Map<String, String> fields;

    public P4Job() {
        // Starts with an empty map of its own, so setField can be called straight away.
        this(null, null, new HashMap<String, String>());
    }

    public P4Job(String name, String description, Map<String, String> fields) {
        this.name = name;
        this.description = description;
        // The map given is kept, not copied; setField writes into it and getFields returns it.
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setField(String fieldName, String fieldValue) {
        fields.put(fieldName, fieldValue);
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
