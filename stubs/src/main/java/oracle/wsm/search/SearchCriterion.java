package oracle.wsm.search;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.wsm.xml.XMLUtils;

/**
 * Stand-in for the policy manager's search criterion: one condition on repository documents. It is
 * either a document pattern ({@code /<type>/<uri>}, where {@code %} or {@code *} inside a segment
 * matches any run of characters of that segment and a whole {@code **} segment matches any number
 * of segments), optionally bound to one scope; or a condition on an attribute of the document's
 * root element; or a nested expression.
 */
public class SearchCriterion {

  /** How an attribute value is compared. */
  public enum Comparator {
    /** Case-insensitive match; {@code %} or {@code *} match any run of characters. */
    LIKE_NOCASE;
  }

  private enum Kind {
    DOCUMENT, ATTRIBUTE, COMPOSITE
  }

  /** Characters that force a document path to be quoted in an expression text. */
  private static final String SPECIAL_CHARACTERS = "()[]\"\\@";

  private final Kind kind;
  // DOCUMENT
  private final String type;
  private final String uri;
  private final String scope;
  // ATTRIBUTE
  private final QName attribute;
  private final Comparator comparator;
  private final String value;
  // COMPOSITE
  private final SearchExpression.Operator operator;
  private final List<SearchCriterion> children;

  // compiled patterns, built on first use
  private Pattern[] segmentPatterns;
  private Pattern valuePattern;

  /**
   * Names one document, or the documents whose names match a pattern.
   *
   * @param type the document type, e.g. {@code policysets}
   * @param uri the document URI relative to the type, e.g. {@code global/myset}; a leading
   *          {@code /} is ignored; null or empty means every document of the type
   */
  public SearchCriterion(String type, String uri) {
    this(Kind.DOCUMENT, checkType(type), normaliseUri(uri), null, null, null, null, null, null);
  }

  /**
   * Matches the documents of a type that lie in a folder.
   *
   * @param type the document type
   * @param recursive true to take the documents at any depth below {@code path}, false to take only
   *          those directly in it
   * @param path the folder relative to the type (null: the type's own folder)
   * @param name the document name inside the folder (null: any name)
   */
  public SearchCriterion(String type, boolean recursive, String path, String name) {
    this(type, folderPattern(recursive, path, name));
  }

  /**
   * Matches the documents whose root element carries an attribute that compares to a value.
   *
   * @param attribute the attribute's name; an attribute without namespace also matches an
   *          attribute in the namespace of the root element, and the reverse
   * @param comparator how to compare
   * @param value the value, with the comparator's wildcards
   */
  public SearchCriterion(QName attribute, SearchCriterion.Comparator comparator, String value) {
    this(Kind.ATTRIBUTE, null, null, null, requireNonNull(attribute, "attribute name"),
         requireNonNull(comparator, "comparator"), requireNonNull(value, "attribute value"), null, null);
  }

  /**
   * Makes one criterion of the criteria an expression holds now (later changes of the expression
   * do not reach it). An expression of exactly one criterion gives a criterion equal to that one;
   * so {@code new SearchCriterion(SearchExpression.fromString("/policies/oracle/x"))} names the
   * policy {@code oracle/x}, and adding {@code new SearchCriterion(e)} to {@code e} neither widens
   * nor narrows {@code e}.
   *
   * @param expression the expression
   */
  public SearchCriterion(SearchExpression expression) {
    this(copyOf(requireNonNull(expression, "search expression")));
  }

  private SearchCriterion(SearchCriterion other) {
    this(other.kind, other.type, other.uri, other.scope, other.attribute, other.comparator, other.value,
         other.operator, other.children);
  }

  private SearchCriterion(Kind kind, String type, String uri, String scope, QName attribute,
                          Comparator comparator, String value, SearchExpression.Operator operator,
                          List<SearchCriterion> children) {
    this.kind = kind;
    this.type = type;
    this.uri = uri;
    this.scope = scope;
    this.attribute = attribute;
    this.comparator = comparator;
    this.value = value;
    this.operator = operator;
    this.children = children;
  }

