package com.evbevex.crucible.actions.project;

/**
 * One figure of the project dashboard, with the id of its spark line image.
 */
public class StatItem {
    private final String name;
    private final String description;
    private final double value;
    private final String imageId;

    /**
     * All fields are fixed here. value is a double, so fractional figures keep their fraction.
     */
    public StatItem(String name, String description, double value, String imageId) {
        this.name = name;
        this.description = description;
        this.value = value;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getValue() {
        return value;
    }

    public String getImageId() {
        return imageId;
    }
}
