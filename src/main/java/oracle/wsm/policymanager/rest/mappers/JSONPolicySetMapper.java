/*
 * Turns a policy set document, read into the schema beans, into Jackson JSON trees for the REST
 * replies. The set mapper writes the set's own attributes, then one object per policy reference,
 * then the set-level config overrides. References and overrides both come from the set's one mixed
 * child list, which each of the two helpers scans on its own. Each reference also carries its own
 * override array, built by the same override mapper.
 */
package oracle.wsm.policymanager.rest.mappers;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigOverrideKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.PolicyReferenceKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.PolicySetKey;

/**
 * Maps a policy set document, its policy references and configuration overrides to their JSON
 * (PolicySetDTO, PolicyReferenceDTO, ConfigOverrideDTO).
 */
public class JSONPolicySetMapper {

  public static ObjectNode mapPolicySetFromSCAToJSON(PolicySet set) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    // The name is put even when null, as a JSON null, while the optional attributes below go
    // through putIfSet, which drops null and empty text.
    json.put(PolicySetKey.NAME, set.getName());
    JSONTrustedKeyMapper.putIfSet(json, PolicySetKey.TYPE, set.getAppliesTo());
    JSONTrustedKeyMapper.putIfSet(json, PolicySetKey.SCOPE, set.getAttachTo());
    JSONTrustedKeyMapper.putIfSet(json, PolicySetKey.DESCRIPTION, set.getDescription());
    JSONTrustedKeyMapper.putIfSet(json, PolicySetKey.STATUS, set.getStatus());
    JSONTrustedKeyMapper.putIfSet(json, PolicySetKey.CONSTRAINT, set.getConstraint());
    // The references array is always present, empty when the set has none; putArray adds it to the
    // tree first, so the loop fills a node already in place.
    ArrayNode references = json.putArray(PolicySetKey.POLICYREFERENCES);
    for (PolicyReference reference : getPolicyReferences(set))
      references.add(mapPolicyReferenceFromSCAToJSON(reference));
    json.set(PolicySetKey.CONFIGOVERRIDES, mapConfigOverridesFromSCAToJSON(getConfigOverrides(set)));
    return json;
  }

  public static ObjectNode mapPolicyReferenceFromSCAToJSON(PolicyReference reference) {
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    json.put(PolicyReferenceKey.URI, reference.getURI());
    JSONTrustedKeyMapper.putIfSet(json, PolicyReferenceKey.STATUS, reference.getStatus());
    JSONTrustedKeyMapper.putIfSet(json, PolicyReferenceKey.CATEGORY, reference.getCategory());
    // A source given as an extra attribute of the reference element wins over the bean's own
    // source: with the attribute "a" and getSource "b" the JSON gets "a"; without the attribute it
    // gets "b", or nothing if that is null or empty.
    String source = reference.getOtherAttributes().get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME);
    JSONTrustedKeyMapper.putIfSet(json, PolicyReferenceKey.SOURCE, source == null ? reference.getSource() : source);
    json.set(PolicyReferenceKey.CONFIGOVERRIDES, mapConfigOverridesFromSCAToJSON(reference.getOverrideProperty()));
    return json;
  }

  public static ArrayNode mapConfigOverridesFromSCAToJSON(List<OverridePropertyType> overrides) {
    ArrayNode json = JsonNodeFactory.instance.arrayNode();
    for (OverridePropertyType override : overrides)
      json.addObject().put(ConfigOverrideKey.PROPNAME, override.getName()).put(ConfigOverrideKey.PROPVALUE,
                                                                               override.getValue());
    return json;
  }

  /** The policy references of a set, in document order. */
  public static List<PolicyReference> getPolicyReferences(PolicySet set) {
    List<PolicyReference> references = new ArrayList<PolicyReference>();
    // Only items that are themselves PolicyReference are kept; other kinds of child in the same
    // list are skipped.
    for (Object item : set.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      if (item instanceof PolicyReference)
        references.add((PolicyReference)item);
    }
    return references;
  }

  /** The set-level (unscoped) overrides of a set, bare or wrapped in a JAXBElement, in document order. */
  public static List<OverridePropertyType> getConfigOverrides(PolicySet set) {
    List<OverridePropertyType> overrides = new ArrayList<OverridePropertyType>();
    for (Object item : set.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      // Overrides may sit in the mixed list bare or wrapped in a JAXBElement, so the wrapper is
      // opened first; anything else is skipped.
      Object value = (item instanceof JAXBElement) ? ((JAXBElement<?>)item).getValue() : item;
      if (value instanceof OverridePropertyType)
        overrides.add((OverridePropertyType)value);
    }
    return overrides;
  }
}
