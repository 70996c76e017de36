package host;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import com.sun.net.httpserver.HttpServer;

import oracle.wsm.audit.Auditor;
import oracle.wsm.common.platformsupport.ServiceSupportFactory;
import oracle.wsm.common.platformsupport.services.IPlatformSupport;
import oracle.wsm.metadata.mbean.PolicyApplication;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.bean.AlgorithmProcessorBean;
import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.bean.UpgradeManagerBean;
import oracle.wsm.policymanager.rest.WSMPMRESTApplication;
import oracle.wsm.policymanager.rest.WSMRestConstants;
import oracle.wsm.repository.IRepository;
import oracle.wsm.repository.mds.MDSInstanceFactory;
import oracle.wsm.repository.mds.Repository;
import oracle.wsm.security.federation.FederationService;

import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Stand-in for the application server that hosts the policy manager: one policy repository over a
 * folder store, served through JMX by the MBeans the command layer queries, under the names it
 * queries, and over HTTP by the web applications. It listens on the loopback address only, prints
 * its JMX URL and its base URL, and runs until it is stopped. Settings (system properties):
 * {@value #REPOSITORY} (the store folder, made when missing; default {@code <domain>/wsm-repository}),
 * {@value #DOMAIN} (the domain folder; default the working folder), {@value #SERVER_NAME},
 * {@value #JMX_PORT} and {@value #HTTP_PORT} (0, the default: a free port).
 */
public class PolicyManagerServer implements Closeable {
  private static final Logger LOGGER = Logger.getLogger(PolicyManagerServer.class.getName());

  /** Setting: the repository folder. */
  public static final String REPOSITORY = "wsm.repository";
  /** Setting: the domain folder ({@code config/fmwconfig} holds the keystore and the credential store). */
  public static final String DOMAIN = "wsm.domain";
  /** Setting: the server's name. */
  public static final String SERVER_NAME = "wsm.server.name";
  /** Setting: the port of the RMI registry of the JMX connector (0: a free port). */
  public static final String JMX_PORT = "wsm.jmx.port";
  /** Setting: the HTTP port (0: a free port). */
  public static final String HTTP_PORT = "wsm.http.port";

  /** The names the command layer queries. */
  static final String DOCUMENT_MANAGER = "oracle.wsm:name=WSMDocumentManager,type=Repository";
  static final String UPGRADE_MANAGER = "oracle.wsm:name=WSMUpgradeManager,type=Repository";
  static final String CONFIGURATION_MANAGER = "oracle.wsm:type=configuration,name=ConfigurationManagerMbean";
  static final String MDS_APP_RUNTIME = "oracle.mds.lcm:name=MDSAppRuntime,type=MDSAppRuntime,Application=wsm-pm,Location=";
  static final String FEDERATION = "oracle.wsm:name=WSMFederation,type=security";
  static final String RUNTIME_SERVICE =
    "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";

  private final CountDownLatch stopped = new CountDownLatch(1);
  private HttpServer httpServer;
  private Registry registry;
  private JMXConnectorServer connectorServer;
  private String jmxUrl;
  private String baseUrl;
  private File domain;
  private PolicyManagerEndpoints endpoints;

  private PolicyManagerServer() {
  }

  /**
   * Starts the server with the system properties as settings, prints its JMX URL and base URL, and
   * runs until the process is stopped.
   */
  public static void main(String[] args) throws Exception {
    PolicyManagerServer server = start(System.getProperties());
    Runtime.getRuntime().addShutdownHook(new Thread(server::close));
    System.out.println("JMX URL: " + server.getJmxUrl());
    System.out.println("Base URL: " + server.getBaseUrl());
    server.stopped.await();
  }

  /**
   * Starts a server.
   *
   * @param settings the settings (see the class comment); a missing one takes its default
   * @return the running server; {@link #close()} stops it
   */
  public static PolicyManagerServer start(Properties settings) throws IOException, JMException {
    PolicyManagerServer server = new PolicyManagerServer();
    try {
      server.open(settings);
    } catch (IOException | JMException | RuntimeException e) {
      server.close();
      throw e;
    }
    return server;
  }

  /** @return the JMX service URL that {@code connect} takes */
  public String getJmxUrl() {
    return jmxUrl;
  }

  /** @return the base URL of the HTTP side, ending with {@code /} */
  public String getBaseUrl() {
    return baseUrl;
  }

  private void open(Properties settings) throws IOException, JMException {
    File domain = new File(settings.getProperty(DOMAIN, System.getProperty("user.dir"))).getAbsoluteFile();
    File repositoryFolder = new File(settings.getProperty(REPOSITORY, new File(domain, "wsm-repository").getPath()))
                              .getAbsoluteFile();
    String serverName = settings.getProperty(SERVER_NAME, "wsm_server");
    Files.createDirectories(repositoryFolder.toPath());
    IRepository repository = new Repository(MDSInstanceFactory.getMDSInstance(false, new File[] { repositoryFolder }),
                                            Auditor.createAuditor(Auditor.ContextType.PM_LIB, null));
    DocumentManagerBean documentManager = new DocumentManagerBean(repository);
    UpgradeManagerBean upgradeManager = new UpgradeManagerBean(repository);

    httpServer = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port(settings, HTTP_PORT) + "/"),
                                                       new ResourceConfig());
    baseUrl = "http://localhost:" + httpServer.getAddress().getPort() + "/";
    this.domain = domain;
    endpoints = new PolicyManagerEndpoints(documentManager, upgradeManager, repository, new File(repositoryFolder, ".tenants"),
                                           settings);
    addWebApplications(httpServer, documentManager, upgradeManager);
    FederationService federation = new FederationService(documentManager, domain);
    httpServer.createContext("/" + FederationService.HTTP_ROOT, federation.httpHandler(
      settings.getProperty(PolicyManagerEndpoints.USER, "admin"), settings.getProperty(PolicyManagerEndpoints.PASSWORD, "admin")));

    MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
    ObjectName documentManagerName = new ObjectName(DOCUMENT_MANAGER);
    mbeanServer.registerMBean(documentManager, documentManagerName);
    mbeanServer.registerMBean(upgradeManager, new ObjectName(UPGRADE_MANAGER));
    mbeanServer.registerMBean(new RuntimeService(serverName, domain, baseUrl), new ObjectName(RUNTIME_SERVICE));
    mbeanServer.registerMBean(new MDSAppRuntime(repository), new ObjectName(MDS_APP_RUNTIME + serverName));
    mbeanServer.registerMBean(new ConfigurationManager(mbeanServer, documentManagerName, repository, repositoryFolder,
                                                       domain, baseUrl), new ObjectName(CONFIGURATION_MANAGER));
    mbeanServer.registerMBean(federation, new ObjectName(FEDERATION));
    mbeanServer.registerMBean(new AlgorithmProcessorBean(documentManager), new ObjectName(AlgorithmProcessorBean.NAME));
    PolicyApplication.registerAll(mbeanServer, domain);

    // the stubs that the registry hands out must name the loopback address the sockets listen on
    if (System.getProperty("java.rmi.server.hostname") == null)
      System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
    LoopbackSockets registrySockets = new LoopbackSockets();
    registry = LocateRegistry.createRegistry(port(settings, JMX_PORT), null, registrySockets);
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + registrySockets.port + "/jmxrmi");
    connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
      url, Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, new LoopbackSockets()),
      mbeanServer);
    connectorServer.start();
    jmxUrl = url.toString();
    LOGGER.info("Policy manager server " + serverName + " on the repository folder " + repositoryFolder +
                " and the domain folder " + domain);
  }

  /**
   * Adds the web applications that share the document manager to the HTTP side: the REST
   * application under {@code /wsm-pmrest} (its root {@code /wsm-pmrest/v2}), which reaches the
   * server's documents and upgrade manager through the platform support set here; and the
   * tenant management and the document and upgrade manager calls of the command layer under
   * {@code /wsm-pmrest} ({@link PolicyManagerEndpoints}).
   */
  private void addWebApplications(HttpServer server, DocumentManagerBean documentManager,
                                  IUpgradeManager upgradeManager) {
    String domainName = domain.getName();
    // the REST application's services reach the server's platform and documents through this
    ServiceSupportFactory.setServerPlatformSupport(new IPlatformSupport() {
      @Override
      public String getPlatformName() {
        return "WLS";
      }

      @Override
      public String getDomainName() {
        return domainName;
      }

      @Override
      public IDocumentManager getDocumentManager() {
        return documentManager;
      }

      @Override
      public IUpgradeManager getUpgradeManager() {
        return upgradeManager;
      }
    });
    server.createContext(WSMRestConstants.WSMPM_REST_ROOT, ContainerFactory.createContainer(
      JdkHttpHandlerContainer.class, ResourceConfig.forApplicationClass(WSMPMRESTApplication.class)));
    server.createContext(PolicyManagerEndpoints.ROOT, endpoints.container());
  }

  /** Stops the server: its JMX connector, RMI registry and HTTP side. */
  @Override
  public void close() {
    try {
      if (connectorServer != null)
        connectorServer.stop();
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "The JMX connector server did not stop", e);
    }
    try {
      if (registry != null)
        UnicastRemoteObject.unexportObject(registry, true);
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "The RMI registry did not stop", e);
    }
    if (httpServer != null)
      httpServer.stop(0);
    stopped.countDown();
  }

  private static int port(Properties settings, String name) {
    return Integer.parseInt(settings.getProperty(name, "0").trim());
  }

  /** Server sockets on the loopback address; remembers the port of the last one made. */
  private static final class LoopbackSockets implements RMIServerSocketFactory {
    volatile int port;

    @Override
    public ServerSocket createServerSocket(int requested) throws IOException {
      ServerSocket socket = new ServerSocket(requested, 50, InetAddress.getLoopbackAddress());
      port = socket.getLocalPort();
      return socket;
    }
  }

  /** Stand-in for the management interface of the server's runtime service: the server's name and domain folder. */
  public interface RuntimeServiceMXBean {
    /** @return the server's name */
    String getServerName();

    /** @return the absolute path of the server's domain folder */
    String getDomainHome();

    /** @return the server's HTTP base URLs, comma-separated, without the final {@code /} */
    String getHttpAddresses();
  }

  /** Stand-in for the server's runtime service MBean. */
  public static final class RuntimeService implements RuntimeServiceMXBean {
    private final String serverName;
    private final File domain;
    private final String httpAddresses;

    RuntimeService(String serverName, File domain, String baseUrl) {
      this.httpAddresses = baseUrl.substring(0, baseUrl.length() - 1);
      this.serverName = serverName;
      this.domain = domain;
    }

    @Override
    public String getServerName() {
      return serverName;
    }

    @Override
    public String getDomainHome() {
      return domain.getPath();
    }

    @Override
    public String getHttpAddresses() {
      return httpAddresses;
    }
  }

  /** Stand-in for the management interface of the metadata store's runtime of the policy manager application. */
  public interface MDSAppRuntimeMXBean {
    /**
     * Drops what the metadata store holds in memory and reads the store again.
     *
     * @throws IOException when the store cannot be read
     */
    void clearCache() throws IOException;
  }

  /**
   * Stand-in for the metadata store's runtime MBean of the policy manager application. The folder
   * store keeps nothing in memory, so clearing its cache reads the store again, which fails when
   * the store cannot be read.
   */
  public static final class MDSAppRuntime implements MDSAppRuntimeMXBean {
    private final IRepository repository;

    MDSAppRuntime(IRepository repository) {
      this.repository = repository;
    }

    @Override
    public void clearCache() throws IOException {
      repository.getScopes();
    }
  }
}
