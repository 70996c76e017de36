package oracle.wsm.cli.util;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleOracleAssertion;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policy.util.PolicyUtil;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.security.policy.scenario.KerberosSecurityScenario;
import oracle.wsm.security.policy.scenario.KerberosTokenOverSSLScenario;
import oracle.wsm.security.policy.scenario.STSTrustConfigScenario;
import oracle.wsm.security.policy.scenario.SpnegoHttpSecurityScenario;
import oracle.wsm.security.policy.scenario.Wss11StsIssuedTokenWithCertsScenario;
import oracle.wsm.security.policy.scenario.WssStsIssuedTokenOverSSLScenario;
import oracle.wsm.security.policy.schema.StsTrustConfigJaxbElem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a Mapping Factory for policies (or assertions).
 */
public class PolicyMapping extends MappingFactory {
    /**
     * This class represents a policy document (or set of assertions).
     */
    public static class PolicyMappingDocument extends DocumentMapping {
        /** The class information. */
        private final static String CLASSNAME = PolicyMappingDocument.class.getName();

        /** The logger. */
        private final static Logger LOGGER = Logger.getLogger(CLASSNAME);
        // constants for sts trust config assertion mapping
        private final static String STS_ATTR_WSDL_URI = "wsdl-uri";
        private final static String STS_ATTR_PORT_URI = "port-uri";
        private final static String STS_ATTR_PORTENDPOINT_URI = "port-endpoint";
        // name of the policy property with migratable values
        private final static String ELEMENT_ATTR_NAME = "name";
        private final static String SERVICE_PRINCIPAL_NAME = "service.principal.name";
        private final static String KEY_TAB_LOCATION = "keytab.location";
        private final static String CALLER_PRINCIPAL_NAME = "caller.principal.name";
        private final static String STS_AUTH_SERVICE_PRINCIPAL_NAME = "sts.auth.service.principal.name";
        private final static String STS_AUTH_KEY_TAB_NAME = "sts.auth.keytab.location";
        private final static String STS_AUTH_CALLER_PRINCIPAL_NAME = "sts.auth.caller.principal.name";
        /**
         * Key for a Config property. Policy URI P, assertion local name A and property
         * keytab.location give "P/A/Property@name:keytab.location". generateMapping and
         * overrideMapping must build identical keys for an override to apply.
         */
        private final static String PROPERTY_MAPPING_FORMAT = "{0}/{1}/Property@name:{2}";
        /**
         * Key for an STS attribute, such as "P/A@wsdl-uri". overrideMigratableAssertion picks the
         * setter by the attribute name contained in this key.
         */
        private final static String ATTRIBUTE_MAPPING_FORMAT = "{0}/{1}@{2}";

        /**
         * Constructs an instance of a policy mapping document.
         * @param document the document
         * @param models the resource models
         * @param messages the list of messages
         */
        public PolicyMappingDocument(Document document, Map<String, ResourceModel> models, List<String> messages) {
            super(document, models, messages);
        }

        @Override
        public Map<String, String> generateMapping() throws PolicyParseFailedException {
            // Only the first migratable assertion of the policy is mapped. The exit log runs in
            // finally, so it is also written when parsing throws.
            LOGGER.entering(CLASSNAME, "generateMapping");
            Map<String, String> mapping = new HashMap<String, String>();

            try {
                Element domElement = document.getDocumentElement();
                IPolicy policy = reader.parsePolicy(domElement);
                IAssertion assertion = getAssertionMigratableProp(policy);
                if (null == assertion) {
                    // Collections.emptyMap is immutable, so callers that add to the result must
                    // copy it first.
                    return Collections.emptyMap();
                }
                String policyURI = createPolicyURI(policy.getPolicyName());
                if (assertion instanceof STSTrustConfigScenario) {
                    mapping.putAll(generateSTSAssertionMapping(assertion, policyURI));
                } else {
                    mapping.putAll(generateAssertionPropertyMapping(assertion, policyURI));
                }
            } finally {
                LOGGER.exiting(CLASSNAME, "generateMapping", mapping);
            }

            return mapping;
        }

