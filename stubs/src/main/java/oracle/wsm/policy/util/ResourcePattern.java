package oracle.wsm.policy.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.policy.validation.IValidationContext;
import oracle.wsm.policy.validation.impl.ValidationError;

/**
 * Stand-in for the policy manager's resource pattern: a set of terms (platform, domain, server,
 * application, module, service, port, ...) with values that may hold the wildcard "*", and the
 * subject type they identify. It has three written forms:
 * <ul>
 * <li>functions joined by "and", each function at most once, the value in single or double
 * quotes: {@code Domain("base_domain") and Application('app1')}; a function name is a term name
 * (Platform, Domain, Server, Partition, Application, Module, Composite, Component, Service,
 * Reference, Port, PortType, EJBName, Jobname, Path, DocumentType, DocumentURI) in any case, and
 * {@code SubjectType("ws-service")} names the subject type;</li>
 * <li>a context path {@code /platform/domain[/application]}, e.g. {@code /WLS/base_domain}, which
 * is a DOMAIN (or APPLICATION) pattern;</li>
 * <li>a map from term names (the Term constant names, e.g. "DOMAIN", "SUBJECT_TYPE") to values;
 * the SUBJECT_TYPE value is a SubjectType constant name or type word.</li>
 * </ul>
 * Without a subject type, one is inferred: DOCUMENT when a document term is given, else DOMAIN
 * when only platform and domain are, else APPLICATION when only those and application are, else
 * none (null). Text that does not follow these forms is refused with an IllegalArgumentException.
 */
public class ResourcePattern {

  private static final String DESCRIPTION_BUNDLE = "oracle.wsm.policy.util.SubjectTypes";

  private final SubjectType subjectType;
  /** True when the subject type was given (SubjectType function, SUBJECT_TYPE term or argument). */
  private final boolean subjectTypeGiven;
  private final EnumMap<Term, String> terms = new EnumMap<Term, String>(Term.class);

  /**
   * Parses the function form or, for text starting with "/", the context path form. Null or blank
   * text gives an empty DOMAIN pattern (every domain).
   *
   * @throws IllegalArgumentException when the text is not a resource pattern
   */
  public ResourcePattern(String pattern) {
    SubjectType type = null;
    String text = (null == pattern) ? "" : pattern.trim();
    if (text.startsWith("/")) {
      parsePath(text);
    } else if (!text.isEmpty()) {
      type = parseFunctions(text);
    }
    this.subjectTypeGiven = null != type;
    this.subjectType = (null == type) ? inferSubjectType() : type;
  }

  /**
   * Builds a pattern from term names (Term constant names, any case) and values; null or empty
   * values are left out.
   *
   * @throws IllegalArgumentException for an unknown term name or subject type
   */
  public ResourcePattern(Map<String, String> termValues) {
    SubjectType type = null;
    if (null != termValues) {
      for (Map.Entry<String, String> entry : termValues.entrySet()) {
        Term term = Term.forName(entry.getKey());
        if (null == term) {
          throw new IllegalArgumentException("Unknown resource pattern term \"" + entry.getKey() + "\".");
        }
        String value = entry.getValue();
        if (null == value || value.isEmpty()) {
          continue;
        }
        if (Term.SUBJECT_TYPE == term) {
          type = subjectTypeOf(value);
        } else {
          terms.put(term, value);
        }
      }
    }
    this.subjectTypeGiven = null != type;
    this.subjectType = (null == type) ? inferSubjectType() : type;
  }

