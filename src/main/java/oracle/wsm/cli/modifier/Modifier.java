package oracle.wsm.cli.modifier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.ISimpleOracleAssertion;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.PolicyUtil;

/**
 * Base class for modifiers, providing helpers to inspect constant policy properties.
 * 
 */
public abstract class Modifier {

  /*
   * Private variables for logging handling
   */
  private static final String CLASSNAME = Modifier.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  /**
   * Returns document.
   * 
   * @return string value representing document
   * @throws CommandLineException if unable to retrieve document
   */
  public abstract String getDocument() throws CommandLineException;

  /** The work of one public method, which writes its messages to the client. */
  protected interface Work {
    void run() throws CommandLineException;
  }

  /**
   * Runs the work of a public method between its entry and exit log records, under the name of
   * this modifier's class, and returns the messages that it wrote to the client.
   */
  protected List<String> run(CommandLineClient client, String method, Object[] arguments, Work work)
    throws CommandLineException {
    String classname = getClass().getName();
    Logger logger = Logger.getLogger(classname);
    logger.entering(classname, method, arguments);
    List<String> messages = null;
    try {
      work.run();
      messages = client.flushMessages();
    } finally {
      logger.exiting(classname, method, messages);
    }
    return messages;
  }

  /**
   * Checks whether the named property is a constant property in one of the referenced policies,
   * restricted to the policy with the given URI when one is provided.
   */
  public boolean isPropertyTypeConstant (List<?> policyRefSet, CommandLineClient client,
    String name, String value, String uri) {

    // Returns on the first constant property that matches; entries that are not PolicyReference
    // objects are skipped.
    for (Iterator<?> iterator = policyRefSet.iterator(); iterator.hasNext();) {

      // A CommandLineException for one reference is logged at FINE and the loop goes on, so one
      // unreadable policy does not stop the check of the others.
      try {
        Object obj = iterator.next();

        if (obj instanceof PolicyReference) {
          PolicyReference policyReference = (PolicyReference)obj;
          String policyURI = policyReference.getURI();
          IPolicy policy = client.retrievePolicy(policyURI);

          Set<String> constantConfigs = getConstantConfigFromPolicy(policy);
          for (String config : constantConfigs) {
            // With a null uri any referenced policy may match; otherwise the property must be
            // constant in the policy whose URI equals uri exactly.
            if (null != uri) {
              if (config.equals(name) && (policyURI.equals(uri)))
                return true;
            } else if (config.equals(name))
              return true;

          }

        }

      } catch (CommandLineException e) {
        LOGGER.log(Level.FINE, "Exception occurred in checkIfPropConstant", e);

      }
    }
    LOGGER.exiting(CLASSNAME, "checkIfPropConstant");
    // Reached only when nothing matched, including an empty reference list, so the result here is
    // false.
    return false;

  }

  /**
   * Get set of local constant properties from the already existing policy.
   * 
   * @return local constant properties are added to the single @Set
   * @throws CommandLineException if the assertions of the policy cannot be read
   */

  @SuppressWarnings("unchecked")
  public Set<String> getConstantConfigFromPolicy (IPolicy policy) throws CommandLineException {
    try {
      // A set, so a name that is constant in several assertions or configs is listed once.
      Set<String> constantConfig = new HashSet<String>();

      // Iterate over simpleOracleAssertion in the input policy
      List<ISimpleAssertion> ias = PolicyUtil.getAllSimpleAndScenarioAssertions(policy);
      for (IAssertion ia : ias) {
        // Each assertion is read as an ISimpleOracleAssertion to reach its bindings.
        ISimpleOracleAssertion sa = (ISimpleOracleAssertion)ia;
        IAssertionBindings iab = sa.getBindings();
        // Assertions without bindings add nothing.
        if (null != iab) {
          List<IConfig> configs = iab.getConfigs();
          for (IConfig config : configs) {
            List<IProperty> props = config.getProperties();
            for (IProperty prop : props) {
              // Only names are collected; the property values are not kept.
              if (IProperty.CONTENT_TYPE_ENUM.constant == prop.getContentType())
                constantConfig.add(prop.getName());
            }
          }
        }
      }
      return constantConfig;
    } catch (PolicyModelException e) {
      // Only the localized message is carried into the CommandLineException.
      throw new CommandLineException(e.getLocalizedMessage());
    }
  }

}
