package oracle.wsm.metadata.model;

import oracle.wsm.policy.util.ResourcePattern;

/**
 * Stand-in for the policy manager's policy subject definition: a policy subject named by its
 * application, assembly ({@code #module}) and subject ({@code type(service#port)}), where {@code *}
 * stands for any characters.
 */
public class PolicySubjectDefinition {
  private final String[] names;

  /**
   * The three names separated by blanks, e.g. {@code shop #shop-web ws-service(OrderService#OrderPort)};
   * the subject's type is one that policy sets apply to.
   *
   * @throws IllegalArgumentException for any other text
   */
  public PolicySubjectDefinition(String definition) {
    names = definition.trim().split("\\s+");
    ResourcePattern.SubjectType type =
      (names.length == 3) ? ResourcePattern.SubjectType.getSubjectType(names[2].replaceAll("\\(.*", "")) : null;
    if (type == null || type.getResourceType() == null || !names[2].endsWith(")"))
      throw new IllegalArgumentException("Not a policy subject definition: " + definition);
  }

  public String getApplication() {
    return names[0];
  }

  public String getAssembly() {
    return names[1];
  }

  public String getSubject() {
    return names[2];
  }
}
