/*
 * Gives Java access to an XML document whose root is the metrics element in the metrics-1
 * namespace. The nested type holds two optional children, review and comment, each typed as
 * FieldGroup. Each accessor method locks the object's monitor and checks that the object is still
 * attached to its document before it reads or edits the XML store by element name, so the data
 * lives in that store rather than in Java fields. Getters return null when an element is absent,
 * setters reuse or create the element before copying a value into it, and add methods always
 * append a new element.
 */
package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.FieldGroup;
import com.evbevex.crucible.metrics1.MetricsDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one metrics(@http://www.evbevex.com/crucible/metrics-1) element.
 * This is a complex type.
 */
public class MetricsDocumentImpl extends XmlComplexContentImpl implements MetricsDocument
{
    /**
     * Hands the schema type to the base class, which binds this object to the metrics document
     * type.
     */
    public MetricsDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    
    /**
     * Qualified name used for every lookup of the root element; if the namespace or local name
     * differs from the XML, lookups find nothing and getMetrics returns null.
     */
    private static final QName METRICS$0 = 
        new QName("http://www.evbevex.com/crucible/metrics-1", "metrics");
    
    
    /**
     * Gets the "metrics" element
     */
    public MetricsDocument.Metrics getMetrics()
    {
        // Locking monitor() keeps the lookup and cast consistent with other objects that edit the
        // same XML store at the same time.
        synchronized (monitor())
        {
            // Throws if this object has been detached from its document, so no store call runs on
            // a stale object.
            check_orphaned();
            MetricsDocument.Metrics target = null;
            // Index 0 selects the first metrics child; the store returns null when there is none.
            target = (MetricsDocument.Metrics)get_store().find_element_user(METRICS$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "metrics" element
     */
    public void setMetrics(MetricsDocument.Metrics metrics)
    {
        synchronized (monitor())
        {
            check_orphaned();
            MetricsDocument.Metrics target = null;
            // Reuses the existing element when present, so repeated calls update one element
            // instead of adding more.
            target = (MetricsDocument.Metrics)get_store().find_element_user(METRICS$0, 0);
            if (target == null)
            {
                target = (MetricsDocument.Metrics)get_store().add_element_user(METRICS$0);
            }
            // set copies the argument's content into the store-backed element; the passed object
            // is not attached to the document.
            target.set(metrics);
        }
    }
    
    /**
     * Appends and returns a new empty "metrics" element
     */
    public MetricsDocument.Metrics addNewMetrics()
    {
        synchronized (monitor())
        {
            check_orphaned();
            MetricsDocument.Metrics target = null;
            // Unlike setMetrics this never looks for an existing element, so calling it twice
            // leaves two metrics elements, and getMetrics still returns the first.
            target = (MetricsDocument.Metrics)get_store().add_element_user(METRICS$0);
            return target;
        }
    }
    /**
     * An XML metrics(@http://www.evbevex.com/crucible/metrics-1).
     * This is a complex type.
     */
    public static class MetricsImpl extends XmlComplexContentImpl implements MetricsDocument.Metrics
    {
        /**
         * Binds this nested object to the metrics element type given by the schema type.
         */
        public MetricsImpl(SchemaType sType)
        {
            super(sType);
        }
        
        
        /**
         * Both child names are namespace-qualified, unlike the attribute names used elsewhere,
         * which have an empty namespace.
         */
        private static final QName REVIEW$0 = 
                new QName("http://www.evbevex.com/crucible/metrics-1", "review");
        private static final QName COMMENT$2 = 
                new QName("http://www.evbevex.com/crucible/metrics-1", "comment");
        
        
        /**
         * Gets the "review" element
         */
        public FieldGroup getReview()
        {
            synchronized (monitor())
            {
                check_orphaned();
                FieldGroup target = null;
                // Index 0 is the first review child; the result is null when the element is
                // absent.
                target = (FieldGroup)get_store().find_element_user(REVIEW$0, 0);
                if (target == null)
                {
                  return null;
                }
                return target;
            }
        }

        /**
         * True if has "review" element
         */
        public boolean isSetReview()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Any nonzero count means set; for example, after two addNewReview calls the count
                // is 2 and this returns true.
                return get_store().count_elements(REVIEW$0) != 0;
            }
        }

        /**
         * Sets the "review" element
         */
        public void setReview(FieldGroup review)
        {
            synchronized (monitor())
            {
                check_orphaned();
                FieldGroup target = null;
                // Looks for an existing review first, so setReview replaces content in place
                // instead of appending.
                target = (FieldGroup)get_store().find_element_user(REVIEW$0, 0);
                if (target == null)
                {
                  target = (FieldGroup)get_store().add_element_user(REVIEW$0);
                }
                // Copies the given group's content into the document element.
                target.set(review);
            }
        }

        /**
         * Appends and returns a new empty "review" element
         */
        public FieldGroup addNewReview()
        {
            synchronized (monitor())
            {
                check_orphaned();
                FieldGroup target = null;
                // Always appends, even when a review already exists; getReview keeps returning the
                // first one.
                target = (FieldGroup)get_store().add_element_user(REVIEW$0);
                return target;
            }
        }

        /**
         * Unsets the "review" element
         */
        public void unsetReview()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only the first review element at index 0; any later ones stay.
                get_store().remove_element(REVIEW$0, 0);
            }
        }

        /**
         * Gets the "comment" element
         */
        public FieldGroup getComment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                FieldGroup target = null;
                // Same lookup pattern as getReview, keyed on the comment name instead.
                target = (FieldGroup)get_store().find_element_user(COMMENT$2, 0);
                if (target == null)
                {
                  return null;
                }
                return target;
            }
        }

        /**
         * True if has "comment" element
         */
        public boolean isSetComment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True once at least one comment element exists.
                return get_store().count_elements(COMMENT$2) != 0;
            }
        }

        /**
         * Sets the "comment" element
         */
        public void setComment(FieldGroup comment)
        {
          synchronized (monitor())
            {
                check_orphaned();
                FieldGroup target = null;
                // Reuses an existing comment element before falling back to appending a new one.
                target = (FieldGroup)get_store().find_element_user(COMMENT$2, 0);
                if (target == null)
                {
                  target = (FieldGroup)get_store().add_element_user(COMMENT$2);
                }
                target.set(comment);
            }
        }

        /**
         * Appends and returns a new empty "comment" element
         */
        public FieldGroup addNewComment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                FieldGroup target = null;
                // Appends unconditionally, so callers wanting a single comment should check
                // isSetComment first.
                target = (FieldGroup)get_store().add_element_user(COMMENT$2);
                return target;
            }
        }

        /**
         * Unsets the "comment" element
         */
        public void unsetComment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first comment element only.
                get_store().remove_element(COMMENT$2, 0);
            }
        }
    }
}
