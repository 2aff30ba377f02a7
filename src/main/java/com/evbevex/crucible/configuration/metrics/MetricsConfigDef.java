package com.evbevex.crucible.configuration.metrics;

/**
 * One stored version of the metrics configuration XML; the version is the generated id.
 */
public class MetricsConfigDef {
    /**
     * Null until the row is saved and its id generated.
     */
    private Integer version;
    private String xml;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
