/*
 * Reads, sets and resets the configuration properties of one domain, keyed by the context string
 * built from platform and domain. Each method makes its own ConfigurationClient and wraps every
 * client call in PolicySetMgmtService.run, so a command-layer refusal becomes WSM-27802 and a
 * repository failure becomes WSM-27803. Reads merge the enterprise seed definitions with the
 * domain's stored document, matching on name and category, and report where each value comes from.
 * setProperty and deleteConfiguration both write through setConfiguration; the delete passes null
 * for category, name, group and values.
 */
package oracle.wsm.policymanager.rest.mgmtservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

import oracle.wsm.cli.client.ConfigurationClient;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigurationKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.ConfigurationPropertyKey;
import oracle.wsm.policymanager.rest.WSMRestConstants.SwaggerObject;
import oracle.wsm.policymanager.rest.WSMRestException;
import oracle.wsm.policymanager.rest.util.RestUtil;
import oracle.wsm.policymanager.rest.util.ResultStatusHelper;
import oracle.wsm.resmgmt.schema.Property;
import oracle.wsm.resmgmt.schema.PropertyDefinition;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.Values;
import oracle.wsm.search.SearchFactory;

/**
 * Management service for the configuration of a domain (the document /configuration/&lt;platform&gt;/&lt;domain&gt;
 * over the enterprise defaults ENTERPRISE/default), through the command layer's ConfigurationClient
 * as the configuration commands do, with their checks. A missing platform or domain is the server's.
 */
public class ConfigurationMgmtService {

  /**
   * The visible properties (of that category and name, when given): the domain's own values, or
   * the defaults (source "default").
   */
  public ObjectNode getConfiguration(String platform, String domain, String category, String name)
    throws WSMRestException {
    String context = RestUtil.buildDomainContext(platform, domain);
    ConfigurationClient client = client();
    // The context is validated before any property is read, so an invalid context fails without
    // further lookups; the lambda returns null only because run needs a value.
    PolicySetMgmtService.run(() -> {
        client.validateContext(context);
        return null;
      });
    List<PropertyDefinition> definitions = PolicySetMgmtService.run(() -> client.getEnterpriseSeedProperties(new Resource()));
    // A null definition list is reported as a repository failure, carrying the messages that the
    // client has collected.
    if (definitions == null)
      throw new WSMRestException("WSM-27803", new Object[] { client.flushMessages() });
    // A domain with no configuration document gets an empty list of its own properties, so every
    // visible property below reports the default source.
    String document = document(client, context);
    List<Property> own = (document == null) ? Collections.<Property>emptyList()
                                            : PolicySetMgmtService.run(() -> client.getProperties(document)).getProperty();
    ObjectNode json = JsonNodeFactory.instance.objectNode();
    json.put(ConfigurationKey.PLATFORM, RestUtil.getPlatformFromDomainContext(context));
    json.put(ConfigurationKey.DOMAIN, RestUtil.getDomainFromDomainContext(context));
    ArrayNode properties = json.putArray(ConfigurationKey.PROPERTIES);
    // Hidden definitions are always skipped. The category and name filters are exact,
    // case-sensitive matches, and a null filter matches everything.
    for (PropertyDefinition definition : definitions) {
      if (definition.isHidden() || (category != null && !category.equals(definition.getCategory())) ||
          (name != null && !name.equals(definition.getName())))
        continue;
      // The domain's own property must match the definition on both name and category. When none
      // matches, the definition itself stands in as the Property, and the identity test on the
      // next line uses that to pick the source.
      Property property = own.stream().filter(p -> p.getName().equals(definition.getName()) &&
                                                   p.getCategory().equals(definition.getCategory()))
                             .findFirst().orElse(definition);
      String source = (property == definition) ? WSMRestConstants.CONFIGURATION_SOURCE_DEFAULT : context;
      // Each group in getValues gets one entry. The ungrouped value gets an entry only if it is
      // non-empty or there are no groups. For example, an empty value with two groups gives two
      // entries; an empty value with no groups gives one entry with an empty values array.
      if (!property.getValue().isEmpty() || property.getValues().isEmpty())
        addProperty(properties, property, null, property.getValue(), source);
      for (Values values : property.getValues())
        addProperty(properties, property, values.getGroup(), values.getValue(), source);
    }
    return json;
  }

