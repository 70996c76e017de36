/*
 * Tests the sub-resources of trust t1: relying parties, discovery info, attribute rules, their
 * attributes, name id and mappings, the virtual user with its role mappings, and the proxy. Each
 * test runs its part through add, read, change and delete, and checks the stored trust document
 * after the change and after the delete. The class sets no test order. Instead, its BeforeAll
 * creates the trust, the jwt issuer and the rule that the tests build on. Some tests leave extra
 * parts behind, such as the groups and uid attributes and a re-posted name id and virtual user.
 */
package oracle.wsm.policymanager.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The relying parties and discovery info of an issuer, and the attribute rules with their
 * parts, over HTTP on the server's trust document t1 (issuer http://abc.com, jwt; rule of that
 * issuer for CN=signer1,O=abc).
 */
public class TrustPartsRestTest extends RestServerSupport {
  private static final String ISSUER = "/trust/t1/issuer/http:@@@@abc.com/jwt";
  private static final String RULES = "/trust/t1/attributerule";
  /**
   * The rule created in addTrust, addressed by its issuer and DN.
   */
  private static final String RULE = RULES + "/http:@@@@abc.com/CN=signer1,O=abc";

  @BeforeAll
  static void addTrust() throws Exception {
    call("POST", "/trust", "{\"trustname\":\"t1\"}", 201);
    call("POST", "/trust/t1/issuer", "{\"issuername\":\"http://abc.com\",\"tokentype\":\"jwt\"}", 201);
    call("POST", RULES, "{\"issuername\":\"http://abc.com\",\"identifier\":\"CN=signer1,O=abc\"}", 201);
  }

  /**
   * In the successful cases these tests check, POST answers 201 and every other method answers
   * 200.
   */
  static String code(String method, String path, String body) throws Exception {
    return status(method, path, body, method.equals("POST") ? 201 : 200);
  }

  static String stored() throws Exception {
    return stored("tokenissuertrusts/t1");
  }

  /**
   * Adds a part (POST on add), reads it back (GET on item), changes it (PUT on item), checks what the
   * store then holds and deletes it (DELETE on delete), each with the entity's status code; returns
   * what was read.
   */
  static JsonNode cycle(String entity, String add, String json, String item, String diff, String held, String delete)
    throws Exception {
    // Codes are 2, then the entity, then an action digit. For entity 009 that gives 20091 on add,
    // 20092 on change and 20094 on delete. The GET comes before the PUT, so the returned node
    // shows the part as first added.
    assertEquals("2" + entity + "1", code("POST", add, json));
    JsonNode read = call("GET", item, null, 200);
    assertEquals("2" + entity + "2", code("PUT", item, diff));
    // Passing the document as the message shows what the store held when the check fails.
    assertTrue(stored().contains(held), stored());
    assertEquals("2" + entity + "4", code("DELETE", delete, null));
    assertFalse(stored().contains(held), stored());
    return read;
  }

  @Test
  public void relyingParties() throws Exception {
    String parties = ISSUER + "/relyingparty";
    // A relying party is read and deleted through query parameters, and the read answers an array
    // even for a single match. The PUT changes the type from literal to csfkey and keeps the value
    // app1.
    JsonNode read = cycle("009", parties, "{\"rptype\":\"literal\",\"rpvalue\":\"app1\"}",
                          parties + "?rptype=literal&rpvalue=app1", "{\"rptype\":\"csfkey\"}",
                          "<relyingParty type=\"csfkey\" value=\"app1\"/>", parties + "?rpvalue=app1");
    assertEquals("[{\"rptype\":\"literal\",\"rpvalue\":\"app1\"}]", read.toString());
  }

  @Test
  public void discoveryInfo() throws Exception {
    String info = ISSUER + "/discoveryinfo";
    // The change sets discoveryUrl and blanks idcsClientTenant. The stored element then ends right
    // after discoveryUrl, with no tenant attribute.
    JsonNode read = cycle("016", info, "{\"baseUrl\":\"https://abc.com\",\"idcsClientTenant\":\"t\"}", info,
                          "{\"discoveryUrl\":\"https://abc.com/.well-known\",\"idcsClientTenant\":\"\"}",
                          "<discoveryInfo baseUrl=\"https://abc.com\" discoveryUrl=\"https://abc.com/.well-known\"/>",
                          info);
    assertEquals("{\"baseUrl\":\"https://abc.com\",\"idcsClientTenant\":\"t\"}", read.toString());
  }

