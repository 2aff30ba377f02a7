/*
 * Holds one custom metric value of type String, Integer, Boolean or Date. It keeps a type code in
 * step with the value, so each typed getter returns null unless the type matches. The field's
 * definition, label and human-readable value come from the metrics configuration:
 * getFieldDefinition looks up the definition by config version, scope and name and caches it.
 * Version, scope and name must therefore be set before any display method runs.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.configuration.metrics.FieldConstants;
import com.evbevex.crucible.configuration.metrics.FieldDefinition;
import com.evbevex.crucible.configuration.metrics.MetricsConfig;
import com.evbevex.crucible.configuration.metrics.MetricsManager;

import java.util.Date;

public class CustomField implements FieldConstants
{
    private Integer id; // optional field
    private Integer configVersion;
    private String fieldScope = "";
    private String name;

    /**
     * Stored as Object; the type code below records which of the four supported classes it is.
     */
    private Object value;
    // -1 = not set, 0 = String, 1 = Integer, 2 = Boolean, 3 = Date
    private int type = -1;

    private FieldDefinition fd;

    public CustomField( )
    {
    }

    /**
     * Unsupported values are rejected through the ClassCastException that setValue throws.
     */
    public CustomField( Object initialValue )
    {
        setValue( initialValue );
    }

    /**
     * Copies only config version, value and name; id, scope and any cached definition keep their
     * defaults.
     */
    public CustomField( CustomField f )
    {
        setConfigVersion( f.getConfigVersion() );
        setValue( f.getValue() );
        setName( f.getName() );
    }

    public Integer getId( )
    {
        return id;
    }

    public void setId( Integer id )
    {
        this.id = id;
    }

    public Integer getConfigVersion( )
    {
        return configVersion;
    }

    public void setConfigVersion( Integer configVersion )
    {
        this.configVersion = configVersion;
    }

    public String getFieldScope( )
    {
        return fieldScope;
    }

    public void setFieldScope( String fieldScope )
    {
        this.fieldScope = fieldScope;
    }

    public String getName( )
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * True once a value of a supported type is held; setValue(null) makes it false again.
     */
    public boolean isSet( )
    {
        return type != -1;
    }

    public Object getValue( )
    {
        return value;
    }

    public void setValue( Object value ) throws ClassCastException
    {
        this.value = value;
        // Example: setValue(5) gives type 1 and getIntVal() returns 5, while getStringVal()
        // returns null.
        if ( value == null )
            type = -1;
        else if ( value instanceof String )
            type = 0;
        else if ( value instanceof Integer )
            type = 1;
        else if ( value instanceof Boolean )
            type = 2;
        else if ( value instanceof Date )
            type = 3;
        else
        {
            // The value is cleared before throwing; type is left unchanged.
            this.value = null;
            throw new ClassCastException( "Unsupported Field type" );
        }

    }

    public int getType( )
    {
        return type;
    }

    public String getTypeDesc( )
    {
        switch ( type )
        {
            case 0:
                return "String";
            case 1:
                return "Integer";
            case 2:
                return "Boolean";
            case 3:
                return "Date";
            default:
                return "Not Set";
        }
    }

    public String getStringVal( )
    {
        if ( type == 0 )
            return (String)value;
        return null;
    }

    public void setStringVal( String stringVal )
    {
        // A null argument is ignored and the current value and type stay; only setValue(null)
        // clears the field.
        if ( stringVal != null )
        {
            value = stringVal;
            type = 0;
        }
    }

    public boolean isString( )
    {
        return type == 0;
    }

    public Integer getIntVal( )
    {
        if ( type == 1 )
            return (Integer)value;
        return null;
    }

    public void setIntVal( Integer intVal )
    {
        if ( intVal != null )
        {
            value = intVal;
            type = 1;
        }
    }

    public boolean isInteger( )
    {
        return type == 1;
    }

    public Boolean getBooleanVal( )
    {
        if ( type == 2 )
            return (Boolean)value;
        return null;
    }

    public void setBooleanVal( Boolean booleanVal )
    {
        if ( booleanVal != null )
        {
            value = booleanVal;
            type = 2;
        }
    }

    public boolean isBoolean( )
    {
        return type == 2;
    }

    public Date getDateVal( )
    {
        if ( type == 3 )
            return (Date)value;
        return null;
    }

    public void setDateVal( Date dateVal )
    {
        if ( dateVal != null )
        {
            value = dateVal;
            type = 3;
        }
    }

    public boolean isDate( )
    {
        return type == 3;
    }


    public String toString( )
    {
        if ( value == null )
            return "null";
        else
        {
            FieldDefinition fd = getFieldDefinition( );
            // When the definition names the raw value, the output is that name followed by the raw
            // value in parentheses; otherwise it is the raw value alone.
            String valName = fd.getValueName( value );
            if ( valName != null )
                return valName + " (" + value.toString( ) + ")";
            else
                return value.toString( );
        }
    }

    public String getHrValue( )
    {
        // Unlike toString, this shows only the name when one exists, and "not set" when there is
        // no value.
        if ( value == null )
            return "not set";
        else
        {
            FieldDefinition fd = getFieldDefinition( );
            String valName = fd.getValueName( value );
            if ( valName != null )
                return valName;
            else
                return value.toString( );
        }
    }

    public String getLabel( )
    {
        return getFieldDefinition( ).getLabel( );
    }

    public FieldDefinition getFieldDefinition( )
    {
        // The definition is cached only when found; a null result is looked up again on the next
        // call.
        if ( fd == null )
        {
            // Uses configVersion, so the definition comes from the metrics configuration for this
            // field's version.
            MetricsConfig mc = MetricsManager.INSTANCE.getConfig( getConfigVersion( ) );
            fd = mc.getField( getFieldScope( ), getName( ) );
        }
        return fd;
    }
    
}
