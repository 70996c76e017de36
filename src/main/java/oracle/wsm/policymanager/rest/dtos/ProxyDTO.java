/*
 * Holds the host and port of a proxy used by a token attribute rule, both as strings mapped to the
 * lower-case JSON keys proxyhost and proxyport.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="Proxy", description="Proxy Model Object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class ProxyDTO extends BaseDTO {
	@ApiModelProperty(name = "proxyhost", value = "The host of a Proxy in a TokenAttributeRule")
	private String proxyHost;
	/**
	 * The port is kept as text, so nothing here checks that it is numeric or within the range 0 to
	 * 65535.
	 */
	@ApiModelProperty(name = "proxyport", value = "The port of a Proxy in a TokenAttributeRule")
	private String proxyPort;


	@JsonProperty("proxyhost")
	public String getProxyHost() {
		return proxyHost;
	}
	@JsonProperty("proxyhost")
	public void setProxyHost(String theProxyHost) {
		this.proxyHost = theProxyHost;
	}

	@JsonProperty("proxyport")
	public String getProxyPort() {
		return proxyPort;
	}
	@JsonProperty("proxyport")
	public void setProxyPort(String theProxyPort) {
		this.proxyPort = theProxyPort;
	}

}
