package oracle.wsm.cli.util;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.schema.Properties;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;

/**
 * The mapping factory for configuration (properties) documents.
 */
public class PropertyMapping extends MappingFactory {

  /**
   * The configuration document mapping: the platform and domain of its context (its
   * {@code resource}, e.g. {@code /WLS/base_domain}) are its domain mapping.
   */
  public static class PropertyMappingDocument extends DocumentMapping {

    /** The marshaller of configuration documents. */
    private final ResourceMarshaller marshaller = new ResourceMarshaller();

    /**
     * Creates the configuration document mapping.
     *
     * @param document the associated document
     * @param models the map of models
     * @param messages the collection of messages produced during command execution
     */
    public PropertyMappingDocument(Document document, Map<String, ResourceModel> models,
        List<String> messages) {
      super(document, models, messages);
    }

    @Override
    public Map<String, String> generateMapping() throws JAXBException {
      return generateDomainMapping(new ResourcePattern(new ResourcePattern(read().getResource()),
          ResourcePattern.SubjectType.DOMAIN, false));
    }

    /** Moves the document to the mapped context (its {@code resource} names the document). */
    @Override
    public String overrideMapping(Map<String, String> overrideMap, ResourcePattern currentDomain)
        throws JAXBException {
      Properties properties = read();
      if ((null != overrideMap) || (null != currentDomain)) {
        properties.setResource(overrideDomainInfo(overrideMap, currentDomain,
            new ResourcePattern(properties.getResource())));
      }
      return marshaller.marshal(properties);
    }

    private Properties read() throws JAXBException {
      return (Properties) marshaller.unmarshal(XMLUtils.marshallDocument(document), Properties.class);
    }
  }

  @Override
  public IMapping createInstance(Document document, Map<String, ResourceModel> models,
      List<String> messages) {
    return new PropertyMappingDocument(document, models, messages);
  }

  @Override
  public QName getDocumentQName() {
    return ResourceMarshaller.SchemaConstants.ORARES_PROPERTIES_QNAME;
  }
}
