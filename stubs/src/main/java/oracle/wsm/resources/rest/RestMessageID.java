package oracle.wsm.resources.rest;

/**
 * Stand-in for the policy manager's marker of REST message ids: an exception that implements it
 * carries an id of the REST message bundle.
 */
public interface RestMessageID {
}
