package oracle.wsm.policymanager.bean;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.mds.core.MDSInstance;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.repository.IRepository;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchExpression;
import oracle.wsm.xml.XMLUtils;

/**
 * Stand-in for the policy manager's document manager: stores documents under the names their XML
 * gives them, and finds, reads and deletes documents by search expression, over a repository.
 */
public class DocumentManagerBean implements IDocumentManager {

  /** Write mode: every document must be new. */
  private static final String WRITE_NEW = "WRITE_NEW";
  /** Write mode: every document must exist already. */
  private static final String WRITE_EXISTING = "WRITE_EXISTING";
  /** Write mode: documents are created or replaced. */
  private static final String WRITE_ALWAYS = "WRITE_ALWAYS";

  /** Retrieval flag: with the value {@code current}, only the current scope is searched. */
  private static final String FLAG_SCOPE_CONTROL = "scope-control";
  /** Retrieval flag: with the value {@code true}, the documents that the found ones reference are added. */
  private static final String FLAG_EXPAND_REFERENCES = "expand-references";

  private final IRepository repository;

  /**
   * @param repository the repository the documents live in
   */
  public DocumentManagerBean(IRepository repository) {
    if (repository == null)
      throw new IllegalArgumentException("No repository given");
    this.repository = repository;
  }

  @Override
  public void deleteDocuments(String expression) throws IOException, ParseException {
    SearchExpression search = parse(expression);
    synchronized (repository) {
      String scope = repository.getCurrentScope();
      Map<String, String> found = new TreeMap<String, String>();
      collect(search, Collections.singletonList(scope), found, null);
      if (!found.isEmpty())
        repository.updateDocuments(scope, found.keySet(), Collections.<String, String>emptyMap());
    }
  }

  @Override
  public void writeDocuments(String ignored, List<String> documents, String mode) throws IOException {
    String writeMode = checkMode(mode);
    if (documents == null || documents.isEmpty())
      return;
    Map<String, String> writes = new LinkedHashMap<String, String>();
    int position = 0;
    for (String document : documents) {
      position++;
      String which = (documents.size() == 1) ? "The document" : "Document " + position + " of " + documents.size();
      String name;
      try {
        name = documentName(document);
      }
      catch (IllegalArgumentException e) {
        throw new IllegalArgumentException(which + " cannot be stored: " + e.getMessage(), e);
      }
      if (writes.containsKey(name))
        throw new IllegalArgumentException(which + " cannot be stored: the document " + name +
                                           " is given more than once");
      writes.put(name, document);
    }
    synchronized (repository) {
      for (String name : writes.keySet()) {
        boolean exists = exists(name);
        if (WRITE_NEW.equals(writeMode) && exists)
          throw new IllegalStateException("Cannot create the document " + name + ": it already exists");
        if (WRITE_EXISTING.equals(writeMode) && !exists)
          throw new IllegalStateException("Cannot update the document " + name + ": it does not exist");
      }
      repository.updateDocuments(repository.getCurrentScope(), Collections.<String>emptySet(), writes);
    }
  }

  @Override
  public Map<String, String> retrieveDocuments(String expression, Map<String, String> flags)
    throws IOException, ParseException {
    SearchExpression search = parse(expression);
    List<String> scopes = repository.getVisibleScopes();
    if (flags != null && "current".equalsIgnoreCase(flags.get(FLAG_SCOPE_CONTROL)))
      scopes = Collections.singletonList(repository.getCurrentScope());
    Map<String, String> documents = new TreeMap<String, String>();
    collect(search, scopes, documents, null);
    if (flags != null && "true".equalsIgnoreCase(flags.get(FLAG_EXPAND_REFERENCES))) {
      for (String name : policyReferences(documents.values())) {
        for (String scope : scopes) {
          String text = documents.containsKey(name) ? null : repository.getDocument(scope, name);
          if (text != null)
            documents.put(name, text);
        }
      }
    }
    return documents;
  }

