package com.atlassian.crucible.spi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A repository reviews can take files from.
 */
@XmlRootElement
public class RepositoryData implements Serializable {
    private String name;

    /**
     * JAXB needs this no-arg constructor; name stays null until set.
     */
    public RepositoryData() {
    }

    public RepositoryData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
