/*
 * XML Type:  repositorySystemType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.RepositorySystemType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML repositorySystemType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class RepositorySystemTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.RepositorySystemType
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Declares no properties of its own. Subclasses such as SvnRepTypeImpl add the elements and
     * attributes on top of this type.
     */
    public RepositorySystemTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    
}