  /**
   * Sets a property of the domain from its name, category, values and group, as setConfiguration
   * does (a single value replaces the one set, more values are added); no values: back to the
   * default.
   */
  public ObjectNode setProperty(String platform, String domain, JsonNode json) throws WSMRestException {
    String context = RestUtil.buildDomainContext(platform, domain);
    IValidationContext vdCtx = RestUtil.createValidationContext(SwaggerObject.CONFIGURATION_PROPERTY);
    String name = TrustMgmtService.required(vdCtx, json, ConfigurationPropertyKey.NAME);
    String category = TrustMgmtService.required(vdCtx, json, ConfigurationPropertyKey.CATEGORY);
    String group = RestUtil.getString(json, ConfigurationPropertyKey.GROUP);
    ArrayNode values = RestUtil.getArrayNode(json, ConfigurationPropertyKey.VALUES);
    // Missing name and category are collected in vdCtx first, so both are reported together before
    // anything is written.
    TrustMgmtService.throwIfInvalid(vdCtx);
    // A missing or empty values array becomes null, which setConfiguration treats as a return to
    // the default. For example, ["x","y"] becomes a two-element array in the same order.
    String[] given = (values == null || values.isEmpty()) ? null : new String[values.size()];
    for (int i = 0; given != null && i < given.length; i++)
      given[i] = RestUtil.getValueNodeOfArray(values, i);
    ConfigurationClient client = client();
    PolicySetMgmtService.run(() -> client.setConfiguration(context, category, name, group, given));
    return ResultStatusHelper.createStatusObjNode("20032", "CONFIGURATION_MSG_SUCCEEDED_PUT", category, name, context);
  }

  /** Deletes the domain's configuration document: every property back to its default. */
  public ObjectNode deleteConfiguration(String platform, String domain) throws WSMRestException {
    String context = RestUtil.buildDomainContext(platform, domain);
    ConfigurationClient client = client();
    // With no document there is nothing to reset, so the method reports success with a null
    // context and writes nothing.
    if (document(client, context) == null)
      return ResultStatusHelper.createSUCCStatusObjNodeForConfigurationDelete(null);
    PolicySetMgmtService.run(() -> client.setConfiguration(context, null, null, null, null));
    return ResultStatusHelper.createSUCCStatusObjNodeForConfigurationDelete(context);
  }

  /**
   * A new client is made for each call, so no state is shared between requests.
   */
  private static ConfigurationClient client() throws WSMRestException {
    return new ConfigurationClient(TrustMgmtService.documentManager());
  }

  /**
   * Returns the first document among the retrieved values, or null when the search finds none.
   */
  private static String document(ConfigurationClient client, String context) throws WSMRestException {
    return PolicySetMgmtService.run(() -> client.retrieveDocuments(SearchFactory.getConfigurationSearchCriterion(
      new ResourcePattern(context)))).values().stream().findFirst().orElse(null);
  }

  /**
   * The group key is written only for grouped values. The values are copied into the array in list
   * order.
   */
  private static void addProperty(ArrayNode properties, Property property, String group, List<String> values,
                                  String source) {
    ObjectNode json = properties.addObject();
    json.put(ConfigurationPropertyKey.NAME, property.getName());
    json.put(ConfigurationPropertyKey.CATEGORY, property.getCategory());
    if (group != null)
      json.put(ConfigurationPropertyKey.GROUP, group);
    ArrayNode array = json.putArray(ConfigurationPropertyKey.VALUES);
    values.forEach(array::add);
    json.put(ConfigurationPropertyKey.SOURCE, source);
  }
}
