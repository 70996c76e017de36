/*
 * Each test gets a new offline store in its temp directory, runs trust commands in sessions and
 * reads the committed document back from store/tokenissuertrusts/<name>. The store already holds
 * oracle-default, which listing shows, deletion refuses and a session begun for CTX uses when no
 * document is selected. Expected lines come from message keys through Formatter, and failures are
 * compared by exception key. Any session a test leaves open is aborted after it.
 */
package oracle.wsm.cli.trust;

import static oracle.wsm.cli.ManagementCommands.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.security.schema.trust.Issuer;
import oracle.wsm.security.schema.trust.TokenAttributeRuleType;
import oracle.wsm.security.schema.trust.TokenIssuerTrust;
import oracle.wsm.security.util.TokenIssuerTrustMarshaller;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Token issuer trust documents (issuers, attribute rules, proxies and relying parties,
 * export and import), through ManagementCommands on an offline file store made for each test.
 */
public class TokenIssuerTrustCommandsTest {

  /**
   * CTX serves both as the offline context and as the context argument of the context-scoped
   * commands. A and B are issuer DNs, and A is written with spaces after its commas.
   */
  private static final String CTX = "/WLS/base_domain", A = "CN=signer1, O=A, C=US", B = "CN=jwtsigner, O=B";

  @TempDir
  Path dir;

  @BeforeEach
  public void connect() throws Exception {
    setOfflineConnection(dir.toString(), "COMPACT", Files.createDirectory(dir.resolve("store")).toString(), CTX);
  }

  @AfterEach
  public void dropSession() {
    try {
      // abortSession throws when no session is open, for instance after a commit; that case is
      // ignored.
      abortSession();
    }
    catch (CommandLineException e) {
      // no session left
    }
  }

  @Test
  public void documentsAreCreatedListedRenamedAndDeleted() throws Exception {
    beginSession();
    // Creating a document also selects it, so the following commands in the same session apply to
    // it.
    assertTrue(createTokenIssuerTrustDocument("mine", "Mine").contains(msg("TOKENISSUERTRUST_DOCUMENT_CREATED", "mine")));
    commitSession();
    assertEquals("Mine", stored("mine").getDisplayName());
    List<String> list = listTokenIssuerTrustDocuments(null, false);
    // Each listed line starts with the document name and a space; oracle-default is listed too.
    assertTrue(list.stream().anyMatch(line -> line.startsWith("mine ") && line.contains("Mine")), list.toString());
    assertTrue(list.stream().anyMatch(line -> line.startsWith("oracle-default ")), list.toString());
    // With a pattern and detail set, only the matching documents get a header.
    List<String> detail = listTokenIssuerTrustDocuments("m*", true);
    assertTrue(detail.contains(msg("TRUST_DISPLAY_HEADER", "mine", "Mine")), detail.toString());
    assertFalse(detail.toString().contains("oracle-default"));

    beginSession();
    // A new session needs the document selected again before it can be changed.
    selectTokenIssuerTrustDocument("mine");
    setTokenIssuerTrustDisplayName("Renamed");
    commitSession();
    assertEquals("Renamed", stored("mine").getDisplayName());

    beginSession();
    // The seeded document cannot be deleted, and a name that is already stored cannot be created
    // again.
    assertEquals("WSM-15098", key(() -> deleteTokenIssuerTrustDocument("oracle-default")));
    assertEquals("WSM-15094", key(() -> createTokenIssuerTrustDocument("mine", null)));
    // the failed create leaves nothing selected, so a resource command still runs
    registerResource("/WLS/base_domain/app", null, null);
    abortSession();
    beginSession();
    deleteTokenIssuerTrustDocument("mine");
    commitSession();
    assertNull(stored("mine"));
  }

