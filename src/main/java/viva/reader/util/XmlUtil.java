/*
 * Converts objects to and from XML with XStream and can write the XML to a file. Each call builds
 * a fresh XStream through initXStream, which applies default security and allows only types under
 * viva.reader, then registers the three magazine content converters and processes the annotations
 * of the given class. toXMLFile serializes through toXml and writes the bytes to path plus
 * fileName. The custom driver lets text already wrapped in CDATA markers pass through unescaped.
 */
package viva.reader.util;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.bean.magshow.MagCoverContentConvert;
import viva.reader.bean.magshow.MagTextContentConvert;
import viva.reader.bean.magshow.MagTitleContentConvert;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;
import java.io.Writer;

public class XmlUtil {

    public static String XML_HEADER = "";
    /**
     * A text value starting with PREFIX_CDATA and ending with SUFFIX_CDATA is written verbatim by
     * XmlStreamDriver.
     */
    public static String PREFIX_CDATA = "<![CDATA[";
    public static String SUFFIX_CDATA = "]]>";

    @SuppressWarnings("deprecation")
    public static String toXml(Object o) {
        XStream xs = initXStream();
        xs.processAnnotations(o.getClass());
        xs.registerConverter(new MagCoverContentConvert());
        xs.registerConverter(new MagTitleContentConvert());
        xs.registerConverter(new MagTextContentConvert());
        return xs.toXML(o);
    }

    @SuppressWarnings("deprecation")
    public static <T> T toBean(String content, Class<T> object) {
        XStream xs = initXStream();
        xs.registerConverter(new MagCoverContentConvert());
        xs.registerConverter(new MagTitleContentConvert());
        xs.registerConverter(new MagTextContentConvert());
        xs.processAnnotations(object);
        @SuppressWarnings("unchecked")
        T obj = (T) xs.fromXML(content);
        return obj;
    }

    /**
     * Returns false if creating or writing the file fails. path is concatenated as is, so it must
     * end with a separator, for example /sdcard/a/ plus b.xml. A missing parent directory makes
     * createNewFile throw, which also yields false.
     */
    public static boolean toXMLFile(Object obj, String path, String fileName) {
        boolean result = false;
        String xmlString = XmlUtil.toXml(obj);

        String urlString = path + fileName;

        File xmlFile = new File(urlString);
        if (!xmlFile.exists()) {
            try {
                xmlFile.createNewFile();
            } catch (IOException e) {
                return result;
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(xmlFile);
            fos.write(xmlString.getBytes());
            fos.flush();
        } catch (Exception e) {
            return result;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }


    public static XStream initXStream() {
        XStream xs = new XStream(new XmlStreamDriver());
        XStream.setupDefaultSecurity(xs);
        // ** matches viva.reader and all its subpackages; other types are rejected on reading
        // unless XStream's default security already allows them.
        xs.allowTypesByWildcard(new String[] { "viva.reader.**" });
        return xs;
    }

    /**
     * XStream driver whose writer leaves text already wrapped in PREFIX_CDATA/SUFFIX_CDATA unescaped,
     * so it is written as a real CDATA section; other text is escaped as usual.
     */
    static class XmlStreamDriver extends XppDriver {
        @Override
        public HierarchicalStreamWriter createWriter(Writer out) {
            return new PrettyPrintWriter(out, getNameCoder()) {
                @Override
                protected void writeText(QuickWriter writer, String text) {
                    // For example, <![CDATA[a<b]]> is written verbatim rather than with the <
                    // escaped as &lt;.
                    if (text.startsWith(PREFIX_CDATA) && text.endsWith(SUFFIX_CDATA)) {
                        writer.write(text);
                    } else {
                        super.writeText(writer, text);
                    }
                }
            };
        }
    }
}
