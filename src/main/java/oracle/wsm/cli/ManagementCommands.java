package oracle.wsm.cli;

import com.oracle.cie.domain.DomainConfigException;
import com.oracle.cie.domain.jdbc.ConnectionHelper;
import com.oracle.cie.domain.jdbc.DBConnection;
import com.oracle.cie.domain.xml.jvmconfig.TopologyProfileType;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.xml.bind.JAXBException;

import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.security.jps.JpsException;
import oracle.wsm.audit.Auditor;
import oracle.wsm.cli.client.ArchiveClient;
import oracle.wsm.cli.client.ConfigurationClient;
import oracle.wsm.cli.client.DiagnosticClient;
import oracle.wsm.cli.client.FederationMetadataClient;
import oracle.wsm.cli.client.KeystoreCommandClient;
import oracle.wsm.cli.client.PolicySubjectClient;
import oracle.wsm.cli.client.ReadDocumentsClient;
import oracle.wsm.cli.client.RepositoryClient;
import oracle.wsm.cli.client.TenantInfoClient;
import oracle.wsm.cli.modifier.Modifier;
import oracle.wsm.cli.modifier.PolicySetModifier;
import oracle.wsm.cli.modifier.ResourceModifier;
import oracle.wsm.cli.modifier.TokenIssuerTrustModifier;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.idmrest.client.IDMRESTDelegate;
import oracle.wsm.metadata.model.PolicySubjectDefinition;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.PolicyManagerUtil;
import oracle.wsm.policymanager.WLSConfig;
import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.bean.UpgradeManagerBean;
import oracle.wsm.policymanager.client.rest.DocumentManagerRESTDelegate;
import oracle.wsm.policymanager.client.rest.UpgradeManagerRESTDelegate;
import oracle.wsm.policymanager.util.CredentialStoreUtil;
import oracle.wsm.repository.IRepository;
import oracle.wsm.repository.mds.MDSInstanceFactory;
import oracle.wsm.repository.mds.Repository;
import oracle.wsm.resources.ResourceManager;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.search.SearchFactory;
import oracle.wsm.security.federation.IFederationService;
import oracle.wsm.security.federation.mbean.IFederationMetadataMBean;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TenantUtil;
import oracle.wsm.seeding.SeedingUtil;

/**
 * <p>This class acts as a factory for various management objects used to issue commands to policy manager.</p>
 *
 */
public class ManagementCommands {

    /** Resource bundle for all messages displayed to the user. */
    public static final ResourceBundle BUNDLE = ResourceManager.getBundle("cli", Locale.getDefault());

    private static final String CLASSNAME = ManagementCommands.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Assigned in this class only by setDocumentManager and, temporarily, by setWSMConfiguration.
     * It stays null until a tenant context, a connection or an offline domain is configured. Many
     * commands pass it on as is.
     */
    private static IDocumentManager docManager = null;
    /**
     * Rebuilt together with docManager by setDocumentManager, and read by the reset and upgrade
     * commands.
     */
    private static IUpgradeManager upgradeManager = null;
    /**
     * A non-null value means online mode. The managers are built from it unless a tenant context
     * is active.
     */
    private static MBeanServerConnection connection = null;
    /**
     * Holds the single current session client that every command reads and replaces.
     */
    private static final SessionClientFactory factory = SessionClientFactory.getInstance();

    /*
     * domainRoot indicates the domain root directory in offline mode only.
     * for runtime run mode, it is be null.
     */
    private static String domainRoot = null;

    /* tenant context name set through command */
    private static String tenantContextName = null;

    /* weblogic username used to access rest connection */
    private static String wlsUserName = null;
    /**
     * Set by setRESTConnection and setCredentials and cleared by resetPMAccessCredentials. It is
     * read when REST delegates are built.
     */
    private static String wlsPassword = null;
    /*
     * domainTopologyProfileType indicates OWSM run mode.
     * it's value can be COMPACT for offline file based mode.
     * it can be EXPANDED for both runtime and offline DB based mode.
     */
    private static String domainTopologyProfileType = null;

    /*
     * domainContext indicates the MBean context.
     */
    private static String domainContext = null;

    /**
     * Returns true for REST mode
     * 
     */
    private static boolean isRestConnection = false;

    public static boolean isRestConnection() {
        return isRestConnection;
    }

    public static void setRestConnection(boolean isRestConnection) {
        ManagementCommands.isRestConnection = isRestConnection;
    }

    /*
     * owsmFileStore inicates the repository path in offline mode only.
     * for runtime run mode, it shall be null
     */
    private static String owsmFileStore = null;

    /*
     * OWSM_DS_COMPONENT_NAME indicates the data source name for OWSM policies
     * in runtime and offline mode.
     */
    private static final String OWSM_DS_COMPONENT_NAME = "OWSM MDS Schema";

    /*
     * CONSOLIDATED_DS_COMPONENT_NAME indicates the data source name for consolidated schema.
     * in runtime and offline mode
     */
    private static final String CONSOLIDATED_DS_COMPONENT_NAME = "FMW Schema (Local)";

    /*
     * DATABASE_NAME to be used to get mds instance.
     */
    private static final String DATABASE_NAME = "databaseName";

    /*
     * DOMAIN_CONFIG indicates the configuration locationn for OWSM
     */
    private static final String DOMAIN_CONFIG = "config";

    /*
     * FMW_DOMAIN_CONFIG indicates configuration location inside DOMAIN_CONFIG folder for FMW
     */
    private static final String FMW_DOMAIN_CONFIG = "fmwconfig";

    /*
     * FMWCONFIG_PATH indicates the relative path of fmwconfig directory from the offline domain root dir
     */
    private static final String FMWCONFIG_PATH = DOMAIN_CONFIG + File.separator + FMW_DOMAIN_CONFIG;

    /* Name of jse jps configuration file. */
    private static final String JPS_JSE_CONFIG_XML = "jps-config-jse.xml";

    private static final String JPS_JSE_FILE_PATH = FMWCONFIG_PATH + File.separator + JPS_JSE_CONFIG_XML;
    private static final String ORACLE_SECURITY_JPS_CONFIG = "oracle.security.jps.config";
    private static final String LOCATION = "Location";

    /**
     * Closes an open session. Any modifications made during the session are discarded.
     * @return the results of the aborted command in the session
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> abortSession() throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15013");
        }
        // The factory is cleared only after abort returns. If abort throws, the session stays
        // registered.
        List<String> result = session.abort();
        factory.setSessionClient(null);
        return result;
    }

    /**
     * Attaches the policies to the enclosing policy set or resource.
     * @param uris the URIs of the attached instances
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    public static List<String> attachPolicies(String[] uris) throws CommandLineException {
        return attachPolicies(uris, null);
    }

    /**
     * Attaches the policies to the enclosing policy set or resource.
     * @param uris the URIs of the attached instances
     * @param source the replacedBy policy for the attached instances
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    public static List<String> attachPolicies(String[] uris, String source) throws CommandLineException {
        return attachPolicies(uris, source, true);
    }

    /**
     * Attaches the policies to the enclosing policy set or resource.
     * @param uris the URIs of the attached instances
     * @param source the replacedBy policy for the attached instances
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    public static List<String> attachPolicies(String[] uris, String source, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        // References can only be changed inside an active session. The active modifier decides
        // whether the target is a policy set or a resource, and any other modifier is refused.
        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        // URIs are trimmed and de-duplicated, so a policy listed twice is handled once.
        String[] polUris = trimSpacesInPolicyUris(uris);

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetReferences(polUris, RepositoryClient.ReferenceStatus.ATTACH, source,
                                                                         raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReferences(polUris, RepositoryClient.ReferenceStatus.ATTACH, source, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Attaches the policy to the enclosing policy set or resource.
     * @param uri the URI of the attached instance
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    public static List<String> attachPolicy(String uri) throws CommandLineException {
        return attachPolicy(uri, null);
    }

    /**
     * Attaches the policy to the enclosing policy set or resource.
     * @param uri the URI of the attached instance
     * @param source the replacedBy policy for the attached instance
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    public static List<String> attachPolicy(String uri, String source) throws CommandLineException {
        return attachPolicy(uri, source, true);
    }

    /**
     * Attaches the policy to the enclosing policy set or resource.
     * @param uri the URI of the attached instance
     * @param source the replacedBy policy for the attached instance
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    public static List<String> attachPolicy(String uri, String source, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        // The single-URI form only trims. A null uri throws NullPointerException.
        String polUri = uri.trim();

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetReference(polUri, RepositoryClient.ReferenceStatus.ATTACH, source, raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReference(polUri, RepositoryClient.ReferenceStatus.ATTACH, source, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Attaches the policies to the enclosing resource.
     * @param uri the URI of the attached instances
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the attach command in the session
     */
    @Deprecated
    public static List<String> attachResourcePolicy(String uri, String moduleType, String moduleName, String portType, String serviceName,
                                                    String portName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // The deprecated form requires a RepositoryClient session but does not check that it is
        // active. The URI is passed untrimmed.
        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15014");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReference(uri, moduleType, moduleName, portType, serviceName, portName,
                                                                      RepositoryClient.ReferenceStatus.ATTACH);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Opens a session for repository modifications.  Exactly one of each modification submitted during the session is allowed.
     * @return results of the command to begin a session
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static String beginSession() throws CommandLineException {
        return beginSession(null);
    }

