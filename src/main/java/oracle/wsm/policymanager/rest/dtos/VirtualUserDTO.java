package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

 /**
 * Defines a VirtualUser DTO which holds the properties of its base class - BaseDTO,
 * plus enabled, defaultRoles, tokenRoleAttributes and TokenRoleMappingDTOs
 *
 */
@ApiModel(description = "VirtualUser Model Object.", value = "VirtualUser")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class VirtualUserDTO extends  BaseDTO {
	
	//enabled parameter
	@ApiModelProperty(name = "enabled", example = "true", value = "Indicates if a VirtualUser is enabled or not.",
			allowableValues = "true,false")
	private String enabled;
	
	//defaultRoles parameter
	@ApiModelProperty(name = "defaultRoles", value = "An array of default roles of a VirtualUser")
	private List<String> defaultRoles;
	
	//tokenRoleAttributes parameter
	@ApiModelProperty(name = "tokenRoleAttributes", value = "An array of token role attributes of a VirtualUser")
	private List<String> tokenRoleAttrs;
	
	//tokenRoleMappings parameter
	@ApiModelProperty(name = "tokenRoleMappings", value = "A list of TokenRoleMapping sub objects")
	private List<TokenRoleMappingDTO> tokenRoleMappings;
	
	/**
	 * This method returns if the VirtualUserDTO is enabled
	 * @return enabled String
	 */
	@JsonProperty("enabled")
	public String getEnabled() {
		return enabled;
	}
	
	/**
	 * This method sets the enabled state parameter of the VirtualUserDTO
	 * @param enabled String
	 * @return void
	 */
	@JsonProperty("enabled")
	public void setEnabled(String theEnabled) {
		// Enabled is text, not a boolean. Values other than true and false are kept as given.
		this.enabled = theEnabled;
	}
	
	
	/**
	 * This method returns the DefaultRoles of the VirtualUserDTO
	 * @return the list<String> for DefaultRoles
	 */
	@JsonProperty("defaultRoles")
	public List<String> getDefaultRoles() {
		return defaultRoles;
	}
	
	/**
	 * This method sets the DefaultRoles of the VirtualUserDTO
	 * @param the list<String> for DefaultRoles
	 * @return void
	 */
	@JsonProperty("defaultRoles")
	public void setDefaultRoles(List<String> theDefaultRoles) {
		// The list is stored by reference, so later changes to the caller's list show here. A null
		// list omits "defaultRoles" from the output.
		this.defaultRoles = theDefaultRoles;
	}
	
	/**
	 * This method returns the Token Role Attributes of the VirtualUserDTO
	 * @return the list<String> for Token Role Attributes
	 */
	@JsonProperty("tokenRoleAttributes")
	public List<String> getTokenRoleAttributes() {
		// The getter name and JSON key are tokenRoleAttributes, while the field is tokenRoleAttrs.
		// The annotations tie them together.
		return tokenRoleAttrs;
	}
	
	/**
	 * This method sets the Token Role Attributes of the VirtualUserDTO
	 * @param the list<String> for Token Role Attributes
	 * @return void
	 */
	@JsonProperty("tokenRoleAttributes")
	public void setTokenRoleAttributes(List<String> theTokenRoleAttrs) {
		this.tokenRoleAttrs = theTokenRoleAttrs;
	}


	/**
	 * This method returns the List of TokenRoleMappingDTOs
	 * @return the list of TokenRoleMappingDTO objects
	 */
	@JsonProperty("tokenRoleMappings")
	public List<TokenRoleMappingDTO> getTokenRoleMappings() {
		// Each TokenRoleMappingDTO pairs one token role with its list of mapped roles. The list is
		// returned by reference.
		return tokenRoleMappings;
	}

	/**
	 * This method sets the List of TokenRoleMappingDTOs
	 * @param The List of TokenRoleMappingDTO objects
	 * @return void
	 */
	@JsonProperty("tokenRoleMappings")
	public void setTokenRoleMappings(List<TokenRoleMappingDTO> tokenRoleMappings) {
		this.tokenRoleMappings = tokenRoleMappings;
	}

}
