package oracle.wsm.cli;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.xml.bind.JAXBException;

import oracle.wsm.cli.util.Formatter;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policy.util.PolicyUtil;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.impl.ValidationContext;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.resmgmt.ResourceInstance;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.constants.ResourceConstants;
import oracle.wsm.resmgmt.schema.Description;
import oracle.wsm.resmgmt.schema.FieldDefinition;
import oracle.wsm.resmgmt.schema.Properties;
import oracle.wsm.resmgmt.schema.PropertyDefinition;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.SubInstance;
import oracle.wsm.resmgmt.schema.SubModelDefinition;
import oracle.wsm.resmgmt.schema.Term;
import oracle.wsm.resources.ResourceManager;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TenantUtil;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;
import oracle.wsm.xml.XMLUtils;
import org.w3c.dom.Document;

/**
 * Base of the command layer's clients: the buffer of messages that a command returns, and the
 * helpers that read, check and show the documents of the document manager.
 */
public class CommandLineClient {

  /**
   * Bundle of the texts that describe subject types.
   */
  protected static final ResourceBundle DESCRIPTION_BUNDLE =
    ResourceManager.getBundle("cli_descriptions", Locale.getDefault());

  private static final String CLASSNAME = CommandLineClient.class.getName();
  private static final IPolicyReader POLICY_READER = PolicySerializerDeSerializerFactory.getPolicyReader(1);
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /**
   * The document manager that the client reads and writes through; null where a client needs
   * none.
   */
  private final IDocumentManager manager;

  /**
   * Messages written since the last flush, in order.
   */
  private final List<String> messages = new ArrayList<String>();

