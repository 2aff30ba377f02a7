package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.EmptyElement;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML EmptyElement(@http://www.evbevex.com/crucible/metrics-1).
 */
public class EmptyElementImpl extends XmlComplexContentImpl implements EmptyElement {
    /**
     * XmlBeans builds instances through this constructor, passing the schema type to bind.
     */
    public EmptyElementImpl(SchemaType sType) {
        super(sType);
    }
}