        /**
         * Create the policy URI for using to create the policy property mapping
         * @param policyName policy name
         * @return String
         */
        private String createPolicyURI(String policyName) {
            // The URI depends only on the policy name, so a renamed policy produces keys that no
            // longer match stored overrides.
            SearchCriterion criterion = new SearchCriterion(SearchConstants.DOCUMENT_TYPE_POLICIES, policyName);
            return criterion.getString();

        }

        /**
         * Check if policy has any assertion that has migratable properties and return the first such assertion.
         * @param policy assertion parent
         * @return assertion with migratable props or null if none such exists
         */
        private IAssertion getAssertionMigratableProp(IPolicy policy) {
            // check if the policy attachment has any migratable assertion
            IAssertion assertionToReturn = null;
            // Assertions are scanned in document order, and the first whose QName is in the set
            // wins. Any further migratable assertions in the same policy are neither mapped nor
            // overridden.
            for (IAssertion assertion : policy.getAssertions()) {
                QName assertionQName = assertion.getQName();
                // if assertion with migratable property is found.
                if (migratableAssertions.contains(assertionQName)) {
                    assertionToReturn = assertion;
                    break;
                }
            }
            return assertionToReturn;
        }
        
        /** The set of assertions with migratable properties. */
        private static Set<QName> migratableAssertions;

        static {
            // Filled once during class initialization. getMigratableAssertions hands out this same
            // set, so a change made through it alters the selection for every document.
            migratableAssertions = new HashSet<QName>();
            migratableAssertions.add(STSTrustConfigScenario.qname);
            migratableAssertions.add(Wss11StsIssuedTokenWithCertsScenario.qname);
            migratableAssertions.add(WssStsIssuedTokenOverSSLScenario.qname);
            migratableAssertions.add(KerberosSecurityScenario.QNAME);
            migratableAssertions.add(KerberosTokenOverSSLScenario.QNAME);
            migratableAssertions.add(SpnegoHttpSecurityScenario.qname);
        }

        /**
         * Returns the migratable assertion set.
         * @return migratable assertions
         */
        public static Set<QName> getMigratableAssertions() {
            return migratableAssertions;
        }

        /**
         * This method is used to generate sts properties of STSTrust config assertion
         * @param migratableAssertion sts assertion
         * @param policyURI policy URI
         * @return map of mapping properties
         */
        private Map<String, String> generateSTSAssertionMapping(IAssertion migratableAssertion, String policyURI) {
            Map<String, String> mapping = new HashMap<String, String>();
            // Only called when the assertion is an STSTrustConfigScenario, so the cast holds.
            STSTrustConfigScenario ststrust = (STSTrustConfigScenario) migratableAssertion;
            String assertionElemName = ststrust.getQName().getLocalPart();
            // get the STSTrustConfig JAXB Element
            StsTrustConfigJaxbElem jaxbElement = ststrust.getAssertionObject();
            // get the values and put it in map
            // wsdl-uri, port-uri and port endpoint
            String wsdlUri = jaxbElement.getWsdlUri();
            // Null or empty attributes produce no key. The override pass iterates these generated
            // keys, so an attribute that is empty in the document cannot be set by an override.
            if (null != wsdlUri && !wsdlUri.isEmpty()) {
                String mappingKey =
                        MessageFormat.format(ATTRIBUTE_MAPPING_FORMAT, new Object[] { policyURI, assertionElemName, STS_ATTR_WSDL_URI });
                mapping.put(mappingKey, wsdlUri);
            }
            String portUri = jaxbElement.getPortUri();
            if (null != portUri && !portUri.isEmpty()) {
                String mappingKey =
                        MessageFormat.format(ATTRIBUTE_MAPPING_FORMAT, new Object[] { policyURI, assertionElemName, STS_ATTR_PORT_URI });
                mapping.put(mappingKey, portUri);
            }
            String portEndPointUri = jaxbElement.getPortEndpoint();
            if (null != portEndPointUri && !portEndPointUri.isEmpty()) {
                String mappingKey =
                        MessageFormat.format(ATTRIBUTE_MAPPING_FORMAT, new Object[] { policyURI, assertionElemName, STS_ATTR_PORTENDPOINT_URI });
                mapping.put(mappingKey, portEndPointUri);
            }
            return mapping;
        }

