package com.sun.ws.rest.spi.container;

import com.sun.ws.rest.api.core.ResourceConfig;
import com.sun.ws.rest.spi.resource.Singleton;
import com.sun.ws.rest.spi.service.ComponentProvider;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.ProduceMime;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Stand-in for the pre-1.0 JAX-RS runtime's (Jersey 0.x, com.sun.ws.rest) web application: dispatches a
 * request to the resource method whose class and method @Path templates match the request path and whose
 * HTTP method annotation (@GET, @POST, ...) matches the request. {name} template parts feed @PathParam,
 * the query string feeds @QueryParam (strings), an unannotated parameter is the request body read as
 * XML by JAXB. Results are written as XML by JAXB; this stand-in writes no JSON, so a request accepting
 * no XML type gets 406. Resource instances come from the ComponentProvider first, else are made here:
 * once for a @Singleton class, else per request.
 */
public class WebApplication {

    private static final String XML = "application/xml";

    private static class ResourceMethod {
        Class<?> resourceClass;
        Method method;
        String httpMethod;
        Pattern pattern;
        List<String> names = new ArrayList<String>();
    }

    private final List<ResourceMethod> methods = new ArrayList<ResourceMethod>();
    private final Map<Class<?>, Object> singletons = new ConcurrentHashMap<Class<?>, Object>();
    private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();
    private ComponentProvider provider;

    public void initiate(ResourceConfig rc) {
        initiate(rc, null);
    }

    public void initiate(ResourceConfig rc, ComponentProvider provider) {
        this.provider = provider;
        for (Class<?> c : rc.getResourceClasses()) {
            Path classPath = c.getAnnotation(Path.class);
            if (classPath == null) {
                throw new IllegalArgumentException("Not a root resource (no @Path): " + c.getName());
            }
            for (Method m : c.getMethods()) {
                String httpMethod = httpMethodOf(m);
                // Methods with @Path but no HTTP method annotation are skipped, so sub-resource
                // locators, which JAX-RS dispatches through, are not served.
                if (httpMethod == null) {
                    continue;
                }
                Path methodPath = m.getAnnotation(Path.class);
                ResourceMethod rm = new ResourceMethod();
                rm.resourceClass = c;
                rm.method = m;
                rm.httpMethod = httpMethod;
                rm.pattern = compile(trim(classPath.value()) + (methodPath == null ? "" : "/" + trim(methodPath.value())), rm.names);
                methods.add(rm);
            }
        }
    }

    private static String httpMethodOf(Method m) {
        for (Annotation a : m.getAnnotations()) {
            HttpMethod hm = a.annotationType().getAnnotation(HttpMethod.class);
            if (hm != null) {
                return hm.value();
            }
        }
        return null;
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** Turns a template like "reviews-v1/{id}/reviewers" into a pattern, each {name} matching one path segment. */
    private static Pattern compile(String template, List<String> names) {
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{\\s*(\\w[\\w.-]*)\\s*\\}").matcher(template);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        return Pattern.compile(regex.toString());
    }

    public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String path = trim(request.getPathInfo() == null ? "" : request.getPathInfo());
        boolean pathMatched = false;
        // Takes the first match in registration order, unlike JAX-RS, which prefers the template
        // with the most literal characters.
        for (ResourceMethod rm : methods) {
            Matcher matcher = rm.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathMatched = true;
            if (rm.httpMethod.equals(request.getMethod())) {
                invoke(rm, matcher, request, response);
                return;
            }
        }
        response.sendError(pathMatched ? HttpServletResponse.SC_METHOD_NOT_ALLOWED : HttpServletResponse.SC_NOT_FOUND);
    }

    private void invoke(ResourceMethod rm, Matcher matcher, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        if (!acceptsXml(request.getHeader("Accept"), rm)) {
            response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
            return;
        }
        try {
            Class<?>[] types = rm.method.getParameterTypes();
            Annotation[][] annotations = rm.method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String value = null;
                boolean entity = true;
                for (Annotation a : annotations[i]) {
                    if (a instanceof PathParam) {
                        value = URLDecoder.decode(matcher.group(rm.names.indexOf(((PathParam) a).value()) + 1), "UTF-8");
                        entity = false;
                    } else if (a instanceof QueryParam) {
                        value = request.getParameter(((QueryParam) a).value());
                        entity = false;
                    }
                }
                // Path and query values pass only as strings; JAX-RS also converts them to
                // primitives and to types with valueOf or a String constructor.
                args[i] = entity ? context(types[i]).createUnmarshaller().unmarshal(request.getInputStream()) : value;
            }
            Object result = rm.method.invoke(instance(rm.resourceClass), args);
            if (result == null) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            }
            response.setContentType(XML);
            response.setCharacterEncoding("UTF-8");
            context(result.getClass()).createMarshaller().marshal(result, response.getOutputStream());
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof WebApplicationException) {
                response.sendError(((WebApplicationException) e.getCause()).getResponse().getStatus());
                return;
            }
            throw new ServletException(e.getCause());
        } catch (JAXBException e) {
            throw new ServletException(e);
        } catch (InstantiationException e) {
            throw new ServletException(e);
        } catch (IllegalAccessException e) {
            throw new ServletException(e);
        }
    }

    /** The stand-in writes XML only: true when the method produces an XML type and the request accepts it. */
    private static boolean acceptsXml(String accept, ResourceMethod rm) {
        ProduceMime produces = rm.method.getAnnotation(ProduceMime.class);
        if (produces == null) {
            produces = rm.resourceClass.getAnnotation(ProduceMime.class);
        }
        boolean producesXml = produces == null;
        for (int i = 0; !producesXml && i < produces.value().length; i++) {
            producesXml = produces.value()[i].trim().matches("(?i)(application|text)/xml|\\*/\\*|application/\\*");
        }
        if (!producesXml) {
            return false;
        }
        if (accept == null || accept.trim().length() == 0) {
            return true;
        }
        for (String range : accept.split(",")) {
            String type = range.split(";")[0].trim().toLowerCase();
            if (type.equals(XML) || type.equals("text/xml") || type.equals("*/*") || type.equals("application/*")) {
                return true;
            }
        }
        return false;
    }

    private JAXBContext context(Class<?> c) throws JAXBException {
        JAXBContext context = contexts.get(c);
        if (context == null) {
            context = JAXBContext.newInstance(c);
            contexts.put(c, context);
        }
        return context;
    }

    private Object instance(Class<?> c) throws InstantiationException, IllegalAccessException {
        if (c.isAnnotationPresent(Singleton.class)) {
            synchronized (singletons) {
                Object instance = singletons.get(c);
                if (instance == null) {
                    instance = make(ComponentProvider.Scope.WebApplication, c);
                    singletons.put(c, instance);
                }
                return instance;
            }
        }
        return make(ComponentProvider.Scope.ApplicationDefined, c);
    }

    private Object make(ComponentProvider.Scope scope, Class<?> c) throws InstantiationException, IllegalAccessException {
        Object instance = provider == null ? null : provider.getInstance(scope, c);
        if (instance == null) {
            instance = c.newInstance();
            if (provider != null) {
                provider.inject(instance);
            }
        }
        return instance;
    }
}