  /**
   * Narrows or widens a pattern to another subject type: the terms of the pattern that the subject
   * type has are kept, the others are dropped, and the subject type's terms the pattern lacks stay
   * unset (any value). With strict, a term that would be dropped is refused instead. A null
   * pattern gives a pattern of the subject type with no terms.
   *
   * @throws IllegalArgumentException when the subject type is null, or, with strict, a term of
   *         the pattern does not belong to it
   */
  public ResourcePattern(ResourcePattern pattern, SubjectType subjectType, boolean strict) {
    if (null == subjectType) {
      throw new IllegalArgumentException("No subject type given.");
    }
    this.subjectType = subjectType;
    this.subjectTypeGiven = true;
    if (null != pattern) {
      for (Map.Entry<Term, String> entry : pattern.terms.entrySet()) {
        if (subjectType.getTerms().contains(entry.getKey())) {
          terms.put(entry.getKey(), entry.getValue());
        } else if (strict) {
          throw new IllegalArgumentException("The function " + entry.getKey().getFunctionName() +
                                             " does not belong to the subject type " + subjectType.getTypeWord() + ".");
        }
      }
    }
  }

  /** The subject type given or inferred; null when none can be inferred. */
  public SubjectType getSubjectType() {
    return subjectType;
  }

  /**
   * The value of the term with the given name (Term constant name or function name, any case);
   * for SUBJECT_TYPE the subject type's constant name. Null when the term is unset or unknown.
   */
  public String getTerm(String name) {
    Term term = Term.forName(name);
    if (null == term) {
      return null;
    }
    if (Term.SUBJECT_TYPE == term) {
      return (null == subjectType) ? null : subjectType.name();
    }
    return terms.get(term);
  }

  /**
   * The text that identifies the pattern wherever it is read back: for a DOMAIN or APPLICATION
   * pattern the path {@code /platform/domain[/application]} ("*" for an unset term), e.g.
   * {@code /WLS/base_domain}; for any other pattern the function form, led by
   * {@code SubjectType("...")} when the pattern has a subject type.
   */
  public String getAbsolutePortableExpression() {
    if (SubjectType.DOMAIN == subjectType || SubjectType.APPLICATION == subjectType) {
      StringBuilder path = new StringBuilder();
      for (Term term : subjectType.getTerms()) {
        String value = terms.get(term);
        path.append('/').append(null == value ? "*" : value);
      }
      return path.toString();
    }
    StringBuilder expression = new StringBuilder();
    if (null != subjectType) {
      appendFunction(expression, Term.SUBJECT_TYPE, subjectType.getTypeWord());
    }
    for (Map.Entry<Term, String> entry : terms.entrySet()) {
      appendFunction(expression, entry.getKey(), entry.getValue());
    }
    return expression.toString();
  }

  /** The function form of the terms, e.g. {@code Domain("base_domain") and Application("app1")}. */
  @Override
  public String toString() {
    StringBuilder expression = new StringBuilder();
    for (Map.Entry<Term, String> entry : terms.entrySet()) {
      appendFunction(expression, entry.getKey(), entry.getValue());
    }
    return expression.toString();
  }

  /**
   * Checks the scope (attachTo) of a policy set against its subject type expression (appliesTo)
   * and records an error in the context for each problem: no scope, a scope that is not a
   * resource pattern, an appliesTo that names no policy-set subject type, and each function of the
   * scope that the subject type does not have. A null appliesTo skips the subject type checks.
   */
  public static void validateAttachTo(IValidationContext context, String attachTo, String appliesTo) {
    SubjectType type = null;
    if (null != appliesTo) {
      for (SubjectType candidate : SubjectType.values()) {
        SubjectResourceType resourceType = candidate.getResourceType();
        if (null != resourceType && resourceType.getTypeExpression().equalsIgnoreCase(appliesTo.trim())) {
          type = candidate;
          break;
        }
      }
      if (null == type) {
        addError(context, "APPLIESTO_UNKNOWN", appliesTo);
      }
    }
    if (null == attachTo || attachTo.trim().isEmpty()) {
      addError(context, "ATTACHTO_REQUIRED");
      return;
    }
    ResourcePattern pattern;
    try {
      pattern = new ResourcePattern(attachTo);
    } catch (IllegalArgumentException e) {
      addError(context, "ATTACHTO_INVALID", attachTo, e.getMessage());
      return;
    }
    if (attachTo.trim().startsWith("/") || pattern.terms.isEmpty()) {
      addError(context, "ATTACHTO_INVALID", attachTo, "a scope is written as functions, e.g. Domain(\"*\").");
      return;
    }
    if (null != type) {
      if (pattern.subjectTypeGiven) {
        addError(context, "ATTACHTO_FUNCTION_NOT_ALLOWED", Term.SUBJECT_TYPE.getFunctionName(), type.getTypeWord());
      }
      for (Term term : pattern.terms.keySet()) {
        if (!type.getTerms().contains(term)) {
          addError(context, "ATTACHTO_FUNCTION_NOT_ALLOWED", term.getFunctionName(), type.getTypeWord());
        }
      }
    }
  }

