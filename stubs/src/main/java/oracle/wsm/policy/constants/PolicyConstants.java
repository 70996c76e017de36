package oracle.wsm.policy.constants;

import javax.xml.namespace.QName;

/**
 * Stand-in for the policy manager's policy constants: the namespaces and qualified names of the
 * policy, policy set and assembly documents, and the policy categories.
 */
public class PolicyConstants {

  /** Namespace of policies and policy references (WS-Policy 1.5). */
  public static final String WSP15_NAMESPACE = "http://www.w3.org/ns/ws-policy";

  /** Namespace of policy sets (SCA 1.1 policy framework). */
  public static final String SCA11_NAMESPACE = "http://docs.oasis-open.org/ns/opencsa/sca/200912";

  /** Namespace of the policy manager's own elements and attributes. */
  public static final String ORAWSP_NAMESPACE = "http://schemas.oracle.com/ws/2006/01/policy";

  private PolicyConstants() {
  }

  /**
   * Qualified names of the root elements and attributes that callers look for.
   */
  public static class QNames {
    /** Root element of an assembly document. */
    public static final QName ORAWSP_WSM_ASSEMBLY_QNAME = new QName(ORAWSP_NAMESPACE, "wsm-assembly", "orawsp");
    /** Root element of a policy document. */
    public static final QName WSP_PolicyQName = new QName(WSP15_NAMESPACE, "Policy", "wsp");
    /** Root element of a policy set document. */
    public static final QName SCA_POLICY_SET_QNAME = new QName(SCA11_NAMESPACE, "policySet", "sca");
    /** Attribute of a policy reference that names the scope (source) the reference was made for. */
    public static final QName ORAWSP_POLICY_REFERENCE_SOURCE_QNAME = new QName(ORAWSP_NAMESPACE, "source", "orawsp");

    private QNames() {
    }
  }

  /**
   * Policy categories, written in lower case in documents ("security", "management").
   */
  public enum CATEGORIES_ENUM {
    SECURITY,
    MANAGEMENT;

    /**
     * The category named by the text, ignoring case and surrounding blanks; null when the text is
     * null or names no category.
     */
    public static PolicyConstants.CATEGORIES_ENUM fromString(String category) {
      if (null == category) {
        return null;
      }
      String name = category.trim();
      for (CATEGORIES_ENUM value : values()) {
        if (value.name().equalsIgnoreCase(name)) {
          return value;
        }
      }
      return null;
    }
  }
}
