package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

	/**
	 * Defines a TokenIssuer class which holds the properties of its base class - BaseDTO,
	 * plus issuername, tokentype, enabled, DiscoveryInfoDTO, TrustedKeyDTO, RelyingPartyDTO
	 */
@ApiModel(description = "TokenIssuer Model Object", value = "TokenIssuer")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TokenIssuerDTO extends BaseDTO {
		
		//issuername parameter
		@ApiModelProperty(name = "issuername", required = true, value = "Name of a TokenIssuer." +
				" It is one of the unique identifier used to identify a TokenIssuer", example = "http://abc.com")
		private String issuerName;
		
		//tokentype parameter
		@ApiModelProperty(name = "tokentype", required = true, example = "jwt", 
				value = "Type of the Issuer's token, must be one of the predefine values.", 
				allowableValues = "jwt,saml.hok,saml.sv")
		private String tokenType;
		
		//enabled parameter
		@ApiModelProperty(name = "enabled", example = "true", value = "Indicates if an Issuer is enabled or not.", 
				allowableValues = "true, false")
		private String enabled;
		
		/*
		 * DiscoveryInfo is a wrapper of a singular DiscoveryInfo object
		 */
		@ApiModelProperty(name = "discoveryinfo", value = "The DiscoveryInfo sub object")
		private DiscoveryInfoDTO discoveryInfo;
		
		/*
		 * TrustedKey wrapper of an array of KeyIdentifier objects.
		 */
		@ApiModelProperty(name = "trustedkey", value = "The TrustedKeysub object")
		private TrustedKeyDTO trustedKey;
		
		/*
		 * List of all RelyingParty sub objects
		 */
		@ApiModelProperty(name = "relyingparties", value = "The list of all RelyingParty sub objects")
		private List<RelyingPartyDTO> relyingParties;
		
		/**
		 * This method returns the issuername
		 * @return The issuername of the TokenIssuer
		 */
		@JsonProperty("issuername")
		public String getIssuerName() {
			// The key is "issuername" in lower case. It is one of the values that identify an
			// issuer, but this class does not check it for null or uniqueness.
			return issuerName;
		}
		
		/**
		 * This method sets the issuername
		 * @param the issuername of the TokenIssuer
		 * @return void
		 */
		@JsonProperty("issuername")
		public void setIssuerName(String issuerName) {
			this.issuerName = issuerName;
		}
		
		/**
		 * This method returns the tokentype
		 * @return The tokentype of the TokenIssuer
		 */
		@JsonProperty("tokentype")
		public String getTokenType() {
			// The allowed values jwt, saml.hok and saml.sv are listed only in the Swagger
			// annotation. This getter returns whatever string was set. TrustedKey's mdurl and
			// trust fields are described as valid only for jwt issuers.
			return tokenType;
		}
		
		/**
		 * This method sets the tokentype
		 * @param the tokentype of the TokenIssuer
		 * @return void
		 */
		@JsonProperty("tokentype")
		public void setTokenType(String tokenType) {
			this.tokenType = tokenType;
		}
		
		/**
		 * This method returns if the issuer is enabled
		 * @return enabled String
		 */
		@JsonProperty("enabled")
		public String getEnabled() {
			// Enabled is a String, not a boolean, so any text is kept exactly as sent, including
			// its case. A null leaves the key out of the JSON.
			return enabled;
		}
		
		/**
		 * This method sets the enabled state parameter
		 * @param enabled String
		 * @return void
		 */
		@JsonProperty("enabled")
		public void setEnabled(String enabled) {
			this.enabled = enabled;
		}

		/**
		 * This method returns the DiscoveryInfoDTO
		 * @return the DiscoveryInfoDTO object 
		 */
		@JsonProperty("discoveryinfo")
		public DiscoveryInfoDTO getDiscoveryInfo() {
			return discoveryInfo;
		}

		/**
		 * This method sets the DiscoveryInfoDTO
		 * @param The DiscoveryInfoDTO 
		 * @return void
		 */
		@JsonProperty("discoveryinfo")
		public void setDiscoveryInfo(DiscoveryInfoDTO discoveryInfo) {
			this.discoveryInfo = discoveryInfo;
		}
		
		/**
		 * This method returns the TrustedKeyDTO 
		 * @return the TrustedKeyDTO object
		 */
		@JsonProperty("trustedkey")
		public TrustedKeyDTO getTrustedKey() {
			// The keys "discoveryinfo", "trustedkey" and "relyingparties" are lower case with no
			// separator. Camel-case keys from a client would not match these properties.
			return trustedKey;
		}

		/**
		 * This method sets the TrustedKeyDTO 
		 * @param The TrustedKeyDTO  
		 * @return void
		 */
		@JsonProperty("trustedkey")
		public void setTrustedKey(TrustedKeyDTO trustedKey) {
			this.trustedKey = trustedKey;
		}
		
		/**
		 * This method returns the List of RelyingPartyDTOs
		 * @return the list of RelyingPartyDTO objects
		 */
		@JsonProperty("relyingparties")
		public List<RelyingPartyDTO> getRelyingParties() {
			return relyingParties;
		}

		/**
		 * This method sets the List of RelyingPartyDTOs
		 * @param The List of RelyingPartyDTO objects
		 * @return void
		 */
		@JsonProperty("relyingparties")
		public void setRelyingParties(List<RelyingPartyDTO> relyingParties) {
			// The list reference is kept as passed, not copied.
			this.relyingParties = relyingParties;
		}
		
	}
