/*
 * Defines an XmlBeans string type restricted to "short", "medium" and "long", numbered 1, 2 and 3.
 * Its nested Enum table is the single source of entries: the interface constants and every
 * forString or forInt lookup return objects from it. The factory class keeps one schema type
 * loader in a soft-referenced cache and rebuilds it when absent. Each factory method combines that
 * loader with TYPE to create or parse values. Serialized entries are mapped back to table entries,
 * so identity comparison survives.
 */
package com.microsoft.schemas.vml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.StringEnumAbstractBase;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface STStrokeArrowLength extends XmlString {
   /**
    * Initialised when the interface is first used. All factory methods hand this object to the
    * loader, so it names the type that each creation or parse call asks for.
    */
   SchemaType TYPE = (SchemaType)XmlBeans.typeSystemForClassLoader(STStrokeArrowLength.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD023D6490046BA0250A839A9AD24C443").resolveHandle("ststrokearrowlength82fbtype");
   int INT_SHORT = 1;
   int INT_MEDIUM = 2;
   int INT_LONG = 3;
   /**
    * forString returns the table's own instance, so SHORT == Enum.forInt(INT_SHORT) holds; the
    * literal must match the table text exactly, case included.
    */
   Enum SHORT = Enum.forString("short");
   Enum MEDIUM = Enum.forString("medium");
   Enum LONG = Enum.forString("long");

   StringEnumAbstractBase enumValue();

   void set(StringEnumAbstractBase value);

   public static final class StrokeArrowLengthFactory {
      /**
       * Shared by every method of this factory. The garbage collector may clear the referent under
       * memory pressure, after which the next getTypeLoader call builds and caches a new loader.
       */
      public static SoftReference<SchemaTypeLoader> cachedLoader = null;

      /**
       * Reads the referent into a local before testing it, because a soft reference can be cleared
       * at any moment; testing the field and then reading it again could see the loader vanish in
       * between.
       */
      public static synchronized SchemaTypeLoader getTypeLoader() {
         SchemaTypeLoader loader = cachedLoader == null ? null : (SchemaTypeLoader)cachedLoader.get();
         if(loader == null) {
            loader = XmlBeans.typeLoaderForClassLoader(STStrokeArrowLength.class.getClassLoader());
            cachedLoader = new SoftReference<>(loader);
         }

         return loader;
      }

      public static STStrokeArrowLength newInstance() {
         return (STStrokeArrowLength)getTypeLoader().newInstance(STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      /**
       * Lets the caller tune creation; the no-argument form passes null, which selects defaults.
       */
      public static STStrokeArrowLength newInstance(XmlOptions options) {
         return (STStrokeArrowLength)getTypeLoader().newInstance(STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      @Deprecated
      public static XMLInputStream newValidatingStream(XMLInputStream xis) throws XmlException, XMLStreamException {
         return getTypeLoader().newValidatingXMLInputStream(xis, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      @Deprecated
      public static XMLInputStream newValidatingStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
         return getTypeLoader().newValidatingXMLInputStream(xis, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      /**
       * Converts an arbitrary object to this type via TYPE itself rather than through the cached
       * loader.
       */
      public static STStrokeArrowLength newValue(Object v) {
         return (STStrokeArrowLength)STStrokeArrowLength.TYPE.newValue(v);
      }

      /**
       * Every parse overload follows one pattern: the source, TYPE and options go to the shared
       * loader, and the result is cast to this interface; null options select defaults.
       */
      public static STStrokeArrowLength parse(File file) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((File)file, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(File file, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((File)file, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowLength parse(InputStream is) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((InputStream)is, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(InputStream is, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((InputStream)is, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowLength parse(Reader r) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((Reader)r, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(Reader r, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((Reader)r, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowLength parse(String s) throws XmlException {
         return (STStrokeArrowLength)getTypeLoader().parse((String)s, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(String s, XmlOptions options) throws XmlException {
         return (STStrokeArrowLength)getTypeLoader().parse((String)s, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowLength parse(URL u) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((URL)u, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(URL u, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowLength)getTypeLoader().parse((URL)u, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowLength parse(XMLStreamReader sr) throws XmlException {
         return (STStrokeArrowLength)getTypeLoader().parse((XMLStreamReader)sr, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
         return (STStrokeArrowLength)getTypeLoader().parse((XMLStreamReader)sr, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      @Deprecated
      public static STStrokeArrowLength parse(XMLInputStream xis) throws XmlException, XMLStreamException {
         return (STStrokeArrowLength)getTypeLoader().parse((XMLInputStream)xis, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      @Deprecated
      public static STStrokeArrowLength parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
         return (STStrokeArrowLength)getTypeLoader().parse((XMLInputStream)xis, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }

      /**
       * Reads from an existing DOM node rather than from text or a stream.
       */
      public static STStrokeArrowLength parse(Node node) throws XmlException {
         return (STStrokeArrowLength)getTypeLoader().parse((Node)node, STStrokeArrowLength.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowLength parse(Node node, XmlOptions options) throws XmlException {
         return (STStrokeArrowLength)getTypeLoader().parse((Node)node, STStrokeArrowLength.TYPE, (XmlOptions)options);
      }
   }

   public static final class Enum extends StringEnumAbstractBase {
      public static final int INT_SHORT = 1;
      public static final int INT_MEDIUM = 2;
      public static final int INT_LONG = 3;
      /**
       * Entries are built with codes 1 to 3 in step with the INT_ constants above. A new value
       * needs an entry here with a fresh code and a matching constant in both places.
       */
      public static final StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new Enum[]{new Enum("short", 1), new Enum("medium", 2), new Enum("long", 3)});
      private static final long serialVersionUID = 1L;

      public Enum(String s, int i) {
         super(s, i);
      }

      /**
       * Exact, case-sensitive lookup into the table. "Medium" finds nothing and gives null, while
       * "medium" gives the entry with code 2.
       */
      public static Enum forString(String s) {
         return (Enum)table.forString(s);
      }

      public static Enum forInt(int i) {
         return (Enum)table.forInt(i);
      }

      /**
       * Runs during deserialization and swaps the decoded object for the table entry sharing its
       * code, so code after a round trip sees the table instances.
       */
      private Object readResolve() {
         return forInt(this.intValue());
      }
   }
}