  @Override
  public Map<String, Set<String>> retrieveDocumentNameScopesMapping(String expression, String ignored)
    throws IOException, ParseException {
    SearchExpression search = parse(expression);
    Map<String, Set<String>> scopesByName = new TreeMap<String, Set<String>>();
    collect(search, repository.getVisibleScopes(), null, scopesByName);
    return scopesByName;
  }

  @Override
  public Set<String> retrieveDocumentNames(String expression) throws IOException, ParseException {
    SearchExpression search = parse(expression);
    Map<String, Set<String>> scopesByName = new TreeMap<String, Set<String>>();
    collect(search, repository.getVisibleScopes(), null, scopesByName);
    return new TreeSet<String>(scopesByName.keySet());
  }

  // ------------------------------------------------------------------------------ helpers

  private static SearchExpression parse(String expression) throws ParseException {
    if (expression == null || expression.trim().isEmpty())
      return new SearchExpression();
    return SearchExpression.fromString(expression);
  }

  private static String checkMode(String mode) {
    String normalised = (mode == null) ? "" : mode.trim().toUpperCase(Locale.ROOT);
    if (WRITE_NEW.equals(normalised) || WRITE_EXISTING.equals(normalised) || WRITE_ALWAYS.equals(normalised))
      return normalised;
    throw new IllegalArgumentException("Unknown write mode \"" + mode + "\": use " + WRITE_NEW + ", " +
                                       WRITE_EXISTING + " or " + WRITE_ALWAYS);
  }

  /** Whether a document of that name is visible now. */
  private boolean exists(String name) throws IOException {
    for (String scope : repository.getVisibleScopes()) {
      if (repository.getDocument(scope, name) != null)
        return true;
    }
    return false;
  }

  /**
   * Finds the documents of some scopes that match an expression. {@code documents} (if given)
   * receives name to text, the first scope that holds a name winning; {@code scopesByName} (if
   * given) receives each name with every scope that holds it.
   */
  private void collect(SearchExpression search, List<String> scopes, Map<String, String> documents,
                       Map<String, Set<String>> scopesByName) throws IOException {
    if (search.isEmpty())
      return;
    try {
      for (String scope : scopes) {
        SortedSet<String> names = repository.getDocumentNames(scope);
        for (String name : names) {
          ContentReader content = new ContentReader(scope, name);
          if (!search.matches(scope, name, content))
            continue;
          if (documents != null && !documents.containsKey(name)) {
            String text = content.get();
            if (text != null)
              documents.put(name, text);
          }
          if (scopesByName != null)
            scopesByName.computeIfAbsent(name, key -> new TreeSet<String>()).add(scope);
        }
      }
    }
    catch (UncheckedIOException e) {
      throw e.getCause();
    }
  }

  /** Reads a document once, when first asked. */
  private final class ContentReader implements Supplier<String> {
    private final String scope;
    private final String name;
    private boolean read;
    private String text;

    ContentReader(String scope, String name) {
      this.scope = scope;
      this.name = name;
    }

    @Override
    public String get() {
      if (!read) {
        try {
          text = repository.getDocument(scope, name);
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        read = true;
      }
      return text;
    }
  }