  public CommandLineClient(IDocumentManager manager) {
    this.manager = manager;
  }
  /**
   * Adds the bundle's text for the key, formatted with the arguments, to the messages and returns
   * it.
   */
  public String writeMessage(String key, Object... arguments) {
    String message = Formatter.formatMessage(key, arguments);
    messages.add(message);
    return message;
  }
  /**
   * Adds the message of a failure to the messages.
   */
  public void writeMessage(Throwable throwable) {
    messages.add(throwable.getLocalizedMessage());
  }
  /**
   * Throws the message as a CommandLineException when raiseError is set, else only writes it.
   */
  public void writeMessageOrThrowEx(String key, boolean raiseError, Object... arguments)
    throws CommandLineException {
    if (raiseError) {
      throw new CommandLineException(key, this, arguments);
    }
    writeMessage(key, arguments);
  }
  /**
   * As writeMessage, for the configuration display texts, which use String.format placeholders.
   */
  protected void writeDisplayConfigMessage(String key, Object... arguments) {
    messages.add(Formatter.formatDisplayConfigMessage(key, arguments));
  }
  /**
   * Returns the messages written so far and starts a new list.
   */
  public List<String> flushMessages() {
    List<String> flushed = new ArrayList<String>(messages);
    messages.clear();
    return flushed;
  }
  /**
   * The list that messages are written to; what is added to it is flushed with them.
   */
  public List<String> getMessages() {
    return messages;
  }
  /**
   * The bundle's text for the key, formatted with the arguments, without writing it.
   */
  protected String getLocalisedMessage(String key, Object... arguments) {
    return Formatter.formatMessage(key, arguments);
  }
  public IDocumentManager getManager() {
    return manager;
  }
  /**
   * The text of the one document that the criterion names, or null when there is none.
   */
  public String retrieveDocument(SearchCriterion criterion) throws CommandLineException {
    Map<String, String> documents = retrieveDocuments(new SearchExpression().add(criterion));
    return documents.isEmpty() ? null : documents.values().iterator().next();
  }
  /**
   * The documents that the expression finds, by document name.
   */
  public Map<String, String> retrieveDocuments(SearchExpression expression) throws CommandLineException {
    try {
      Map<String, String> documents = manager.retrieveDocuments(expression.getString(), null);
      return (documents == null) ? new HashMap<String, String>() : documents;
    }
    catch (Exception e) {
      LOGGER.log(Level.FINE, "retrieveDocuments failed", e);
      throw new CommandLineException("WSM-15024", e, this);
    }
  }
  /**
   * The names of the documents that the expression finds.
   */
  public Set<String> retrieveDocumentNames(SearchExpression expression) throws CommandLineException {
    try {
      Set<String> names = manager.retrieveDocumentNames(expression.getString());
      return (names == null) ? new HashSet<String>() : names;
    }
    catch (Exception e) {
      LOGGER.log(Level.FINE, "retrieveDocumentNames failed", e);
      throw new CommandLineException("WSM-15024", e, this);
    }
  }
  /** The model of that name in any case ("Application", "application"), or null. */
  public ResourceModel retrieveModel(String name) throws CommandLineException {
    if (name == null) {
      return null;
    }
    // one document, no need to read them all
    String document = retrieveDocument(new SearchCriterion(SearchConstants.DOCUMENT_TYPE_RESOURCE,
                                                           "models/" + name.toLowerCase(Locale.ROOT)));
    return (document == null) ? null : unmarshallResource(document).getModelDefinition();
  }
  /** Every model of the repository (documents resources/models/<lower-case name>), keyed by lower-case model name. */
  public Map<String, ResourceModel> getModelMap() throws CommandLineException {
    Map<String, ResourceModel> models = new HashMap<String, ResourceModel>();
    SearchCriterion all = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_RESOURCE, "models/%");
    for (String document : retrieveDocuments(new SearchExpression().add(all)).values()) {
      ResourceModel model = unmarshallResource(document).getModelDefinition();
      if (model != null) {
        models.put(model.getName().toLowerCase(Locale.ROOT), model);
      }
    }
    return models;
  }
  /** The stored spelling of a platform name ("wls" -> "WLS"); patterns, unknown names and null come back as given. */
  public String getPlatformName(String name) throws CommandLineException {
    if (name == null || name.contains("*") || name.contains("%")) {
      return name;
    }
    Platform platform = retrievePlatform(name);
    return (platform == null) ? name : platform.getName();
  }
  /** The identity-field map of a model: its PLATFORM field gets platform, its DOMAIN field gets domain (null allowed). */
  public Map<String, String> populateFields(ResourceModel model, String platform, String domain) throws CommandLineException {
    if (model == null) {
      throw new CommandLineException("WSM-15056", (Object) null);
    }
    Map<String, String> fields = new HashMap<String, String>();
    for (FieldDefinition field : model.getField()) {
      if (field.getTerm() == Term.PLATFORM) {
        fields.put(field.getName(), platform);
      }
      else if (field.getTerm() == Term.DOMAIN) {
        fields.put(field.getName(), domain);
      }
    }
    return fields;
  }
  /** The platform whose name equals name ignoring case, or null. */
  public Platform retrievePlatform(String name) throws CommandLineException {
    ResourceModel model = retrieveModel("Platform");
    if (name == null || model == null) {
      return null;
    }
    SearchExpression all = new SearchExpression().add(model.instances(null, false)); // PLATFORM/%
    for (String document : retrieveDocuments(all).values()) {
      Resource platform = unmarshallResource(document);
      if (name.equalsIgnoreCase(platform.getName())) {
        return new Platform(platform);
      }
    }
    return null;
  }
  /**
   * The stored global policy set of that name; it must exist.
   */
  public PolicySet retrievePolicySet(String name) throws CommandLineException {
    return retrievePolicySet(name, null);
  }
  /**
   * The stored global policy set of that name in the given scope (null: the visible ones); it
   * must exist (WSM-15004).
   */
  public PolicySet retrievePolicySet(String name, String scope) throws CommandLineException {
    String document = retrieveDocument(SearchFactory.getGlobalPolicySet(name, getValidatedScope(scope)));
    if (document == null) {
      throw new CommandLineException("WSM-15004", this, null,
                                     Formatter.formatMessage(SearchConstants.DOCUMENT_TYPE_POLICYSETS), name);
    }
    return unmarshallPolicySet(document);
  }
  /**
   * The category of the stored policy of that URI, or null when there is no such policy.
   */
  public String retrievePolicyCategory(String uri) throws CommandLineException {
    try {
      return retrievePolicy(uri).getCategory();
    }
    catch (CommandLineException e) {
      return null;
    }
  }
  /**
   * The stored policy of that URI, e.g. oracle/wss_username_token_service_policy.
   */
  public IPolicy retrievePolicy(String uri) throws CommandLineException {
    return retrievePolicy(uri, null);
  }
  /**
   * The stored policy of that URI, from the given scope when one is given; REFERENCED_POLICY_NOT_FOUND
   * when there is none.
   */
  public IPolicy retrievePolicy(String uri, String source) throws CommandLineException {
    String document = null;
    if (uri != null) {
      SearchCriterion criterion = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_POLICIES, uri);
      String scope = getValidatedScope(source);
      if (scope != null) {
        try {
          criterion = new SearchCriterion(SearchExpression.fromString("[" + scope + "]" + criterion.getString()));
        }
        catch (ParseException e) {
          throw new CommandLineException("INVALID_SOURCE_ARGUMENT", e, this);
        }
      }
      document = retrieveDocument(criterion);
    }
    if (document == null) {
      // callers go on after it: the messages written so far stay with the client
      throw new CommandLineException("REFERENCED_POLICY_NOT_FOUND", uri);
    }
    return (IPolicy)unmarshallPolicy(document);
  }
  public Resource unmarshallResource(String document) throws CommandLineException {
    try {
      return (Resource) getResourceMarshaller().unmarshal(document, Resource.class);
    }
    catch (JAXBException e) {
      throw new CommandLineException("WSM-15022", e);
    }
  }
  public PolicySet unmarshallPolicySet(String document) throws CommandLineException {
    try {
      return POLICY_READER.parsePolicySet(document);
    }
    catch (JAXBException e) {
      throw new CommandLineException("WSM-15022", e);
    }
  }
  /**
   * A policy document as the policy model (IPolicy).
   */
  public Object unmarshallPolicy(String document) throws CommandLineException {
    try {
      return POLICY_READER.parsePolicy(XMLUtils.strToDocument(document).getDocumentElement());
    }
    catch (RuntimeException | PolicyParseFailedException e) {
      throw new CommandLineException("WSM-15022", e);
    }
  }
  /**
   * An intent document, as its DOM.
   */
  public Object unmarshallIntent(String document) throws CommandLineException {
    return parseDocument(document);
  }
  /**
   * An assertion template document, as its DOM.
   */
  public Object unmarshallAssertionTemplate(String document) throws CommandLineException {
    return parseDocument(document);
  }

  private Document parseDocument(String document) throws CommandLineException {
    try {
      return XMLUtils.strToDocument(document);
    }
    catch (RuntimeException e) {
      throw new CommandLineException("WSM-15022", e);
    }
  }
  /** A ResourceInstance is written as the document it views. */
  public String marshall(Resource resource) throws CommandLineException {
    try {
      return getResourceMarshaller().marshal(resource);
    }
    catch (JAXBException e) {
      throw new CommandLineException("WSM-15021", e);
    }
  }
  public TokenIssuerTrustMarshaller getTokenIssuerTrustMarshaller() {
    return new TokenIssuerTrustMarshaller();
  }
  /** Shared by every call; the JAXB context inside is static, so a new one is cheap too. */
  public ResourceMarshaller getResourceMarshaller() {
    return new ResourceMarshaller();
  }
  /** The path a user types for the resource a criterion names: APPLICATION/WLS/d/app -> /WLS/d/app. */
  public String getResourceNameFromCriterion(SearchCriterion criterion) {
    String uri = criterion.getDocumentURI();
    if (uri.startsWith("/")) {
      uri = uri.substring(1);
    }
    int slash = uri.indexOf('/');
    return (slash < 0) ? "/" + uri : uri.substring(slash);
  }
  /**
   * The name of the token issuer trust document that a criterion names.
   */
  public String getTokenIssuerTrustDocumentNameFromCriterion(SearchCriterion criterion) {
    String uri = criterion.getDocumentURI();
    return uri.startsWith("/") ? uri.substring(1) : uri;
  }
  /**
   * A scope (source) argument as the repository takes it: trimmed, null when blank.
   */
  public String getValidatedScope(String scope) {
    return (scope == null || scope.trim().isEmpty()) ? null : scope.trim();
  }
  /**
   * Scopes mean something only inside a tenant context, where a document comes from the tenant's
   * own scope or the global one.
   */
  public boolean ignoreScope() {
    return TenantUtil.getCurrentTenantContext() == null;
  }
  /**
   * Turns a name with '*' wildcards into a regular expression: '*' matches any characters and
   * everything else stands for itself, e.g. "my*set" gives "\Qmy\E.*\Qset\E"; null matches anything.
   */
  public String getRegularExpression(String name) {
    StringBuilder regex = new StringBuilder();
    String[] parts = (name == null) ? new String[] { "", "" } : name.split("\\*", -1);
    for (int index = 0; index < parts.length; index++) {
      if (index > 0) {
        regex.append(".*");
      }
      if (!parts[index].isEmpty()) {
        regex.append(Pattern.quote(parts[index]));
      }
    }
    return regex.toString();
  }
  /**
   * Checks a document before it is written: a policy set is checked as validatePolicySet does,
   * with its errors written; other documents pass. With raiseError an invalid document fails.
   */
  public boolean validateDocument(SearchCriterion criterion, Object model, boolean raiseError)
    throws CommandLineException {
    if (!(model instanceof PolicySet)) {
      return true;
    }
    PolicySet policySet = (PolicySet)model;
    List<String> errors = getPolicySetErrors(policySet);
    for (String error : errors) {
      writeMessage(error);
    }
    if (!errors.isEmpty() && raiseError) {
      throw new CommandLineException("DOCUMENT_WITH_TYPE_NAME_INVALID", this,
                                     Formatter.formatMessage(SearchConstants.DOCUMENT_TYPE_POLICYSETS),
                                     policySet.getName());
    }
    return errors.isEmpty();
  }
  /**
   * Checks a policy set: its attachment expression must suit its subject type and each policy it
   * references must exist. Writes the errors and the verdict; with raiseError an invalid policy
   * set fails.
   */
  public void validatePolicySet(PolicySet policySet, boolean raiseError) throws CommandLineException {
    String type = Formatter.formatMessage(SearchConstants.DOCUMENT_TYPE_POLICYSETS);
    if (validateDocument(null, policySet, raiseError)) {
      writeMessage("DOCUMENT_WITH_TYPE_NAME_VALID", type, policySet.getName());
    }
    else {
      writeMessage("DOCUMENT_WITH_TYPE_NAME_INVALID", type, policySet.getName());
    }
  }

  private List<String> getPolicySetErrors(PolicySet policySet) throws CommandLineException {
    List<String> errors = new ArrayList<String>();
    Map<String, Object> contextConfig = new HashMap<String, Object>();
    contextConfig.put("level", "ORACLE_WSPOLICY_LEVEL");
    IValidationContext validationContext = new ValidationContext(contextConfig);
    validationContext.setProcessingContext("policySet");
    ResourcePattern.validateAttachTo(validationContext, policySet.getAttachTo(), policySet.getAppliesTo());
    for (IValidationError error : validationContext.getValidationErrors()) {
      errors.add(error.getErrorMessage());
    }
    for (Object item : policySet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      if (item instanceof PolicyReference) {
        PolicyReference reference = (PolicyReference)item;
        try {
          retrievePolicy(reference.getURI(),
                         reference.getOtherAttributes().get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME));
        }
        catch (CommandLineException e) {
          errors.add(e.getMessage());
        }
      }
    }
    return errors;
  }
  /**
   * A JMS policy may join a subject only when the other security policies attached to it are JMS
   * policies too; otherwise JMS_POLICY_CONFLICT is written and the result is false.
   */
  public boolean validateJMSAttachement(List<PolicyReference> references, String uri, String source)
    throws CommandLineException {
    for (PolicyReference reference : references) {
      if (!PolicyUtil.isJmsPolicy(reference.getURI())) {
        String category = (reference.getCategory() != null) ? reference.getCategory()
                                                              : retrievePolicyCategory(reference.getURI());
        if (PolicyConstants.CATEGORIES_ENUM.SECURITY == PolicyConstants.CATEGORIES_ENUM.fromString(category)) {
          writeMessage("JMS_POLICY_CONFLICT", uri);
          return false;
        }
      }
    }
    return true;
  }
  /**
   * A policy joins a subject that has a JMS policy only when it is no security policy.
   */
  public boolean validatePolicyUriForJMS(String uri, IPolicy policy, boolean raiseError, String source)
    throws CommandLineException {
    if (PolicyConstants.CATEGORIES_ENUM.SECURITY == PolicyConstants.CATEGORIES_ENUM.fromString(policy.getCategory())) {
      writeMessageOrThrowEx("JMS_POLICY_CONFLICT", raiseError, uri);
      return false;
    }
    return true;
  }
  /**
   * A context must name a domain as /platform/domain, on a known platform (WSM-15092).
   */
  public void validateContext(String context) throws CommandLineException {
    String[] parts = (context == null) ? new String[0] : context.trim().split("/");
    if (parts.length != 3 || !parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty() ||
        retrievePlatform(parts[1]) == null) {
      throw new CommandLineException("WSM-15092", context);
    }
  }
  /**
   * One line per policy set of the given status (a DOCUMENT_STATUS_* key of the map): its name
   * (what follows global/), subject type and status, in name order.
   */
  public void listPolicySetWithStatus(Map<String, Map<String, Set<String>>> statusMap, String status)
    throws CommandLineException {
    Map<String, Set<String>> documents = statusMap.get(status);
    if (documents == null) {
      return;
    }
    for (String documentName : new TreeSet<String>(documents.keySet())) {
      String subjectType = "";
      String[] typeAndUri = documentName.substring(1).split("/", 2);
      String document = retrieveDocument(new SearchCriterion(typeAndUri[0], typeAndUri[1]));
      if (document == null && this instanceof ISessionClient) {
        // created in the session, whose one document is the selected one
        document = ((ISessionClient)this).getActiveModifier().getDocument();
      }
      if (document != null) {
        subjectType = unmarshallPolicySet(document).getAppliesTo();
      }
      writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_VALUES",
                                typeAndUri[1].substring(typeAndUri[1].indexOf('/') + 1), subjectType,
                                Formatter.formatMessage(status));
    }
  }
  /**
   * Each token issuer trust document whose name matches: its name, display name and status, and
   * its issuers.
   */
  public void listTokenIssuerTrustDocumentsInDetail(String name, Map<TokenIssuerTrust, String> statusMap)
    throws CommandLineException {
    for (TokenIssuerTrust trust : sortByName(statusMap.keySet())) {
      if (name == null || Pattern.matches(getRegularExpression(name), trust.getName())) {
        writeMessage("TRUST_DISPLAY_HEADER", trust.getName(), trust.getDisplayName());
        writeMessage("DISPLAY_STATUS", Formatter.formatMessage(statusMap.get(trust)));
        for (Issuer issuer : trust.getIssuer()) {
          writeMessage("TRUST_DISPLAY_ISSUER", issuer.getName(), issuer.getTokenType(), issuer.isEnabled());
        }
        writeMessage("BLANK_LINE");
      }
    }
  }
  /**
   * One line per token issuer trust document of the given status: name, display name and status.
   */
  public void listTokenIssuerTrustDocWithStatus(Map<TokenIssuerTrust, String> statusMap, String status)
    throws CommandLineException {
    for (TokenIssuerTrust trust : sortByName(statusMap.keySet())) {
      if (status.equals(statusMap.get(trust))) {
        writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_VALUES", trust.getName(),
                                  (trust.getDisplayName() == null) ? "" : trust.getDisplayName(),
                                  Formatter.formatMessage(status));
      }
    }
  }

  private static List<TokenIssuerTrust> sortByName(Set<TokenIssuerTrust> trusts) {
    List<TokenIssuerTrust> sorted = new ArrayList<TokenIssuerTrust>(trusts);
    sorted.sort((first, second) -> first.getName().compareTo(second.getName()));
    return sorted;
  }
  /**
   * Writes (does not flush) a resource: its path, model, session status (resourceStatus is keyed by
   * getResourceNameFromCriterion, values are DOCUMENT_STATUS_* keys), description, fields, and its
   * sub-resources with their fields and policy references.
   */
  public void displayResource(Resource resource, Map<String, String> resourceStatus) throws CommandLineException {
    ResourceModel model = retrieveModel(resource.getModel());
    if (model == null) {
      throw new CommandLineException("WSM-15056", resource.getModel());
    }
    String name = getResourceNameFromCriterion(model.resourceInstance(resource).getCriterion());
    writeMessage("RESOURCE_DISPLAY_TITLE");
    writeMessage("LINE_SEPARATOR");
    writeMessage("RESOURCE_DISPLAY_NAME", name);
    writeMessage("RESOURCE_MODEL_NAME", resource.getModel());
    String status = (resourceStatus == null) ? null : resourceStatus.get(name);
    if (status != null) {
      writeMessage("DISPLAY_STATUS", Formatter.formatMessage(status));
    }
    Description description = getResourceMarshaller().localizedDescription(resource.getDescriptions());
    if (description != null) {
      writeMessage("RESOURCE_DESCRITPION", description.getValue());
    }
    for (FieldDefinition field : model.getField()) {
      String value = ResourceInstance.getField(resource, field.getName());
      if (value != null) {
        writeMessage("RESOURCE_DISPLAY_FIELDS", field.getName(), Formatter.formatMessage(value));
      }
    }
    displaySubResources(resource.getResource(), model.getModel());
  }

  private void displaySubResources(List<SubInstance> subResources, List<SubModelDefinition> subModels) {
    for (SubInstance subResource : subResources) {
      for (SubModelDefinition subModel : subModels) {
        if (subModel.getName().equals(subResource.getModel())) {
          writeMessage("SUB_RESOURCE_NAME", subResource.getModel(), subResource.getName());
          displaySubResourceFields(subModel.getField(), subResource);
          displayPolicyRefs(subResource.getPolicyReference());
          displaySubResources(subResource.getResource(), subModel.getModel());
        }
      }
    }
  }
  /** The fields of a sub-resource that have a value, one line each. */
  public void displaySubResourceFields(List<FieldDefinition> fields, SubInstance subResource) {
    for (FieldDefinition field : fields) {
      String value = ResourceInstance.getField(subResource, field.getName());
      if (value != null) {
        writeMessage("RESOURCE_DISPLAY_FIELDS", field.getName(), Formatter.formatMessage(value));
      }
    }
  }
  /**
   * The policy references of a subject, numbered from 1, with their source when they have one and
   * their overrides.
   */
  public void displayPolicyRefs(List<PolicyReference> references) {
    int index = 0;
    for (PolicyReference reference : references) {
      index++;
      String source = reference.getOtherAttributes().get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME);
      writeMessage((source == null) ? Formatter.formatAttachmentWithIndex(reference.getCategory(), reference.getURI(),
                                                                          reference.getStatus(), index)
                                    : Formatter.formatAttachmentWithIndexAndSource(reference.getCategory(),
                                                                                   reference.getURI(),
                                                                                   reference.getStatus(), index,
                                                                                   source));
      for (OverridePropertyType override : reference.getOverrideProperty()) {
        writeMessage("CONFIG_OVERRIDE_PROPERTY", override.getName(), override.getValue());
      }
    }
  }
  /**
   * The property definitions of the enterprise defaults document (resources ENTERPRISE/default), as a new
   * list the caller may filter; its name goes into seedInstanceReturn. Null, with a message, when it is missing.
   */
  public List<PropertyDefinition> getEnterpriseSeedProperties(Resource seedInstanceReturn) throws CommandLineException {
    String uri = ResourceConstants.SeedInstance.ENTERPRISE_DEFAULT[0].toUpperCase(Locale.ROOT) + "/" +
                 ResourceConstants.SeedInstance.ENTERPRISE_DEFAULT[1];
    String document = retrieveDocument(new SearchCriterion(SearchConstants.DOCUMENT_TYPE_RESOURCE, uri));
    if (document == null) {
      writeMessage("ENTERPRISE_SEED_INSTANCE_RETRIEVAL_ERROR");
      return null;
    }
    Resource enterprise = unmarshallResource(document);
    if (seedInstanceReturn != null) {
      seedInstanceReturn.setName(enterprise.getName());
    }
    return (enterprise.getDefinitions() == null) ? new ArrayList<PropertyDefinition>()
                                                 : new ArrayList<PropertyDefinition>(enterprise.getDefinitions().getDefinition());
  }
  public Properties getProperties(String document) throws CommandLineException {
    try {
      return (Properties) getResourceMarshaller().unmarshal(document, Properties.class);
    }
    catch (JAXBException e) {
      throw new CommandLineException("WSM-15022", e);
    }
  }
  /**
   * The bytes of one entry of a ZIP file.
   */
  protected byte[] getZipEntryData(ZipFile zipFile, ZipEntry entry) throws IOException {
    try (InputStream in = zipFile.getInputStream(entry)) {
      return in.readAllBytes();
    }
  }

  /** A platform resource: only its name is read. */

  public static class Platform {
    private final Resource resource;

    Platform(Resource resource) {
      this.resource = resource;
    }

    public String getName() {
      return resource.getName();
    }
  }
}
