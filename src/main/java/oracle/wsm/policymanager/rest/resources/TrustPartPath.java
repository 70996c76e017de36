package oracle.wsm.policymanager.rest.resources;

import io.swagger.annotations.ApiParam;

import javax.ws.rs.PathParam;

import oracle.wsm.policymanager.rest.util.RestUtil;

/**
 * The path parameters that name where a part of a Trust hangs: below a TokenIssuer or below a
 * TokenAttributeRule. Names are given with "@@" for each "/".
 */
public class TrustPartPath {
  static final String RULE_NOTE = "issuer name, @@ for each /; NONE: the rule of any issuer";

  @PathParam("trustname")
  public String trustName;

  /** Below an issuer: its name and token type. */
  public static class OfIssuer extends TrustPartPath {
    @ApiParam(IssuerResource.SLASH_NOTE)
    @PathParam("issuername")
    public String issuerName;
    @PathParam("tokentype")
    public String tokenType;

    /** The issuer name with "/" for each "@@". */
    String issuer() {
      return RestUtil.restoreSlash(issuerName);
    }

    String[] path() {
      return new String[] { trustName, issuer(), tokenType };
    }
  }

  /** Below an attribute rule: its issuer name and identifier (a DN). */
  public static class OfRule extends TrustPartPath {
    @ApiParam(RULE_NOTE)
    @PathParam("issuername")
    public String issuerName;
    @ApiParam("distinguished name")
    @PathParam("identifier")
    public String identifier;

    /** The keys of the rule. */
    String[] rule() {
      return new String[] { RestUtil.restoreSlash(issuerName), RestUtil.restoreSlash(identifier) };
    }

    /** The trust, the rule and the keys of a part of it. */
    String[] path(String... more) {
      String[] path = new String[3 + more.length];
      path[0] = trustName;
      System.arraycopy(rule(), 0, path, 1, 2);
      for (int i = 0; i < more.length; i++)
        path[3 + i] = RestUtil.restoreSlash(more[i]);
      return path;
    }
  }
}
