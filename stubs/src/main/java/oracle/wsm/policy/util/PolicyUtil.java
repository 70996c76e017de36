package oracle.wsm.policy.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;

/**
 * Stand-in for the policy manager's policy helpers: the assertions of a policy, the value of a
 * property, and whether a policy URI names a JMS policy.
 */
public class PolicyUtil {

  private PolicyUtil() {
  }

  /**
   * The simple and scenario assertions of the policy, in document order. In the stand-in's policy
   * model every assertion is a simple one (each also an ISimpleOracleAssertion).
   *
   * @throws PolicyModelException when no policy is given
   */
  public static List<ISimpleAssertion> getAllSimpleAndScenarioAssertions(IPolicy policy) throws PolicyModelException {
    if (null == policy) {
      throw new PolicyModelException("No policy given.");
    }
    List<ISimpleAssertion> assertions = new ArrayList<ISimpleAssertion>();
    for (IAssertion assertion : policy.getAssertions()) {
      if (assertion instanceof ISimpleAssertion) {
        assertions.add((ISimpleAssertion)assertion);
      }
    }
    return assertions;
  }

  /** The value of the property (the text of its Value element), or null. */
  public static String getPropertyValue(IProperty property) {
    return (null == property) ? null : property.getValue();
  }

  /**
   * True when the policy URI names a JMS policy: the last segment of the URI, split at '_', '-'
   * and '.', has the word "jms" in any case, as in oracle/jms_username_token_service_policy.
   */
  public static boolean isJmsPolicy(String policyUri) {
    if (null == policyUri) {
      return false;
    }
    String name = policyUri.trim();
    name = name.substring(name.lastIndexOf('/') + 1);
    for (String word : name.toLowerCase(Locale.ROOT).split("[_.\\-]")) {
      if ("jms".equals(word)) {
        return true;
      }
    }
    return false;
  }
}
