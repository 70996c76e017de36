package oracle.wsm.security.federation.mbean;

import javax.management.MXBean;

import oracle.wsm.security.federation.IFederationService;

/**
 * Stand-in for the management interface of the policy manager's federation service, the MXBean
 * {@code oracle.wsm:name=WSMFederation,type=security}: the federation service itself.
 */
@MXBean
public interface IFederationMetadataMBean extends IFederationService {
}
