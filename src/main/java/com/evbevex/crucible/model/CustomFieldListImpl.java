package com.evbevex.crucible.model;

import com.evbevex.crucible.configuration.metrics.FieldDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation class for use by any class that needs a {@link CustomFieldList}
 */
public class CustomFieldListImpl
{
    /**
     * Raw list of CustomField elements; duplicates and insertion order are kept.
     */
    private List fields = new ArrayList( );

    /**
     * Add a custom field to the list.
     *
     * @param field custom field
     */
    public void addField( CustomField field )
    {
        fields.add( field );
    }

    /**
     * Remove the custom field .
     *
     * @param field custom field
     */
    public boolean removeField( CustomField field )
    {
        return fields.remove( field );
    }

    /**
     * Return the number of fields in the list
     *
     * @return size of the list
     */
    public int getFieldCount( )
    {
        return fields.size( );
    }

    /**
     * Return list of custom fields.
     *
     * @return list of custom fields.
     */
    public List getFieldList( )
    {
        // Returns the live list, so caller changes affect this object.
        return fields;
    }

    /**
     * Set list of custom fields.
     *
     * @param fieldList list of custom fields
     */
    public void setFieldList( List fieldList )
    {
        // Adopts the caller's list without copying it.
        this.fields = fieldList;
    }

    public void clearFields( )
    {
        fields.clear( );
    }

    /**
     * Return the specified custom field.
     *
     * @param fieldId field id to retrieve
     * @return custom field
     */
    public CustomField getFieldById( Integer fieldId )
    {
        for ( Iterator iterator = fields.iterator( ); iterator.hasNext( ); )
        {
            CustomField field = (CustomField)iterator.next( );
            // A field with a null id throws NullPointerException here; the first match is
            // returned.
            if ( field.getId( ).equals( fieldId ) )
                return field;
        }
        return null;
    }

    /**
     * Return the specified custom field.
     *
     * @param name field name to retrieve
     * @return custom field
     */
    public CustomField getFieldByName( String name )
    {
        for ( Iterator iterator = fields.iterator( ); iterator.hasNext( ); )
        {
            CustomField field = (CustomField)iterator.next( );
            // Matches by name only, so with duplicate names the earliest field wins.
            if ( field.getName( ).equals( name ) )
                return field;
        }
        return null;
    }

    /**
     * The result is keyed by FieldDefinition and holds null for definitions without a field of
     * that name.
     */
    public HashMap getAllMappedFields( HashMap fieldDefs )
    {
        // This local map shadows the fields list, which is still reached through getFieldByName.
        HashMap fields = new HashMap( );
        for (Iterator iterator = fieldDefs.values().iterator(); iterator.hasNext();)
        {
            FieldDefinition field = (FieldDefinition) iterator.next();
            CustomField cf = getFieldByName( field.getName() );
            fields.put(field, cf);
        }
        return fields;
    }
}
