package oracle.wsm.cli.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.bean.util.TokenIssuerTrustDocument;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.Term;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;

/**
 * Read-only listing commands over the document manager: resources per model, policy sets and token
 * issuer trust documents. Each public list method writes messages into a buffer and returns them
 * through flushMessages.
 */
public class ReadDocumentsClient extends CommandLineClient {
  private static final String CLASSNAME = ReadDocumentsClient.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /**
   * Constructs a ReadDocumentsClient.
   * 
   * @param manager
   */
  public ReadDocumentsClient(IDocumentManager manager) {
    super(manager);
  }

  /**
   * Collects the resources of each model, optionally restricted to a model type and a
   * '/'-separated resource name.
   *
   * @param resourceType
   * @param resourceName
   * @return map of model terms to their resource names and statuses
   * @throws oracle.wsm.cli.CommandLineException
   */
  Map<Term, Map<String, String>> getModelResourcesMap(final String resourceType,
                final String resourceName) throws CommandLineException {

    // Map to hold the resources for each model type
    // key=model term : value=map of resource name to status
    Map<Term, Map<String, String>> modelResourceMap = new TreeMap<Term, Map<String, String>>();

    // if the resourceName is prefixed with a platform name and/or a domain name, we want to optimize
    // the search for these resources to lookup only documents with the specified platform/domain.

    String name = null;
    String platform = null;
    String domain = null;
    // Names of the models to search. It stays empty when resourceName is null, and then every
    // model is searched.
    List<String> resourceTypes = new ArrayList<String>(2); // for enterprise-name search: 'Platform'
                                                           // and 'Enterprise' models
    if (resourceName != null) {
      // split drops trailing empty strings, so "ent/plat/" gives two terms. Any other count than
      // 2, 3 or 4 is rejected below, including a name with no '/'.
      String[] resourceTerms = resourceName.split("/");
      // For example, "ent/plat/dom/comp" gives name "comp", domain "dom" and platform "plat". The
      // leading enterprise term is never used as a filter.
      if (resourceTerms.length == 4) {
        // enterprise / platform / domain / component
        name = getTerm(resourceTerms[3]);
        domain = getTerm(resourceTerms[2]);
        platform = getTerm(resourceTerms[1]);

        // search for 'Application' and 'Server' models
        resourceTypes.add("Application");
        resourceTypes.add("Server");
      } else if (resourceTerms.length == 3) {
        // enterprise / platform / domain
        name = getTerm(resourceTerms[2]);
        // At this depth the last term is both the resource name and the domain filter. So
        // "ent/plat/dom" searches Domain documents named "dom" in domain "dom".
        domain = getTerm(resourceTerms[2]);
        platform = getTerm(resourceTerms[1]);
        resourceTypes.add("Domain");
      } else if (resourceTerms.length == 2) {
        // enterprise / platform
        name = getTerm(resourceTerms[1]);
        // Only the name is kept at this depth; no platform or domain filter is set.
        resourceTypes.add("Enterprise");
        resourceTypes.add("Platform");
      } else {
        throw new CommandLineException("WSM-15093", resourceName);
      }
    }

    // Generate the search expression
    SearchExpression expression = new SearchExpression();
    Map<String, ResourceModel> modelMap = getModelMap();
    // A wildcard platform such as "p%" cannot map to a single platform type, so only a literal
    // name is reverse-looked-up.
    if (platform != null && !platform.contains("%")) {
      // reverse-lookup the name to platform type if the input was for a platform
      platform = getPlatformName(platform);
    }

    SearchCriterion criterion = null;
    if (null == resourceType) {
      // Create search expression for reading all resources
      for (ResourceModel model : modelMap.values()) {
        // register the model, with no resources yet
        modelResourceMap.put(model.getTerm(), null);

        // optimization: avoid searching for resources of models that cannot match the resource name.
        if (!resourceTypes.isEmpty() && !resourceTypes.contains(model.getName())) {
          // A model skipped here stays in the result with a null value, so it is still listed, but
          // with no instances.
          continue;
        }
        Map<String, String> fields = populateFields(model, platform, domain);
        fields.put("", name);
        criterion = model.instances(fields, false);
        expression.add(criterion);
      }
    } else {
      // Create search expression for reading resources of a particular model
      ResourceModel model = retrieveModel(resourceType);
      // An unknown model type name is reported as WSM-15056.
      if (null == model) {
        throw new CommandLineException("WSM-15056", resourceType);
      }
      // register the model, with no resources yet
      modelResourceMap.put(model.getTerm(), null);

      Map<String, String> fields = populateFields(model, platform, domain);
      fields.put("", name);
      criterion = model.instances(fields, false);
      expression.add(criterion);
    }
    // Retrieve all documents for specified resource type from repository (if type is null retrieve
    // all resources)
    Map<String, String> documentsMap = null;
    // The expression is empty only when every model was filtered out. The registered models are
    // then returned with null resource maps.
    if (!expression.isEmpty()) {
      documentsMap = retrieveDocuments(expression);

      // Add each found resource, by name and status, to the map of its model
      Map<String, String> resourceMap = null;
      Resource resource = null;
      for (Map.Entry<String, String> entry : documentsMap.entrySet()) {
        resource = unmarshallResource(entry.getValue());
        // Documents are grouped by the model named inside each resource, not by the criterion that
        // found them.
        ResourceModel model = retrieveModel(resource.getModel());

        // The first resource of a model replaces the null placeholder with a sorted map, which is
        // written back below. A name found twice keeps a single entry.
        resourceMap = modelResourceMap.get(model.getTerm());
        if (null == resourceMap) {
          resourceMap = new TreeMap<String, String>();
        }
        SearchCriterion resourceCriterion = model.resourceInstance(resource).getCriterion();
        // The status is a message key that Formatter turns into display text in listResources.
        resourceMap.put(getResourceNameFromCriterion(resourceCriterion),
                        "DOCUMENT_STATUS_COMMITED");
        modelResourceMap.put(model.getTerm(), resourceMap);
      }
    }

    // Keys are model terms in TreeMap order. A null value means the model matched no documents.
    return modelResourceMap;
  }

