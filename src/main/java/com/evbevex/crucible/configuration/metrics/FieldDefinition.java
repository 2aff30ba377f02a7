/*
 * Describes one custom metric field read from the metrics XML: its name, scope, config version, a
 * type code, a restriction kind and, for select fields, its named option values. consume
 * translates a parsed Field into these properties and converts each option string with
 * makeValueFromString according to the type. The result then drives value validation in checkValue
 * and the building of stored CustomField objects in makeCustomField, and both depend on the
 * restriction kind chosen during consume.
 */
package com.evbevex.crucible.configuration.metrics;

import com.evbevex.crucible.metrics1.Field;
import com.evbevex.crucible.metrics1.FieldTypes;
import com.evbevex.crucible.metrics1.Option;
import com.evbevex.crucible.metrics1.Select;
import com.evbevex.crucible.model.CustomField;
import com.evbevex.crucible.model.managers.CustomFieldManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.DateHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class FieldDefinition implements FieldConstants {
    private Integer version;
    private String scope;
    private String name;
    // types: 0 string, 1 integer, 2 boolean, 3 date
    private int type;
    private String label;
    // restriction types: 0 unlimited, 1 bounded, 2 exclusive set, 3 non-exclusive set
    private int restrictionType = 0;
    /**
     * The defaults span the whole int range, so a bounded field with only a max keeps
     * Integer.MIN_VALUE as its lower bound.
     */
    private int maxInclusive = Integer.MAX_VALUE;
    private int minInclusive = Integer.MIN_VALUE;
    /**
     * Maps each option name to its typed value in configuration order; valuesNames holds the
     * reverse lookup, and addNamedValue is the only method that fills either map.
     */
    private LinkedHashMap<String, Object> namedValues = new LinkedHashMap<String, Object>();
    private HashMap<Object, String> valuesNames = new HashMap<Object, String>();
    private String defaultValueKey;
    private boolean required = false;
    private boolean multiple = false;
    private boolean combo = false;

    public FieldDefinition() {
    }

    /**
     * Consumes the field first; scope and version are set afterwards because consume does not
     * touch them.
     */
    public FieldDefinition(Field field, String scope, Integer version) {
        consume(field);
        setScope(scope);
        setVersion(version);
    }

    public void consume(Field field) {
        setName(field.getName());
        setType(field.getType());
        // A field is required only when the attribute is present and true, so a missing attribute
        // means optional.
        setRequired(field.isSetRequired() && field.getRequired());
        if (field.isSetLabel())
            setLabel(field.getLabel());
        else
            setLabel(getName());
        // An integer with a max or min becomes bounded. The restriction is set to 1 before the
        // bounds because the bound setters throw InvalidCheckException when neither the
        // restriction nor the type is 1. Such an exception is logged, and any bound not yet set is
        // skipped.
        if (field.getType().isSetInteger() &&
                (field.getType().getInteger().isSetMax() || field.getType().getInteger().isSetMin())) {

            setRestrictionType(1);
            try {
                if (field.getType().getInteger().isSetMax())
                    setMaxInclusive(field.getType().getInteger().getMax().intValue());
                if (field.getType().getInteger().isSetMin())
                    setMinInclusive(field.getType().getInteger().getMin().intValue());
            } catch (InvalidCheckException ice) {
                Logs.APP_LOG.error("Metrics Config error", ice);
            }
        }
        // A select is handled after the bounds, so its restriction kind replaces a bounded one
        // when both are present.
        if (field.isSetSelect()) {
            Select select = field.getSelect();
            setMultiple(select.isSetMultiple() && select.getMultiple());
            setCombo(select.isSetCombo() && select.getCombo());

            // Single-choice selects become an exclusive set (2), and a multiple or combo select
            // becomes a non-exclusive set (3).
            if (!isMultiple() && !isCombo())
                setRestrictionType(2);
            else
                setRestrictionType(3);
            Option[] options = field.getSelect().getOptionArray();
            for (Option option : options) {
                // Options with the same name overwrite one another, and if several are marked
                // selected the last one becomes the default.
                addNamedValue(option.getStringValue(), makeValueFromString(option.getValue()));
                if (option.isSetSelected() && option.getSelected()) {
                    setDefaultValueKey(option.getStringValue());
                }
            }
        }
    }

    /**
     * Returns null for an unparseable integer or date and for an unknown type code; a boolean
     * never fails, since Boolean.valueOf gives false for anything other than "true" in any letter
     * case.
     */
    private Object makeValueFromString(String value) {
        switch (getType()) {

            case 0:
                return value;
            case 1:
                try {
                    return new Integer(value);
                } catch (NumberFormatException e) {
                    Logs.APP_LOG.warn("Expected an integer for this field, got " + value);
                    return null;
                }
            case 2:
                return Boolean.valueOf(value);
            case 3:
                // Dates are parsed relative to the current time in the default time zone, and a
                // null result from parseDate gives null.
                Long date = DateHelper.parseDate(value, new Date().getTime(), TimeZone.getDefault());
                if (date != null)
                    return new Date(date);
                else
                    return null;
            default:
                return null;
        }
    }

    /**
     * For an exclusive set the given string is an option name that is looked up to its value, so
     * an unknown name stores null; other fields convert the raw string by type.
     */
    public CustomField makeCustomField(String value) {
        CustomField field = CustomFieldManager.createField();
        if (isExclusiveSet())
            field.setValue(getNamedValue(value));
        else
            field.setValue(makeValueFromString(value));
        field.setName(getName());
        field.setFieldScope(getScope());
        field.setConfigVersion(getVersion());
        return field;
    }

    public Integer getVersion() {
        return version;
    }

    private void setVersion(Integer version) {
        this.version = version;
    }

    public boolean isRequired() {
        return required;
    }

    private void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isMultiple() {
        return multiple;
    }

    private void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isCombo() {
        return combo;
    }

    private void setCombo(boolean combo) {
        this.combo = combo;
    }

    public String getScope() {
        return scope;
    }

    private void setScope(String scope) {
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Checks boolean before integer before string. If none of these is set, the type is left
     * unchanged, which for a new instance means 0.
     */
    private void setType(FieldTypes type) {
        if (type.isSetBoolean())
            this.type = 2;
        else if (type.isSetInteger())
            this.type = 1;
        else if (type.isSetString())
            this.type = 0;

    }

    public String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    public int getRestrictionType() {
        return restrictionType;
    }

    private void setRestrictionType(int restrictionType) {
        this.restrictionType = restrictionType;
    }

    public int getMaxInclusive() {
        return maxInclusive;
    }

    private void setMaxInclusive(int maxInclusive) throws InvalidCheckException {
        if ((restrictionType != 1) && (type != 1))
            throw new InvalidCheckException("Type and BoundaryType are not set to Integer and Bounded so you can't set an upper boudary.");
        this.maxInclusive = maxInclusive;
    }

    public int getMinInclusive() {
        return minInclusive;
    }

    private void setMinInclusive(int minInclusive) throws InvalidCheckException {
        if ((restrictionType != 1) && (type != 1))
            throw new InvalidCheckException("Type and BoundaryType are not set to Integer and Bounded so you can't set an lower boudary.");
        this.minInclusive = minInclusive;
    }

    /**
     * If two names share one value, the reverse map keeps the later name.
     */
    public void addNamedValue(String name, Object value) {
        namedValues.put(name, value);
        valuesNames.put(value, name);
    }

    public Object getNamedValue(String name) {
        return namedValues.get(name);
    }

    public String getValueName(Object value) {
        return valuesNames.get(value);
    }

    public LinkedHashMap getNamedValues() {
        return namedValues;
    }

    public Set<String> getNamedValueNames() {
        return namedValues.keySet();
    }

    public Set<Map.Entry<String, Object>> getNamedEntries() {
        return namedValues.entrySet();
    }

    public String getDefaultValueKey() {
        return defaultValueKey;
    }

    private void setDefaultValueKey(String defaultValueKey) {
        this.defaultValueKey = defaultValueKey;
    }

    /**
     * Null when no option was marked selected in the configuration.
     */
    public Object getDefaultValue() {
        if (defaultValueKey != null)
            return namedValues.get(defaultValueKey);
        else
            return null;
    }

    /**
     * Unlimited and non-exclusive fields accept anything. A bounded field with min 1 and max 5
     * accepts Integer 5 but rejects 6 and the string "5". An exclusive set accepts only a value
     * equal to one of its options, and an unknown restriction code rejects everything.
     */
    public boolean checkValue(Object value) {
        switch (restrictionType) {

            case 0:
                return true;
            case 3:
                return true;
            case 1:
                if (value instanceof Integer) {
                    int val = (Integer) value;
                    return val <= maxInclusive && val >= minInclusive;
                } else return false;
            case 2:
                return namedValues.containsValue(value);
            default:
                return false;
        }
    }

    public boolean isBounded() {
        return getRestrictionType() == 1;
    }

    public boolean isUnlimited() {
        return getRestrictionType() == 0;
    }

    public boolean isExclusiveSet() {
        return getRestrictionType() == 2;
    }

    public boolean isNonExclusiveSet() {
        return getRestrictionType() == 3;
    }

    public boolean isString() {
        return getType() == 0;
    }

    public boolean isInteger() {
        return getType() == 1;
    }

    public boolean isBoolean() {
        return getType() == 2;
    }

    public boolean isDate() {
        return getType() == 3;
    }

}
