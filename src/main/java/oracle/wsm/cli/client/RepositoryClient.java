/*
 * Keeps a one-document editing session for a command-line client over a policy repository.
 * Commands select, create or delete a policy set, resource or token issuer trust document, and
 * each choice is recorded as an Action keyed by its search criterion in the actions map. The
 * criterion field tracks the current selection, and prepareAction is the only place that adds to
 * the map, so a new document can be staged only after the previous one is committed or aborted.
 * Non-create actions load the stored document into a Modifier that later edits work on. Commit
 * writes deletes, creates and updates in that order. Listing and display commands merge stored
 * contents with the pending session state, and most commands return the messages they queued
 * through flushMessages.
 */
package oracle.wsm.cli.client;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ISessionClient;
import oracle.wsm.cli.modifier.Modifier;
import oracle.wsm.cli.modifier.PolicySetModifier;
import oracle.wsm.cli.modifier.ResourceModifier;
import oracle.wsm.cli.modifier.TokenIssuerTrustModifier;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.impl.ValidationContext;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.resmgmt.ResourceInstance;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.schema.FieldDefinition;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.Restriction;
import oracle.wsm.resmgmt.schema.Term;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TenantUtil;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;
import oracle.wsm.xml.XMLUtils;

public class RepositoryClient extends CommandLineClient implements ISessionClient {

  /**
   * One pending change: the document type, its name, the chosen operation, and the search
   * criterion that both finds the stored document and keys this action in the outer actions map.
   * The modifier is set by retrieve for documents loaded from the repository, or by the caller
   * through setModifier for documents built in memory.
   */
  private class Action {

