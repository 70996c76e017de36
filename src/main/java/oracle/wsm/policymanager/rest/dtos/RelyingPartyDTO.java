/*
 * Describes a relying party as a type, documented as csfkey or literal, and a value. These are
 * mapped to the JSON keys rptype and rpvalue and omitted from output when null.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="RelyingParty", description="RelyingParty Model Object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class RelyingPartyDTO extends BaseDTO {
	
	@ApiModelProperty(name = "rptype", 
			value = "Type of a RelyingParty.",
			allowableValues ="csfkey,literal", 
			required = true, example = "liberal")

	private String rpType;
	
	@ApiModelProperty(name = "rpvalue", value = "Value of a RelyingParty.", required = true)

	private String rpValue;
	
	/**
	 * The getter and setter each name the key rptype explicitly, so the wire name does not depend
	 * on how Jackson would otherwise derive a property from the lower-case rp accessor names.
	 */
	@JsonProperty("rptype")
	public String getrpType() {
		return this.rpType;
	}

	@JsonProperty("rptype")
	public void setrpType(String therpType) {
		this.rpType = therpType;
	}

	@JsonProperty("rpvalue")
	public String getrpValue() {
		return this.rpValue;
	}
	
	@JsonProperty("rpvalue")
	public void setrpValue(String therpValue) {
		this.rpValue = therpValue;
	}	

}
