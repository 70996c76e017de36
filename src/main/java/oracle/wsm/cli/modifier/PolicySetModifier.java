package oracle.wsm.cli.modifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.client.RepositoryClient;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policy.util.PolicyUtil;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.IValidationError;
import oracle.wsm.policy.validation.impl.ValidationContext;
import oracle.wsm.resources.ResourceManager;

/**
 * Edits one policy set in a session: its status, description, scope (attachTo), constraint,
 * set-level overrides, policy references and the overrides of each reference. Every change is made
 * on the PolicySet held here; getDocument marshals it, and the session writes that text at commit.
 * Each command returns the messages flushed from the client.
 */
public class PolicySetModifier extends Modifier {
  private static final String CLASSNAME = PolicySetModifier.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  private static final String STATUS_ENABLED = "enabled";
  private static final String STATUS_DISABLED = "disabled";

  /** The bundle of subject type texts, the one CommandLineClient.DESCRIPTION_BUNDLE holds. */
  private static final String DESCRIPTION_BUNDLE = "cli_descriptions";

  /** Writes the policy set documents; the number selects the format, as elsewhere in this tree. */
  private static final IPolicyWriter WRITER = PolicySerializerDeSerializerFactory.getPolicyWriter(2);

  private final CommandLineClient client;
  private final PolicySet policySet;
  /** The pattern naming the policy set document (DOCUMENT subject with its type and URI). */
  private final ResourcePattern pattern;

  /**
   * Constructor.
   *
   * @param client the client of the session (a RepositoryClient)
   * @param policySet the policy set to edit
   * @param pattern the pattern naming the policy set document
   */
  public PolicySetModifier(CommandLineClient client, PolicySet policySet, ResourcePattern pattern) {
    this.client = client;
    this.policySet = policySet;
    this.pattern = pattern;
  }

  /**
   * Returns the policy set as document text; a policy set that cannot be marshalled fails with
   * WSM-15021.
   */
  @Override
  public String getDocument() throws CommandLineException {
    try {
      return WRITER.write(policySet);
    } catch (JAXBException e) {
      throw new CommandLineException("WSM-15021", e, client);
    }
  }

