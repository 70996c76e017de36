package oracle.wsm.policy.model;

import java.util.List;

/**
 * Stand-in for the policy manager's assertion config: a named group of properties.
 */
public interface IConfig {

  /** The properties, in document order; never null. */
  List<IProperty> getProperties();
}
