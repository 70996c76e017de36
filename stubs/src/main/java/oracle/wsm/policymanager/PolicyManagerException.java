package oracle.wsm.policymanager;


/**
 * Stand-in for the platform type oracle.wsm.policymanager.PolicyManagerException: only the members that this program calls.
 */
public class PolicyManagerException extends Exception {
}