  /**
   * Shows the policy set as it is in the session, with the same lines as RepositoryClient shows a
   * stored one: name, subject type, scope, constraint, description, status, the references with
   * their overrides, then the set-level overrides.
   */
  public List<String> displayPolicySet() throws CommandLineException {
    return run(client, "displayPolicySet", new Object[] { pattern }, () -> {
      client.writeMessage("DISPLAY_TITLE");
      client.writeMessage("LINE_SEPARATOR");
      client.writeMessage("DISPLAY_NAME", policySet.getName());
      // The first subject type whose type expression equals appliesTo, ignoring case, names the
      // subject; otherwise UNKNOWN_SUBJECT_TYPE is shown.
      String typeDescription =
        ResourceManager.getBundle(DESCRIPTION_BUNDLE, Locale.getDefault()).getString("UNKNOWN_SUBJECT_TYPE");
      for (ResourcePattern.SubjectType type : ResourcePattern.SubjectType.values()) {
        SubjectResourceType resourceType = type.getResourceType();
        if (null != resourceType && null != policySet.getAppliesTo() &&
            policySet.getAppliesTo().equalsIgnoreCase(resourceType.getTypeExpression())) {
          typeDescription = type.getDescription(null);
          break;
        }
      }
      client.writeMessage("DISPLAY_APPLIESTO", typeDescription);
      client.writeMessage("DISPLAY_ATTACHTO", policySet.getAttachTo());
      if (policySet.getConstraint() != null)
        client.writeMessage("DISPLAY_CONSTRAINT", policySet.getConstraint());
      client.writeMessage("DISPLAY_DESCRIPTION", policySet.getDescription());
      client.writeMessage("DISPLAY_STATUS", Formatter.formatMessage(policySet.getStatus()));
      // The first reference uses the _1 message and the others the _N message.
      int references = 0;
      for (PolicyReference reference : getPolicyReferences()) {
        references++;
        String uri = reference.getURI();
        String category = (null != reference.getCategory()) ? reference.getCategory()
                                                            : client.retrievePolicyCategory(uri);
        String source =
          client.getValidatedScope(reference.getOtherAttributes().get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME));
        String line = (null != source) ? Formatter.formatAttachmentWithSource(category, uri, reference.getStatus(), source)
                                       : Formatter.formatAttachment(category, uri, reference.getStatus());
        client.writeMessage((references == 1) ? "DISPLAY_REFERENCE_1" : "DISPLAY_REFERENCE_N", line);
        for (OverridePropertyType overrideProperty : reference.getOverrideProperty()) {
          client.writeMessage("CONFIG_OVERRIDE_PROPERTY", overrideProperty.getName(), overrideProperty.getValue());
        }
      }
      // The set-level overrides, bare or wrapped in a JAXBElement, in document order.
      int overrideCount = 0;
      for (Object item : policySet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
        OverridePropertyType override = asOverride(item);
        if (null != override) {
          client.writeMessage((++overrideCount == 1) ? "DISPLAY_UNSCOPED_OVERRIDE_1" : "DISPLAY_UNSCOPED_OVERRIDE_N",
                              override.getName(), override.getValue());
        }
      }
      // Only an explicit readOnly="true" is shown.
      Map<QName, String> attributes = policySet.getOtherAttributes();
      boolean isReadOnly =
        Boolean.parseBoolean(attributes.get(new QName(PolicyConstants.ORAWSP_NAMESPACE, "readOnly")));
      if (isReadOnly)
        client.writeMessage("DISPLAY_READ_ONLY", isReadOnly);
    });
  }

  /**
   * Validates the policy set as it is in the session, the same way a stored one is validated.
   */
  public List<String> validatePolicySet(boolean isRaiseError) throws CommandLineException {
    return run(client, "validatePolicySet", new Object[] { isRaiseError },
               () -> client.validatePolicySet(policySet, isRaiseError));
  }

  /**
   * Enables or disables the policy set.
   */
  public List<String> setPolicySetStatus(boolean enable) throws CommandLineException {
    return run(client, "setPolicySetStatus", new Object[] { enable }, () -> {
      policySet.setStatus(enable ? STATUS_ENABLED : STATUS_DISABLED);
      client.writeMessage(enable ? "POLICYSET_ENABLED" : "POLICYSET_DISABLED", policySet.getName());
    });
  }

  /**
   * Sets the description; null removes it.
   */
  public List<String> setPolicySetDescription(String description) throws CommandLineException {
    return run(client, "setPolicySetDescription", new Object[] { description }, () -> {
      policySet.setDescription(description);
      client.writeMessage("POLICYSET_DESCRIPTION_SET", description, policySet.getName());
    });
  }

  /**
   * Sets the scope (attachTo) after checking it against the subject type (appliesTo). Each
   * validation error is written as a message, and an invalid scope fails with WSM-15009 and leaves
   * the old scope.
   */
  public List<String> setPolicySetScope(String scope) throws CommandLineException {
    return run(client, "setPolicySetScope", new Object[] { scope }, () -> {
      Map<String, Object> contextConfig = new HashMap<String, Object>();
      contextConfig.put("level", "ORACLE_WSPOLICY_LEVEL");
      IValidationContext validationContext = new ValidationContext(contextConfig);
      validationContext.setProcessingContext("policySet");
      ResourcePattern.validateAttachTo(validationContext, scope, policySet.getAppliesTo());
      List<IValidationError> validationErrors = validationContext.getValidationErrors();
      if (!validationErrors.isEmpty()) {
        for (IValidationError error : validationErrors) {
          client.writeMessage(error.getErrorMessage());
        }
        throw new CommandLineException("WSM-15009", client);
      }
      policySet.setAttachTo(scope);
      client.writeMessage("POLICYSET_SCOPE_SET", scope, policySet.getName());
    });
  }

  /**
   * Sets the constraint; null or blank removes it.
   */
  public List<String> setPolicySetConstraint(String constraint) throws CommandLineException {
    return run(client, "setPolicySetConstraint", new Object[] { constraint }, () -> {
      if (null == constraint || constraint.trim().isEmpty()) {
        policySet.setConstraint(null);
        client.writeMessage("POLICYSET_CONSTRAINT_REMOVED", policySet.getName());
      } else {
        policySet.setConstraint(constraint);
        client.writeMessage("POLICYSET_CONSTRAINT_SET", constraint, policySet.getName());
      }
    });
  }

  /**
   * Sets an override that applies to every policy referenced by the set. A property that is
   * constant in a referenced policy is refused (CONFIG_OVERRIDE_CONSTANT, thrown with raiseError).
   * A null value removes the override. Otherwise the old entry is removed and a new one appended,
   * so an updated override moves to the end of the set.
   */
  public List<String> setPolicySetOverride(String name, String value, boolean raiseError) throws CommandLineException {
    return run(client, "setPolicySetOverride", new Object[] { name, value, raiseError }, () -> {
      if (null == name || name.trim().isEmpty()) {
        throw new CommandLineException("POLICYSET_OVERRIDE_NAME_REQUIRED", client);
      }
      // One reference at a time with no URI, so that the message names the policy.
      for (PolicyReference reference : getPolicyReferences()) {
        if (isPropertyTypeConstant(List.of(reference), client, name, value, null)) {
          client.writeMessageOrThrowEx("CONFIG_OVERRIDE_CONSTANT", raiseError, name, reference.getURI());
          return;
        }
      }
      boolean isPropertyFound =
        replaceOverride(policySet.getPolicySetReferenceOrIntentMapOrPolicyReference(), name, value);
      if (null == value) {
        client.writeMessage((isPropertyFound ? "POLICYSET_OVERRIDE_REMOVED" : "POLICYSET_OVERRIDE_NOT_FOUND"), name,
                            policySet.getName());
      } else {
        client.writeMessage((isPropertyFound ? "POLICYSET_OVERRIDE_UPDATED" : "POLICYSET_OVERRIDE_ADDED"), name, value,
                            policySet.getName());
      }
    });
  }

  /**
   * Sets an override on the references with the given URI (source attributes are ignored). A
   * property that is constant in the referenced policy is refused (CONFIG_OVERRIDE_CONSTANT). A null
   * value removes the override; otherwise the old entry is removed and a new one appended.
   */
  public List<String> setPolicySetPolicyOverride(String uri, String name, String value,
                                                 boolean raiseError) throws CommandLineException {
    return run(client, "setPolicySetPolicyOverride", new Object[] { uri, name, value, raiseError }, () -> {
      if (null == uri || uri.trim().isEmpty() || null == name || name.trim().isEmpty()) {
        throw new CommandLineException("WSM-15064", client, new Object[] { name, value, uri });
      }
      List<PolicyReference> references = getPolicyReferences();
      // Checked before any change, so that a constant property leaves the references unchanged.
      if (isPropertyTypeConstant(references, client, name, value, uri)) {
        client.writeMessageOrThrowEx("CONFIG_OVERRIDE_CONSTANT", raiseError, name, uri);
        return;
      }
      boolean isReferenceFound = false;
      for (PolicyReference reference : references) {
        if (uri.equals(reference.getURI())) {
          isReferenceFound = true;
          boolean isPropertyFound = replaceOverride(reference.getOverrideProperty(), name, value);
          if (null == value) {
            client.writeMessage((isPropertyFound ? "CONFIG_OVERRIDE_REMOVED" : "CONFIG_OVERRIDE_NOT_FOUND"), name, uri);
          } else {
            client.writeMessage((isPropertyFound ? "CONFIG_OVERRIDE_UPDATED" : "CONFIG_OVERRIDE_ADDED"), name, value,
                                uri);
          }
        }
      }
      if (!isReferenceFound) {
        client.writeMessageOrThrowEx("REFERENCE_NOT_EXIST_IN_POLICYSET", raiseError, uri, policySet.getName());
      }
    });
  }

  /**
   * Attaches, detaches, enables or disables one policy reference. A source is dropped with a
   * message when the client ignores scope; otherwise it goes through getValidatedScope.
   */
  public List<String> setPolicySetReference(String uri, RepositoryClient.ReferenceStatus status, String source,
                                            boolean raiseError) throws CommandLineException {
    return run(client, "setPolicySetReference", new Object[] { uri, status, source, raiseError },
               () -> setReference(uri, status, validatedSource(source), raiseError));
  }

  /**
   * As setPolicySetReference for each URI, in array order. When a later URI fails, the earlier ones
   * are already applied to the policy set.
   */
  public List<String> setPolicySetReferences(String[] uris, RepositoryClient.ReferenceStatus status, String source,
                                             boolean raiseError) throws CommandLineException {
    return run(client, "setPolicySetReferences", new Object[] { uris, status, source, raiseError }, () -> {
      String validatedSource = validatedSource(source);
      if (null != uris) {
        for (String uri : uris) {
          setReference(uri, status, validatedSource, raiseError);
        }
      }
    });
  }

  /**
   * The source a reference command works with: dropped with INVALID_SOURCE_ARGUMENT when the client
   * ignores scope, then passed through getValidatedScope.
   */
  private String validatedSource(String source) {
    if (source != null && client.ignoreScope()) {
      source = null;
      client.writeMessage("INVALID_SOURCE_ARGUMENT");
    }
    return client.getValidatedScope(source);
  }

  /**
   * Applies status to every reference whose URI matches and, when source is non-null, whose source
   * attribute equals it. When none matches, ATTACH adds a new enabled reference with the category
   * of the policy, which must exist; a JMS policy, or any policy next to a JMS one, must also pass
   * the client's JMS checks. Any other status writes or throws the not-found message depending on
   * raiseError.
   */
  private void setReference(String uri, RepositoryClient.ReferenceStatus status, String source,
                            boolean raiseError) throws CommandLineException {
    if (null == uri || uri.trim().isEmpty()) {
      throw new CommandLineException("WSM-15058", client, new Object[] { status.toString(), uri });
    }
    boolean isFound = false;
    boolean isJms = false;
    Iterator<Object> iterator = policySet.getPolicySetReferenceOrIntentMapOrPolicyReference().iterator();
    while (iterator.hasNext()) {
      Object item = iterator.next();
      if (!(item instanceof PolicyReference)) {
        continue;
      }
      PolicyReference policyReference = (PolicyReference)item;
      // Any JMS policy already in the set triggers the JMS check on a new attach.
      isJms |= PolicyUtil.isJmsPolicy(policyReference.getURI());
      String policyReferenceSource =
        policyReference.getOtherAttributes().get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME);
      if (uri.equals(policyReference.getURI()) && (source == null || source.equals(policyReferenceSource))) {
        isFound = true;
        switch (status) {
        case ATTACH:
          client.writeMessage("REFERENCE_EXIST_IN_POLICYSET", uri, policySet.getName());
          break;
        case DETACH:
          iterator.remove();
          client.writeMessage("REFERENCE_REMOVED_FROM_POLICYSET", uri, policySet.getName());
          break;
        case ENABLE:
          policyReference.setStatus(STATUS_ENABLED);
          client.writeMessage("REFERENCE_ENABLED_IN_POLICYSET", uri, policySet.getName());
          break;
        case DISABLE:
          policyReference.setStatus(STATUS_DISABLED);
          client.writeMessage("REFERENCE_DISABLED_IN_POLICYSET", uri, policySet.getName());
          break;
        }
      }
    }
    if (isFound) {
      return;
    }
    if (!RepositoryClient.ReferenceStatus.ATTACH.equals(status)) {
      client.writeMessageOrThrowEx("REFERENCE_NOT_EXIST_IN_POLICYSET", raiseError, uri, policySet.getName());
      return;
    }
    IPolicy policy = null;
    try {
      policy = client.retrievePolicy(uri, source);
    } catch (CommandLineException e) {
      LOGGER.fine("Policy " + uri + " not retrieved: " + e.getMessage());
    }
    if (null == policy) {
      client.writeMessageOrThrowEx("REFERENCED_POLICY_NOT_FOUND", raiseError, uri);
      return;
    }
    PolicyReference policyReference = new PolicyReference();
    policyReference.setURI(uri);
    policyReference.setStatus(STATUS_ENABLED);
    policyReference.setCategory(policy.getCategory());
    if (source != null) {
      policyReference.getOtherAttributes().put(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME, source);
    }
    // A JMS policy is checked against the references already in the set. A non-JMS policy is
    // checked only when a JMS policy is already present. A failed check adds nothing.
    boolean isValidForJMS = true;
    if (PolicyUtil.isJmsPolicy(uri)) {
      isValidForJMS = client.validateJMSAttachement(getPolicyReferences(), uri, source);
    } else if (isJms) {
      isValidForJMS = client.validatePolicyUriForJMS(uri, policy, false, source);
    }
    if (!isValidForJMS) {
      return;
    }
    policySet.getPolicySetReferenceOrIntentMapOrPolicyReference().add(policyReference);
    client.writeMessage("REFERENCE_ADDED_TO_POLICYSET", uri, policySet.getName());
  }

  /** The policy references of the set, in document order (the same objects, in a new list). */
  private List<PolicyReference> getPolicyReferences() {
    List<PolicyReference> references = new ArrayList<PolicyReference>();
    for (Object item : policySet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      if (item instanceof PolicyReference) {
        references.add((PolicyReference)item);
      }
    }
    return references;
  }

  /**
   * Removes the first override of the name from the items (the set's content or a reference's
   * overrides) and, for a non-null value, appends a new one; true when one was removed.
   */
  private static boolean replaceOverride(List<? super OverridePropertyType> items, String name, String value) {
    boolean isPropertyFound = false;
    for (Iterator<? super OverridePropertyType> iterator = items.iterator(); !isPropertyFound && iterator.hasNext();) {
      OverridePropertyType override = asOverride(iterator.next());
      if (null != override && name.equals(override.getName())) {
        iterator.remove();
        isPropertyFound = true;
      }
    }
    if (null != value) {
      OverridePropertyType override = new OverridePropertyType();
      override.setName(name);
      override.setValue(value);
      items.add(override);
    }
    return isPropertyFound;
  }

  private static OverridePropertyType asOverride(Object item) {
    if (item instanceof OverridePropertyType) {
      return (OverridePropertyType)item;
    }
    if (item instanceof JAXBElement && ((JAXBElement<?>)item).getValue() instanceof OverridePropertyType) {
      return (OverridePropertyType)((JAXBElement<?>)item).getValue();
    }
    return null;
  }
}
