package oracle.wsm.security.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.xml.XMLUtils;

/**
 * Stand-in for the policy manager's token issuer trust marshaller: turns the XML text of a token
 * issuer trust document into its {@link TokenIssuerTrust} bean and back, with JAXB.
 */
public class TokenIssuerTrustMarshaller {

  private static JAXBContext context;

  private static synchronized JAXBContext getContext() throws JAXBException {
    if (context == null)
      context = JAXBContext.newInstance(TokenIssuerTrust.class);
    return context;
  }

  /**
   * Parses a token issuer trust document. DTDs and external entities are refused; a text whose
   * root is not a {@code tokenIssuerTrust} element of the trust namespace fails.
   *
   * @param document the XML text
   * @return the trust document
   * @throws JAXBException if the text is null, is not well formed or is not a trust document
   */
  public TokenIssuerTrust unmarshal(String document) throws JAXBException {
    if (document == null)
      throw new JAXBException("No token issuer trust document to read");
    XMLInputFactory factory = XMLUtils.inputFactory();
    XMLStreamReader reader = null;
    try {
      reader = factory.createXMLStreamReader(new StringReader(document));
      Object result = getContext().createUnmarshaller().unmarshal(reader);
      if (result instanceof JAXBElement)
        result = ((JAXBElement<?>)result).getValue();
      if (!(result instanceof TokenIssuerTrust))
        throw new JAXBException("Not a token issuer trust document");
      return (TokenIssuerTrust)result;
    }
    catch (XMLStreamException e) {
      throw new JAXBException(e.getMessage(), e);
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (XMLStreamException e) {
          // nothing left to release
        }
      }
    }
  }

  /**
   * Writes a token issuer trust document as indented XML text.
   *
   * @param trust the trust document
   * @return the XML text
   * @throws JAXBException if the bean cannot be written
   */
  public String marshal(TokenIssuerTrust trust) throws JAXBException {
    Marshaller marshaller = getContext().createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    StringWriter writer = new StringWriter();
    marshaller.marshal(trust, writer);
    return writer.toString();
  }
}