  private static void addError(IValidationContext context, String id, Object... arguments) {
    context.addError(new ValidationError(id, null, context.getProcessingContext(), arguments));
  }

  private static void appendFunction(StringBuilder expression, Term term, String value) {
    if (expression.length() > 0) {
      expression.append(" and ");
    }
    char quote = value.indexOf('"') >= 0 ? '\'' : '"';
    expression.append(term.getFunctionName()).append('(').append(quote).append(value).append(quote).append(')');
  }

  private static SubjectType subjectTypeOf(String text) {
    SubjectType type = SubjectType.getSubjectType(text);
    if (null == type) {
      throw new IllegalArgumentException("Unknown subject type \"" + text + "\".");
    }
    return type;
  }

  private SubjectType inferSubjectType() {
    if (terms.containsKey(Term.DOCUMENTTYPE) || terms.containsKey(Term.DOCUMENTURI)) {
      return SubjectType.DOCUMENT;
    }
    if (SubjectType.DOMAIN.getTerms().containsAll(terms.keySet())) {
      return SubjectType.DOMAIN;
    }
    if (SubjectType.APPLICATION.getTerms().containsAll(terms.keySet())) {
      return SubjectType.APPLICATION;
    }
    return null;
  }

  /** /platform/domain[/application], a trailing "/" allowed. */
  private void parsePath(String text) {
    String path = text.substring(1);
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    if (path.isEmpty()) {
      return;
    }
    String[] segments = path.split("/", -1);
    List<Term> order = SubjectType.APPLICATION.getTerms();
    if (segments.length > order.size()) {
      throw new IllegalArgumentException("The path \"" + text + "\" has more than " + order.size() +
                                         " segments (/platform/domain/application).");
    }
    for (int index = 0; index < segments.length; index++) {
      String segment = segments[index].trim();
      if (segment.isEmpty()) {
        throw new IllegalArgumentException("The path \"" + text + "\" has an empty segment.");
      }
      terms.put(order.get(index), segment);
    }
  }

