package com.evbevex.fisheye.logging;

import java.util.Properties;

import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Reads a log4j XML configuration, replacing ${name} in its values with the given properties
 * (a system property of the same name wins, as in log4j), e.g. ${fisheye.inst}/var/log.
 */
public class SubstitutingDOMConfigurator extends DOMConfigurator {

    private final Properties mProps;

    public SubstitutingDOMConfigurator(Properties props) {
        mProps = props;
    }

    protected String subst(String value) {
        try {
            // System properties of the same name win over mProps.
            return OptionConverter.substVars(value, mProps);
        } catch (IllegalArgumentException e) {
            // A malformed reference, such as an unclosed "${", leaves the value as it is instead
            // of failing the configuration.
            return value;
        }
    }

    public void doConfigure(String filename, LoggerRepository repository) {
        super.doConfigure(filename, repository);
        // The file has just set levels, so the quiet and debug modes are put back on top.
        Logs.applyModes();
    }
}
