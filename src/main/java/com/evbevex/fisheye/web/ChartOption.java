package com.evbevex.fisheye.web;

/**
 * One entry of a chart page drop-down: the text shown, the value sent (the text unless given), and
 * whether it is selected or disabled.
 */
public class ChartOption {
    private final String text;
    private final String value;
    private boolean selected;
    private boolean disabled;

    /**
     * The text doubles as the value; the option is neither selected nor disabled.
     */
    public ChartOption(String text) {
        this(text, false, false);
    }

    public ChartOption(String text, boolean selected, boolean disabled) {
        this(text, selected, disabled, text);
    }

    /**
     * Only selected and disabled can change later; text and value are fixed.
     */
    public ChartOption(String text, boolean selected, boolean disabled, String value) {
        this.text = text;
        this.selected = selected;
        this.disabled = disabled;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