  /**
   * Collects the resources of each model, optionally restricted to a model type, resource name,
   * platform type and domain name.
   *
   * @param resourceType
   * @param resourceName
   * @param platformType
   * @param domainName
   * @return map of model terms to their resource names and statuses
   * @throws oracle.wsm.cli.CommandLineException
   */
  @Deprecated
  Map<Term, Map<String, String>> getModelResourcesMap(final String resourceType,
                final String resourceName, final String platformType, final String domainName)
                throws CommandLineException {

    // Map to hold the resources for each model type
    // key=model term : value=map of resource name to status
    Map<Term, Map<String, String>> modelResourceMap = new TreeMap<Term, Map<String, String>>();

    // Generate the search expression
    SearchExpression expression = new SearchExpression();
    // Unlike the two-argument form, every model is searched and resourceName is passed as given,
    // with no '*' to '%' conversion. platformType is always reverse-looked-up.
    Map<String, ResourceModel> modelMap = getModelMap();
    String platformName = getPlatformName(platformType);

    SearchCriterion criterion = null;
    if (null == resourceType) {
      // Create search expression for reading all resources
      for (ResourceModel model : modelMap.values()) {
        // register the model, with no resources yet
        modelResourceMap.put(model.getTerm(), null);
        Map<String, String> fields = populateFields(model, platformName, domainName);
        fields.put("", resourceName);
        criterion = model.instances(fields, false);
        expression.add(criterion);
      }
    } else {
      // Create search expression for reading resources of a particular model
      ResourceModel model = retrieveModel(resourceType);
      if (null == model) {
        throw new CommandLineException("WSM-15056", resourceType);
      }
      // register the model, with no resources yet
      modelResourceMap.put(model.getTerm(), null);

      Map<String, String> fields = populateFields(model, platformName, domainName);
      fields.put("", resourceName);
      criterion = model.instances(fields, false);
      expression.add(criterion);
    }
    // Retrieve all documents for specified resource type from repository (if type is null retrieve
    // all resources)
    Map<String, String> documentsMap = null;
    if (!expression.isEmpty()) {
      documentsMap = retrieveDocuments(expression);

      // Add each found resource, by name and status, to the map of its model
      Map<String, String> resourceMap = null;
      Resource resource = null;
      for (Map.Entry<String, String> entry : documentsMap.entrySet()) {
        resource = unmarshallResource(entry.getValue());
        ResourceModel model = retrieveModel(resource.getModel());

        resourceMap = modelResourceMap.get(model.getTerm());
        if (null == resourceMap) {
          resourceMap = new TreeMap<String, String>();
        }
        SearchCriterion resourceCriterion = model.resourceInstance(resource).getCriterion();
        resourceMap.put(getResourceNameFromCriterion(resourceCriterion),
                        "DOCUMENT_STATUS_COMMITED");
        modelResourceMap.put(model.getTerm(), resourceMap);
      }
    }

    return modelResourceMap;
  }

