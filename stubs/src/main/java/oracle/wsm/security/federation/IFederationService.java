package oracle.wsm.security.federation;

import java.util.List;

/**
 * Stand-in for the policy manager's federation service: sets up the trust of token issuers from
 * SAML metadata, certificates, JWK sets and discovery documents (each given as the bytes of the
 * file) in a token issuer trust document (null: the one configured for the domain) and the
 * domain's keystore, and writes SAML metadata. Each call but the export answers the messages of
 * what it did; a failure is thrown (the command layer's own exception where it has one).
 */
public interface IFederationService {
  /** Trusts the SAML entity of the metadata: issuer {@code saml.sv}, its signing certificate's DN and rule. */
  List<String> importFederationMetadata(byte[] metadata, String nameIdAttribute, List<String> filterValues,
                                        String userAttribute, String userMappingAttribute) throws Exception;

  /** The SAML metadata of an issuer, with the certificates of the aliases, signed with the first signing key. */
  String exportFederationMetadata(String type, String issuer, boolean signMetadata, List<String> signAliases,
                                  List<String> encAliases) throws Exception;

  /** Removes what importFederationMetadata added for the metadata. */
  List<String> revokeFederationMetadata(byte[] metadata) throws Exception;

  /** Trusts the DN of a certificate (given, stored under the alias; none: the alias's) for an issuer. */
  List<String> setWSMTrustConfiguration(String type, String issuer, byte[] certificate, String certAlias,
                                        String attrName, String nameIdAttribute, List<String> filterValues,
                                        String userAttribute, String userMappingAttribute,
                                        String tokenIssuerTrust) throws Exception;

  /** Removes the DN of the alias's certificate (none: the whole issuer) and its rules. */
  List<String> revokeWSMTrustConfiguration(String type, String issuer, String certAlias, String tokenIssuerTrust)
    throws Exception;

  /** Trusts the keys of a JWK set for a {@code jwt} issuer. */
  List<String> setJWKTokenIssuerTrust(String type, String issuer, byte[] jwk, String nameIdAttribute,
                                      List<String> filterValues, String userAttribute, String userMappingAttribute,
                                      String refreshInterval, String tokenIssuerTrust) throws Exception;

  /** Removes a {@code jwt} issuer and its rules. */
  List<String> revokeJWKTokenIssuerTrust(String type, String issuer, String tokenIssuerTrust) throws Exception;

  /** Trusts a {@code jwt} issuer whose keys are found through a discovery document. */
  List<String> importDiscoveryMetadata(String type, String issuer, byte[] discovery, String idcsClientCsfKey,
                                       String jwtAccessToken, String nameIdAttribute, List<String> filterValues,
                                       String userAttribute, String userMappingAttribute, String refreshInterval,
                                       String tokenIssuerTrust) throws Exception;

  /** Removes the issuer (none: the discovery document's) and its rules. */
  List<String> revokeDiscoveryMetadata(String type, String issuer, byte[] discovery, String tokenIssuerTrust)
    throws Exception;
}
