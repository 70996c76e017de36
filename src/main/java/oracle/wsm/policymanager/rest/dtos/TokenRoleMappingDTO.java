package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Defines a TokenRoleMapping DTO which holds the properties of its base class - BaseDTO,
 * plus Token Role, Mapping Roles
 *
 */
@ApiModel(description = "TokenRoleMapping Model Object.", value = "TokenRoleMapping")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TokenRoleMappingDTO extends  BaseDTO {
	
	//tokenRole parameter
	@ApiModelProperty(name = "tokenRole", required = true, example = "sampleTRole1", 
			value = "Role of the token.")
	private String tokenRole;
	
	//mappingRoles parameter
	@ApiModelProperty(name = "mappingRoles", required = true, example = "['roleMapping1', 'roleMpping2']", 
			value = "List of role mappings.")
	private List<String> mappingRoles;
	
	
	/**
	 * This method returns the tokenRole of the TokenRoleMappingDTO
	 * @return tokenRole string
	 */
	@JsonProperty("tokenRole")
	public String getTokenRole() {
		return tokenRole;
	}
	
	/**
	 * This method sets the tokenRole of the TokenRoleMappingDTO
	 * @param tokenRole string
	 * @return void
	 */
	@JsonProperty("tokenRole")
	public void setTokenRole(String tokenRole) {
		this.tokenRole = tokenRole;
	}
	
	/**
	 * This method returns the mappingRoles of the TokenRoleMappingDTO
	 * @return the List<String> for mappingRoles
	 */
	@JsonProperty("mappingRoles")
	public List<String> getMappingRoles() {
		return mappingRoles;
	}
	
	/**
	 * This method sets the mappingRoles of the TokenRoleMappingDTO
	 * @param the List<String> for mappingRoles
	 * @return void
	 */
	@JsonProperty("mappingRoles")
	public void setMappingRoles(List<String> mappingRoles) {
		// The list is kept by reference.
		this.mappingRoles = mappingRoles;
	}
}
