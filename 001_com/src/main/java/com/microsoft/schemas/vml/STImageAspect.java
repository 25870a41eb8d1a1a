/*
 * Describes an XmlBeans string type whose values are limited to "ignore", "atMost" and "atLeast",
 * each paired with an integer code from 1 to 3. The nested Enum owns the one table that maps text
 * to code and back. The interface constants are fetched from that table, so they are the same
 * objects it hands out. The nested factory caches a schema type loader behind a soft reference and
 * sends every creation and parse call through it along with TYPE. Values are read and written as
 * Enum entries through enumValue and set.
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

public interface STImageAspect extends XmlString {
   /**
    * Resolved once, when the interface is initialised, from the type system tied to this
    * interface's class loader. Every factory method passes this same object, so creation and
    * parsing all target this type.
    */
   SchemaType TYPE = (SchemaType)XmlBeans.typeSystemForClassLoader(STImageAspect.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD023D6490046BA0250A839A9AD24C443").resolveHandle("stimageaspectf0d7type");
   /**
    * These codes must match the numbers given to the Enum constructors below, e.g. "atMost" is
    * built with 2, or comparing them with enumValue().intValue() would go wrong.
    */
   int INT_IGNORE = 1;
   int INT_AT_MOST = 2;
   int INT_AT_LEAST = 3;
   /**
    * Fetching through forString makes these the very instances held in the table, so == against
    * values from enumValue or forInt works; an unknown literal here would leave the constant null.
    */
   Enum IGNORE = Enum.forString("ignore");
   Enum AT_MOST = Enum.forString("atMost");
   Enum AT_LEAST = Enum.forString("atLeast");

   StringEnumAbstractBase enumValue();

   void set(StringEnumAbstractBase value);

   public static final class ImageAspectFactory {
      public static SoftReference<SchemaTypeLoader> cachedLoader = null;

      /**
       * Synchronized so that simultaneous first calls don't each build a loader and overwrite each
       * other's cache. The local variable holds the loader strongly from the check to the return,
       * so a collection in between cannot make this return null.
       */
      public static synchronized SchemaTypeLoader getTypeLoader() {
         SchemaTypeLoader loader = cachedLoader == null ? null : (SchemaTypeLoader)cachedLoader.get();
         if(loader == null) {
            loader = XmlBeans.typeLoaderForClassLoader(STImageAspect.class.getClassLoader());
            cachedLoader = new SoftReference<>(loader);
         }

         return loader;
      }

      public static STImageAspect newInstance() {
         return (STImageAspect)getTypeLoader().newInstance(STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect newInstance(XmlOptions options) {
         return (STImageAspect)getTypeLoader().newInstance(STImageAspect.TYPE, (XmlOptions)options);
      }

      @Deprecated
      public static XMLInputStream newValidatingStream(XMLInputStream xis) throws XmlException, XMLStreamException {
         return getTypeLoader().newValidatingXMLInputStream(xis, STImageAspect.TYPE, (XmlOptions)null);
      }

      @Deprecated
      public static XMLInputStream newValidatingStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
         return getTypeLoader().newValidatingXMLInputStream(xis, STImageAspect.TYPE, (XmlOptions)options);
      }

      /**
       * Skips the cached loader and converts the given object straight through TYPE.
       */
      public static STImageAspect newValue(Object v) {
         return (STImageAspect)STImageAspect.TYPE.newValue(v);
      }

      public static STImageAspect parse(File file) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((File)file, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(File file, XmlOptions options) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((File)file, STImageAspect.TYPE, (XmlOptions)options);
      }

      public static STImageAspect parse(InputStream is) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((InputStream)is, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(InputStream is, XmlOptions options) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((InputStream)is, STImageAspect.TYPE, (XmlOptions)options);
      }

      public static STImageAspect parse(Reader r) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((Reader)r, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(Reader r, XmlOptions options) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((Reader)r, STImageAspect.TYPE, (XmlOptions)options);
      }

      /**
       * The string is read as XML text, not as a bare literal; Enum.forString is the way to turn
       * "atMost" into an entry.
       */
      public static STImageAspect parse(String s) throws XmlException {
         return (STImageAspect)getTypeLoader().parse((String)s, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(String s, XmlOptions options) throws XmlException {
         return (STImageAspect)getTypeLoader().parse((String)s, STImageAspect.TYPE, (XmlOptions)options);
      }

      public static STImageAspect parse(URL u) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((URL)u, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(URL u, XmlOptions options) throws XmlException, IOException {
         return (STImageAspect)getTypeLoader().parse((URL)u, STImageAspect.TYPE, (XmlOptions)options);
      }

      public static STImageAspect parse(XMLStreamReader sr) throws XmlException {
         return (STImageAspect)getTypeLoader().parse((XMLStreamReader)sr, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
         return (STImageAspect)getTypeLoader().parse((XMLStreamReader)sr, STImageAspect.TYPE, (XmlOptions)options);
      }

      @Deprecated
      public static STImageAspect parse(XMLInputStream xis) throws XmlException, XMLStreamException {
         return (STImageAspect)getTypeLoader().parse((XMLInputStream)xis, STImageAspect.TYPE, (XmlOptions)null);
      }

      @Deprecated
      public static STImageAspect parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
         return (STImageAspect)getTypeLoader().parse((XMLInputStream)xis, STImageAspect.TYPE, (XmlOptions)options);
      }

      public static STImageAspect parse(Node node) throws XmlException {
         return (STImageAspect)getTypeLoader().parse((Node)node, STImageAspect.TYPE, (XmlOptions)null);
      }

      public static STImageAspect parse(Node node, XmlOptions options) throws XmlException {
         return (STImageAspect)getTypeLoader().parse((Node)node, STImageAspect.TYPE, (XmlOptions)options);
      }
   }

   public static final class Enum extends StringEnumAbstractBase {
      public static final int INT_IGNORE = 1;
      public static final int INT_AT_MOST = 2;
      public static final int INT_AT_LEAST = 3;
      /**
       * Indexes entries by text and by code, so forString("atLeast") and forInt(3) return the same
       * object, the one built with 3.
       */
      public static final StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new Enum[]{new Enum("ignore", 1), new Enum("atMost", 2), new Enum("atLeast", 3)});
      private static final long serialVersionUID = 1L;

      public Enum(String s, int i) {
         super(s, i);
      }

      public static Enum forString(String s) {
         return (Enum)table.forString(s);
      }

      public static Enum forInt(int i) {
         return (Enum)table.forInt(i);
      }

      /**
       * Java serialization calls this after reading an entry back. Replacing the fresh copy with
       * the table entry of the same code keeps == checks against IGNORE, AT_MOST and AT_LEAST true
       * after a round trip.
       */
      private Object readResolve() {
         return forInt(this.intValue());
      }
   }
}
