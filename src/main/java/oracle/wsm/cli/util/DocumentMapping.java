package oracle.wsm.cli.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.search.SearchCriterion;

import org.w3c.dom.Document;

/**
 * The base implementation for document mapping, sharing the domain mapping
 * and domain override logic between the document specific mappings.
 * 
 */
public abstract class DocumentMapping implements IMapping {

  /** The separator associated with the resource pattern. */
  protected static final String PATTERN_SEPARATOR = "/";
  /** The attribute separation symbol.*/
  protected static final String ATTRIBUTE_SEPARATOR = "@";

  /** The map of resource models. */
  private final Map<String, ResourceModel> modelMap;

  /** The reader to use. */
  protected final IPolicyReader reader =
      PolicySerializerDeSerializerFactory.getPolicyReader(1);
  /** The writer to use. */
  protected final IPolicyWriter writer =
      PolicySerializerDeSerializerFactory.getPolicyWriter(2);

  /** The document. */
  protected Document document;
  /** The collection of messages produced during command execution. */
  protected List<String> messages;

  /**
   * The constructor for class.
   * 
   * @param document
   *          The given document.
   * @param models
   *          The map of models.
   * @param messages
   *          The collection of messages produced during command execution.
   */
  public DocumentMapping(final Document document, final Map<String, ResourceModel> models,
      final List<String> messages) {
    super();
    this.document = document;
    this.modelMap = models;
    this.messages = messages;
  }

  /**
   * Retrieve the model associated with the given name.
   * 
   * @param model the name of the model
   * @return the corresponding model, <code>null</code> otherwise
   */
  protected ResourceModel retrieveModel (String model) {
    // The name is lowercased, so the models map must be keyed in lowercase.
    return modelMap.get(model.toLowerCase());
  }
  
  /**
   * Generate the mapping for the domain pattern.
   * 
   * @param domainPattern the domain pattern
   * @return the corresponding list of mappings
   */
  protected Map<String, String> generateDomainMapping(final ResourcePattern domainPattern) {
    // Keys have the form "<domain URI>#<lowercase term name>". Terms without a value are left out,
    // so the map may be empty.
    final Map<String, String> mapping = new HashMap<String, String>();
    final String domainURI = createDocumentURI(domainPattern);
    // Handle the terms in the pattern
    for (ResourcePattern.Term term : domainPattern.getSubjectType().getTerms()) {
      // Check whether the domain name is available
      String fieldName = term.toString().toLowerCase();
      String mappingValue = domainPattern.getTerm(term.toString());
      if (null != mappingValue) {
        String mappingKey = domainURI + "#" + fieldName.toLowerCase();
        mapping.put(mappingKey, mappingValue);
      }
    }
    return mapping;
  }
  
  /**
   * Override the domain information with the user provided mapping.
   * 
   * @param overrideMap the provided mapping
   * @param currentDomain the current domain, use in case the overrideMap is not given
   * @param resourcePattern the associated resource pattern
   * @return the corresponding portable expression
   */
  protected String overrideDomainInfo(final Map<String, String> overrideMap,
      final ResourcePattern currentDomain, final ResourcePattern resourcePattern) {
    final Map<String, String> terms = new HashMap<String, String>();

    ResourcePattern.SubjectType subjectType = resourcePattern.getSubjectType();

    // as we're setting the domain, removes the remaining of the terms
    ResourcePattern domainPattern = new ResourcePattern(resourcePattern, ResourcePattern.SubjectType.DOMAIN, false);

    String resourceURI = createDocumentURI(domainPattern);

    for (ResourcePattern.Term term : domainPattern.getSubjectType().getTerms()) {
      String fieldName = term.toString();
      String mappingKey = resourceURI + "#" + fieldName.toLowerCase();
      // A non-null overrideMap takes precedence: currentDomain is then ignored, and terms missing
      // from the map stay unset. The keys must have the form built by generateDomainMapping.
      if (null != overrideMap) {
        if (overrideMap.containsKey(mappingKey)) {
          terms.put(fieldName, overrideMap.get(mappingKey));
        }
      } else if (null != currentDomain) {
        // Used only when no override map is given; the domain terms are copied from the current
        // domain.
        terms.put(fieldName, currentDomain.getTerm(fieldName));
      }
    }
        
    for (ResourcePattern.Term term : resourcePattern.getSubjectType().getTerms()) {
      // Terms other than PLATFORM and DOMAIN keep their original values and overwrite any value
      // set above, so only PLATFORM and DOMAIN change.
      if ((ResourcePattern.Term.PLATFORM != term) && (ResourcePattern.Term.DOMAIN != term)) {
        terms.put(term.toString(), resourcePattern.getTerm(term.toString()));
      }
    }
    // The subject type is restored from the original pattern, since domainPattern carries the
    // DOMAIN type.
    terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), subjectType.toString());

    return new ResourcePattern(terms).getAbsolutePortableExpression();
  }
  
  
  /**
   * Create the document URI based on the provided pattern.
   * 
   * @param domainPattern the given domain pattern
   * @return the corresponding URI
   */
  protected String createDocumentURI (final ResourcePattern domainPattern) {
    
    // The models map must hold an entry under the lowercase key "domain", the same key form used
    // by retrieveModel.
    ResourceModel model = modelMap.get("Domain".toLowerCase());
    SearchCriterion domainCriterion = model.instances(domainPattern);
    // The document URI is the string form of the criterion that selects instances of the domain
    // pattern.
    return domainCriterion.getString();
  }
  
  /**
   * Write the associated message based on the provided identifier.
   * 
   * The method does not return anything, this simply prints out the product message into the collection of messages.
   * 
   * @param pattern the pattern to use
   * @param arguments the arguments to return
   */
  public void writeMessage (String pattern, Object... arguments) {
    // Format the associated message
    String message = Formatter.formatMessage(pattern, arguments);
    // Add the message
    messages.add(message);
  }

}
