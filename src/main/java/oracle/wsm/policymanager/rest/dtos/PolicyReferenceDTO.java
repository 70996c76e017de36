/*
 * Represents one policy attachment inside a policy set: the policy URI, an enabled or disabled
 * status, source and category labels, and the config overrides scoped to this attachment alone.
 * PolicySetDTO holds a list of these. A policy set document therefore nests each reference, and
 * each reference can carry its own list of ConfigOverrideDTO objects. Null fields, including an
 * omitted status, are dropped on output.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value="PolicyReference", description="PolicyReference model object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class PolicyReferenceDTO extends BaseDTO {

	@ApiModelProperty(name = "uri", value = "URI of a policy attached or to be attached to a named PolicySet",
			required = true, example ="oracle/wss_username_token_service_policy")
	private String uri;

	/**
	 * The enabled default for an omitted status is not set here; the field simply stays null until
	 * something assigns it.
	 */
	@ApiModelProperty(name = "status", value = "The status indicating if the policy attachment is in "
			+ "effective, it is effective if the status is enabled, is ineffective otherwise. "
			+ "If it is omitted during creation, it is treated as enabled.", required = false,
			example ="enabled", allowableValues = "enabled, disabled")
	private String status;
	@ApiModelProperty(name = "source", value = "Source that indicates if its Global or Tenant ", required = false)
	private String source;

	@ApiModelProperty(name = "configOverrides", value = "A list of ConfigOverrides that "
			+ "apply to this particular PolicyReference (also called policy attachment) only.", required = false)

	private List<ConfigOverrideDTO> configOverrides;

	@JsonProperty("uri")
	public String getUri() {
		return uri;
	}
	@JsonProperty("uri")
	public void setUri(String theUri) {
		this.uri = theUri;
	}

	@JsonProperty("status")
	public String getStatus() {
		return status;
	}
	@JsonProperty("status")
	public void setStatus(String theStatus) {
		this.status = theStatus;
	}

	@JsonProperty("configOverrides")
	public List<ConfigOverrideDTO> getConfigOverrides() {
		return configOverrides;
	}
	@JsonProperty("configOverrides")
	public void setConfigOverrides(List<ConfigOverrideDTO> cors) {
		this.configOverrides = cors;
	}
	
	@JsonProperty("source")
	public String getSource() {
		return source;
	}
	@JsonProperty("source")
	public void setSource(String theSource) {
		this.source = theSource;
	}	
	
	/**
	 * Category has no Swagger annotation, so it gets no description text in the model. Jackson
	 * still reads and writes it through the accessors below, and it is omitted from output when
	 * null.
	 */
	private String category;
	
	@JsonProperty("category")
	public String getCategory() {
		return this.category;
	}
	@JsonProperty("category")
	public void setCategory(String theCategory) {
		this.category = theCategory;
	}


}