  /**
   * A criterion's plain text. For a document criterion it is the document path
   * {@code /<type>/<uri>} (the name of the document it names, without any scope); for the other
   * kinds it is their expression text. Each is a valid text for {@link SearchExpression#fromString}.
   *
   * @return the text
   */
  public String getString() {
    if (kind == Kind.DOCUMENT)
      return "/" + type + "/" + uri;
    return toExpressionText();
  }

  /**
   * @return the document type of a document criterion; of a nested expression the type that all its
   *         criteria share (else null); null for an attribute criterion
   */
  public String getDocumentType() {
    switch (kind) {
    case DOCUMENT:
      return type;
    case COMPOSITE:
      String common = null;
      for (SearchCriterion child : children) {
        String childType = child.getDocumentType();
        if (childType == null || (common != null && !common.equals(childType)))
          return null;
        common = childType;
      }
      return common;
    default:
      return null;
    }
  }

  /**
   * @return the URI (relative to the type, without leading {@code /}) of a document criterion,
   *         else null
   */
  public String getDocumentURI() {
    return (kind == Kind.DOCUMENT) ? uri : null;
  }

  /**
   * @return the folder part of the URI, up to its last {@code /}; null when the URI has a single
   *         segment or the criterion is no document criterion
   */
  public String getDocumentPath() {
    if (kind != Kind.DOCUMENT)
      return null;
    int slash = uri.lastIndexOf('/');
    return (slash < 0) ? null : uri.substring(0, slash);
  }

  /**
   * @return the last segment of the URI; null when the URI has a single segment (then
   *         {@link #getDocumentURI()} is that segment) or the criterion is no document criterion
   */
  public String getDocumentName() {
    if (kind != Kind.DOCUMENT)
      return null;
    int slash = uri.lastIndexOf('/');
    return (slash < 0) ? null : uri.substring(slash + 1);
  }

  /**
   * @return the scope this criterion is bound to (the repository partition: {@code global} or a
   *         tenant name), or null when it matches in every scope visible from the current one
   */
  public String getScope() {
    return scope;
  }

  /**
   * The criterion without its scope: for a scoped criterion (see {@link #getScope()}) a new
   * criterion that is equal to it but for the scope; for an unscoped criterion this criterion
   * itself.
   *
   * @return the child criterion, never null
   */
  public SearchCriterion getChildCriterion() {
    if (scope == null)
      return this;
    return new SearchCriterion(kind, type, uri, null, attribute, comparator, value, operator, children);
  }

