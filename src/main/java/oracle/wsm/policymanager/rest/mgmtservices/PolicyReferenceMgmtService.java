/*
 * Attaches, lists, enables or disables, and detaches policies on a global policy set, using
 * session helpers inherited from PolicySetMgmtService. Each request opens a new RepositoryClient
 * session, checks that the set (WSM-27816) and, where relevant, the reference (WSM-27905) exist,
 * selects the set for change, runs setPolicySetReference and then commits. Adding uses the
 * inherited attach, which also applies the reference's status and overrides.
 */
package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import oracle.wsm.cli.client.RepositoryClient;
import oracle.wsm.cli.client.RepositoryClient.ReferenceStatus;
import oracle.wsm.cli.modifier.PolicySetModifier;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policymanager.rest.WSMRestConstants.PolicyReferenceKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerObject;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONPolicySetMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;

/**
 * Management service for the PolicyReferences (policy attachments) of a policy set, identified by
 * their policy URI; their overrides are managed through their own service.
 */
public class PolicyReferenceMgmtService extends PolicySetMgmtService {

  public ArrayNode getPolicyReferenceNodes(String setName) throws WSMRestException {
    ArrayNode references = RestUtil.createArrayNode();
    // References are mapped in the order getPolicyReferences returns them.
    for (PolicyReference reference : JSONPolicySetMapper.getPolicyReferences(locateThePolicySet(session(), setName)))
      references.add(JSONPolicySetMapper.mapPolicyReferenceFromSCAToJSON(reference));
    return references;
  }

  public ObjectNode getPolicyReferenceNode(String setName, String uri) throws WSMRestException {
    return JSONPolicySetMapper.mapPolicyReferenceFromSCAToJSON(locateTheReference(locateThePolicySet(session(),
                                                                                                     setName), uri));
  }

  /** Attaches a policy from its uri, status (default enabled), source and configOverrides. */
  public ObjectNode addPolicyReference(String setName, JsonNode json) throws WSMRestException {
    RepositoryClient session = session();
    // select fails with WSM-27816 for a missing set. attach validates the JSON and refuses a
    // policy that is already attached (WSM-27812). Nothing is stored until the commit on the next
    // line.
    attach(session, select(session, setName), json);
    run(session::commit);
    // The uri is present here, because attach has already required it.
    return ResultStatusHelper.createStatusObjNode("20011", "POLICYREFERENCE_MSG_SUCCEEDED_POST",
                                                  json.get(PolicyReferenceKey.URI).asText(), setName);
  }

  /** Enables or disables a policy reference. */
  public ObjectNode updatePolicyReference(String setName, String uri, JsonNode diff) throws WSMRestException {
    RepositoryClient session = session();
    PolicySet set = locateThePolicySet(session, setName);
    // The reference is looked up only so that a missing one fails with WSM-27905 before the diff
    // is validated.
    locateTheReference(set, uri);
    IValidationContext vdCtx = RestUtil.createValidationContext(SwaggerObject.POLICYREFERENCE);
    TrustMgmtService.keepIdentity(vdCtx, diff, PolicyReferenceKey.URI, uri);
    // configOverrides are refused in the diff, so this update changes only the status.
    TrustMgmtService.rejectFields(vdCtx, diff, PolicyReferenceKey.CONFIGOVERRIDES);
    String status = TrustMgmtService.required(vdCtx, diff, PolicyReferenceKey.STATUS);
    TrustMgmtService.checkValue(vdCtx, PolicyReferenceKey.STATUS, status, "enabled", "disabled");
    TrustMgmtService.throwIfInvalid(vdCtx);
    PolicySetModifier modifier = select(session, setName);
    // The status has already been checked to be enabled or disabled, so anything other than
    // "disabled" means ENABLE.
    run(() -> modifier.setPolicySetReference(uri, "disabled".equals(status) ? ReferenceStatus.DISABLE
                                                                            : ReferenceStatus.ENABLE, null, true));
    run(session::commit);
    return ResultStatusHelper.createStatusObjNode("20012", "POLICYREFERENCE_MSG_SUCCEEDED_PUT", uri, setName);
  }

  /** Detaches a policy. */
  public ObjectNode deletePolicyReference(String setName, String uri) throws WSMRestException {
    RepositoryClient session = session();
    // The set and the reference are checked before the set is selected, so a missing one never
    // reaches the modifier.
    locateTheReference(locateThePolicySet(session, setName), uri);
    PolicySetModifier modifier = select(session, setName);
    run(() -> modifier.setPolicySetReference(uri, ReferenceStatus.DETACH, null, true));
    run(session::commit);
    return ResultStatusHelper.createStatusObjNode("20014", "POLICYREFERENCE_MSG_SUCCEEDED_DELETE", uri, setName);
  }
}
