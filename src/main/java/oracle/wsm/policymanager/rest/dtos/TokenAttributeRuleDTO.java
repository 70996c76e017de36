package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Defines a TokenAttributeRule DTO which holds the properties of its base class - BaseDTO,
 * plus issuername, identifier and its attributes
 */
@ApiModel(description = "TokenAttributeRule Model Object", value = "TokenAttributeRule")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TokenAttributeRuleDTO extends BaseDTO {
	
	//issuername parameter
	@ApiModelProperty(name = "issuername", required = true, value = "Name of the token issuer of a TokenAttributeRule." +
			" It is one of the two unique identifiers used to identify a TokenAttributeRule", example = "http://abc.com")
	private String issuerName;
	
	//identifier parameter
	@ApiModelProperty(name = "identifier", required = true, value = "Identifier of a TokenAttributeRule."
			+ " It is one of the two unique identifiers used to identify a TokenAttributeRule", 
			example = "identifier1")
	private String identifier;
	
	/*
	 * Proxy is a wrapper of a singular Proxy object
	 */
	@ApiModelProperty(name = "proxy", example = "true", value = "The Proxy sub object")
	private ProxyDTO proxy;
	
	/*
	 * VirtualUser is a wrapper of a singular VirtualUser object
	 */
	@ApiModelProperty(name = "virtualuser", value = "The VirtualUser sub object")
	private VirtualUserDTO virtualUser;
	
	/*
	 * The NameId sub object
	 */
	@ApiModelProperty(name = "nameid", value = "The NameIdsub object")
	private NameIdDTO nameId;
	
	/*
	 * List of all TokenAttribute sub objects
	 */
	@ApiModelProperty(name = "attributes", value = "The list of all TokenAttribute sub objects")
	private List<TokenAttributeDTO> attributes;
	
	
	/**
	 * This method returns the issuername
	 * @return The issuer name of a TokenIssuer
	 */
	@JsonProperty("issuername")
	public String getIssuerName() {
		// The JSON key is "issuername" in lower case, not the field name. Together with identifier
		// it identifies a rule, but nothing here checks either value. A null is left out of the
		// output.
		return issuerName;
	}
	
	/**
	 * This method sets the issuername
	 * @param The issuer name of a TokenIssuer
	 * @return void
	 */
	@JsonProperty("issuername")
	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}
	
	/**
	 * This method returns the identifier
	 * @return The identifier
	 */
	@JsonProperty("identifier")
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * This method sets the identifier
	 * @param The identifier
	 * @return void
	 */
	@JsonProperty("identifier")
	public void setIdentifier(String identifier) {
		// The identifier is stored as given. This class does not keep the issuer name and
		// identifier pair unique.
		this.identifier = identifier;
	}

	/**
	 * This method returns the ProxyDTO
	 * @return the ProxyDTO object 
	 */
	@JsonProperty("proxy")
	public ProxyDTO getProxy() {
		// The lower-case keys "proxy", "virtualuser" and "nameid" bind the three sub objects. Any
		// of them may be null, and then it does not appear in the JSON.
		return proxy;
	}

	/**
	 * This method sets the ProxyDTO
	 * @param The ProxyDTO 
	 * @return void
	 */
	@JsonProperty("proxy")
	public void setProxy(ProxyDTO proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * This method returns the VirtualUserDTO
	 * @return the VirtualUserDTO object 
	 */
	@JsonProperty("virtualuser")
	public VirtualUserDTO getVirtualUser() {
		return virtualUser;
	}
	
	
	/**
	 * This method sets the VirtualUserDTO
	 * @param The VirtualUserDTO 
	 * @return void
	 */
	@JsonProperty("virtualuser")
	public void setVirtualUser(VirtualUserDTO virtualUser) {
		this.virtualUser = virtualUser;
	}

	/**
	 * This method returns the NameIdDTO 
	 * @return the NameIdDTO object
	 */
	@JsonProperty("nameid")
	public NameIdDTO getNameId() {
		return nameId;
	}

	/**
	 * This method sets the NameIdDTO 
	 * @param The NameIdDTO  
	 * @return void
	 */
	@JsonProperty("nameid")
	public void setNameId(NameIdDTO nameId) {
		this.nameId = nameId;
	}

	/**
	 * This method returns the List of TokenAttributeDTOs
	 * @return the list of TokenAttributeDTO objects
	 */
	@JsonProperty("attributes")
	public List<TokenAttributeDTO> getAttributes() {
		// The list is returned by reference, so adding to it changes this rule. On output a null
		// list is omitted, but an empty list is written as [].
		return attributes;
	}

	/**
	 * This method sets the List of TokenAttributeDTOs
	 * @param The List of TokenAttributeDTO objects
	 * @return void
	 */
	@JsonProperty("attributes")
	public void setAttributes(List<TokenAttributeDTO> attributes) {
		this.attributes = attributes;
	}
	
}
