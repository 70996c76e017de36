/*
 * Runs the configuration commands of a command-line client against configuration (Properties)
 * documents. It shows the effective properties of a context and sets or unsets a property value,
 * either in a context's stored document or in the domain's bootstrap wsm-config.xml file. It also
 * restores token issuer trust names from a backup zip, refreshes caches over JMX and reads or
 * writes trust documents. A write goes from a "/platform/domain" context string to a
 * ResourcePattern and SearchCriterion, then fetches and unmarshals the existing document, checks
 * the request in validateProperty, applies it in makeProperties, and writes the result or deletes
 * the document when nothing is left. Display, set and refresh commands gather output through
 * writeMessage and return it through flushMessages, and the only instance state is the JMX
 * connection used by the refresh commands.
 */
package oracle.wsm.cli.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.bean.util.DocumentManagerUtil;
import oracle.wsm.resmgmt.ResourceMarshaller;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.constants.ResourceConstants;
import oracle.wsm.resmgmt.schema.Properties;
import oracle.wsm.resmgmt.schema.PropertiesType;
import oracle.wsm.resmgmt.schema.Property;
import oracle.wsm.resmgmt.schema.PropertyDefinition;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.ValueType;
import oracle.wsm.resmgmt.schema.Values;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TenantUtil;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;

/**
 * The methods in this class execute the commands which manipulate configuration
 * document properties.
 *
 * <!-- @noextend -->
 */
public class ConfigurationClient extends CommandLineClient
{
    /**
     * Class name
     */
    private static final String CLASSNAME = ConfigurationClient.class.getName();

    /**
     * Java logger
     */
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Domain config folder name.
     */
    private static final String DOMAIN_CONFIG = "config";

    /**
     * FMW Domain config folder name.
     */
    private static final String FMW_DOMAIN_CONFIG = "fmwconfig";

    /**
     * Relative path of the FMW config folder, joined with the platform separator, so
     * "config/fmwconfig" on Unix. setBootstrapConfiguration appends it to the domain home and
     * expects wsm-config.xml inside; for a domain home of /d the file is
     * /d/config/fmwconfig/wsm-config.xml.
     */
    private static final String FMWCONFIG_PATH = DOMAIN_CONFIG + File.separator +
                                                 FMW_DOMAIN_CONFIG;

    /**
     * Labels passed as the first argument of the cache refresh messages, so a reader can tell the
     * MDS results from the agent results when both refresh steps report into the same message
     * list.
     */
    private static final String REFRESH_TYPE_MDS = "MDS";
    private static final String REFRESH_TYPE_AGENT = "Agent";
    /**
     * Key property read from each matched MBean ObjectName to say where a refresh happened.
     * ObjectName.getKeyProperty returns null when a name has no such key, and that null is then
     * passed into the message.
     */
    private static final String LOCATION = "Location";

    /**
     * Literal header texts for the table written by displayProperty(Map); the source prefix is
     * joined with each map key, for example "Source: " plus the context string.
     */
    private static final String DISPLAY_CONFIG_HEADER_SOURCE =
        "Source: ";
    private static final String DISPLAY_CONFIG_HEADER_COL_NAME =
        "Name";
    private static final String DISPLAY_CONFIG_HEADER_COL_CATEGORY =
        "Category";
    private static final String DISPLAY_CONFIG_HEADER_COL_VALUE =
        "Value";

    /**
     * JMX connection used only by refreshAgentCache and refreshMDSCache. It stays null when the
     * one-argument constructor is used; the refresh queries then throw inside their try blocks,
     * and that failure is raised as WSM-15072.
     */
    private MBeanServerConnection connection = null;

    /**
     * Creates an instance of this class.
     * <br>This constructor is intended for use by subclasses.
     * 
     * @param manager IDocumentManager instance.
     */
    public ConfigurationClient(IDocumentManager manager)
    {
        // Leaves connection null, so an instance built this way supports every command except the
        // cache refresh.
        super(manager);
    }
    
    /**
     * Use this constructor when refreshCache will be called, since both refresh steps query and
     * invoke MBeans through the given connection.
     */
    public ConfigurationClient(IDocumentManager manager, MBeanServerConnection connection)
    {
        super(manager);
        this.connection = connection;
    }

    /**
     * Displays the configuration properties for the requested context.
     * @param context The context to configure.
     * @param category The Category name
     * @param propertyName The property name
     * @return List&lt;String&gt; The messages.
     * @throws CommandLineException
     */
    public List<String> displayConfiguration(String context, String category, String propertyName)
    throws CommandLineException
    {
        // Only the context is logged on entry; the category and property name filters are not part
        // of the trace.
        LOGGER.entering(CLASSNAME, "displayConfiguration", new Object[] { context });
        List<String> messages = null;
        try
        {
            // A null context is rejected before any lookup. The exception carries the null context
            // itself as its message argument.
            if (context == null)
            {
                throw new CommandLineException("WSM-15092", context);
            }

            // An empty Resource is handed to getEnterpriseSeedProperties. Its name is read later
            // and used as the "Source" label under which enterprise default values are listed.
            Resource seedInstanceReturn = new Resource();
            List<PropertyDefinition> enterprisePropertyDefinitionList = 
                getEnterpriseSeedProperties(seedInstanceReturn);
            
            // With no enterprise definitions there is nothing to compare against, so only the
            // messages written so far are returned and no table is printed.
            if (enterprisePropertyDefinitionList == null)
            {
                return flushMessages();
            }

            // Filtering runs only when a category or a name is given. The filter removes
            // definitions from this list in place, so both display loops below see only the
            // surviving definitions; validation errors are returned instead of any table.
            if (category != null || propertyName != null)
            {
                List<String> errorMessages = 
                    filterEnterprisePropertyDefinitions(enterprisePropertyDefinitionList, 
                                                        category, 
                                                        propertyName);
                
                if (!errorMessages.isEmpty())
                {
                    return errorMessages;
                }
            }
              
            ResourceMarshaller marshaller = getResourceMarshaller();
            String propertiesDocument = null;
            // Groups the displayed properties by source: the context string for values found in
            // the context's document, and the seed instance name for enterprise defaults. Being a
            // HashMap, the order in which the sections print is not fixed.
            Map<String, ArrayList<Property>> propertyMap = new HashMap<String, ArrayList<Property>>();
            // A context of "/" (after trimming) means enterprise level only. The local lookup is
            // skipped and the second block below prints every visible definition under the seed
            // name.
            if (!context.trim().equals("/"))
            {

                // The context is validated before it is turned into a ResourcePattern; the
                // portable expression of that pattern identifies the configuration document
                // searched for.
                validateContext(context);

                ResourcePattern pattern = new ResourcePattern(context);
                SearchCriterion propertiesSearchCriterion =
                    new SearchCriterion(SearchConstants.DOCUMENT_TYPE_CONFIGURATION,
                                        pattern.getAbsolutePortableExpression());
                // A null result means the context has no configuration document. That case is
                // handled twice: a message here, and then the enterprise-only block below, since
                // propertiesDocument stays null.
                propertiesDocument = retrieveDocument(propertiesSearchCriterion);

                if (propertiesDocument == null)
                {
                    writeMessage("PROPERTY_DOCUMENT_NOT_FOUND", context);
                }
                else
                {
                    Properties properties = null;
                    try
                    {
                        properties = (Properties) marshaller.unmarshal(propertiesDocument, Properties.class);
                    }
                    catch (JAXBException e)
                    {
                        throw new CommandLineException("WSM-15022", e);
                    }
                    // Set when a local property matches the current definition and cleared at the
                    // end of every pass of the outer loop.
                    boolean propertyMatch = false;
                    
                    Property propertyMatchProperty = null;
                    
                    // For each visible definition, the context's local property with the same name
                    // and category wins; otherwise the definition itself (a PropertyDefinition is
                    // stored as a Property here) is listed as the enterprise default. Example:
                    // definitions A/x and B/y with a document holding only A/x give a context
                    // section with A/x and a seed section with B/y.
                    for (PropertyDefinition propertyDefinition : enterprisePropertyDefinitionList)
                    {
                        // Hidden definitions never appear in the output, either as local or as
                        // default values.
                        if(propertyDefinition.isHidden())
                        {
                            continue;
                        }

                        ArrayList<Property> propertyList = null;

                        for (Property property : properties.getProperty())
                        {
                            // Name and category are compared exactly, case included, and the first
                            // matching local property is taken.
                            if (propertyDefinition.getName().equals(property.getName()) &&
                                propertyDefinition.getCategory().equals(property.getCategory()))
                            {
                                propertyMatch = true;
                                propertyMatchProperty = property;
                                break;
                            }
                        }

                        if (propertyMatch)
                        {
                            // This is a local property since it was found in the Properties document
                            if (null == propertyMap.get(context))
                            {
                                propertyList = new ArrayList<Property>();
                                propertyMap.put(context, propertyList);
                            }
                            propertyList = propertyMap.get(context);
                            propertyList.add(propertyMatchProperty);
                        }
                        else
                        {
                            // This is enterprise default property value
                            if (null == propertyMap.get(seedInstanceReturn.getName()))
                            {
                                propertyList = new ArrayList<Property>();
                                propertyMap.put(seedInstanceReturn.getName(), propertyList);
                            }
                            propertyList = propertyMap.get(seedInstanceReturn.getName());
                            propertyList.add(propertyDefinition);
                        }
                        // Resetting is required: without it every later definition would be
                        // treated as local, and the stale matched property would be added again.
                        propertyMatch = false;
                    }
                    // Both sections for this context are printed together in one call, local
                    // values under the context and defaults under the seed name.
                    displayProperty(propertyMap);
                }
            }

            // Runs for "/" and for a context with no document. In both cases the map has no
            // entries yet, so only the seed section is printed.
            if (context.trim().equals("/") || propertiesDocument == null)
            {
                ArrayList<Property> propertyList = null;
                
                for (PropertyDefinition propertyDefinition : enterprisePropertyDefinitionList)
                {
                    if(propertyDefinition.isHidden())
                    {
                        continue;
                    }

                    if (null == propertyMap.get(seedInstanceReturn.getName()))
                    {
                        propertyList = new ArrayList<Property> ();
                        propertyMap.put(seedInstanceReturn.getName (), propertyList);
                    }
                    propertyList = propertyMap.get(seedInstanceReturn.getName());
                    propertyList.add(propertyDefinition);
                }
                displayProperty(propertyMap);
            }
            
            // Collects all the messages written during the display so they can be returned and
            // logged.
            messages = flushMessages();
        }
        finally
        {
            // Logged in finally, so messages is still null here when an exception or one of the
            // early returns leaves the try block.
            LOGGER.exiting(CLASSNAME, "displayConfiguration", messages);
        }
        return messages;
    }

