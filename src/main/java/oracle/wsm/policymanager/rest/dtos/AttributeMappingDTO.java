/*
 * Jackson-mapped pair of user attribute names, exchanged as the JSON keys userAttribute and
 * userMappingAttribute and described to Swagger as the AttributeMapping model. Because of
 * NON_NULL, a field left null is dropped from the JSON that is written.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="AttributeMapping", description="AttributeMapping Model Object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class AttributeMappingDTO extends BaseDTO {
	
	@ApiModelProperty(name = "userAttribute", value = "User attribute", required = true, example = "myUserAttr1")

	private String userAttr;
	
	@ApiModelProperty(name = "userMappingAttribute", value = "User mapping attribute.", required = true, example = "myUserMappingAttr1")

	private String userMappingAttr;

	/**
	 * The JSON key comes from this annotation, not from the Java property name, so renaming the
	 * getter leaves the wire format unchanged. The getter and setter must carry the same key, or
	 * reading and writing would use different names.
	 */
	@JsonProperty("userAttribute")
	public String getUserAttr() {
		return this.userAttr;
	}
	
	@JsonProperty("userAttribute")
	public void setUserAttr(String theUserAttr) {
		this.userAttr = theUserAttr;
	}	

	@JsonProperty("userMappingAttribute")
	public String getUserMappingAttr() {
		return this.userMappingAttr;
	}
	
	@JsonProperty("userMappingAttribute")
	public void setUserMappingAttr(String theUserMappingAttr) {
		this.userMappingAttr = theUserMappingAttr;
	}	

}
