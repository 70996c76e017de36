package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.client.RepositoryClient;
import oracle.wsm.cli.client.RepositoryClient.ReferenceStatus;
import oracle.wsm.cli.modifier.PolicySetModifier;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigOverrideKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.PolicyReferenceKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.PolicySetKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerObject;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONPolicySetMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;

/**
 * Management service for the global policy sets (/policysets/global/&lt;name&gt;). Each change
 * runs as a session of the command layer on the server's document manager (RepositoryClient and
 * PolicySetModifier, as the commands do), so the commands' checks apply: name, subject type, scope,
 * referenced policies, JMS rules, constant properties. The services of the parts extend it.
 */
public class PolicySetMgmtService {
  private static final String ENABLED = "enabled";
  private static final String DISABLED = "disabled";
  /** The command layer's failures of the repository itself; its other failures are the request's. */
  private static final List<String> REPOSITORY_FAILURES =
    List.of("WSM-15021", "WSM-15022", "WSM-15023", "WSM-15024", "WSM-15025", "WSM-15026");

  /** A call of the command layer. */
  protected interface Command<T> {
    T run() throws CommandLineException;
  }

  /** Lists the policy sets of a subject type (null: all); WSM-27835/27836 for a type that is none. */
  public ArrayNode getPolicySetNodes(String type) throws WSMRestException {
    SearchExpression expression = RestUtil.formPolicySetsExpressionByType(type);
    RepositoryClient client = session();
    ArrayNode sets = RestUtil.createArrayNode();
    for (String document : new TreeMap<String, String>(run(() -> client.retrieveDocuments(expression))).values())
      sets.add(JSONPolicySetMapper.mapPolicySetFromSCAToJSON(run(() -> client.unmarshallPolicySet(document))));
    return sets;
  }

  public ObjectNode getPolicySetNode(String name) throws WSMRestException {
    return JSONPolicySetMapper.mapPolicySetFromSCAToJSON(locateThePolicySet(session(), name));
  }

  /**
   * Creates one policy set (a JSON object) or several (an array), each with its references and
   * overrides; all are checked before any is written.
   *
   * @return the names of the sets created
   */
  public List<String> addPolicySets(JsonNode json) throws WSMRestException {
    List<String> names = new ArrayList<String>();
    List<RepositoryClient> sessions = new ArrayList<RepositoryClient>();
    for (JsonNode set : json.isArray() ? json : Collections.singletonList(json)) {
      if (!set.isObject())
        throw new WSMRestException("WSM-27823", new Object[] { set });
      IValidationContext vdCtx = RestUtil.createValidationContext(SwaggerObject.POLICYSET);
      String name = TrustMgmtService.required(vdCtx, set, PolicySetKey.NAME);
      String type = TrustMgmtService.required(vdCtx, set, PolicySetKey.TYPE);
      String scope = TrustMgmtService.required(vdCtx, set, PolicySetKey.SCOPE);
      String status = status(vdCtx, set, PolicySetKey.STATUS);
      String description = RestUtil.getString(set, PolicySetKey.DESCRIPTION);
      TrustMgmtService.throwIfInvalid(vdCtx);
      RestUtil.formPolicySetsExpressionByType(type);
      RepositoryClient session = session();
      if (names.contains(name) || findPolicySet(session, name) != null)
        throw new WSMRestException("WSM-27810", new Object[] { name });
      run(() -> session.policySetCreate(name, type, scope, description, !DISABLED.equals(status)));
      PolicySetModifier modifier = modifier(session);
      String constraint = RestUtil.getString(set, PolicySetKey.CONSTRAINT);
      if (constraint != null)
        run(() -> modifier.setPolicySetConstraint(constraint));
      ArrayNode references = RestUtil.getArrayNode(set, PolicySetKey.POLICYREFERENCES);
      for (int i = 0; references != null && i < references.size(); i++)
        attach(session, modifier, RestUtil.getObjectNodeOfArray(references, i));
      setOverrides(modifier, null, RestUtil.getArrayNode(set, PolicySetKey.CONFIGOVERRIDES));
      names.add(name);
      sessions.add(session);
    }
    for (RepositoryClient session : sessions)
      run(session::commit);
    return names;
  }