        /**
         * This method is used to generate the properties for the Non STS Assertions Assertions.
         * @param assertion non sts assertion
         * @param policyURI policy name
         * @return map of assertion property
         */
        private Map<String, String> generateAssertionPropertyMapping(IAssertion assertion, String policyURI) {
            Map<String, String> mapping = new HashMap<String, String>();
            // look for assertion scenarios having Config-node with property nodes having migrateable property
            List<IProperty> properties = getOverridableConfigFromAssertion(assertion);
            for (IProperty property : properties) {
                String propName = property.getName();
                if (isMigratableProperty(propName)) {
                    String propVal = PolicyUtil.getPropertyValue(property);
                    // Properties with a null or empty value are not mapped.
                    if (null != propVal && !propVal.isEmpty()) {
                        // key format is policyURI/assertionName/Property@name:propName
                        String assertionElemName = assertion.getQName().getLocalPart();
                        String mappingKey =
                                MessageFormat.format(PROPERTY_MAPPING_FORMAT, new Object[] { policyURI, assertionElemName, propName });
                        mapping.put(mappingKey, propVal);
                    }
                }
            }
            return mapping;
        }

        /**
         * Extracts a list of the found configurations from the specified assertion.
         * @param assertion sca assertion
         * @return list of properties
         */
        private List<IProperty> getOverridableConfigFromAssertion(IAssertion assertion) {
            List<IProperty> overridableConfig = new ArrayList<IProperty>();
            // Every non-STS migratable assertion is cast to ISimpleOracleAssertion; any other type
            // throws ClassCastException. Missing bindings yield an empty list.
            IAssertionBindings iab = ((ISimpleOracleAssertion) assertion).getBindings();

            if (null != iab) {
                List<IConfig> configs = iab.getConfigs();
                for (IConfig config : configs) {
                    List<IProperty> props = config.getProperties();
                    for (IProperty prop : props) {
                        // add if the content type of the property is not constant.
                        if ((IProperty.CONTENT_TYPE_ENUM.constant != prop.getContentType()) && !overridableConfig.contains(prop)) {
                            overridableConfig.add(prop);
                        }
                        //  else ignore constant property while overriding domain level property
                    }
                }
            }

            return overridableConfig;
        }

        @Override
        public String overrideMapping(Map<String, String> overrideMap, ResourcePattern currentDomain) throws PolicyParseFailedException, PolicySerializationFailedException {
            // Parse the document.
            Element domElement = document.getDocumentElement();
            // The document is parsed afresh, so overrides change only this parsed policy and reach
            // the caller through the returned string.
            IPolicy policy = reader.parsePolicy(domElement);
            IAssertion migratableAssertion = getAssertionMigratableProp(policy);
            // With no migratable assertion or a null map, the policy is re-serialized without
            // changes.
            if (null != migratableAssertion && null != overrideMap) {
                // update all the possible mapping values with db overrideMap
                String policyURI = createPolicyURI(policy.getPolicyName());
                overrideMigratableAssertion(overrideMap, migratableAssertion, policyURI);
            }
            // Write the policy to a string.
            StringWriter policyStr = new StringWriter();
            writer.writePolicy(policy, policyStr);
            // Return the file contents.
            return policyStr.toString();
        }

