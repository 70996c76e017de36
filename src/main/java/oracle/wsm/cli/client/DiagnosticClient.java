/*
 * Runs a JMX-based health check of WSM configuration on one or more servers and returns the report
 * as text. checkWSMStatus finds the configuration MBeans through the shared connection and chooses
 * which components to check. For each MBean whose server matches the optional target, it calls one
 * diagnose method per component. Each diagnose method invokes a check operation on the MBean, then
 * retrieveMessages, then retrieveDiagnosisMessages (the last only on failure for most components),
 * and appends the formatted results to a shared StringBuffer. Per-server results combine into an
 * overall pass/fail line, and the report can also be written to a file.
 */
package oracle.wsm.cli.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.common.util.WSMConstants.COMPONENT;
import oracle.wsm.resources.ResourceManager;
import oracle.wsm.security.util.TenantUtil;

/**
 * Passes null to the superclass constructor and does all MBean access through the connection given
 * to its own constructor.
 */
public class DiagnosticClient
        extends CommandLineClient {
    /**
     * Set only in the constructor and used by every query, invoke and attribute read in this
     * class.
     */
    private MBeanServerConnection connection;
    /**
     * Read by formatMessage, which falls back to the key itself when the bundle has no entry for
     * it.
     */
    private static final ResourceBundle BUNDLE = ResourceManager.getBundle("cli", Locale.getDefault());
    /**
     * ObjectName key property that names the server an MBean belongs to; when it is absent the
     * connected server's name is used instead.
     */
    private static final String LOCATION = "Location";
    private static final String CLASSNAME = DiagnosticClient.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    public DiagnosticClient(MBeanServerConnection connection) {
        super(null);
        this.connection = connection;
    }

    /**
     * Returns the whole report as a string; target limits the check to one server's MBean, days
     * only affects the PM_HISTORY check, and outfile, when not null, also receives the report.
     */
    public String checkWSMStatus(String componentValue, String address, boolean verbose, String days, String target, String outfile,
            String tenantName) throws CommandLineException {
        StringBuffer output = new StringBuffer();

        String beanName = "oracle.wsm:type=configuration,name=ConfigurationManagerMbean";
        Set<ObjectName> configMbeanObjects = getMBeansFromMBeanServer(beanName);
        // When no configuration MBean is found, the report is only the WSM-15155 message, and no
        // file is written.
        if (configMbeanObjects == null || configMbeanObjects.isEmpty()) {
            output.append(formatMessage("WSM-15155"));
        } else {
            List<COMPONENT> components = new ArrayList<COMPONENT>();
            try {
                // A null componentValue checks every component that isComponentEnabled allows,
                // which means non-protected ones only; a value that getEnum rejects with
                // IllegalArgumentException returns INVALID_COMPONENT at once, skipping the file
                // write.
                COMPONENT component = componentValue == null ? null : validateComponent(componentValue);
                if (component == null) {
                    for (COMPONENT comp : COMPONENT.values())
                        if (isComponentEnabled(comp, componentValue)) {
                            components.add(comp);
                        }
                } else
                    components.add(component);
            } catch (IllegalArgumentException ex) {
                output.append(formatMessage("INVALID_COMPONENT", componentValue));
                return output.toString();
            }

            boolean commandStatus = true;
            // Passed to the agent check so that it adds ENFORCEMENT_NOTE only when WSM_PM is not
            // also being checked.
            boolean isPMCheckRequested = components.contains(COMPONENT.WSM_PM);
            boolean isMBeanFound = false;
            for (ObjectName configMbeanObject : configMbeanObjects) {
                String mbeanObjectTarget = configMbeanObject.getKeyProperty(LOCATION);
                if (mbeanObjectTarget == null)
                    mbeanObjectTarget = getConnectedServerName();
                // MBeans from other servers are skipped when a target is given; with target
                // "srv1", only the MBean whose Location (or connected server name) equals "srv1"
                // is examined.
                if ((target != null) && !target.equals(mbeanObjectTarget)) {
                    continue;
                }

                isMBeanFound = true;
                StringBuffer serverOutput = new StringBuffer();
                // The first server block starts with one newline and each later block with three,
                // which separates servers in the report.
                if (output.length() == 0) {
                    serverOutput.append("\n");
                } else {
                    serverOutput.append("\n\n\n");
                }
                boolean targetStatus = true;
                serverOutput.append(formatMessage("HEALTH_CHECK", mbeanObjectTarget));
                for (COMPONENT component : components) {
                    serverOutput.append("\n\n");
                    switch (component) {
                        case AGENT:
                            // The &= keeps the target failed once any component fails, while the
                            // remaining components are still checked and reported.
                            targetStatus &=
                                    diagnoseAgentEnforcement(configMbeanObject, serverOutput, address, verbose, isPMCheckRequested,
                                            tenantName);
                            break;
                        case WSM_PM:
                            targetStatus &= diagnosePMConnection(configMbeanObject, serverOutput, verbose);
                            break;
                        case CREDSTORE:
                            targetStatus &=
                                    diagnoseCredStoreAndKeystoreConfiguration(configMbeanObject, serverOutput, verbose, tenantName);
                            break;
                        case PM_URL:
                            targetStatus &= diagnosePMUrlConfiguration(configMbeanObject, serverOutput, address, verbose);
                            break;
                        case PM_USER:
                            targetStatus &= diagnosePMUserConfiguration(configMbeanObject, serverOutput, null, null, verbose);
                            break;
                        case PM_HISTORY:
                            // The failure history only adds text and never affects targetStatus.
                            fetchPMConnectionFailureHistory(configMbeanObject, serverOutput, days, verbose);
                            break;
                        case OAUTH2:
                            targetStatus &=
                                    diagnoseOAuthClientConfiguration(configMbeanObject, serverOutput,
                                            verbose);
                            break;
                        default:
                    }
                }
                serverOutput.append("\n\n");

                if (targetStatus) {
                    // A passing server's details appear only when verbose, a target, or PM_HISTORY
                    // was requested; otherwise just its passed line is shown. A failing server
                    // always shows its details.
                    if (verbose || target != null || COMPONENT.PM_HISTORY.toString().equals(componentValue)) {
                        output.append(serverOutput);
                    } else {
                        output.append("\n\n");
                    }
                    output.append(formatMessage("HEALTH_CHECK_TARGET_PASSED", mbeanObjectTarget));
                } else {
                    output.append(serverOutput);
                    output.append(formatMessage("HEALTH_CHECK_TARGET_FAILED", mbeanObjectTarget));
                }
                commandStatus = commandStatus & targetStatus;
            }

            // When a target was named but matched no MBean, the not-exist message replaces the
            // overall passed/failed line.
            if ((target != null) && !isMBeanFound) {
                output.append(formatMessage("HEALTH_CHECK_TARGET_DOES_NOT_EXIST", target));
            } else {
                output.append("\n\n\n");
                if (commandStatus) {
                    output.append(formatMessage("HEALTH_CHECK_PASSED"));
                } else {
                    output.append(formatMessage("HEALTH_CHECK_FAILED"));
                }
            }
            // The file receives the report before writeToFile appends the redirect result, so that
            // result line appears only in the returned string.
            if (outfile != null) {
                writeToFile(outfile, output);
            }
        }
        return output.toString();
    }

    /**
     * Writes the output to the given file and appends the result of the redirect to the output.
     */
    private void writeToFile(String outfile, StringBuffer outputMessage) {
        File file = new File(outfile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            fos.write(outputMessage.toString().getBytes());
            outputMessage.append("\n");
            outputMessage.append(formatMessage("OUTPUT_REDIRECT_SUCCESS", outfile));
        } catch (Exception e) {
            outputMessage.append("\n");
            outputMessage.append(formatMessage("OUTPUT_REDIRECT_FAILED", outfile, e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /*
     * Protected components are only checked when explicitly requested.
     */
    private boolean isComponentEnabled(COMPONENT component, String componentValue) {
        // Example: with componentValue null, a protected component returns false; with
        // componentValue naming that same component, it returns true.
        if (!component.isProtected()) {
            return true;
        } else {
            if ((componentValue != null) && component.equals(COMPONENT.getEnum(componentValue))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The other diagnose methods follow the same order: a status heading, the check operation's
     * boolean, PASSED or FAILED, then the WSM_PM entries from retrieveMessages. The diagnosis
     * messages are fetched and shown only when the check fails.
     */
    private boolean diagnosePMConnection(ObjectName mbeanObject, StringBuffer output, boolean verbose) throws CommandLineException {
        output.append(formatMessage("POLICY_MANAGER_STATUS"));
        // The operation's result is cast to Boolean and unboxed, so the MBean must return a
        // boolean for this operation.
        boolean result = (Boolean) invokeMBeanOperation(mbeanObject, "checkPMConfiguration", null, null);
        output.append("\n");
        if (result) {
            output.append(formatMessage("PASSED"));
        } else {
            output.append(formatMessage("FAILED"));
        }

        //display invalid messages
        Object messages =
                invokeMBeanOperation(mbeanObject, "retrieveMessages", new Object[] { Boolean.valueOf(verbose) },
                        new String[] { "boolean" });
        displayMessages(COMPONENT.WSM_PM, getMessageMap(messages), output);

        //display diagnosis messages
        if (!result) {
            output.append("\n");
            output.append(formatMessage("POLICY_MANAGER_DIAGNOSIS_MESSAGE"));
            messages = invokeMBeanOperation(mbeanObject, "retrieveDiagnosisMessages", null, null);
            displayMessages(COMPONENT.WSM_PM, getMessageMap(messages), output);
        }
        return result;
    }

    private boolean diagnoseAgentEnforcement(ObjectName mbeanObject, StringBuffer output, String address,
            boolean verbose, boolean isPMCheckRequested, String tenantName) throws CommandLineException {
        output.append(formatMessage("POLICY_ENFORCEMENT_STATUS"));
        if (!isPMCheckRequested) {
            output.append("\n");
            output.append(formatMessage("ENFORCEMENT_NOTE"));
        }

        boolean result = false;

        // For a non-global tenant, the two-argument overload receives both the address and the
        // tenant name; for the global tenant, only the address is sent.
        if (!TenantUtil.isTenantGlobal(tenantName)) {
            result =
                    (Boolean) invokeMBeanOperation(mbeanObject, "checkEnforcementConfiguration", new Object[] { address, tenantName },
                            new String[] { "java.lang.String", "java.lang.String" });
        } else {
            result =
                    (Boolean) invokeMBeanOperation(mbeanObject, "checkEnforcementConfiguration", new Object[] { address },
                            new String[] { "java.lang.String" });
        }
        output.append("\n");
        if (result) {
            output.append(formatMessage("PASSED"));
        } else {
            output.append(formatMessage("FAILED"));
        }

        //display invalid messages
        Object messages =
                invokeMBeanOperation(mbeanObject, "retrieveMessages", new Object[] { Boolean.valueOf(verbose) },
                        new String[] { "boolean" });
        displayMessages(COMPONENT.AGENT, getMessageMap(messages), output);

        //display diagnosis messages
        if (!result) {
            output.append("\n");
            output.append(formatMessage("POLICY_ENFORCEMENT_DIAGNOSIS_MESSAGE"));
            messages = invokeMBeanOperation(mbeanObject, "retrieveDiagnosisMessages", null, null);
            displayMessages(COMPONENT.AGENT, getMessageMap(messages), output);
        }
        return result;

    }

    private boolean diagnoseCredStoreAndKeystoreConfiguration(ObjectName mbeanObject, StringBuffer output,
            boolean verbose, String tenantName) throws CommandLineException {
        output.append(formatMessage("CREDSTORE_CONFIGURATION_STATUS"));

        boolean result = false;

        // Tenant-specific and global credential store checks are separate MBean operations, chosen
        // by whether the tenant is global.
        if (!TenantUtil.isTenantGlobal(tenantName)) {
            result =
                    (Boolean) invokeMBeanOperation(mbeanObject, "checkTenantCredentialStoreAndKeystoreConfiguration",
                            new Object[] { tenantName }, new String[] { "java.lang.String" });
        } else {
            result =
                    (Boolean) invokeMBeanOperation(mbeanObject, "checkCredentialStoreAndKeystoreConfiguration", null, null);
        }

        output.append("\n");
        if (result) {
            output.append(formatMessage("PASSED"));
        } else {
            output.append(formatMessage("FAILED"));
        }

        //display invalid messages
        Object messages =
                invokeMBeanOperation(mbeanObject, "retrieveMessages", new Object[] { Boolean.valueOf(verbose) },
                        new String[] { "boolean" });
        displayMessages(COMPONENT.CREDSTORE, getMessageMap(messages), output);

        //display diagnosis messages
        if (!result) {
            output.append("\n");
            output.append(formatMessage("CREDSTORE_DIAGNOSIS_MESSAGE"));
            messages = invokeMBeanOperation(mbeanObject, "retrieveDiagnosisMessages", null, null);
            displayMessages(COMPONENT.CREDSTORE, getMessageMap(messages), output);
        }
        return result;
    }

    private boolean diagnosePMUrlConfiguration(ObjectName mbeanObject, StringBuffer output, String address,
            boolean verbose) throws CommandLineException {
        output.append(formatMessage("POLICY_MANAGER_URL_STATUS"));

        // the address is not passed to checkPMURLConfiguration
        boolean result =
                (Boolean) invokeMBeanOperation(mbeanObject, "checkPMURLConfiguration", null, null);

        output.append("\n");
        if (result) {
            output.append(formatMessage("PASSED"));
        } else {
            output.append(formatMessage("FAILED"));
        }

        //display invalid messages
        Object messages =
                invokeMBeanOperation(mbeanObject, "retrieveMessages", new Object[] { Boolean.valueOf(verbose) },
                        new String[] { "boolean" });
        displayMessages(COMPONENT.PM_URL, getMessageMap(messages), output);

        //display diagnosis messages
        if (!result) {
            output.append("\n");
            output.append(formatMessage("POLICY_MANAGER_URL_DIAGNOSIS_MESSAGE"));
            messages = invokeMBeanOperation(mbeanObject, "retrieveDiagnosisMessages", null, null);
            displayMessages(COMPONENT.PM_URL, getMessageMap(messages), output);
        }
        return result;
    }

    /**
     * checkWSMStatus passes null for both username and password, so the MBean decides which user
     * to check.
     */
    private boolean diagnosePMUserConfiguration(ObjectName mbeanObject, StringBuffer output, String username,
            String password, boolean verbose) throws CommandLineException {
        output.append(formatMessage("POLICY_MANAGER_USER_STATUS"));
        boolean result =
                (Boolean) invokeMBeanOperation(mbeanObject, "checkPMUserConfiguration", new Object[] { username, password },
                        new String[] { String.class.getName(), String.class.getName() });
        output.append("\n");
        if (result) {
            output.append(formatMessage("PASSED"));
        } else {
            output.append(formatMessage("FAILED"));
        }

        //display invalid messages
        Object messages =
                invokeMBeanOperation(mbeanObject, "retrieveMessages", new Object[] { Boolean.valueOf(verbose) },
                        new String[] { "boolean" });
        displayMessages(COMPONENT.PM_USER, getMessageMap(messages), output);

        //display diagnosis messages
        if (!result) {
            output.append("\n");
            output.append(formatMessage("POLICY_MANAGER_USER_DIAGNOSIS_MESSAGE"));
            messages = invokeMBeanOperation(mbeanObject, "retrieveDiagnosisMessages", null, null);
            displayMessages(COMPONENT.PM_USER, getMessageMap(messages), output);
        }
        return result;
    }

    /**
     * Unlike the other checks, this prints no PASSED or FAILED line and always fetches and shows
     * the diagnosis messages, whatever the result.
     */
    private boolean diagnoseOAuthClientConfiguration(ObjectName mbeanObject, StringBuffer output,
            boolean verbose) throws CommandLineException {
        output.append(formatMessage("OAUTH_CLIENT_CONFIG_STATUS"));
        boolean oauthConfigCheckResult =
                (Boolean) invokeMBeanOperation(mbeanObject, "checkOAuthClientConfiguration",
                        new Object[] { verbose }, new String[] { boolean.class.getName() });
        List<String> oauthConfigChecksMessages =
                getMessagesList(COMPONENT.OAUTH2, getMessageMap(invokeMBeanOperation(mbeanObject,
                        "retrieveMessages", new Object[] { verbose }, new String[] { "boolean" })));
        output.append("\n");
        displayMessages(oauthConfigChecksMessages, output);
        output.append("\n");
        List<String> oauthConfigChecksDiagMessages =
                getMessagesList(COMPONENT.OAUTH2, getMessageMap(invokeMBeanOperation(mbeanObject,
                        "retrieveDiagnosisMessages", null, null)));
        // display diagnosis messages
        displayMessages(oauthConfigChecksDiagMessages, output);

        return oauthConfigCheckResult;
    }

    private void fetchPMConnectionFailureHistory(ObjectName mbeanObject, StringBuffer output, String days,
            boolean verbose) throws CommandLineException {
        output.append(formatMessage("PM_CONNECTION_FAILURE_HISTORY"));

        // Five days is used unless days parses as an integer; "10" gives 10, while null or "abc"
        // throw NumberFormatException and leave 5.
        Integer failureDays = 5;
        try {
            failureDays = Integer.valueOf(days);
        } catch (NumberFormatException ex) {
        }

        Object messages =
                invokeMBeanOperation(mbeanObject, "fetchPMConnectionFailureHistory", new Object[] { failureDays },
                        new String[] { "java.lang.Integer" });
        output.append("\n");
        List<String> messageList = null;
        // Normalises the operation's result to a list. A null result or an unknown type gives an
        // empty list, a String[] is copied, and a List is used as returned.
        if (messages == null) {
            messageList = new ArrayList<String>();
        } else if (messages instanceof String[]) {
            messageList = new ArrayList<String>();
            Collections.addAll(messageList, (String[]) messages);
        } else if (messages instanceof List) {
            messageList = (List<String>) messages;
        } else {
            messageList = new ArrayList<String>();
        }
        // An empty history still prints one line, NO_FAILURE_DATA, so the section is never blank.
        if (messageList.isEmpty()) {
            messageList.add(formatMessage("NO_FAILURE_DATA"));
        }
        displayMessages(messageList, output);

    }

    /**
     * Delegates to COMPONENT.getEnum; checkWSMStatus relies on it throwing
     * IllegalArgumentException for an unknown name.
     */
    private COMPONENT validateComponent(String component) {
        return COMPONENT.getEnum(component);
    }

    /**
     * A malformed name or a failed query is wrapped in CommandLineException WSM-15072 with the
     * bean name as its argument.
     */
    private Set<ObjectName> getMBeansFromMBeanServer(String beanName) throws CommandLineException {
        Set<ObjectName> mBeans = null;
        ObjectName name = null;

        try {
            name = new ObjectName(beanName);
            mBeans = connection.queryNames(name, null);
            return mBeans;
        } catch (Exception e) {
            throw new CommandLineException("WSM-15072", e, this, new Object[] { beanName });
        }
    }

    /**
     * Every failure from the remote invoke, whatever its type, becomes CommandLineException
     * WSM-15154 carrying the operation and MBean names.
     */
    private Object invokeMBeanOperation(ObjectName beanObjName, String operationName, Object[] params,
            String[] signature) throws CommandLineException {
        try {
            return connection.invoke(beanObjName, operationName, params, signature);
        } catch (Exception e) {
            throw new CommandLineException("WSM-15154", operationName, beanObjName, e);
        }

    }

    /**
     * Reads the ServerName attribute of the WebLogic runtime service MBean. On any failure it
     * keeps the literal "Connected Server" and logs the exception only at FINE level.
     */
    private String getConnectedServerName() {
        String serverName = "Connected Server";
        try {
            ObjectName runtimeService =
                    new ObjectName("com.bea:Name=RuntimeService,Type=weblogic." + "management.mbeanservers.runtime.RuntimeServiceMBean");
            serverName = (String) connection.getAttribute(runtimeService, "ServerName");
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "Exception getting Runtime MBean connection.", e);
            }
        }

        return serverName;
    }

    /**
     * Without arguments, the pattern is returned unparsed, so braces and quotes stay literal. With
     * arguments, MessageFormat fills the placeholders; a pattern such as "Checking {0}" with
     * "srv1" gives "Checking srv1".
     */
    private static String formatMessage(String pattern, Object... arguments) {
        try {
            pattern = BUNDLE.getString(pattern);
        } catch (MissingResourceException e) {
        }
        String message = null;
        if (0 != arguments.length) {
            message = new MessageFormat(pattern).format(arguments);
        } else {
            message = pattern;
        }
        return message;
    }

    /**
     * Shows only the list stored under the component's name, so messages stored under other
     * component keys in the same map are ignored.
     */
    private void displayMessages(COMPONENT component, Map<String, List<String>> retMap, StringBuffer output) {
        List<String> messageList = retMap.get(component.toString());
        displayMessages(messageList, output);
    }

    /**
     * Returns null when the map has no entry for the component; displayMessages treats that like
     * an empty list.
     */
    private List<String> getMessagesList(COMPONENT component, Map<String, List<String>> retMap) {
        return retMap.get(component.toString());
    }

    /**
     * A null or empty list adds nothing, not even the heading; otherwise the heading is printed
     * once, then each message goes through the DIAG_MSGS pattern on its own line.
     */
    private void displayMessages(List<String> messageList, StringBuffer output) {
        if ((messageList != null) && !messageList.isEmpty()) {
            output.append("\n");
            output.append(formatMessage("DIAG_MSG_HEADING"));
            for (String message : messageList) {
                output.append("\n");
                output.append(formatMessage("DIAG_MSGS", message));
            }
        }
    }

    /**
     * Accepts the two shapes the MBean operations return, an open-type table or a plain map. Any
     * other non-null type raises IllegalArgumentException, which checkWSMStatus does not catch.
     */
    private Map<String, List<String>> getMessageMap(Object messages) {
        if (messages instanceof TabularDataSupport) {
            return createMap((TabularDataSupport) messages);
        } else if (messages instanceof Map) {
            return (Map<String, List<String>>) messages;
        }
        throw new IllegalArgumentException("INPUT object Type " + messages.getClass().getName() + " not valid");
    }

    /**
     * Each table row must be a composite with a String "key" and a String[] "value". Rows with the
     * same key overwrite earlier ones, and each list is a fixed-size view over the array.
     */
    private Map<String, List<String>> createMap(TabularDataSupport messages) {
        Map<String, List<String>> messageMap = new HashMap<String, List<String>>();
        Set<Entry<Object, Object>> entries = messages.entrySet();
        for (Entry<Object, Object> entry : entries) {
            String key = (String) ((CompositeDataSupport) entry.getValue()).get("key");
            String[] values = (String[]) ((CompositeDataSupport) entry.getValue()).get("value");
            messageMap.put(key, Arrays.asList(values));
        }

        return messageMap;

    }

}
