package oracle.wsm.security.federation.mbean;


/**
 * Stand-in for the platform type oracle.wsm.security.federation.mbean.IFederationMetadataMBean: only the members that this program calls.
 */
public interface IFederationMetadataMBean {
}
