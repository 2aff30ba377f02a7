package com.atlassian.fisheye.xwork;

import com.opensymphony.xwork.ObjectFactory;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Registered under a fixed bean name. After the first context refresh this instance becomes the
 * process-wide xwork object factory.
 */
@Component("xworkObjectFactory")
public class SpringObjectFactory extends ObjectFactory implements ApplicationListener {

    // Fields ===================================================================

    private ApplicationContext context;

    // Construction =============================================================

    public SpringObjectFactory() {
    }

    // ObjectFactory ============================================================

    /**
     * Construct an instance of the specified class from the Spring container.
     * After construction all dependencies are injected.
     * afterPropertiesSet is called if the created object has a public method
     * of that name.
     *
     * @param aClass the class to instantiate
     */
    @Override
    public Object buildBean(Class aClass, Map extraContext) throws Exception {
        /*
         * We build beans ourselves, rather than obtaining directly from the context, so a new
         * instance is created on every call.
         */
        Object bean = context.getAutowireCapableBeanFactory().createBean(aClass,
                AutowireCapableBeanFactory.AUTOWIRE_AUTODETECT, false);

        // check for initialization callback
        Method[] methods = bean.getClass().getMethods();
        // getMethods includes inherited public methods. Only the first one named
        // afterPropertiesSet is invoked, with no arguments, and then the loop stops.
        for (Method m : methods) {
            if ("afterPropertiesSet".equals(m.getName())) {
                m.invoke(bean);
                break;
            }
        }

        return bean;
    }

    /**
     * Construct an object based on class name.  The object construction
     * is done via a spring container, so the target instance should have
     * all of its internal dependencies injected by the time it is returned.
     *
     * @param className the name of the class to instantiate
     */
    @Override
    public Object buildBean(String className, Map extraContext) throws Exception {
        // The class is resolved by name through the inherited ObjectFactory lookup and then built
        // as above, so every call yields a new instance.
        return buildBean(getClassInstance(className), extraContext);
    }

    // ApplicationListener ======================================================

    /**
     * Allow setting application context reference.
     *
     * @param context interface reference to spring application context
     */
    public void setContext(ApplicationContext context) {
        this.context = context;
    }

    // Spring ===================================================================

    /**
     * Capture spring application context reference when the context is refreshed
     * and register this factory as the xwork object factory.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        // Other event types are ignored. buildBean depends on the context, which is captured only
        // here.
        if (event instanceof ContextRefreshedEvent) {
            ContextRefreshedEvent cre = (ContextRefreshedEvent) event;
            setContext(cre.getApplicationContext());
            // The factory is registered after the context is set, so xwork never receives it
            // without a context.
            ObjectFactory.setObjectFactory(this);
        }
    }
}
