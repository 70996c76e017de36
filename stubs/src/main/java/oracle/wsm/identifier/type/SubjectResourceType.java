package oracle.wsm.identifier.type;

import javax.xml.namespace.QName;

import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;
import oracle.wsm.search.SearchExpression;

/**
 * Stand-in for the policy manager's subject resource type: a subject type that policy sets apply
 * to, known in policy set documents by its type expression (the appliesTo attribute), e.g.
 * "ws-service".
 */
public class SubjectResourceType {

  /** The attribute of a policy set document that holds the type expression. */
  private static final QName APPLIES_TO = new QName("appliesTo");

  private final String typeExpression;

  public SubjectResourceType(String typeExpression) {
    this.typeExpression = typeExpression;
  }

  /** The value a policy set of this type has in its appliesTo attribute, e.g. "ws-service". */
  public String getTypeExpression() {
    return typeExpression;
  }

  /**
   * An expression that selects the global policy sets (/policysets/global/...) whose appliesTo
   * attribute is this type expression, ignoring case.
   */
  public SearchExpression getPolicySetExpression() {
    SearchExpression expression = new SearchExpression(SearchExpression.Operator.AND);
    expression.add(new SearchCriterion(SearchConstants.DOCUMENT_TYPE_POLICYSETS, "global/**"));
    expression.add(new SearchCriterion(APPLIES_TO, SearchCriterion.Comparator.LIKE_NOCASE, typeExpression));
    return expression;
  }

  @Override
  public String toString() {
    return typeExpression;
  }
}