  /** Function form; returns the subject type given by a SubjectType function, or null. */
  private SubjectType parseFunctions(String text) {
    SubjectType type = null;
    int length = text.length();
    int index = 0;
    while (true) {
      index = skipBlanks(text, index);
      int start = index;
      while (index < length && (Character.isLetterOrDigit(text.charAt(index)) || text.charAt(index) == '_')) {
        index++;
      }
      if (start == index) {
        throw new IllegalArgumentException("A function name is expected at position " + (start + 1) + " of \"" +
                                           text + "\".");
      }
      String name = text.substring(start, index);
      Term term = Term.forName(name);
      if (null == term) {
        throw new IllegalArgumentException("Unknown function \"" + name + "\".");
      }
      index = expect(text, skipBlanks(text, index), '(');
      index = skipBlanks(text, index);
      if (index >= length || (text.charAt(index) != '"' && text.charAt(index) != '\'')) {
        throw new IllegalArgumentException("The value of " + name + " must be quoted.");
      }
      char quote = text.charAt(index);
      int end = text.indexOf(quote, index + 1);
      if (end < 0) {
        throw new IllegalArgumentException("The value of " + name + " has no closing quote.");
      }
      String value = text.substring(index + 1, end);
      index = expect(text, skipBlanks(text, end + 1), ')');
      if (value.trim().isEmpty()) {
        throw new IllegalArgumentException("The function " + name + " needs a value.");
      }
      if (terms.containsKey(term) || (Term.SUBJECT_TYPE == term && null != type)) {
        throw new IllegalArgumentException("The function " + term.getFunctionName() + " is given more than once.");
      }
      if (Term.SUBJECT_TYPE == term) {
        type = subjectTypeOf(value.trim());
      } else {
        terms.put(term, value);
      }
      index = skipBlanks(text, index);
      if (index >= length) {
        return type;
      }
      if (!text.regionMatches(true, index, "and", 0, 3) ||
          (index + 3 < length && !Character.isWhitespace(text.charAt(index + 3)))) {
        throw new IllegalArgumentException("\"and\" is expected at position " + (index + 1) + " of \"" + text + "\".");
      }
      index += 3;
      if (skipBlanks(text, index) >= length) {
        throw new IllegalArgumentException("A function is expected after the last \"and\" of \"" + text + "\".");
      }
    }
  }

