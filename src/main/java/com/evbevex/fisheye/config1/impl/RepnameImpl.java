/*
 * XML Type:  repname
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.Repname
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML repname(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is an atomic type that is a restriction of com.evbevex.fisheye.config1.Repname.
 */
public class RepnameImpl extends org.apache.xmlbeans.impl.values.JavaStringHolderEx implements com.evbevex.fisheye.config1.Repname
{
    private static final long serialVersionUID = 1L;
    
    public RepnameImpl(org.apache.xmlbeans.SchemaType sType)
    {
        // Passes false as the second base-class argument. The protected constructor below lets
        // subclasses pass their own value instead.
        super(sType, false);
    }
    
    protected RepnameImpl(org.apache.xmlbeans.SchemaType sType, boolean b)
    {
        super(sType, b);
    }
}
