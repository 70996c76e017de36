package oracle.wsm.policy.model;

import java.util.List;

/**
 * Stand-in for the policy manager's policy: a named policy document (its name is the policy URI,
 * e.g. oracle/wss_username_token_service_policy) with a category and its assertions.
 */
public interface IPolicy {

  /** The policy URI, from the Name attribute. */
  String getPolicyName();

  /** The top-level assertions, in document order; never null. */
  List<IAssertion> getAssertions();

  /** The category as written in the document (e.g. "security"), or null. */
  String getCategory();
}
