/*
 * Carries how to locate a token issuer: either a base URL or an explicit discovery URL, plus a
 * client credential key and a tenant that the documentation ties to one issuer kind only. The
 * class just holds the four strings. The either-or rule between the two URLs is stated in the
 * Swagger text and not enforced here, so both may arrive null or both may be set.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="DiscoveryInfo", description="DiscoveryInfo Model Object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class DiscoveryInfoDTO extends BaseDTO {
	
	/**
	 * Stored as a plain String with no URL parsing here, so a malformed value passes through
	 * unchanged to whatever consumes this DTO.
	 */
	@ApiModelProperty(name = "baseUrl", value = "URL of the Issuer, "
			+ "must be in the form of a URL. It is required only if "
			+ "discoveryUrl is not set.")
	
	private String baseUrl;
	
	@ApiModelProperty(name = "discoveryUrl", value = "URL that indicates where to discover the Issuer, "
			+ "must be in the form of a URL. It is required only if "
			+ "baseUrl is not set.")

	private String discoveryUrl;
	
	
	/**
	 * The credential key and tenant are independent nullable strings, and nothing here requires
	 * one whenever the other is present.
	 */
	@ApiModelProperty(name = "idcsClientCsfkey", value = "IDCS Client csf-key, only valid if Issuer is IDCS")
	
	private String idcsClientCsfkey;	
	
	@ApiModelProperty(name = "idcsClientTenant", value = "IDCS Client tenant, only valid if Issuer is IDCS")
	
	private String idcsClientTenant;	
	
	
	@JsonProperty("baseUrl")
	public String getBaseUrl() {
		return this.baseUrl;
	}

	@JsonProperty("baseUrl")
	public void setBaseUrl(String theBaseUrl) {
		this.baseUrl = theBaseUrl;
	}
	
	@JsonProperty("discoveryUrl")
	public String getDiscoveryUrl() {
		return this.discoveryUrl;
	}

	@JsonProperty("discoveryUrl")
	public void setDiscoveryUrl(String theDiscoveryUrl) {
		this.discoveryUrl = theDiscoveryUrl;
	}	
	
	@JsonProperty("idcsClientCsfkey")
	public String getIdcsClientCsfkey() {
		return this.idcsClientCsfkey;
	}

	@JsonProperty("idcsClientCsfkey")
	public void setIdcsClientCsfkey(String theIdcsClientCsfkey) {
		this.idcsClientCsfkey = theIdcsClientCsfkey;
	}
	
	@JsonProperty("idcsClientTenant")
	public String getIdcsClientTenant() {
		return this.idcsClientTenant;
	}

	@JsonProperty("idcsClientTenant")
	public void setIdcsClientTenant(String theIdcsClientTenant) {
		this.idcsClientTenant = theIdcsClientTenant;
	}
		
	
	
}