    /**
     * Opens a session for repository modifications.  Exactly one of each modification submitted during the session is allowed.
     * @return results of the command to begin a session
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static String beginSession(String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            // The new session is registered before docManager is checked. It is removed again when
            // there is no document manager, so a failed begin does not block the next one.
            factory.setSessionClient(new SessionClient(context));
            if (docManager == null) {
                factory.setSessionClient(null);
                throw new CommandLineException("WSM-15121");
            } else {
                return BUNDLE.getString("SESSION_CREATED");
            }
        }
        // Only one session may exist. Any registered session, active or not, makes this call fail.
        throw new CommandLineException("WSM-15015");
    }

    public static List<String> setOfflineConnection(String domainRootPath) throws CommandLineException {        
        // The one-argument form selects the EXPANDED profile with no file store and no context.
        // That is the database-backed offline mode described on domainTopologyProfileType.
        return setOfflineConnection(domainRootPath, TopologyProfileType.EXPANDED.toString(), null, null);
    }

    public static List<String> setOfflineConnection(String domainRootPath, String domainProfile, String fileStore, String context) throws CommandLineException {
        if (domainRootPath == null || domainRootPath.isEmpty()) {
            throw new CommandLineException("WSM-15122");            
        }
        
        // These two JVM-wide system properties are set on every call, before the change check.
        // They therefore always point at the given domain even when nothing else is reloaded. With
        // "/" as separator and root "d", the JPS path is "d/config/fmwconfig/jps-config-jse.xml".
        System.setProperty(ORACLE_SECURITY_JPS_CONFIG, domainRootPath + File.separator + JPS_JSE_FILE_PATH);
        System.setProperty("oracle.domain.config.dir", domainRootPath + File.separator + FMWCONFIG_PATH);
        List<String> messages = null;
        // The domain is reloaded only when the root path or the profile differs from the stored
        // one. A call that changes only fileStore or context leaves the earlier repository and
        // stored values in place. Any open session is aborted and cleared first and its messages
        // returned. The result is null when nothing changed or no session was open.
        if (null == domainRoot || !domainRoot.equals(domainRootPath) ||
            null == domainTopologyProfileType || !domainTopologyProfileType.equals(domainProfile)) {
            ISessionClient session = factory.getSessionClient();
            if (null != session) {
                messages = session.abort();
                factory.setSessionClient(null);
            }
            domainRoot = domainRootPath;
            domainTopologyProfileType = domainProfile;
            owsmFileStore = fileStore;
            domainContext = context;
            // The fields are updated before setDocumentManager runs, because it reads them. A
            // tenant context or a server connection, if set, still takes precedence over the new
            // domain root.
            setDocumentManager();
        }
        return messages;
    }

    /**
     * Clone a policy set.
     * @param name the name of the policy set to clone
     * @param source the name of the source policy set
     * @param attachTo the subject of the policy
     * @param description the description of the policy
     * @param enable the enabled state of the policy
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the command to clone a policy set
     */
    public static List<String> clonePolicySet(String name, String source, String attachTo, String description,
                                              Boolean enable) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15019");
        } else if (!session.isActive()) {
            // Shared session rule for the repository commands. A session must already exist
            // through beginSession. An inactive one is replaced by a new RepositoryClient on the
            // current docManager and registered, without aborting the old one. An active
            // RepositoryClient is reused, and any other active session is refused with WSM-15085.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).policySetClone(name, source, attachTo, description, enable);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).policySetClone(name, source, attachTo, description, enable);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Commits an open session, applying the batched commands to the repository, if no policy override compatibility conflicts exist.
     * @param isRaiseError that indicates whether to raise error
     * @throws CommandLineException When there is a failure in the transaction
     * @return the result of the commit command
     */
    public static List<String> commitSession(boolean isRaiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15018");
        }

        // The factory is cleared only after commit returns. If commit throws, the session stays
        // registered and can still be aborted.
        List<String> result = session.commit(isRaiseError);
        factory.setSessionClient(null);
        return result;
    }

    /**
     * Commits an open session, applying the batched commands to the repository, if no policy override compatibility conflicts exist.
     * @throws CommandLineException When there is a failure in the transaction
     * @return the result of the commit command
     */
    public static List<String> commitSession() throws CommandLineException {
        return commitSession(true);
    }

    /**
     * Create a policy set.
     * @param name the name of the policy set to create
     * @param type the type of the policy set
     * @param attachTo the subject of the policy set
     * @param description the description of the policy set
     * @param enable the enabled state of the policy set
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the command to create a policy set
     */
    public static List<String> createPolicySet(String name, String type, String attachTo, String description,
                                               Boolean enable) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15017");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet. The new policy set is built in the
            // RepositoryClient that becomes the registered session.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).policySetCreate(name, type, attachTo, description, enable);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).policySetCreate(name, type, attachTo, description, enable);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Creates a Token Issuer Trust Configuration document.
     * @param name the name of the Token Issuer Trust Configuration document to create
     * @param displayName the diplay name of the Token Issuer Trust Configuration document
     * @throws CommandLineException When there is a failure in the transaction
     * @return the result of the createTokenIssuerTrustConfiguration
     */
    public static List<String> createTokenIssuerTrustDocument(String name, String displayName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet; the document is created through the registered
            // RepositoryClient.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).createTokenIssuerTrustDocument(name, displayName);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).createTokenIssuerTrustDocument(name, displayName);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Deletes an existing policy set from the repository.
     * @param name the name of the policy set to delete
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command delete a policy set
     */
    public static List<String> deletePolicySet(String name) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet; deletion is requested through the registered
            // RepositoryClient.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).policySetDelete(name);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).policySetDelete(name);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Deletes Token Issuer Trust Configurations from an existing token issuer trust document in the repository.
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @return results of the command delete Token Issuer Trust Configurations
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrust(String type, String issuer) throws CommandLineException {
        return deleteTokenIssuerTrust(type, issuer, true, null);
    }

    /**
     * Deletes Token Issuer Trust Configurations from an existing token issuer trust document in the repository.
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param raiseError boolean to decide whether to raise an error or not
     * @param dnList the list of distinguished names of the trusted certificates used to sign tokens from issuers allowed to be trusted
     * @return results of the command delete Token Issuer Trust Configurations
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrust(String type, String issuer, boolean raiseError, List<String> dnList) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }
        return deleteTokenIssuerTrustUtil(session, type, issuer, raiseError, dnList);
    }

    private static List<String> deleteTokenIssuerTrustUtil(ISessionClient session, String type, String issuer, boolean raiseError,
                                                           List<String> dnList) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).deleteTokenIssuerTrust(type, issuer, raiseError, dnList);
        }
        throw new CommandLineException("WSM-15075");
    }

    /**
     * Deletes Token Issuer Trust attribute filter, attribute mapping or virtual user
     * from an existing Token Issuer Trust Configuration document in the repository.
     * @param dn the distinguished name of the token issuer
     * @return results of the command to delete Token Issuer Trust attribute filter, attribute mapping or virtual user
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrustAttributeRule(String dn) throws CommandLineException {
        return deleteTokenIssuerTrustAttributeRule(dn, null, true);
    }

    /**
     * Deletes Token Issuer Trust attribute filter, attribute mapping or virtual user
     * from an existing Token Issuer Trust Configuration document in the repository.
     * @param dn the distinguished name of the token issuer
     * @param raiseError boolean to decide whether to raise an error or not
     * @return results of the command to delete Token Issuer Trust attribute filter, attribute mapping or virtual user
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrustAttributeRule(String dn, String issuer, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return deleteTokenIssuerTrustAttributeRuleUtil(session, dn, issuer, raiseError);
    }

    private static List<String> deleteTokenIssuerTrustAttributeRuleUtil(ISessionClient session, String dn, String issuer,
                                                                        boolean raiseError) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).deleteTokenIssuerTrustAttributeRule(dn, issuer, raiseError);
        }
        throw new CommandLineException("WSM-15075");
    }

    /**
     * Deletes an existing Token Issuer Trust Configuration document from the repository.
     * @param name the name of the token issuer trust document to delete
     * @return results of the command to delete token issuer trust document
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrustDocument(String name) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).deleteTokenIssuerTrustDocument(name);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).deleteTokenIssuerTrustDocument(name);
        } else {
            throw new CommandLineException("WSM-15085");
        }

    }

    /**
     * Gets the properties of the selected policy set or resource.
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to get properties of a policy set or resource
     */
    public static List<String> describeSession() throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        return session.describe();
    }

    /**
     * Detaches the policies from the enclosing policy set or resource.
     * @param uris the URIs of the detached instances
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    public static List<String> detachPolicies(String[] uris) throws CommandLineException {
        return detachPolicies(uris, null);
    }

    /**
     * Detaches the policies from the enclosing policy set or resource.
     * @param uris the URIs of the detached instances
     * @param source the replacedBy policy for the attached instances
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    public static List<String> detachPolicies(String[] uris, String source) throws CommandLineException {
        return detachPolicies(uris, source, true);
    }

    /**
     * Detaches the policies from the enclosing policy set or resource.
     * @param uris the URIs of the detached instances
     * @param source the replacedBy policy for the detached instances
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    public static List<String> detachPolicies(String[] uris, String source, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        // Same trimming and de-duplication as attachPolicies.
        String[] polUris = trimSpacesInPolicyUris(uris);

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetReferences(polUris, RepositoryClient.ReferenceStatus.DETACH, source, raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReferences(polUris, RepositoryClient.ReferenceStatus.DETACH, source, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Detaches the policy from the enclosing policy set or resource.
     * @param uri the URI of the detached instance
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    public static List<String> detachPolicy(String uri) throws CommandLineException {
        return detachPolicy(uri, null);
    }

    /**
     * Detaches the policy from the enclosing policy set or resource.
     * @param uri the URI of the detached instance
     * @param source the replacedBy policy for the attached instance
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    public static List<String> detachPolicy(String uri, String source) throws CommandLineException {
        return detachPolicy(uri, source, true);
    }

    /**
     * Detaches the policy from the enclosing policy set or resource.
     * @param uri the URI of the detached instance
     * @param source the replacedBy policy for the detached instance
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    public static List<String> detachPolicy(String uri, String source, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        String polUri = uri.trim();

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetReference(polUri, RepositoryClient.ReferenceStatus.DETACH, source, raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReference(polUri, RepositoryClient.ReferenceStatus.DETACH, source, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Detaches the policies from the enclosing resource.
     * @param uri the URI of the attached instances
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the detach command
     */
    @Deprecated
    public static List<String> detachResourcePolicy(String uri, String moduleType, String moduleName, String portType, String serviceName,
                                                    String portName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15014");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReference(uri, moduleType, moduleName, portType, serviceName, portName,
                                                                      RepositoryClient.ReferenceStatus.DETACH);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }
    
    /**
     * Display the Document configuration value from MDS for a given Context.
     * @param context the Context of the configuration Properties.
     * @param category the category of the configuration Properties.
     * @param propertyName the name of the configuration Properties.
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the Display command
     */
    public static List<String> displayConfiguration(String context, String category, String propertyName) throws CommandLineException {
        // Configuration commands go straight to docManager and ignore any open session, so their
        // effect is not tied to commit or abort.
        ConfigurationClient client = new ConfigurationClient(docManager);
        return client.displayConfiguration(context, category, propertyName);
    }

    /**
     * Displays all policy sets that could be attached to the enclosing policy subject.
     * @param preview a Boolean indicating if the command invokes PolicySetSelect before displaying the policy sets
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayAvailablePolicySet(boolean preview) throws CommandLineException {
        return displayAvailablePolicySet(preview, true);
    }

    /**
     * Displays all policy sets that could be attached to the enclosing policy subject.
     * @param preview a Boolean indicating if the command invokes PolicySetSelect before displaying the policy sets
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayAvailablePolicySet(boolean preview, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!(session instanceof PolicySubjectClient)) {
            throw new CommandLineException("WSM-15138");
        }

        return ((PolicySubjectClient) session).displayAvailablePolicySet(preview, raiseError);
    }

    /**
     * Displays all policy sets that could be attached to the specified policy subject.
     *
     * @param connection  The server connection for retrieving the policy sets that can be attached to the enclosing policy subject
     * @param subjectPattern a pattern matching the policy subject
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayAvailablePolicySet(MBeanServerConnection connection, ResourcePattern subjectPattern) throws CommandLineException {
        // Switching to a different connection aborts any session and rebuilds docManager before
        // the client is built. Passing the current connection changes nothing.
        setServerConnection(connection);
        PolicySubjectClient client = new PolicySubjectClient(docManager, connection);
        return client.displayAvailablePolicySet(subjectPattern);
    }

    /**
     * Displays all policy sets that could be attached to the specified policy subject.
     *
     * @param connection  The server connection for retrieving the policy sets that can be attached to the enclosing policy subject
     * @param polSubjectDef a definition of the policy subject
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayAvailablePolicySet(MBeanServerConnection connection, PolicySubjectDefinition polSubjectDef) throws CommandLineException {
        setServerConnection(connection);
        PolicySubjectClient client = new PolicySubjectClient(docManager, connection);
        return client.displayAvailablePolicySet(polSubjectDef);
    }

    /**
     * Displays all effective policy sets that could be attached to the enclosing policy subject.
     * @param preview a Boolean indicating if the command invokes PolicySetSelect before displaying the policy sets
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayEffectivePolicySet(boolean preview) throws CommandLineException {
        return displayEffectivePolicySet(preview, true);
    }

    /**
     * Displays all effective policy sets that could be attached to the enclosing policy subject.
     * @param preview a Boolean indicating if the command invokes PolicySetSelect before displaying the policy sets
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayEffectivePolicySet(boolean preview, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!(session instanceof PolicySubjectClient)) {
            throw new CommandLineException("WSM-15138");
        }

        return ((PolicySubjectClient) session).displayEffectivePolicySet(preview, raiseError);
    }

    /**
     * Displays all effective policy sets that could be attached to the specified policy subject.
     *
     * @param connection      the server connection for retrieving the effective policy set that could be attached to the specified 
     *                        policy subject
     * @param subjectPattern a pattern matching the policy subject
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayEffectivePolicySet(MBeanServerConnection connection,
                                                         ResourcePattern subjectPattern) throws CommandLineException {                 
        setServerConnection(connection);
        PolicySubjectClient client = new PolicySubjectClient(docManager, connection);
        return client.displayEffectivePolicySet(subjectPattern);
    }

    /**
     * Displays all effective policy sets that could be attached to the specified policy subject.
     *
     * @param connection      the server connection for retrieving the effective policy set that could be attached to the specified 
     *                        policy subject
     * @param polSubjectDef a definition of the policy subject
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the display command
     */
    public static List<String> displayEffectivePolicySet(MBeanServerConnection connection,
                                                         PolicySubjectDefinition polSubjectDef) throws CommandLineException {
        setServerConnection(connection);
        PolicySubjectClient client = new PolicySubjectClient(docManager, connection);
        return client.displayEffectivePolicySet(polSubjectDef);
    }

    /**
     * Retrieves a policy set by name.
     * @param name the name of the policy set if retrieved otherwise meta data of policy set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display policy set command
     */
    public static List<String> displayPolicySet(String name) throws CommandLineException {
        return displayPolicySet(name, null);
    }

    /**
     * Retrieves a policy set by name.
     * @param name the name of the policy set if retrieved otherwise meta data of policy set
     * @param scope the scope of the policy set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display policy set command
     */
    public static List<String> displayPolicySet(String name, String scope) throws CommandLineException {
        if (docManager == null) {
            throw new CommandLineException("WSM-15121");
        }

        ISessionClient session = factory.getSessionClient();
        // Named lookups never need an active session. Without a session, or with one that is not a
        // RepositoryClient, a throwaway RepositoryClient is used. A RepositoryClient session is
        // reused. A null name means the policy set selected in the active session.
        if (null == session || (name != null && !(session instanceof RepositoryClient))) {
            RepositoryClient repoClient = new RepositoryClient(docManager);
            return repoClient.displayPolicySet(name, scope);
        } else if (name != null) {
            RepositoryClient repoClient = (RepositoryClient) session;
            return repoClient.displayPolicySet(name, scope);
        } else if (!session.isActive()) {
            throw new CommandLineException("WSM-15040");
        } else {
            Modifier modifier = session.getActiveModifier();
            if (modifier instanceof PolicySetModifier) {
                return ((PolicySetModifier) modifier).displayPolicySet();
            } else {
                throw new CommandLineException("WSM-15075");
            }
        }

    }

    /**
     * Gets information including the policy set references for the resource.
     * @param resourceName the name of the resource.
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    public static List<String> displayResource(String resourceName, String resourceType) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // With a session and no name, the resource selected in the active session is shown. A
        // named lookup always uses a throwaway RepositoryClient, even when a session exists.
        if (null != session && null == resourceName) {
            if (!session.isActive() && null == resourceName) {
                throw new CommandLineException("WSM-15046");
            }

            Modifier modifier = session.getActiveModifier();
            if (modifier instanceof ResourceModifier) {
                return ((ResourceModifier) modifier).displayResource();
            } else {
                throw new CommandLineException("WSM-15075");
            }
        } else {
            RepositoryClient repoClient = new RepositoryClient(docManager);
            return repoClient.displayResource(resourceName, resourceType);
        }
    }

    /**
     * Gets information including the policy set references for the resource.
     * @param resourceName the name of the resource.
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    @Deprecated
    public static List<String> displayResource(String resourceName, String resourceType, String platformType,
                                               String domainName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // As in the 2-arg form: the selected resource only with a session and no name.
        if (null != session && session instanceof RepositoryClient && null == resourceName) {
            Modifier modifier = session.getActiveModifier();
            if (modifier instanceof ResourceModifier) {
                return ((ResourceModifier) modifier).displayResource();
            } else {
                throw new CommandLineException("WSM-15075");
            }
        } else {
            RepositoryClient repoClient = new RepositoryClient(docManager);
            return repoClient.displayResource(resourceName, resourceType, platformType, domainName);
        }
    }

    /**
     * Displays the Token Issuer Trust Configurations of the token issuer trust document.
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param context Configured context to read the Token Issuer Trust Configuration document
     *                This parameter is used only if active session is not available
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display Token Issuer Trust Configurations
     */
    public static List<String> displayTokenIssuerTrust(String type, String issuer,
                                                       String context) throws CommandLineException {
        return displayTokenIssuerTrust(type, issuer, true, context);
    }

    /**
     * Displays the Token Issuer Trust Configurations of the token issuer trust document.
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param raiseError boolean to decide whether to raise an error or not
     * @param context Configured context to read the Token Issuer Trust Configuration document
     *                This parameter is used only if active session is not available
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display Token Issuer Trust Configurations
     */
    public static List<String> displayTokenIssuerTrust(String type, String issuer,
                                                       boolean raiseError, String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Without a session the display works on the configured document directly and creates no
        // session. With an inactive session, the configured document is selected into a new
        // session that stays registered afterwards.
        if (null == session) {
            TokenIssuerTrustModifier modifier = getModifier(context);
            return modifier.displayTokenIssuerTrust(type, issuer, raiseError);
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }
        return displayTokenIssuerTrustUtil(session, type, issuer, raiseError);
    }

    private static List<String> displayTokenIssuerTrustUtil(ISessionClient session, String type, String issuer,
                                                            boolean raiseError) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).displayTokenIssuerTrust(type, issuer, raiseError);
        }
        throw new CommandLineException("WSM-15075");
    }

    /**
     * Displays the WSM Token Issuer Trust attribute rule
     * of the configured trust document.
     * @param dn the distinguished name of the token issuer
     * @param issuer the name of the token issuer
     * @param raiseError boolean to decide whether to raise an error or not.
     * @param context Configured context to read the Token Issuer Trust Configuration document
     *                This parameter is used only if active session is not available
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the request to add to the session the display Token Issuer Trust attribute rule
     */
    public static List<String> displayWSMTokenIssuerTrustAttributeFilterAndMapping(String dn, String issuer,
                                                                                   boolean raiseError, String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Same no-session shortcut as displayTokenIssuerTrust, through a standalone modifier on
        // the configured document.
        if (null == session) {
            TokenIssuerTrustModifier modifier = getModifier(context);
            return modifier.displayWSMTokenIssuerTrustAttributeFilterAndMapping(dn, issuer, raiseError);
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return displayWSMTokenIssuerTrustAttributeFilterAndMappingUtil(session, dn, issuer, raiseError);
    }

    private static List<String> displayWSMTokenIssuerTrustAttributeFilterAndMappingUtil(ISessionClient session, String dn,
                                                                                        String issuer, boolean raiseError) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).displayWSMTokenIssuerTrustAttributeFilterAndMapping(dn, issuer, raiseError);
        }
        throw new CommandLineException("WSM-15075");
    }

    /**
     * Enable or disable a set of policies of the policy set or resource.
     * @param uris list of uris of the policy set or resource
     * @param enable the enabled state of the policies
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> enablePolicies(String[] uris, boolean enable) throws CommandLineException {
        return enablePolicies(uris, enable, null);
    }

    /**
     * Enable or disable a set of policies of the policy set or resource.
     * @param uris list of uris of the policy set or resource
     * @param enable the enabled state of the policies
     * @param source the replacedBy policy for the enabled policy references
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> enablePolicies(String[] uris, boolean enable, String source) throws CommandLineException {
        return enablePolicies(uris, enable, source, true);
    }

    /**
     * Enable or disable a set of policies of the policy set or resource.
     * @param uris list of uris of the policy set or resource
     * @param enable the enabled state of the policies
     * @param source the replacedBy policy for the enabled policy references
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> enablePolicies(String[] uris, boolean enable, String source, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        // Same trimming and de-duplication as attachPolicies.
        String[] polUris = trimSpacesInPolicyUris(uris);
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            // enable maps to ENABLE and otherwise to DISABLE. The same mapping is used for policy
            // sets and for resources.
            return ((PolicySetModifier) modifier).setPolicySetReferences(polUris, ((enable
                                                                                   ? RepositoryClient.ReferenceStatus.ENABLE
                                                                                   : RepositoryClient.ReferenceStatus.DISABLE)), source, raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReferences(polUris, ((enable
                                                                                  ? RepositoryClient.ReferenceStatus.ENABLE
                                                                                  : RepositoryClient.ReferenceStatus.DISABLE)), source, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Enables or disable the policy of the policy set or resource.
     * @param uri the uri of the policy set or resource
     * @param enable the enabled state of the policy
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command.
     */
    public static List<String> enablePolicy(String uri, boolean enable) throws CommandLineException {
        return enablePolicy(uri, enable, null);
    }

    /**
     * Enables or disable the policy of the policy set or resource.
     * @param uri the uri of the policy set or resource
     * @param enable the enabled state of the policy
     * @param source the replacedBy policy for the enabled policy reference
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command.
     */
    public static List<String> enablePolicy(String uri, boolean enable, String source) throws CommandLineException {
        return enablePolicy(uri, enable, source, true);
    }

    /**
     * Enables or disable the policy of the policy set or resource.
     * @param uri the uri of the policy set or resource
     * @param enable the enabled state of the policy
     * @param source the replacedBy policy for the enabled policy reference
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command.
     */
    public static List<String> enablePolicy(String uri, boolean enable, String source, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        String polUri = uri.trim();

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetReference(polUri, ((enable
                                                                                  ? RepositoryClient.ReferenceStatus.ENABLE
                                                                                  : RepositoryClient.ReferenceStatus.DISABLE)), source, raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReference(polUri, ((enable
                                                                                ? RepositoryClient.ReferenceStatus.ENABLE
                                                                                : RepositoryClient.ReferenceStatus.DISABLE)), source, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Enables or disables the policy set.
     * @param enable boolean indicating whether to enable or disable
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the enable policy set command
     */
    public static List<String> enablePolicySet(boolean enable) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15140");
        }

        // Only a policy set can be enabled here; a resource modifier is refused.
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetStatus(enable);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Enables or disables the policy of the resource.
     * @param uri the uri of the policy
     * @param moduleType the type of the enclosing module
     * @param moduleName the name of the enclosing module
     * @param portType the type of the enclosing port
     * @param portName the name of the enclosing port
     * @param enable the enabled state of the policy
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the enable policy command
     */
    @Deprecated
    public static List<String> enableResourcePolicy(String uri, String moduleType, String moduleName, String portType, String serviceName,
                                                    String portName, boolean enable) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // The deprecated form checks only the session type, not whether it is active. The boolean
        // maps to ENABLE or DISABLE.
        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15014");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceReference(uri, moduleType, moduleName, portType, serviceName, portName,
                                                                      ((enable ? RepositoryClient.ReferenceStatus.ENABLE
                                                                                      : RepositoryClient.ReferenceStatus.DISABLE)));
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Exports the filtered contents from the WSM repository.
     * @param zip the zip file
     * @param expression the search expression to identify documents for export
     * @param includeShared boolean to identify whether to include shared artifacts or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the export command
     */
    public static List<String> exportDocuments(File zip, SearchExpression expression,
                                               boolean includeShared) throws CommandLineException {
        // Archive operations bypass the session and work on docManager as it currently stands.
        ArchiveClient archiver = new ArchiveClient(docManager);
        return archiver.exportDocuments(zip, expression, includeShared);
    }

    /**
     * Gets an object-oriented representation of the export expression
     * @param documents The list of documents to export
     * @param groupType the type of WSM document to export
     * @param domainPattern a pattern matching the import domain
     * @throws CommandLineException When there is a failure in the transaction
     * @return the export expression to use in calling ImportArchive
     */
    public static SearchExpression getExportExpression(String[] documents, SearchConstants.DocumentGroupType groupType,
                                                       ResourcePattern domainPattern) throws CommandLineException {
        ArchiveClient archiver = new ArchiveClient(docManager);
        return archiver.getExportExpression(documents, groupType, domainPattern);
    }

    /**
     * Gets an object-oriented representation of the delete expression
     * @param documents The list of documents to be deleted
     * @throws CommandLineException When there is a failure in the transaction
     * @return the search expression to use in calling DeleteWSMDocuments
     */
    public static SearchExpression getDeleteExpression(String[] documents) throws CommandLineException {
        RepositoryClient client = new RepositoryClient(docManager);
        return client.getDeleteExpression(documents);
    }

    /**
     * Deletes the WSM documents from repository.
     * @param expression the search expression of the documents to be deleted
     * @throws CommandLineException when there is a failure in the transaction
     * @return results of the delete command
     */
    public static List<String> deleteWSMDocuments(SearchExpression expression) throws CommandLineException {
        // Deletion runs on a throwaway client and ignores any open session.
        RepositoryClient client = new RepositoryClient(docManager);
        return client.deleteWSMDocuments(expression);
    }

    /**
     * Returns server name from WSMDocumentManager MBean
     * @return a string representing value of the server name
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static String getServerName() throws CommandLineException {
        // Needs a server connection. The name is first read from the Location key of the document
        // manager's object name. When that key is absent, getKeyProperty returns null and the
        // ServerName attribute of the RuntimeService MBean is used instead.
        String beanName = "oracle.wsm:name=WSMDocumentManager,type=Repository";
        ObjectName name = null;
        String serverName = null;
        try {
            // first, we find the name of the deployed WSM Document Manager. If it
            // does not exists, an exception is thrown.
            name = new ObjectName(beanName);
            Set<ObjectInstance> objects = connection.queryMBeans(name, null);
            if (null == objects || objects.size() == 0) {
                throw new CommandLineException("WSM-15076", name);
            }

            Iterator<ObjectInstance> instanceIterator = objects.iterator();
            ObjectInstance nextObjectInstance = instanceIterator.next();

            name = nextObjectInstance.getObjectName();
            try {
                serverName = name.getKeyProperty(LOCATION);
            } catch (Exception e) {
                serverName = null;
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Failed to get server name from WSMDocumentManager MBean" + e);
                }
            }
            if (null == serverName) {
                // Fallback source for the server name. A missing or null attribute both end as
                // WSM-15156.
                ObjectName serverRunTimeBean = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
                objects = connection.queryMBeans(serverRunTimeBean, null);
                Iterator<ObjectInstance> runtimeIterator = objects.iterator();
                ObjectInstance runtimeInstance = runtimeIterator.next();
                serverRunTimeBean = runtimeInstance.getObjectName();
                try {
                    serverName = (String) connection.getAttribute(serverRunTimeBean, "ServerName");
                } catch (Exception e) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Failed to get server name from RuntimeService MBean." + e);
                    }
                    throw new CommandLineException("WSM-15156", "ServerName");
                }
                if (null == serverName) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Can not determine server name from RuntimeService MBean.");
                    }
                    throw new CommandLineException("WSM-15156", "ServerName");
                } else {
                    if(LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Retrieved server name is: " + serverName);
                    }
                }
            }
        } catch (MalformedObjectNameException e) {
            throw new CommandLineException("WSM-15072", beanName);
        } catch (Exception e) {
            // Any other exception, including a NullPointerException when no connection is set,
            // becomes WSM-15158.
            throw new CommandLineException("WSM-15158", e);
        }
        return serverName;
    }

    /**
     * Loads a copy of the WSM repository contents data into the server.
     * @param zip the zip file
     * @param map the mapping file that maps the old policy subjects to new one
     * @param generateMapFile boolean identifying whether to generate mapping file or not
     * @param domainPattern a pattern matching the target domain
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the import command
     */
    public static List<String> importArchive(File zip, File map, boolean generateMapFile,
                                             ResourcePattern domainPattern) throws CommandLineException {
        ArchiveClient archiver = new ArchiveClient(docManager);
        // With generateMapFile set only the mapping file is produced. Nothing is imported, and
        // domainPattern is not used.
        if (generateMapFile) {
            return archiver.generateMapFile(zip, map);
        } else {
            return archiver.importArchive(zip, map, domainPattern);
        }
    }

    /**
     * Returns a list of existing policy sets
     * @param type the type of policy sets to list
     * @throws CommandLineException When there is a failure in the transaction
     * @return the list of existing policy sets
     */
    public static List<String> listPolicySets(String type) throws CommandLineException {
        if (docManager == null) {
            throw new CommandLineException("WSM-15121");
        }

        ISessionClient session = factory.getSessionClient();
        // The session is used only when it is an active RepositoryClient. Otherwise a
        // ReadDocumentsClient on docManager serves the list.
        if (null == session || !session.isActive() || !(session instanceof RepositoryClient)) {
            ReadDocumentsClient client = new ReadDocumentsClient(docManager);
            return client.listPolicySets(type);
        } else {
            return ((RepositoryClient) session).listPolicySets(type);
        }

    }

    /**
     * Lists the policy subjects in the policy attachment table.
     * @param application the name of the application containing the subjects to list
     * @param assembly the name of the assembly containing the subjects to list
     * @param subject the name of the subject to list
     * @param detail boolean indicating whether detailed information should be displayed
     * @throws CommandLineException When there is a failure in the transaction
     * @return String list of messages to display in the CLI
     */

    public static List<String> listPolicySubjects(String application, String assembly, String subject,
                                                  boolean detail) throws CommandLineException {
        return listPolicySubjects(application, assembly, subject, detail, true);
    }

    /**
     * Lists the policy subjects in the policy attachment table.
     * @param application the name of the application containing the subjects to list
     * @param assembly the name of the assembly containing the subjects to list
     * @param subject the name of the subject to list
     * @param detail boolean indicating whether detailed information should be displayed
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return String list of messages to display in the CLI
     */
    public static List<String> listPolicySubjects(String application, String assembly, String subject,
                                                  boolean detail, boolean raiseError) throws CommandLineException {
        // Uses the current connection, which is null in offline mode.
        PolicySubjectClient psClient = new PolicySubjectClient(docManager, connection);
        return psClient.listPolicySubjects(application, assembly, subject, detail, raiseError);
    }

    /**
     * Lists the resources registered with repository.
     * @param resourceType the type of resources to list
     * @param resourceName the name of the resource to display
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the list resource command
     */
    public static List<String> listResources(String resourceName, String resourceType) throws CommandLineException {
        // This overload takes the name first, while both clients take the type first, so the
        // arguments are swapped on the way through.
        ISessionClient session = factory.getSessionClient();
        if (null == session || !(session instanceof RepositoryClient)) {
            ReadDocumentsClient client = new ReadDocumentsClient(docManager);
            return client.listResources(resourceType, resourceName);            
        } else {
            return ((RepositoryClient) session).listResources(resourceType, resourceName);
        }   
    }

    /**
     * Lists the resources registered with repository.
     * @param resourceType the type of resources to list
     * @param resourceName the name of the resrouce to display
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the list resource command
     */
    @Deprecated
    public static List<String> listResources(String resourceType, String resourceName, String platformType,
                                             String domainName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session || !(session instanceof RepositoryClient)) {
            ReadDocumentsClient client = new ReadDocumentsClient(docManager);
            return client.listResources(resourceType, resourceName, platformType, domainName);            
        } else {
            return ((RepositoryClient) session).listResources(resourceType, resourceName, platformType,
                                                              domainName);
        }
    }

    /**
     * Lists the authenticator based Token Issuer Trust Configuration documents currently in the repository
     * @param name the name of the document to list
     * @param detail a boolean indicating whether detailed information should be displayed
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the list token issuer trust document command
     */
    public static List<String> listTokenIssuerTrustDocuments(String name, boolean detail) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Any RepositoryClient session is used here, active or not, unlike listPolicySets.
        if (null == session || !(session instanceof RepositoryClient)) {
            ReadDocumentsClient client = new ReadDocumentsClient(docManager);
            return client.listTokenIssuerTrustDocuments(name, detail);
        } else {
            return ((RepositoryClient) session).listTokenIssuerTrustDocuments(name, detail);
        }
    }

    /**
     * Modifies the enclosing resource.
     * @param resourceName the name of the resource
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the modify command
     */
    @Deprecated
    public static List<String> modifyResource(String resourceName, String resourceType, String platformType,
                                               String domainName) throws CommandLineException {
        // The deprecated form creates and registers a RepositoryClient when there is no session,
        // instead of requiring beginSession.
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
        }

        if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).modifyResource(resourceName, resourceType, platformType, domainName);
        } else {
            throw new CommandLineException("WSM-15014");
        }
    }

    /**
    * Registers the selected resource.
    * @param resource the name of the top level resource to be registered
    * @param assembly the assembly type,empty string to indicate it is to be registered for the host application
    * @param subresource the name of the subresource to be registered.
    * @throws CommandLineException When there is a failure in the transaction
    * @return results of the add resource command
    */
    public static List<String> registerResource(String resource, String assembly, String subresource) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15060");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet, with its own message key when no session
            // exists.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).registerResource(resource, assembly, subresource);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).registerResource(resource, assembly, subresource);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Registers the enclosing host/application with OWSM repository.
     * @param resourceName the name of the resrouce to display
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    @Deprecated
    public static List<String> registerResource(String resourceName, String resourceType, String platformType,
                                                String domainName) throws CommandLineException {
                                                                                                
        // Like the other deprecated forms, this creates and registers a session when none exists.
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
        }

        if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).registerResource(resourceName, resourceType, platformType, domainName);
        } else {
            throw new CommandLineException("WSM-15060");
        }
    }

    /**
     * Registers the selected subresource.
     * @param moduleType the type of the enclosing module
     * @param moduleName the name of the enclosing module
     * @param portType the type of enclosing port
     * @param portName the name of the enclosing port
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the register resource command
     */

    @Deprecated
    public static List<String> registerSubResource(String moduleType, String moduleName, String portType,
                                                   String serviceName, String portName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15062");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).registerSubResource(moduleType, moduleName, portType, serviceName, portName);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Opens an existing policy set for modification.  Policy sets are selected when there is no enclosing session.
     * @param name name of the policy set to select
     * @throws CommandLineException When there is a failure in the transaction
     * @return view document for the selected policy set
     */
    public static List<String> selectPolicySet(String name) throws CommandLineException {
        return selectPolicySet(name, null);
    }

    /**
     * Opens an existing policy set for modification.  Policy sets are selected when there is no enclosing session.
     * @param name name of the policy set to select
     * @param scope the scope of the policy set
     * @throws CommandLineException When there is a failure in the transaction
     * @return view document for the selected policy set
     */
    public static List<String> selectPolicySet(String name, String scope) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet. Selecting opens the policy set in the newly
            // registered client.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).policySetSelect(name, scope);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).policySetSelect(name, scope);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Opens an existing policy subject for modification.  Policy subject is selected when there is no enclosing session.
     * @param subjectPattern a pattern matching the name of the policy subject to select
     * @throws CommandLineException When there is a failure in the transaction
     * @return view document for the selected policy set
     */
    public static List<String> selectPolicySubject(ResourcePattern subjectPattern) throws CommandLineException {
        // Policy subjects cannot be selected inside a tenant context.
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }
        ISessionClient session = factory.getSessionClient();
            if (null == session) {
                throw new CommandLineException("WSM-15014");
            } else if (!session.isActive()) {
                // The subject client is built on the current docManager and connection. In offline
                // mode the connection is null.
                session = new PolicySubjectClient(docManager, connection);
                factory.setSessionClient(session);
            // In this overload every exception, including CommandLineException, is wrapped as
            // WSM-15077. An active session is refused even when it is a PolicySubjectClient.
            try {
                return ((PolicySubjectClient) session).selectPolicySubject(subjectPattern);
            } catch (Exception ce){
                throw new CommandLineException("WSM-15077", ce);
            }
            } else {
                throw new CommandLineException("WSM-15085");
            }
    }

    /**
     * Opens an existing policy subject for modification.  Policy subject is selected when there is no enclosing session.
     * @param application a pattern matching the name of the policy subject to select
     * @param assembly a pattern matching the name of the policy subject to select
     * @param subject a pattern matching the name of the policy subject to select
     * @throws CommandLineException When there is a failure in the transaction
     * @return view document for the selected policy set
     */
    public static List<String> selectPolicySubject(String application, String assembly, String subject) throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }
            ISessionClient session = factory.getSessionClient();
            if (null == session) {
                throw new CommandLineException("WSM-15014");
            } else if (!session.isActive()) {
                session = new PolicySubjectClient(docManager, connection);
                factory.setSessionClient(session);
            // Here a CommandLineException is rethrown unchanged, and only other exceptions are
            // wrapped as WSM-15077. An active PolicySubjectClient session is reused below.
            try {
                return ((PolicySubjectClient) session).selectPolicySubject(application, assembly, subject);
            } catch (Exception ex) {
                if (ex instanceof CommandLineException) { 
                    throw (CommandLineException)ex; 
                } else {
                    throw new CommandLineException("WSM-15077", ex);
                }
            }
            } else if (session instanceof PolicySubjectClient) {
            try {
                return ((PolicySubjectClient)session).selectPolicySubject(application, assembly, subject);
            } catch (Exception ex) {
                if (ex instanceof CommandLineException) { 
                    throw (CommandLineException)ex; 
                } else {
                    throw new CommandLineException("WSM-15077", ex);
                }
            }
            } else {
                throw new CommandLineException("WSM-15085");
            }
    }

    /**
     * Open the resource for policy modification.
     * @param resource the name of the resource to select
     * @param assembly the name of the assembly containing the resource to select
     * @param subresource the name of the subresource to select
     * @throws CommandLineException When there is a failure in the transaction
     * @return the view document of the selected resource
     */
    public static List<String> selectResource(String resource, String assembly, String subresource) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet; the resource is selected into the registered
            // client.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).selectResource(resource, assembly, subresource);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).selectResource(resource, assembly, subresource);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Opens an existing Token Issuer Trust Configuration document for modification.  Token Issuer Trust Configuration document is
     * selected when there is no enclosing session.
     * @param name name of the Token Issuer Trust Configuration document to select
     * @throws CommandLineException When there is a failure in the transaction
     * @return view document for the selected Token Issuer Trust Configuration document
     */
    public static List<String> selectTokenIssuerTrustDocument(String name) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet. Unlike the trust commands, the name is given
            // here rather than read from the configured context.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).selectTokenIssuerTrustDocument(name);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).selectTokenIssuerTrustDocument(name);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Adds Token Issuer Trust Configurations to the selected Token Issuer Trust Configuration document.
     * <p>There are three ways to register the Token Issuer Trust Configurations.
     * <ol>
     * <li>Using PEM files as trust certificate (there can be one or more trust certificates)</li>
     * <li>Using the preconfigured token issuer certificate alias (there can be only one preconfigured alias)</li>
     * <li>Using the user customized JWTDecoder class name (there can be only one JWTDecoder class)</li>
     * </ol>
     * <p>The type parameter accepts three possible values:
     * <ul>
     * <li>TRUST_CERT - Use PEM file of an existing token issuer certificate. This PEM file must be located already in the resource of WSM Property Bundle or the filesystem.</li>
     * <li>TRUST_ALIAS - Use Credential Store containing JKS keystore trust alias. This must be configured already in \<JKSFilePath\> element of jps-config.xml</li>
     * <li>TRUST_PLUGIN - User customized JWTDecoder class implementation. This java class file and library must be setup as plugin-classpath in jps-config.xml</li>
     * </ul>
     * <p>When type is TRUST_ALIAS or TRUST_PLUGIN, the issuer parameter serves only as user-friendly name of the Token Issuer Trust Configurations.</p>
     * <p>When type is TRUST_CERT, the issuer parameter value must be a string array including two one-to-one mappings:
     * <ol>
     * <li>PEM file path of the existing input certificate to use (can be resource path or file system path)</li>
     * <li>A matching issuer name for the certificate.</li>
     * </ol>
     * <p>Issuer name is specified in the form of X.509 distinguished name and it must match exactly the X.500 attribute Issuer in the received token.</p> 
     * <p>There can be multiple TRUST_CERT configurations added for multiple trusted token issuers.</p>
     * <p>PEM file can be exported by the options, command line (openssl, keytool, etc.) or any text file editor.</p>
     * @param type the type of token issuer configurations to add
     * @param issuer the name of the token issuer
     * @param trustedDns the list of distinguished names of the trusted certificates used to sign tokens from issuers allowed to be trusted
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the add Token Issuer Trust Configurations
     */
    public static List<String> addTokenIssuerTrust(String type, String issuer,
                                                   List<String> trustedDns) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        // The issuer is checked after the session check but before the configured trust document
        // is auto-selected. A blank issuer therefore leaves the current session untouched.
        if (null == issuer || issuer.trim().isEmpty()) {
            throw new CommandLineException("WSM-15108");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return addTokenIssuerTrustUtil(session, type, issuer, trustedDns);
    }

    private static List<String> addTokenIssuerTrustUtil(ISessionClient session, String type, String issuer,
                                                        List<String> trustedDns) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).addTokenIssuerTrust(type, issuer, trustedDns);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets (adds or modifies) Token Issuer Trust Configurations to the selected
     * Token Issuer Trust Configuration document for a given token issuer without
     * considering whether the document already contains configurations.
     * For example, if there are already trust certificates for an issuer,
     * for example, X509Token, using this command to set the trust certificate will override the old ones.
     * @param type the type of token issuer configurations to set
     * @param issuer the name of the token issuer
     * @param trustedDns the list of distinguished names of the trusted certificates used to sign tokens from issuers allowed to be trusted
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the add Token Issuer Trust Configurations
     */
    public static List<String> setTokenIssuerTrust(String type, String issuer,
                                                   List<String> trustedDns) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (null == issuer || issuer.trim().isEmpty()) {
            throw new CommandLineException("WSM-15108");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return setTokenIssuerTrustUtil(session, type, issuer, trustedDns);
    }

    private static List<String> setTokenIssuerTrustUtil(ISessionClient session, String type, String issuer,
                                                        List<String> trustedDns) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrust(type, issuer, trustedDns);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Resolves the trust document name configured for the context through a ConfigurationClient on
     * docManager. The name is logged at FINE.
     */
    private static String getTokenIssuerTrustDocument(String context) throws CommandLineException {
        ConfigurationClient client = new ConfigurationClient(docManager);
        String tokenIssuerTrustDoc = client.getConfiguredTrustDocument(context);
        LOGGER.log(Level.FINE, "Token issue trust document configured in context: " + context + " is " + tokenIssuerTrustDoc);
        return tokenIssuerTrustDoc;
    }

    /**
     * Enables or disables Token Issuer Trust Configurations
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param enabled a boolean indicating whether configurations should be enabled
     * @param trustedDns the list of distinguished names of the trusted certificates used to sign tokens from issuers allowed to be trusted
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the enable Token Issuer Trust Configurations
     */
    public static List<String> enableTokenIssuerTrust(String type, String issuer, boolean enabled,
                                                      List<String> trustedDns) throws CommandLineException {
        return enableTokenIssuerTrust(type, issuer, enabled, trustedDns, true);
    }

    /**
     * Enables or disables Token Issuer Trust Configurations
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param enabled a boolean indicating whether configurations should be enabled
     * @param trustedDns the list of distinguished names of the trusted certificates used to sign tokens from issuers allowed to be trusted
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the enable Token Issuer Trust Configurations
     */
    public static List<String> enableTokenIssuerTrust(String type, String issuer, boolean enabled,
                                                      List<String> trustedDns, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (null == issuer || issuer.trim().isEmpty()) {
            throw new CommandLineException("WSM-15108");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return enableTokenIssuerTrustUtil(session, type, issuer, enabled, trustedDns, raiseError);
    }

    private static List<String> enableTokenIssuerTrustUtil(ISessionClient session, String type, String issuer, boolean enabled,
                                                           List<String> trustedDns, boolean raiseError) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).enableTokenIssuerTrust(type, issuer, enabled, trustedDns, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets the name of the attribute filter in the Token Issuer Trust document.
     * @param dn the distinguished name of the trusted certificate used to sign token from issuer to be trusted
     * @param attrName the name of the attribute in the token from the issuer
     * @param filterValues the allowed values of the attribute from the issuer
     * @param nameIdAttribute the name of the attribute that represents the nameId in case of self asserted user
     * @param issuer the name of the token issuer
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set token issuer trust attribute filter
     */
    public static List<String> setTokenIssuerTrustAttributeFilter(String dn, String attrName,
                                                                  List<String> filterValues, String nameIdAttribute,
                                                                  String issuer) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }
        return setTokenIssuerTrustAttributeFilterUtil(session, dn, attrName, filterValues, nameIdAttribute, issuer);
    }

    private static List<String> setTokenIssuerTrustAttributeFilterUtil(ISessionClient session, String dn, String attrName,
                                                                       List<String> filterValues, String nameIdAttribute,
                                                                       String issuer) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrustAttributeFilter(dn, attrName, filterValues, nameIdAttribute,
                                                                                            issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Replaces an inactive session with a new RepositoryClient and registers it in the factory.
     * The trust document configured for the old session's context is selected in the new client.
     * Callers then expect a TokenIssuerTrustModifier as the active modifier and throw WSM-15075
     * otherwise. The old session object is not aborted.
     */
    private static ISessionClient selectConfiguredTrustDocInSession(ISessionClient session) throws CommandLineException {
        // The context is read before the session is replaced, because the replacement is built
        // without one.
        String context = session.getContext();
        String name = getTokenIssuerTrustDocument(context);
        session = new RepositoryClient(docManager);
        factory.setSessionClient(session);
        // The selection result is only logged. A TOKENISSUERTRUST_DOCUMENT_SELECTED message with
        // the document name goes through writeMessage instead.
        List<String> message = ((RepositoryClient) session).selectTokenIssuerTrustDocument(name);
        ((RepositoryClient) session).writeMessage("TOKENISSUERTRUST_DOCUMENT_SELECTED", name);
        LOGGER.log(Level.FINE, "Token issue trust document selection in Session: " + message);
        return session;
    }

    /**
     * Sets attribute mapping for the token from the specified type and issuer.
     * @param dn the distinguished name of the trusted certificate used to sign token from issuer to be trusted
     * @param attrName the name of the attribute in the token from the issuer
     * @param userAttribute the name of the mapping in property store. Values can be CN, ORCOMMONNAME, SAMACCOUNTNAME, PRINCIPALNAME etc.
     * @param userMappingAttribute is the full path of an LDAP attribute that must be used to look up the end user when the token is a self-asserted token. Can also be an LDAP filter.
     * @param issuer the name of the token issuer
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set attribute mapping
     */
    public static List<String> setTokenIssuerTrustAttributeMapping(String dn, String attrName,
                                                                   String userAttribute, String userMappingAttribute,
                                                                   String issuer) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return setTokenIssuerTrustAttributeMappingUtil(session, dn, attrName, userAttribute, userMappingAttribute, issuer);
    }

    private static List<String> setTokenIssuerTrustAttributeMappingUtil(ISessionClient session, String dn, String attrName,
                                                                        String userAttribute, String userMappingAttribute,
                                                                        String issuer) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrustAttributeMapping(dn, attrName, userAttribute,
                                                                                             userMappingAttribute, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Displays the Token Issuer Trust attribute rule
     * of the configured trust document.
     * @param dn the distinguished name of the token issuer
     * @param issuer the name of the token issuer
     * @param context Configured context to read the Token Issuer Trust Configuration document
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the request to add to the session the display Token Issuer Trust attribute rule
     */
    public static List<String> displayTokenIssuerTrustAttributeRule(String dn, String issuer, 
                                                                    String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Same split as displayTokenIssuerTrust: a standalone modifier without a session, or
        // auto-selection into a new session when the session is inactive.
        if (null == session) {
            TokenIssuerTrustModifier modifier = getModifier(context);
            return modifier.displayTokenIssuerTrustAttributeRule(dn, issuer);
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return displayTokenIssuerTrustAttributeRuleUtil(session, dn, issuer);
    }

    private static List<String> displayTokenIssuerTrustAttributeRuleUtil(ISessionClient session, String dn,
                                                                         String issuer) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).displayTokenIssuerTrustAttributeRule(dn, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets whether the virtual user is available for the selected Token Issuer Trust Configurations.
     * @param dn the distinguished name of the trusted certificate used to sign token from issuer to be trusted
     * @param enable When true, virtual user configurations are displayed in result
     *               when false, virtual user related configurations are removed.
     * @param defaultRoles the default roles of the virtual user
     * @param roleAttributes the corresponding LDAP role attribute queries for all tokens for all issuers for virtual user, can be LDAP filter
     * @param issuer the name of the token issuer
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set token issuer trust virtual user
     */
    public static List<String> setTokenIssuerTrustVirtualUser(String dn, boolean enable, List<String> defaultRoles,
                                                              List<String> roleAttributes,
                                                              String issuer) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return setTokenIssuerTrustVirtualUserUtil(session, dn, enable, defaultRoles, roleAttributes, issuer);
    }

    private static List<String> setTokenIssuerTrustVirtualUserUtil(ISessionClient session, String dn, boolean enable,
                                                                   List<String> defaultRoles, List<String> roleAttributes,
                                                                   String issuer) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrustVirtualUser(dn, enable, defaultRoles, roleAttributes, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets role mapping for the virtual user.  This only works when the virtual user is enabled.
     * @param dn the distinguished name of the trusted certificate used to sign token from issuer to be trusted
     * @param tokenRole the name of the role in the token (or virtual user)
     * @param mappingRoles the list of application roles mapped with the token role
     * @param issuer the name of the token issuer
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set token issuer trust role mapping for virtual user
     */
    public static List<String> setTokenIssuerTrustVirtualUserRoleMapping(String dn, String tokenRole,
                                                                         List<String> mappingRoles,
                                                                         String issuer) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return setTokenIssuerTrustVirtualUserRoleMappingUtil(session, dn, tokenRole, mappingRoles, issuer);
    }

    private static List<String> setTokenIssuerTrustVirtualUserRoleMappingUtil(ISessionClient session, String dn, String tokenRole,
                                                                              List<String> mappingRoles,
                                                                              String issuer) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrustVirtualUserRoleMapping(dn, tokenRole, mappingRoles, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Detles Token Issuer Trust virtual user configurations
     * from an existing Token Issuer Trust Configuration document in the repository.
     * @param dn the distinguished name of the token issuer
     * @param issuer the name of the token issuer.
     * @return results of the command to delete Token Issuer Trust virtual user configurations
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrustVirtualUser(String dn, String issuer) throws CommandLineException {
        return deleteTokenIssuerTrustVirtualUser(dn, issuer, true);
    }

    /**
     * Detles Token Issuer Trust virtual user configurations
     * from an existing Token Issuer Trust Configuration document in the repository.
     * @param dn the distinguished name of the token issuer
     * @param issuer the name of the token issuer.
     * @param raiseError Boolean to decide whether to raise an error or not.
     * @return results of the command to delete Token Issuer Trust virtual user configurations
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> deleteTokenIssuerTrustVirtualUser(String dn, String issuer, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return deleteTokenIssuerTrustVirtualUserUtil(session, dn, issuer, raiseError);
    }

    private static List<String> deleteTokenIssuerTrustVirtualUserUtil(ISessionClient session, String dn,
                                                                      String issuer, boolean raiseError) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).deleteTokenIssuerTrustVirtualUser(dn, issuer, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets OneToken Init parameters and OneToken tags for a service instance application.
     * @param dn the distinguished name of the token issuer
     * @param issuer the name of the token issuer
     * @param serviceInstanceAppName the name of the service instance application to set OneToken configurations
     * @param tags the list of OneToken tags
     * @param tagClaimName the OneToken tag claim name in the token
     * @param refreshInterval the OneToken refrsh interval, unit: minute
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to Sets OneToken parameters and OneToken tags for a service instance application
     */
    public static List<String> setTokenIssuerTrustOneTokenTags(String issuer, String dn,
                                                               String serviceInstanceAppName,
                                                               List<String> tags, String tagClaimName,
                                                               String refreshInterval) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return setTokenIssuerTrustOneTokenTagsUtil(session, issuer, dn, serviceInstanceAppName, tags, tagClaimName, refreshInterval);
    }

    private static List<String> setTokenIssuerTrustOneTokenTagsUtil(ISessionClient session, String issuer, String dn,
                                                                    String serviceInstanceAppName,
                                                                    List<String> tags, String tagClaimName,
                                                                    String refreshInterval) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrustOneTokenTags(issuer, dn, serviceInstanceAppName, tags,
                                                                                         tagClaimName, refreshInterval);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets enablement of OneToken Init Parameters for a service instance application.
     * @param enable Boolean flag to enable or disable OneToken init parameters
     * @param dn the distinguished name of the token issuer
     * @param issuer the name of the token issuer
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to Sets enablement of OneToken Init Parameters for a service instance application
     */
    public static List<String> enableTokenIssuerTrustOneToken(String issuer, String dn,
                                                              boolean enable) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return enableTokenIssuerTrustOneTokenUtil(session, issuer, dn, enable);
    }

    private static List<String> enableTokenIssuerTrustOneTokenUtil(ISessionClient session, String issuer, String dn,
                                                                   boolean enable) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).enableTokenIssuerTrustOneToken(issuer, dn, enable);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }


    /**
     * Sets the display name in the Token Issuer Trust Configuration document
     * @param displayName the name for the Token Issuer Trust Configuration document.
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set Token Issuer Trust display name
     */
    public static List<String> setTokenIssuerTrustDisplayName(String displayName) throws CommandLineException {

        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return setTokenIssuerTrustDisplayNameUtil(session, displayName);
    }

    private static List<String> setTokenIssuerTrustDisplayNameUtil(ISessionClient session, String displayName) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).setTokenIssuerTrustDisplayName(displayName);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets a configuration property value for the given context.
     * @param context the context of the configuration property
     * @param category the category of the configuration property
     * @param propertyName the name of the configuration property
     * @param group the group of the configuration property
     * @param value the values to set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set the configuration
     */
    public static List<String> setConfiguration(String context, String category, String propertyName, String group,
                                                                                        String[] value) throws CommandLineException {
        return setConfiguration(context, category, propertyName, group, value, true);
    }

    /**
     * Sets a configuration property value for the given context.
     * @param context the context of the configuration property
     * @param category the category of the configuration property
     * @param propertyName the name of the configuration property
     * @param group the group of the configuration property
     * @param value the values to set
     * @param raiseError boolean to decide whether to raise an error or not
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the command to set the configuration
     */
    public static List<String> setConfiguration(String context, String category, String propertyName, String group,
                                                String[] value, boolean raiseError) throws CommandLineException {
        // Not batched in a session. The value array is passed as given, and raiseError decides how
        // failures are reported.
        ConfigurationClient client = new ConfigurationClient(docManager);
        return client.setConfiguration(context, category, propertyName, group, value, raiseError);
    }

    /**
     * Restores the trust configurations snapshot
     * @param bkpFile the backup file
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the restore of trust configurations snapshot
     */
    public static List<String> restoreTrustConfiguration(String bkpFile) throws CommandLineException,
                                                                                               ZipException, IOException,
                                                                                               JAXBException,
                                                                                               URISyntaxException {
        // Like the other configuration commands, the restore runs directly on docManager and
        // bypasses any session.
        ConfigurationClient client = new ConfigurationClient(docManager);
        return client.restoreTrustConfiguration(bkpFile);
    }

    /**
     * Rebuilds docManager and upgradeManager from the first source that applies. A tenant context
     * wins over a server connection, which wins over an offline domain root. When none applies,
     * both fields keep their previous values. Callers set the deciding static field before calling
     * this method.
     */
    private static void setDocumentManager() throws CommandLineException {
        
        // Inside a tenant context both managers are REST delegates to the policy manager. They are
        // built with wlsUserName and wlsPassword as they stand at this moment. These may still be
        // null if neither setRESTConnection nor setCredentials has run.
        if (null != tenantContextName) {
            String pmRestURL = getPMBaseURI();
            // getPMBaseURI is the only source of the REST base URL here. A null result stops the
            // rebuild before either field is assigned, so the earlier managers stay in place.
            if (null == pmRestURL) {
                    throw new CommandLineException("PM_BASE_URI_NOT_FOUND");
            }
            try {
                docManager = new DocumentManagerRESTDelegate(pmRestURL, wlsUserName, wlsPassword, null, null);
                upgradeManager = new UpgradeManagerRESTDelegate(pmRestURL, wlsUserName, wlsPassword, null, null);
            } catch (PolicyManagerException e) {
                    throw new CommandLineException("IDM_REST_NOT_FOUND", pmRestURL);
            }
        } else if (connection != null) {
            String beanName = "oracle.wsm:name=WSMDocumentManager,type=Repository";
            ObjectName name = null;
            try {
                // first, we find the name of the deployed WSM Document Manager. If it
                // does not exists, an exception is thrown.
                name = new ObjectName(beanName);
                Set<ObjectInstance> objects = connection.queryMBeans(name, null);
                if (null == objects || objects.size() == 0) {
                    throw new CommandLineException("WSM-15076", name);
                }

                // Only the first entry of the query result is used. The name has no wildcard, so
                // under JMX query rules the result holds at most that one MBean.
                Iterator<ObjectInstance> instanceIterator = objects.iterator();
                ObjectInstance nextObjectInstance = instanceIterator.next();

                name = nextObjectInstance.getObjectName();
                // The MXBean proxy forwards every call over the connection, so docManager is
                // usable only while that connection stays open.
                docManager = JMX.newMXBeanProxy(connection, name, IDocumentManager.class);

                // Find the name of the deployed WSM Upgradation Manager. If it
                // does not exists, an exception is thrown.
                beanName = "oracle.wsm:name=WSMUpgradeManager,type=Repository";
                name = new ObjectName(beanName);
                objects = connection.queryMBeans(name, null);
                if (null == objects || objects.size() == 0) {
                    throw new CommandLineException("IUM_MBEAN_NOT_FOUND", name);
                }

                instanceIterator = objects.iterator();
                nextObjectInstance = instanceIterator.next();

                name = nextObjectInstance.getObjectName();
                upgradeManager = JMX.newMXBeanProxy(connection, name, IUpgradeManager.class);
            } catch (CommandLineException e) {
                throw e;
            } catch (MalformedObjectNameException e) {
                throw new CommandLineException("WSM-15072", beanName);
            } catch (IOException e) {
                throw new CommandLineException("WSM-15076", beanName);
            } catch (Exception e) {
                throw new CommandLineException("WSM-15072", beanName);
            }
        } else if (domainRoot != null) {
            MDSInstance instance;
            try {
                // The comparison is exact and case-sensitive against
                // TopologyProfileType.COMPACT.toString(). Any other value, including null, takes
                // the database path through getMDSInstance.
                if (null != domainTopologyProfileType && domainTopologyProfileType.equals(TopologyProfileType.COMPACT.toString())) {
                    // In COMPACT mode owsmFileStore must have been set by setOfflineConnection.
                    // new File(null) throws NullPointerException, and that exception is not caught
                    // here.
                    File repositoryLocation = new File(owsmFileStore);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE,
                                   "File based OWSM repository selected at location \"" + repositoryLocation.getAbsolutePath() +
                                   "\"");
                    }
                    // The directory is checked before MDS is built on it. A wrong path is then
                    // reported as INVALID_REPO_LOCATION with the path, rather than failing inside
                    // MDS.
                    if (!repositoryLocation.exists()) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE,
                                       "OWSM repository directory does not exists at \"" + repositoryLocation.getAbsolutePath() +
                                       "\"");
                        }
                        throw new CommandLineException("INVALID_REPO_LOCATION", repositoryLocation);
                    }
                    instance = MDSInstanceFactory.getMDSInstance(false, new File[] { repositoryLocation });
                } else {
                    instance = getMDSInstance();
                }

                Auditor auditor = Auditor.createAuditor(Auditor.ContextType.PM_LIB, null);
                // getMDSInstance returns null when no data source connection was found for the
                // component. That case arrives here and becomes MDS_INSTANCE_NOT_FOUND.
                if (null == instance) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "Unable to find OWSM MDS instance");
                    }
                    throw new CommandLineException("MDS_INSTANCE_NOT_FOUND");
                }
                IRepository repository = new Repository(instance, auditor);
                // Both managers are built on the same repository object.
                docManager = new DocumentManagerBean(repository);
                upgradeManager = new UpgradeManagerBean(repository);
            } catch (IOException e) {
                // In this method the whole IOException is attached to WSM-15123. getRepository
                // passes only its localized message.
                throw new CommandLineException("WSM-15123", e);
            }
        }
    }

    /**
     * Resolves one MXBean proxy by its exact name. A null connection surfaces as
     * NullPointerException and is reported as WSM-15072, the same key as a malformed name.
     */
    private static <T> T getMBean(Class<T> beanClass, String mbeanName) throws CommandLineException {
        try {
            // first, we find the name of the requested MBean. If it
            // does not exists, an exception is thrown.
            ObjectName name = new ObjectName(mbeanName);
            Set<ObjectInstance> objects = connection.queryMBeans(name, null);
            if (null == objects || objects.size() == 0) {
                throw new CommandLineException("WSM-15076", name);
            }

            Iterator<ObjectInstance> instanceIterator = objects.iterator();
            ObjectInstance nextObjectInstance = instanceIterator.next();

            name = nextObjectInstance.getObjectName();
            return JMX.newMXBeanProxy(connection, name, beanClass);
        } catch (MalformedObjectNameException e) {
            throw new CommandLineException("WSM-15072", mbeanName);
        } catch (NullPointerException e) {
            throw new CommandLineException("WSM-15072", mbeanName);
        } catch (IOException e) {
            throw new CommandLineException("WSM-15076", mbeanName);
        }
    }

    /*    /======================================
     Method to retrieve various beans like DocumentManager, UpgradeManager using get methods
     /======================================*/
    public static IDocumentManager getDocumentManager() throws CommandLineException {
        // Returns a fresh document manager on each call and never assigns docManager. A server
        // connection wins over a domain root, and with neither the result is null. A tenant
        // context is not considered here.
        IDocumentManager documentManager = null;
        
        if (connection != null) {
            String beanName = "oracle.wsm:name=WSMDocumentManager,type=Repository";
            documentManager = getMBean(IDocumentManager.class, beanName);
        } else if (domainRoot != null) {
            documentManager = new DocumentManagerBean(getRepository());
        }
        
        return documentManager;
    }

    public static IUpgradeManager getUpgradeManager() throws CommandLineException {
        // This local hides the static field of the same name. Like getDocumentManager, the method
        // builds a new instance and leaves the static upgradeManager unchanged.
        IUpgradeManager upgradeManager = null;
        
        if (connection != null) {
            String beanName = "oracle.wsm:name=WSMUpgradeManager,type=Repository";
            upgradeManager = getMBean(IUpgradeManager.class, beanName);
        } else if(domainRoot != null){
                    try {
                        upgradeManager = new UpgradeManagerBean(getRepository());
                    } catch (IOException ex) {
                        // Only building UpgradeManagerBean can raise IOException here; it is
                        // wrapped as WSM-15123.
                        throw new CommandLineException("WSM-15123", ex);
                    }
        }
        
        return upgradeManager;
    }

    /**
     * Method to retrieve PM base URI to access PM rest service
     * @return the pm rest base URI
     */
    public static String getPMBaseURI() {
        String pmRestURL = null;
        
        // The service table is tried first, and any exception there counts as no URL. A null or
        // empty result falls back to the HTTP host lookup. Either result then passes through
        // processCommaSeparatedPMUrl.
        try {
            pmRestURL = PolicyManagerUtil.getPmUrlFromServiceTable(connection, "http");
        } catch (Exception e) {
            pmRestURL = null;
        }
        
        if (null == pmRestURL || pmRestURL.isEmpty()) {
            pmRestURL = WLSConfig.lookupHttpHostAddressesForPM(connection);
        }
        
        return PolicyManagerUtil.processCommaSeparatedPMUrl(pmRestURL);
    }

    /**
     * Set the identified policy override as active.
     * @param uri the URI of the policy
     * @param name the name of the override to activate
     * @param value the value of the override to activate
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the command to activate a policy override
     */
    public static List<String> setPolicyOverride(String uri, String name, String value) throws CommandLineException {
        return setPolicyOverride(uri, name, value, true);
    }

    /**
     * Set the identified policy override as active.
     * @param uri the URI of the policy
     * @param name the name of the override to activate
     * @param value the value of the override to activate
     * @param raiseError boolean decides whether to raise an error
     * @throws CommandLineException When there is a failure in the transaction
     * @return the results of the command to activate a policy override
     */
    public static List<String> setPolicyOverride(String uri, String name, String value,
                                                 boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15141");
        }

        // The URI is trimmed like the other single-policy commands. raiseError is passed on to
        // either modifier.
        String polUri = uri.trim();

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetPolicyOverride(polUri, name, value, raiseError);
        } else if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourcePolicyOverride(polUri, name, value, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Set the constrained policy set.
     * @param constraint the name of the constraint to set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> setPolicySetConstraint(String constraint) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15140");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetConstraint(constraint);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }


    /**
     * Set the description within the context of a policy set.
     * @param description the description to set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    public static List<String> setPolicySetDescription(String description) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15140");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetDescription(description);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets the specific override value for the predefined set of policy overrides for the selected policy set.
     * @param name the name of the policy override to set
     * @param value the string overrides value
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    public static List<String> setPolicySetOverride(String name, String value) throws CommandLineException {
        return setPolicySetOverride(name, value, true);
    }

    /**
     * Sets the specific override value for the predefined set of policy overrides for the selected policy set.
     * @param name the name of the policy override to set
     * @param value the string overrides value
     * @param raiseError boolean decides whether to raise an error
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    public static List<String> setPolicySetOverride(String name, String value, boolean raiseError) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15140");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetOverride(name, value, raiseError);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }


    /**
     * Set the scope of a policy set.
     * @param scope the value of the scope to set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command
     */
    public static List<String> setPolicySetScope(String scope) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            throw new CommandLineException("WSM-15140");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof PolicySetModifier) {
            return ((PolicySetModifier) modifier).setPolicySetScope(scope);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets resource domain or resource platform metadata.
     * @param fieldName the name of the metadata to be set
     * @param fieldValue the valid values for the metadata field
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the add metadata command
     */
    public static List<String> setResourceField(String fieldName, String[] fieldValue) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // A missing session and an inactive session give the same error here.
        if (null == session || !session.isActive()) {
            throw new CommandLineException("WSM-15014");
        }
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceField(fieldName, fieldValue);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets resource domain or resource platform metadata.
     * @param fieldName the name of the metadata to be set
     * @param fieldValue the valid values for the metadata field
     * @param moduleType the type of enclosing module
     * @param moduleName the name of the enclosing module
     * @param portType the type of enclosing port
     * @param portName the name of the enclosing port
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the add metadata command
     */
    @Deprecated
    public static List<String> setResourceField(String fieldName, String[] fieldValue, String moduleType,
                                                String moduleName, String portType, String serviceName,
                                                String portName) throws CommandLineException {

        ISessionClient session = factory.getSessionClient();
        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15014");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourceField(fieldName, fieldValue, moduleType, moduleName, portType, serviceName,
                                                                  portName);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Sets override value for a resource policy.
     * @param policyURI the policy reference
     * @param propertyName the name of the property to override
     * @param propertyValue the value of the property to override
     * @param moduleType the type of enclosing module
     * @param moduleName the name of the enclosing module
     * @param portType the type of enclosing port
     * @param serviceName the name of the enclosing service
     * @param portName the name of the enclosing port
     * @throws CommandLineException When there is a failure in the transaction
     * @Return the results of the command to set resource policy override
     */
    @Deprecated
    public static List<String> setResourcePolicyOverride(String policyURI, String propertyName, String propertyValue,
                                                         String moduleType, String moduleName, String portType,
                                                         String serviceName, String portName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();

        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15014");
        }

        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).setResourcePolicyOverride(policyURI, propertyName, propertyValue, moduleType, moduleName,
                                                                           portType, serviceName, portName);
        } else {
            throw new CommandLineException("WSM-15075");
        }

    }

    /**
     * Sets the server connection.
     * @param conn a server connection
     * @return List of Strings, which list could be empty, containing warning messages from operations performed
     * during the connection change.
     */
    public static List<String> setServerConnection(MBeanServerConnection conn) throws CommandLineException {
        return setServerConnection(conn, true);
    }

    /**
     * Sets the server connection.
     * @param serverConnection a server connection
     * @param isDocumentManagerRequired set document manager flag
     * @return List of Strings, which list could be empty, containing warning messages from operations performed
     * during the connection change.
     */
    public static List<String> setServerConnection(MBeanServerConnection serverConnection,
                                                   boolean isDocumentManagerRequired) throws CommandLineException {
        List<String> messages = new ArrayList<>(0);
        // Passing the same connection again does nothing: the session survives and docManager is
        // not rebuilt. On a change, any session is aborted and removed from the factory, and its
        // messages are returned. The list is empty, never null, when there was no session.
        if (null == connection || !connection.equals(serverConnection)) {
            ISessionClient session = factory.getSessionClient();
            if (null != session) {
                messages = session.abort();
                factory.setSessionClient(null);
            }
            
            // The connection is stored before setDocumentManager runs, because that method reads
            // it. If the rebuild throws, the new connection stays in place.
            connection = serverConnection;
            // With the flag false, docManager and upgradeManager still belong to the previous
            // connection or offline domain.
            if (isDocumentManagerRequired) {
                setDocumentManager();
            }
        }
        return messages;
    }
    
    /**
     * Performs the same switch as setServerConnection but never rebuilds the managers and never
     * throws. docManager keeps pointing at the previous source.
     */
    public static List<String> setMBeanServerConnection(MBeanServerConnection serverConnection) {
        List<String> messages = new ArrayList<>(0);
        if (null == connection || !connection.equals(serverConnection)) {
            ISessionClient session = factory.getSessionClient();
            if (null != session) {
                messages = session.abort();
                factory.setSessionClient(null);
            }
            connection = serverConnection;
        }
        return messages;
    }

    /**
     * Unregisters the selected resource.
     * @param resource the name of the top level resource  be unregistered
     * @param assembly the assembly type, empty string to indicate it is at the host application level
     * @param subresource the name of the subresource to be unregistered
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> unregisterResource(String resource, String assembly,
                                                  String subresource) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15061");
        } else if (!session.isActive()) {
            // Same session rule as clonePolicySet, with its own message key when no session
            // exists.
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
            return ((RepositoryClient) session).unregisterResource(resource, assembly, subresource);
        } else if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).unregisterResource(resource, assembly, subresource);
        } else {
            throw new CommandLineException("WSM-15085");
        }
    }

    /**
     * Unregisters the enclosing host/application with OWSM repository.
     * @param resourceName the name of the resource to unregister.
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display command.
     */
    @Deprecated
    public static List<String> unregisterResource(String resourceName, String resourceType, String platformType,
                                                  String domainName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Like the other deprecated forms, this creates and registers a session when none exists.
        if (null == session) {
            session = new RepositoryClient(docManager);
            factory.setSessionClient(session);
        }
        if (session instanceof RepositoryClient) {
            return ((RepositoryClient) session).unregisterResource(resourceName, resourceType, platformType, domainName);
        } else {
            throw new CommandLineException("WSM-15061");
        }
    }

    /**
     * Unregisters the selected subresource.
     * @param moduleType the type of the enclosing module
     * @param moduleName the name of the enclosing module
     * @param portType the type of enclosing port
     * @param portName the name the enclosing port
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the unregister command
     */
    @Deprecated
    public static List<String> unregisterSubResource(String moduleType, String moduleName, String portType,
                                                     String serviceName, String portName) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session || !(session instanceof RepositoryClient)) {
            throw new CommandLineException("WSM-15063");
        }
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof ResourceModifier) {
            return ((ResourceModifier) modifier).unregisterSubResource(moduleType, moduleName, portType, serviceName, portName);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    /**
     * Validates a policy set by name.
     * @param name the name of the policy set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> validatePolicySet(String name) throws CommandLineException {
        return validatePolicySet(name, null);
    }

    /**
     * Validates a policy set by name.
     * @param name the name of the policy set
     * @param scope the scope of the policy set
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> validatePolicySet(String name, String scope) throws CommandLineException {
        return validatePolicySet(name, scope, true);
    }

    /**
     * Validates a policy set by name.
     * @param name the name of the policy set
     * @param scope the scope of the policy set
     * @param isRaiseError boolean decides whether to raise an error
     * @throws CommandLineException When there is a failure in the transaction
     * @return results of the display commmand
     */
    public static List<String> validatePolicySet(String name, String scope,
                                                 boolean isRaiseError) throws CommandLineException {
        if (docManager == null) {
            throw new CommandLineException("WSM-15121");
        }

        ISessionClient session = factory.getSessionClient();
        // Same routing as displayPolicySet. A throwaway client for named lookups outside a
        // RepositoryClient session, the session client otherwise, and the selected policy set when
        // the name is null. isRaiseError is forwarded on every path.
        if (null == session || (name != null && !(session instanceof RepositoryClient))) {
            RepositoryClient repoClient = new RepositoryClient(docManager);
            return repoClient.policySetValidate(name, scope, isRaiseError);
        } else if (name != null) {
            RepositoryClient repoClient = (RepositoryClient) session;
            return repoClient.policySetValidate(name, scope, isRaiseError);
        } else if (!session.isActive()) {
            throw new CommandLineException("WSM-15040");
        } else {
            Modifier modifier = session.getActiveModifier();
            if (modifier instanceof PolicySetModifier) {
                return ((PolicySetModifier) modifier).validatePolicySet(isRaiseError);
            } else {
                throw new CommandLineException("WSM-15075");
            }
        }
    }

    /**
     * This command exports certificate from USE Client trust store.
     * 
     * @param alias
     *            the alias of certificate to be exported 
     * @param certFileLoc
     *            the file location to export the certificate
     * @return exportJKSCertificate command status as list of messages
     * @throws CommandLineException
     *             When there is a failure in the transaction
     */
    public static List<String> exportJKSCertificate(String alias, String certFileLoc,
                                                    String type) throws CommandLineException {
        return exportJKSCertificate(alias, certFileLoc, type, true);
    }

    /**
     * This command exports certificate from USE Client trust store.
     * 
     * @param alias
     *            the alias of certificate to be exported 
     * @param certFileLoc
     *            the file location to export the certificate
     * @param raiseError
     *            where error must be raised in case of failure
     * @return exportJKSCertificate command status as list of messages
     * @throws CommandLineException
     *             When there is a failure in the transaction
     */
    public static List<String> exportJKSCertificate(String alias, String certFileLoc, String type, boolean raiseError) throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }
        // Keystore commands are refused inside a tenant context. domainContext is set only through
        // setOfflineConnection and is otherwise null.
        KeystoreCommandClient client = new KeystoreCommandClient(connection, docManager, domainContext);
        return client.exportJKSCertificate(alias, certFileLoc, type, raiseError);
    }

    /**
     * This command imports certificate into USE client Keystore 
     * for a particular alias.
     * 
     * @param alias 
     *            the name of certificate alias
     * @param certFileLoc 
     *            base-64 encoded x509 certificate file location
     * @return importJKSCertificate command status as list of messages  
     * @throws CommandLineException Exception while while importing certificates
     */
    public static List<String> importJKSCertificate(String alias, String certFileLoc, String type,
                                                    String password) throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }

        KeystoreCommandClient keystoreCommandClient = new KeystoreCommandClient(connection, docManager, domainContext);

        return keystoreCommandClient.importJKSCertificate(alias, certFileLoc, type,
                                                                    password);
    }

    /**
     * This command lists all aliases present in keystore
     * in csf of the component 
     * 
     * @return listJKSKeystoreAliases command status as list of messages  
     * @throws CommandLineException in case of errror while fetching aliases
     */
    public static List<String> listJKSKeystoreAliases() throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }

        KeystoreCommandClient keystoreCommandClient = new KeystoreCommandClient(connection, docManager, domainContext);

        return keystoreCommandClient.listJKSKeystoreAliases();
    }

    /**
     * This command prints the certificate present in keystore
     * with specified alias name 
     * 
     * @param alias
     *            the name of certificate alias
     * @return printJKSCertificate command status as list of messages  
     * @throws CommandLineException in case of error while fetching certificates
     */
    public static List<String> printJKSCertificate(String alias) throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }
        KeystoreCommandClient keystoreCommandClient = new KeystoreCommandClient(connection, docManager, domainContext);

        return keystoreCommandClient.displayJKSCertificate(alias);
    }

    /**
     * This command deletes the keystore entry 
     * with specified alias name 
     * 
     * @param alias
     *            the name of certificate alias
     * @throws CommandLineException       
     * @return deleteJKSKeyStoreEntry command status as list of messages             
     */
    public static List<String> deleteJKSKeyStoreEntry(String alias) throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }
        KeystoreCommandClient keystoreCommandClient = new KeystoreCommandClient(connection, docManager, domainContext);

        return keystoreCommandClient.deleteJKSKeyStoreEntry(alias);
    }
    
    /**
     * This command deletes the keystore entries from all 
     * except the ones specified in the exclude parameter 
     * 
     * @param excludeAliases
     *            the aliases that must not be deleted
     * @return deleteJKSKeyStoreEntries command status as list of messages 
     * @throws CommandLineException       
     *             
     */
    public static List<String> deleteJKSKeyStoreEntries(List<String> excludeAliases) throws CommandLineException {
        if (null != tenantContextName) {
            throw new CommandLineException("WSM-15165");
        }
        KeystoreCommandClient keystoreCommandClient = new KeystoreCommandClient(connection, docManager, domainContext);

        return keystoreCommandClient.deleteJKSKeyStoreEntries(excludeAliases);
    }
    
    /**
     * This command revokes all trust configurations from an existing Token Issuer Trust Configuration document in the repository.
     * @param  excludeIssuers the names of the token issuers that must not be revoked
     * @throws CommandLineException
     * @returns status as list of messages  
     */
    
    public static List<String> revokeTokenIssuerTrust(List<String> excludeIssuers) throws CommandLineException { 
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }

        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return revokeTokenIssuerTrustUtil(session, excludeIssuers);  
    }
    
    public static List<String> revokeTokenIssuerTrustUtil(ISessionClient session, 
                                                          List<String> excludeIssuers) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier)modifier).revokeTokenIssuerTrust(excludeIssuers);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }
    /**
     * Revokes WSM trust configuration for a token issuer
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param certAlias the certificate alias
     * @param trustdoc the Token Issuer Trust Configuration document
     * @return results of the command to revoke the trust configuration
     * @throws CommandLineException When there is a failure in the transaction
     */
    public static List<String> revokeWSMTrustConfiguration(String type, String issuer, String certAlias,
                                                           String trustdoc) throws CommandLineException {
        // Federation commands use the federation service and ignore any open session.
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.revokeWSMTrustConfiguration(type, issuer, certAlias, trustdoc);
    }

    /**
     * Exports the Token Issuer Trust configurations.
     * @param trustFileLoc the location of the file to export to
     * @param excludeIssuers the names of the token issuers whose trust configurations will not be exported
     * @param trustDoc the Token Issuer Trust Configuration document, or null to use the one configured in the context
     * @param context the context used to find the configured trust document
     */
    
    public static List<String> exportTokenIssuerTrustConfigurations(String trustFileLoc, List<String> excludeIssuers, String trustDoc, String context) throws CommandLineException {
        // With an active session the export reads that session's trust modifier. Without one, or
        // with an inactive one, a standalone modifier is built and the session is left as it is.
        // Nothing is written to the repository.
        ISessionClient session = factory.getSessionClient();
        if(null != session && session.isActive()){
            Modifier modifier = session.getActiveModifier();
            if(modifier instanceof TokenIssuerTrustModifier) {
                return ((TokenIssuerTrustModifier)modifier).exportTokenIssuerTrustConfigurations(trustFileLoc, excludeIssuers);
            }
            else {
                throw new CommandLineException("WSM-15075");
            }
        }
        RepositoryClient client = new RepositoryClient(docManager);
        // An explicit trustDoc wins. Only when it is null is the document configured for the
        // context used.
        if (trustDoc == null) {
            trustDoc = getTokenIssuerTrustDocument(context);
        }
        LOGGER.log(Level.FINE, "Token issue trust document configured in context: " + context + " is " + trustDoc);
        TokenIssuerTrust trust = client.getTokenIssuerTrust(trustDoc);
        TokenIssuerTrustModifier modifier = new TokenIssuerTrustModifier(client, trust);
        return modifier.exportTokenIssuerTrustConfigurations(trustFileLoc, excludeIssuers);
    }
    
    /**
     * With an active session the import goes into that session's trust modifier, and trustDoc and
     * context are ignored. Otherwise the document is loaded outside any session, imported and
     * written back at once, so abortSession cannot undo it.
     */
    public static List<String> importTokenIssuerTrustConfigurations(String trustFileLoc, String trustDoc, String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if(null != session && session.isActive()){
                Modifier modifier = session.getActiveModifier();
                if(modifier instanceof TokenIssuerTrustModifier) {
                    return ((TokenIssuerTrustModifier)modifier).importTokenIssuerTrustConfigurations(trustFileLoc);
                }
                else {
                    throw new CommandLineException("WSM-15075");
                }
        }
        RepositoryClient client = new RepositoryClient(docManager);
        if (trustDoc == null) {
            trustDoc = getTokenIssuerTrustDocument(context);
        }
        LOGGER.log(Level.FINE, "Token issue trust document configured in context: " + context + " is " + trustDoc);
        TokenIssuerTrust trust = client.getTokenIssuerTrust(trustDoc);
        TokenIssuerTrustModifier modifier = new TokenIssuerTrustModifier(client, trust);
        List<String> result = modifier.importTokenIssuerTrustConfigurations(trustFileLoc);
        // Only the standalone path writes here. In the session path the change stays in the
        // session until it is committed.
        client.writeDocuments(modifier.getDocument());
        return result;
    }
    
    /**
     * Builds a standalone modifier over the trust document configured for the context, outside any
     * session. In this class it serves the display commands when no session exists, and nothing it
     * changes is written back.
     */
    private static TokenIssuerTrustModifier getModifier(String context) throws CommandLineException {
        RepositoryClient client = new RepositoryClient(docManager);
        String tokenIssuerTrustDoc = getTokenIssuerTrustDocument(context);
        LOGGER.log(Level.FINE, "Token issue trust document configured in context: " + context + " is " + tokenIssuerTrustDoc);
        client.writeMessage("TOKENISSUERTRUST_DOCUMENT_USED", tokenIssuerTrustDoc);
        TokenIssuerTrust trust = client.getTokenIssuerTrust(tokenIssuerTrustDoc);
        return new TokenIssuerTrustModifier(client, trust);
    }

    public static List<String> importFederationMetadata(String context, String metadataFilePath, String nameIdAttribute,
                                                        List<String> filterValues, String userAttribute,
                                                        String userMappingAttribute) throws CommandLineException {
        // Like the other federation commands, this goes to the service returned by
        // getFederationService, which may be null.
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.importFederationMetadata(metadataFilePath, nameIdAttribute, filterValues, userAttribute, userMappingAttribute);
    }

    /**
     * Set JWK file, Attribute filters and Attribute mappings for token issuer.
     * @param type the type of token issuer configurations to set
     * @param issuer the name of the token issuer
     * @param jwkPath the jwk file path of the token issuer
     * @param nameIdAttribute nameIdAttribute for the token issuer
     * @param filterValues list of filters for the token issuer
     * @param userAttribute the name of the mapping in property store.
     * @param userMappingAttribute is the full path of an LDAP attribute
     * @param tokenIssuerTrust configured trust document
     * @return results of the command to Set JWK file, Attribute filters and Attribute mappings for a token issuer
     * @throws CommandLineException
     */
    public static List<String> setJWKTokenIssuerTrust(String type, String issuer, String jwkPath, String nameIdAttribute, 
                                                      List<String> filterValues, String userAttribute, 
                                                      String userMappingAttribute, String refreshInterval,
                                                      String tokenIssuerTrust) throws CommandLineException{
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.setJWKTokenIssuerTrust(type, issuer, jwkPath, nameIdAttribute, filterValues, userAttribute, 
                                             userMappingAttribute, refreshInterval, tokenIssuerTrust);
    } 

    public static List<String> exportFederationMetadata(String type, String issuer, boolean signMetadata,
                                                        List<String> signAliases, List<String> encAliases,
                                                        String metadataFilePath) throws CommandLineException {
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.exportFederationMetdata(type, issuer, signMetadata, signAliases, encAliases,
                                              metadataFilePath);
    }

    /**
     * Revokes federation metadata
     * @context the context name
     * @metadataFilePath the metadata file path 
     * @return results of revoking domain metadata
     * @throws CommandLineException
     */
    public static List<String> revokeFederationMetadata(String context, String metadataFilePath) throws CommandLineException {
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.revokeFederationMetadata(metadataFilePath);
    }

    public static List<String> setWSMTrustConfiguration(String type, String issuer, String certLoc, String certAlias,
                                                        String attrName, String nameIdAttribute,
                                                        List<String> filterValues, String userAttribute,
                                                        String userMappingAttribute,
                                                        String tokenIssuerTrust) throws CommandLineException {
         FederationMetadataClient client = new FederationMetadataClient(getFederationService());
         return client.setWSMTrustConfiguration(type, issuer, certLoc, certAlias, attrName, nameIdAttribute, filterValues,
                                                userAttribute, userMappingAttribute, tokenIssuerTrust);
    }

    public static List<String> revokeJWKTokenIssuerTrust(String type, String issuerName,
                                                         String tokenIssuerTrust) throws CommandLineException {
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.revokeJWKTokenIssuerTrust(type, issuerName, tokenIssuerTrust);
    }

    /**
     * A tenant context wins over the server connection here, as in setDocumentManager. With
     * neither present the method returns null, and the federation commands then pass null to
     * FederationMetadataClient.
     */
    private static IFederationService getFederationService() throws CommandLineException {
        IFederationService service = null;
        if (null != tenantContextName) {
            String pmRestURL = getPMBaseURI();
            if (null == pmRestURL) {
                throw new CommandLineException("PM_BASE_URI_NOT_FOUND");
            }
            // The REST base URL must contain "wsm-pmrest". Everything before that text is kept as
            // the base for the identity REST delegate, so "base/wsm-pmrest/x" gives "base/". If
            // the text is absent, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, which is not caught here.
            String baseURL = pmRestURL.substring(0, pmRestURL.indexOf("wsm-pmrest"));
            try {
                // Unlike the delegates in setDocumentManager, this delegate receives the tenant
                // context name.
                service = new IDMRESTDelegate(baseURL, wlsUserName, wlsPassword, tenantContextName, null);
            } catch (PolicyManagerException e) {
                throw new CommandLineException("IDM_REST_NOT_FOUND", baseURL);
            }
        } else if(null != connection){
            String beanName = "oracle.wsm:name=WSMFederation,type=security";
            try {
                ObjectName name = new ObjectName(beanName);
                Set<ObjectInstance> objects = connection.queryMBeans(name, null);
                if(null == objects || objects.size() == 0){
                    throw new CommandLineException("WSM-15076", name);
                }

                Iterator<ObjectInstance> instanceIterator = objects.iterator();
                ObjectInstance nextObjectInstance = instanceIterator.next();

                name = nextObjectInstance.getObjectName();
                service = JMX.newMXBeanProxy(connection, name, IFederationMetadataMBean.class);
            } catch (MalformedObjectNameException e) {
                throw new CommandLineException("WSM-15072", beanName);
            } catch (NullPointerException e) {
                throw new CommandLineException("WSM-15072", beanName);
            } catch (IOException e) {
                throw new CommandLineException("WSM-15076", beanName);
            }
        }
        return service;
    }

    public static List<String> importDiscoveryMetadata(String type, String issuerName, String trustFilePath,
                                                       String idcsClientCsfKey, String jwtAccessToken,
                                                       String nameIdAttribute, List<String> filterValues,
                                                       String userAttribute, String userMappingAttribute,
                                                       String refreshInterval, String tokenIssuerTrust) throws CommandLineException {
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.importDiscoveryMetadata(type, issuerName, trustFilePath, idcsClientCsfKey, jwtAccessToken, 
                                              nameIdAttribute, filterValues, userAttribute, userMappingAttribute, 
                                              refreshInterval, tokenIssuerTrust);
    }
    
    /**
     * Revokes discovery metadata configured from file.
     * @param type the type of token issuer configurations
     * @param issuer the name of the token issuer
     * @param filePath trust file of the token issuer
     * @param tokenIssuerTrust configured trust document
     * @return results of revoking discovery metadata
     * @throws CommandLineException
     */
    public static List<String> revokeDiscoveryMetadata(String type, String issuer, String filePath, String tokenIssuerTrust) throws CommandLineException {
        FederationMetadataClient client = new FederationMetadataClient(getFederationService());
        return client.revokeDiscoveryMetadata(type, issuer, filePath, tokenIssuerTrust);  
    }
    
    /**
     * Set proxy information
     * @param issuer the token issuer
     * @param identifier the identifier of the trust configuration
     * @param proxyHost the proxy host
     * @param proxyPort the proxy port
     * @return results of setting the proxy information
     * @throws CommandLineException
     */
    public static List<String> setTokenIssuerTrustProxy(String issuer, String identifier, String proxyHost, String proxyPort) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        // Same auto-selection of the configured trust document as the other trust setters.
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier)modifier).setTokenIssuerTrustProxy(issuer, identifier, proxyHost, proxyPort);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }
    
    /**
     * remove proxy information
     * @param tokenType the token type
     * @param issuer the name of the token issuer
     * @return results of removing the proxy information
     * @throws CommandLineException
     */
    public static List<String> removeTokenIssuerTrustProxy(String tokenType, String issuer) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier)modifier).removeTokenIssuerTrustProxy(tokenType, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }
    
    /**
     * display proxy information
     * @param tokenType the token type
     * @param issuer the name of the token issuer
     * @param context Configured context to read the Token Issuer Trust Configuration document
     * @return results of displaying the proxy information
     * @throws CommandLineException
     */
    public static List<String> displayTokenIssuerTrustProxy(String tokenType, String issuer, String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Same split as the other trust displays: read-only without a session, auto-selection with
        // an inactive one.
        if (null == session) {
            TokenIssuerTrustModifier modifier = getModifier(context);
            return modifier.displayTokenIssuerTrustProxy(tokenType, issuer);
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier)modifier).displayTokenIssuerTrustProxy(tokenType, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }
    
    public static List<String> addTokenIssuerTrustRP(String type, String issuer,
                                                     List<String> trustedRPList) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        if (null == session) {
            throw new CommandLineException("WSM-15014");
        }
        // The issuer is checked before auto-selection, as in addTokenIssuerTrust.
        if (null == issuer || issuer.trim().isEmpty()) {
            throw new CommandLineException("WSM-15108");
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return addTokenIssuerTrustRPUtil(session, type, issuer, trustedRPList);
    }
    
    private static List<String> addTokenIssuerTrustRPUtil(ISessionClient session, String type, String issuer,
                                                          List<String> trustedRPList) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).addTokenIssuerTrustRP(type, issuer, trustedRPList);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }

    public static List<String> displayTokenIssuerTrustRP(String type, String issuer,
                                                         String context) throws CommandLineException {
        ISessionClient session = factory.getSessionClient();
        // Same split as the other trust displays.
        if (null == session) {
            TokenIssuerTrustModifier modifier = getModifier(context);
            return modifier.displayTokenIssuerTrustRP(type, issuer);
        }
        if (!session.isActive()) {
            session = selectConfiguredTrustDocInSession(session);
        }

        return displayTokenIssuerTrustRPUtil(session, type, issuer);
    }

    private static List<String> displayTokenIssuerTrustRPUtil(ISessionClient session, String type,
                                                              String issuer) throws CommandLineException {
        Modifier modifier = session.getActiveModifier();
        if (modifier instanceof TokenIssuerTrustModifier) {
            return ((TokenIssuerTrustModifier) modifier).displayTokenIssuerTrustRP(type, issuer);
        } else {
            throw new CommandLineException("WSM-15075");
        }
    }
    
    public static List<String> setBootstrapConfiguration(String domainName, String domainHome, String propertyCategory,
                                                         String propertyName, String propertyValue) throws CommandLineException {
        return setBootstrapConfiguration(domainName, domainHome, propertyCategory, propertyName, propertyValue, true);
    }
    
    public static List<String> setBootstrapConfiguration(String domainName, String domainHome, String propertyCategory,
                                                         String propertyName, String propertyValue,
                                                         boolean raiseError) throws CommandLineException {
        LOGGER.entering(CLASSNAME, "setBootstrapConfiguration", new Object[] {domainName, domainHome, propertyCategory, propertyName, propertyValue});
        try {            

            //Validate property value for nulls.
            if (null == propertyValue || propertyValue.isEmpty()) {
                // A null or empty value writes nothing and returns an empty list, even when
                // raiseError is true.
                return new ArrayList<>(0);
            }

            // Built with a null document manager rather than docManager, so this call needs no
            // prior connection or offline domain. The domain home is passed to the client instead.
            ConfigurationClient client = new ConfigurationClient(null);
            // For domain "d1" the context is "/WLS/d1", the same form setWSMConfiguration builds.
            String configContext = "/WLS/" + domainName;
            return client.setBootstrapConfiguration(domainHome, configContext, propertyCategory, propertyName, null,
                    new String[] { propertyValue }, raiseError);
        } finally {
            LOGGER.exiting(CLASSNAME, "setBootstrapConfiguration");
        }
    }
    
    /**
     * Sets the properties to the selected category to metadata store.
     *
     * @param domainName        Domain name
     * @param adminURL          Admin URL
     * @param adminUser         User name to be set
     * @param adminPassword     password to be set
     * @param propertyToSet     Property to set
     *
     * @return String list of messages to display in the CLI
     * @exception CommandLineException thrown when there is a serious problem with display of the policy set meta data
     */
    public static List<String> setWSMConfiguration(String domainName, String adminURL, String adminUser,
                                               char[] adminPassword,
                                               Map<String, String> propertyToSet) throws CommandLineException {
        // The password is left out of the entry log. Only the domain, URL, user and property map
        // are recorded.
        LOGGER.entering(CLASSNAME, "setWSMConfiguration", new Object[] {domainName, adminURL, adminUser, propertyToSet});

        try {
            //Nothing to set.
            if (null == propertyToSet || propertyToSet.isEmpty()) {
                // An empty or null map returns an empty list before any connector is opened, so no
                // session is aborted in that case.
                return new ArrayList<>(0);
            }
            // The current connection and both managers are saved so that the command can run
            // against the admin server named by adminURL. The finally block below puts them back,
            // so the caller keeps its earlier target afterwards. The session is not part of what
            // is saved.
            MBeanServerConnection origServerConnection = connection;
            IDocumentManager origDocManager = docManager;
            IUpgradeManager origUpgradeManager = upgradeManager;
            JMXConnector jmxCon = null;
            try {
                try {
                    JMXServiceURL jmxServiceURL = new JMXServiceURL("service:jmx:" + adminURL + "/jndi/weblogic.management.mbeanservers.runtime");//NOI18N
                    Map<String, String> env = new HashMap<>();
                    // JMXConnectorFactory needs this provider package to find a connector for the
                    // protocol in adminURL. Without a matching provider it throws
                    // MalformedURLException. That exception is an IOException and ends up as
                    // WSM-15134 below.
                    env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
                    env.put(Context.SECURITY_PRINCIPAL, adminUser);
                    // The JNDI environment carries the credentials as a String, so the char array
                    // is copied into one here.
                    env.put(Context.SECURITY_CREDENTIALS, new String(adminPassword));
                    jmxCon = JMXConnectorFactory.newJMXConnector(jmxServiceURL, env);
                    jmxCon.connect();
                    // This local has the same name as the static field and hides it inside this
                    // block. The null check therefore tests the freshly obtained connection, not
                    // the saved one. setServerConnection is what copies it into the static field.
                    MBeanServerConnection connection = jmxCon.getMBeanServerConnection();
                    if (null == connection) {
                        throw new CommandLineException("WSM-15133");
                    }
                    // Unless the new connection equals the saved one, setServerConnection aborts
                    // any open session, removes it from the factory and rebuilds docManager from
                    // the new connection. The restore in the finally block brings back the
                    // connection and the document manager, but not the aborted session.
                    setServerConnection(connection);
                    setDocumentManager();

                } catch (IOException e) {
                    // Any IOException from building the URL, connecting or fetching the connection
                    // becomes WSM-15134 with its localized message. The static fields are still
                    // restored by the outer finally block.
                    throw new CommandLineException("WSM-15134", e.getLocalizedMessage());
                }
                String configContext = "/WLS/" + domainName;
                // The keys are looked up with exact case: "category", "Property" and "value". A
                // missing key yields null, which is passed on unchanged to setConfiguration.
                String category = propertyToSet.get("category");
                String propertyName = propertyToSet.get("Property");
                String propertyValue = propertyToSet.get("value");
                // The configuration context has the same form as in setBootstrapConfiguration; for
                // domain "d1" it is "/WLS/d1". raiseError is true through this overload.
                return setConfiguration(configContext, category, propertyName, null, new String[] { propertyValue });
            } finally {
                // These fields are restored before the connector is closed, so no static field is
                // left pointing at a connection that is about to close. This runs after success,
                // after a CommandLineException and after any other exception.
                connection = origServerConnection;
                docManager = origDocManager;
                upgradeManager = origUpgradeManager;
                try {
                    if (null != jmxCon){

                        // A failure to close is only logged at FINE. It never replaces the result
                        // or the exception of the command.
                        jmxCon.close();
                    }
                } catch (IOException e) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "Failed to close JMXConnector,", e);
                    }
                }
            }
        } finally {
            LOGGER.exiting(CLASSNAME, "setWSMConfiguration");
        }
    }

    /**
     * Conveneince method to refresh cache for default PM and tenant PM
     * 
     * @return refresh status
     */
    public static List<String> refreshWSMCache() throws CommandLineException {
        // tenantContextName is null outside a tenant context, and is passed on as such.
        ConfigurationClient client = new ConfigurationClient(docManager,connection);
        return client.refreshCache(tenantContextName);
    }
    
    /**
     * Checks the status of WSM.
     * @param componentValue the component to check
     * @param address the address to check
     * @param verbose whether to produce detailed output
     * @param days the number of days
     * @param target the target
     * @param outfile the output file
     * @return the status
     * @throws CommandLineException 
     */
    public static String checkWSMStatus(String componentValue, String address, boolean verbose, String days, String target, String outfile) throws CommandLineException {
        // Passes the current connection and the tenant name, either of which may be null.
        DiagnosticClient client = new DiagnosticClient(connection);
        return client.checkWSMStatus(componentValue, address, verbose, days, target, outfile, tenantContextName);
    }

	/**
     * Default constructor is private to prevent instantiation of this class.
     */
    private ManagementCommands() { }

    /**
     * This method always trims the value of an element in the resulting String array.
     *
     * @param uris - an array of resource URIs
     *
     * @return the array of trimmed resource URIs
     */
    private static String[] trimSpacesInPolicyUris(String[] uris) {
        // some URI strings may be padded with spaces
        // or there may be duplicates after trimming.  Lets collect them to a set

        // A LinkedHashSet keeps the first-seen order and drops entries that become equal after
        // trimming; for example, {" a", "a ", "b"} gives {"a", "b"}. A null array or a null
        // element throws NullPointerException, and an empty array gives an empty array.
        Set<String> polUrisSet = new LinkedHashSet<String>();
        for (String uri: uris) {
            polUrisSet.add(uri.trim());
        }

        return polUrisSet.toArray(new String[polUrisSet.size()]);
    }
    
    /**
     * Reset WSM repository. The existing repository will be resetted to contents
     * present in WSM artifacts
     * @param deletePartition indicates whether the partition should be deleted before the reset operation  
     * @return Map containing reset status for artifacts
     * @throws CommandLineException
     */
    public static Map<String, String> resetWSMRepository(boolean deletePartition) throws CommandLineException{
        Map<String,String> result = new HashMap<>();
        try{
            if(null == connection){
                // With no server connection, the artifact jars found under domainRoot are loaded
                // here and passed as bytes. The change is then committed through
                // UpgradeManagerBean. The cast holds when upgradeManager came from the offline
                // branch of setDocumentManager. Online, only the flag is passed.
                Map<String,byte[]> jarByteMap = SeedingUtil.loadArtifactJars(SeedingUtil.getArtifactJarPaths(domainRoot));
                result = upgradeManager.resetWSMPolicyRepository(jarByteMap, deletePartition);
                ((UpgradeManagerBean)upgradeManager).commit();
            }else{
                result = upgradeManager.resetWSMPolicyRepository(deletePartition);
            }
            
        }catch(Exception e){
            // Every exception, whether from loading, resetting or committing, is reported under
            // WSM_REPOSITORY_RESET_FAILED with only its localized message.
            throw new CommandLineException("WSM_REPOSITORY_RESET_FAILED", e.getLocalizedMessage());
        }
        return result;
    }
    
    /**
     * Upgrade WSM repository with WSM artifacts
     * @return Map containing upgrade status for each artifact
     * @throws CommandLineException 
     */
    public static Map<String, String> upgradeWSMRepository() throws CommandLineException{
        Map<String, String> result = new HashMap<>();
        try{
            if(null == connection){
                // The same offline and online split as resetWSMRepository, including the commit
                // through UpgradeManagerBean when offline.
                Map<String,byte[]> jarByteMap = SeedingUtil.loadArtifactJars(SeedingUtil.getArtifactJarPaths(domainRoot));
                result = upgradeManager.upgradeWSMPolicyRepository(jarByteMap);
                ((UpgradeManagerBean)upgradeManager).commit();
            }else{
                result = upgradeManager.upgradeWSMPolicyRepository();
            }
        }catch(Exception e ){
            throw new CommandLineException("WSM_REPOSITORY_UPGRADE_FAILED", e.getLocalizedMessage());
        }
        return result;
    }
    
    /**
     * Updates the creds in user defined map
     * @param csfMap the name of the map
     * @param csfKey csf key for creds tht needs to be updated
     * @param username the new user name
     * @param password the new password
     * @param description of the creds
     * @throws CommandLineException
     */
    public static void updateCredstore(String csfMap, String csfKey, String username, String password,
                                       String description) throws CommandLineException{
        try {
            // Only JpsException is wrapped; other runtime exceptions propagate unchanged.
            CredentialStoreUtil.storeCredentials(csfMap, csfKey, username, password);
        } catch(JpsException e){
            throw new CommandLineException("UPDATE_CREDSTORE_OPERATION_FAILED", e.getLocalizedMessage());
        }
    }

    public static List<String> setRESTConnection(String username, String password) throws CommandLineException {
        List<String> messages = null;
        
        // Nothing happens unless the user name or password differs from the stored pair. On a
        // change, any session is aborted and cleared. The result is null when nothing changed or
        // no session was open.
        if (null == wlsUserName || null == wlsPassword ||
           !wlsUserName.equals(username) || !wlsPassword.equals(password)) {                
            ISessionClient session = factory.getSessionClient();
            if (null != session) {
                messages = session.abort();
                factory.setSessionClient(null);
            }
            wlsUserName = username;
            wlsPassword = password;
            // The new credentials are used only by the tenant branch of setDocumentManager.
            // Outside a tenant context the rebuild uses the connection or domain root.
            setDocumentManager();
        }
        return messages;       
    }

    public static String startTenantContext(String tenantCtxName) throws CommandLineException {
        StringBuilder message = new StringBuilder(); 
        
        // A null name fails with NullPointerException at trim, and a blank name is rejected. A
        // non-blank name is stored as given, without trimming, so " t1" and "t1" count as
        // different tenants in the check below.
        if (tenantCtxName.trim().isEmpty()) {
            throw new CommandLineException("WSM_NULL_TENANT_CONTEXT");
        }
            
        // Starting the same tenant again only adds a message and rebuilds nothing. A different
        // tenant is refused until endTenantContext clears the current one.
        if (null != tenantContextName) {
            if (!tenantContextName.equals(tenantCtxName)) {
                throw new CommandLineException("WSM-15164", tenantCtxName, tenantContextName);
            } else {
                message.append(Formatter.formatMessage("TENANT_CONTEXT_ALREADY_STARTED", tenantCtxName));
            }
        } else {
            // first check for active session
            ISessionClient session = factory.getSessionClient();
            if (null != session) {
                // An inactive session is aborted and cleared without asking the user; its abort
                // messages are discarded and only a notice is added. An active session has to be
                // ended by the user first.
                if (!session.isActive()) {
                    session.abort();
                    factory.setSessionClient(null);
                    message.append(Formatter.formatMessage("AUTO_SESSION_ABORTED"));                    
                } else {
                    throw new CommandLineException("WSM-15162", tenantCtxName);     // show error as user should abort session explicitly
                }
            }

            // The tenant name is stored before setDocumentManager runs, because that method reads
            // it to switch to REST delegates. TenantUtil receives the same name. If the rebuild
            // throws, the tenant context stays set.
            tenantContextName = tenantCtxName;
            TenantUtil.setCurrentTenantContext(tenantContextName);
            setDocumentManager();
            message.append(Formatter.formatMessage("WSM_START_TENANT_CONTEXT", tenantCtxName));
        }
        return message.toString();
    }
    
    /**
     * tenantName is used only in messages. Whatever tenant is active is ended, whether or not its
     * name matches.
     */
    public static String endTenantContext(String tenantName) throws CommandLineException {
        StringBuilder message = new StringBuilder();
        
        if (null != tenantContextName) {
            // first check for active session
            ISessionClient session = factory.getSessionClient();
            if (null != session) {
                // The same session rule as in startTenantContext: an inactive session is dropped
                // silently, while an active one blocks the call.
                if (!session.isActive()) {
                    session.abort();
                    factory.setSessionClient(null);
                    message.append(Formatter.formatMessage("AUTO_SESSION_ABORTED"));                     
                } else {
                    throw new CommandLineException("WSM-15163", tenantName);    // show error as user should abort session explicitly
                }
            }            
            // The managers are rebuilt from the connection or the offline domain, without the tenant.
            tenantContextName = null;
            TenantUtil.setCurrentTenantContext(tenantContextName);
            setDocumentManager();
            message.append(Formatter.formatMessage("WSM_END_TENANT_CONTEXT", tenantName));
        } else {
            message.append(Formatter.formatMessage("NO_TENANT_CONTEXT"));
        }
        return message.toString();
    }
    
    public static void resetPMAccessCredentials() {
        // Clears the credentials without rebuilding the managers. Delegates already built keep the
        // credentials they were created with.
        wlsUserName = null;
        wlsPassword = null;
    }
    
    public static String getWlsUserName() {
        return wlsUserName;
    }
    
    public static String getWlsPassword() {
        return wlsPassword;
    }
    
    public static void setCredentials(String username, String password) {
        // Unlike setRESTConnection, this neither aborts a session nor rebuilds the managers.
        wlsUserName = username;
        wlsPassword = password;
    }
    
    public static List<String> activateTenant(String tenantId, String jndi, String desc)
                                                                         throws CommandLineException {
          // The PM base URI is looked up on every call. The credentials are null unless
          // setRESTConnection or setCredentials has run.
          TenantInfoClient tenantClient = new TenantInfoClient(getPMBaseURI(),
                                                               getWlsUserName(), getWlsPassword());
              return tenantClient.activateTenant(tenantId, jndi, desc);

    }
    
    public static List<String> deactivateTenant(String tenantId) throws CommandLineException {

        TenantInfoClient tenantClient = new TenantInfoClient(getPMBaseURI(),
                                                             getWlsUserName(), getWlsPassword());
        return tenantClient.deactivateTenant(tenantId);

    }
    
    public static List<String> validateTenant(String tenantId) throws CommandLineException {

        TenantInfoClient tenantClient = new TenantInfoClient(getPMBaseURI(),
                                                             getWlsUserName(), getWlsPassword());
        return tenantClient.validateTenant(tenantId);

    }
    
    public static List<String> describeTenantContextName() throws CommandLineException {

        TenantInfoClient tenantClient = new TenantInfoClient(getPMBaseURI(),
                                                             getWlsUserName(), getWlsPassword());
        // Outside a tenant context the name passed here is null.
        return tenantClient.getTenant(tenantContextName);

    }

    /**
     * Fetches all the policysets belongs to ROLE_GLOBAL
     * 
     * @return the set of policyset names
     */
    public static Set<String> retrieveAllPolicySets() throws CommandLineException {
        if (docManager == null) {
            throw new CommandLineException("WSM-15121");
        }
        Set<String> nameSet;
        try{
            // Catches Throwable, so errors as well as exceptions are reported as WSM-15024.
            nameSet = docManager.retrieveDocumentNames(SearchFactory.getGlobalPolicySets().getString());            
        }catch(Throwable t){
               throw new CommandLineException("WSM-15024", t);
        }
        return nameSet;
    }

    /**
     * Builds the repository from the configured repository location
     *
     * @return <IRepository>
     * @throws CommandLineException
     */
    private static IRepository getRepository() throws CommandLineException{
        // Builds a new repository the same way as the offline branch of setDocumentManager,
        // without touching docManager or upgradeManager. owsmFileStore must be non-null in COMPACT
        // mode.
        MDSInstance instance;
        try {
            if(null != domainTopologyProfileType && domainTopologyProfileType.equals(TopologyProfileType.COMPACT.toString())){
                 File repositoryLocation = new File(owsmFileStore);
                 if(LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "File based OWSM repository selected at location \"" + repositoryLocation.getAbsolutePath() + "\"");
                 }
                 if (!repositoryLocation.exists()) {
                    if(LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "OWSM repository directory does not exists at \"" + repositoryLocation.getAbsolutePath() + "\"");
                    }
                    throw new CommandLineException("INVALID_REPO_LOCATION", repositoryLocation);
                }
                 instance = MDSInstanceFactory.getMDSInstance(false, new File[] { repositoryLocation });
            }else{
                  instance = getMDSInstance();
               }
            Auditor auditor = Auditor.createAuditor(Auditor.ContextType.PM_LIB, null);
            if (null == instance) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Unable to find OWSM MDS instance");
                }
                throw new CommandLineException("MDS_INSTANCE_NOT_FOUND");
                }
            return new Repository(instance, auditor);

        } catch (IOException e) {
            throw new CommandLineException("WSM-15123", e.getLocalizedMessage());
        }
    }

    /**
     * Gets mds instance from the database
     * @return <MDSInstance>
     * @throws CommandLineException
     */
    private static MDSInstance getMDSInstance() throws CommandLineException {
     DBConnection dbConn = null;
     MDSInstance instance = null;
     
     try{
         String dsName = OWSM_DS_COMPONENT_NAME;
         // Boolean.valueOf is true only for "true" in any case. An unset property gives false, and
         // the OWSM data source name is used.
         boolean isConsolidated = Boolean.valueOf(System.getProperty("CONSOLIDATE_SCHEMA_MODE"));
         if(isConsolidated){
             dsName = CONSOLIDATED_DS_COMPONENT_NAME;
         }

            // A null connection for the component leaves instance null. Callers turn that into
            // MDS_INSTANCE_NOT_FOUND.
            dbConn = ConnectionHelper.getDBConnectionByComponent(domainRoot, dsName);
         if(null != dbConn){
          String databaseName = null;
          Properties dbProperties = dbConn.getPropertiesObject();
          if(dbProperties != null){
                 //if the database name is not found in the properties object then the default value will be null
                    databaseName = dbProperties.getProperty(DATABASE_NAME);
          }
          instance = MDSInstanceFactory.getMDSInstance(dbProperties, dbConn.getUsername(), dbConn.getPassword(),
                                                    databaseName, dbConn.getURL(), false);
         }
     } catch (DomainConfigException e) {
         // All three configuration exceptions map to WSM-15123 with their localized message. Other
         // exceptions propagate unchanged.
         throw new CommandLineException("WSM-15123", e.getLocalizedMessage());
     } catch (MDSConfigurationException e) {
         throw new CommandLineException("WSM-15123", e.getLocalizedMessage());
     } catch (MDSException e) {
         throw new CommandLineException("WSM-15123", e.getLocalizedMessage());
     }
     return instance;
    }
    /**
     * To delete all the policysets belong to ROLE_GLOBAL
     *
     *
     * @throws CommandLineException
     */
    public static void deleteAllPolicySets() throws CommandLineException {
        if (docManager == null) {
            throw new CommandLineException("WSM-15121");
        }
        try{
            SearchExpression globalPolicySets = SearchFactory.getGlobalPolicySets();
            // Deletes every global policy set directly through docManager, outside any session.
            // Any Throwable becomes NO_POLICYSETS_DELETED.
            docManager.deleteDocuments(globalPolicySets.getString());               
        }catch(Throwable t){
               throw new CommandLineException("NO_POLICYSETS_DELETED", t);
        }
    }

    /**
     * deletes a document
     * @param expression
     * @throws CommandLineException
     */
    public static void deleteDocument(String expression) throws CommandLineException {
        if (docManager == null) {
            throw new CommandLineException("WSM-15121");
        }
        try{
            // The expression goes to docManager unchanged. Any Throwable is reported as WSM-15023.
            docManager.deleteDocuments(expression);
     }catch(Throwable t){
            throw new CommandLineException("WSM-15023", t);
        }
    }
}
