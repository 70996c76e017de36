package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Defines a Trust DTO which holds the properties of its base class - BaseDTO,
 * plus Trustname, Displayname, TokenIssuers and TokenAttributeRules 
 *
 */
@ApiModel(description = "Trust Model Object", value = "Trust")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TrustDTO extends BaseDTO {
	
	//trustname parameter
	@ApiModelProperty(name = "trustname", required = true, value = "Name of a Trust document." +
			" It is the unique identifier used to identify a Trust", example = "myFirstTrustDoc")
	private String trustName;
	
	//displayname parameter
	@ApiModelProperty(name = "displayname", required = true, value = "The display name of a Trust document", 
			example = "display name 1")
	private String displayName;
	
	
	//List of all TokenIssuer sub objects
 	@ApiModelProperty(name = "issuers", value = "The list of all TokenIssuer sub objects")
	private List<TokenIssuerDTO> issuers;
	
	/*
	 * List of all TokenAttributeRule sub objects
	 */
	@ApiModelProperty(name = "tokenAttributeRules", value = "The list of all TokenAttributeRule sub objects")
	private List<TokenAttributeRuleDTO> attributeRules;
	
	
	/**
	 * This method returns the trustname
	 * @return The trustname of the Trust
	 */
	@JsonProperty("trustname")
	public String getTrustName() {
		// A trust name identifies a Trust, according to the model. The key is lower case even
		// though the field is trustName.
		return trustName;
	}
	
	/**
	 * This method sets the trustname
	 * @param the trustname of the Trust
	 * @return void
	 */
	@JsonProperty("trustname")
	public void setTrustName(String trustName) {
		this.trustName = trustName;
	}
	
	/**
	 * This method returns the displayname
	 * @return The displayname of the Trust
	 */
	@JsonProperty("displayname")
	public String getDisplayName() {
		// The display name is marked required only in the Swagger model. Nothing in this class
		// rejects a null.
		return displayName;
	}
	
	/**
	 * This method sets the displayname
	 * @param the displayname of the Trust
	 * @return void
	 */
	@JsonProperty("displayname")
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * This method returns the List of TokenIssuer DTOs
	 * @return the list of TokenIssuerDTO objects
	 */
	@JsonProperty("issuers")
	public List<TokenIssuerDTO> getIssuers() {
		return issuers;
	}

	/**
	 * This method sets the List of TokenIssuer DTOs
	 * @param The List of TokenIssuerDTO objects
	 */
	@JsonProperty("issuers")
	public void setIssuers(List<TokenIssuerDTO> issuers) {
		// The list is stored by reference without a copy. A null leaves "issuers" out of the
		// response, while an empty list gives [].
		this.issuers = issuers;
	}
	

	/**
	 * This method returns the List of TokenAttributeRule DTOs
	 * @return the list of TokenAttributeRuleDTO objects
	 */
	@JsonProperty("tokenAttributeRules")
	public List<TokenAttributeRuleDTO> getAttributeRules() {
		// The JSON key is "tokenAttributeRules", but the field and accessors use attributeRules.
		// The getter and setter must carry the same annotation, or reading and writing would use
		// different keys.
		return attributeRules;
	}

	/**
	 * This method sets the List of TokenAttributeRule DTOs
	 * @param The List of TokenAttributeRuleDTO objects
	 */
	@JsonProperty("tokenAttributeRules")
	public void setAttributeRules(List<TokenAttributeRuleDTO> attributeRules) {
		this.attributeRules = attributeRules;
	}

}
