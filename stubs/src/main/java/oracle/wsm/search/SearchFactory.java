package oracle.wsm.search;

import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceModel;

/**
 * Stand-in for the policy manager's search factory: the criteria and expressions that name the
 * usual groups of repository documents.
 */
public class SearchFactory implements SearchConstants {

  /** The folder of the global policy sets, under their type. */
  private static final String GLOBAL_POLICYSET_FOLDER = "global";

  private SearchFactory() {
  }

  /**
   * The global policy set of a name, {@code /policysets/global/<name>}.
   *
   * @param name the policy set name ({@code %} or {@code *} match any run of characters)
   * @param scope the scope to look in ({@code global} or a tenant name); null or blank: every scope
   *          visible from the current one
   * @return the criterion; when scoped, {@link SearchCriterion#getChildCriterion()} gives it without
   *         the scope
   */
  public static SearchCriterion getGlobalPolicySet(String name, String scope) {
    if (name == null || name.trim().isEmpty())
      throw new IllegalArgumentException("A policy set name is needed");
    return new SearchCriterion(DOCUMENT_TYPE_POLICYSETS, GLOBAL_POLICYSET_FOLDER + "/" + name.trim())
             .withScope(scope);
  }

  /**
   * @return an expression of every global policy set, {@code /policysets/global/**}: names may hold "/"
   */
  public static SearchExpression getGlobalPolicySets() {
    return new SearchExpression().add(new SearchCriterion(DOCUMENT_TYPE_POLICYSETS, true,
                                                          GLOBAL_POLICYSET_FOLDER, null));
  }

  /**
   * @param model the resource model
   * @param pattern the pattern of the resources
   * @return an expression of the resource documents of a model that match a pattern, that is of
   *         {@code model.instances(pattern)}
   */
  public static SearchExpression getMetadataSearchCriterion(ResourceModel model, ResourcePattern pattern) {
    return new SearchExpression().add(model.instances(pattern));
  }

  /**
   * @param pattern the pattern of a context, e.g. of {@code /WLS/base_domain}
   * @return an expression of the configuration document of the context,
   *         {@code /configuration/<pattern's absolute portable expression>}
   */
  public static SearchExpression getConfigurationSearchCriterion(ResourcePattern pattern) {
    return new SearchExpression().add(new SearchCriterion(DOCUMENT_TYPE_CONFIGURATION,
                                                          pattern.getAbsolutePortableExpression()));
  }

  /**
   * @return an expression of the shared repository documents: every policy, policy set, token
   *         issuer trust document, intent and assertion template (not the resources, which are
   *         application metadata, nor the configuration documents of domains)
   */
  public static SearchExpression getSharedDocumentCriterion() {
    SearchExpression expression = new SearchExpression();
    for (String type : new String[] { DOCUMENT_TYPE_POLICIES, DOCUMENT_TYPE_POLICYSETS,
                                      DOCUMENT_TYPE_TOKENISSUERTRUST, DOCUMENT_TYPE_INTENTS,
                                      DOCUMENT_TYPE_ASSERTIONTEMPLATES })
      expression.add(new SearchCriterion(type, true, null, null));
    return expression;
  }
}