  /**
   * Changes the description, status, scope and constraint of a policy set: all of them (replace,
   * PUT: those absent are removed, the status enabled) or those given (PATCH, "" removes).
   */
  public ObjectNode updatePolicySet(String name, JsonNode diff, boolean replace) throws WSMRestException {
    RepositoryClient session = session();
    PolicySet set = locateThePolicySet(session, name);
    IValidationContext vdCtx = RestUtil.createValidationContext(SwaggerObject.POLICYSET);
    TrustMgmtService.keepIdentity(vdCtx, diff, PolicySetKey.NAME, set.getName());
    TrustMgmtService.keepIdentity(vdCtx, diff, PolicySetKey.TYPE, set.getAppliesTo());
    TrustMgmtService.rejectFields(vdCtx, diff, PolicySetKey.POLICYREFERENCES, PolicySetKey.CONFIGOVERRIDES);
    String status = status(vdCtx, diff, PolicySetKey.STATUS);
    String scope = replace ? TrustMgmtService.required(vdCtx, diff, PolicySetKey.SCOPE)
                           : RestUtil.getString(diff, PolicySetKey.SCOPE);
    String description = RestUtil.getStringAcceptEmpty(diff, PolicySetKey.DESCRIPTION);
    String constraint = RestUtil.getStringAcceptEmpty(diff, PolicySetKey.CONSTRAINT);
    TrustMgmtService.throwIfInvalid(vdCtx);
    PolicySetModifier modifier = select(session, name);
    if (replace || status != null)
      run(() -> modifier.setPolicySetStatus(!DISABLED.equals(status)));
    if (scope != null)
      run(() -> modifier.setPolicySetScope(scope));
    if (replace || description != null)
      run(() -> modifier.setPolicySetDescription(description == null || description.isEmpty() ? null : description));
    if (replace || constraint != null)
      run(() -> modifier.setPolicySetConstraint(constraint));
    run(session::commit);
    return ResultStatusHelper.createStatusObjNode("20002", "POLICYSET_MSG_SUCCEEDED_PUT", name);
  }

  public ObjectNode deletePolicySet(String name) throws WSMRestException {
    locateThePolicySet(session(), name);
    return ResultStatusHelper.createSUCCStatusObjNodeForPolicySetDelete(deletePolicySets(Collections.singleton(name)));
  }

  /** Deletes the named policy sets that exist; returns their names. */
  public Set<String> deletePolicySets(Collection<String> names) throws WSMRestException {
    RepositoryClient session = session();
    Set<String> deleted = new TreeSet<String>();
    SearchExpression expression = new SearchExpression();
    for (String name : names) {
      if (findPolicySet(session, name) != null && deleted.add(name))
        expression.add(SearchFactory.getGlobalPolicySet(name, null));
    }
    if (!deleted.isEmpty()) {
      try {
        session.getManager().deleteDocuments(expression.getString());
      } catch (Exception e) {
        throw new WSMRestException("WSM-27803", new Object[] { e.getMessage() }, e);
      }
    }
    return deleted;
  }

  /** A session of the command layer on the server's documents. */
  protected static RepositoryClient session() throws WSMRestException {
    return new RepositoryClient(TrustMgmtService.documentManager());
  }

  /** The stored policy set of that name; WSM-27816 when there is none. */
  protected static PolicySet locateThePolicySet(RepositoryClient session, String name) throws WSMRestException {
    PolicySet set = findPolicySet(session, name);
    if (set == null)
      throw new WSMRestException("WSM-27816", new Object[] { name });
    return set;
  }

  /** Selects a stored policy set for change in the session; WSM-27816 when there is none. */
  protected static PolicySetModifier select(RepositoryClient session, String name) throws WSMRestException {
    locateThePolicySet(session, name);
    run(() -> session.policySetSelect(name));
    return modifier(session);
  }

  /** The policy reference of that URI; WSM-27905 when the set has none. */
  protected static PolicyReference locateTheReference(PolicySet set, String uri) throws WSMRestException {
    for (PolicyReference reference : JSONPolicySetMapper.getPolicyReferences(set)) {
      if (reference.getURI().equals(uri))
        return reference;
    }
    throw new WSMRestException("WSM-27905", new Object[] { "policy reference", uri });
  }

