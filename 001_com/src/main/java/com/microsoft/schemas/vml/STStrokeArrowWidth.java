/*
 * Models an XmlBeans string type accepting only "narrow", "medium" and "wide", coded 1, 2 and 3. A
 * static Enum table owns the entries. The interface's named constants and the forString and forInt
 * helpers all return objects from that table, which lets callers compare with ==. A factory class
 * lazily obtains a schema type loader, keeps it in a soft-referenced cache, and uses it with TYPE
 * for every instance it creates or parses. Reading or changing a value goes through enumValue and
 * set.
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

public interface STStrokeArrowWidth extends XmlString {
   /**
    * TYPE and the cached loader both come from this interface's class loader, so the factory
    * methods and the type they request share one class-loading context.
    */
   SchemaType TYPE = (SchemaType)XmlBeans.typeSystemForClassLoader(STStrokeArrowWidth.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sD023D6490046BA0250A839A9AD24C443").resolveHandle("ststrokearrowwidth1563type");
   /**
    * Mirrors the Enum's own INT_ constants and the codes in its table; for example, 3 is the code
    * "wide" is built with.
    */
   int INT_NARROW = 1;
   int INT_MEDIUM = 2;
   int INT_WIDE = 3;
   /**
    * Resolving these through the table while the interface initialises first makes the Enum class
    * build its table. The constants are therefore the table's instances rather than separate
    * copies.
    */
   Enum NARROW = Enum.forString("narrow");
   Enum MEDIUM = Enum.forString("medium");
   Enum WIDE = Enum.forString("wide");

   StringEnumAbstractBase enumValue();

   void set(StringEnumAbstractBase value);

   public static final class StrokeArrowWidthFactory {
      /**
       * Public and static, so there is one cache per factory class. getTypeLoader treats a null
       * field and a cleared reference the same way.
       */
      public static SoftReference<SchemaTypeLoader> cachedLoader = null;

      /**
       * Synchronized, so only one thread rebuilds the loader at a time and the field is written
       * once per rebuild.
       */
      public static synchronized SchemaTypeLoader getTypeLoader() {
         SchemaTypeLoader loader = cachedLoader == null ? null : (SchemaTypeLoader)cachedLoader.get();
         if(loader == null) {
            loader = XmlBeans.typeLoaderForClassLoader(STStrokeArrowWidth.class.getClassLoader());
            cachedLoader = new SoftReference<>(loader);
         }

         return loader;
      }

      public static STStrokeArrowWidth newInstance() {
         // Creates an empty instance of TYPE with default options.
         return (STStrokeArrowWidth)getTypeLoader().newInstance(STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth newInstance(XmlOptions options) {
         return (STStrokeArrowWidth)getTypeLoader().newInstance(STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      @Deprecated
      public static XMLInputStream newValidatingStream(XMLInputStream xis) throws XmlException, XMLStreamException {
         // Wraps the incoming stream so that what is read through it is validated against TYPE.
         return getTypeLoader().newValidatingXMLInputStream(xis, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      @Deprecated
      public static XMLInputStream newValidatingStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
         return getTypeLoader().newValidatingXMLInputStream(xis, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      /**
       * Goes through TYPE rather than the loader: the type converts the object, and the result is
       * cast to this interface.
       */
      public static STStrokeArrowWidth newValue(Object v) {
         return (STStrokeArrowWidth)STStrokeArrowWidth.TYPE.newValue(v);
      }

      public static STStrokeArrowWidth parse(File file) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((File)file, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(File file, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((File)file, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowWidth parse(InputStream is) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((InputStream)is, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(InputStream is, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((InputStream)is, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowWidth parse(Reader r) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((Reader)r, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(Reader r, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((Reader)r, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      /**
       * Expects an XML document string; the bare word "wide" should go through Enum.forString
       * instead.
       */
      public static STStrokeArrowWidth parse(String s) throws XmlException {
         return (STStrokeArrowWidth)getTypeLoader().parse((String)s, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(String s, XmlOptions options) throws XmlException {
         return (STStrokeArrowWidth)getTypeLoader().parse((String)s, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowWidth parse(URL u) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((URL)u, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(URL u, XmlOptions options) throws XmlException, IOException {
         return (STStrokeArrowWidth)getTypeLoader().parse((URL)u, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowWidth parse(XMLStreamReader sr) throws XmlException {
         return (STStrokeArrowWidth)getTypeLoader().parse((XMLStreamReader)sr, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
         return (STStrokeArrowWidth)getTypeLoader().parse((XMLStreamReader)sr, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      @Deprecated
      public static STStrokeArrowWidth parse(XMLInputStream xis) throws XmlException, XMLStreamException {
         return (STStrokeArrowWidth)getTypeLoader().parse((XMLInputStream)xis, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      @Deprecated
      public static STStrokeArrowWidth parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
         return (STStrokeArrowWidth)getTypeLoader().parse((XMLInputStream)xis, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }

      public static STStrokeArrowWidth parse(Node node) throws XmlException {
         return (STStrokeArrowWidth)getTypeLoader().parse((Node)node, STStrokeArrowWidth.TYPE, (XmlOptions)null);
      }

      public static STStrokeArrowWidth parse(Node node, XmlOptions options) throws XmlException {
         return (STStrokeArrowWidth)getTypeLoader().parse((Node)node, STStrokeArrowWidth.TYPE, (XmlOptions)options);
      }
   }

   public static final class Enum extends StringEnumAbstractBase {
      public static final int INT_NARROW = 1;
      public static final int INT_MEDIUM = 2;
      public static final int INT_WIDE = 3;
      /**
       * Both lookups of this table give the same object: forString("narrow") and forInt(1) return
       * the entry constructed with 1.
       */
      public static final StringEnumAbstractBase.Table table = new StringEnumAbstractBase.Table(new Enum[]{new Enum("narrow", 1), new Enum("medium", 2), new Enum("wide", 3)});
      private static final long serialVersionUID = 1L;

      public Enum(String s, int i) {
         super(s, i);
      }

      public static Enum forString(String s) {
         return (Enum)table.forString(s);
      }

      /**
       * Counterpart of forString for the integer code kept in each entry.
       */
      public static Enum forInt(int i) {
         return (Enum)table.forInt(i);
      }

      /**
       * Serialization hook: after an entry is read back, it is replaced by the table entry with
       * the same intValue, keeping == checks against NARROW, MEDIUM and WIDE valid.
       */
      private Object readResolve() {
         return forInt(this.intValue());
      }
   }
}