    /**
     * Builds a category-to-names map from the definitions, validates the requested category and
     * name against it, and on success removes non-matching definitions from the caller's list. The
     * caller only invokes this with at least one non-null argument, so the final else branch
     * covers the case where both are given.
     */
    private List<String> filterEnterprisePropertyDefinitions(
        List<PropertyDefinition> enterprisePropertyDefinitionList, String category,
        String propertyName)
    {
        Map<String, List<String>> categoryToPropertyMap = 
            getCategoryToPropertyMapping(enterprisePropertyDefinitionList);
        
        List<String> errorMessages = 
            validateCategoryAndPropertyName(category, propertyName, categoryToPropertyMap);
        
        if (!errorMessages.isEmpty())
        {
            return errorMessages;
        }

        // Category only keeps every definition of that category; name only keeps that name in any
        // category; both keep the one exact pair.
        if (category != null && propertyName == null)
        {
            filterEnterprisePropertyDefByCategory(enterprisePropertyDefinitionList, category);
        }
        else if (category == null && propertyName != null)
        {
            filterEnterprisePropertyDefByName(enterprisePropertyDefinitionList, propertyName);
        }
        else
        {
            filterEnterprisePropertyDefByNameAndCategory(enterprisePropertyDefinitionList,
                                                          category,
                                                          propertyName);
        }
        // Reaching this point the list is empty, which the caller reads as success.
        return errorMessages;
    }

    /**
     * Returns the error messages for the requested filter, empty when valid. Both arguments null
     * fall through every branch and yield an empty list.
     */
    private List<String> validateCategoryAndPropertyName(
        String category, String propertyName,
        Map<String, List<String>> categoryToPropertyMap)
    {
        List<String> errorMessages = new ArrayList<String>();
        
        // Example: category "Foo" with no definitions at all gives PROPERTY_CATEGORY_INVALID.
        if (category != null && propertyName == null)
        {
            if (!categoryToPropertyMap.containsKey(category))
            {
                // PropertyCategory does not exist for system configuration.
                errorMessages.add(writeMessage("PROPERTY_CATEGORY_INVALID",
                                                               category));
            }
        }
        else if (category == null && propertyName != null)
        {
            // A name alone is valid if it appears under any category. The loop does not stop at
            // the first hit, which only costs time, not a different result.
            Collection<List<String>> validPropertyNames = categoryToPropertyMap.values();
            
            boolean isPropertyValid = false;
            
            for (List<String> names : validPropertyNames)
            {
                if (names.contains(propertyName))
                {
                    isPropertyValid = true;
                }
            }
            
            if (!isPropertyValid)
            {
                errorMessages.add(writeMessage("PROPERTY_NAME_INVALID",
                                                               propertyName));
            }
        }
        else if (null != category && null != propertyName)
        {
            // With both given, an unknown category is reported on its own and the method returns
            // early, so the combination message is not added as well.
            List<String> propertyDefinition = categoryToPropertyMap.get(category);
            
            if (null == propertyDefinition || propertyDefinition.isEmpty())
            {
                // PropertyCategory does not exist for system configuration.
                errorMessages.add(writeMessage("PROPERTY_CATEGORY_INVALID",
                                                               category));
                return errorMessages;
            }
            
            // Example: "x" defined only under category A, requested with category B that does
            // exist, gives INVALID_PROPERTY_NAME_CATEGORY_COMBINATION.
            if (!propertyDefinition.contains(propertyName))
            {
                errorMessages.add(
                    writeMessage("INVALID_PROPERTY_NAME_CATEGORY_COMBINATION",
                                 propertyName,
                                 category));
            }
        }
        return errorMessages;
    }

    /**
     * Groups the definition names by category in list order; duplicate names stay duplicated.
     * Every definition is grouped, hidden or not, with no isHidden check.
     */
    private Map<String, List<String>> 
    getCategoryToPropertyMapping(List<PropertyDefinition> enterprisePropertyDefinitionList)
    {
        // Plain HashMap keyed by the exact category string, so lookups in the validator are
        // case-sensitive.
        Map<String, List<String>> categoryToPropertyMap = new HashMap<String, List<String>>();

        for (PropertyDefinition propertyDefinition : enterprisePropertyDefinitionList)
        {
            // An existing category gets the name appended to its list; a new category gets a fresh
            // one-element list.
            if (categoryToPropertyMap.containsKey(propertyDefinition.getCategory()))
            {
              categoryToPropertyMap.get(propertyDefinition.getCategory()).add(propertyDefinition.getName());
            }
            else
            {
                List<String> propertyNames = new ArrayList<String>();
                propertyNames.add(propertyDefinition.getName());
                categoryToPropertyMap.put(propertyDefinition.getCategory(), propertyNames); 
            }

        }
        return categoryToPropertyMap;
    }

    /**
     * Removes every definition whose category differs from the requested one.
     */
    private void
    filterEnterprisePropertyDefByCategory(List<PropertyDefinition> enterprisePropertyDefinitionList,
                                          String category)
    {
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException. The change is made to the caller's list
        // itself.
        Iterator<PropertyDefinition> propertyItr = enterprisePropertyDefinitionList.iterator();
        while(propertyItr.hasNext())
        {
            PropertyDefinition propertyDefinition = propertyItr.next();
            if (!propertyDefinition.getCategory().equals(category))
            {
                propertyItr.remove();
            }

        }
    }
    
    /**
     * Removes every definition whose name differs from the requested one, keeping that name in all
     * categories.
     */
    private void filterEnterprisePropertyDefByName(List<PropertyDefinition> enterprisePropertyDefinitionList,
        String propertyName)
    {
        Iterator<PropertyDefinition> propertyItr = enterprisePropertyDefinitionList.iterator();
        while(propertyItr.hasNext())
        {
            PropertyDefinition propertyDefinition = propertyItr.next();
            if (!propertyDefinition.getName().equals(propertyName))
            {
                propertyItr.remove();
            }
        }
    }

    /**
     * Keeps only the definition whose category and name both equal the requested ones.
     */
    private void 
    filterEnterprisePropertyDefByNameAndCategory(List<PropertyDefinition> enterprisePropertyDefinitionList, 
                                                 String category, String propertyName)
    {
        Iterator<PropertyDefinition> propertyItr = enterprisePropertyDefinitionList.iterator();
        while(propertyItr.hasNext())
        {
            PropertyDefinition propertyDefinition = propertyItr.next();
            // A definition is dropped when either its category or its name differs.
            if (!propertyDefinition.getCategory().equals(category) ||
                !propertyDefinition.getName().equals(propertyName))
            {
                propertyItr.remove();
            }

        }
    }

