package com.evbevex.crucible.view;

/**
 * A link to one review filter of a page, with the number of reviews it finds.
 */
public abstract class FilterLink {
    private final String filter;
    private final String title;
    private final String label;

    public FilterLink(String filter, String title, String label) {
        this.filter = filter;
        this.title = title;
        this.label = label;
    }

    public String getFilter() {
        return filter;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The number of reviews this link's filter finds; each subclass says how it is counted.
     */
    public abstract int getCount();
}
