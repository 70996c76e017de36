package oracle.wsm.security.federation;


/**
 * Stand-in for the platform type oracle.wsm.security.federation.IFederationService: only the members that this program calls.
 */
public interface IFederationService {
}
