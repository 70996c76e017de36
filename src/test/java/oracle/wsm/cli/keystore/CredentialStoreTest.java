/*
 * Checks that updateCredstore fails before any offline connection is set, then writes credentials
 * into the credential store of the offline domain. A second write to the same map and key replaces
 * the first entry rather than adding one, so the XML file ends up with two credentials. The stored
 * entry shows the latest password.
 */
package oracle.wsm.cli.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * updateCredstore, through ManagementCommands on an offline domain. The class runs in a JVM
 * of its own, so no security configuration is set when the test starts.
 */
public class CredentialStoreTest {

  @TempDir
  Path dir;

  @Test
  public void credentialIsStoredInTheDomainsCredentialStore() throws Exception {
    CommandLineException notConfigured =
      assertThrows(CommandLineException.class,
                   () -> ManagementCommands.updateCredstore("oracle.wsm.security", "basic.credentials", "weblogic", "pw1", null));
    // With no connection set, the command fails with UPDATE_CREDSTORE_OPERATION_FAILED.
    assertEquals("UPDATE_CREDSTORE_OPERATION_FAILED", notConfigured.getKey());

    Path store = Files.createDirectory(dir.resolve("store"));
    // The domain home passed here decides where the store file is written:
    // config/fmwconfig/credential-store.xml under it.
    ManagementCommands.setOfflineConnection(dir.toString(), "COMPACT", store.toString(), "/WLS/base_domain");
    ManagementCommands.updateCredstore("oracle.wsm.security", "basic.credentials", "weblogic", "pw1", "a description");
    ManagementCommands.updateCredstore("oracle.wsm.security", "other.key", "scott", "tiger", null);
    // Same map, key and user as the first call, so this entry replaces pw1 instead of adding a
    // third credential.
    ManagementCommands.updateCredstore("oracle.wsm.security", "basic.credentials", "weblogic", "pw2", null);

    NodeList credentials =
      DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(dir.resolve("config/fmwconfig/credential-store.xml").toFile())
                            .getElementsByTagName("credential");
    // Two credentials remain, and the first keeps its place with the new password.
    assertEquals(2, credentials.getLength());
    Element first = (Element) credentials.item(0);
    assertEquals("oracle.wsm.security|basic.credentials|weblogic|pw2",
                 String.join("|", first.getAttribute("map"), first.getAttribute("key"), first.getAttribute("user"),
                             first.getAttribute("password")));
  }
}
