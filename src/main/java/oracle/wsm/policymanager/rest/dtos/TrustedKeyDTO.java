package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Defines a TrustedKey class which holds the properties of its base class - BaseDTO,
 * plus mdurl, refreshinterval, trust, keystype, keys, KeyIdentifierDTOs
 *
 */
@ApiModel(description = "TrustedKey Model Object.", value = "TrustedKey")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TrustedKeyDTO extends BaseDTO {
	
	//mdurl parameter
	@ApiModelProperty(name = "mdurl", value = "Metadata URL of a TrustedKey." +
			" This field is only valid when the tokentype of its SwaggerObject.TOKENISSUER is jwt.")
	private String mdurl;
	
	//refreshinterval parameter
	@ApiModelProperty(name = "refreshinterval", value = "An integer value indicates how often key identifiers need to "
			+ "be refetched from location specified by field mdurl")
	private String refreshInterval;
	
	//trust parameter
	@ApiModelProperty(name = "trust", value = "Trust type of TrustedKey." +
			" This field is only valid when the tokentype of its SwaggerObject.TOKENISSUER is " + 
			"jwt. and mdurl is set. It must be one of the allowed predefined value.",
			allowableValues = "dns.jwt,jwk.jwt,idcs.dns.jwt,idcs.jwk.jwt")
	private String trustType;
	
	//key types parameter
	@ApiModelProperty(name = "keystype", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
	private String keysType;
	
	//key parameter
	@ApiModelProperty(name = "keys", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
	private String keys;
	
	/*
	 * List of all KeyIdentifier sub objects
	 */
	@ApiModelProperty(name = "keyidentifiers", value = "A list of KeyIdentifier sub objects." +
		   " They are either fetched from location that is specified by mdurl or being manually added.")
	private List<KeyIdentifierDTO> keyIdentifiers;
	
	/**
	 * This method returns the mdurl of the TrustKeyDTO
	 * @return mdurl string
	 */
	@JsonProperty("mdurl")
	public String getMdurl() {
		return mdurl;
	}
	
	/**
	 * This method sets the mdurl of the TrustKeyDTO
	 * @param mdurl string
	 * @return void
	 */
	@JsonProperty("mdurl")
	public void setMdurl(String theMdurl) {
		this.mdurl = theMdurl;
	}
	
	/**
	 * This method returns the refreshinterval of the TrustKeyDTO
	 * @return refreshinterval string
	 */
	@JsonProperty("refreshinterval")
	public String getRefreshInterval() {
		// The refresh interval is described as an integer but held as a String, so any text passes
		// through unparsed. It sets how often key identifiers are fetched again from mdurl.
		return refreshInterval;
	}
	
	/**
	 * This method sets the refreshinterval of the TrustKeyDTO
	 * @param refreshinterval string
	 * @return void
	 */
	@JsonProperty("refreshinterval")
	public void setRefreshInterval(String theRefreshInterval) {
		this.refreshInterval = theRefreshInterval;
	}
	
	
	/**
	 * This method returns the trustType of the TrustKeyDTO
	 * @return trustType string
	 */
	@JsonProperty("trust")
	public String getTrustType() {
		// The JSON key is "trust", not "trustType". The allowed values dns.jwt, jwk.jwt,
		// idcs.dns.jwt and idcs.jwk.jwt appear only in the annotation. They apply to jwt issuers
		// that have mdurl set.
		return trustType;
	}
	
	/**
	 * This method sets the trustType of the TrustKeyDTO
	 * @param trustType String
	 * @return void
	 */
	@JsonProperty("trust")
	public void setTrustType(String theTrustType) {
		this.trustType = theTrustType;
	}
	
	/**
	 * This method returns the keysType of the TrustKeyDTO
	 * @return keysType string
	 */
	@JsonProperty("keystype")
	public String getKeysType() {
		return keysType;
	}
	
	/**
	 * This method sets the keysType of the TrustKeyDTO
	 * @param keysType string
	 * @return void
	 */
	@JsonProperty("keystype")
	public void setKeysType(String keysType) {
		// READ_ONLY affects only the Swagger model. Jackson still reads "keystype" and "keys" from
		// input through these setters.
		this.keysType = keysType;
	}
	
	/**
	 * This method returns the keys of the TrustKeyDTO
	 * @return keys string
	 */
	@JsonProperty("keys")
	public String getKeys() {
		return keys;
	}
	
	/**
	 * This method sets the keys of the TrustKeyDTO
	 * @param keys string
	 * @return void
	 */
	@JsonProperty("keys")
	public void setKeys(String keys) {
		this.keys = keys;
	}


	/**
	 * This method returns the List of KeyIdentifierDTOs
	 * @return the list of KeyIdentifierDTO objects
	 */
	@JsonProperty("keyidentifiers")
	public List<KeyIdentifierDTO> getKeyIdentifiers() {
		// Key identifiers are either fetched from mdurl or added by hand. The list is returned by
		// reference.
		return keyIdentifiers;
	}

	/**
	 * This method sets the List of KeyIdentifierDTOs
	 * @param The List of KeyIdentifierDTO objects
	 * @return void
	 */
	@JsonProperty("keyidentifiers")
	public void setKeyIdentifiers(List<KeyIdentifierDTO> keyIdentifiers) {
		this.keyIdentifiers = keyIdentifiers;
	}
	
}