  /**
   * 
   * @param type subject type, or null for the global policy sets
   * @return map of policy set document names to their scopes
   * @throws CommandLineException
   */
  Map<String, Set<String>> getPolicySets(final String type) throws CommandLineException {
    Map<String, Set<String>> documentsMap = null;
    SearchExpression expression = null;
    // A null type selects the global policy sets instead of the sets of one subject type.
    if (null == type) {
      expression = new SearchExpression().add(SearchFactory.getGlobalPolicySets());
    } else {
      ResourcePattern.SubjectType subjectType = ResourcePattern.SubjectType.getSubjectType(type);
      // An unknown subject type fails with WSM-15006. A known type whose resource type is not a
      // SubjectResourceType fails with WSM-15020, because only that class supplies a policy set
      // expression.
      if(null == subjectType) {
       throw new CommandLineException("WSM-15006", this,
                              new Object[] { type });
      }
      if (!(subjectType.getResourceType() instanceof SubjectResourceType)) {
        throw new CommandLineException("WSM-15020", this, new Object[] { type });
      }
      expression = subjectType.getResourceType().getPolicySetExpression();
    }
    try {
      documentsMap = getManager().retrieveDocumentNameScopesMapping(expression.getString(), null);
    } catch (Throwable t) {
      throw new CommandLineException("WSM-15024", t, this,
                                     new Object[0]);
    }

    return documentsMap;
  }

  /**
   * Converts the command-line wildcard '*' to the search wildcard '%'; for example, "dom*" becomes
   * "dom%". Null and names without '*' come back unchanged.
   */
  private String getTerm(String term) {
    return (term == null || !term.contains("*")) ? term : term.replaceAll("[*]", "%");
  }

