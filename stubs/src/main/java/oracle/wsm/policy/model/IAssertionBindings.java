package oracle.wsm.policy.model;

import java.util.List;

/**
 * Stand-in for the policy manager's assertion bindings: the configs of one assertion.
 */
public interface IAssertionBindings {

  /** The configs, in document order; never null. */
  List<IConfig> getConfigs();
}
