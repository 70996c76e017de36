package oracle.wsm.policymanager.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import host.PolicyManagerServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * R0, R6-R9: the REST application that the policy-manager server serves under /wsm-pmrest/v2, over
 * HTTP on a free localhost port, on the server's trust documents.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TrustRestTest {
  private static final HttpClient HTTP = HttpClient.newHttpClient();
  private static final String ISSUER = "/trust/t1/issuer/http:@@@@abc.com/jwt";
  private static final String TRUSTED_KEY = "{\"mdurl\":\"https://abc.com/keys\",\"trust\":\"dns.jwt\","
    + "\"refreshinterval\":\"3600\",\"keyidentifiers\":[{\"keytype\":\"x509certificate\",\"valuetype\":\"dn\","
    + "\"value\":\"CN=signer1,O=abc\"},{\"keytype\":\"publicKey\",\"valuetype\":\"kid\",\"value\":\"key-1\"}]}";

  @TempDir
  static Path dir;
  static PolicyManagerServer server;

  @BeforeAll
  static void start() throws Exception {
    Properties settings = new Properties();
    settings.setProperty(PolicyManagerServer.REPOSITORY, dir.resolve("store").toString());
    settings.setProperty(PolicyManagerServer.DOMAIN, dir.resolve("domain").toString());
    server = PolicyManagerServer.start(settings);
  }

  @AfterAll
  static void stop() {
    server.close();
  }

  /** Calls the application and checks the HTTP status; returns the JSON answer. */
  static JsonNode call(String method, String path, String body, int status) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create(server.getBaseUrl() + "wsm-pmrest/v2" + path))
      .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
      .build();
    HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    assertEquals(status, response.statusCode(), response.body());
    return new ObjectMapper().readTree(response.body());
  }

  static String stored(String trust) throws Exception {
    return Files.readString(dir.resolve("store/tokenissuertrusts/" + trust));
  }

  @Test
  @Order(1)
  public void swaggerListsTheTrustResources() throws Exception {
    JsonNode swagger = call("GET", "/swagger.json", null, 200);
    assertEquals("/v2", swagger.get("basePath").asText());
    assertTrue(swagger.get("paths").has("/trust/{trustname}/issuer/{issuername}/{tokentype}/trustedkey/keyidentifier"));
    assertEquals("#/definitions/Trust", swagger.at("/paths/~1trust/post/parameters/0/schema/$ref").asText());
  }

  @Test
  @Order(2)
  public void trustsAreCreatedChangedListedAndDeleted() throws Exception {
    assertEquals("20051", call("POST", "/trust", "{\"trustname\":\"t0\"}", 201).get("STATUSCODE").asText());
    assertEquals("20052", call("PUT", "/trust/t0", "{\"displayname\":\"T zero\"}", 200).get("STATUSCODE").asText());
    assertTrue(stored("t0").contains("displayName=\"T zero\""));
    assertEquals("[oracle-default, t0]", call("GET", "/trust", null, 200).findValuesAsText("trustname").toString());
    assertEquals("20054", call("DELETE", "/trust?trustname=t0", null, 200).get("STATUSCODE").asText());
    assertFalse(Files.exists(dir.resolve("store/tokenissuertrusts/t0")));
    assertEquals("20055", call("DELETE", "/trust?trustname=t0", null, 200).get("STATUSCODE").asText());
  }

  @Test
  @Order(3)
  public void issuersAreAddedChangedAndDeleted() throws Exception {
    call("POST", "/trust", "{\"trustname\":\"t1\"}", 201);
    assertEquals("20061", call("POST", "/trust/t1/issuer", "{\"issuername\":\"http://abc.com\",\"tokentype\":\"jwt\"}",
                               201).get("STATUSCODE").asText());
    call("POST", "/trust/t1/issuer", "{\"issuername\":\"http://abc.com\",\"tokentype\":\"saml.sv\"}", 201);
    assertEquals("20062", call("PUT", ISSUER, "{\"enabled\":\"false\"}", 200).get("STATUSCODE").asText());
    assertEquals("false", call("GET", ISSUER, null, 200).get("enabled").asText());
    assertEquals("20064", call("DELETE", "/trust/t1/issuer?issuername=http://abc.com&tokentype=saml.sv", null, 200)
                   .get("STATUSCODE").asText());
    assertEquals("20065", call("DELETE", "/trust/t1/issuer?issuername=other", null, 200).get("STATUSCODE").asText());
    assertTrue(stored("t1").contains("<issuer name=\"http://abc.com\" tokenType=\"jwt\" enabled=\"false\"/>"));
  }

  @Test
  @Order(4)
  public void trustedKeyIsAddedReadChangedAndDeleted() throws Exception {
    assertEquals("20071", call("POST", ISSUER + "/trustedkey", TRUSTED_KEY, 201).get("STATUSCODE").asText());
    JsonNode key = call("GET", ISSUER + "/trustedkey", null, 200);
    assertEquals("[CN=signer1,O=abc, key-1]", key.get("keyidentifiers").findValuesAsText("value").toString());
    assertEquals("20072", call("PUT", ISSUER + "/trustedkey", "{\"refreshinterval\":\"7200\"}", 200)
                   .get("STATUSCODE").asText());
    assertTrue(stored("t1").contains("<keys trust=\"dns.jwt\" refreshInterval=\"7200\"/>"));
    assertEquals("20074", call("DELETE", ISSUER + "/trustedkey", null, 200).get("STATUSCODE").asText());
    assertFalse(stored("t1").contains("trustedKeys"));
  }

  @Test
  @Order(5)
  public void keyIdentifiersAreAddedChangedAndDeleted() throws Exception {
    call("POST", ISSUER + "/trustedkey", TRUSTED_KEY, 201);
    String kIds = ISSUER + "/trustedkey/keyidentifier";
    String kId = "{\"keytype\":\"x509certificate\",\"valuetype\":\"dn\",\"value\":\"CN=s2\"}";
    assertEquals("20081", call("POST", kIds, kId, 201).get("STATUSCODE").asText());
    assertEquals("20082", call("PUT", kIds + "?valuetype=dn&value=CN%3Ds2", "{\"enabled\":\"false\"}", 200)
                   .get("STATUSCODE").asText());
    assertTrue(stored("t1").contains("valueType=\"dn\" enabled=\"false\">CN=s2</keyIdentifier>"));
    assertEquals("20084", call("DELETE", kIds + "?valuetype=dn&value=CN%3Ds2", null, 200).get("STATUSCODE").asText());
    assertEquals("[CN=signer1,O=abc, key-1]", call("GET", kIds, null, 200).findValuesAsText("value").toString());
    assertEquals("20085", call("DELETE", kIds + "?value=CN%3Ds2", null, 200).get("STATUSCODE").asText());
  }

  /** The failures the services check, each with its failure code, message id and HTTP status. */
  @Test
  @Order(6)
  public void failuresAreAnsweredWithTheirCodes() throws Exception {
    assertError(call("POST", ISSUER + "/trustedkey", TRUSTED_KEY, 400), "40071", "WSM-27858");
    assertError(call("POST", ISSUER + "/trustedkey/keyidentifier", "not json", 400), "40081", "WSM-27823");
    assertError(call("GET", "/trust/nosuch/issuer", null, 404), "40063", "WSM-27850");
    assertError(call("GET", "/trust/t1/issuer/nosuch/jwt/trustedkey", null, 400), "40073", "WSM-27853");
    assertError(call("DELETE", "/trust?trustname=oracle-default", null, 400), "40054", "WSM-27897");
    JsonNode invalid = call("POST", "/trust/t1/issuer", "{\"issuername\":\"x\",\"tokentype\":\"jwt2\"}", 400);
    assertError(invalid, "40061", "WSM-27802");
    assertTrue(invalid.get("MESSAGE").asText().contains("tokentype"), invalid.toString());
  }

  private static void assertError(JsonNode error, String statusCode, String errorCode) {
    assertEquals(statusCode, error.get("STATUSCODE").asText(), error.toString());
    assertEquals(errorCode, error.get("ERRORCODE").asText(), error.toString());
  }
}
