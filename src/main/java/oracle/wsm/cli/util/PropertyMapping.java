package oracle.wsm.cli.util;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.schema.Properties;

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
      Properties properties = ResourceMapping.read(document, Properties.class);
      return generateDomainMapping(new ResourcePattern(new ResourcePattern(properties.getResource()),
          ResourcePattern.SubjectType.DOMAIN, false));
    }

    /** Moves the document to the mapped context (its {@code resource} names the document). */
    @Override
    public String overrideMapping(Map<String, String> overrideMap, ResourcePattern currentDomain)
        throws JAXBException {
      Properties properties = ResourceMapping.read(document, Properties.class);
      if ((null != overrideMap) || (null != currentDomain)) {
        properties.setResource(overrideDomainInfo(overrideMap, currentDomain,
            new ResourcePattern(properties.getResource())));
      }
      return ResourceMapping.MARSHALLER.marshal(properties);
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
