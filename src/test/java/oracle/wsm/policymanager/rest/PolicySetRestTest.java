/*
 * Exercises the policy set endpoints over HTTP: creating, reading, changing and deleting sets,
 * attaching and detaching policy references, and setting and deleting configuration overrides on a
 * set and on one of its references. After each write the tests read back through the API or look
 * at the stored XML under policysets/global. The four tests run in @Order on one server, so set
 * ps1, created first, carries through all of them. The failure checks rely on ps1 still holding
 * its username token reference and no longer holding the log policy.
 */
package oracle.wsm.policymanager.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Policy sets, their references and overrides over HTTP, on the server's policy set documents. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PolicySetRestTest extends RestServerSupport {
  /**
   * Posting this again while ps1 exists is refused with 40001 and WSM-27810, and swapping its type
   * for application gives the WSM-27836 case.
   */
  private static final String SET = "{\"name\":\"ps1\",\"type\":\"ws-service\",\"scope\":\"Domain(\\\"*\\\")\","
    + "\"policyReferences\":[{\"uri\":\"oracle/wss_username_token_service_policy\"}]}";
  /**
   * Each slash of a policy URI is written as @@ in a path segment, as the reference paths below
   * show.
   */
  private static final String REF = "/policyset/ps1/policyreference/oracle@@wss_username_token_service_policy";
  private static final String DOCUMENT = "policysets/global/ps1";

  @Test
  @Order(1)
  public void policySetsAreCreatedReadChangedAndDeleted() throws Exception {
    // One POST creates two sets from a JSON array. The second is named a/b, and paths address it
    // as a@@b while the name query takes a/b. After it is deleted by path, the delete by name
    // finds nothing and answers 20005 instead of 20004.
    assertEquals("20001", status("POST", "/policyset", "[" + SET + ",{\"name\":\"a/b\",\"type\":\"ws-client\","
                                 + "\"scope\":\"Domain(\\\"*\\\")\"}]", 201));
    assertEquals("[ps1]", call("GET", "/policyset?type=ws-service", null, 200).findValuesAsText("name").toString());
    assertEquals("ws-client", call("GET", "/policyset/a@@b", null, 200).get("type").asText());
    assertEquals("20002", status("PATCH", "/policyset/ps1", "{\"status\":\"disabled\"}", 200));
    assertTrue(stored(DOCUMENT).contains("status=\"disabled\""));
    // Unlike the PATCH before it, a PUT carrying only a scope leaves the status back at enabled.
    // The quotes in the scope are stored escaped as &quot;.
    assertEquals("20002", status("PUT", "/policyset/ps1", "{\"scope\":\"Domain(\\\"d1\\\")\"}", 200));
    assertTrue(stored(DOCUMENT).contains("attachTo=\"Domain(&quot;d1&quot;)\" status=\"enabled\" "));
    assertEquals("20004", status("DELETE", "/policyset/a@@b", null, 200));
    assertEquals("20005", status("DELETE", "/policyset?name=a/b", null, 200));
  }

  @Test
  @Order(2)
  public void policyReferencesAreAttachedChangedAndDetached() throws Exception {
    String refs = "/policyset/ps1/policyreference";
    // The log policy is read through its URI with the slash percent-encoded, while PUT and DELETE
    // address it with @@. The category management is reported by the server, since the request
    // gives none.
    assertEquals("20011", status("POST", refs, "{\"uri\":\"oracle/log_policy\",\"status\":\"disabled\"}", 201));
    assertEquals("management", call("GET", refs + "/oracle%2Flog_policy", null, 200).get("category").asText());
    assertEquals("20012", status("PUT", refs + "/oracle@@log_policy", "{\"status\":\"enabled\"}", 200));
    assertTrue(stored(DOCUMENT).contains("URI=\"oracle/log_policy\" category=\"management\" status=\"enabled\""));
    assertEquals("20014", status("DELETE", refs + "/oracle@@log_policy", null, 200));
    assertEquals("[oracle/wss_username_token_service_policy]", call("GET", refs, null, 200).findValuesAsText("uri")
                   .toString());
  }

  @Test
  @Order(3)
  public void configOverridesAreSetAndDeleted() throws Exception {
    // The same two posts go to the set's overrides and to the reference's overrides. Posting realm
    // again leaves only r2, so a second post replaces rather than adds. The document then holds
    // one override inside the PolicyReference element and one after it.
    for (String overrides : new String[] { "/policyset/ps1/configoverride", REF + "/configoverride" }) {
      assertEquals("20021", status("POST", overrides, "{\"name\":\"realm\",\"value\":\"r1\"}", 201));
      assertEquals("20021", status("POST", overrides, "{\"name\":\"realm\",\"value\":\"r2\"}", 201));
      assertEquals("[r2]", call("GET", overrides, null, 200).findValuesAsText("value").toString());
    }
    assertTrue(stored(DOCUMENT).contains("<orawsp:OverrideProperty name=\"realm\" value=\"r2\"/></wsp:PolicyReference>"
                                         + "<orawsp:OverrideProperty name=\"realm\" value=\"r2\"/>"));
    assertEquals("20024", status("DELETE", REF + "/configoverride/realm", null, 200));
    assertEquals("20024", status("DELETE", "/policyset/ps1/configoverride/realm", null, 200));
    // With both overrides deleted, the set's JSON holds no value field at all.
    assertEquals("[]", call("GET", "/policyset/ps1", null, 200).findValuesAsText("value").toString());
    assertTrue(call("GET", "/swagger.json", null, 200).get("paths").has("/policyset/{name}/policyreference/{uri}/"
                                                                         + "configoverride/{property}"));
  }

  /** The mistakes the services and the command layer's checks find, each with its codes and HTTP status. */
  @Test
  @Order(4)
  public void failuresAreAnsweredWithTheirCodes() throws Exception {
    assertError(call("GET", "/policyset?type=ws-nothing", null, 400), "40003", "WSM-27835");
    assertError(call("POST", "/policyset", SET.replace("ws-service", "application"), 400), "40001", "WSM-27836");
    assertError(call("POST", "/policyset", SET, 400), "40001", "WSM-27810");
    assertError(call("GET", "/policyset/nosuch/policyreference", null, 404), "40013", "WSM-27816");
    // The log policy reference was detached by the second test, so this delete answers 404.
    assertError(call("DELETE", "/policyset/ps1/policyreference/oracle@@log_policy", null, 404), "40014", "WSM-27905");
    assertError(call("POST", "/policyset/ps1/policyreference", "{\"uri\":\"oracle/wss_username_token_service_policy\"}",
                     400), "40011", "WSM-27812");
    // the command layer's checks: a JMS policy beside a security policy, a constant property, a scope
    assertError(call("POST", "/policyset/ps1/policyreference", "{\"uri\":\"oracle/jms_username_token_service_policy\"}",
                     400), "40011", "WSM-27802");
    assertError(call("POST", REF + "/configoverride", "{\"name\":\"password.type\",\"value\":\"x\"}", 400), "40021",
                "WSM-27802");
    assertError(call("PATCH", "/policyset/ps1", "{\"scope\":\"Jobname(\\\"j\\\")\"}", 400), "40002", "WSM-27802");
    // None of the refused requests may have written to the document, so the JMS policy must not
    // appear in it.
    assertFalse(stored(DOCUMENT).contains("jms"));
  }
}