    /**
     * Displays the value (single value or grouped values)
     * of a specified property to the console.
     * @param property The property to display.
     * @param context The context.
     */
    private void displayProperty(Property property, String context)
    {
        writeMessage("PROPERTY_IDENTITY", property.getName(), property.getCategory(), context);
        if (!property.getValue().isEmpty())
        {
            for (String value : property.getValue())
            {
                writeMessage("PROPERTY_VALUE", value);
            }
        }
        if (!property.getValues().isEmpty())
        {
            for (Values values : property.getValues())
            {
                writeMessage("PROPERTY_GROUP", values.getGroup());
                for (String value : values.getValue())
                {
                    writeMessage("PROPERTY_VALUE", value);
                }
            }
        }
        writeMessage("");
    }
    
    /**
     * Displays the properties of each source as a table
     * with name, category and value columns.
     * @param propertyMap The properties keyed by their source.
     */
    private void displayProperty(Map<String, ArrayList<Property>> propertyMap)
    {
        // Prints one framed table per source. The table is a header block of dotted and solid
        // lines, a "Source:" line and a column header line, followed by one row per property.
        for (Map.Entry<String, ArrayList<Property>> entry : propertyMap.entrySet())
        {
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_DOTTED_LINE");
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_SOURCE",
                                      DISPLAY_CONFIG_HEADER_SOURCE + entry.getKey());
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_COLUMNS", DISPLAY_CONFIG_HEADER_COL_NAME, 
                                      DISPLAY_CONFIG_HEADER_COL_CATEGORY, 
                                      DISPLAY_CONFIG_HEADER_COL_VALUE);
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");

            ArrayList<Property> properties = entry.getValue();
            
            // Sorts the source's list in place by category only; Collections.sort is stable, so
            // properties of the same category keep their insertion order.
            Collections.sort(properties, new Comparator<Property>()
            {
                @Override
                public int compare(Property property1, Property property2)
                {
                    return property1.getCategory().compareTo(
                        (property2.getCategory()));
                }
            });

