/*
 * Top-level model for a policy set: a named rule that attaches policies to the policy subjects of
 * one type whose characteristics match a scope expression. Besides its identity fields it carries
 * two lists. The policyReferences list holds the attached policies. The configOverrides list holds
 * overrides that apply across all of those references, while each PolicyReferenceDTO can carry
 * overrides for itself alone. Jackson builds and writes the whole tree through the annotated
 * accessors and leaves out any null field or list.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value="PolicySet", description="PolicySet Model Object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class PolicySetDTO extends BaseDTO {
	
	/**
	 * The name is documented as the set's unique identifier, but this class performs no uniqueness
	 * check.
	 */
	@ApiModelProperty(name = "name", value = "Name of a PolicySet. It is a unique identifier used to "
			+ "identify a PolicySet", required = true, example = "myPolicySet1")
	private String name;
	/**
	 * The type is one free-text string. The long allowableValues list only feeds Swagger, and a
	 * value outside it is stored unchanged.
	 */
	@ApiModelProperty(name = "type", value = "The type of policy subject to which the policy set applies. "
			+ "The type of policy subject must be one of the allowable values.", required = true, example = "ws-service",
			allowableValues ="sca-component,sca-reference,sca-rest-reference,sca-rest-service,"
					+ "sca-service,sca-jca-service,sca-jca-reference,ws-service,ws-client,ws-connection,"
					+ "ws-callback,job-callback,job-invoke,job-rest-invoke,job-rest-service,rest-connection,"
					+ "rest-client,rest-resource,business-jca-service,business-rest-service,business-service,"
					+ "proxy-jca-service,proxy-rest-service,proxy-service")
	private String type;
	/**
	 * A scope such as Domain('base_domain') and Application('app*') combines two functions with
	 * and. In that example, the wildcard lets app* match any application name beginning with app.
	 * The whole expression is kept as one unparsed string.
	 */
	@ApiModelProperty(name = "scope", value = "Expression that represents the scope of resources to which "
			+ "the policy set will be attached. The scope expression must conform to function format <function>('<argument>') "
			+ "where function determines the characteristics for the policy subject. "
			+ "example:\"Domain('base_domain')\". A function could be one of the following listed in the allowable values. "
			+ "Each function may appear only once, but multiple functions can be provided by separating them with the "
			+ "standard \"and\" operator. Each function accepts a single argument which must be provided and this argument "
			+ "will be interpreted as a string that would be matched against the corresponding characteristic of the policy subject. "
			+ "The special character \"*\" may be used as wildcard character to indicate that any number of characters "
			+ "may occur in its place and this character may occur any number of times and at any position within "
			+ "the argument string. Example: Domain('*')", required = true, example = "Domain('*')",
			allowableValues ="Domain('expression'),Application('expression'),Partition('expression'),"
					+ "Module('expression'),Composite('expression'),Jobname('expression'),Path('expression'),Reference('expression'),"
					+ "Service('expression'),Component('expression'),Port('expression'),EJBName('expression'),"
					+ "PortType('expression')")
	private String scope;
	@ApiModelProperty(name = "description", value = "Description of a PolicySet", required = false, example = "This is the policy set one")
	private String description;
	/**
	 * As with PolicyReferenceDTO, enabled is the documented default for an omitted status, but
	 * this field stays null when no value arrives.
	 */
	@ApiModelProperty(name = "status", value = "Status of a PolicySet that specifies whether a PolicySet is enabled. "
			+ "If you omit it during creation, the PolicySet is enabled.",
			example ="enabled", allowableValues = "enabled, disabled", required = false)
	private String status;
	/**
	 * Like scope, the constraint is kept as a single string such as
	 * HTTPHeader('VIRTUAL_HOST_TYPE', 'external'). Its syntax is not parsed or checked in this
	 * class.
	 */
	@ApiModelProperty(name = "constraint", value = "Constraint of a PolicySet, it can have a constraint set "
			+ "against http request header, for now we have VIRTUAL_HOST_TYPE and its value can be either external or internal.",
			example = "HTTPHeader('VIRTUAL_HOST_TYPE', 'external')",
			allowableValues = "HTTPHeader(\"VIRTUAL_HOST_TYPE\": \"external\"), HTTPHeader(\"VIRTUAL_HOST_TYPE\": \"internal\")",
			required = false)
	private String constraint;
	
	/**
	 * A null list is omitted from the JSON, while an empty list is still written as []. The setter
	 * stores the caller's list reference as is.
	 */
	@ApiModelProperty(name = "policyReferences", value = "PolicyReference sub objects of a PolicySet. This is a list of "
			+ "all the PolicyReferences of a PolicySet. A PolicyReference is the same as a policy attachement. ", required = false)

	private List<PolicyReferenceDTO> policyReferences;
	
	/**
	 * These overrides apply to the whole set. Overrides meant for a single attachment go in that
	 * PolicyReferenceDTO's own configOverrides list, which uses the same JSON key one level down.
	 */
	@ApiModelProperty(name = "configOverrides", value = "ConfigOverride sub objects of a PolicySet. This is a list of "
			+ "all the unscoped ConfigOverride of a PolicySet. These override properties are not scoped to a specific "
			+ "PolicyReference; they should apply to all PolicyReferences.", required = false)
	
	private List<ConfigOverrideDTO> configOverrides;
	
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	@JsonProperty("name")
	public void setName(String theName) {
		this.name = theName;
	}

	@JsonProperty("type")
	public String getType() {
		return type;
	}
	@JsonProperty("type")
	public void setType(String theType) {
		this.type = theType;
	}

	@JsonProperty("scope")
	public String getScope() {
		return scope;
	}
	@JsonProperty("scope")
	public void setScope(String theScope) {
		this.scope = theScope;
	}
	

	@JsonProperty("description")
	public String getDescription() {
		return description;
	}
	@JsonProperty("description")
	public void setDescription(String theDescription) {
		this.description = theDescription;
	}	

	@JsonProperty("status")
	public String getStatus() {
		return status;
	}
	@JsonProperty("status")
	public void setStatus(String theStatus) {
		this.status = theStatus;
	}

	@JsonProperty("constraint")
	public String getConstraint() {
		return constraint;
	}
	@JsonProperty("constraint")
	public void setConstraint(String theConstraint) {
		this.constraint = theConstraint;
	}

	/**
	 * The getter returns the stored list, not a copy, so edits made through it change this object
	 * and whatever is serialized from it.
	 */
	@JsonProperty("policyReferences")
	public List<PolicyReferenceDTO> getPolicyReferences() {
		return policyReferences;
	}
	@JsonProperty("policyReferences")
	public void setPolicyReferences(List<PolicyReferenceDTO> prs) {
		this.policyReferences = prs;
	}	
	
	@JsonProperty("configOverrides")
	public List<ConfigOverrideDTO> getConfigOverrides() {
		return configOverrides;
	}
	@JsonProperty("configOverrides")
	public void setConfigOverrides(List<ConfigOverrideDTO> cors) {
		this.configOverrides = cors;
	}	
}
