import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.Filer;
import org.apache.xmlbeans.SchemaComponent;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Build step: compiles an XML schema with the XMLBeans compile API into the named type system and
 * writes its .xsb files to a class directory. The generated classes in the source tree resolve
 * their types by handle (resolveHandle("...")); each type gets the handle its class names there,
 * the XMLBeans default where the source names none.
 *
 * Usage: java CompileConfigSchema schema.xsd typeSystemName javaSourceDir outputClassDir
 */
public class CompileConfigSchema {

    /**
     * Group 1 is the class before ".class" and group 2 is the handle. For example,
     * `Item.class.getClassLoader(), "sys").resolveHandle("itemtype")` gives Item and itemtype.
     */
    private static final Pattern HANDLE = Pattern.compile(
            "(\\w+)\\.class\\.getClassLoader\\(\\)\\s*,\\s*\"[^\"]*\"\\s*\\)\\s*\\.\\s*resolveHandle\\(\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Four arguments are required; with fewer, this throws ArrayIndexOutOfBoundsException.
        File xsd = new File(args[0]);
        String name = args[1];
        File srcDir = new File(args[2]);
        File outDir = new File(args[3]);

        List errors = new ArrayList();
        XmlOptions opts = new XmlOptions();
        // Compile errors collect in this list, which is printed only if the compile throws.
        opts.setErrorListener(errors);
        opts.setCompileDownloadUrls();
        // Line numbers let the listed errors point into the .xsd.
        XmlObject schema = XmlObject.Factory.parse(xsd, new XmlOptions().setLoadLineNumbers().setLoadMessageDigest());
        SchemaTypeSystem sts;
        try {
            // The Filer makes XMLBeans assign the Java names; what it writes here is dropped (the
            // given Java sources stay as they are) and the type system is saved below.
            sts = XmlBeans.compileXmlBeans(name, null, new XmlObject[]{schema}, null,
                    XmlBeans.getBuiltinTypeSystem(), new NullFiler(), opts);
        } catch (Exception e) {
            for (Object err : errors) System.err.println(err);
            throw e;
        }

        // These fields are read by reflection. getDeclaredField sees only fields declared on the
        // runtime class itself, so a renamed or inherited field fails with NoSuchFieldException.
        Field poolField = sts.getClass().getDeclaredField("_localHandles");
        poolField.setAccessible(true);
        Object pool = poolField.get(sts);
        Map toHandles = (Map) field(pool, "_componentsToHandles");
        Map toRefs = (Map) field(pool, "_handlesToRefs");

        List<SchemaType> types = new ArrayList<SchemaType>();
        addAll(types, sts.globalTypes());
        addAll(types, sts.documentTypes());
        addAll(types, sts.attributeTypes());
        Map<String, Map<String, String>> bySource = new HashMap<String, Map<String, String>>();
        for (SchemaType t : types) {
            String javaName = t.getFullJavaName();
            // For example, "a.BDocument$B" gives outer "a.BDocument" and simple "B", and "a.C"
            // gives "a.C" and "C".
            int inner = javaName.indexOf('$');
            String outer = inner < 0 ? javaName : javaName.substring(0, inner);
            String simple = javaName.substring(Math.max(javaName.lastIndexOf('$'), javaName.lastIndexOf('.')) + 1);
            Map<String, String> handles = bySource.get(outer);
            if (handles == null) {
                handles = new HashMap<String, String>();
                // Each outer source file is scanned once. A missing file caches an empty map, so
                // its types keep their default handles.
                File src = new File(srcDir, outer.replace('.', '/') + ".java");
                if (src.isFile()) {
                    Matcher m = HANDLE.matcher(new String(Files.readAllBytes(src.toPath()), "UTF-8"));
                    while (m.find()) handles.put(m.group(1), m.group(2));
                }
                bySource.put(outer, handles);
            }
            String handle = handles.get(simple);
            if (handle == null) continue;
            // The default handle leaves both maps, so the pool stays one-to-one and the old name
            // is free again.
            Object old = toHandles.remove(t);
            if (old != null) toRefs.remove(old);
            // This is checked after the removal, so a type may take its own default handle back.
            if (toRefs.containsKey(handle)) throw new IllegalStateException("handle used twice: " + handle);
            toHandles.put(t, handle);
            toRefs.put(handle, ((SchemaComponent) t).getComponentRef());
        }
        // Saving comes only after remapping, so the .xsb files carry the handles from the source.
        sts.saveToDirectory(outDir);
        System.out.println("Compiled " + xsd + " into type system " + name + " (" + types.size() + " types)");
    }

    /** Accepts and drops everything XMLBeans writes during the compile. */
    private static class NullFiler implements Filer {
        /**
         * nullOutputStream and nullWriter need Java 11 or later.
         */
        public OutputStream createBinaryFile(String typename) {
            return OutputStream.nullOutputStream();
        }

        public Writer createSourceFile(String typename) {
            return Writer.nullWriter();
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Depth-first, so each type is listed before its anonymous types.
     */
    private static void addAll(List<SchemaType> out, SchemaType[] types) {
        for (SchemaType t : types) {
            out.add(t);
            addAll(out, t.getAnonymousTypes());
        }
    }
}
