package com.evbevex.fisheye.web.el;

import java.beans.FeatureDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.VariableMapper;

/**
 * An EL context over a page's one, in which the names in getVars() resolve to their values first;
 * everything else resolves as in the page.
 */
public class ExtendedELContext extends ELContext {
    private final ELContext mParent;
    private final Map<String, Object> mVars = new HashMap<String, Object>();
    private final CompositeELResolver mResolver = new CompositeELResolver();

    public ExtendedELContext(ELContext parent) {
        mParent = parent;
        // Order matters: the composite stops at the first resolver that marks the property
        // resolved, so vars hide page names that are the same.
        mResolver.add(new VarsResolver());
        mResolver.add(parent.getELResolver());
    }

    public Map<String, Object> getVars() {
        return mVars;
    }

    public ELResolver getELResolver() {
        return mResolver;
    }

    public FunctionMapper getFunctionMapper() {
        return mParent.getFunctionMapper();
    }

    public VariableMapper getVariableMapper() {
        return mParent.getVariableMapper();
    }

    // the page's resolvers find the page (JspContext) here
    public Object getContext(Class key) {
        Object o = super.getContext(key);
        return o != null ? o : mParent.getContext(key);
    }

    public Locale getLocale() {
        return mParent.getLocale();
    }

    private class VarsResolver extends ELResolver {
        private boolean isVar(Object base, Object property) {
            // Only top-level names, with no base, can be vars: in "x.y" only x can be one, and y
            // resolves on its value.
            return base == null && mVars.containsKey(property);
        }

        public Object getValue(ELContext context, Object base, Object property) {
            // Leaving the property unresolved lets the composite go on to the page's resolver.
            if (!isVar(base, property)) return null;
            context.setPropertyResolved(true);
            return mVars.get(property);
        }

        public Class<?> getType(ELContext context, Object base, Object property) {
            if (!isVar(base, property)) return null;
            context.setPropertyResolved(true);
            return Object.class;
        }

        public void setValue(ELContext context, Object base, Object property, Object value) {
            // Only names already in getVars() are assigned here; new names fall through to the
            // page's resolver.
            if (!isVar(base, property)) return;
            context.setPropertyResolved(true);
            mVars.put((String) property, value);
        }

        public boolean isReadOnly(ELContext context, Object base, Object property) {
            if (isVar(base, property)) context.setPropertyResolved(true);
            // Vars are always writable; for other names this false is ignored, because the
            // property stays unresolved.
            return false;
        }

        public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
            return null;
        }

        public Class<?> getCommonPropertyType(ELContext context, Object base) {
            // Top-level names are Strings; vars offer no properties of their own.
            return base == null ? String.class : null;
        }
    }
}
