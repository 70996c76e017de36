/*
 * Starts one policy-manager server per test class over a new temporary directory, and gives
 * subclasses helpers to call its REST application and read the files it stores. JUnit runs the
 * static start before a class's tests and stop after them, and creates the static TempDir once per
 * class. Each test class therefore has its own store and domain directories, which its tests
 * share.
 */
package oracle.wsm.policymanager.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import org.junit.jupiter.api.io.TempDir;

/** A policy-manager server on free localhost ports over a new store, and calls of its REST application. */
abstract class RestServerSupport {
  /**
   * Shared by every call. send blocks until the answer arrives, so each request finishes before
   * the next assertion runs.
   */
  private static final HttpClient HTTP = HttpClient.newHttpClient();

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
    // Paths are appended after the base URL and wsm-pmrest/v2, so callers pass paths that begin
    // with a slash. A null body is sent as no body.
    HttpRequest request = HttpRequest.newBuilder(URI.create(server.getBaseUrl() + "wsm-pmrest/v2" + path))
      .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
      .build();
    HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    // The response body is the failure message, so a wrong status shows what the server answered.
    assertEquals(status, response.statusCode(), response.body());
    return new ObjectMapper().readTree(response.body());
  }

  /** The STATUSCODE of a call's answer. */
  static String status(String method, String path, String body, int status) throws Exception {
    return call(method, path, body, status).get("STATUSCODE").asText();
  }

  /** The text of a stored document, null when there is none. */
  static String stored(String document) throws Exception {
    // A document is a plain file under store, named by its document path.
    Path file = dir.resolve("store/" + document);
    return Files.exists(file) ? Files.readString(file) : null;
  }

  /**
   * Compares the STATUSCODE and ERRORCODE fields of an error answer, showing the whole answer on a
   * mismatch.
   */
  static void assertError(JsonNode error, String statusCode, String errorCode) {
    assertEquals(statusCode, error.get("STATUSCODE").asText(), error.toString());
    assertEquals(errorCode, error.get("ERRORCODE").asText(), error.toString());
  }
}