  @Test
  public void attributeRules() throws Exception {
    // A rule posted without an issuer is addressed with NONE in the issuer's place. The read at
    // cn=any finds the rule posted as CN=any, and the delete uses issuername=NONE.
    JsonNode read = cycle("010", RULES, "{\"identifier\":\"CN=any\"}", RULES + "/NONE/cn=any",
                          "{\"identifier\":\"CN=any2\"}", "<tokenAttributeRule identifier=\"CN=any2\"/>",
                          RULES + "?issuername=NONE");
    assertEquals("{\"identifier\":\"CN=any\",\"attributes\":[]}", read.toString());
  }

  @Test
  public void attributesAndTheirMappings() throws Exception {
    String attributes = RULE + "/attribute";
    JsonNode read = cycle("011", attributes, "{\"name\":\"mail\",\"filter\":[\"a*\"]}", attributes + "/mail",
                          "{\"filter\":[\"b*\",\"c*\"]}", "<filter>b*</filter>", attributes + "?name=mail");
    assertEquals("{\"name\":\"mail\",\"filter\":[\"a*\"]}", read.toString());
    // A second attribute, groups, is posted and kept so that its mapping can be cycled under
    // /groups/mapping.
    call("POST", attributes, "{\"name\":\"groups\"}", 201);
    String mapping = attributes + "/groups/mapping";
    read = cycle("014", mapping, "{\"userAttribute\":\"memberOf\",\"userMappingAttribute\":\"cn\"}", mapping,
                 "{\"userMappingAttribute\":\"uid\"}", "<mapping userAttribute=\"memberOf\" userMappingAttribute=\"uid\"/>",
                 mapping);
    assertEquals("cn", read.get("userMappingAttribute").asText());
  }

  @Test
  public void nameIdAndItsMapping() throws Exception {
    String nameId = RULE + "/nameid";
    // The cycle changes only the filter, yet the read before it shows an empty filter array. The
    // name id is posted again after its delete, so that its mapping has a parent.
    JsonNode read = cycle("015", nameId, "{\"nameidAttribute\":\"sub\"}", nameId, "{\"filter\":[\"x\"]}",
                          "<nameId attribute=\"sub\">", nameId);
    assertEquals("{\"nameidAttribute\":\"sub\",\"filter\":[]}", read.toString());
    call("POST", nameId, "{\"nameidAttribute\":\"sub\"}", 201);
    read = cycle("014", nameId + "/mapping", "{\"userAttribute\":\"uid\",\"userMappingAttribute\":\"cn\"}",
                 nameId + "/mapping", "{\"userAttribute\":\"mail\"}", "<mapping userAttribute=\"mail\"",
                 nameId + "/mapping");
    assertEquals("uid", read.get("userAttribute").asText());
  }

  @Test
  public void virtualUserAndRoleMappings() throws Exception {
    String user = RULE + "/virtualuser";
    // The virtual user is posted again after its cycle, so role mappings have a parent. Token role
    // a/b is addressed as a@@b in the path and as a/b in the query.
    JsonNode read = cycle("012", user, "{\"defaultRoles\":[\"r1\"]}", user, "{\"enabled\":\"false\"}",
                          "<virtualUser enabled=\"false\">", user);
    assertEquals("[\"r1\"]", read.get("defaultRoles").toString());
    call("POST", user, "{\"tokenRoleAttributes\":[\"groups\"]}", 201);
    read = cycle("013", user + "/rolemapping", "{\"tokenRole\":\"a/b\",\"mappingRoles\":[\"Admin\"]}",
                 user + "/rolemapping/a@@b", "{\"mappingRoles\":[\"Operator\"]}",
                 "<mappingRole>Operator</mappingRole>",
                 user + "/rolemapping?tokenRole=a/b");
    assertEquals("{\"tokenRole\":\"a/b\",\"mappingRoles\":[\"Admin\"]}", read.toString());
  }

