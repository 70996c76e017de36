package oracle.wsm.cli.client;

import java.util.List;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.security.federation.IFederationService;

public class FederationMetadataClient {
  public FederationMetadataClient(IFederationService arg0) {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> revokeWSMTrustConfiguration(String arg0, String arg1, String arg2, String arg3) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> importFederationMetadata(String arg0, String arg1, List<String> arg2, String arg3, String arg4) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> setJWKTokenIssuerTrust(String arg0, String arg1, String arg2, String arg3, List<String> arg4, String arg5, String arg6, String arg7, String arg8) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> exportFederationMetdata(String arg0, String arg1, boolean arg2, List<String> arg3, List<String> arg4, String arg5) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> revokeFederationMetadata(String arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> setWSMTrustConfiguration(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, List<String> arg6, String arg7, String arg8, String arg9) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> revokeJWKTokenIssuerTrust(String arg0, String arg1, String arg2) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> importDiscoveryMetadata(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, List<String> arg6, String arg7, String arg8, String arg9, String arg10) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
  public List<String> revokeDiscoveryMetadata(String arg0, String arg1, String arg2, String arg3) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Federation, JWK and discovery metadata");
  }
}
