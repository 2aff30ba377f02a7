package com.evbevex.fisheye.config;

import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;

import java.util.LinkedList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Parses single config elements (as sent to the config API), read like config.xml: elements without
 * a namespace are taken to be in the config namespace, and the element must be valid.
 */
public class ParseUtil {

    /**
     * Parse and validation failures both come out as ConfigException, and a parse error keeps the
     * XmlException as its cause.
     */
    public static RepositoryType parseRepository(String xml) throws ConfigException {
        XmlOptions opts = options();
        try {
            // The cast holds because the type's own Factory.parse returns that type.
            return (RepositoryType) validate(RepositoryType.Factory.parse(xml, opts));
        } catch (XmlException e) {
            throw new ConfigException(e);
        }
    }

    public static RepositoryDefaultsType parseRepositoryDefaults(String xml) throws ConfigException {
        XmlOptions opts = options();
        try {
            return (RepositoryDefaultsType) validate(RepositoryDefaultsType.Factory.parse(xml, opts));
        } catch (XmlException e) {
            throw new ConfigException(e);
        }
    }

    public static RepSecurityType parseRepositorySecurity(String xml) throws ConfigException {
        XmlOptions opts = options();
        try {
            return (RepSecurityType) validate(RepSecurityType.Factory.parse(xml, opts));
        } catch (XmlException e) {
            throw new ConfigException(e);
        }
    }

    /**
     * New options on each call, so no mutable options object is shared between parses.
     */
    private static XmlOptions options() {
        XmlOptions opts = new XmlOptions();
        opts.setLoadSubstituteNamespaces(RootConfig.makeExplicitNamespaces());
        // The posted element is the type's outer tag: dropping it makes its attributes and content
        // the type's.
        opts.setLoadReplaceDocumentElement(null);
        return opts;
    }

    /**
     * Parsing alone does not check content against the schema, so every element is validated here
     * before use.
     */
    private static XmlObject validate(XmlObject xml) throws ConfigException {
        List errors = new LinkedList();
        // Errors are collected rather than thrown one by one, so they all go into a single
        // message.
        if (!xml.validate(new XmlOptions().setErrorListener(errors))) {
            throw new ConfigException("Invalid config element: " + errors);
        }
        return xml;
    }
}