            for (Property property : properties)
            {
                // Only properties with ungrouped values get a row. A property whose values are all
                // in groups prints nothing here.
                if (property.getValue() != null && !property.getValue().isEmpty())
                {
                    // Joins the values with commas and strips the trailing comma. Example:
                    // ["a","b"] builds "a,b," and prints "a,b"; a single empty string builds ","
                    // and prints "".
                    StringBuilder values = new StringBuilder();
                    
                    for (String value : property.getValue())
                    {
                        values.append(value);
                        values.append(",");
                    }
                    
                    String finalValues = "";
                    if (values.length() > 0)
                    {
                        finalValues = values.substring(0, values.length() - 1);
                    }
                    
                    writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_VALUES", property.getName(),
                                              property.getCategory(), finalValues);
                }
            }
            writeDisplayConfigMessage("DISPLAY_CONFIG_HEADER_LINE");
            // Blank line separating this source's table from the next.
            writeMessage("");
        }
    }

    /**
     * Validates the specified string as a boolean.
     * That is, if this string is "true" or "1" or "false" or "0"
     * ("true" and "false" case-insensitive), true is returned.
     * @param value  The string to test.
     * @return Boolean true if valid boolean, false otherwise.
     */
    private boolean isValidateBooleanValue(String value)
    {
        // Accepts "true" and "false" in any case and exactly "0" or "1". Example: "TRUE" passes,
        // while "yes" and "01" fail; a null value fails every comparison and so returns false.
        if (Boolean.FALSE.toString().equalsIgnoreCase(value) ||
            Boolean.TRUE.toString().equalsIgnoreCase(value) || "0".equals(value) || "1".equals(value))
        {
            return true;
        }
        return false;
    }

    /**
     * Validates the specified string as an integer.
     * That is, if this string can be parsed as an integer, true is returned.
     * @param value  The string to test.
     * @return Boolean true if valid integer, false otherwise.
     */
    private boolean isValidateIntegerValue(String value)
    {
        try
        {
            // Accepts anything Integer.parseInt accepts, such as "-5" or "+5". Values outside the
            // int range, such as "2147483648", throw NumberFormatException and return false.
            Integer.parseInt(value);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    /**
     * Validates the specified string as a URI.
     * @param value  The string to test.
     * @return Boolean true if valid URI, false otherwise.
     */
    private boolean isValidateUriValue(String value)
    {
        try
        {
            // URI.create throws IllegalArgumentException on a syntax error, so a string with a
            // space fails; relative references such as "abc" are accepted.
            URI.create(value);
            return true;
        }
        catch (IllegalArgumentException ex)
        {
            return false;
        }
    }

    /**
     * Makes the property.
     * @param properties The properties document.
     * @param context The context.
     * @param propertyName  The property name.
     * @param category The property category.
     * @param group The property group.
     * @param value The property value.
     * @return Properties The property.
     */
    private Properties makeProperties(Properties properties, String context, String propertyName,
                                      String category, String group, String[] value)
    throws CommandLineException
    {
        // The copied list is used only as an argument to the added-value messages. The array
        // itself is used when the values are stored.
        List<String> valueList = new ArrayList<String>();
        if (value != null)
        {
            for (String val : value)
            {
                valueList.add(val);
            }
        }


        // Without an existing document a new configuration Properties is created and bound to the
        // context's portable expression; otherwise the given object is changed in place and
        // returned.
        Properties newProperties;
        if (null == properties)
        {
            newProperties = new Properties();
            newProperties.setType(PropertiesType.CONFIGURATION);
            ResourcePattern pattern = new ResourcePattern(context);
            newProperties.setResource(pattern.getAbsolutePortableExpression());
        }
        else
        {
            newProperties = properties;
        }

        boolean found = false;
        Property foundProperty = null;
        // Finds the first property with exactly this name and category; a null value means unset
        // and a non-null value means set.
        for (Property property : newProperties.getProperty())
        {
            if (property.getName().equals(propertyName) && property.getCategory().equals(category))
            {
                found = true;
                foundProperty = property;
                break;
            }
        }
        if (found)
        {
            if (value == null)
            {
                // Case: TENANT_UNSET.
                // Remove property.
                newProperties.getProperty().remove(foundProperty);
                // Unset with a group removes only that group; ungrouped values and other groups
                // stay. The property is removed from the list first and added back, so it ends up
                // last in the document.
                if (null != group)
                {
                    Values valuesToRemove = null;
                    for (Values values : foundProperty.getValues())
                    {
                        // Group names are compared exactly. A missing group only produces
                        // PROPERTY_GROUP_NOT_FOUND and leaves the property unchanged.
                        if (values.getGroup().equals(group))
                        {
                            valuesToRemove = values;
                            break;
                        }
                    }
                    if (null != valuesToRemove)
                    {
                        foundProperty.getValues().remove(valuesToRemove);
                        writeMessage("PROPERTY_GROUP_REMOVED", group, propertyName, category);
                    }
                    else
                    {
                        writeMessage("PROPERTY_GROUP_NOT_FOUND", group, propertyName, category);
                    }
                    newProperties.getProperty().add(foundProperty);
                }
                else
                {
                    // Unset without a group clears both the ungrouped values and all groups, so
                    // the check below always removes the property in this case.
                    foundProperty.getValue().clear();
                    foundProperty.getValues().clear();
                    writeMessage("PROPERTY_VALUE_REMOVED", propertyName, category);
                    
                    newProperties.getProperty().add(foundProperty);
                }
                // A property left with neither ungrouped values nor groups is removed from the
                // document; a document left with no properties at all is deleted.
                if ((foundProperty.getValue() == null || foundProperty.getValue().isEmpty()) &&
                    (foundProperty.getValues() == null || foundProperty.getValues().isEmpty()))
                {
                    newProperties.getProperty().remove(foundProperty);
                    writeMessage("PROPERTY_REMOVED",
                                                   foundProperty.getName(),
                                                   foundProperty.getCategory());
                }
                if (newProperties.getProperty().isEmpty())
                {
                    return null;
                }
            }
            else
            {
                // Case: TENANT_SET.
                // Add to existing property.
                newProperties.getProperty().remove(foundProperty);
                // Set with a group replaces that group wholesale. Example: group g held [a,b];
                // setting g to [c] leaves g as [c], added after the other groups.
                if (group != null)
                {
                    Values valuesToRemove = null;
                    for (Values values : foundProperty.getValues())
                    {
                        if (values.getGroup().equals(group))
                        {
                            // Group found,  so it has to be replaced with new settings.
                            valuesToRemove = values;
                            break;
                        }
                    }
                    if (null != valuesToRemove)
                    {
                        foundProperty.getValues().remove(valuesToRemove);
                    }
                    // Add the group with the new values.
                    Values values = new Values();
                    values.setGroup(group);
                    for (String val : value)
                    {
                        values.getValue().add(val);
                    }
                    foundProperty.getValues().add(values);
                    writeMessage("PROPERTY_GROUP_ADDED", valueList, group, propertyName, category);
                }
                else
                {
                    // Set without a group appends to the existing values rather than replacing
                    // them. For single-valued properties, setConfiguration and
                    // setBootstrapConfiguration clear the old values before calling here, so the
                    // append becomes a replacement. Example: multi-valued [a] plus [b] gives
                    // [a,b].
                    for (String val : value)
                    {
                        foundProperty.getValue().add(val);
                    }
                    writeMessage("PROPERTY_VALUE_ADDED", valueList, propertyName, category);
                }
                // Re-adding after the earlier remove keeps one copy of the property but moves it
                // to the end of the document.
                newProperties.getProperty().add(foundProperty);
            }
        }
        else
        {
            // Unsetting a property the document does not hold changes nothing; the same object, or
            // a new empty document, is returned and still written back by callers.
            if (value == null)
            {
                // Case: TENANT_UNSET.
                // NO-OP.
                return newProperties;
            }
            else
            {
                // Case: TENANT_SET.
                // Add to new property.
                Property property = new Property();
                // A new property gets PROPERTY_ADDED before the message for its values, so the two
                // messages arrive in that order.
                property.setName(propertyName);
                property.setCategory(category);
                writeMessage("PROPERTY_ADDED", propertyName, category);
                if (null == group)
                {
                    for (String val : value)
                    {
                        property.getValue().add(val);
                    }
                    writeMessage("PROPERTY_VALUE_ADDED", valueList, propertyName, category);
                }
                else
                {
                    // A grouped value creates the property with just that one group; the ungrouped
                    // value list stays empty.
                    Values values = new Values();
                    values.setGroup(group);
                    for (String val : value)
                    {
                        values.getValue().add(val);
                    }
                    property.getValues().add(values);
                    writeMessage("PROPERTY_GROUP_ADDED", valueList, group, propertyName, category);
                }
                newProperties.getProperty().add(property);
            }
        }

        return newProperties;
    }

    /**
     * Sets the configuration for the requested context.
     * @param context The context to configure.
     * @param category The category for the property to set.
     * @param propertyName The name of the property to set.
     * @param group The group for the property to set.
     * @param value The value for the property to set.
     * @return List&lt;String&gt; The messages.
     * @throws CommandLineException
     */
    public List<String> setConfiguration(String context, String category, String propertyName,
                                         String group, String[] value)
    throws CommandLineException
    {
        // Delegates with raiseError true, so any validation failure raises a CommandLineException
        // instead of being returned as a message.
        return setConfiguration(context, category, propertyName, group, value, true);
    }

    /**
     * Sets the configuration for the requested context.
     * If raiseError is set to false, set configuration command does not raise 
     * exception in case of any validation failure. This flag is added to cater 
     * scenarios where select of complusory property and setting value to it is 
     * mandatory before restore operation.
     * @param context The context to configure.
     * @param category The category for the property to set.
     * @param propertyName The name of the property to set.
     * @param group The group for the property to set.
     * @param value The value for the property to set.
     * @param raiseError This flag indicates to raise exception or not.
     * @return List&lt;String&gt; The messages.
     * @throws CommandLineException
     */
    public List<String> setConfiguration(String context, String category, String propertyName,
                                         String group, String[] value, boolean raiseError)
    throws CommandLineException
    {
        LOGGER.entering(CLASSNAME, "setConfiguration",
                        new Object[] { context, category, propertyName, group, value });

        List<String> messages = null;
        try
        {
            // A null context, or one that validateOrCreateContext rejects by returning false,
            // raises WSM-15092. A context of the wrong shape throws inside validateOrCreateContext
            // itself.
            if (context != null)
            {
                if (context == null || validateOrCreateContext(context))
                {

                    ResourcePattern pattern = new ResourcePattern(context);
                    SearchCriterion propertiesSearchCriterion =
                        new SearchCriterion(SearchConstants.DOCUMENT_TYPE_CONFIGURATION,
                                            pattern.getAbsolutePortableExpression());

                    // With no category, name, group or values the whole document is deleted. If no
                    // document exists this branch is skipped and validateProperty then finds no
                    // definition for null name and category, reporting both as invalid.
                    if (null == category && null == propertyName && null == group &&
                        (null == value || value.length == 0))
                    {
                        // Case: DELETE_PROPERTIES.
                        Set<String> propertyDocumentNames =
                            retrieveDocumentNames(new SearchExpression().add(propertiesSearchCriterion));

                        if (!propertyDocumentNames.isEmpty())
                        {
                            // Attempt to delete properties document.
                            try
                            {
                                // Deletes by the search criterion string and returns at once, so
                                // no property validation runs for a document delete.
                                getManager().deleteDocuments(propertiesSearchCriterion.getString());
                                writeMessage("PROPERTY_DOCUMENT_DELETED", context);
                                return flushMessages();
                            }
                            catch (Exception ex)
                            {
                                throw new CommandLineException("WSM-15023", ex);
                            }
                        }
                    }

                    // Validation runs before the document is read. A null result means validation
                    // failed with raiseError false; the messages explaining why are returned.
                    PropertyDefinition matchingPropertyDefinition = 
                        validateProperty(category, propertyName, group, value, null, raiseError);
                    
                    if (null == matchingPropertyDefinition)
                    {
                        return flushMessages();
                    }
                    /**
                     * Step 1: Check if any properties document exists.
                     */
                    String propertiesDocumentString = retrieveDocument(propertiesSearchCriterion);
                    Properties propertiesDocument = null;
                    // An unset request for a context with no document has nothing to remove, so
                    // the method reports NO_OPERATION_PERFORMED and returns.
                    if (null == propertiesDocumentString && null == value)
                    {
                        // Properties document does not exist to remove property from.
                        writeMessage("NO_OPERATION_PERFORMED", context);
                        return flushMessages();
                    }
                    
                    if (null != propertiesDocumentString)
                    {
                        try
                        {
                            propertiesDocument = (Properties) getResourceMarshaller().unmarshal(propertiesDocumentString,
                                                                                                Properties.class);
                        }
                        catch (JAXBException e)
                        {
                            throw new CommandLineException("WSM-15022", e);
                        }
                    }
                    
                    // Prepares the existing property before makeProperties: a single-valued
                    // property with values is cleared so the new value replaces it. Example:
                    // existing "30" and new "60" end as ["60"] rather than ["30","60"].
                    if (null != propertiesDocument)
                    {
                        for (Property property : propertiesDocument.getProperty())
                        {
                            if (property.getName().equals(propertyName) &&
                                property.getCategory().equals(category))
                            {

                                // Reached for unset as well. Clearing there is harmless because
                                // makeProperties clears the values again.
                                if (!property.getValue().isEmpty() && !matchingPropertyDefinition.isMultiple())
                                {
                                    property.getValue().clear();
                                    break;
                                }
                                else
                                {
                                    // Case: SAME_PROPERTY_VALUE_ALREADY_CONFIGURED.
                                    boolean foundDupValue = false;
                                    // Multi-valued properties, or properties without ungrouped
                                    // values, are checked for duplicates ignoring case. Example:
                                    // configured ["a","B"] and given ["b","c"] report "b" and
                                    // write nothing, so "c" is not added either.
                                    List<String> dupValue = new ArrayList<String>();
                                    for (String configuredprop : property.getValue())
                                    {
                                        if (null != value && value.length > 0)
                                        {
                                            for (String givenValue : value)
                                            {
                                                if (configuredprop.equalsIgnoreCase(givenValue))
                                                {
                                                    foundDupValue = true;
                                                    dupValue.add(givenValue);
                                                }
                                            }
                                        }
                                    }

                                    if (foundDupValue)
                                    {
                                        writeMessage("SAME_PROPERTY_VALUE_ALREADY_CONFIGURED",
                                                                       propertyName, dupValue);
                                        return flushMessages();
                                    }
                                }
                            }
                        }
                    }

                    // The null check below depends on makeProperties returning null only when the
                    // document has no properties left.
                    Properties newProperties =
                        makeProperties(propertiesDocument, context, propertyName, category, group, value);

                    // The last property was removed, so the now empty document is deleted instead
                    // of being written back.
                    if (newProperties == null)
                    {
                        // Case: DELETE_PROPERTY.
                        // Attempt to delete properties document.
                        SearchExpression expression = new SearchExpression();
                        expression.add(propertiesSearchCriterion);
                        try
                        {
                            getManager().deleteDocuments(expression.getString());
                            writeMessage("PROPERTY_DOCUMENT_DELETED", context);
                        }
                        catch (Exception ex)
                        {
                            throw new CommandLineException("WSM-15023",
                                                           ex);
                        }

                    }
                    else
                    {
                        // Case: UPDATE_PROPERTIES.
                        // Attempt to update properties document.
                        List<String> toBeWritten = new ArrayList<String>();

                        try
                        {
                            toBeWritten.add(getResourceMarshaller().marshal(newProperties));
                        }
                        catch (JAXBException e)
                        {
                            throw new CommandLineException("WSM-15021", e);
                        }

                        try
                        {
                            getManager().writeDocuments(null, toBeWritten, "WRITE_ALWAYS");

                            if (null != propertiesDocumentString)
                            {
                                writeMessage("PROPERTY_DOCUMENT_UPDATED", context);
                            }
                            else
                            {
                                writeMessage("PROPERTY_DOCUMENT_CREATED", context);
                            }
                        }
                        catch (Exception ex)
                        {
                            throw new CommandLineException("WSM-15026",ex);
                        }
                    }
                }
                else
                {
                    throw new CommandLineException("WSM-15092", context);
                }
            }
            else
            {
                throw new CommandLineException("WSM-15092", context);
            }
            messages = flushMessages();
        }
        finally
        {
            // Logged in finally; messages stays null when an early return or an exception left the
            // try block.
            LOGGER.exiting(CLASSNAME, "setConfiguration", messages);
        }
        return messages;
    }
    
    /**
     * Restores token issuer trust names from a backup zip. A missing, empty or directory path
     * produces INVALID_FILE as a message, not an exception. Any exception during the restore is
     * raised as WSM-15159 carrying only the original exception's message text.
     */
    public List<String> restoreTrustConfiguration(String bkpFile) throws CommandLineException
    {
        LOGGER.entering(CLASSNAME, "restoreTrustConfiguration", new Object[] { bkpFile });
        List<String> messages = null;
        try
        {   
            messages = new ArrayList<String>();
            
            if(null != bkpFile && !bkpFile.isEmpty())
            {
                File file = new File(bkpFile);
                // Only an existing regular path proceeds. The zip format is checked later, when
                // ZipFile opens the file, and a bad archive surfaces through the outer catch.
                if (file.exists() && !file.isDirectory())
                {
                    if (LOGGER.isLoggable(Level.FINEST))
                    {
                        LOGGER.finest("bkpFile : " + bkpFile + " validation passed. " +
                                      "Calling reset and merge operations.");
                    }
                    
                    // The reset-and-merge messages come first, followed by the finishing message.
                    messages.addAll(resetAndMergeTrustConfiguration(file));
                    messages.add(getLocalisedMessage("FINISHED_RESTORE_DOCUMENTS"));
                    LOGGER.exiting(CLASSNAME, "restoreTrustConfiguration", messages);
                }
                else
                {   
                    if (LOGGER.isLoggable(Level.FINEST))
                    {
                        LOGGER.finest("bkpFile : " + bkpFile + " specified either doesnt" +
                                      " exist or is a directory.");
                    }
                    messages.add(getLocalisedMessage("INVALID_FILE"));
                }
            }
            else
            {   
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.finest("bkpFile : " + bkpFile + " specified is either null" +
                                  " or empty.");
                }
                messages.add(getLocalisedMessage("INVALID_FILE"));
            }            
        }        
        catch (Exception ex)
        {
            throw new CommandLineException("WSM-15159", ex.getMessage());
        }
        return messages;
    }
    
    /**
     * API used by restore trust configuration cli operation.
     * This API collects the configuration documents from the backup zip file,
     * resets the token issuer trust names in all configuration documents and
     * then sets them again from the backed up configuration documents.
     * 
     * @param file The backup zip file.
     * 
     * @return List&lt;String&gt; The messages.
     * 
     */
    private List<String> resetAndMergeTrustConfiguration(File file)
    throws CommandLineException, IOException, ZipException, JAXBException,
    URISyntaxException
    {
        // Collects the names of configuration entries in the backup zip, clears the trust name in
        // every stored configuration document, then sets names from the backed-up documents. The
        // zip is closed in finally after both steps.
        LOGGER.entering(CLASSNAME, "resetAndMergeTrustConfiguration", new Object[] { file });
        
        List<String> messages = new ArrayList<String>();
        if(null != file)
        {
            messages.add(getLocalisedMessage("RESET_AND_SET_OPERATIONS_STARTED"));
        }
        
        // Opened here and kept open until both steps finish, because setTrustEntriesInConfigDoc
        // reads the entry contents from it.
        ZipFile zipFile = new ZipFile(file);
        Set<String> configDocs = new HashSet<String>();
        for (Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
             entries.hasMoreElements(); )
        {
            ZipEntry entry = entries.nextElement();
            
            // An entry counts when it is a file whose name starts with the ADF config type, the
            // platform separator and the configuration type, in that order.
            boolean isDocOfInterest = 
                entry != null && 
                !entry.isDirectory() && 
                    (entry.getName().startsWith(SearchConstants.DOCUMENT_TYPE_ADFCONFIG + 
                                              File.separator + 
                                              SearchConstants.DOCUMENT_TYPE_CONFIGURATION));
            
            if(isDocOfInterest)
            {
                configDocs.add(entry.getName());
            }
        }
        // The order matters: after the reset, contexts that are absent from the backup end up with
        // no trust name, and contexts in the backup get exactly the backed-up names.
        try
        {
            /*
             * Step1 : Reset trust-entries to nothing in all Configuration documents
             */
            messages.addAll(resetTrustEntriesInConfigDoc());

            /*
             * Step2 : Set trust-entries to trust-name in Configuration document
             */
            messages.addAll(setTrustEntriesInConfigDoc(configDocs, zipFile));
        }
        finally
        {
            zipFile.close();
        }
        
        LOGGER.exiting(CLASSNAME, "resetAndMergeTrustConfiguration");
        return messages;
    }
    
    /**
     * API used by restore trust configuration cli operation.
     * This API retrieves all the configuration documents and unsets the
     * token issuer trust name property in each of them.
     * 
     * @return List&lt;String&gt; The messages.
     * 
     */
    private List<String> resetTrustEntriesInConfigDoc()
    throws CommandLineException
    {
        LOGGER.entering(CLASSNAME, "resetTrustEntriesInConfigDoc");
        List<String> messages = new ArrayList<String>();

        // Search over the configuration document type, used to fetch every stored configuration
        // document with its contents keyed by name.
        SearchCriterion propertiesSearchCriterion =
            new SearchCriterion(SearchConstants.DOCUMENT_TYPE_CONFIGURATION, true,
                                null, null);

        SearchExpression expression = new SearchExpression().add(propertiesSearchCriterion);
        
        Map<String,String> docs = retrieveDocuments(expression);
        // With no documents found, only INVALID_CONFIGURATION_DOCUMENTS is reported and no reset
        // is attempted.
        if(docs != null && !docs.isEmpty())
        {
            String document = null;
            for (String docRp : docs.keySet()) {
                document = docs.get(docRp);
                if(null != document && !document.isEmpty())
                {
                    // The document string is turned into Properties by the inherited
                    // getProperties; its resource expression serves as the context for the unset
                    // below.
                    Properties properties = getProperties(document);
                    // Reset document for updation
                    // Write message to output as RESET_OPERATION executing for 
                    // End point name corresponding to properties.getResource ()
                    messages.add(getLocalisedMessage("RESET_OPERATION_STARTED",
                                                                     properties.getResource().toString()));
                    // Unsets TokenIssuerTrust/name through the public setConfiguration with
                    // raiseError true, so a validation failure aborts the restore. The list it
                    // returns is not added to this method's messages.
                    setConfiguration(properties.getResource (), 
                                     "TokenIssuerTrust", 
                                     "name", null, null);
                }

                else
                {
                    // An empty or null document gets a failure message and a SEVERE log entry, and
                    // the loop continues with the next document.
                    messages.add(getLocalisedMessage("RESET_OPERTAION_FAILED", document));
                    
                    // Should never happen as only documents of type
                    // SearchConstants.DOCUMENT_TYPE_CONFIGURATION are retrieved
                    if (LOGGER.isLoggable(Level.SEVERE))
                    {
                        LOGGER.severe("Error triggering reset configuration for document " +
                                      document);
                    }
                }                
            }
            
            // The completion message is added once, after every document has been tried.
            messages.add(getLocalisedMessage("RESET_OPERATION_COMPLETED"));
            LOGGER.exiting(CLASSNAME, "resetTrustEntriesInConfigDoc");
        }
        else
        {            
            messages.add(getLocalisedMessage("INVALID_CONFIGURATION_DOCUMENTS"));
        }
        return messages;
    }
    
    /**
     * API used by restore trust configuration cli operation.
     * This API is called by resetAndMergeTrustConfiguration API for each 
     * configuration document in the zip file.
     * 
     * @param configDocs The names of the configuration document entries.
     * @param zipFile The backup zip file.
     * 
     * @return List&lt;String&gt; The messages.
     * 
     */
    private List<String> setTrustEntriesInConfigDoc(Set<String> configDocs,
                                                    ZipFile zipFile)
    throws CommandLineException, IOException, JAXBException, 
           URISyntaxException
    {
        LOGGER.entering(CLASSNAME, "setTrustEntriesInConfigDoc", new Object[]{configDocs, zipFile});
        List<String> messages = new ArrayList<String>();
        // For each backed-up configuration entry, the bytes are decoded with the platform default
        // charset and parsed, and the trust names found become the new value of
        // TokenIssuerTrust/name for that document's resource.
        for(String configDoc : configDocs)
        {                               
            // Get TokenIssuerTrust document name and Resource
            // from configuration document
            ZipEntry entry = zipFile.getEntry(configDoc);
            
            String doc = new String (getZipEntryData(zipFile, entry));
            if(null != doc && !doc.isEmpty())
            {
                Properties properties = getProperties(doc);
                // Null when the backed-up document has no such property. setConfiguration then
                // treats the call as an unset, which the reset has already done.
                String[] names = getTokenIssuerTrustName(properties);
            
                // Arrays.toString renders a null array as "null" in the message.
                messages.add(getLocalisedMessage("SET_OPERATION_STARTED",
                                                                 Arrays.toString(names)));
                
                //Set Configuration of trust-entries
                setConfiguration(properties.getResource(),
                                 "TokenIssuerTrust",
                                 "name", null, names);
            }
            else
            {
                messages.add(getLocalisedMessage("SET_OPERATION_FAILED", doc));
                
                if (LOGGER.isLoggable(Level.SEVERE))
                {
                    LOGGER.severe("Error triggering set configuration for doc " + doc);
                }
            }
        }
        
        messages.add(getLocalisedMessage("SET_OPERATION_COMPLETED"));
        LOGGER.exiting(CLASSNAME, "setTrustEntriesInConfigDoc");
        return messages;
    }
    
    /**
     * API used by restore trust configuration cli operation.
     * This API used to get token issuer trust name from configuration
     * document.
     * 
     * @param properties The configuration document.
     * 
     * @return tokenissuertrust name
     * 
     */
    private String[] getTokenIssuerTrustName(Properties properties)
    {
        // Takes the ungrouped values of the first TokenIssuerTrust/name property as an array;
        // grouped values are ignored. Returns null for null input or when no such property exists.
        LOGGER.entering(CLASSNAME, "getTokenIssuerTrustName", properties);
        String[] value = null;
        if(null != properties)
        {
            for(Property property : properties.getProperty())
            {
                if("name".equals(property.getName()) &&
                   "TokenIssuerTrust".equals(property.getCategory()) &&
                   null != property.getValue())
                {
                    // toArray with a presized array copies the values, so later changes to the
                    // returned array do not touch the property.
                    value = property.getValue().toArray(new String[property.getValue().size()]);
                    break;
                }
            }
        }
        else
        {
            if (LOGGER.isLoggable(Level.SEVERE))
            {
                LOGGER.severe("Error getting token Issuer Trust name due to null doc properties ");
            }
        }
        LOGGER.exiting(CLASSNAME, "getTokenIssuerTrustName", new Object[]{value});
        return value;
    }
   

    /**
     * Validates a context by ensuring that it consists of a platform part
     * and a domain name part, and then ensuring that the required
     * domain document exists, or if not, creating it.
     *
     * @param context  The context to validate.
     * @return boolean true if context is successfully validated else false.
     */
    private boolean validateOrCreateContext(String context)
    throws CommandLineException
    {
        // The context must split on "/" into exactly three parts: empty, platform, domain.
        // Example: "/soa/MyDomain" gives ["", "soa", "MyDomain"]; "soa/MyDomain" gives two parts
        // and throws. A trailing slash is accepted, since String.split drops trailing empty
        // strings.
        boolean status = false;

        String[] terms = context.split("/");
        if (terms.length != 3)
        {
            throw new CommandLineException("WSM-15092", context);
        }
        
        // Ensure that the required policy domain document exists.
        // If it doesn't exist, then create the document.
        ResourceModel model = retrieveModel("Domain");
        Map<String,String> fields = new HashMap<String,String>(2);
        // The platform field holds getPlatformName applied to the platform part; the empty-string
        // key carries the domain name for the instance search.
        fields.put("platform", getPlatformName(terms[1]));
        fields.put("", terms[2]);
        SearchCriterion criterion = model.instances(fields, true);
        Set<String> names = retrieveDocumentNames(new SearchExpression().add(criterion));
        // No matching domain document: the empty-string key is removed, because the name is passed
        // to newResource separately, and a new domain resource is written with WRITE_NEW.
        if (names.isEmpty())
        {
            fields.remove("");
            Resource resource = model.newResource(terms[2], fields);
            List<String> documents = new ArrayList<String>(1);
            try
            {
                documents.add(getResourceMarshaller().marshal(resource));
            }
            catch (JAXBException e)
            {
                throw new CommandLineException("WSM-15021", e);
            }
            if (!documents.isEmpty())
            {
                try
                {
                    getManager().writeDocuments(null, documents, "WRITE_NEW");
                    status = true;
                }
                catch (Exception ex)
                {
                    throw new CommandLineException("WSM-15026",ex);
                }
            }
        }
        else if (names.size() == 1)
        {
            status = true;
        }
        
        return status;
    }

    /**
     * Validate the values of a property to ensure they conform to the 
     * defined type.
     * @param values The values to validate.
     * @param valueType The type.
     * @return List<String> The invalid values.
     */
    private List<String> validatePropertyValues(String[] values, ValueType valueType)
    {
        // Returns the values that do not fit the type, empty when all fit; a null array yields an
        // empty list.
        List<String> invalidValues = new ArrayList<String>();

        if (null == values)
        {
            return invalidValues;
        }

        for (String propVal : values)
        {
            // INTEGER and INTERVAL use the same integer check and URI values are syntax-checked.
            // Any other type falls to default and is accepted unchecked. Example: INTEGER with
            // ["5","x"] returns ["x"].
            switch (valueType)
            {
            case BOOLEAN:
                if (!isValidateBooleanValue(propVal))
                {
                    invalidValues.add(propVal);
                }
                break;

            case INTEGER:
                if (!isValidateIntegerValue(propVal))
                {
                    invalidValues.add(propVal);
                }
                break;

            case INTERVAL:
                if (!isValidateIntegerValue(propVal))
                {
                    invalidValues.add(propVal);
                }
                break;

            case URI:
                if (!isValidateUriValue(propVal))
                {
                    invalidValues.add(propVal);
                }
                break;

            default:
                break;
            }
        }

        return invalidValues;
    }
    
    /**
     * Sets the bootstrap configuration for the requested context.
     * @param domainHome The domain home directory.
     * @param propertyContext  The context to configure.
     * @param propertyCategory The Category name
     * @param propertyName The property name
     * @param propertyGroup The group of the property
     * @param propertyValue The property value
     * @return List&lt;String&gt; The messages.
     * @throws CommandLineException
     */
    public List<String> setBootstrapConfiguration(String domainHome, String propertyContext, String propertyCategory,
            String propertyName, String propertyGroup, String[] propertyValue)
    throws CommandLineException
    {
        // Delegates with raiseError true, so validation failures throw instead of only producing
        // messages.
        return setBootstrapConfiguration(domainHome, propertyContext, propertyCategory, propertyName, 
                                         propertyGroup, propertyValue, true);
    }
    
    /**
     * Sets the bootstrap configuration for the requested context.
     * If raiseError is set to false, set configuration command does not raise 
     * exception in case of any validation failure. This flag is added to cater 
     * scenarios where select of complusory property and setting value to it is 
     * mandatory before restore operation.
     * @param domainHome The domain home directory.
     * @param propertyContext  The context to configure.
     * @param propertyCategory The Category name
     * @param propertyName The property name
     * @param propertyGroup The group of the property
     * @param propertyValue The property value
     * @param raiseError This flag indicates to raise exception or not.
     * @return List&lt;String&gt; The messages.
     * @throws CommandLineException
     */
    public List<String> setBootstrapConfiguration(String domainHome,  String propertyContext, String propertyCategory,
            String propertyName, String propertyGroup, String[] propertyValue, boolean raiseError)
    throws CommandLineException
    {
        LOGGER.entering(CLASSNAME, "setBootstrapConfiguration",
                        new Object[] { domainHome, propertyContext, propertyCategory, propertyName, propertyGroup,
                                       propertyValue });
        
        // A null or blank domain home is rejected before any file access.
        if (null == domainHome || domainHome.trim().isEmpty())
        {
            throw new CommandLineException("WSM-15145");
        }

        File domainConfigDir = new File(domainHome + File.separator + FMWCONFIG_PATH);

        // Only the config folder is checked here. A missing wsm-config.xml surfaces later as
        // FileNotFoundException and is reported as WSM-15137.
        if (!domainConfigDir.exists())
        {
            // non-existent domain path specified
            throw new CommandLineException("WSM-15146", domainHome);
        }
        
        try 
        {
            // Validation uses the enterprise default resource from the seed policy jar instead of
            // a repository lookup. The jar entry path is META-INF, the resource type, the
            // upper-cased first ENTERPRISE_DEFAULT element and then its second element.
            JarFile seedJar = DocumentManagerUtil.loadSeedPolicyJar();

            // Get the default instance for enterprise domain
            ZipEntry defaultEnterpriseEntry =
                seedJar.getEntry("META-INF/" +
                                 SearchConstants.DOCUMENT_TYPE_RESOURCE +
                                 "/" + ResourceConstants.SeedInstance.ENTERPRISE_DEFAULT[0].toUpperCase() +
                                 "/" + ResourceConstants.SeedInstance.ENTERPRISE_DEFAULT[1]);
            
            Resource defaultSeedInstance ;

            try
            {
                // An IOException reading the seed entry is raised as
                // ENTERPRISE_SEED_INSTANCE_RETRIEVAL_ERROR.
                defaultSeedInstance = (Resource) getResourceMarshaller().unmarshal(seedJar.getInputStream(defaultEnterpriseEntry),
                                                                               Resource.class);
            }
            catch (IOException e)
            {
                throw new CommandLineException("ENTERPRISE_SEED_INSTANCE_RETRIEVAL_ERROR", e);
            }
            
            // The seed instance is passed in, so validateProperty takes its definitions directly
            // from it.
            PropertyDefinition matchingPropertyDefinition = 
                    validateProperty(propertyCategory, propertyName, propertyGroup, propertyValue, 
                                     defaultSeedInstance, raiseError);
            
            if(null == matchingPropertyDefinition)
            {
                return flushMessages();
            }

            File bootstrapFile = new File(domainConfigDir, "wsm-config.xml");
            Properties bootstrapProps;
            // The input stream is closed when this block ends, before the same file is written
            // back further down.
            try (FileInputStream bootstrapIn = new FileInputStream(bootstrapFile))
            {
                bootstrapProps = (Properties) getResourceMarshaller().unmarshal(bootstrapIn, Properties.class);
            }
            if (null != bootstrapProps)
            {
                // For a matching multi-valued property, the first given value already present,
                // ignoring case, stops the command with SAME_PROPERTY_VALUE_ALREADY_CONFIGURED. A
                // single-valued property always has its old values cleared, so the append in
                // makeProperties replaces them.
                for (Property property : bootstrapProps.getProperty())
                {
                    if (property.getName().equals(propertyName) && property.getCategory().equals(propertyCategory))
                    {
                        if (matchingPropertyDefinition.isMultiple())
                        {
                            if (null != propertyValue)
                            {
                                for (String configuredprop : property.getValue())
                                {
                                    for (String givenValue : propertyValue)
                                    {
                                        if(configuredprop.equalsIgnoreCase(givenValue))
                                        {
                                            writeMessage("SAME_PROPERTY_VALUE_ALREADY_CONFIGURED",
                                                                           propertyName, givenValue);
                                            return flushMessages();
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                           // need to remove the old values as these properties are single valued
                            LOGGER.log(Level.FINEST,
                                       "Removing property value of " + property.getValue() +
                                       " for " + property.getName());
                            property.getValue().clear();
                            break;
                        }
                    }
                }
            }
            // The same makeProperties path as setConfiguration, applied to the bootstrap document
            // read from disk.
            Properties newProperties =
                makeProperties(bootstrapProps, propertyContext, propertyName, propertyCategory,
                               propertyGroup, propertyValue);
            // Marshals the whole updated document back over wsm-config.xml.
            getResourceMarshaller().marshal(newProperties, bootstrapFile);
        }
        catch(FileNotFoundException e)
        {
            // FileNotFoundException is caught before IOException because it is a subclass, and a
            // later catch for it would not compile.
            throw new CommandLineException("WSM-15137", e, this,
                                           new Object[] { e.getLocalizedMessage () });
        }
        catch (JAXBException e)
        {
            throw new CommandLineException("WSM-15022", e);
        }
        catch (IOException e)
        {
            // Any other IOException, such as one from loading the seed jar, is reported as a seed
            // instance retrieval error.
            throw new CommandLineException("ENTERPRISE_SEED_INSTANCE_RETRIEVAL_ERROR", e);
        }
        finally
        {
            LOGGER.exiting(CLASSNAME, "setBootstrapConfiguration");
        }
        return flushMessages();
    }
    
    /**
     * @param category The Category name
     * @param propertyName The property name
     * @param group The group of the property
     * @param value The property value
     * @param defaultSeedInstance The resource object
     * @param raiseError The flag to raise exception
     * @return PropertyDefinition The property definition
     * @throws CommandLineException
     */
    private PropertyDefinition validateProperty(String category, String propertyName, String group,
                                                String[] value, Resource defaultSeedInstance, boolean raiseError)
    throws CommandLineException
    {
        // Takes definitions from the given seed instance when one is supplied, otherwise from the
        // enterprise seed properties. Returns the matching definition, or null after writing
        // messages when the request is not allowed and raiseError does not cause a throw.
        Resource seedInstanceReturn = new Resource ();
        List<PropertyDefinition> enterprisePropertyDefinitionList = null;
        
        if (null == defaultSeedInstance)
        {
            enterprisePropertyDefinitionList = 
                getEnterpriseSeedProperties(seedInstanceReturn);
        }
        else
        {
            enterprisePropertyDefinitionList = defaultSeedInstance.getDefinitions().getDefinition();
        } 

        // If the propertyName exists, but propertyContext is an invalid category, we do not
        // know if user tried and failed to get the property,
        // got the propertyname right but category wrong
        // or tried to use an inexistent propertyname with an inexistent category.
        // So, gather all property names which match propertyName
        // and all (distinct) categories which match propertyCategory and display corresponding
        // validation messages.
        List<String> matchingCategoriesForName = new ArrayList<String>();
        List<String> matchingNamesForCategory = new ArrayList<String>();
        
        PropertyDefinition matchingPropertyDefinition = null;
        
        // The two lists collect exact-case matches of the name and of the category separately, and
        // only their emptiness is used later. The full match ignores case and stops the loop at
        // the first definition with both name and category equal.
        for (PropertyDefinition propertyDefinition : enterprisePropertyDefinitionList)
        {
            if (propertyDefinition.getName().equals(propertyName))
            {
                matchingCategoriesForName.add(propertyDefinition.getCategory().toLowerCase());
            }
            
            if (propertyDefinition.getCategory().equals(category))
            {
                matchingNamesForCategory.add(propertyDefinition.getName().toLowerCase());
            }

            if (propertyDefinition.getName().equalsIgnoreCase(propertyName) &&
                propertyDefinition.getCategory().equalsIgnoreCase(category))
            {
                matchingPropertyDefinition = propertyDefinition;
                break;
            }
        }
        
        // Without a match the messages tell the cases apart: unknown name, unknown category, or
        // both known but not defined together. Example: name x exists under category A, and
        // category B exists without x, gives the combination message.
        if (null == matchingPropertyDefinition)
        {
            // Inexistent Combination of category + propertyName
            
            if (matchingCategoriesForName.isEmpty())
            {
                writeMessage("PROPERTY_NAME_INVALID", propertyName);
            }
            
            if (matchingNamesForCategory.isEmpty())
            {
                writeMessage("PROPERTY_CATEGORY_INVALID", category);
            }
            
            if (!matchingCategoriesForName.isEmpty() && !matchingNamesForCategory.isEmpty())
            {
                writeMessage("INVALID_PROPERTY_NAME_CATEGORY_COMBINATION",
                             propertyName,
                             category);
            }
            
            // All the messages are written first, so they are in place before the exception is
            // thrown.
            if (raiseError)
            {
                throw new CommandLineException("INVALID_PROPERTY_NAMES_FOUND", this, new Object[] {});
            }
            return null;
        }
        
        // Read-only, group and value-count failures are passed with raiseError to
        // writeMessageOrThrowEx; if that call returns, null is returned.
        if (matchingPropertyDefinition.isReadOnly())
        {
            // Case: PROPERTY_READ_ONLY.
            writeMessageOrThrowEx("WSM-15147", raiseError, 
                                  new Object[] { matchingPropertyDefinition.getName(),
                                                 matchingPropertyDefinition.getCategory() });
            return null;
        }

        // A group may only be given for a definition marked as grouped.
        if (group != null && !matchingPropertyDefinition.isGroup())
        {
            writeMessageOrThrowEx("GROUPED_VALUES_NOT_ALLOWED", raiseError, 
                                  new Object[] { matchingPropertyDefinition.getName(),
                                                 matchingPropertyDefinition.getCategory() });
            return null;
        }

        // A null value (unset) skips the value checks. More than one value requires a multi-valued
        // definition, and every value must then fit the definition's type.
        if (value != null)
        {
            /* validate the values provided */
            if (value.length > 1 && !matchingPropertyDefinition.isMultiple())
            {
                writeMessageOrThrowEx("MULTIPLE_VALUES_NOT_ALLOWED", raiseError, 
                                      new Object[] { matchingPropertyDefinition.getName(),
                                                     matchingPropertyDefinition.getCategory() });
                return null;
            }
            List<String> invalidValues =
                validatePropertyValues(value, matchingPropertyDefinition.getType());
            if (!invalidValues.isEmpty())
            {
                // Case: VALUES_FORMAT_NOT_ALLOWED.
                writeMessageOrThrowEx("VALUES_FORMAT_NOT_ALLOWED", raiseError,
                                      new Object[] { invalidValues, matchingPropertyDefinition.getType() });
                return null;
            }
        }
        // setConfiguration later reads isMultiple from this definition to decide between replacing
        // and appending values.
        return matchingPropertyDefinition;
    }
    
    /**
     * Refresh Cache Agent
     * @param tenantName 
     * @return List&lt;String&gt; The messages.
     * @throws CommandLineException
     */
    public List<String> refreshCache (String tenantName) throws CommandLineException
    {
        // Refreshes the MDS cache first, then the agent caches. Messages from both steps are
        // returned together.
        LOGGER.entering(CLASSNAME, "refreshCache");
        //refresh the MDS cache
        refreshMDSCache ();
        //refresh the Agent
        refreshAgentCache (tenantName);
        LOGGER.exiting(CLASSNAME, "refreshCache");
        return flushMessages();
    }
    
    /**
     * Refresh Cache
     * @param tenantName
     * @throws CommandLineException
     */
    private void refreshAgentCache (String tenantName) throws CommandLineException
    {
        // ObjectName pattern; the trailing ",*" lets it match configuration manager beans that
        // carry extra key properties. queryNames with a null query applies no further filter.
        String beanName =
            "oracle.wsm:" + "type=configuration" + "," + "name=ConfigurationManagerMbean" +
            ",*";
        Iterator<ObjectName> objectNameIterator = null;
        try
        {
            // A failed query aborts the refresh with WSM-15072. Failures on single beans below
            // only produce messages, so the remaining beans are still tried.
            Set<ObjectName> objects = connection.queryNames(new ObjectName(beanName), null);
            objectNameIterator = objects.iterator();
        }
        catch (Exception e)
        {
            throw new CommandLineException("WSM-15072", e, this,
                                           new Object[] { beanName });
        }

        while (objectNameIterator != null && objectNameIterator.hasNext())
        {
            ObjectName name = objectNameIterator.next();
            try
            {
                boolean status = false;
                // A non-global tenant is passed to the refresh operation with a java.lang.String
                // signature; the global tenant calls refresh with no arguments. A false result is
                // reported as a failed refresh.
                if (!TenantUtil.isTenantGlobal(tenantName))
                {
                    status = (Boolean)connection.invoke(name, "refresh", new Object[] { tenantName }, new String[] { "java.lang.String" });
                }
                else
                {
                    status = (Boolean)connection.invoke(name, "refresh", null, null);
                }
                if (status)
                {
                    writeMessage("CACHE_REFRESH_SUCCESSFUL",
                                                   REFRESH_TYPE_AGENT, name.getKeyProperty(LOCATION));
                }
                else
                {
                    writeMessage("CACHE_REFRESH_FAILED", REFRESH_TYPE_AGENT,
                                                   name.getKeyProperty(LOCATION));
                }
            }
            catch (Exception e)
            {
                // The message names the query pattern rather than the single bean that failed; the
                // exception is logged at FINE.
                writeMessage("WSM-15153", REFRESH_TYPE_AGENT, beanName,
                             e.getLocalizedMessage());
                LOGGER.log(Level.FINE, "Error Refreshing Agent Cache", e);
            }
        }
    }
    
    /**
     * Refresh MDS Cache
     * @throws CommandLineException
     */
    private void refreshMDSCache () throws CommandLineException
    {
        // Matches MDS runtime beans of the wsm-pm application. Every clearCache call that returns
        // without an exception is reported as a success.
        String beanName =
            "oracle.mds.lcm:" + "name=MDSAppRuntime" + "," + "type=MDSAppRuntime" + "," +
            "Application=wsm-pm" + ",*";
        Iterator<ObjectName> objectNameIterator = null;
        try
        {
            Set<ObjectName> objects = connection.queryNames(new ObjectName(beanName), null);
            objectNameIterator = objects.iterator();
        }
        catch (Exception e)
        {
            throw new CommandLineException("WSM-15072", e, this,
                                           new Object[] { beanName });
        }

        while (objectNameIterator != null && objectNameIterator.hasNext())
        {
            ObjectName name = objectNameIterator.next();
            try
            {
                connection.invoke(name, "clearCache", null, null);
                writeMessage("CACHE_REFRESH_SUCCESSFUL", REFRESH_TYPE_MDS,
                                               name.getKeyProperty(LOCATION));
            }
            catch (Exception e)
            {
                writeMessage("WSM-15153", REFRESH_TYPE_MDS, beanName,
                             e.getLocalizedMessage());
                LOGGER.log(Level.FINE, "Error refreshing MDS cache", e);
            }
        }

    }

    /**
     * This is a utility method to get the Token Issuer Trust document name from the
     * properties document of the context, or from the properties configured at
     * enterprise level when the context does not configure it.
     *
     */
    public String getConfiguredTrustDocument(String context) throws CommandLineException
    {
        // Returns the first ungrouped value of TokenIssuerTrust/name from the context's document.
        // When the document is missing or lacks that property, the enterprise definition's first
        // value is returned, and null when neither has it.
        LOGGER.entering(CLASSNAME, "displayConfiguration", new Object[] { context });
        String propertyName="name", value = null;

        if (context == null)
        {
            throw new CommandLineException("WSM-15092", context);
        }

        validateContext(context);
     
        ResourceMarshaller marshaller = getResourceMarshaller();
        String propertiesDocument = null;

        ResourcePattern pattern = new ResourcePattern(context);
        SearchCriterion propertiesSearchCriterion =
            new SearchCriterion(SearchConstants.DOCUMENT_TYPE_CONFIGURATION,
                                pattern.getAbsolutePortableExpression());
        propertiesDocument = retrieveDocument(propertiesSearchCriterion);

        // With no document for the context, the search falls through to the enterprise
        // definitions.
        if (propertiesDocument != null)
        {
          Properties properties = null;
          try
          {
            properties = (Properties) marshaller.unmarshal(propertiesDocument, Properties.class);
          }catch (JAXBException e)
          {
              throw new CommandLineException("WSM-15022", e);
          }
          

        for(Property prop: properties.getProperty())
        {
        if (prop.getName().equals(propertyName) &&
          prop.getCategory().equals("TokenIssuerTrust"))
          {
          // Only the first ungrouped value is returned, even when several are configured.
          value= prop.getValue().get(0);
          return value;
          }
        }
    }
        // The enterprise fallback reads the definition's own value list, which holds the default
        // values.
        Resource seedInstanceReturn = new Resource();
        List<PropertyDefinition> enterprisePropertyDefinitionList = getEnterpriseSeedProperties(seedInstanceReturn);
        if (enterprisePropertyDefinitionList == null)
        {
            return null;
        }
        
        for (PropertyDefinition propertyDefinition : enterprisePropertyDefinitionList)
        {
                   if (propertyDefinition.getName().equals(propertyName) &&
          propertyDefinition.getCategory().equals("TokenIssuerTrust"))
          {
          value = propertyDefinition.getValue().get(0);
              return value;
          }                      
         }
    
     // Reached when no definition matches, so the result is null.
     return value ;      
   }

    /**
     * Gets the Token Issuer Trust document contents.
     * 
     * @param trustDoc
     * @return TokenIssuerTrust
     * @throws CommandLineException
     */    
    public TokenIssuerTrust getTokenIssuerTrust(String trustDoc)
        throws CommandLineException
    {
        // Looks up the token issuer trust document by name. A missing document raises WSM-15096; a
        // parse failure raises WSM-15059 with only the document name as argument.
        TokenIssuerTrustMarshaller trustMarshaller = getTokenIssuerTrustMarshaller();
        SearchCriterion docSearchCriterion = 
            new SearchCriterion(SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST, 
                                trustDoc);
        String doc = retrieveDocument(docSearchCriterion);
        if (doc == null) 
        {
            throw new CommandLineException("WSM-15096");
        }

        try 
        {
            return trustMarshaller.unmarshal(doc);
        } 
        catch (JAXBException jaxbe)
        {
            throw new CommandLineException("WSM-15059", trustDoc); 
        }                
    }

    /**
     * Update STS Trust document
     * 
     * @param doc The document to write.
     * @throws CommandLineException
     */   
    public void writeDocuments(String doc)
    throws CommandLineException
    {
        // Wraps the single document in a list and writes it with the WRITE_EXISTING mode. Any
        // Throwable, errors included, is raised as WSM-15025.
        List<String> updateDocuments = new ArrayList<String>();
        updateDocuments.add(doc);
        try
        {
            getManager().writeDocuments(null, updateDocuments, "WRITE_EXISTING");
        }
        catch (Throwable t) 
        {
            throw new CommandLineException("WSM-15025", t, this, new Object[] { });
        }    
    }

}
