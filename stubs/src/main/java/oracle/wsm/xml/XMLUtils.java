package oracle.wsm.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stand-in for the policy manager's XML helpers: parsing text into a namespace-aware DOM document,
 * writing a DOM node back to text, and checking XML names.
 */
public class XMLUtils {

  private XMLUtils() {
  }

  /**
   * Writes the document as XML text (UTF-8 declaration, no added indentation); null for a null
   * document. An error while writing is an IllegalStateException.
   */
  public static String marshallDocument(Document document) {
    if (null == document) {
      return null;
    }
    return toString(document);
  }

  /**
   * Parses the text into a namespace-aware document; null when the text is null or not
   * well-formed XML. Document type declarations are refused.
   */
  public static Document strToDocument(String text) {
    if (null == text) {
      return null;
    }
    try {
      return newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    } catch (SAXException e) {
      return null;
    } catch (java.io.IOException e) {
      return null;
    }
  }

  /**
   * True when the text is an XML NCName: a name without a colon, starting with a letter or '_'
   * and going on with letters, digits, '.', '-', '_' and the other name characters of XML 1.0.
   */
  public static boolean isValidNCName(String text) {
    if (null == text || text.isEmpty()) {
      return false;
    }
    int index = 0;
    boolean first = true;
    while (index < text.length()) {
      int c = text.codePointAt(index);
      if (first ? !isNameStartChar(c) : !isNameChar(c)) {
        return false;
      }
      first = false;
      index += Character.charCount(c);
    }
    return true;
  }

  private static final XMLInputFactory INPUT_FACTORY = XMLInputFactory.newFactory();

  static {
    INPUT_FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    INPUT_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
  }

  /** A shared streaming reader factory that refuses document type declarations and external entities. */
  public static XMLInputFactory inputFactory() {
    return INPUT_FACTORY;
  }

  /** A namespace-aware document builder that refuses document type declarations. */
  public static DocumentBuilder newDocumentBuilder() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new ErrorHandler() {
        public void warning(SAXParseException e) {
        }

        public void error(SAXParseException e) throws SAXException {
          throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException {
          throw e;
        }
      });
      return builder;
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes a node (a document or an element) as XML text with a UTF-8 declaration. */
  public static String toString(Node node) {
    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
      Transformer transformer = factory.newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(node), new StreamResult(writer));
      return writer.toString();
    } catch (TransformerException e) {
      throw new IllegalStateException(e);
    }
  }

  // XML 1.0 (fifth edition) NameStartChar without ':'
  private static boolean isNameStartChar(int c) {
    return (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z') || (c >= 0xC0 && c <= 0xD6) ||
      (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF) || (c >= 0x370 && c <= 0x37D) ||
      (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D) || (c >= 0x2070 && c <= 0x218F) ||
      (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF) || (c >= 0xF900 && c <= 0xFDCF) ||
      (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
  }

  // XML 1.0 (fifth edition) NameChar without ':'
  private static boolean isNameChar(int c) {
    return isNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7 ||
      (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
  }
}
