package oracle.wsm.policymanager.repositoryvalidator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.impl.ValidationError;

/**
 * Stand-in for the policy manager's repository validator of trusted keys: checks the metadata URL
 * (mdurl), refresh interval and trust type of an issuer's trusted key, recording each problem in
 * the validation context. They are for jwt issuers only; a null value is not checked.
 */
public class TrustedKeyRepositoryValidator {
  private static final String JWT = "jwt";
  private static final String[] TRUST_TYPES = { "dns.jwt", "jwk.jwt", "idcs.dns.jwt", "idcs.jwk.jwt" };

  /** All three fields; refreshinterval and trust need an mdurl too. */
  public boolean validateTrustedKey(IValidationContext ctx, String tokenType, String mdurl, String refreshInterval,
                                    String trustType) {
    boolean valid = validateTrustedKeyMDURL(ctx, tokenType, mdurl);
    valid &= validateTrustedKeyRefreshInterval(ctx, tokenType, refreshInterval);
    valid &= validateTrustedKeyTrustType(ctx, tokenType, trustType);
    if (mdurl == null) {
      valid &= check(ctx, refreshInterval == null, "FIELD_NEEDS_MDURL", "refreshinterval");
      valid &= check(ctx, trustType == null, "FIELD_NEEDS_MDURL", "trust");
    }
    return valid;
  }

  /** An http or https URL. */
  public boolean validateTrustedKeyMDURL(IValidationContext ctx, String tokenType, String mdurl) {
    if (mdurl == null || !forJwt(ctx, tokenType, "mdurl"))
      return mdurl == null;
    boolean valid;
    try {
      String protocol = new URL(mdurl).getProtocol();
      valid = protocol.equals("http") || protocol.equals("https");
    } catch (MalformedURLException e) {
      valid = false;
    }
    return check(ctx, valid, "FIELD_VALUE_INVALID", "mdurl", mdurl, "an http or https URL");
  }

  /** A whole number of seconds, 0 or more. */
  public boolean validateTrustedKeyRefreshInterval(IValidationContext ctx, String tokenType, String refreshInterval) {
    if (refreshInterval == null || !forJwt(ctx, tokenType, "refreshinterval"))
      return refreshInterval == null;
    return check(ctx, refreshInterval.matches("[0-9]{1,18}"), "FIELD_VALUE_INVALID", "refreshinterval",
                 refreshInterval, "a whole number, 0 or more");
  }

  /** One of dns.jwt, jwk.jwt, idcs.dns.jwt, idcs.jwk.jwt. */
  public boolean validateTrustedKeyTrustType(IValidationContext ctx, String tokenType, String trustType) {
    if (trustType == null || !forJwt(ctx, tokenType, "trust"))
      return trustType == null;
    return check(ctx, Arrays.asList(TRUST_TYPES).contains(trustType), "FIELD_VALUE_INVALID", "trust", trustType,
                 String.join(", ", TRUST_TYPES));
  }

  private static boolean forJwt(IValidationContext ctx, String tokenType, String field) {
    return check(ctx, JWT.equals(tokenType), "FIELD_ONLY_FOR_JWT", field, tokenType);
  }

  /** Records the error when the condition does not hold. */
  private static boolean check(IValidationContext ctx, boolean condition, String id, Object... args) {
    if (!condition)
      ctx.addError(new ValidationError(id, null, ctx.getProcessingContext(), args));
    return condition;
  }
}
