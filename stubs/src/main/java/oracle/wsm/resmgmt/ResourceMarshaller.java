package oracle.wsm.resmgmt;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.wsm.resmgmt.schema.Description;
import oracle.wsm.resmgmt.schema.Descriptions;
import oracle.wsm.resmgmt.schema.Properties;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.xml.XMLUtils;

/**
 * Stand-in for the policy manager's marshaller of resource and configuration documents: it turns
 * {@link Resource} and {@link Properties} beans into their XML text (or a file) and back with
 * JAXB, refusing DTDs and external entities, and picks the description of a resource that suits
 * the default locale.
 */
public class ResourceMarshaller {
  private static JAXBContext context;

  /**
   * The bean of the document's root element, which must be of the given type.
   *
   * @throws JAXBException when the text is not such a document
   */
  public Object unmarshal(String document, Class<?> type) throws JAXBException {
    if (document == null) {
      throw new JAXBException("No document to read");
    }
    try {
      return unmarshal(XMLUtils.inputFactory().createXMLStreamReader(new StringReader(document)), type);
    }
    catch (XMLStreamException e) {
      throw new JAXBException(e.getMessage(), e);
    }
  }

  /**
   * The bean of the document's root element read from a stream (its encoding taken from the XML
   * declaration), which must be of the given type.
   *
   * @throws JAXBException when the stream does not hold such a document
   */
  public Object unmarshal(InputStream document, Class<?> type) throws JAXBException {
    if (document == null) {
      throw new JAXBException("No document to read");
    }
    try {
      return unmarshal(XMLUtils.inputFactory().createXMLStreamReader(document), type);
    }
    catch (XMLStreamException e) {
      throw new JAXBException(e.getMessage(), e);
    }
  }

  /**
   * The XML text of a resource or configuration document. A resource instance is written as the
   * document it is a view of.
   */
  public String marshal(Object document) throws JAXBException {
    StringWriter writer = new StringWriter();
    marshaller().marshal(unwrap(document), writer);
    return writer.toString();
  }

  /**
   * Writes a resource or configuration document to a file, in UTF-8.
   */
  public void marshal(Object document, File file) throws JAXBException {
    marshaller().marshal(unwrap(document), file);
  }

  /**
   * The description that suits the default locale best: one with the locale's language tag, else
   * one in its language, else one without a language, else the first; null when there is none.
   */
  public Description localizedDescription(Descriptions descriptions) {
    if (descriptions == null || descriptions.getDescription().isEmpty()) {
      return null;
    }
    List<Description> candidates = descriptions.getDescription();
    Locale locale = Locale.getDefault();
    for (Description description : candidates) {
      if (description.getLang() != null && description.getLang().equalsIgnoreCase(locale.toLanguageTag())) {
        return description;
      }
    }
    for (Description description : candidates) {
      if (description.getLang() != null &&
          Locale.forLanguageTag(description.getLang()).getLanguage().equals(locale.getLanguage())) {
        return description;
      }
    }
    for (Description description : candidates) {
      if (description.getLang() == null || description.getLang().isEmpty()) {
        return description;
      }
    }
    return candidates.get(0);
  }

  private static Object unmarshal(XMLStreamReader reader, Class<?> type) throws JAXBException {
    Object bean;
    try {
      bean = context().createUnmarshaller().unmarshal(reader);
    }
    finally {
      try {
        reader.close();
      }
      catch (XMLStreamException e) {
        // nothing more to read
      }
    }
    if (!type.isInstance(bean)) {
      throw new JAXBException("The document is a " + bean.getClass().getSimpleName() + ", not a " +
                              type.getSimpleName());
    }
    return bean;
  }

  private static Object unwrap(Object document) {
    return (document instanceof ResourceInstance) ? ((ResourceInstance) document).getMetadata() : document;
  }

  private static Marshaller marshaller() throws JAXBException {
    Marshaller marshaller = context().createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    return marshaller;
  }

  private static synchronized JAXBContext context() throws JAXBException {
    if (context == null) {
      context = JAXBContext.newInstance(Resource.class, Properties.class);
    }
    return context;
  }

  /**
   * The names of the resource schema.
   */
  public static class SchemaConstants {
    /** The namespace of resource and configuration documents. */
    public static final String ORARES_NAMESPACE = "urn:wsm:resource";

    /** The root element of a configuration document. */
    public static final QName ORARES_PROPERTIES_QNAME = new QName(ORARES_NAMESPACE, "properties");
  }
}
