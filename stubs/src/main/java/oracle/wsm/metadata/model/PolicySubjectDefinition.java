package oracle.wsm.metadata.model;


/**
 * Stand-in for the platform type oracle.wsm.metadata.model.PolicySubjectDefinition: only the members that this program calls.
 */
public class PolicySubjectDefinition {
}
