package schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder
{
    /**
     * Not instantiable: only the static typeSystem field is used.
     */
    private TypeSystemHolder() { }

    /**
     * Loaded once during class initialization; a failure surfaces as an initialization error on
     * first access.
     */
    public static final SchemaTypeSystem typeSystem = loadTypeSystem();
    
    private static final SchemaTypeSystem loadTypeSystem()
    {
        try
        {
            // The holder's own class loader is used, so the implementation class must be visible
            // to it, and the holder class is passed to the constructor.
            return (SchemaTypeSystem)Class . forName ( "org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, (typeSystemHolderClass == null ? ( typeSystemHolderClass = classForName ( "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926.TypeSystemHolder" ) ) : typeSystemHolderClass) . getClassLoader ( ) ) . getConstructor( (classClass == null ? ( classClass = classForName ( "java.lang.Class" ) ) : classClass) ) . newInstance( (typeSystemHolderClass == null ? ( typeSystemHolderClass = classForName ( "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926.TypeSystemHolder" ) ) : typeSystemHolderClass) );
        }
        catch (ClassNotFoundException e)
        {
            // A missing implementation class gets its own message, separate from the other
            // reflective failures.
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        }
        catch (Exception e)
        {
            // Every other reflective failure ends up here, such as a missing constructor that
            // takes a Class.
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + e.toString() +
                "): is the version of xbean.jar correct?", e);
        }
    }
 
    /**
     * Cached lazily by the ternaries in loadTypeSystem so each name is looked up at most once.
     */
    static Class typeSystemHolderClass, classClass ;
   static Class classForName ( String type )
  {
    try {
      // Class.forName(String) uses this holder's own class loader.
      return Class.forName ( type ) ;
    }
    catch ( ClassNotFoundException cnfe ) {
	  // Converts the checked exception into an unchecked error while keeping the cause.
	  throw (NoClassDefFoundError)new NoClassDefFoundError ( ).initCause ( cnfe );
    }
  }
  
}