    /**
     * The criterion depends on the type. Policy sets go through SearchFactory.getGlobalPolicySet
     * with the scope, while resources and token issuer trust documents use a plain type-and-name
     * criterion. Any other type leaves the criterion null, and the scope matters only for policy
     * sets. childCriterion is derived through TenantUtil; it later supplies the document type
     * shown in messages and, for policy sets, the URI for the resource pattern.
     */
    public Action(String type, String name, Operation operation, String scope) {
      this.type = type;
      this.name = name;
      if (SearchConstants.DOCUMENT_TYPE_POLICYSETS.equals(type))
        criterion = SearchFactory.getGlobalPolicySet(name, scope);
      else if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(type))
        criterion = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_RESOURCE, name);
      else if (SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST.equals(type))
        criterion = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name);
      else {
        criterion = null;
      }
      this.operation = operation;
      childCriterion = TenantUtil.getChildCriterionForScopedExpression(criterion);
    }

    public SearchCriterion getCriterion() {
      return criterion;
    }

    /**
     * Rebuilds a model object from the modifier's current document text, so the result reflects
     * edits made through the modifier. Policy sets, resources, policies, intents and assertion
     * templates go through the inherited unmarshall helpers, and token issuer trust documents go
     * through the JAXB marshaller. Any other type returns null. The method fails when no modifier
     * has been set.
     */
    public Object getModel() throws CommandLineException {
      Object model = null;
      if (null == modifier)
        throw new CommandLineException("WSM-15003", this, this.type, this.name);
      String document = modifier.getDocument();
      if (SearchConstants.DOCUMENT_TYPE_POLICYSETS.equals(type)) {
        model = unmarshallPolicySet(document);
      }
      else if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(type)) {
        model = unmarshallResource(document);
      }
      else if (SearchConstants.DOCUMENT_TYPE_POLICIES.equals(type)) {
        model = unmarshallPolicy(document);
      }
      else if (SearchConstants.DOCUMENT_TYPE_INTENTS.equals(type)) {
        model = unmarshallIntent(document);
      }
      else if (SearchConstants.DOCUMENT_TYPE_ASSERTIONTEMPLATES.equals(type)) {
        model = unmarshallAssertionTemplate(document);
      }
      else if (SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST.equals(type)) {
        // JAXB parse failures are rewrapped with the action and its name so the command-line error
        // identifies the document.
        try {
          model = getTokenIssuerTrustMarshaller().unmarshal(document);
        }
        catch (JAXBException jaxbe) {
          throw new CommandLineException("WSM-15059", jaxbe, this, this.name);
        }
      }
      return model;
    }

    public Modifier getModifier() {
      return modifier;
    }

    public Operation getOperation() {
      return operation;
    }

    /**
     * Returns the raw document text that commit hands to the document manager. Like getModel, it
     * refuses to work without a modifier.
     */
    public String getString() throws CommandLineException {
      if (null == modifier)
        throw new CommandLineException("WSM-15003", this, this.type, this.name);
      return modifier.getDocument();
    }

    public String getType() {
      return type;
    }

    /**
     * Uses equals on the operation constant. commit and prepareAction use it to route each action.
     */
    public boolean isOperation(Operation operation) {
      return this.operation.equals(operation);
    }

    /**
     * Loads the stored document for the criterion and wraps it in a modifier of the matching kind.
     * A missing document raises an exception, so updates and deletes of names that are not stored
     * fail early. For policy sets the modifier also gets a resource pattern built from the child
     * criterion's URI. Other document types load no modifier here, so later getModel or getString
     * calls on them throw.
     */
    public void retrieve() throws CommandLineException {
      String document = retrieveDocument(criterion);
      if (null == document)
        throw new CommandLineException("WSM-15004", this, this.type, this.name);
      if (SearchConstants.DOCUMENT_TYPE_POLICYSETS.equals(type)) {
        PolicySet ps = unmarshallPolicySet(document);
        ResourcePattern pattern = getResourcePattern(childCriterion);
        modifier = new PolicySetModifier(RepositoryClient.this, ps, pattern);
      }
      else if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(type)) {
        Resource rs = unmarshallResource(document);
        modifier = new ResourceModifier(RepositoryClient.this, rs);
      }
      else if (SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST.equals(type)) {
        TokenIssuerTrust trust;
        try {
          trust = getTokenIssuerTrustMarshaller().unmarshal(document);
          modifier = new TokenIssuerTrustModifier(RepositoryClient.this, trust);
        }
        catch (JAXBException jaxbe) {
          throw new CommandLineException("WSM-15059", jaxbe, this, this.name);
        }
      }
    }

    /**
     * Used by the create paths, which build the document in memory instead of calling retrieve.
     * The annotation silences the warning about the parameter hiding the field of the same name.
     */
    @SuppressWarnings("hiding")
    public void setModifier(Modifier modifier) {
      this.modifier = modifier;
    }

    /**
     * The action passes itself as an argument when its errors are raised. This text gives the
     * type, name, operation and criterion, but not the modifier.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();

      builder.append("Action [type=").append(type);
      builder.append(", name=").append(name);
      builder.append(", operation=").append(operation);
      builder.append(", criterion=").append(criterion);
      builder.append("]");
      return builder.toString();
    }

    /**
     * Writes a message about this action through the outer client, filling in the formatted
     * document type of the child criterion and the action name. A null message makes the operation
     * name itself the message key, which is how describe reports each pending action.
     */
    public void writeMessage(String message) {
      if (null == message)
        RepositoryClient.this.writeMessage(operation.name(), Formatter
                                                                      .formatMessage(childCriterion
                                                                                                   .getDocumentType()), name);
      else
        RepositoryClient.this.writeMessage(message, Formatter
                                                                      .formatMessage(childCriterion
                                                                                                   .getDocumentType()), name);
    }

    /**
     * Keys this action in the outer actions map. It is null for document types the constructor
     * does not handle.
     */
    private SearchCriterion criterion;
    private final String name;

    private final Operation operation;
    private final String type;
    /**
     * Null until retrieve or setModifier runs. getModel and getString throw while it is null.
     */
    private Modifier modifier;
    /**
     * Supplies the document type used in messages and, for policy sets, the URI that
     * getResourcePattern puts into the pattern.
     */
    private SearchCriterion childCriterion;
  }

  public enum ReferenceStatus {
    ATTACH,
    DETACH,
    DISABLE,
    ENABLE
  }

  /**
   * Class name passed to the logger's entering and exiting calls.
   */
  private static final String CLASSNAME = RepositoryClient.class.getName();
  /**
   * Model name used when no resource type is given and for four-part resource paths. Some callers
   * lower-case it before retrieveModel, while others pass it unchanged.
   */
  private static final String DEFAULT_RESOURCE_TYPE = "Application";

  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /**
   * The current selection. Commands set it to the criterion of the action they staged, and
   * getActiveModifier looks it up in the actions map. Several commands treat a non-null value as
   * an existing selection and refuse to switch to a different document while it is set.
   */
  private SearchCriterion criterion = null;

  /**
   * Separator for resource paths such as /plat/dom/app. Because the path starts with the
   * separator, split yields an empty first part, so index 1 holds the platform.
   */
  private static final String PATTERN_SEPARATOR = "/";
  /**
   * Pending changes keyed by criterion. Entries are added only in prepareAction, and only while
   * the map is empty, so it holds at most one action. commit removes entries pass by pass, and
   * abort clears it.
   */
  private final Map<SearchCriterion, Action> actions = new HashMap<SearchCriterion, Action>(1);
  /**
   * Final and null, so getContext always returns null.
   */
  private final String context = null;

  public RepositoryClient(IDocumentManager manager) {
    super(manager);
  }

  /**
   * Reports each pending action with an abort message chosen by its operation, then clears the map
   * and reports the session as aborted. With no actions only a notice is written. Nothing is sent
   * to the repository, and the criterion field is not touched here.
   */
  @Override
  public List<String> abort() {
    LOGGER.entering(CLASSNAME, "abort");
    List<String> messages = null;
    try {
      if (actions.isEmpty())
        writeMessage("NO_ACTION_TO_ABORT");
      else {
        Iterator<Entry<SearchCriterion, Action>> i = actions.entrySet().iterator();
        while (i.hasNext()) {
          Entry<SearchCriterion, Action> entry = i.next();
          switch (entry.getValue().getOperation()) {
          case CREATE:
            entry.getValue().writeMessage("ABORT_CREATE");
            break;
          case DELETE:
            entry.getValue().writeMessage("ABORT_DELETE");
            break;
          case UPDATE:
            entry.getValue().writeMessage("ABORT_UPDATE");
            break;
          // Operations other than create, delete and update write no abort line, but they are
          // still cleared below.
          default:
            break;
          }
        }
        actions.clear();
        writeMessage("SESSION_ABORTED");
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "abort", messages);
    }

    return messages;
  }

  /**
   * Commits with isRaiseError set to true, the strict form passed on to validateDocument.
   */
  @Override
  public List<String> commit() throws CommandLineException {
    return commit(true);
  }

  /**
   * Sends pending work to the document manager in three passes over the map: deletes as one delete
   * expression, then creates in WRITE_NEW mode, then updates in WRITE_EXISTING mode. Each pass
   * removes its criteria only after its repository call returns. On failure the error is wrapped
   * in a CommandLineException, and that group and all later groups stay pending for another commit
   * or an abort. isRaiseError is only forwarded to validateDocument, and a document reported
   * invalid is still written.
   */
  @Override
  public List<String> commit(boolean isRaiseError) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "commit");
    List<String> messages = null;
    try {
      if (actions.isEmpty())
        writeMessage("NO_ACTION_TO_COMMIT");
      else {
        // Perform deletes first
        SearchExpression deleteExpression = new SearchExpression();
        // Every DELETE action's key goes into one expression, so the manager receives a single
        // delete call for all of them.
        Iterator<Entry<SearchCriterion, Action>> i = actions.entrySet().iterator();
        while (i.hasNext()) {
          Entry<SearchCriterion, Action> entry = i.next();
          // Actions that are not deletes are left for the create and update passes below.
          if (entry.getValue().isOperation(Operation.DELETE)) {
            entry.getValue().writeMessage("COMMIT_DELETE");
            deleteExpression.add(entry.getKey());
          }
        }
        if (!deleteExpression.isEmpty()) {
          try {
            getManager().deleteDocuments(deleteExpression.getString());
          }
          catch (Throwable t) {
            throw new CommandLineException("WSM-15023", t, this);
          }
          // Removal follows the delete call, so after an exception the map still shows the unsent
          // deletes.
          for (SearchCriterion criterion : deleteExpression)
            actions.remove(criterion);
          writeMessage("");
        }
        // Process all the creates next
        List<SearchCriterion> createCriteria = new ArrayList<SearchCriterion>(actions.size());
        List<String> createDocuments = new ArrayList<String>(actions.size());
        i = actions.entrySet().iterator();
        while (i.hasNext()) {
          Entry<SearchCriterion, Action> entry = i.next();
          if (entry.getValue().isOperation(Operation.CREATE)) {
            // getModel re-parses the modifier's document so validation sees the edited state. The
            // result only chooses between the valid and invalid messages.
            boolean isValidDoc =
                validateDocument(entry.getKey(), entry.getValue().getModel(), isRaiseError);
            if (isValidDoc)
              entry.getValue().writeMessage("DOCUMENT_WITH_TYPE_NAME_VALID");
            else
              entry.getValue().writeMessage("DOCUMENT_WITH_TYPE_NAME_INVALID");
            entry.getValue().writeMessage("COMMIT_CREATE");
            createDocuments.add(entry.getValue().getString());
            createCriteria.add(entry.getKey());
          }
        }
        // The creates are sent together. The null first argument and the mode string are passed
        // straight to the document manager.
        if (!createDocuments.isEmpty()) {
          try {
            getManager().writeDocuments(null, createDocuments, "WRITE_NEW");
          }
          catch (Throwable t) {
            throw new CommandLineException("WSM-15026", t, this);
          }
          for (SearchCriterion criterion : createCriteria)
            actions.remove(criterion);
          writeMessage("");
        }
        // Process all the updates last
        List<SearchCriterion> updateCriteria = new ArrayList<SearchCriterion>(actions.size());
        List<String> updateDocuments = new ArrayList<String>(actions.size());
        i = actions.entrySet().iterator();
        while (i.hasNext()) {
          Entry<SearchCriterion, Action> entry = i.next();
          if (entry.getValue().isOperation(Operation.UPDATE)) {
            boolean isValidDoc =
                validateDocument(entry.getKey(), entry.getValue().getModel(), isRaiseError);
            if (isValidDoc)
              entry.getValue().writeMessage("DOCUMENT_WITH_TYPE_NAME_VALID");
            else
              entry.getValue().writeMessage("DOCUMENT_WITH_TYPE_NAME_INVALID");
            entry.getValue().writeMessage("COMMIT_UPDATE");
            updateDocuments.add(entry.getValue().getString());
            updateCriteria.add(entry.getKey());
          }
        }
        if (!updateDocuments.isEmpty()) {
          try {
            getManager().writeDocuments(null, updateDocuments, "WRITE_EXISTING");
          }
          catch (Throwable t) {
            throw new CommandLineException("WSM-15025", t, this);
          }
          for (SearchCriterion criterion : updateCriteria)
            actions.remove(criterion);
          writeMessage("");
        }
        // Reached only when all three passes succeeded or had nothing to do.
        writeMessage("SESSION_COMMITTED");
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "commit", messages);
    }
    return messages;
  }

  /**
   * Creates new Oracle Web Service Manager Token Issuer Trust Document.
   * <p>
   * Example:
   * 
   * <pre>
   * wsm-pm>create-token-issuer-trust-doc -name <name-of-new-token-issuer-doc>
   * <p>
   * </pre>
   * 
   * @param name -- Name of the Token Issuer Trust document. Required option.
   * @return List of messages.
   * @throws CommandLineException
   */
  public List<String> createTokenIssuerTrustDocument(String name, String displayName) throws CommandLineException {
    // The logged method name differs from the Java method name. Keep it matched with the exiting
    // call in the finally block.
    LOGGER.entering(CLASSNAME, "createWSMTokenIssuerTrustDocument", name);
    List<String> messages = null;
    try {
      // A null name fails before any session state is touched.
      if (null == name)
        throw new CommandLineException("WSM-15095");
      // Check if this document already exists in the session
      if (null == criterion) {
        criterion = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name);
        // Membership is tested against criterion.getString(), the form in which the retrieved
        // names are compared.
        Set<String> existingTrustDocs =
            retrieveDocumentNames(new SearchExpression().add(criterion));
        if (existingTrustDocs.contains(criterion.getString())) {
          criterion = null;
          throw new CommandLineException("WSM-15094");
        }
      }
      else {
        // Check that that selected resource is not of other document types
        // like policy or resource docs
        if (!SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST.equals(criterion.getDocumentType()))
          throw new CommandLineException("WSM-15085");
        // With a selection present, it must already be a token issuer trust document. Creating one
        // whose name matches it, ignoring case, is refused.
        String existingDocumentName = getTokenIssuerTrustDocumentNameFromCriterion(criterion);
        if (existingDocumentName.equalsIgnoreCase(name)) {
          throw new CommandLineException("WSM-15094", this);
        }
      }
      // CREATE makes prepareAction skip retrieval. It throws if the same criterion is already
      // staged, or if any other action is pending.
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name, Operation.CREATE);
      criterion = action.getCriterion();
      // The new trust document exists only in memory until commit. The display name falls back to
      // the name when none is given.
      TokenIssuerTrust trust = new TokenIssuerTrust();
      trust.setName(name);
      if (displayName != null)
        trust.setDisplayName(displayName);
      else
        trust.setDisplayName(name);
      // The modifier carries the document text that commit will write.
      action.setModifier(new TokenIssuerTrustModifier(this, trust));
      writeMessage("TOKENISSUERTRUST_DOCUMENT_CREATED", name);
      writeMessage("SET_TOKENISSUERTRUST_DOMAIN_CONFIGURATION", name);
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "createWSMTokenIssuerTrustDocument", messages);
    }
    return messages;

  }

  /**
   * Deletes existing Oracle Web Service Manager Token Issuer Trust Document.
   * 
   * @param name -- Name of the Token Issuer Trust document. Required option.
   * @return List of messages.
   * @throws CommandLineException
   */
  public List<String> deleteTokenIssuerTrustDocument(String name) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "deleteWSMTokenIssuerTrustDocument", new Object[] {name});
    List<String> messages = null;
    try {
      // Names are checked before the session is touched. Null is refused, and so is the reserved
      // default document name in the literal below, compared ignoring case.
      if (null == name)
        throw new CommandLineException("WSM-15095", this);
      // Check if selected document is default document oracle-default
      // We are not allowing to delete oracle-default
      if (name.equalsIgnoreCase("oracle-default")) {
        throw new CommandLineException("WSM-15098", this);
      }
      // DELETE makes prepareAction retrieve the stored document first, so a name that is not
      // stored fails there. The actual removal waits for commit.
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name, Operation.DELETE);
      criterion = action.getCriterion();
      writeMessage("TOKENISSUERTRUST_DOCUMENT_DELETED", name);
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "deleteWSMTokenIssuerTrustDocument", messages);
    }
    return messages;
  }

  /**
   * Lists pending actions by letting each one write its own operation name as the message key. The
   * map is not changed.
   */
  @Override
  public List<String> describe() {
    LOGGER.entering(CLASSNAME, "describe");
    List<String> messages = null;
    try {
      if (actions.isEmpty())
        writeMessage("NO_ACTION_IN_SESION");
      else {
        Iterator<Entry<SearchCriterion, Action>> i = actions.entrySet().iterator();
        while (i.hasNext()) {
          Entry<SearchCriterion, Action> entry = i.next();
          entry.getValue().writeMessage(null);
        }
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "describe", messages);
    }
    return messages;
  }

  public List<String> displayPolicySet(String name) throws CommandLineException {
    return displayPolicySet(name, null);
  }

  /**
   * Prints one policy set, resolved by getPolicySet: the session copy if it is staged, otherwise
   * the stored one. Output comes in a fixed order: title, name, subject type, attach-to, optional
   * constraint, description, status, the policy references with their overrides, the overrides
   * outside references, and a read-only flag when set.
   */
  public List<String> displayPolicySet(String name, String scope) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "displayPolicySet", new Object[] {name});
    List<String> messages = null;
    try {
      PolicySet policySet = getPolicySet(name, scope);
      writeMessage("DISPLAY_TITLE");
      writeMessage("LINE_SEPARATOR");
      writeMessage("DISPLAY_NAME", policySet.getName());
      // Default text kept when no subject type's expression matches appliesTo.
      String typeDescription = DESCRIPTION_BUNDLE.getString("UNKNOWN_SUBJECT_TYPE");
      // Only subject types whose resource type is a SubjectResourceType are compared, ignoring
      // case, against appliesTo. The first match supplies the description.
      for (ResourcePattern.SubjectType type : ResourcePattern.SubjectType.values()) {
        if (type.getResourceType() instanceof SubjectResourceType &&
            policySet.getAppliesTo()
                     .equalsIgnoreCase(
                                       type.getResourceType()
                                                                                            .getTypeExpression())
        ) {
          typeDescription = type.getDescription(null);
          break;
        }
      }
      writeMessage("DISPLAY_APPLIESTO", typeDescription);
      writeMessage("DISPLAY_ATTACHTO", policySet.getAttachTo());
      if (policySet.getConstraint() != null)
        writeMessage("DISPLAY_CONSTRAINT", policySet.getConstraint());
      writeMessage("DISPLAY_DESCRIPTION", policySet.getDescription());
      writeMessage("DISPLAY_STATUS", Formatter.formatMessage(policySet.getStatus()));
      // Counts references so the first one uses the _1 message key and later ones use the _N key.
      int references = 0;
      for (Object obj : policySet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
        if (obj instanceof PolicyReference) {
          references++;
          // A reference without a category gets one from retrievePolicyCategory using its URI.
          String category = ((PolicyReference)obj).getCategory();
          String uri = ((PolicyReference)obj).getURI();
          // The reference's source attribute is passed through getValidatedScope. A non-null
          // result selects the formatter variant that also prints the source.
          String source =
              getValidatedScope(((PolicyReference)obj).getOtherAttributes()
                                                                                  .get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME));
          if (source != null)
            writeMessage((references == 1) ? "DISPLAY_REFERENCE_1" : "DISPLAY_REFERENCE_N",
                         Formatter.formatAttachmentWithSource((null != category) ? category
                                                                                : retrievePolicyCategory(uri),
                                                              uri, ((PolicyReference)obj).getStatus(),
                                                              source)
          );
          else
            writeMessage((references == 1) ? "DISPLAY_REFERENCE_1" : "DISPLAY_REFERENCE_N",
                         Formatter.formatAttachment((null != category) ? category
                                                                      : retrievePolicyCategory(uri),
                                                    uri, ((PolicyReference)obj).getStatus())
          );
          // Override properties attached to this reference are printed right after it.
          if (((PolicyReference)obj).getOverrideProperty().size() > 0) {
            // write override property also.
            for (OverridePropertyType overrideProperty : ((PolicyReference)obj)
                                                                               .getOverrideProperty()) {
              writeMessage("CONFIG_OVERRIDE_PROPERTY", overrideProperty.getName(),
                           overrideProperty.getValue()
              );

            }
          }
        }
      }
      // A second pass over the same list finds overrides that sit outside any reference. They may
      // appear bare or wrapped in a JAXBElement, and every other entry is skipped.
      int overrideCount = 0;
      for (Object obj : policySet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
        OverridePropertyType override = null;
        if (obj instanceof OverridePropertyType)
          override = (OverridePropertyType)obj;
        else
          if (obj instanceof JAXBElement)
            if (((JAXBElement<?>)obj).getValue() instanceof OverridePropertyType)
              override = (OverridePropertyType)((JAXBElement<?>)obj).getValue();
            else
              continue;
          else
            continue;
        // Pre-increment means the first override found uses the _1 key and the rest use _N.
        writeMessage((++overrideCount == 1) ? "DISPLAY_UNSCOPED_OVERRIDE_1"
                                           : "DISPLAY_UNSCOPED_OVERRIDE_N",
                     override.getName(), override.getValue()
        );
      }
      // readOnly is read from the policy set's other attributes by qualified name.
      // Boolean.parseBoolean yields false for a missing value or anything other than "true", so
      // only a set flag is reported.
      Map<QName, String> attributes = policySet.getOtherAttributes();
      if (attributes != null) {
        boolean isReadOnly =
            Boolean.parseBoolean(attributes.get(new QName("http://schemas.oracle.com/ws/2006/01/policy",
                                                          "readOnly")));
        if (isReadOnly)
          writeMessage("DISPLAY_READ_ONLY", isReadOnly);
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "displayPolicySet", messages);
    }
    return messages;
  }

  /**
   * Resolves the resource by path and optional type through getResource, which also fills
   * resourceStatus with pending session statuses. Both are then handed to the display overload.
   */
  public List<String> displayResource(String resource, String resourceType)
                                                                           throws CommandLineException {
    LOGGER.entering(CLASSNAME, "displayResource", new Object[] {resource});
    List<String> messages = null;
    try {
      Map<String, String> resourceStatus = new HashMap<String, String>();
      Resource regResource = getResource(resource, resourceType, resourceStatus);
              // The display overload receives the status map, which stays empty when the resource
              // was read from the repository.
              displayResource(regResource,resourceStatus);
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "displayResource", new Object[] {messages});
    }
    return messages;
  }

  /**
   * @deprecated, Use {@link #displayResource(String resource, String resourcetype)} instead
   */
  @Deprecated
  public List<String> displayResource(String resourceName, String resourceType, String platformType,
                                      String domainName) throws CommandLineException {
    // Older form that takes the type, platform and domain separately and resolves through the
    // deprecated getResource.
    LOGGER.entering(CLASSNAME, "displayResource", new Object[] {resourceName, resourceType,
        platformType, domainName});
    List<String> messages = null;
    try {
      Map<String, String> resourceStatus = new HashMap<String, String>();
      Resource resource =
          getResource(resourceName, resourceType, platformType, domainName, resourceStatus);
      displayResource(resource,resourceStatus);
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "displayResource", new Object[] {messages});
    }
    return messages;
  }

  /**
   * Returns the modifier of the action matching the current selection. It fails when the map is
   * empty or when the selection is not one of its keys.
   */
  @Override
  public Modifier getActiveModifier() throws CommandLineException {
    if (actions.isEmpty() || !actions.containsKey(criterion))
      throw new CommandLineException("WSM-15078");

    return actions.get(criterion).getModifier();
  }

  @Override
  public String getContext() {
    return context;
  }

  /**
   * Resolves a policy set either by an explicit name and scope or from the current selection. With
   * a name, the scope is dropped with a warning when ignoreScope() says so, and is otherwise
   * validated. Without a name, the selection and its tenant child criterion, if any, must both be
   * of policy set type. A staged action is preferred so that unsaved edits show; otherwise the
   * document is read from the repository.
   */
  private PolicySet getPolicySet(String name, String scope) throws CommandLineException {
    // If the user specified a policy set document name, this is used. Otherwise,
    // the current
    // policy set document from the CLI session is used.
    SearchCriterion psCriterion = criterion;
    SearchCriterion psCriterionAsChild =
        TenantUtil.getChildCriterionForScopedExpression(criterion);
    // If the optional parameter is provided, override
    if (null != name) {
      if ((scope != null) && ignoreScope()) {
        scope = null;
        writeMessage("INVALID_SCOPE_ARGUMENT");
      }
      psCriterion = SearchFactory.getGlobalPolicySet(name, getValidatedScope(scope));
    }
    else {
      // Is the current criterion of the right document type?
      if ((null == psCriterion) ||
          !SearchConstants.DOCUMENT_TYPE_POLICYSETS.equals(psCriterion.getDocumentType())
          ||
          ((psCriterionAsChild != null) && !SearchConstants.DOCUMENT_TYPE_POLICYSETS
                                                                                     .equals(psCriterionAsChild
                                                                                                              .getDocumentType())))
        throw new CommandLineException("WSM-15005", this);
    }
    // If the session actions do not contain this policy set, then this must first
    // be retrieved
    // from the data source
    Action action = actions.get(psCriterion);
    // When nothing is staged, a named lookup goes through retrievePolicySet, and a selection-based
    // lookup unmarshals the document found by the selection's criterion.
    if (action == null)
      return (null != name) ? retrievePolicySet(name, scope) : unmarshallPolicySet(retrieveDocument(psCriterion));
    return (PolicySet)action.getModel();
  }

  /**
   * Finds a resource for display. A null name with a selection uses the selection; otherwise the
   * path is split into platform, domain and name. One criterion is built per candidate model
   * unless the caller gave a type. The session map is checked first so staged edits show; failing
   * that, the repository is searched and exactly one document must match. resourceStatus is filled
   * only on the session path.
   */
  private Resource getResource(String resourceName, String resourceType,
                               Map<String, String> resourceStatus) throws CommandLineException {
    SearchCriterion resourceCriterion = null;
    List<SearchCriterion> resourceCriterions = new ArrayList<SearchCriterion>(2);
    ResourceModel resourceModel = null;
    // If no resource name is provided, use the one from the session
    if (null == resourceName && null != criterion) {
      resourceCriterion = criterion;
    }
    else {
      String platform = null;
      String domain = null;
      String name = null;
      List<String> resourceTypes = new ArrayList<String>();
      if (null == resourceName)
        throw new CommandLineException("WSM-15091");

      // Example: "/plat/dom/srv" splits into "", "plat", "dom" and "srv" (length 4) and tries the
      // Application and Server models with platform plat, domain dom and name srv. "/plat/dom"
      // (length 3) tries Domain, with dom as both domain and name. "/plat" (length 2) tries
      // Platform and Enterprise with name plat and no platform or domain. split drops trailing
      // empty parts, so "/plat/dom/" also has length 3.
      String[] resourceTerms = resourceName.split(PATTERN_SEPARATOR);
      if (resourceTerms.length == 4) { // /enterprise/default/soa_domain/soa_server1
        resourceTypes.add(DEFAULT_RESOURCE_TYPE);
        resourceTypes.add("Server");
        platform = resourceTerms[1];
        domain = resourceTerms[2];
        name = resourceTerms[3];
      }
      else
        if (resourceTerms.length == 3) { // /enterprise/default/soa_domain
          resourceTypes.add("Domain");
          platform = resourceTerms[1];
          domain = resourceTerms[2];
          name = resourceTerms[2];
        }
        else if (resourceTerms.length == 2) { // /enterprise/default
          resourceTypes.add("Platform");
          resourceTypes.add("Enterprise");
          name = resourceTerms[1];
        }
        else
          throw new CommandLineException("WSM-15093", resourceName);
      // If the resource type is provided from the command line, use it
      if (null != resourceType) {
        // An explicit type replaces the candidates taken from the path, giving a single criterion.
        // The instance name goes into fields under the empty key.
        resourceModel = retrieveModel(resourceType);
        String platformName = getPlatformName(platform);
        Map<String, String> fields = populateFields(resourceModel, platformName, domain);
        fields.put("", name);
        // Lookups for display pass false for editable, while the select, register and unregister
        // commands pass true.
        resourceCriterion = resourceModel.instances(fields, false /* editable */);
      }
      else {
        for (String type : resourceTypes) {
          resourceModel = retrieveModel(type);
          String platformName = getPlatformName(platform);
          Map<String, String> fields = populateFields(resourceModel, platformName, domain);
          fields.put("", name);
          resourceCriterions.add(resourceModel.instances(fields, false /* editable */));
        }
      }
    } // end of "null == resourceName && null != this.criterion"

    // If the action map contains this resource, work on the one in action.
    // Otherwise,
    // retrieve the resource from the file system
    Resource regResource = null;

    Action action = null;
    // With several candidate criteria, the first one found in the session map wins.
    if (resourceCriterion == null) {
      for (SearchCriterion criterion : resourceCriterions) {
        action = actions.get(criterion);
        if (action != null)
          break;
      }
    }
    else {
      action = actions.get(resourceCriterion);
    }

    if (action == null) {
      SearchExpression searchExpression = new SearchExpression();
      if (resourceCriterion != null) {
        searchExpression.add(resourceCriterion);
      }
      else {
        searchExpression.addAll(resourceCriterions);
      }

      // All candidates are searched together. No match is an error, and more than one match lists
      // the matches instead of picking one.
      Map<String, String> resourceDocuments = retrieveDocuments(searchExpression);
      if ((null == resourceDocuments) || resourceDocuments.isEmpty())
        throw new CommandLineException("WSM-15103", this, resourceName);

      if (resourceDocuments.size() > 1) {
        List<String> multipleResources = new ArrayList<String>(resourceDocuments.size());
        // Each stored name is split into at most four parts, and the third and fourth parts are
        // joined with ":/" for the error listing.
        for (String name : resourceDocuments.keySet()) {
          String docName[] = name.split(PATTERN_SEPARATOR, 4);
          multipleResources.add(docName[2] + ":/" + docName[3]);
        }
        throw new CommandLineException("WSM-15101", this, multipleResources);
      }
      regResource = unmarshallResource(resourceDocuments.values().iterator().next());
      resourceCriterion = retrieveModel(regResource.getModel()).resourceInstance(regResource).getCriterion();
    }
    else {
      // For a staged resource, the model comes from the modifier's current text.
      regResource = (Resource)action.getModel();

      // If there are any pending changes to resources, report those
      for (Map.Entry<SearchCriterion, Action> entry : actions.entrySet()) {
        Action entryAction = entry.getValue();
        SearchCriterion criterion = entry.getKey();
        if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equalsIgnoreCase(entryAction.getType())) {
          switch (entryAction.getOperation()) {
          case CREATE:
            resourceStatus.put(getResourceNameFromCriterion(criterion), "DOCUMENT_STATUS_CREATED");
            break;
          case DELETE:
            resourceStatus.put(getResourceNameFromCriterion(criterion), "DOCUMENT_STATUS_DELETED");
            break;
          case UPDATE:
            resourceStatus.put(getResourceNameFromCriterion(criterion), "DOCUMENT_STATUS_UPDATED");
            break;
          default:
            break;
          }
        }
      }
    }
    return regResource;
  }

  /**
   * @param resourceName
   * @param resourceType
   * @param platformType
   * @param domainName
   * @return
   * @deprecated, Use {@link #getResource(String, String, Map)} instead
   */
  @Deprecated
  private Resource getResource(String resourceName, String resourceType, String platformType,
                               String domainName, Map<String, String> resourceStatus)
                                                                                     throws CommandLineException {
    // Older lookup in which the type, platform and domain come as separate arguments. A null type
    // falls back to the Application model from getModelMap, keyed by lower-cased name, and an
    // unknown type raises an error. Unlike the path-based form, it builds one criterion and takes
    // the first document found.
    SearchCriterion resourceCriterion = null;
    ResourceModel resourceModel = null;
    if (null == resourceName && null != criterion) {
      resourceCriterion = criterion;
    }
    else {
      Map<String, ResourceModel> resourceModels = getModelMap();
      if (null == resourceType) {
        resourceModel = resourceModels.get(DEFAULT_RESOURCE_TYPE.toLowerCase());
      }
      else
        resourceModel = resourceModels.get(resourceType.toLowerCase());
      if (null == resourceModel)
        throw new CommandLineException("WSM-15056", resourceType);

      String platformName = getPlatformName(platformType);
      Map<String, String> fields = populateFields(resourceModel, platformName, domainName);
      fields.put("", resourceName);
      resourceCriterion = resourceModel.instances(fields, false /* editable */);
    }

    // If the action map contains this resource, work on the one in action.
    // Otherwise,
    // retrieve the resource from the file system
    Resource resource = null;

    Action action = actions.get(resourceCriterion);
    if (action == null) {
      SearchExpression searchExpression = new SearchExpression().add(resourceCriterion);
      Map<String, String> resourceDocuments = retrieveDocuments(searchExpression);
      if ((null == resourceDocuments) || resourceDocuments.isEmpty())
        throw new CommandLineException("WSM-15103", this, resourceName);
      resource = unmarshallResource(resourceDocuments.values().iterator().next());
      resourceCriterion = retrieveModel(resource.getModel()).resourceInstance(resource).getCriterion();
    }
    else {
      resource = (Resource)action.getModel();

      // If there are any pending changes to resources, report those
      for (Map.Entry<SearchCriterion, Action> entry : actions.entrySet()) {
        Action entryAction = entry.getValue();
        SearchCriterion criterion = entry.getKey();
        if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equalsIgnoreCase(entryAction.getType())) {
          switch (entryAction.getOperation()) {
          case CREATE:
            resourceStatus.put(getResourceNameFromCriterion(criterion), "DOCUMENT_STATUS_CREATED");
            break;
          case DELETE:
            resourceStatus.put(getResourceNameFromCriterion(criterion), "DOCUMENT_STATUS_DELETED");
            break;
          case UPDATE:
            resourceStatus.put(getResourceNameFromCriterion(criterion), "DOCUMENT_STATUS_UPDATED");
            break;
          default:
            break;
          }
        }
      }
    }
    return resource;
  }

  /**
   * Builds the pattern that ties a policy set modifier to its document: subject type DOCUMENT, the
   * policy set document type, and the document URI of the given criterion.
   */
  private ResourcePattern getResourcePattern(SearchCriterion criterion) {
    Map<String, String> terms = new HashMap<String, String>();
    terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), ResourcePattern.SubjectType.DOCUMENT.toString());
    terms.put(ResourcePattern.Term.DOCUMENTTYPE.toString(), SearchConstants.DOCUMENT_TYPE_POLICYSETS);
    terms.put(ResourcePattern.Term.DOCUMENTURI.toString(), criterion.getDocumentURI());

    return new ResourcePattern(terms);
  }

  /**
   * This client always reports itself as active.
   */
  @Override
  public boolean isActive() {
    return true;
  }

  /**
   * Lists policy sets from the repository merged with the staged one. A given type must be a
   * subject type whose resource type is a SubjectResourceType, and its type expression then
   * filters staged sets by appliesTo. Committed names come from ReadDocumentsClient, and a staged
   * name is moved into the bucket for its operation. The table prints the committed, updated,
   * created and deleted buckets in that order.
   */
  public List<String> listPolicySets(String type) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listPolicySets", new Object[] {type});
    List<String> messages = null;
    try {
      String typeAppliesTo = null;
      if (null != type) {
        ResourcePattern.SubjectType subjectType = ResourcePattern.SubjectType.getSubjectType(type);
        if (null == subjectType)
          throw new CommandLineException("WSM-15006", this, type);

        if (subjectType.getResourceType() instanceof SubjectResourceType) {
          typeAppliesTo =
              subjectType.getResourceType()
                                                                          .getTypeExpression();
        }
        else {
          throw new CommandLineException("WSM-15020", this, type);
        }
      }
      ReadDocumentsClient rdClient = new ReadDocumentsClient(getManager());
      Map<String, Set<String>> documentsMap = rdClient.getPolicySets(type);
      // Maps a status message key to a map of document name to a set. Staged names are stored with
      // null sets.
      Map<String, Map<String, Set<String>>> statusMap =
          new HashMap<String, Map<String, Set<String>>>();

      // Stored documents start out as committed, and staged entries are moved out of this bucket
      // below.
      statusMap.put("DOCUMENT_STATUS_COMMITED", documentsMap);

      Iterator<Entry<SearchCriterion, Action>> i = actions.entrySet().iterator();

      while (i.hasNext()) {
        Entry<SearchCriterion, Action> entry = i.next();
        if (SearchFactory.DOCUMENT_TYPE_POLICYSETS.equals(entry.getKey().getDocumentType())) {
          // Every policy set action has a modifier: create sets one, and retrieve builds one for
          // update and delete. getModel therefore succeeds here.
          PolicySet policySet = (PolicySet)entry.getValue().getModel();
          if ((null == type) || (policySet.getAppliesTo().equalsIgnoreCase(typeAppliesTo))) {
            switch (entry.getValue().getOperation()) {
            case CREATE:
              updatePolicySetsStatusMap("DOCUMENT_STATUS_CREATED", statusMap,
                                        entry.getKey().getString());
              break;
            case DELETE:
              updatePolicySetsStatusMap("DOCUMENT_STATUS_DELETED", statusMap,
                                        entry.getKey().getString());
              break;
            case UPDATE:
              updatePolicySetsStatusMap("DOCUMENT_STATUS_UPDATED", statusMap,
                                        entry.getKey().getString());
              break;
            default:
              break;
            }
          }
        }
      }
      writeMessage("LIST_POLICYSET_IN_REPO");
      writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");
      // The column header is a literal line, not a message key, and is written through
      // writeDisplayConfigMessage.
      writeDisplayConfigMessage("  NAME\t\t\t\t\t     SUBJECT TYPE\t\t\t\t   STATUS\t\t\t");
      writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");

      // Each call prints the names in one bucket, so the status order here is the order of the
      // table rows.
      listPolicySetWithStatus(statusMap, "DOCUMENT_STATUS_COMMITED");
      listPolicySetWithStatus(statusMap, "DOCUMENT_STATUS_UPDATED");
      listPolicySetWithStatus(statusMap, "DOCUMENT_STATUS_CREATED");
      listPolicySetWithStatus(statusMap, "DOCUMENT_STATUS_DELETED");

      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "listPolicySets", messages);
    }
    return messages;
  }

  /**
   * Adds a staged policy set name to the bucket for its status, creating the bucket if needed, and
   * takes the name out of the committed bucket so it is listed once. The presence test looks for
   * the name as a substring of the printed form of every bucket already in statusMap. When the
   * bucket already existed it holds the name, so the test passes. Removing a name that is not in
   * the committed bucket changes nothing. Example: staging an update to ps1 moves it from
   * DOCUMENT_STATUS_COMMITED to DOCUMENT_STATUS_UPDATED.
   */
  private void updatePolicySetsStatusMap(String status,
                                         Map<String, Map<String, Set<String>>> statusMap,
                                         String policySet) {
    Map<String, Set<String>> policySets = null;
    if (statusMap.containsKey(status)) {
      policySets = statusMap.get(status);
    }
    else {
      policySets = new HashMap<String, Set<String>>();
    }

    policySets.put(policySet, null);
    if (statusMap.values().toString().contains(policySet)) {
      statusMap.get("DOCUMENT_STATUS_COMMITED").remove(policySet);
    }
    statusMap.put(status, policySets);
  }

  /**
   * Lists resource instances per model. ReadDocumentsClient supplies the stored instances grouped
   * by model term. The staged resource action overwrites or adds its entry with a status key, and
   * each model is printed with its instances or a line saying there are none. With a resource
   * type, only the model whose term is the same object (compared with ==) as that type's model
   * term is printed.
   */
  public List<String> listResources(String resourceType, String resourceName)
                                                                             throws CommandLineException {
    LOGGER.entering(CLASSNAME, "listResources", new Object[] {resourceType, resourceName});
    List<String> messages = null;
    try {
      ReadDocumentsClient rdClient = new ReadDocumentsClient(getManager());
      Map<Term, Map<String, String>> modelResourceMap =
          rdClient.getModelResourcesMap(resourceType, resourceName);

      // With no models at all, a single message is written and the method returns early. The
      // finally block still logs the exit.
      if (modelResourceMap.isEmpty()) {
        writeMessage("LIST_RESOURCE_NO_MODEL");
        return flushMessages();
      }
      Map<String, String> resourceMap = null;
      SearchCriterion criterion = null;

      Iterator<Entry<SearchCriterion, Action>> i = actions.entrySet().iterator();

      while (i.hasNext()) {
        Entry<SearchCriterion, Action> entry = i.next();
        Action action = entry.getValue();
        criterion = entry.getKey();

        if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equalsIgnoreCase(action.getType())) {
          // The staged resource's model name leads to its ResourceModel, whose term selects the
          // group to update.
          String modelName = ((Resource)action.getModel()).getModel();
          ResourceModel model = retrieveModel(modelName);
          resourceMap = modelResourceMap.get(model.getTerm());
          if (null == resourceMap) {
            // A model with no stored instances gets a sorted map so the staged instance can still
            // be listed.
            resourceMap = new TreeMap<String, String>();
          }
          switch (entry.getValue().getOperation()) {
          case CREATE:
            resourceMap.put(getResourceNameFromCriterion(criterion),
                            "DOCUMENT_STATUS_CREATED");
            break;
          case DELETE:
            resourceMap.put(getResourceNameFromCriterion(criterion),
                            "DOCUMENT_STATUS_DELETED");
            break;
          case UPDATE:
            resourceMap.put(getResourceNameFromCriterion(criterion),
                            "DOCUMENT_STATUS_UPDATED");
            break;
          default:
            break;
          }
          // The group is put back under the model term, which also registers a newly created map.
          modelResourceMap.put(model.getTerm(), resourceMap);
        }
      }

      Iterator<Entry<Term, Map<String, String>>> modelIterator =
          modelResourceMap.entrySet().iterator();
      while (modelIterator.hasNext()) {
        Entry<Term, Map<String, String>> entry = modelIterator.next();
        // Display based on input resource type
        if ((null == resourceType) ||
            (entry.getKey() == retrieveModel(resourceType).getTerm())) {
          writeMessage("LIST_RESOURCE_MODEL_NAME", entry.getKey());
          resourceMap = entry.getValue();
          if ((null == resourceMap) || resourceMap.isEmpty()) {
            writeMessage("LIST_RESOURCE_NO_INSTANCE");
            writeMessage("LIST_RESOURCE_NEW_LINE");
          }
          else {
            // Each instance is printed with its status key formatted into text.
            Iterator<Entry<String, String>> instanceIterator = resourceMap.entrySet().iterator();
            while (instanceIterator.hasNext()) {
              Entry<String, String> instanceEntry = instanceIterator.next();
              writeMessage("LIST_RESOURCE_INSTANCE", instanceEntry.getKey(),
                           Formatter.formatMessage(instanceEntry.getValue())
              );
            }
            writeMessage("LIST_RESOURCE_NEW_LINE");
          }
        }
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "listResources", messages);
    }
    return messages;
  }

  /**
   * @param resourceType
   * @param resourceName
   * @param platformType
   * @param domainName
   * @return
   * @throws CommandLineException
   * @deprecated, Use {@link #listResources(String resourceType, String resourceName)} instead
   */
  @Deprecated
  public List<String> listResources(String resourceType, String resourceName, String platformType,
                                    String domainName) throws CommandLineException {
    // Older form that passes the platform and domain through to ReadDocumentsClient. The merging
    // and printing steps match the path-based listResources.
    LOGGER.entering(CLASSNAME, "listResources", new Object[] {resourceType, resourceName,
        platformType, domainName});
    List<String> messages = null;
    try {
      ReadDocumentsClient rdClient = new ReadDocumentsClient(getManager());
      Map<Term, Map<String, String>> modelResourceMap =
          rdClient.getModelResourcesMap(resourceType, resourceName, platformType, domainName);

      if (modelResourceMap.isEmpty()) {
        writeMessage("LIST_RESOURCE_NO_MODEL");
        return flushMessages();
      }
      Map<String, String> resourceMap = null;
      SearchCriterion criterion = null;

      Iterator<Entry<SearchCriterion, Action>> i = actions.entrySet().iterator();

      while (i.hasNext()) {
        Entry<SearchCriterion, Action> entry = i.next();
        Action action = entry.getValue();
        criterion = entry.getKey();

        if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equalsIgnoreCase(action.getType())) {
          String modelName = ((Resource)action.getModel()).getModel();
          ResourceModel model = retrieveModel(modelName);
          resourceMap = modelResourceMap.get(model.getTerm());
          if (null == resourceMap) {
            resourceMap = new TreeMap<String, String>();
          }

          switch (entry.getValue().getOperation()) {
          case CREATE:
            resourceMap.put(getResourceNameFromCriterion(criterion),
                            "DOCUMENT_STATUS_CREATED");
            break;
          case DELETE:
            resourceMap.put(getResourceNameFromCriterion(criterion),
                            "DOCUMENT_STATUS_DELETED");
            break;
          case UPDATE:
            resourceMap.put(getResourceNameFromCriterion(criterion),
                            "DOCUMENT_STATUS_UPDATED");
            break;
          default:
            break;
          }
          modelResourceMap.put(model.getTerm(), resourceMap);
        }
      }

      Iterator<Entry<Term, Map<String, String>>> modelIterator =
          modelResourceMap.entrySet().iterator();
      while (modelIterator.hasNext()) {
        Entry<Term, Map<String, String>> entry = modelIterator.next();
        // Display based on input resource type
        if ((null == resourceType) ||
            (entry.getKey() == retrieveModel(resourceType).getTerm())) {
          writeMessage("LIST_RESOURCE_MODEL_NAME", entry.getKey());
          resourceMap = entry.getValue();
          if ((null == resourceMap) || resourceMap.isEmpty()) {
            writeMessage("LIST_RESOURCE_NO_INSTANCE");
            writeMessage("LIST_RESOURCE_NEW_LINE");
          }
          else {
            Iterator<Entry<String, String>> instanceIterator = resourceMap.entrySet().iterator();
            while (instanceIterator.hasNext()) {
              Entry<String, String> instanceEntry = instanceIterator.next();
              writeMessage("LIST_RESOURCE_INSTANCE", instanceEntry.getKey(),
                           Formatter.formatMessage(instanceEntry.getValue())
              );
            }
            writeMessage("LIST_RESOURCE_NEW_LINE");
          }
        }
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "listResources", messages);
    }
    return messages;
  }

  /**
   * List the Oracle Web Service Manager Token Issuer Trust Documents in the repository and also that are added/
   * updated/deleted in the current session.
   * 
   * @param name -- Name of Token Issuer Trust document
   * @param detail -- Output details or summary
   * @return List of messages
   * @throws CommandLineException
   */
  public List<String> listTokenIssuerTrustDocuments(String name, boolean detail)
                                                                                throws CommandLineException {
    // Lists trust documents whose names match the regular expression that getRegularExpression
    // builds from name, merging the staged document with the stored ones. Statuses are keyed by
    // the TokenIssuerTrust object. With detail set, the map goes to
    // listTokenIssuerTrustDocumentsInDetail; otherwise the summary prints the committed, updated,
    // created and deleted groups in that order.
    LOGGER.entering(CLASSNAME, "listWSMTokenIssuerTrustDocuments", new Object[] {name, detail});
    List<String> messages = null;
    try {
      // Map to be displayed
      Map<TokenIssuerTrust, String> statusMap = new HashMap<TokenIssuerTrust, String>();
      TokenIssuerTrust trustInSession = null;
      // Check documents in session
      for (Map.Entry<SearchCriterion, Action> entry : actions.entrySet()) {
        Action action = entry.getValue();
        // Reads the action's name field directly, since the outer class can reach the private
        // members of its inner class.
        String docName = action.name;

        if (SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST.equalsIgnoreCase(action.getType()) &&
            Pattern.matches(getRegularExpression(name), docName)) {
          // Every token issuer trust action has a TokenIssuerTrustModifier: create sets one, and
          // retrieve builds one for update and delete. The trust object is taken from it so the
          // listing shows staged edits.
          trustInSession = ((TokenIssuerTrustModifier)entry.getValue().getModifier()).getTokenIssuerTrust();
          switch (action.getOperation()) {
          case CREATE:
            statusMap.put(trustInSession, "DOCUMENT_STATUS_CREATED");
            break;
          case DELETE:
            statusMap.put(trustInSession, "DOCUMENT_STATUS_DELETED");
            break;
          case UPDATE:
            statusMap.put(trustInSession, "DOCUMENT_STATUS_UPDATED");
            break;
          default:
            break;
          }
        }
      }

      // Get list of documents from file system whose name matches given search string
      ReadDocumentsClient rdClient = new ReadDocumentsClient(getManager());
      // The reader is asked for documents matching name, and the same pattern is then applied to
      // each returned name.
      List<TokenIssuerTrust> documents = rdClient.getTokenIssuerTrustList(name);
      if (null != documents) {
        for (TokenIssuerTrust document : documents) {
          if (Pattern.matches(getRegularExpression(name), document.getName())) {
            // Add only those documents from file system which are not added/updated
            // /deleted in session
            if (trustInSession == null ||
                (!trustInSession.getName().equals(document.getName()))) {
              statusMap.put(document, "DOCUMENT_STATUS_COMMITED");
            }
          }
        }
      }

      // An empty result prints a single notice instead of the header.
      if (statusMap.isEmpty()) {
        writeMessage("ZERO_TOKENISSUERTRUST_DOCUMENTS");
      }
      else {
        writeMessage("LIST_TOKENISSUERTRUST_DOCS");
        writeMessage("BLANK_LINE");
        // Detail mode prints full documents, while summary mode prints one status group at a time.
        if (detail) {
          listTokenIssuerTrustDocumentsInDetail(name, statusMap);
        }
        else {
          listTokenIssuerTrustDocWithStatus(statusMap, "DOCUMENT_STATUS_COMMITED");
          listTokenIssuerTrustDocWithStatus(statusMap, "DOCUMENT_STATUS_UPDATED");
          listTokenIssuerTrustDocWithStatus(statusMap, "DOCUMENT_STATUS_CREATED");
          listTokenIssuerTrustDocWithStatus(statusMap, "DOCUMENT_STATUS_DELETED");
        }
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "listWSMTokenIssuerTrustDocuments", messages);
    }
    return messages;
  }

  /**
   * Select a Oracle Web Service Manager resource in the repository.
   * 
   * @param resourceName
   * @param resourceType
   * @return
   * @throws CommandLineException
   * @deprecated use {@link #selectResource(String resource, String assembly, String subresource)} instead
   */
  @Deprecated
  public List<String> modifyResource(String resourceName, String resourceType, String platformType,
                                     String domainName) throws CommandLineException {
    // Deprecated selection of a resource for editing. It defaults the type to Application with a
    // notice and validates all inputs at once. It then builds an editable criterion from the model
    // fields and stages an UPDATE keyed by the criterion's document URI, which retrieves the
    // stored resource.
    LOGGER.entering(CLASSNAME, "modifyResource", new Object[] {resourceName, resourceType,
        platformType, domainName});
    List<String> messages = null;
    try {
      if (null == resourceType) {
        resourceType = DEFAULT_RESOURCE_TYPE;
        writeMessage("RESOURCE_TYPE_DEFAULT", resourceType);
      }

      if (!validateResourceInputs(resourceName, resourceType, platformType, domainName))
        throw new CommandLineException("WSM-15043", this);

      // Models are looked up by lower-cased type name, and retrievePlatform resolves the platform
      // argument to the name put into the fields.
      ResourceModel model = retrieveModel(resourceType.toLowerCase());
      Map<String, String> fields =
          populateFields(model, retrievePlatform(platformType).getName(), domainName);
      fields.put("", resourceName);
      SearchCriterion resourceCriterion = model.instances(fields, true /* editable */);
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE, resourceCriterion.getDocumentURI(),
                        Operation.UPDATE);
      // The selection becomes the action's own criterion, a resource-type criterion built from the
      // URI, so getActiveModifier finds it in the map.
      criterion = action.getCriterion();
      writeMessage("RESOURCE_SELECTED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "modifyResource", messages);
    }
    return messages;
  }

  /**
   * Stages a new policy set copied from a stored one. Problems with the name, the source and
   * attach-to are each reported as messages and collected in isValid, so the user sees all of them
   * before the single WSM-15007 exception. The copy is renamed and may get a new attach-to,
   * description and status; anything not passed keeps the source's value. Nothing is written until
   * commit.
   */
  public List<String> policySetClone(String name, String source, String attachTo,
                                     String description, Boolean enable)
                                                                                            throws CommandLineException {
    LOGGER.entering(CLASSNAME, "policySetClone",
                    new Object[] {name, source, attachTo, description, enable});
    List<String> messages = null;
    try {
      boolean isValid = true;
      if (null == name) {
        writeMessage("WSM-15005");
        isValid = false;
      }
      else
        if (!validateDocumentName(name)) {
          writeMessage("POLICYSET_NAME_INVALID");
          isValid = false;
        }
      PolicySet policySet = null;
      // Check for source policy set
      if (null == source) {
        writeMessage("SOURCE_POLICYSET_NAME_REQUIRED");
        isValid = false;
      }
      else {
        // The source is read through retrievePolicySet rather than the session map, and its name
        // is replaced at once. The copy is discarded if validation fails.
        policySet = retrievePolicySet(source);
        policySet.setName(name);
        if (null != attachTo) {
          // attachTo is checked against the source's appliesTo, because the clone keeps the
          // source's subject type.
          if (!validateAttachTo(policySet, attachTo)) // validate attach to w.r.t appliesTo
          {
            writeMessage("WSM-15009");
            isValid = false;
          }
          policySet.setAttachTo(attachTo);
        }
        if (null != description)
          policySet.setDescription(description);
        // A null enable keeps the source's status; otherwise the status becomes "enabled" or
        // "disabled".
        if (null != enable) {
          if (enable)
            policySet.setStatus("enabled");
          else
            policySet.setStatus("disabled");
        }
      }
      if (!isValid)
        throw new CommandLineException("WSM-15007", this);

      // Staged only after validation passes. prepareAction refuses it if any action is already
      // pending or this name is already staged.
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_POLICYSETS, name, Operation.CREATE);
      criterion = action.getCriterion();
      Modifier modifier = new PolicySetModifier(this, policySet, getResourcePattern(criterion));
      action.setModifier(modifier);
      writeMessage("POLICYSET_CLONED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "policySetClone", messages);
    }
    return messages;
  }

  /**
   * Stages a brand-new policy set built in memory. As in policySetClone, each input problem is
   * reported and recorded in isValid so all of them appear before the single exception. The type
   * must be a subject type whose resource type is a SubjectResourceType, and its type expression
   * becomes appliesTo. attachTo is always validated. A missing description is generated from the
   * subject type's description, or from the raw type when the subject type is unknown.
   */
  public List<String> policySetCreate(String name, String type, String attachTo,
                                      String description, Boolean enable)
                                                                            throws CommandLineException {
    LOGGER.entering(CLASSNAME, "policySetCreate",
                    new Object[] {name, type, attachTo, description, enable});
    List<String> messages = null;
    try {
      boolean isValid = true;
      if (null == name) {
        writeMessage("WSM-15005");
        isValid = false;
      }
      else
        if (!validateDocumentName(name)) {
          writeMessage("POLICYSET_NAME_INVALID");
          isValid = false;
        }
      PolicySet policySet = new PolicySet();
      policySet.setName(name);
      ResourcePattern.SubjectType subjectType = null;
      if (null == type) {
        writeMessage("SUBJECT_TYPE_REQUIRED");
        isValid = false;
      }
      else {
        subjectType = ResourcePattern.SubjectType.getSubjectType(type);
        if (null == subjectType) {
          writeMessage("WSM-15006", type);
          isValid = false;
        }
        else if (!(subjectType.getResourceType() instanceof SubjectResourceType)) {
          writeMessage("WSM-15020", type);
          isValid = false;
        }
        else {
          policySet.setAppliesTo(subjectType.getResourceType()
                                                                                             .getTypeExpression());
        }
      }
      // Runs even when the type was rejected, in which case appliesTo was never set on the new
      // policy set.
      if (!validateAttachTo(policySet, attachTo)) {
        writeMessage("WSM-15009");
        isValid = false;
      }
      policySet.setAttachTo(attachTo);
      if (null == description) {
        description =
            Formatter.formatMessage("DEFAULT_DESCRIPTION",
                                    (null != subjectType) ? subjectType.getDescription(null)
                                                         : type);
        writeMessage("SET_DESCRIPTION_DEFAULT", description, name);
      }
      policySet.setDescription(description);
      // A missing enable flag means the new set starts enabled.
      if (null == enable)
        enable = true;
      if (enable)
        policySet.setStatus("enabled");
      else
        policySet.setStatus("disabled");

      if (!isValid)
        throw new CommandLineException("WSM-15007", this);

      // prepareAction with CREATE skips retrieval and throws if another action is pending or this
      // criterion is already staged.
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_POLICYSETS, name, Operation.CREATE);
      criterion = action.getCriterion();
      Modifier modifier = new PolicySetModifier(this, policySet, getResourcePattern(criterion));
      action.setModifier(modifier);
      writeMessage("POLICYSET_CREATED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "policySetCreate", messages);
    }
    return messages;
  }

  /**
   * Stages deletion of a stored policy set. prepareAction retrieves it first, so an unknown name
   * fails now. If the set is already staged for deletion the same action is returned, and if it is
   * staged for anything else an IllegalStateException is thrown.
   */
  public List<String> policySetDelete(String name) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "policySetDelete", new Object[] {name});
    List<String> messages = null;
    try {
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_POLICYSETS, name, Operation.DELETE);
      criterion = action.getCriterion();
      writeMessage("POLICYSET_DELETED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "policySetDelete", messages);
    }
    return messages;
  }

  public List<String> policySetSelect(String name) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "policySetSelect", new Object[] {name});
    return policySetSelect(name, null);
  }

  /**
   * Selects a stored policy set for editing by staging an UPDATE, which loads it into a
   * PolicySetModifier. A scope is dropped with a warning when ignoreScope() says so, and is
   * otherwise validated in prepareAction. Selecting a set that is already staged returns its
   * existing action, unless that action is a delete.
   */
  public List<String> policySetSelect(String name, String scope) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "policySetSelect", new Object[] {name});
    List<String> messages = null;
    try {
      if ((scope != null) && ignoreScope()) {
        scope = null;
        writeMessage("INVALID_SCOPE_ARGUMENT");
      }
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_POLICYSETS, name, Operation.UPDATE, scope);
      criterion = action.getCriterion();
      writeMessage("POLICYSET_SELECTED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "policySetSelect", messages);
    }
    return messages;
  }

  public List<String> policySetValidate(String name) throws CommandLineException {
    return policySetValidate(name, null);
  }

  public List<String> policySetValidate(String name, String scope) throws CommandLineException {
    return policySetValidate(name, scope, true);

  }

  /**
   * Validates the staged copy of a policy set if there is one, else the stored one, as resolved by
   * getPolicySet. isRaiseError is forwarded to validatePolicySet, and nothing is staged.
   */
  public List<String> policySetValidate(String name, String scope, boolean isRaiseError)
                                                                                        throws CommandLineException {
    LOGGER.entering(CLASSNAME, "policySetValidate", new Object[] {name});
    List<String> messages = null;
    try {
      PolicySet policySet = getPolicySet(name, scope);
      validatePolicySet(policySet, isRaiseError);
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "policySetValidate", messages);
    }
    return messages;
  }

  /**
   * @param type
   * @param name
   * @param operation
   * @return
   * @throws CommandLineException
   */
  private Action prepareAction(String type, String name, Operation operation)
      throws CommandLineException {
    // Unscoped form, used by every caller except the two-argument policySetSelect.
    return prepareAction(type, name, operation, null);
  }

  /**
   * The single place where actions are staged. A new Action is built first only to compute its
   * criterion. If that criterion is already staged, the existing action is reused subject to the
   * operation rules below. Otherwise the session must be empty, non-create operations load the
   * stored document, and the new action is stored.
   */
  private Action prepareAction(String type, String name, Operation operation, String scope)
      throws CommandLineException {
    Action action = new Action(type, name, operation, getValidatedScope(scope));

    if (actions.containsKey(action.getCriterion())) {
      action = actions.get(action.getCriterion());
      // Rules for a repeated criterion: a second CREATE always fails, DELETE is accepted only when
      // the staged action is also a DELETE, and UPDATE is accepted unless the staged action is a
      // DELETE. Selecting a just-created document therefore returns the create action. These
      // failures are IllegalStateExceptions carrying the written message, not
      // CommandLineExceptions.
      switch (operation) {
      case CREATE:
        throw new IllegalStateException(writeMessage("WSM-15010"));
      case DELETE:
        if (!action.isOperation(operation))
          throw new IllegalStateException(writeMessage("WSM-15011"));
        break;
      default:
        if (action.isOperation(Operation.DELETE))
          throw new IllegalStateException(writeMessage("WSM-15012"));
        break;
      }
    }
    else {
      // Only one document may be staged at a time. Any other pending action blocks this one until
      // commit or abort.
      if (!actions.isEmpty()) // there is a previously selected resource
        throw new CommandLineException("WSM-15008", this);
      // Creates skip retrieval because the document is not stored yet, and their callers attach a
      // modifier afterwards.
      if (!Operation.CREATE.equals(operation))
        action.retrieve();
      // Stored only after retrieve has succeeded, so a failed lookup leaves the map unchanged.
      actions.put(action.getCriterion(), action);
    }

    return action;
  }

  /**
   * Registers or selects a resource by path, then may register a subresource on it. With no
   * selection, the path must have three or four parts; a stored instance is selected for update,
   * and otherwise a new Resource is built from the model and staged as a create. With a selection,
   * it must be a resource, and any path given must match its name ignoring case.
   */
  public List<String> registerResource(String resource, String assembly, String subresource)
                                                                                           throws CommandLineException {
    LOGGER.entering(CLASSNAME, "registerResource", new Object[] {resource, assembly, subresource});
    List<String> messages = null;
    try {
      if (null == criterion) {
        String[] resourceTerms = null;
        String resourceType = null;
        String platform = null;
        String domainName = null;
        String resourceName = null;
        if (null == resource) {
          throw new CommandLineException("WSM-15091");
        }
        resourceTerms = resource.split(PATTERN_SEPARATOR);
        // Example: "/plat/dom/app" gives type Application, platform plat, domain dom and name app.
        // "/plat/dom" gives type Domain with name dom and no domain name.
        if (resourceTerms.length == 4) { /* /enterprise/default/appName */
          resourceType = DEFAULT_RESOURCE_TYPE; /* application is type */
          platform = resourceTerms[1];
          domainName = resourceTerms[2];
          resourceName = resourceTerms[3];
        }
        else
          if (resourceTerms.length == 3) { /* /enterprise/default/domainName */
            resourceType = "Domain"; /* domain is type */
            platform = resourceTerms[1];
            resourceName = resourceTerms[2];
          }
          else
            throw new CommandLineException("WSM-15044", this);

        if (!validateResourceInputs(resourceName, resourceType, platform, domainName))
          throw new CommandLineException("WSM-15044", this);

        ResourceModel model = retrieveModel(resourceType.toLowerCase());
        Map<String, String> fields =
            populateFields(model, retrievePlatform(platform).getName(), domainName);
        fields.put("", resourceName);
        // check if resource already exists in repo
        SearchCriterion instanceCriterion = model.instances(fields, true /* editable */);

        // Whether the resource exists is checked with the editable criterion against the
        // repository only, not the session.
        String instanceDocument = retrieveDocument(instanceCriterion);
        ResourceInstance instance = null;
        if (instanceDocument != null) {
          // If it exists, then select this resource.
          prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE, instanceCriterion.getDocumentURI(),
                        Operation.UPDATE);
          criterion = instanceCriterion;
        }
        else {
          // If it does not exists, create resource and select it
          fields.remove(""); // resourceName is not required while creating Resource
          Resource newResource = model.newResource(resourceName, fields);
          instance = model.resourceInstance(newResource);
          SearchCriterion resourceCriterion = instance.getCriterion();
          Action action =
              prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE,
                            resourceCriterion.getDocumentURI(), Operation.CREATE);
          // The ResourceModifier wraps the new instance so the create has document text to write
          // at commit.
          Modifier newModifier = new ResourceModifier(this, instance);
          action.setModifier(newModifier);
          criterion = resourceCriterion;
          writeMessage("RESOURCE_REGISTERED");
        }
      }
      else { // there is a previously selected resource
        // An existing selection of any other document type blocks resource registration.
        if (!SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(criterion.getDocumentType()))
          // Check that that selected resource is not of other document types
          // like policy or resource docs
          throw new CommandLineException("WSM-15085");

        // A path given alongside an existing selection must name that same resource, compared
        // ignoring case.
        if (null != resource) {
          String existingResourceName = getResourceNameFromCriterion(criterion);
          if (!existingResourceName.equalsIgnoreCase(resource)) {
            throw new CommandLineException("WSM-15088", this);
          }
        }
      }
      // A resource is selected in the session at this point; register the subresource on it
      Modifier modifier = getActiveModifier();
      // getActiveModifier throws unless the selection is a key of the actions map. The subresource
      // is registered when either the assembly or the subresource name is given.
      if (null != modifier && (null != assembly || null != subresource)) {
        ((ResourceModifier)getActiveModifier()).registerSubResource(assembly, subresource);
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "registerResource", messages);
    }
    return messages;
  }

  /**
   * @param resourceName
   * @param resourceType
   * @param platformType
   * @param domainName
   * @return
   * @throws CommandLineException
   * @deprecated, Use {@link #registerResource(String resource, String assembly, String subresource)} instead
   */
  @Deprecated
  public List<String> registerResource(String resourceName, String resourceType,
                                       String platformType, String domainName)
                                                                              throws CommandLineException {
    // Older registration that always stages a create for a new instance, built from separate type,
    // platform and domain arguments, with the type defaulting to Application and a notice. It does
    // not check whether the instance is already stored.
    LOGGER.entering(CLASSNAME, "registerResource", new Object[] {resourceName, resourceType,
        platformType, domainName});
    List<String> messages = null;
    try {
      if (null == resourceType) {
        resourceType = DEFAULT_RESOURCE_TYPE;
        writeMessage("RESOURCE_TYPE_DEFAULT", resourceType);
      }

      if (!validateResourceInputs(resourceName, resourceType, platformType, domainName))
        throw new CommandLineException("WSM-15044", this);

      ResourceModel model = retrieveModel(resourceType.toLowerCase());
      Map<String, String> fields =
          populateFields(model, retrievePlatform(platformType).getName(), domainName);
      Resource resource = model.newResource(resourceName, fields);
      ResourceInstance instance = model.resourceInstance(resource);
      SearchCriterion resourceCriterion = instance.getCriterion();
      Action action =
          prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE, resourceCriterion.getDocumentURI(),
                        Operation.CREATE);
      Modifier modifier = new ResourceModifier(this, instance);
      action.setModifier(modifier);
      criterion = resourceCriterion;
      writeMessage("RESOURCE_REGISTERED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "registerResource", messages);
    }
    return messages;
  }

  /**
   * Select a Oracle Web Service Manager resource document in the repository.
   * 
   * @param resource
   * @return
   * @throws CommandLineException
   */
  public List<String> selectResource(String resource, String assembly, String subresource)
                                                                                          throws CommandLineException {
    // Selects a resource by path, or lists candidates when the path is missing or contains "*".
    // Listing leaves nothing selected, while an exact path stages an UPDATE that loads the stored
    // resource. If a selection already exists, it must be a resource, and any path given must
    // match its name ignoring case. Whenever a selection exists afterwards, the assembly and
    // subresource arguments go to selectSubResource.
    LOGGER.entering(CLASSNAME, "selectResource", new Object[] {resource, assembly, subresource});
    List<String> messages = null;
    try {
      if (null == criterion) {
        Set<String> names = null;
        if (null == resource) {
          // prompt for selection from all application resource names
          ResourceModel appModel = retrieveModel(DEFAULT_RESOURCE_TYPE);
          SearchCriterion appCriterion = appModel.instances(null, false /* editable */);
          names = retrieveDocumentNames(new SearchExpression().add(appCriterion));
          for (String name : names) {
            String docName[] = name.split(PATTERN_SEPARATOR, 4);
            writeMessage("RES_APPNAME", docName[2], "/" + docName[3]);
          }
          writeMessage("RES_APP_SELECT_PROMPT");
        }
        else {
          if (resource.contains("*")) { // pattern search and display resources
            String[] resourceTerms = null;
            String resourceType = null;
            String platform = null;
            String domainName = null;
            String resourceName = null;
            // Each "*" becomes "%" before the path is split, so "/plat/dom/ap*" asks for instance
            // names matching "ap%" in domain dom.
            String filterResource = resource.replace('*', '%');
            resourceTerms = filterResource.split(PATTERN_SEPARATOR);
            if (resourceTerms.length == 4) {
              // get application level resource names
              resourceType = DEFAULT_RESOURCE_TYPE;
              platform = resourceTerms[1];
              domainName = resourceTerms[2];
              resourceName = resourceTerms[3];
            }
            else
              if (resourceTerms.length == 3) {
                resourceType = "Domain";
                platform = resourceTerms[1];
                resourceName = resourceTerms[2];
              }
              else {
                // Not a valid format /<enterprisename>/<domainorapplicationname> or
                // /<enterprisename>/<applicationname>
                throw new CommandLineException("WSM-15043", this);
              }
            ResourceModel model = retrieveModel(resourceType);
            Map<String, String> fields = populateFields(model, platform, domainName);
            fields.put("", resourceName);
            SearchCriterion instanceCriterion = model.instances(fields, false /* editable */);
            names = retrieveDocumentNames(new SearchExpression().add(instanceCriterion));
            for (String name : names) {
              String docName[] = name.split(PATTERN_SEPARATOR, 4);
              writeMessage("RES_APPNAME", docName[2], "/" + docName[3]);
            }
            writeMessage("RES_APP_SELECT_PROMPT");
          }
          else {// if exact name is present select it
            String[] resourceTerms = null;
            String resourceType = null;
            String platform = null;
            String domainName = null;
            String resourceName = null;
            resourceTerms = resource.split(PATTERN_SEPARATOR);
            if (resourceTerms.length == 4) { /* /enterprise/default/appName */
              resourceType = DEFAULT_RESOURCE_TYPE; /* application is type */
              platform = resourceTerms[1];
              domainName = resourceTerms[2];
              resourceName = resourceTerms[3];
            }
            else
              if (resourceTerms.length == 3) { /* /enterprise/default/domainName */
                resourceType = "Domain"; /* domain is type */
                platform = resourceTerms[1];
                resourceName = resourceTerms[2];
              }
              else
                throw new CommandLineException("WSM-15043", this);

            if (!validateResourceInputs(resourceName, resourceType, platform, domainName))
              throw new CommandLineException("WSM-15043", this);

            ResourceModel model = retrieveModel(resourceType.toLowerCase());
            Map<String, String> fields =
                populateFields(model, retrievePlatform(platform).getName(), domainName);
            fields.put("", resourceName);
            SearchCriterion instanceCriterion = model.instances(fields, true /* editable */);

            // prepareAction retrieves the stored resource, so an unknown path fails here.
            Action action =
                prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE,
                              instanceCriterion.getDocumentURI(), Operation.UPDATE);
            criterion = action.getCriterion();
            writeMessage("RESOURCE_SELECTED");
            writeMessage("BLANK_LINE");
          }
        }
      }
      else {// there is a previously selected resource
        // An existing selection of another document type blocks switching to a resource.
        if (!SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(criterion.getDocumentType()))
          // Check that that selected resource is not of other document types
          // like policy or resource docs
          throw new CommandLineException("WSM-15085");

        if (null != resource) {
          String existingResourceName = getResourceNameFromCriterion(criterion);
          if (!existingResourceName.equalsIgnoreCase(resource)) {
            throw new CommandLineException("WSM-15088", this);
          }
        }
      }
      // After a listing the criterion is still null, so no subresource is selected.
      if (null != criterion) {
        // If resource has been selected, work on subresource
        ((ResourceModifier)getActiveModifier()).selectSubResource(assembly, subresource);

      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "selectResource", messages);
    }
    return messages;
  }

  /**
   * Select a Oracle Web Service Manager Token Issuer Trust Document.
   * <p>
   * Example:
   * 
   * <pre>
   * wsm-pm>select-token-issuer-trust-doc -name <name-of-token-issuer-doc>
   * </pre>
   * 
   * @param name
   * @return
   * @throws CommandLineException
   */
  public List<String> selectTokenIssuerTrustDocument(String name) throws CommandLineException {
    // Selects a stored trust document for editing. With nothing selected, the name must already be
    // stored; criterion is set temporarily for that check and reset to null on failure, and then
    // an UPDATE is staged. With a selection present, it must be a trust document, it is staged if
    // it has no action yet, and the requested name must match it ignoring case.
    LOGGER.entering(CLASSNAME, "selectWSMTokenIssuerTrustDocument", name);
    List<String> messages = null;
    try {
      if (null == name)
        throw new CommandLineException("WSM-15095", this);

      if (null == criterion) {
        // User can select only existing document
        criterion = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name);
        Set<String> existingTrustDocs =
            retrieveDocumentNames(new SearchExpression().add(criterion));
        if (!existingTrustDocs.contains(criterion.getString())) {
          criterion = null;
          throw new CommandLineException("WSM-15096", this);
        }
        Action action =
            prepareAction(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name, Operation.UPDATE);
        criterion = action.getCriterion();
        writeMessage("TOKENISSUERTRUST_DOCUMENT_SELECTED", name);
      }
      else {
        // Check that that selected resource is not of other document types
        // like policy or resource docs
        if (!SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST.equals(criterion.getDocumentType()))
          throw new CommandLineException("WSM-15085");

        // The current selection can have no action, for example after a commit removed it from the
        // map while criterion kept its value. The named document is then staged again.
        if (actions.get(criterion) == null) {
          // Doc is not already in session, put it in session
          Action action =
              prepareAction(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, name, Operation.UPDATE);
          criterion = action.getCriterion();
        }

        if (null != name) {
          String existingResourceName = getTokenIssuerTrustDocumentNameFromCriterion(criterion);
          if (!existingResourceName.equalsIgnoreCase(name)) {
            // The previously selected document must be unselected before
            // selecting another document
            throw new CommandLineException("WSM-15097", existingResourceName, this);
          }
          else {
            writeMessage("TOKENISSUERTRUST_DOCUMENT_SELECTED", name);
          }
        }
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "selectWSMTokenIssuerTrustDocument", messages);
    }
    return messages;
  }

  public List<String> unregisterResource(String resource, String assembly, String subresource)
                                                                                              throws CommandLineException {
    // Stages removal of a resource by path, or of one subresource when both assembly and
    // subresource are given. Removing the whole resource stages a DELETE. Removing a subresource
    // stages an UPDATE on the resource and then calls unregisterSubResource through the active
    // modifier. Path parsing and the selection checks follow registerResource.
    LOGGER.entering(CLASSNAME, "unregisterResource", new Object[] {resource, assembly, subresource});
    List<String> messages = null;
    try {
      if (null == criterion) {
        String[] resourceTerms = null;
        String resourceType = null;
        String platform = null;
        String domainName = null;
        String resourceName = null;
        if (null == resource) {
          throw new CommandLineException("WSM-15091");
        }
        resourceTerms = resource.split(PATTERN_SEPARATOR);
        if (resourceTerms.length == 4) { // /enterprise/default/appName
          resourceType = DEFAULT_RESOURCE_TYPE; // application is type
          platform = resourceTerms[1];
          domainName = resourceTerms[2];
          resourceName = resourceTerms[3];
        }
        else
          if (resourceTerms.length == 3) { // /enterprise/default/domainName
            resourceType = "Domain"; // domain is type
            platform = resourceTerms[1];
            resourceName = resourceTerms[2];
          }
          else
            throw new CommandLineException("WSM-15045", this);

        if (!validateResourceInputs(resourceName, resourceType, platform, domainName))
          throw new CommandLineException("WSM-15045", this);

        ResourceModel model = retrieveModel(resourceType.toLowerCase());
        Map<String, String> fields =
            populateFields(model, retrievePlatform(platform).getName(), domainName);
        fields.put("", resourceName);
        SearchCriterion resourceCriterion = model.instances(fields, true /* editable */);

        // Both names are needed for the subresource case. With only one of them, the whole
        // resource is deleted.
        if (null != assembly && null != subresource) {

          prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE,
                        resourceCriterion.getDocumentURI(), Operation.UPDATE);
          criterion = resourceCriterion;
        }
        else {
          // Delete resource directly
          prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE,
                        resourceCriterion.getDocumentURI(), Operation.DELETE);
          criterion = resourceCriterion;
          writeMessage("RESOURCE_UNREGISTERED");
        }
      }
      else { // there is a previously selected resource
        // An existing selection of another document type blocks unregistering a resource.
        if (!SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(criterion.getDocumentType()))
          // Check that that selected resource is not of other document types
          // like policy or resource docs
          throw new CommandLineException("WSM-15085");

        if (null != resource) {
          String existingResourceName = getResourceNameFromCriterion(criterion);
          if (!existingResourceName.equalsIgnoreCase(resource)) {
            throw new CommandLineException("WSM-15088", this);
          }
        }
      }
      // Unregister the subresource from the resource selected in the session
      Modifier modifier = getActiveModifier();
      // Only the subresource case does modifier work here. Deleting a whole resource needs no edit
      // to its document.
      if (null != modifier && (null != assembly && null != subresource)) {
        ((ResourceModifier)modifier).unregisterSubResource(assembly, subresource);
      }
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "unregisterResource", messages);
    }
    return messages;
  }

  /**
   * @deprecated, Use {@link #unregisterResource(String resource, String assembly, String subresource)} instead
   */
  @Deprecated
  public List<String> unregisterResource(String resourceName, String resourceType,
                                         String platformType, String domainName)
                                                                                throws CommandLineException {
    // Older form that always stages a DELETE of the whole resource, using separate type, platform
    // and domain arguments and defaulting the type to Application.
    LOGGER.entering(CLASSNAME, "unregisterResource", new Object[] {resourceName, resourceType,
        platformType, domainName});
    List<String> messages = null;
    try {
      if (null == resourceType) {
        resourceType = DEFAULT_RESOURCE_TYPE;
        writeMessage("RESOURCE_TYPE_DEFAULT", resourceType);
      }

      if (!validateResourceInputs(resourceName, resourceType, platformType, domainName))
        throw new CommandLineException("WSM-15045", this);

      ResourceModel model = retrieveModel(resourceType.toLowerCase());
      Map<String, String> fields =
          populateFields(model, retrievePlatform(platformType).getName(), domainName);
      fields.put("", resourceName);
      SearchCriterion resourceCriterion = model.instances(fields, true /* editable */);

      prepareAction(SearchConstants.DOCUMENT_TYPE_RESOURCE, resourceCriterion.getDocumentURI(),
                    Operation.DELETE);
      criterion = resourceCriterion;
      writeMessage("RESOURCE_UNREGISTERED");
      messages = flushMessages();
    }
    finally {
      LOGGER.exiting(CLASSNAME, "unregisterResource", messages);
    }
    return messages;
  }

  /**
   * Checks the attach-to expression against the policy set's appliesTo through
   * ResourcePattern.validateAttachTo, using a fresh validation context set up for policy-set
   * processing. Each validation error is written as a message, and any error makes the result
   * false.
   */
  private boolean validateAttachTo(PolicySet policySet, String attachTo) {
    Map<String, Object> contextConfig = new HashMap<String, Object>();
    contextConfig.put("level", "ORACLE_WSPOLICY_LEVEL");
    IValidationContext validationContext = new ValidationContext(contextConfig);
    validationContext.setProcessingContext("policySet");
    ResourcePattern.validateAttachTo(validationContext, attachTo, policySet.getAppliesTo());
    boolean isAttachToValid = true;
    List<IValidationError> validationErrors = validationContext.getValidationErrors();
    if (!validationErrors.isEmpty()) {
      isAttachToValid = false;
      for (IValidationError error : validationErrors) {
        writeMessage(error.getErrorMessage());
      }
    }
    return isAttachToValid;
  }

  /**
   * Accepts a name when, after each "/" is turned into "_", it is a valid XML NCName; "dom/app" is
   * checked as "dom_app". A null name is rejected.
   */
  private boolean validateDocumentName(String name) {
    if (null != name) {
      String pathSeparator = "/";
      String replacement = "_";
      name = name.replaceAll(pathSeparator, replacement);
      return XMLUtils.isValidNCName(name);
    }
    return false;
  }

  /**
   * True only when the name is non-null and retrievePlatform finds a platform for it.
   */
  private boolean validatePlatformType(String platformType) throws CommandLineException {
    boolean isValid = false;
    if ((null != platformType) && (null != retrievePlatform(platformType)))
      isValid = true;

    return isValid;
  }

  /**
   * Checks resource inputs and writes one message per problem instead of stopping at the first,
   * returning false if any was found. The type must name a model with no restriction. Only then is
   * the model loaded and its required fields consulted, so a bad type skips the platform and
   * domain checks. A required PLATFORM field needs a platform that retrievePlatform resolves, and
   * a required DOMAIN field needs a non-blank domain.
   */
  private boolean validateResourceInputs(String resourceName, String resourceType,
                                         String platformType, String domainName)
                                                                                throws CommandLineException {
    boolean isValid = true;
    ResourceModel model = null;

    if (null == resourceType) {
      writeMessage("RESOURCE_TYPE_REQUIRED");
      isValid = false;
    }
    else
      if (!validateResourceType(resourceType)) {
        writeMessage("RESOURCE_TYPE_INVALID", resourceType);
        isValid = false;
      }
      else
        model = retrieveModel(resourceType);

    if (null == resourceName) {
      writeMessage("RESOURCE_NAME_REQUIRED");
      isValid = false;
    }
    else
      if (!validateDocumentName(resourceName)) {
        writeMessage("RESOURCE_NAME_INVALID", resourceName);
        isValid = false;
      }

    if (null != model) {
      for (FieldDefinition field : model.getField()) {
        if (field.isRequired()) {
          switch (field.getTerm()) {
          case PLATFORM:
            if (null == platformType) {
              writeMessage("PLATFORM_TYPE_REQUIRED");
              isValid = false;
            }
            else
              if (!validatePlatformType(platformType)) {
                writeMessage("PLATFORM_TYPE_INVALID", platformType);
                isValid = false;
              }
            break;
          case DOMAIN:
            // A domain made only of whitespace counts as missing.
            if ((null == domainName) || domainName.trim().isEmpty()) {
              writeMessage("DOMAIN_NAME_REQUIRED");
              isValid = false;
            }
          default:
            break;
          }
        }
      }
    }
    return isValid;
  }

  /**
   * A type is usable only when its model exists and has Restriction.NONE. The name is lower-cased
   * before the lookup.
   */
  private boolean validateResourceType(String resourceType) throws CommandLineException {
    boolean isValid = false;
    ResourceModel model = retrieveModel(resourceType.toLowerCase());
    if ((null != model) && (model.getRestriction() == Restriction.NONE))
      isValid = true;
    return isValid;
  }

  /**
   * Turns document strings into one delete expression. Each string is parsed into a criterion. A
   * resource document is widened to the metadata search criteria for the Application model at its
   * path, a configuration document to the configuration criteria for the Domain at its path, and
   * any other document is added unchanged.
   */
  public SearchExpression getDeleteExpression(String[] documents) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "getDeleteExpression", new Object[] {documents});
    SearchExpression expression = new SearchExpression();
    try {
      // A null or empty array is refused with the same key used below for parse failures.
      if ((documents == null) || (documents.length == 0)) {
        LOGGER.fine("No documents found, either null or empty");
        throw new CommandLineException("WSM-15157", this);
      }
      for (String document : documents) {
        SearchCriterion criterion = new SearchCriterion(SearchExpression.fromString(document));
        if (SearchConstants.DOCUMENT_TYPE_RESOURCE.equals(criterion.getDocumentType())) {
          Map<String, String> terms = new HashMap<String, String>();
          terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(),
                    ResourcePattern.SubjectType.APPLICATION.toString());
          // Example: a criterion with path plat/dom and name app becomes "/plat/dom/app", which
          // sets platform plat, domain dom and application app in the pattern.
          ResourcePattern identifier = buildResourcePattern(terms, getDocumentPath(criterion));
          ResourceModel model = retrieveModel("Application");
          expression.addAll(SearchFactory.getMetadataSearchCriterion(model, identifier));
        }
        else if (SearchConstants.DOCUMENT_TYPE_CONFIGURATION.equals(criterion.getDocumentType())) {
          Map<String, String> terms = new HashMap<String, String>();
          terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(),
                    ResourcePattern.SubjectType.DOMAIN.toString());
          ResourcePattern identifier = buildResourcePattern(terms, getDocumentPath(criterion));
          expression.addAll(SearchFactory.getConfigurationSearchCriterion(identifier));
        }
        else {
          expression.add(criterion);
        }
      }
    }
    catch (ParseException e) {
      // A ParseException from any string aborts the whole conversion. Nothing is deleted here in
      // any case.
      throw new CommandLineException("WSM-15157", e, this, e);
    }
    finally {
      LOGGER.exiting(CLASSNAME, "getDeleteExpression", expression);
    }
    return expression;
  }

  /**
   * Builds a path that starts with "/" for a criterion: the document URI alone when both path and
   * name are null, otherwise the path and name joined with "/".
   */
  protected String getDocumentPath(SearchCriterion criterion) {
    StringBuilder exprBuilder = new StringBuilder();
    String documentPath = criterion.getDocumentPath();
    String documentName = criterion.getDocumentName();
    if (null == documentPath && null == documentName) {
      exprBuilder.append("/");
      exprBuilder.append(criterion.getDocumentURI());
    }
    else {
      exprBuilder.append("/");
      exprBuilder.append(documentPath);
      exprBuilder.append("/");
      exprBuilder.append(documentName);
    }
    return exprBuilder.toString();
  }

  /**
   * Fills platform, domain and application terms from the positions of a slash-separated path,
   * then returns a ResourcePattern over the given terms map, which it modifies. Index 0 is the
   * empty part before the leading "/", and parts past index 3 are ignored. A shorter path sets
   * fewer terms, so "/plat" sets only the platform.
   */
  protected ResourcePattern buildResourcePattern(Map<String, String> terms, String pattern)
                                                                                            throws CommandLineException {
    String[] pathArray = pattern.split("/");
    for (int index = 0; index < pathArray.length; index++) {
      switch (index) {
      case 1:
        terms.put(Term.PLATFORM.toString(), pathArray[index]);
        break;
      case 2:
        terms.put(Term.DOMAIN.toString(), pathArray[index]);
        break;
      case 3:
        terms.put(Term.APPLICATION.toString(), pathArray[index]);
        break;
      default:
        break;
      }
    }
    return new ResourcePattern(terms);
  }

  /**
   * Deletes documents in the repository right away, without going through the session map. A
   * criterion built from the expression is added to that same expression before its string form
   * goes to deleteDocuments. Any exception is wrapped as WSM-15023, and the finally block logs the
   * exit either way.
   */
  public List<String> deleteWSMDocuments(SearchExpression expression) throws CommandLineException {
    LOGGER.entering(CLASSNAME, "deleteWSMDocument", new Object[] {expression});
    List<String> messages = null;
    try {
      SearchCriterion criterion = new SearchCriterion(expression);
      expression.add(criterion);

      getManager().deleteDocuments(expression.getString());

      writeMessage("DOCUMENTS_DELETED");
      messages = flushMessages();
    }
    catch (Exception ex) {
      throw new CommandLineException("WSM-15023", ex, this);
    }
    finally {
      LOGGER.exiting(CLASSNAME, "deleteWSMDocument", messages);
    }
    return messages;
  }

  /**
   * Writes one document straight to the repository in WRITE_EXISTING mode, outside the session.
   * Any Throwable becomes WSM-15025, the same key commit uses for failed updates.
   */
  public void writeDocuments(String doc) throws CommandLineException {
    List<String> updateDocuments = new ArrayList<String>();
    updateDocuments.add(doc);

    try {
      getManager().writeDocuments(null, updateDocuments, "WRITE_EXISTING");
    }
    catch (Throwable t) {
      throw new CommandLineException("WSM-15025", t, this);
    }

  }

  /**
   * Reads a stored trust document by name directly from the repository, ignoring any staged copy.
   * A missing document raises WSM-15096, and a JAXB parse failure raises WSM-15059 with the name.
   */
  public TokenIssuerTrust getTokenIssuerTrust(String trustDoc) throws CommandLineException {
    TokenIssuerTrustMarshaller trustMarshaller = getTokenIssuerTrustMarshaller();
    SearchCriterion docSearchCriterion =
        new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, trustDoc);
    String doc = retrieveDocument(docSearchCriterion);
    if (doc == null) {
      throw new CommandLineException("WSM-15096");
    }
    try {
      return trustMarshaller.unmarshal(doc);
    }
    catch (JAXBException jaxbe) {
      throw new CommandLineException("WSM-15059", trustDoc);
    }
  }
}