  /**
   * Tells whether a stored document meets this criterion.
   *
   * @param documentScope the scope (partition) the document is stored in
   * @param documentName the document's name, {@code /<type>/<uri>}
   * @param content gives the document's XML text; only called when the criterion looks into it
   * @return true when the document meets the criterion
   */
  public boolean matches(String documentScope, String documentName, Supplier<String> content) {
    switch (kind) {
    case DOCUMENT:
      return matchesDocument(documentScope, documentName);
    case ATTRIBUTE:
      return matchesAttribute(content.get());
    default:
      if (children.isEmpty())
        return false;
      for (SearchCriterion child : children) {
        boolean matched = child.matches(documentScope, documentName, content);
        if (operator == SearchExpression.Operator.AND && !matched)
          return false;
        if (operator != SearchExpression.Operator.AND && matched)
          return true;
      }
      return operator == SearchExpression.Operator.AND;
    }
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof SearchCriterion))
      return false;
    return toExpressionText().equals(((SearchCriterion) other).toExpressionText());
  }

  @Override
  public int hashCode() {
    return toExpressionText().hashCode();
  }

  @Override
  public String toString() {
    return toExpressionText();
  }

  // ---------------------------------------------------------------- package members

  /**
   * @return this criterion bound to a scope (null or blank: unbound); only document criteria take
   *         a scope
   */
  SearchCriterion withScope(String newScope) {
    if (kind != Kind.DOCUMENT)
      throw new IllegalArgumentException("Only a document criterion can be bound to a scope: " + this);
    String trimmed = (newScope == null || newScope.trim().isEmpty()) ? null : newScope.trim();
    return new SearchCriterion(kind, type, uri, trimmed, null, null, null, null, null);
  }

  boolean isComposite() {
    return kind == Kind.COMPOSITE;
  }

  SearchExpression.Operator getOperator() {
    return operator;
  }

  List<SearchCriterion> getChildren() {
    return children;
  }

  /** The criterion as it is written in an expression text, scope included. */
  String toExpressionText() {
    switch (kind) {
    case DOCUMENT:
      String path = quoteIfNeeded(getString());
      return (scope == null) ? path : "[" + scope + "]" + path;
    case ATTRIBUTE:
      StringBuilder text = new StringBuilder("@");
      if (!attribute.getNamespaceURI().isEmpty())
        text.append('{').append(attribute.getNamespaceURI()).append('}');
      return text.append(attribute.getLocalPart()).append('~').append(quote(value)).toString();
    default:
      StringBuilder builder = new StringBuilder("(");
      for (int i = 0; i < children.size(); i++) {
        if (i > 0)
          builder.append(' ').append(operator.name()).append(' ');
        builder.append(children.get(i).toExpressionText());
      }
      return builder.append(')').toString();
    }
  }

  /** Writes a text in double quotes, with {@code \} before each {@code "} and {@code \}. */
  static String quote(String text) {
    StringBuilder builder = new StringBuilder(text.length() + 2).append('"');
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\')
        builder.append('\\');
      builder.append(c);
    }
    return builder.append('"').toString();
  }

  // ---------------------------------------------------------------- helpers

  private static SearchCriterion copyOf(SearchExpression expression) {
    List<SearchCriterion> criteria = new ArrayList<SearchCriterion>();
    for (SearchCriterion criterion : expression)
      criteria.add(criterion);
    if (criteria.size() == 1)
      return criteria.get(0);
    return new SearchCriterion(Kind.COMPOSITE, null, null, null, null, null, null, expression.getOperator(),
                               Collections.unmodifiableList(criteria));
  }

  private static String checkType(String type) {
    if (type == null || type.trim().isEmpty())
      throw new IllegalArgumentException("A search criterion needs a document type");
    String trimmed = type.trim();
    if (trimmed.indexOf('/') >= 0)
      throw new IllegalArgumentException("A document type has no '/': " + type);
    return trimmed;
  }

  private static String normaliseUri(String uri) {
    String text = (uri == null) ? "" : uri.trim();
    while (text.startsWith("/"))
      text = text.substring(1);
    return text.isEmpty() ? "**" : text;
  }

  private static String folderPattern(boolean recursive, String path, String name) {
    StringBuilder pattern = new StringBuilder();
    String folder = normaliseUri(path);
    if (!"**".equals(folder)) {
      while (folder.endsWith("/"))
        folder = folder.substring(0, folder.length() - 1);
      pattern.append(folder).append('/');
    }
    if (recursive)
      pattern.append("**").append((name == null) ? "" : "/" + name);
    else
      pattern.append((name == null) ? "*" : name);
    return pattern.toString();
  }

  private static <T> T requireNonNull(T object, String what) {
    if (object == null)
      throw new IllegalArgumentException("A search criterion needs a " + what);
    return object;
  }

  private static String quoteIfNeeded(String path) {
    for (char c : path.toCharArray()) {
      if (Character.isWhitespace(c) || SPECIAL_CHARACTERS.indexOf(c) >= 0)
        return quote(path);
    }
    return path;
  }

  private boolean matchesDocument(String documentScope, String documentName) {
    if (scope != null && !scope.equalsIgnoreCase(documentScope))
      return false;
    if (documentName == null || !documentName.startsWith("/"))
      return false;
    String[] nameSegments = documentName.substring(1).split("/", -1);
    Pattern[] patterns = getSegmentPatterns();
    return matchSegments(patterns, 0, nameSegments, 0);
  }

  /** Segment patterns: index 0 is the type; a null entry stands for a {@code **} segment. */
  private Pattern[] getSegmentPatterns() {
    if (segmentPatterns == null) {
      String[] uriSegments = uri.split("/", -1);
      Pattern[] patterns = new Pattern[uriSegments.length + 1];
      patterns[0] = wildcardPattern(type, 0);
      for (int i = 0; i < uriSegments.length; i++)
        patterns[i + 1] = "**".equals(uriSegments[i]) ? null : wildcardPattern(uriSegments[i], 0);
      segmentPatterns = patterns;
    }
    return segmentPatterns;
  }

  private static boolean matchSegments(Pattern[] patterns, int p, String[] segments, int s) {
    if (p == patterns.length)
      return s == segments.length;
    if (patterns[p] == null) {
      // "**": any number of segments, none included
      for (int next = s; next <= segments.length; next++) {
        if (matchSegments(patterns, p + 1, segments, next))
          return true;
      }
      return false;
    }
    return s < segments.length && patterns[p].matcher(segments[s]).matches() &&
           matchSegments(patterns, p + 1, segments, s + 1);
  }

  /** A pattern where {@code %} and {@code *} match any run of characters and all else is literal. */
  private static Pattern wildcardPattern(String text, int flags) {
    StringBuilder regex = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (c == '%' || c == '*') {
        if (literal.length() > 0) {
          regex.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regex.append(".*");
      }
      else
        literal.append(c);
    }
    if (literal.length() > 0)
      regex.append(Pattern.quote(literal.toString()));
    return Pattern.compile(regex.toString(), flags);
  }

  private boolean matchesAttribute(String xml) {
    if (xml == null)
      return false;
    String actual = rootAttribute(xml);
    if (actual == null)
      return false;
    if (valuePattern == null)
      valuePattern = wildcardPattern(value, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    return valuePattern.matcher(actual).matches();
  }

  /** The value of this criterion's attribute on the root element of a document, or null. */
  private String rootAttribute(String xml) {
    XMLInputFactory factory = XMLUtils.inputFactory();
    XMLStreamReader reader = null;
    try {
      reader = factory.createXMLStreamReader(new StringReader(xml));
      while (reader.hasNext()) {
        if (reader.next() == XMLStreamConstants.START_ELEMENT) {
          String elementNamespace = nullToEmpty(reader.getNamespaceURI());
          String wanted = attribute.getNamespaceURI();
          for (int i = 0; i < reader.getAttributeCount(); i++) {
            QName name = reader.getAttributeName(i);
            if (!name.getLocalPart().equals(attribute.getLocalPart()))
              continue;
            String namespace = nullToEmpty(name.getNamespaceURI());
            if (namespace.equals(wanted) || (namespace.isEmpty() && wanted.equals(elementNamespace)) ||
                (wanted.isEmpty() && namespace.equals(elementNamespace)))
              return reader.getAttributeValue(i);
          }
          return null;
        }
      }
    }
    catch (XMLStreamException e) {
      return null;
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (XMLStreamException e) {
          // nothing left to release
        }
      }
    }
    return null;
  }

  private static String nullToEmpty(String text) {
    return (text == null) ? XMLConstants.NULL_NS_URI : text;
  }

  /** Used by the parser: whether a bare word is the operator keyword AND or OR (any case). */
  static boolean isKeyword(String word) {
    String upper = word.toUpperCase(Locale.ROOT);
    return "AND".equals(upper) || "OR".equals(upper);
  }
}
