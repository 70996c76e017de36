package oracle.wsm.resmgmt;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.schema.FieldDefinition;
import oracle.wsm.resmgmt.schema.Kind;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.Restriction;
import oracle.wsm.resmgmt.schema.SubModelDefinition;
import oracle.wsm.resmgmt.schema.Term;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;

/**
 * Stand-in for the policy manager's resource model: the definition of one kind of resource (its
 * name, term, kind, restriction, fields and sub-models), read from the {@code modelDefinition}
 * element of a model document, and the rules that name its instance documents.
 * <p>
 * An instance of the model named {@code Name} is the resource document whose URI is the model
 * name upper-cased, then the value of each identity field (a field with a term, in the order the
 * model defines them), then the instance name, joined with '/': for example
 * {@code APPLICATION/WLS/base_domain/shop} for the Application "shop" of platform "WLS" and domain
 * "base_domain", {@code DOMAIN/WLS/base_domain}, {@code PLATFORM/WLS}, {@code ENTERPRISE/default}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modelDefinitionType", namespace = ResourceMarshaller.SchemaConstants.ORARES_NAMESPACE)
public class ResourceModel extends SubModelDefinition {
  /** The wildcard that matches any run of characters inside one URI segment. */
  private static final String ANY = "%";

  /** The terms that a resource pattern can give a value for. */
  private static final Set<Term> PATTERN_TERMS = EnumSet.of(Term.PLATFORM, Term.DOMAIN, Term.APPLICATION);

  @XmlAttribute(name = "kind")
  private Kind kind;

  @XmlAttribute(name = "restriction")
  private Restriction restriction;

  /**
   * A criterion for the instance documents that a resource pattern names: each identity field
   * takes the pattern's term of the same name (PLATFORM, DOMAIN), and the instance name the
   * pattern's term named like this model's term. A term the pattern does not give matches any
   * value, and '*' in a value matches any run of characters within its segment.
   */
  public SearchCriterion instances(ResourcePattern pattern) {
    Map<String, String> fields = new HashMap<String, String>();
    for (FieldDefinition field : getField()) {
      if (field.getTerm() != null && PATTERN_TERMS.contains(field.getTerm())) {
        fields.put(field.getName(), pattern.getTerm(field.getTerm().toString()));
      }
    }
    String name = PATTERN_TERMS.contains(getTerm()) ? pattern.getTerm(getTerm().toString()) : null;
    return criterion(uri(fields, name, false));
  }

  /**
   * A criterion for instance documents of this model. {@code fields} maps identity field names to
   * values and holds the instance name under the empty key ""; keys that are not identity fields
   * are ignored, and a null map stands for no values at all.
   *
   * @param editable false for a search: a missing or null value matches any value, and '*' in a
   *     value matches any run of characters within its segment; true for the one document that is
   *     to be written or deleted: every identity field and the name must be given, and values are
   *     taken as they are
   * @throws IllegalArgumentException when editable and a value is missing
   */
  public SearchCriterion instances(Map<String, String> fields, boolean editable) {
    String name = (fields == null) ? null : fields.get("");
    return criterion(uri(fields, name, editable));
  }

  /**
   * The given resource document seen as an instance of this model.
   */
  public ResourceInstance resourceInstance(Resource resource) {
    Resource document =
        (resource instanceof ResourceInstance) ? ((ResourceInstance) resource).getMetadata() : resource;
    return new ResourceInstance(this, document);
  }

  /**
   * The names of the fields that place an instance in the hierarchy (the fields with a term), in
   * the order of the model. Their values are part of the instance's URI and never change.
   */
  public List<String> getIdentityFields() {
    List<String> names = new ArrayList<String>();
    for (FieldDefinition field : getField()) {
      if (field.getTerm() != null) {
        names.add(field.getName());
      }
    }
    return names;
  }

  public Restriction getRestriction() {
    return restriction;
  }

  /**
   * The kind of this model's instances, or null when they have no sub-resources.
   */
  Kind getKind() {
    return kind;
  }

  /**
   * A new instance document of this model with the given name and the values of {@code fields}
   * for the fields the model defines (the "" key is ignored); its URI is set from them.
   *
   * @throws IllegalArgumentException when the name or an identity field is missing
   */
  public Resource newResource(String name, Map<String, String> fields) {
    Resource resource = new Resource();
    resource.setModel(getName());
    resource.setName(name);
    if (fields != null) {
      for (FieldDefinition field : getField()) {
        String value = fields.get(field.getName());
        if (value != null) {
          ResourceInstance.setField(resource, field.getName(), value);
        }
      }
    }
    resource.setUri(uri(fields, name, true));
    return resource;
  }

  /**
   * The URI of an instance document built from its own identity fields and name.
   */
  String uriOf(Resource resource) {
    Map<String, String> fields = new HashMap<String, String>();
    for (String field : getIdentityFields()) {
      fields.put(field, ResourceInstance.getField(resource, field));
    }
    return uri(fields, resource.getName(), true);
  }

  private String uri(Map<String, String> fields, String name, boolean exact) {
    StringBuilder uri = new StringBuilder(getName().toUpperCase(Locale.ROOT));
    for (String field : getIdentityFields()) {
      uri.append('/').append(segment(field, (fields == null) ? null : fields.get(field), exact));
    }
    uri.append('/').append(segment("name", name, exact));
    return uri.toString();
  }

  private String segment(String field, String value, boolean exact) {
    if (value == null || value.trim().isEmpty()) {
      if (exact) {
        throw new IllegalArgumentException("No value for '" + field + "' of a " + getName() + " resource");
      }
      return ANY;
    }
    return exact ? value : value.replace("*", ANY);
  }

  private static SearchCriterion criterion(String uri) {
    return new SearchCriterion(SearchConstants.DOCUMENT_TYPE_RESOURCE, uri);
  }
}