  private static int skipBlanks(String text, int index) {
    while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
      index++;
    }
    return index;
  }

  private static int expect(String text, int index, char expected) {
    if (index >= text.length() || text.charAt(index) != expected) {
      throw new IllegalArgumentException("'" + expected + "' is expected at position " + (index + 1) + " of \"" +
                                         text + "\".");
    }
    return index + 1;
  }

  /**
   * The terms of a resource pattern; toString() is the constant name, which is the key of the map
   * form. Each term is also a function of the function form.
   */
  public enum Term {
    PLATFORM("Platform"),
    DOMAIN("Domain"),
    SERVER("Server"),
    PARTITION("Partition"),
    APPLICATION("Application"),
    MODULE("Module"),
    COMPOSITE("Composite"),
    COMPONENT("Component"),
    SERVICE("Service"),
    REFERENCE("Reference"),
    PORT("Port"),
    PORTTYPE("PortType"),
    EJBNAME("EJBName"),
    JOBNAME("Jobname"),
    PATH("Path"),
    SUBJECT_TYPE("SubjectType"),
    DOCUMENTTYPE("DocumentType"),
    DOCUMENTURI("DocumentURI");

    private final String functionName;

    Term(String functionName) {
      this.functionName = functionName;
    }

    /** The name of the term in the function form, e.g. "Domain". */
    String getFunctionName() {
      return functionName;
    }

    /** The term with this constant or function name, in any case; null when there is none. */
    static Term forName(String name) {
      if (null == name) {
        return null;
      }
      String key = name.trim().replace("_", "");
      for (Term term : values()) {
        if (term.name().replace("_", "").equalsIgnoreCase(key)) {
          return term;
        }
      }
      return null;
    }
  }

  /**
   * The subject types. DOMAIN, APPLICATION and DOCUMENT identify resources and documents; the others
   * are the subject types a policy set applies to, and have a SubjectResourceType. The type word of
   * a subject type is its constant name in lower case with '-' for '_' (e.g. "ws-service"); the
   * toString() is the constant name. A policy-set type has the terms Platform, Domain, Server,
   * Partition and Application and those of its family.
   */
  public enum SubjectType {
    DOMAIN(false, Term.PLATFORM, Term.DOMAIN),
    APPLICATION(false, Term.PLATFORM, Term.DOMAIN, Term.APPLICATION),
    DOCUMENT(false, Term.DOCUMENTTYPE, Term.DOCUMENTURI),
    WS_SERVICE(true, Term.MODULE, Term.SERVICE, Term.PORT, Term.PORTTYPE, Term.EJBNAME),
    WS_CALLBACK(true, Term.MODULE, Term.SERVICE, Term.PORT, Term.PORTTYPE),
    WS_CLIENT(true, Term.MODULE, Term.REFERENCE, Term.PORT, Term.PORTTYPE),
    WS_CONNECTION(true, Term.MODULE, Term.REFERENCE, Term.PORT, Term.PORTTYPE),
    REST_RESOURCE(true, Term.MODULE, Term.SERVICE, Term.PATH),
    REST_CLIENT(true, Term.MODULE, Term.REFERENCE, Term.PATH),
    REST_CONNECTION(true, Term.MODULE, Term.REFERENCE, Term.PATH),
    SCA_COMPONENT(true, Term.COMPOSITE, Term.COMPONENT),
    SCA_SERVICE(true, Term.COMPOSITE, Term.SERVICE),
    SCA_REFERENCE(true, Term.COMPOSITE, Term.REFERENCE),
    SCA_REST_SERVICE(true, Term.COMPOSITE, Term.SERVICE),
    SCA_REST_REFERENCE(true, Term.COMPOSITE, Term.REFERENCE),
    SCA_JCA_SERVICE(true, Term.COMPOSITE, Term.SERVICE),
    SCA_JCA_REFERENCE(true, Term.COMPOSITE, Term.REFERENCE),
    JOB_CALLBACK(true, Term.JOBNAME),
    JOB_INVOKE(true, Term.JOBNAME),
    JOB_REST_INVOKE(true, Term.JOBNAME),
    JOB_REST_SERVICE(true, Term.JOBNAME),
    BUSINESS_SERVICE(true, Term.PATH),
    BUSINESS_JCA_SERVICE(true, Term.PATH),
    BUSINESS_REST_SERVICE(true, Term.PATH),
    PROXY_SERVICE(true, Term.PATH),
    PROXY_JCA_SERVICE(true, Term.PATH),
    PROXY_REST_SERVICE(true, Term.PATH);

    private final List<Term> terms;
    private final SubjectResourceType resourceType;

    SubjectType(boolean policySetType, Term... ownTerms) {
      List<Term> list = new ArrayList<Term>();
      if (policySetType) {
        Collections.addAll(list, Term.PLATFORM, Term.DOMAIN, Term.SERVER, Term.PARTITION, Term.APPLICATION);
      }
      Collections.addAll(list, ownTerms);
      this.terms = Collections.unmodifiableList(list);
      this.resourceType = policySetType ? new SubjectResourceType(getTypeWord()) : null;
    }

    /** The terms of the subject type, outermost first; DOMAIN has PLATFORM and DOMAIN. */
    public List<ResourcePattern.Term> getTerms() {
      return terms;
    }

    /**
     * The resource type of a subject type a policy set can apply to; null for DOMAIN,
     * APPLICATION and DOCUMENT.
     */
    public SubjectResourceType getResourceType() {
      return resourceType;
    }

    /** The description in the locale (the default locale for null); the type word if none. */
    public String getDescription(Locale locale) {
      try {
        return ResourceBundle.getBundle(DESCRIPTION_BUNDLE, null == locale ? Locale.getDefault() : locale)
                             .getString(getTypeWord());
      } catch (MissingResourceException e) {
        return getTypeWord();
      }
    }

    /**
     * The subject type for a type word (e.g. "ws-service") or constant name (e.g. "WS_SERVICE"),
     * in any case; null when there is none.
     */
    public static ResourcePattern.SubjectType getSubjectType(String type) {
      if (null == type) {
        return null;
      }
      String text = type.trim();
      for (SubjectType value : values()) {
        if (value.getTypeWord().equalsIgnoreCase(text) || value.name().equalsIgnoreCase(text)) {
          return value;
        }
      }
      return null;
    }

    /** The type word, e.g. "ws-service". */
    String getTypeWord() {
      return name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
  }
}
