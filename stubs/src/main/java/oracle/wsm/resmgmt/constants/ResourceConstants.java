package oracle.wsm.resmgmt.constants;

/**
 * Stand-in for the policy manager's resource constants: which seeded resource instances exist.
 */
public class ResourceConstants {

  /**
   * The seeded resource instances, each as {model name, instance name}; the instance's document
   * URI is the model name upper-cased, '/', and the instance name.
   */
  public static class SeedInstance {
    /** The enterprise defaults: the configuration property definitions, {@code ENTERPRISE/default}. */
    public static final String[] ENTERPRISE_DEFAULT = { "Enterprise", "default" };
  }
}
