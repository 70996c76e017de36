package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import oracle.wsm.cli.client.RepositoryClient;
import oracle.wsm.cli.modifier.PolicySetModifier;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigOverrideKey;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.mappers.JSONPolicySetMapper;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;

/**
 * Management service for the ConfigOverrides of a policy set: unscoped (of the set, uri null) or
 * scoped (of its policy reference of that URI). An override is identified by its property name; the
 * command layer refuses to override a property that a referenced policy holds constant.
 */
public class ConfigOverrideMgmtService extends PolicySetMgmtService {

  public ArrayNode getConfigOverrideNodes(String setName, String uri) throws WSMRestException {
    return JSONPolicySetMapper.mapConfigOverridesFromSCAToJSON(overrides(locateThePolicySet(session(), setName), uri));
  }

  /** Sets an override from its name and value (an override of that name is replaced). */
  public ObjectNode addConfigOverride(String setName, String uri, JsonNode json) throws WSMRestException {
    RepositoryClient session = session();
    overrides(locateThePolicySet(session, setName), uri);
    setOverrides(select(session, setName), uri, RestUtil.createArrayNode().add(json));
    run(session::commit);
    return ResultStatusHelper.createStatusObjNode("20021", "CONFIGOVERRIDE_MSG_SUCCEEDED_POST",
                                                  json.get(ConfigOverrideKey.PROPNAME).asText(), setName);
  }

  public ObjectNode deleteConfigOverride(String setName, String uri, String name) throws WSMRestException {
    RepositoryClient session = session();
    if (overrides(locateThePolicySet(session, setName), uri).stream().noneMatch(o -> o.getName().equals(name)))
      throw new WSMRestException("WSM-27905", new Object[] { "configuration override", name });
    PolicySetModifier modifier = select(session, setName);
    run(() -> uri == null ? modifier.setPolicySetOverride(name, null, true)
                          : modifier.setPolicySetPolicyOverride(uri, name, null, true));
    run(session::commit);
    return ResultStatusHelper.createStatusObjNode("20024", "CONFIGOVERRIDE_MSG_SUCCEEDED_DELETE", name, setName);
  }

  /** The overrides of the set (uri null) or of its reference of that URI (WSM-27905 when none). */
  private static List<OverridePropertyType> overrides(PolicySet set, String uri) throws WSMRestException {
    return (uri == null) ? JSONPolicySetMapper.getConfigOverrides(set)
                         : locateTheReference(set, uri).getOverrideProperty();
  }
}
