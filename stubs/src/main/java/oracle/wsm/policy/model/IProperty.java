package oracle.wsm.policy.model;

/**
 * Stand-in for the policy manager's assertion property: a name, a value and a content type that
 * says whether the value may be overridden (anything but constant) or not (constant).
 */
public interface IProperty {

  String getName();

  /** The content type; null when the document gives none. */
  IProperty.CONTENT_TYPE_ENUM getContentType();

  /** The value, or null when the property has none. */
  String getValue();

  /** Sets the value; null removes it. */
  void setValue(String value);

  /**
   * Content types of a property, written as they are spelled here in the contentType attribute.
   */
  public enum CONTENT_TYPE_ENUM {
    /** The value is fixed by the policy and cannot be overridden. */
    constant,
    /** The value may be overridden and may be left empty. */
    optional,
    /** The value may be overridden and must be given. */
    required;
  }
}