  /**
   * The name a document is stored under, from its root element (namespace ignored):
   * {@code policySet@name} gives {@code /policysets/global/<name>}, {@code Policy@Name}
   * {@code /policies/<Name>}, {@code tokenIssuerTrust@name} {@code /tokenissuertrusts/<name>},
   * {@code resource@uri} {@code /resources/<uri>}, {@code properties@resource}
   * {@code /configuration/<resource>} (a leading {@code /} of the attribute dropped).
   *
   * @param xml the document
   * @return the document name
   * @throws IllegalArgumentException when the text is no well-formed XML, its root element names no
   *           document kind, or the naming attribute is missing; the message says which
   */
  static String documentName(String xml) {
    if (xml == null || xml.trim().isEmpty())
      throw new IllegalArgumentException("it is empty");
    XMLInputFactory factory = XMLUtils.inputFactory();
    String root = null;
    String type = null;
    String value = null;
    String attribute = null;
    XMLStreamReader reader = null;
    try {
      reader = factory.createXMLStreamReader(new StringReader(xml));
      while (reader.hasNext()) {
        int event = reader.next();
        if (event == XMLStreamConstants.START_ELEMENT && root == null) {
          root = reader.getLocalName();
          switch (root) {
          case "policySet":
            type = SearchConstants.DOCUMENT_TYPE_POLICYSETS;
            attribute = "name";
            break;
          case "Policy":
            type = SearchConstants.DOCUMENT_TYPE_POLICIES;
            attribute = "Name";
            break;
          case "tokenIssuerTrust":
            type = SearchConstants.DOCUMENT_TYPE_TOKENISSUERTRUST;
            attribute = "name";
            break;
          case "resource":
            type = SearchConstants.DOCUMENT_TYPE_RESOURCE;
            attribute = "uri";
            break;
          case "properties":
            type = SearchConstants.DOCUMENT_TYPE_CONFIGURATION;
            attribute = "resource";
            break;
          default:
            throw new IllegalArgumentException("its root element <" + root + "> is not a repository document " +
                                               "(known: policySet, Policy, tokenIssuerTrust, resource, properties)");
          }
          value = attributeValue(reader, attribute);
        }
      }
    }
    catch (XMLStreamException e) {
      Location location = e.getLocation();
      String where = (location == null) ? "" : " (line " + location.getLineNumber() + ", column " +
                                               location.getColumnNumber() + ")";
      String message = e.getMessage();
      int detail = (message == null) ? -1 : message.indexOf("Message: ");
      if (detail >= 0)
        message = message.substring(detail + "Message: ".length());
      throw new IllegalArgumentException("it is not well-formed XML" + where + ": " + message, e);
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
    if (root == null)
      throw new IllegalArgumentException("it has no root element");
    if (value == null || value.trim().isEmpty())
      throw new IllegalArgumentException("its root element <" + root + "> has no " + attribute +
                                         " attribute, which names the document");
    String uri = value.trim();
    while (uri.startsWith("/"))
      uri = uri.substring(1);
    if (SearchConstants.DOCUMENT_TYPE_POLICYSETS.equals(type))
      uri = "global/" + uri;
    return MDSInstance.checkDocumentName("/" + type + "/" + uri);
  }

  /**
   * The names of the policies that some documents reference: the URI attribute of every policy
   * reference element (wsp:PolicyReference of a policy set, policyReference of a resource). A
   * document that does not parse references nothing.
   */
  private static Set<String> policyReferences(Collection<String> xmls) {
    Set<String> names = new TreeSet<String>();
    for (String xml : xmls) {
      try {
        XMLStreamReader reader = XMLUtils.inputFactory().createXMLStreamReader(new StringReader(xml));
        while (reader.hasNext()) {
          if (reader.next() == XMLStreamConstants.START_ELEMENT &&
              "PolicyReference".equalsIgnoreCase(reader.getLocalName())) {
            String uri = reader.getAttributeValue(null, "URI");
            if (uri != null && !uri.trim().isEmpty())
              names.add("/" + SearchConstants.DOCUMENT_TYPE_POLICIES + "/" + uri.trim());
          }
        }
        reader.close();
      }
      catch (XMLStreamException e) {
        // no references read from it
      }
    }
    return names;
  }

  /** An unqualified attribute of the current element, or else one in the element's namespace. */
  private static String attributeValue(XMLStreamReader reader, String localName) {
    String elementNamespace = reader.getNamespaceURI();
    String inNamespace = null;
    for (int i = 0; i < reader.getAttributeCount(); i++) {
      if (!localName.equals(reader.getAttributeLocalName(i)))
        continue;
      String namespace = reader.getAttributeNamespace(i);
      if (namespace == null || namespace.isEmpty())
        return reader.getAttributeValue(i);
      if (namespace.equals(elementNamespace))
        inNamespace = reader.getAttributeValue(i);
    }
    return inNamespace;
  }
}