  @Test
  public void issuersAndTrustedDnsAreAddedEnabledDeletedAndRevoked() throws Exception {
    beginSession();
    createTokenIssuerTrustDocument("t", null);
    // Each call names a kind and an issuer: dns kinds take DNs, and jwk.jwt takes key ids.
    addTokenIssuerTrust("dns.sv", "a.com", List.of(A, "CN=two, O=A"));
    addTokenIssuerTrust("dns.jwt", "b.com", List.of(B));
    setTokenIssuerTrust("jwk.jwt", "b.com", List.of("kid1"));
    addTokenIssuerTrust("dns.hok", "c.com", List.of("CN=hok"));
    enableTokenIssuerTrust("dns.sv", "a.com", false, null);
    enableTokenIssuerTrust("dns.sv", "a.com", true, null);
    // A DN list disables only that DN, which is matched even though it is written without the
    // space after the comma. The issuer itself stays enabled after the earlier false and then
    // true.
    enableTokenIssuerTrust("dns.sv", "a.com", false, List.of("CN=two,O=A"));
    List<String> shown = displayTokenIssuerTrust("dns.sv", "a.com", null);
    // The dns.sv kind is shown with the token type saml.sv.
    assertTrue(shown.contains(msg("TRUST_DISPLAY_ISSUER", "a.com", "saml.sv", "true")), shown.toString());
    assertTrue(shown.contains(msg("TRUST_DISPLAY_KEY", "dn", "CN=two, O=A", "false")), shown.toString());

    deleteTokenIssuerTrust("dns.hok", "c.com");
    // A second delete fails, while the four-argument form with false returns the not-found line
    // instead of throwing.
    assertEquals("TRUST_ISSUER_NOT_FOUND", key(() -> deleteTokenIssuerTrust("dns.hok", "c.com")));
    assertEquals(List.of(msg("TRUST_ISSUER_NOT_FOUND", "c.com", "dns.hok")), deleteTokenIssuerTrust("dns.hok", "c.com", false, null));
    // a.com has no dns.jwt issuer, so enabling one fails.
    assertEquals("TRUST_ISSUER_NOT_FOUND", key(() -> enableTokenIssuerTrust("dns.jwt", "a.com", true, null)));
    // After this call with b.com, the b.com issuer is the only one stored.
    revokeTokenIssuerTrust(List.of("b.com"));
    commitSession();

    List<Issuer> issuers = stored("t").getIssuer();
    assertEquals(1, issuers.size());
    // Two keys, the DN B added through dns.jwt and kid1 set through jwk.jwt, land on the same
    // b.com issuer.
    assertEquals("b.com|jwt|2", issuers.get(0).getName() + "|" + issuers.get(0).getTokenType() + "|" +
                                issuers.get(0).getTrustedKeys().getKeyIdentifier().size());
  }

  @Test
  public void attributeRulesVirtualUsersAndOneTokenAreSetShownAndDeleted() throws Exception {
    beginSession();
    createTokenIssuerTrustDocument("t", null);
    // The filter and the mapping for B end up in one rule for b.com, with email stored as its
    // name-id attribute.
    setTokenIssuerTrustAttributeFilter(B, "sub", List.of("alice", "bob"), "email", "b.com");
    setTokenIssuerTrustAttributeMapping(B, "sub", "uid", null, "b.com");
    setTokenIssuerTrustVirtualUser(A, true, List.of("r1"), List.of("groups"), "a.com");
    setTokenIssuerTrustVirtualUserRoleMapping(A, "admin", List.of("appAdmin"), "a.com");
    // The last argument, 30, is stored as the one-token refresh interval, and the false below is
    // stored as its enabled flag.
    setTokenIssuerTrustOneTokenTags("b.com", B, "svc", List.of("t1"), "tags", "30");
    enableTokenIssuerTrustOneToken("b.com", B, false);
    assertTrue(displayTokenIssuerTrustAttributeRule(null, "a.com", null).contains(msg("TRUST_DISPLAY_ROLE_MAPPING", "admin", "[appAdmin]")));
    assertTrue(displayWSMTokenIssuerTrustAttributeFilterAndMapping(B, "b.com", true, null).contains(msg("TRUST_DISPLAY_FILTER", "[alice, bob]")));
    commitSession();

    TokenAttributeRuleType rule = stored("t").getTokenAttributeRule().get(0);
    assertEquals("b.com|email|[alice, bob]|uid", rule.getIssuer() + "|" + rule.getNameId().getAttribute() + "|" +
                 rule.getAttribute().get(0).getFilter() + "|" + rule.getAttribute().get(0).getMapping().getUserAttribute());
    assertEquals("false|[t1]|30", rule.getOneToken().isEnabled() + "|" + rule.getOneToken().getTag() + "|" + rule.getOneToken().getRefreshInterval());

    beginSession();
    selectTokenIssuerTrustDocument("t");
    deleteTokenIssuerTrustVirtualUser(A, "a.com");
    // A second delete of the virtual user fails. After the commit no rules remain, neither a.com's
    // nor the b.com rule deleted through B.
    assertEquals("TRUST_VIRTUAL_USER_NOT_FOUND", key(() -> deleteTokenIssuerTrustVirtualUser(A, "a.com")));
    deleteTokenIssuerTrustAttributeRule(B);
    commitSession();
    assertTrue(stored("t").getTokenAttributeRule().isEmpty());
  }

