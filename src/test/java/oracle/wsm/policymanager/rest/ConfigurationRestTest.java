/*
 * Drives the configuration and repository endpoints of a running policy-manager server and checks
 * both the JSON answers and the files the server writes under its store directory. The tests run
 * in their @Order sequence on one shared server and store, so each starts from what the one before
 * left behind. The first test ends with no domain document, and the second deletes a stored policy
 * file before asking for an upgrade.
 */
package oracle.wsm.policymanager.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A domain's configuration and the repository as a whole over HTTP, on the server's documents. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ConfigurationRestTest extends RestServerSupport {
  private static final String DOCUMENT = "configuration/WLS/domain";

  @Test
  @Order(1)
  public void configurationIsSetReadAndDeleted() throws Exception {
    // The property is set twice: first with no context, then for platform WLS and domain domain
    // with 720 in place of 600. The read returns 720 with source /WLS/domain, so the value set for
    // that context is the one reported.
    String clockSkew = "{\"name\":\"clockSkew\",\"category\":\"Security\",\"values\":[\"600\"]}";
    assertEquals("20032", status("PUT", "/configuration/property", clockSkew, 200));
    assertEquals("20032", status("PUT", "/configuration/property?platform=WLS&domain=domain",
                                 clockSkew.replace("600", "720"), 200));
    JsonNode property = call("GET", "/configuration?name=clockSkew", null, 200).get("properties").get(0);
    assertEquals("[\"720\"] /WLS/domain", property.get("values") + " " + property.get("source").asText());
    assertTrue(stored(DOCUMENT).contains("<ns3:value>720</ns3:value>"));
    // Deleting the configuration removes the domain document and puts clockSkew back on its
    // default source. A second delete, with nothing stored, answers 20035 rather than 20034.
    assertEquals("20034", status("DELETE", "/configuration", null, 200));
    assertNull(stored(DOCUMENT));
    assertEquals("default", call("GET", "/configuration?name=clockSkew", null, 200).findValue("source").asText());
    assertEquals("20035", status("DELETE", "/configuration", null, 200));
  }

  @Test
  @Order(2)
  public void repositoryIsUpgradedAndReset() throws Exception {
    // Without this seeded policy file, the repository status lists /policies/oracle/log_policy as
    // "created", and the upgrade PUT writes the file back.
    Files.delete(dir.resolve("store/policies/oracle/log_policy"));
    assertEquals("created", call("GET", "/repository", null, 200).get("/policies/oracle/log_policy").asText());
    assertEquals("20042", status("PUT", "/repository", null, 200));
    assertNotNull(stored("policies/oracle/log_policy"));
    // A clockSkew value is stored first so that the reset has a domain document to remove.
    status("PUT", "/configuration/property", "{\"name\":\"clockSkew\",\"category\":\"Security\",\"values\":[\"9\"]}", 200);
    assertEquals("20044", status("DELETE", "/repository", null, 200));
    assertNull(stored(DOCUMENT));
  }

  /** The command layer's checks of a property and of a context. */
  @Test
  @Order(3)
  public void failuresAreAnsweredWithTheirCodes() throws Exception {
    assertError(call("PUT", "/configuration/property", "{\"name\":\"clockSkew\",\"category\":\"Security\","
                     + "\"values\":[\"soon\"]}", 400), "40032", "WSM-27802");
    assertError(call("PUT", "/configuration/property", "{\"name\":\"version\",\"category\":\"Repository\","
                     + "\"values\":[\"2\"]}", 400), "40032", "WSM-27802");
    assertError(call("GET", "/configuration?platform=XYZ", null, 400), "40033", "WSM-27802");
  }
}
