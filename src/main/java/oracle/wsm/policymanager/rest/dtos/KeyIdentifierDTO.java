/*
 * Describes one key identifier under a token issuer as four strings: key type, value type, the
 * value itself, and an enabled flag. The annotations document a chain of dependencies: the
 * issuer's token type limits keytype, and keytype limits valuetype. For example, x509certificate
 * allows dn or alias, while publicKey allows only kid. This class stores whatever it is given and
 * checks none of these combinations.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="KeyIdentifier", description="KeyIdentifier Model Object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class KeyIdentifierDTO  extends BaseDTO {
	@ApiModelProperty(name = "keytype", value = "Key type of an KeyIdentifier. It must be one "
			+ "of the predefined allowable values, which one is valid depends on its Issuer's token type. "
			+ "The valid combinations are: \n"
			+ "1. keytype must be"
			+ "x509certificate if its parent TokenIssuer is either saml.hok or saml.sv.\n"
			+ "2. keytype can be x509certificate,symmetricKey or publicKey if its parent TokenIssuer is jwt.\n",
			allowableValues ="x509certificate,symmetricKey,publicKey", 
			example="x509certificate", required = true)
	private String keyType;
	@ApiModelProperty(name = "valuetype", value = "Value type of an KeyIdentifier, First it must be one "
			+ "of the predefined allowable values, and second, which one is valid depends on its corresponding field keytype "
			+ "The valid combinations are: \n"
			+ " it can be dn or alias if its keytype is x509certificate\n"
			+ " it can only be csfkey if its keytype is symmetricKey\n"
			+ " it can only be kid if its keytype is publicKey\n",
			allowableValues ="dn,alias,csfkey,kid", required = true)
	private String valueType;
	@ApiModelProperty(name = "value", value = "Value of an KeyIdentifier", required = true)
	private String value;
	
	/**
	 * The flag is held as a String rather than a boolean and has no initial value, so an omitted
	 * key leaves it null. The documented default of true is not applied in this class.
	 */
	@ApiModelProperty(name = "enabled", value = "ture indicates KeyIdentifier is enabled, false "
			+ "otherwise, default is true.", allowableValues = "true, false", required = false)
	private String enabled;
	
	/**
	 * The JSON keys are all lower case (keytype, valuetype) while the Java properties are camel
	 * case. The annotation on each accessor maps one to the other, so both accessors of a pair
	 * must keep the same spelling.
	 */
	@JsonProperty("keytype")
	public String getKeyType() {
		return keyType;
	}
	@JsonProperty("keytype")
	public void setKeyType(String theKeyType) {
		this.keyType = theKeyType;
	}

	@JsonProperty("valuetype")
	public String getValueType() {
		return valueType;
	}
	@JsonProperty("valuetype")
	public void setValueType(String theValueType) {
		this.valueType = theValueType;
	}

	@JsonProperty("value")
	public String getValue() {
		return value;
	}
	@JsonProperty("value")
	public void setValue(String theValue) {
		this.value = theValue;
	}	
	
	@JsonProperty("enabled")
	public String getEnabled() {
		return enabled;
	}
	@JsonProperty("enabled")
	public void setEnabled(String theEnabled) {
		this.enabled = theEnabled;
	}		

}