  @Test
  public void proxiesAndRelyingPartiesAreSetShownAndRemoved() throws Exception {
    beginSession();
    createTokenIssuerTrustDocument("t", null);
    addTokenIssuerTrustRP("dns.jwt", "b.com", List.of("csfkey:rp.key", "https://rp"));
    // The proxy is stored in b.com's attribute rule, so removing the proxy leaves no rule behind.
    setTokenIssuerTrustProxy("b.com", B, "proxy.local", "8080");
    assertTrue(displayTokenIssuerTrustProxy("dns.jwt", "b.com", null).contains(msg("TRUST_DISPLAY_PROXY", "proxy.local", "8080")));
    assertTrue(displayTokenIssuerTrustRP("dns.jwt", "b.com", null).contains(msg("TRUST_DISPLAY_RP", "b.com", "jwt", "literal", "https://rp")));
    commitSession();
    TokenIssuerTrust stored = stored("t");
    assertEquals("csfkey", stored.getIssuer().get(0).getRelyingParty().get(0).getType());
    assertEquals("proxy.local", stored.getTokenAttributeRule().get(0).getProxy().getHost());

    beginSession();
    selectTokenIssuerTrustDocument("t");
    // The proxy is found only under the dns.jwt kind, not under dns.sv.
    assertEquals("TRUST_PROXY_NOT_FOUND", key(() -> removeTokenIssuerTrustProxy("dns.sv", "b.com")));
    removeTokenIssuerTrustProxy("dns.jwt", "b.com");
    commitSession();
    assertTrue(stored("t").getTokenAttributeRule().isEmpty());
  }

  @Test
  public void exportedConfigurationsAreImportedIntoAnotherDocument() throws Exception {
    beginSession();
    createTokenIssuerTrustDocument("src", null);
    addTokenIssuerTrust("dns.sv", "a.com", List.of(A));
    addTokenIssuerTrust("dns.jwt", "b.com", List.of(B));
    setTokenIssuerTrustAttributeMapping(A, "mail", null, "(mail=%s)", "a.com");
    commitSession();
    beginSession();
    createTokenIssuerTrustDocument("dst", null);
    addTokenIssuerTrust("dns.sv", "a.com", List.of("CN=old"));
    commitSession();

    String file = dir.resolve("export.xml").toString();
    // No session surrounds export and import, yet dst's file changes: it ends up with one issuer
    // whose first key is A instead of CN=old, and with a.com's mapping rule.
    exportTokenIssuerTrustConfigurations(file, List.of("b.com"), "src", null);
    importTokenIssuerTrustConfigurations(file, "dst", null);
    TokenIssuerTrust dst = stored("dst");
    assertEquals(1, dst.getIssuer().size());
    assertEquals(A, dst.getIssuer().get(0).getTrustedKeys().getKeyIdentifier().get(0).getValue());
    assertEquals("a.com", dst.getTokenAttributeRule().get(0).getIssuer());

    Files.writeString(dir.resolve("bad.xml"), "<x/>");
    // A file that is well-formed XML but not a trust configuration fails with
    // TRUST_FILE_READ_FAILED.
    assertEquals("TRUST_FILE_READ_FAILED", key(() -> importTokenIssuerTrustConfigurations(dir.resolve("bad.xml").toString(), "dst", null)));
  }

  @Test
  public void withoutSelectionTheDocumentConfiguredForTheContextIsUsed() throws Exception {
    // Begun for CTX with no document selected, the session adds the issuer to oracle-default.
    beginSession(CTX);
    addTokenIssuerTrust("dns.sv", "new.com", List.of(A));
    commitSession();
    assertTrue(stored("oracle-default").getIssuer().stream().anyMatch(issuer -> "new.com".equals(issuer.getName())));

    beginSession();
    createTokenIssuerTrustDocument("ctx", null);
    setTokenIssuerTrustAttributeFilter(A, "mail", List.of("x"), null, "a.com");
    setTokenIssuerTrustVirtualUser(A, true, List.of("r"), null, "a.com");
    commitSession();
    // Naming ctx in CTX's TokenIssuerTrust configuration makes the display commands given CTX read
    // ctx.
    setConfiguration(CTX, "TokenIssuerTrust", "name", null, new String[] { "ctx" });

    String virtualUser = msg("TRUST_DISPLAY_VIRTUAL_USER", "true", "[r]", "[]");
    assertTrue(displayTokenIssuerTrustAttributeRule(A, null, CTX).contains(virtualUser));
    List<String> filters = displayWSMTokenIssuerTrustAttributeFilterAndMapping(A, "a.com", true, CTX);
    // The first line names the document used; the filter output contains the filter but not the
    // virtual user.
    assertEquals(msg("TOKENISSUERTRUST_DOCUMENT_USED", "ctx"), filters.get(0));
    assertTrue(filters.contains(msg("TRUST_DISPLAY_FILTER", "[x]")) && !filters.contains(virtualUser), filters.toString());
    // A DN with no rule in ctx fails.
    assertEquals("TRUST_ATTRIBUTE_RULE_NOT_FOUND", key(() -> displayWSMTokenIssuerTrustAttributeFilterAndMapping("CN=none", null, true, CTX)));
  }

  private TokenIssuerTrust stored(String name) throws Exception {
    Path file = dir.resolve("store/tokenissuertrusts/" + name);
    // Returns null when the file is absent, which is how deletion is confirmed.
    return Files.isRegularFile(file) ? new TokenIssuerTrustMarshaller().unmarshal(Files.readString(file)) : null;
  }

  private static String msg(String key, Object... arguments) {
    return Formatter.formatMessage(key, arguments);
  }

  private static String key(Executable command) {
    return assertThrows(CommandLineException.class, command).getKey();
  }
}
