package oracle.wsm.search;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * Stand-in for the policy manager's search expression: criteria joined by one operator (OR unless
 * told otherwise), with a text form that the document manager's methods take.
 * <p>
 * Text grammar ({@link #getString()} writes it, {@link #fromString(String)} reads it):
 * <pre>
 * expression := term { ( " OR " | " AND " ) term }    (one operator per level; AND, OR in any case)
 * term       := path                 a document path, e.g. /policies/oracle/wss* or policysets/global/x
 *             | "quoted path"        the same, in double quotes (\" and \\ inside)
 *             | [scope]path          a path bound to one scope, e.g. [global]/policysets/global/x
 *             | ( expression )       a nested expression
 *             | @{namespace}name~"value"   root element attribute, compared LIKE_NOCASE
 * </pre>
 * A path is {@code /<type>/<uri>} (leading {@code /} optional); {@code %} or {@code *} inside a
 * segment match any run of characters of the segment, a whole {@code **} segment matches any
 * number of segments, and a path of only a type ({@code /policies}) means every document of the
 * type. A text that does not parse but has no operator word and no quote is read as one path (so
 * a document name with spaces is a valid text too). An empty expression matches nothing.
 */
public class SearchExpression implements Iterable<SearchCriterion> {

  /** How the criteria of an expression are joined. */
  public enum Operator {
    /** A document must meet every criterion. */
    AND,
    /** A document must meet at least one criterion (the default). */
    OR;
  }

  private static final Pattern OPERATOR_WORD = Pattern.compile("(?is).*\\s(AND|OR)(\\s.*|$)|^(AND|OR)\\s.*");

  private final Operator operator;
  private final List<SearchCriterion> criteria = new ArrayList<SearchCriterion>();

  /** An empty expression whose criteria are joined by OR. */
  public SearchExpression() {
    this(Operator.OR);
  }

  /**
   * An empty expression whose criteria are joined by an operator.
   *
   * @param operator the operator (null: OR)
   */
  public SearchExpression(SearchExpression.Operator operator) {
    this.operator = (operator == null) ? Operator.OR : operator;
  }

  /**
   * Adds a criterion; a criterion equal to one already held is not added twice, and a nested
   * expression joined by the same operator adds its criteria one by one. A null criterion is
   * ignored.
   *
   * @param criterion the criterion
   * @return this expression
   */
  public SearchExpression add(SearchCriterion criterion) {
    if (criterion == null)
      return this;
    if (criterion.isComposite() &&
        (criterion.getOperator() == operator || criterion.getChildren().size() <= 1)) {
      for (SearchCriterion child : criterion.getChildren())
        add(child);
    }
    else if (!criteria.contains(criterion))
      criteria.add(criterion);
    return this;
  }

  /**
   * Adds another expression: its criteria one by one when it has the same operator (or fewer than
   * two criteria), else as one nested criterion. A null expression is ignored.
   *
   * @param expression the expression
   * @return this expression
   */
  public SearchExpression add(SearchExpression expression) {
    if (expression == null || expression == this)
      return this;
    if (expression.operator == operator || expression.criteria.size() <= 1) {
      for (SearchCriterion criterion : new ArrayList<SearchCriterion>(expression.criteria))
        add(criterion);
    }
    else
      add(new SearchCriterion(expression));
    return this;
  }

  /**
   * Adds criteria; a {@link SearchExpression} is added as by {@link #add(SearchExpression)}.
   *
   * @param criteria the criteria
   * @return this expression
   */
  public SearchExpression addAll(Iterable<SearchCriterion> criteria) {
    if (criteria instanceof SearchExpression)
      return add((SearchExpression) criteria);
    if (criteria != null) {
      for (SearchCriterion criterion : criteria)
        add(criterion);
    }
    return this;
  }

  /**
   * @return true when the expression holds no criterion
   */
  public boolean isEmpty() {
    return criteria.isEmpty();
  }

  /**
   * @return the expression's text (see the class comment), empty for an empty expression
   */
  public String getString() {
    StringBuilder text = new StringBuilder();
    for (SearchCriterion criterion : criteria) {
      if (text.length() > 0)
        text.append(' ').append(operator.name()).append(' ');
      text.append(criterion.toExpressionText());
    }
    return text.toString();
  }

  /**
   * @return the criteria, in the order they were added (read only)
   */
  @Override
  public Iterator<SearchCriterion> iterator() {
    return Collections.unmodifiableList(criteria).iterator();
  }

  /**
   * Tells whether a stored document meets this expression (an empty expression matches nothing).
   *
   * @param documentScope the scope (partition) the document is stored in
   * @param documentName the document's name
   * @param content gives the document's text when a criterion looks into it
   * @return true when the document meets the expression
   */
  public boolean matches(String documentScope, String documentName, Supplier<String> content) {
    if (criteria.isEmpty())
      return false;
    for (SearchCriterion criterion : criteria) {
      boolean matched = criterion.matches(documentScope, documentName, content);
      if (operator == Operator.AND && !matched)
        return false;
      if (operator == Operator.OR && matched)
        return true;
    }
    return operator == Operator.AND;
  }

  @Override
  public String toString() {
    return getString();
  }

  /**
   * Reads an expression text (see the class comment).
   *
   * @param text the text
   * @return the expression
   * @throws ParseException when the text is empty or not an expression; the message tells what is
   *           wrong and where
   */
  public static SearchExpression fromString(String text) throws ParseException {
    if (text == null || text.trim().isEmpty())
      throw new ParseException("The search expression is empty", 0);
    try {
      Parser parser = new Parser(text);
      SearchExpression expression = parser.parseExpression();
      parser.skipWhitespace();
      if (!parser.atEnd())
        throw parser.error("unexpected '" + parser.peek() + "'");
      return expression;
    }
    catch (ParseException e) {
      String trimmed = text.trim();
      boolean plainPath = trimmed.indexOf('"') < 0 && "([@".indexOf(trimmed.charAt(0)) < 0 &&
                          !OPERATOR_WORD.matcher(trimmed).matches();
      if (plainPath)
        return new SearchExpression().add(Parser.pathCriterion(trimmed, 0));
      throw e;
    }
  }

  Operator getOperator() {
    return operator;
  }

  /** Reads the grammar of the class comment. */
  private static final class Parser {
    private final String text;
    private int position;

    Parser(String text) {
      this.text = text;
    }

    SearchExpression parseExpression() throws ParseException {
      List<SearchCriterion> terms = new ArrayList<SearchCriterion>();
      Operator found = null;
      terms.add(parseTerm());
      while (true) {
        skipWhitespace();
        if (atEnd() || peek() == ')')
          break;
        int start = position;
        String word = readBareWord();
        if (!SearchCriterion.isKeyword(word)) {
          position = start;
          throw error("AND or OR expected");
        }
        Operator next = Operator.valueOf(word.toUpperCase(java.util.Locale.ROOT));
        if (found != null && found != next) {
          position = start;
          throw error("AND and OR are mixed; put parentheses around one of them");
        }
        found = next;
        terms.add(parseTerm());
      }
      SearchExpression expression = new SearchExpression(found);
      for (SearchCriterion term : terms)
        expression.add(term);
      return expression;
    }

    private SearchCriterion parseTerm() throws ParseException {
      skipWhitespace();
      if (atEnd())
        throw error("a document path or '(' expected");
      int start = position;
      char c = peek();
      if (c == '[') {
        int close = text.indexOf(']', position);
        if (close < 0)
          throw error("']' missing after the scope");
        String scope = text.substring(position + 1, close).trim();
        if (scope.isEmpty())
          throw error("empty scope");
        position = close + 1;
        SearchCriterion term = parseTerm();
        if (term.getDocumentURI() == null) {
          position = start;
          throw error("a scope can only be put before a document path");
        }
        return term.withScope(scope);
      }
      if (c == '(') {
        position++;
        SearchExpression nested = parseExpression();
        skipWhitespace();
        if (atEnd() || peek() != ')')
          throw error("')' expected");
        position++;
        return new SearchCriterion(nested);
      }
      if (c == '@') {
        position++;
        String namespace = "";
        if (!atEnd() && peek() == '{') {
          int close = text.indexOf('}', position);
          if (close < 0)
            throw error("'}' missing after the attribute namespace");
          namespace = text.substring(position + 1, close);
          position = close + 1;
        }
        int nameStart = position;
        while (!atEnd() && peek() != '~' && !Character.isWhitespace(peek()))
          position++;
        String localName = text.substring(nameStart, position);
        if (localName.isEmpty())
          throw error("attribute name expected");
        skipWhitespace();
        if (atEnd() || peek() != '~')
          throw error("'~' expected after the attribute name");
        position++;
        skipWhitespace();
        if (atEnd() || peek() != '"')
          throw error("quoted attribute value expected");
        String value = readQuoted();
        return new SearchCriterion(new QName(namespace, localName), SearchCriterion.Comparator.LIKE_NOCASE, value);
      }
      if (c == '"')
        return pathCriterion(readQuoted(), start);
      if (c == ')')
        throw error("a document path expected before ')'");
      String word = readBareWord();
      if (SearchCriterion.isKeyword(word)) {
        position = start;
        throw error("a document path expected before " + word);
      }
      return pathCriterion(word, start);
    }

    static SearchCriterion pathCriterion(String path, int offset) throws ParseException {
      String trimmed = path.trim();
      while (trimmed.startsWith("/"))
        trimmed = trimmed.substring(1);
      if (trimmed.isEmpty())
        throw new ParseException("Empty document path at position " + offset, offset);
      int slash = trimmed.indexOf('/');
      if (slash < 0)
        return new SearchCriterion(trimmed, null);
      return new SearchCriterion(trimmed.substring(0, slash), trimmed.substring(slash + 1));
    }

    private String readBareWord() {
      int start = position;
      while (!atEnd()) {
        char c = peek();
        if (Character.isWhitespace(c) || c == '(' || c == ')' || c == '"')
          break;
        position++;
      }
      return text.substring(start, position);
    }

    private String readQuoted() throws ParseException {
      int start = position;
      position++; // opening quote
      StringBuilder value = new StringBuilder();
      while (!atEnd()) {
        char c = text.charAt(position++);
        if (c == '"')
          return value.toString();
        if (c == '\\') {
          if (atEnd())
            break;
          c = text.charAt(position++);
        }
        value.append(c);
      }
      position = start;
      throw error("closing '\"' missing");
    }

    void skipWhitespace() {
      while (!atEnd() && Character.isWhitespace(peek()))
        position++;
    }

    boolean atEnd() {
      return position >= text.length();
    }

    char peek() {
      return text.charAt(position);
    }

    ParseException error(String what) {
      return new ParseException("Search expression \"" + text + "\" is not valid at position " + position +
                                ": " + what, position);
    }
  }
}