        /**
         * This is a generic method to identify the kind of migratable assertion and update the consumer annotation with
         * db values
         * @param overrideMap comprising of db Mapping values
         * @param migratableAssertion consumer policy assertion
         * @param policyURI policy URI
         */
        private void overrideMigratableAssertion(Map<String, String> overrideMap, IAssertion migratableAssertion, String policyURI) {
            if (migratableAssertion instanceof STSTrustConfigScenario) {
                // Generate the STS related assertion mapping i.e (Mapping will be ResourceURI vs Values)
                Map<String, String> stsAssertionMapping = generateSTSAssertionMapping(migratableAssertion, policyURI);
                for (Map.Entry<String, String> mapEntry : stsAssertionMapping.entrySet()) {
                    String mappingKey = mapEntry.getKey();
                    String mappingValue = overrideMap.get(mappingKey);
                    // Keys absent from overrideMap, or mapped to null, leave the attribute as it
                    // is.
                    if (null != mappingValue) {
                        // get Consumer STS Assertion
                        STSTrustConfigScenario ststrust = (STSTrustConfigScenario) migratableAssertion;
                        // get JaxbElement
                        StsTrustConfigJaxbElem jaxbElement = ststrust.getAssertionObject();
                        // override the values
                        if (mappingKey.contains(STS_ATTR_WSDL_URI)) {
                            jaxbElement.setWsdlUri(mappingValue);
                        } else if (mappingKey.contains(STS_ATTR_PORT_URI)) {
                            jaxbElement.setPortUri(mappingValue);
                        } else if (mappingKey.contains(STS_ATTR_PORTENDPOINT_URI)) {
                            jaxbElement.setPortEndpoint(mappingValue);
                        }
                    }
                }
            } else {
                // override the migratable property values with the db values
                IAssertionBindings iab = ((ISimpleOracleAssertion) migratableAssertion).getBindings();
                String propName;
                String assertionElemName = migratableAssertion.getQName().getLocalPart();

                // Properties are matched by name across every Config of the bindings. The key
                // holds no Config identity, so a name present in several Configs receives the same
                // value in each.
                if (null != iab) {
                    List<IConfig> configs = iab.getConfigs();
                    for (IConfig config : configs) {
                        List<IProperty> props = config.getProperties();
                        for (IProperty prop : props) {
                            propName = prop.getName();
                            // check if the property is one of the migratable properties
                            if (isMigratableProperty(propName)) {
                                String mappingKey =
                                        MessageFormat.format(PROPERTY_MAPPING_FORMAT, new Object[] { policyURI, assertionElemName, propName });
                                // Presence of the key is checked, not its value, so a key mapped
                                // to null sets the property value to null.
                                if (overrideMap.containsKey(mappingKey)) {
                                    prop.setValue(overrideMap.get(mappingKey));
                                }
                            }
                        }
                    }
                }

            }
        }

        /**
         * Validates the property names with the list of migratable properties.
         * @param propName the property name
         * @return true if the property name is found in the list
         */
        private boolean isMigratableProperty(String propName) {
            // Exact, case-sensitive match against the six principal and keytab property names.
            if (CALLER_PRINCIPAL_NAME.equals(propName) || KEY_TAB_LOCATION.equals(propName) || SERVICE_PRINCIPAL_NAME.equals(propName)
                    || STS_AUTH_CALLER_PRINCIPAL_NAME.equals(propName) || STS_AUTH_KEY_TAB_NAME.equals(propName)
                    || STS_AUTH_SERVICE_PRINCIPAL_NAME.equals(propName)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Instantiates and returns a new mapping policy document.
     */
    @Override
    public IMapping createInstance(Document document, Map<String, ResourceModel> models,List<String> messages) {
        return new PolicyMappingDocument(document, models, messages); 
    }

    /**
     * Returns the Qname for a policy.
     * @return The Qname.
     */
    @Override
    public QName getDocumentQName() {
        return PolicyConstants.QNames.WSP_PolicyQName;
    }
}
