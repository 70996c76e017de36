/*
 * Tests the trust, issuer, trusted key and key identifier endpoints and the Swagger listing,
 * checking the answers and the stored trust documents. The tests run in @Order on one server. The
 * third test creates trust t1 with the jwt issuer, which the trusted key, key identifier and
 * failure tests reuse. The store already holds a trust named oracle-default, which the listing
 * shows and which cannot be deleted.
 */
package oracle.wsm.policymanager.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;

import oracle.wsm.policymanager.rest.util.RestUtil;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The REST application that the policy-manager server serves under /wsm-pmrest/v2, over
 * HTTP on a free localhost port, on the server's trust documents.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TrustRestTest extends RestServerSupport {
  private static final String ISSUER = "/trust/t1/issuer/http:@@@@abc.com/jwt";
  /**
   * Two key identifiers, one certificate DN and one key id. The fifth test posts this again, and
   * the failure test's third post is refused with 40071.
   */
  private static final String TRUSTED_KEY = "{\"mdurl\":\"https://abc.com/keys\",\"trust\":\"dns.jwt\","
    + "\"refreshinterval\":\"3600\",\"keyidentifiers\":[{\"keytype\":\"x509certificate\",\"valuetype\":\"dn\","
    + "\"value\":\"CN=signer1,O=abc\"},{\"keytype\":\"publicKey\",\"valuetype\":\"kid\",\"value\":\"key-1\"}]}";

  /** The stored text of a trust document, null when there is none. */
  static String trust(String name) throws Exception {
    return stored("tokenissuertrusts/" + name);
  }

  @Test
  @Order(1)
  public void swaggerListsTheTrustResources() throws Exception {
    JsonNode swagger = call("GET", "/swagger.json", null, 200);
    assertEquals("/v2", swagger.get("basePath").asText());
    assertTrue(swagger.get("paths").has("/trust/{trustname}/issuer/{issuername}/{tokentype}/trustedkey/keyidentifier"));
    // In the JSON Pointer, ~1 stands for the slash in /trust.
    assertEquals("#/definitions/Trust", swagger.at("/paths/~1trust/post/parameters/0/schema/$ref").asText());
  }

  @Test
  @Order(2)
  public void trustsAreCreatedChangedListedAndDeleted() throws Exception {
    assertEquals("20051", status("POST", "/trust", "{\"trustname\":\"t0\"}", 201));
    assertEquals("20052", status("PUT", "/trust/t0", "{\"displayname\":\"T zero\"}", 200));
    assertTrue(trust("t0").contains("displayName=\"T zero\""));
    assertEquals("[oracle-default, t0]", call("GET", "/trust", null, 200).findValuesAsText("trustname").toString());
    assertEquals("20054", status("DELETE", "/trust?trustname=t0", null, 200));
    assertNull(trust("t0"));
    // The second delete, with t0 gone, answers 20055 instead of 20054.
    assertEquals("20055", status("DELETE", "/trust?trustname=t0", null, 200));
  }

  @Test
  @Order(3)
  public void issuersAreAddedChangedAndDeleted() throws Exception {
    call("POST", "/trust", "{\"trustname\":\"t1\"}", 201);
    assertEquals("20061", status("POST", "/trust/t1/issuer",
                                 "{\"issuername\":\"http://abc.com\",\"tokentype\":\"jwt\"}", 201));
    // A second issuer with the same name and token type saml.sv. Deleting it by name and type
    // leaves the jwt issuer, and a delete naming no existing issuer answers 20065.
    call("POST", "/trust/t1/issuer", "{\"issuername\":\"http://abc.com\",\"tokentype\":\"saml.sv\"}", 201);
    assertEquals("20062", status("PUT", ISSUER, "{\"enabled\":\"false\"}", 200));
    assertEquals("false", call("GET", ISSUER, null, 200).get("enabled").asText());
    assertEquals("20064", status("DELETE", "/trust/t1/issuer?issuername=http://abc.com&tokentype=saml.sv", null, 200));
    assertEquals("20065", status("DELETE", "/trust/t1/issuer?issuername=other", null, 200));
    assertTrue(trust("t1").contains("<issuer name=\"http://abc.com\" tokenType=\"jwt\" enabled=\"false\"/>"));
  }

  @Test
  @Order(4)
  public void trustedKeyIsAddedReadChangedAndDeleted() throws Exception {
    assertEquals("20071", status("POST", ISSUER + "/trustedkey", TRUSTED_KEY, 201));
    JsonNode key = call("GET", ISSUER + "/trustedkey", null, 200);
    assertEquals("[CN=signer1,O=abc, key-1]", key.get("keyidentifiers").findValuesAsText("value").toString());
    assertEquals("20072", status("PUT", ISSUER + "/trustedkey", "{\"refreshinterval\":\"7200\"}", 200));
    // After the change, the keys element holds the trust and the new refresh interval. Deleting
    // the key removes trustedKeys from the document, after which a PUT fails with 40072.
    assertTrue(trust("t1").contains("<keys trust=\"dns.jwt\" refreshInterval=\"7200\"/>"));
    assertEquals("20074", status("DELETE", ISSUER + "/trustedkey", null, 200));
    assertFalse(trust("t1").contains("trustedKeys"));
    assertError(call("PUT", ISSUER + "/trustedkey", "{\"refreshinterval\":\"60\"}", 400), "40072", "WSM-27857");
    // A second issuer with no slashes in its name gets a key holding only mdurl, and the PUT adds
    // a refresh interval.
    call("POST", "/trust/t1/issuer", "{\"issuername\":\"plain.example\",\"tokentype\":\"jwt\"}", 201);
    String plainKey = "/trust/t1/issuer/plain.example/jwt/trustedkey";
    call("POST", plainKey, "{\"mdurl\":\"https://plain.example/keys\"}", 201);
    assertEquals("20072", status("PUT", plainKey, "{\"refreshinterval\":\"120\"}", 200));
    assertEquals("120", call("GET", plainKey, null, 200).get("refreshinterval").asText());
    // The first trusted key is already deleted, so the first keys element left belongs to
    // plain.example. The file is rewritten without it, and the PUT after that must still succeed
    // and read back the new trust value.
    Files.writeString(dir.resolve("store/tokenissuertrusts/t1"), trust("t1").replaceFirst("<keys [^>]*/>", ""));
    assertEquals("20072", status("PUT", plainKey, "{\"trust\":\"jwk.jwt\"}", 200));
    assertEquals("jwk.jwt", call("GET", plainKey, null, 200).get("trust").asText());
  }

  @Test
  @Order(5)
  public void keyIdentifiersAreAddedChangedAndDeleted() throws Exception {
    call("POST", ISSUER + "/trustedkey", TRUSTED_KEY, 201);
    String kIds = ISSUER + "/trustedkey/keyidentifier";
    String kId = "{\"keytype\":\"x509certificate\",\"valuetype\":\"dn\",\"value\":\"CN=s2\"}";
    assertEquals("20081", status("POST", kIds, kId, 201));
    // The identifier is chosen by valuetype and value in the query, with = written as %3D. After
    // the delete, the list holds only the two from TRUSTED_KEY. A second delete by value alone
    // then answers 20085.
    assertEquals("20082", status("PUT", kIds + "?valuetype=dn&value=CN%3Ds2", "{\"enabled\":\"false\"}", 200));
    assertTrue(trust("t1").contains("valueType=\"dn\" enabled=\"false\">CN=s2</keyIdentifier>"));
    assertEquals("20084", status("DELETE", kIds + "?valuetype=dn&value=CN%3Ds2", null, 200));
    assertEquals("[CN=signer1,O=abc, key-1]", call("GET", kIds, null, 200).findValuesAsText("value").toString());
    assertEquals("20085", status("DELETE", kIds + "?value=CN%3Ds2", null, 200));
  }

  /** The failures the services check, each with its failure code, message id and HTTP status. */
  @Test
  @Order(6)
  public void failuresAreAnsweredWithTheirCodes() throws Exception {
    assertError(call("POST", ISSUER + "/trustedkey", TRUSTED_KEY, 400), "40071", "WSM-27858");
    assertError(call("POST", ISSUER + "/trustedkey/keyidentifier", "not json", 400), "40081", "WSM-27823");
    // An unknown trust answers 404, while an unknown issuer of an existing trust answers 400.
    assertError(call("GET", "/trust/nosuch/issuer", null, 404), "40063", "WSM-27850");
    assertError(call("GET", "/trust/t1/issuer/nosuch/jwt/trustedkey", null, 400), "40073", "WSM-27853");
    assertError(call("DELETE", "/trust?trustname=oracle-default", null, 400), "40054", "WSM-27897");
    JsonNode invalid = call("POST", "/trust/t1/issuer", "{\"issuername\":\"x\",\"tokentype\":\"jwt2\"}", 400);
    assertError(invalid, "40061", "WSM-27802");
    assertTrue(invalid.get("MESSAGE").asText().contains("tokentype"), invalid.toString());
    // Calls createResponseObjectNode directly, without the server, and checks that the code passed
    // in comes back as STATUSCODE.
    assertEquals("50071", RestUtil.createResponseObjectNode("50071", new NullPointerException()).get("STATUSCODE").asText());
  }
}
