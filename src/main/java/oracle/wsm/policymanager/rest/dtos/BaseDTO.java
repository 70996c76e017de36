/*
 * Empty supertype that the REST DTOs here extend; it adds no state or behavior.
 */
package oracle.wsm.policymanager.rest.dtos;

public class BaseDTO {	

}
