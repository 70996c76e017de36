/*
 * Holds a single name-ID attribute name, on top of whatever TokenAttributeBaseDTO contributes,
 * read and written under the JSON key nameidAttribute.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value="NameId", description="NameId Model Object")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class NameIdDTO extends TokenAttributeBaseDTO {
	
	@ApiModelProperty(name = "name", value = "Name of a NameId", required = true, example = "myTokenAttributeName1")

	private String nameIdAttr;
	
	/**
	 * Jackson uses nameidAttribute from these annotations. The name in the ApiModelProperty above
	 * affects only the Swagger description.
	 */
	@JsonProperty("nameidAttribute")
	public String getNameIdAttr() {
		return this.nameIdAttr;
	}
	
	@JsonProperty("nameidAttribute")
	public void setNameIdAttr(String theNameIdAttr) {
		this.nameIdAttr = theNameIdAttr;
	}	

}