  /**
   * Attaches the policy of a reference's JSON (uri, status, source, configOverrides) to the set of
   * the session; WSM-27812 when it is attached already.
   */
  protected static void attach(RepositoryClient session, PolicySetModifier modifier, JsonNode json)
    throws WSMRestException {
    IValidationContext vdCtx = RestUtil.createValidationContext(SwaggerObject.POLICYREFERENCE);
    String uri = TrustMgmtService.required(vdCtx, json, PolicyReferenceKey.URI);
    String status = status(vdCtx, json, PolicyReferenceKey.STATUS);
    String source = RestUtil.getString(json, PolicyReferenceKey.SOURCE);
    TrustMgmtService.throwIfInvalid(vdCtx);
    if (attached(session, modifier, uri))
      throw new WSMRestException("WSM-27812", new Object[] { uri });
    List<String> messages = run(() -> modifier.setPolicySetReference(uri, ReferenceStatus.ATTACH, source, true));
    // a JMS conflict is only written as a message: nothing is attached
    if (!attached(session, modifier, uri))
      throw new WSMRestException("WSM-27802", new Object[] { String.join(" ", messages) });
    if (DISABLED.equals(status))
      run(() -> modifier.setPolicySetReference(uri, ReferenceStatus.DISABLE, source, true));
    setOverrides(modifier, uri, RestUtil.getArrayNode(json, PolicyReferenceKey.CONFIGOVERRIDES));
  }

  /** Sets the overrides of an array of {name, value} on the set (uri null) or on its reference of that URI. */
  protected static void setOverrides(PolicySetModifier modifier, String uri, ArrayNode overrides)
    throws WSMRestException {
    for (int i = 0; overrides != null && i < overrides.size(); i++) {
      JsonNode json = RestUtil.getObjectNodeOfArray(overrides, i);
      IValidationContext vdCtx = RestUtil.createValidationContext(SwaggerObject.CONFIGOVERRIDE);
      String name = TrustMgmtService.required(vdCtx, json, ConfigOverrideKey.PROPNAME);
      String value = TrustMgmtService.required(vdCtx, json, ConfigOverrideKey.PROPVALUE);
      TrustMgmtService.throwIfInvalid(vdCtx);
      run(() -> uri == null ? modifier.setPolicySetOverride(name, value, true)
                            : modifier.setPolicySetPolicyOverride(uri, name, value, true));
    }
  }

  /**
   * Runs a call of the command layer: its refusal becomes WSM-27802 with its messages, a failure of
   * the repository WSM-27803.
   */
  protected static <T> T run(Command<T> command) throws WSMRestException {
    try {
      return command.run();
    } catch (CommandLineException e) {
      Object[] text = { e.getMessage().replace(System.lineSeparator(), " ") };
      if (REPOSITORY_FAILURES.contains(e.getKey()))
        throw new WSMRestException("WSM-27803", text, e);
      throw new WSMRestException("WSM-27802", text);
    }
  }

  private static String status(IValidationContext vdCtx, JsonNode json, String key) throws WSMRestException {
    String status = RestUtil.getString(json, key);
    TrustMgmtService.checkValue(vdCtx, key, status, ENABLED, DISABLED);
    return status;
  }

  private static PolicySet findPolicySet(RepositoryClient session, String name) throws WSMRestException {
    String document = run(() -> session.retrieveDocument(SearchFactory.getGlobalPolicySet(name, null)));
    return (document == null) ? null : run(() -> session.unmarshallPolicySet(document));
  }

  private static boolean attached(RepositoryClient session, PolicySetModifier modifier, String uri)
    throws WSMRestException {
    PolicySet set = run(() -> session.unmarshallPolicySet(modifier.getDocument()));
    return JSONPolicySetMapper.getPolicyReferences(set).stream().anyMatch(r -> uri.equals(r.getURI()));
  }

  private static PolicySetModifier modifier(RepositoryClient session) throws WSMRestException {
    return (PolicySetModifier)run(session::getActiveModifier);
  }
}
