package oracle.wsm.search;

/**
 * Stand-in for the policy manager's search constants: the repository document types (the first
 * segment of every document name, {@code /<type>/<uri>}) and the groups of documents an export
 * can take.
 */
public interface SearchConstants {
  /** Policy set documents, named {@code /policysets/global/<name>}. */
  String DOCUMENT_TYPE_POLICYSETS = "policysets";
  /** Resource documents (models, platform, enterprise and instances), named {@code /resources/<uri>}. */
  String DOCUMENT_TYPE_RESOURCE = "resources";
  /** Token issuer trust documents, named {@code /tokenissuertrusts/<name>}. */
  String DOCUMENT_TYPE_TOKENISSUERTRUST = "tokenissuertrusts";
  /** Policy documents, named {@code /policies/<policy URI>}. */
  String DOCUMENT_TYPE_POLICIES = "policies";
  /** Intent documents. */
  String DOCUMENT_TYPE_INTENTS = "intents";
  /** Assertion template documents. */
  String DOCUMENT_TYPE_ASSERTIONTEMPLATES = "assertiontemplates";
  /** Configuration (properties) documents, named {@code /configuration/<context path>}. */
  String DOCUMENT_TYPE_CONFIGURATION = "configuration";
  /** Application configuration documents. */
  String DOCUMENT_TYPE_ADFCONFIG = "adfconfig";

  /**
   * The groups of documents an export takes: the shared repository documents, or the metadata
   * (resource instances) of applications.
   */
  public enum DocumentGroupType {
    REPOSITORY, METADATA;
  }
}