  @Test
  public void proxy() throws Exception {
    String proxy = RULE + "/proxy";
    // The PUT gives only a new host, and the stored proxy keeps port 8080.
    JsonNode read = cycle("017", proxy, "{\"proxyhost\":\"p.example.com\",\"proxyport\":\"8080\"}", proxy,
                          "{\"proxyhost\":\"q.example.com\"}", "<proxy host=\"q.example.com\" port=\"8080\"/>", proxy);
    assertEquals("{\"proxyhost\":\"p.example.com\",\"proxyport\":\"8080\"}", read.toString());
  }

  /** A trust's JSON holds its rules with their parts; a rule is found by its DN written otherwise. */
  @Test
  public void trustShowsItsRulesFoundByDN() throws Exception {
    call("POST", RULE + "/attribute", "{\"name\":\"uid\"}", 201);
    JsonNode rules = call("GET", "/trust/t1", null, 200).get("tokenAttributeRules");
    assertTrue(rules.get(0).get("attributes").findValuesAsText("name").contains("uid"), rules.toString());
    // The path spells the DN in lower case with a space after the comma, percent-encoded, and
    // still finds CN=signer1,O=abc. Deletes that find nothing answer with 5 in place of 4: 20105
    // for a rule and 20175 for the proxy.
    assertEquals("CN=signer1,O=abc", call("GET", RULES + "/http:@@@@abc.com/cn=signer1,%20o=abc", null, 200)
                   .get("identifier").asText());
    assertEquals("20105", code("DELETE", RULES + "?identifier=CN%3Dnosuch", null));
    assertEquals("20175", code("DELETE", RULE + "/proxy", null));
  }

  /** The mistakes the services check, each with its failure code, message id and HTTP status. */
  @Test
  public void failuresAreAnsweredWithTheirCodes() throws Exception {
    assertError(call("POST", RULES, "{\"identifier\":\"not a dn\"}", 400), "40101", "WSM-27894");
    assertError(call("POST", ISSUER + "/discoveryinfo", "{\"baseUrl\":\"no url\"}", 400), "40161", "WSM-27895");
    // This DN differs from the rule made in addTrust only in case and spacing, and it is refused
    // with 40101.
    assertError(call("POST", RULES, "{\"issuername\":\"http://abc.com\",\"identifier\":\"cn=signer1, o=abc\"}", 400),
                "40101", "WSM-27861");
    assertError(call("GET", RULE + "/attribute/nosuch", null, 400), "40113", "WSM-27860");
    assertError(call("GET", "/trust/nosuch/attributerule", null, 404), "40103", "WSM-27850");
    assertError(call("POST", ISSUER + "/discoveryinfo", "{}", 400), "40161", "WSM-27802");
    // A PUT before any proxy exists fails with WSM-27860. Once a proxy is posted, port 70000,
    // above the TCP maximum of 65535, fails with WSM-27802 instead, and a second POST fails with
    // 40171.
    assertError(call("PUT", RULE + "/proxy", "{}", 400), "40172", "WSM-27860");
    JsonNode part = call("POST", RULE + "/attribute", "{\"name\":\"x\",\"mapping\":{\"userAttribute\":\"a\"}}", 400);
    assertError(part, "40111", "WSM-27802");
    // The message carries WSM-01874 beside the WSM-27802 error code.
    assertTrue(part.get("MESSAGE").asText().contains("WSM-01874"), part.toString());
    call("POST", RULE + "/proxy", "{\"proxyhost\":\"p\"}", 201);
    assertError(call("PUT", RULE + "/proxy", "{\"proxyport\":\"70000\"}", 400), "40172", "WSM-27802");
    assertError(call("POST", RULE + "/proxy", "{\"proxyhost\":\"q\"}", 400), "40171", "WSM-27861");
    // Removing the proxy lets the proxy test's POST succeed, since a second POST is refused as
    // shown above.
    call("DELETE", RULE + "/proxy", null, 200);
  }
}
