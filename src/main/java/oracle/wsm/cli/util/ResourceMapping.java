package oracle.wsm.cli.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceInstance;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.schema.FieldDefinition;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.Term;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;

/**
 * The mapping factory for resource documents.
 */
public class ResourceMapping extends MappingFactory {

  /** The marshaller of resource and configuration documents (it holds no state). */
  static final ResourceMarshaller MARSHALLER = new ResourceMarshaller();

  /** Reads a resource or configuration document as a bean of the given type. */
  static <T> T read(Document document, Class<T> type) throws JAXBException {
    return type.cast(MARSHALLER.unmarshal(XMLUtils.marshallDocument(document), type));
  }

  /**
   * The resource document mapping: the platform and domain of a resource instance (its PLATFORM
   * and DOMAIN fields) are its domain mapping; documents without a DOMAIN field have none.
   */
  public static class ResourceMappingDocument extends DocumentMapping {

    /**
     * Creates the resource document mapping.
     *
     * @param document the associated document
     * @param models the map of models
     * @param messages the collection of messages produced during command execution
     */
    public ResourceMappingDocument(Document document, Map<String, ResourceModel> models,
        List<String> messages) {
      super(document, models, messages);
    }

    @Override
    public Map<String, String> generateMapping() throws JAXBException {
      Resource resource = read(document, Resource.class);
      ResourcePattern domain = domainOf(resource, model(resource));
      return (null == domain) ? new HashMap<String, String>(0) : generateDomainMapping(domain);
    }

    /**
     * Moves the resource to the mapped platform and domain: its fields and its URI, which holds
     * them.
     */
    @Override
    public String overrideMapping(Map<String, String> overrideMap, ResourcePattern currentDomain)
        throws JAXBException {
      Resource resource = read(document, Resource.class);
      ResourceModel model = model(resource);
      ResourcePattern domain = domainOf(resource, model);
      if ((null != domain) && ((null != overrideMap) || (null != currentDomain))) {
        ResourcePattern target = new ResourcePattern(overrideDomainInfo(overrideMap, currentDomain, domain));
        Map<String, String> fields = new HashMap<String, String>();
        for (FieldDefinition field : model.getField()) {
          if (isDomainField(field)) {
            ResourceInstance.setField(resource, field.getName(), target.getTerm(field.getTerm().toString()));
          }
          if (null != field.getTerm()) {
            fields.put(field.getName(), ResourceInstance.getField(resource, field.getName()));
          }
        }
        fields.put("", resource.getName());
        resource.setUri(model.instances(fields, true).getDocumentURI());
      }
      return MARSHALLER.marshal(resource);
    }

    /** The model of an instance document; null for a model document or an unknown model. */
    private ResourceModel model(Resource resource) {
      return (null == resource.getModel()) ? null : retrieveModel(resource.getModel());
    }

    /** The DOMAIN pattern of the instance's platform and domain; null when it has no domain. */
    private static ResourcePattern domainOf(Resource resource, ResourceModel model) {
      if (null == model) {
        return null;
      }
      Map<String, String> terms = new HashMap<String, String>();
      for (FieldDefinition field : model.getField()) {
        if (isDomainField(field)) {
          terms.put(field.getTerm().toString(), ResourceInstance.getField(resource, field.getName()));
        }
      }
      return (null == terms.get(Term.DOMAIN.toString())) ? null : new ResourcePattern(terms);
    }

    private static boolean isDomainField(FieldDefinition field) {
      return (Term.PLATFORM == field.getTerm()) || (Term.DOMAIN == field.getTerm());
    }
  }

  @Override
  public IMapping createInstance(Document document, Map<String, ResourceModel> models,
      List<String> messages) {
    return new ResourceMappingDocument(document, models, messages);
  }

  @Override
  public QName getDocumentQName() {
    return new QName(ResourceMarshaller.SchemaConstants.ORARES_NAMESPACE, "resource");
  }
}