  /**
   * A null name lists every token issuer trust document, and a name without '*' matches exactly. A
   * name with '*' becomes a case-insensitive LIKE on the trust name. The method returns null when
   * the retrieval returns null.
   */
  List<TokenIssuerTrust> getTokenIssuerTrustList(String name) throws CommandLineException {
    List<TokenIssuerTrust> trustList = null;
    SearchExpression searchExpr = new SearchExpression();
    if (null == name) {
      searchExpr.add(new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, true,
                                         null, null));
    } else if (!name.contains("*")) {
      searchExpr.add(new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name));
    } else {
      String searchableName = getTerm(name);
      // A new AND expression, so that both the document-type criterion and the name criterion must
      // match.
      searchExpr = new SearchExpression(SearchExpression.Operator.AND);
      searchExpr.add(new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, true,
                                         null, null));
      searchExpr.add(new SearchCriterion(TokenIssuerTrustDocument.TOKEN_ISSUER_TRUST_NAME_ATTR_QNAME,
                                          SearchCriterion.Comparator.LIKE_NOCASE, searchableName));
    }
    Map<String, String> documents = retrieveDocuments(searchExpr);
    if (documents != null) {
      trustList = new ArrayList<TokenIssuerTrust>();
      for (Map.Entry<String, String> entry : documents.entrySet()) {
        String document = entry.getValue();
        // Null entries are skipped. A single entry that fails to unmarshal aborts the whole list
        // with WSM-15059.
        if (document != null) {
          TokenIssuerTrustMarshaller trustMarshaller = getTokenIssuerTrustMarshaller();
          try {
            TokenIssuerTrust trust = trustMarshaller.unmarshal(document);
            trustList.add(trust);
          } catch (JAXBException jaxbe) {
            throw new CommandLineException("WSM-15059",
                                           jaxbe, this, new Object[] { name });
          }
        }
      }
    }
    return trustList;
  }

  private void copyMap(Map<String, Set<String>> from, Map<String, Set<String>> to) {
    for (Map.Entry<String, Set<String>> entry : from.entrySet()) {
      to.put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * List OAuth Client Global Policy Sets
   * @param type
   * @return List of Messages
   */
  public List<String> listOauthClientGlobalPolicySets(String type) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listOauthClientGlobalPolicySets");

    List<String> messages = null;
    try {
      Map<String, Set<String>> documentsMap = getPolicySets(type);
      // No header and no "none found" message are written here. An empty result therefore returns
      // only what was already in the buffer.
      if (null != documentsMap && !documentsMap.isEmpty()) {
        Map<String, Map<String, Set<String>>> statusMap =
          new HashMap<String, Map<String, Set<String>>>();
        statusMap.put("DOCUMENT_STATUS_COMMITED", documentsMap);
        listPolicySetWithStatus(statusMap, "DOCUMENT_STATUS_COMMITED");
      }
      // Extract messages from buffer
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "listOauthClientGlobalPolicySets", messages);
    }
    return messages;
  }

  /**
   * List Policy Sets
   * @param type
   * @return List of Messages
   */
  public List<String> listPolicySets(String type) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listPolicySets", new Object[] { type });

    List<String> messages = null;
    try {
      Map<String, Set<String>> documentsMap = getPolicySets(type);
      if (null != documentsMap && !documentsMap.isEmpty()) {
        Map<String, Map<String, Set<String>>> statusMap =
          new HashMap<String, Map<String, Set<String>>>();
        statusMap.put("DOCUMENT_STATUS_COMMITED", documentsMap);
        // Announce that we're listing the policies in the remote repository
        writeMessage("LIST_POLICYSET_IN_REPO");
        writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");
        writeDisplayConfigMessage("  NAME\t\t\t\t\t     SUBJECT TYPE\t\t\t\t   STATUS\t\t\t");
        writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");
        listPolicySetWithStatus(statusMap, "DOCUMENT_STATUS_COMMITED");
      } else
      // no policy set exists
      {
        writeMessage("LIST_POLICYSET_IN_REPO");
        writeMessage("LIST_POLICYSET_NO_INSTANCE");
      }
      // Extract messages from buffer
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "listPolicySets", messages);
    }
    return messages;
  }

  /**
   * List Resources
   * @param resourceType
   * @return List of Messages
   * @throws CommandLineException
   */
  public List<String> listResources(String resourceType, String resourceName)
                  throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listResources", new Object[] { resourceType, resourceName });

    List<String> messages = null;
    try {
      Map<Term, Map<String, String>> modelResourceMap =
        getModelResourcesMap(resourceType, resourceName);
      // Every searched model is registered in the map, so it is empty only when no model exists at
      // all.
      if (null == modelResourceMap || modelResourceMap.isEmpty()) {
        // no resource model found
        writeMessage("LIST_RESOURCE_NO_MODEL");
        // Returning here still runs the finally block, which logs a null result because messages
        // is not yet assigned.
        return flushMessages();
      }
      Map<String, String> resourceMap = null;
      for (Map.Entry<Term, Map<String, String>> entry : modelResourceMap.entrySet()) {
        // With a type given, the loop skips every entry whose key is not the same Term object that
        // retrieveModel returns for that type.
        if (null != resourceType && entry.getKey() != retrieveModel(resourceType).getTerm()) {
          continue;
        }
        writeMessage("LIST_RESOURCE_MODEL_NAME", entry.getKey());
        resourceMap = entry.getValue();
        // A null map is the placeholder for a model whose search found no documents.
        if (null != resourceMap && !resourceMap.isEmpty()) {
          for (Map.Entry<String, String> statusEntry : resourceMap.entrySet()) {
            writeMessage("LIST_RESOURCE_INSTANCE", statusEntry.getKey(),
                         Formatter.formatMessage(statusEntry.getValue()));
          }
          writeMessage("LIST_RESOURCE_NEW_LINE");
        } else
        // no resources of this model
        {
          writeMessage("LIST_RESOURCE_NO_INSTANCE");
          writeMessage("LIST_RESOURCE_NEW_LINE");
        }
      }
      // Extract messages from buffer
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "listResources", messages);
    }
    return messages;
  }

  /**
   * List Resources
   * @param resourceType
   * @return List of Messages
   * @throws CommandLineException
   */
  public List<String> listResources(String resourceType, String resourceName, String platformType,
                   String domainName) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listResources", new Object[] { resourceType, resourceName,
                                                               platformType, domainName });

    List<String> messages = null;
    try {
      // The same listing as the two-argument form, fed by the deprecated lookup.
      Map<Term, Map<String, String>> modelResourceMap =
        getModelResourcesMap(resourceType, resourceName, platformType, domainName);
      if (null == modelResourceMap || modelResourceMap.isEmpty()) {
        // no resource model found
        writeMessage("LIST_RESOURCE_NO_MODEL");
        return flushMessages();
      }
      Map<String, String> resourceMap = null;
      for (Map.Entry<Term, Map<String, String>> entry : modelResourceMap.entrySet()) {
        if (null != resourceType && entry.getKey() != retrieveModel(resourceType).getTerm()) {
          continue;
        }
        writeMessage("LIST_RESOURCE_MODEL_NAME", entry.getKey());
        resourceMap = entry.getValue();
        if (null != resourceMap && !resourceMap.isEmpty()) {
          for (Map.Entry<String, String> statusEntry : resourceMap.entrySet()) {
            writeMessage("LIST_RESOURCE_INSTANCE", statusEntry.getKey(),
                         Formatter.formatMessage(statusEntry.getValue()));
          }
          writeMessage("LIST_RESOURCE_NEW_LINE");
        } else
        // no resources of this model
        {
          writeMessage("LIST_RESOURCE_NO_INSTANCE");
          writeMessage("LIST_RESOURCE_NEW_LINE");
        }
      }
      // Extract messages from buffer
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "listResources", messages);
    }
    return messages;
  }

  /**
   * List Token Issuer Trust Documents
   * @param name
   * @return List of Messages
   */
  public List<String> listTokenIssuerTrustDocuments(String name, boolean detail)
                  throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listWSMTokenIssuerTrustDocuments", new Object[] { name,
                                                                                  Boolean.valueOf(detail)});

    List<String> messages = null;
    try {
      List<TokenIssuerTrust> trustList = getTokenIssuerTrustList(name);
      if (null != trustList && !trustList.isEmpty()) {
        // The map is keyed by the trust objects and keeps no order of its own.
        Map<TokenIssuerTrust, String> statusMap =
          new HashMap<TokenIssuerTrust, String>(trustList.size());
        for (TokenIssuerTrust trust : trustList) {
          // Only trusts whose whole name matches the pattern from getRegularExpression are listed.
          // The header below is written even if none match.
          if (Pattern.matches(getRegularExpression(name), trust.getName())) {
            statusMap.put(trust, "DOCUMENT_STATUS_COMMITED");
          }
        }
        // Announce that we're listing the WSM token issuer trust documents in the remote repository
        writeMessage("LIST_TOKENISSUERTRUST_DOCS");
        writeMessage("BLANK_LINE");
        if (detail) {
          // Display WSM Token Issuer Trust Document
          listTokenIssuerTrustDocumentsInDetail(name, statusMap);
        } else {
          listTokenIssuerTrustDocWithStatus(statusMap,
                                            "DOCUMENT_STATUS_COMMITED");
        }
      } else
      // Let user know that the command returned no WSM Token Issuer Trust Documents
      {
        writeMessage("ZERO_TOKENISSUERTRUST_DOCUMENTS");
      }
      // Extract messages from buffer
      messages = flushMessages();
    } finally {
      LOGGER.exiting(CLASSNAME, "listWSMTokenIssuerTrustDocuments", messages);
    }
    return messages;
  }

}
