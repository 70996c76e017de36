package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Defines a TokenAttributeBase DTO which holds the properties of its base class - BaseDTO,
 * plus filter, and mapping
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TokenAttributeBaseDTO extends BaseDTO {
	
	//filter parameter
	@ApiModelProperty(name = "filter", required = false, value = "Filter", example = "['filter1', 'filter2']")
	private List<String> filter;
	
	//mapping parameter - AttributeMapping object
	@ApiModelProperty(name = "mapping", required = false, value = "The AttributeMappingsub object")
	private AttributeMappingDTO attributeMapping;
	
	
	/**
	 * This method returns the filter
	 * @return the filter List<String>
	 */
	@JsonProperty("filter")
	public List<String> getFilter() {
		// The list is returned by reference, so a caller's changes to it show in this DTO. A null
		// list is left out of the JSON because of NON_NULL.
		return filter;
	}
	
	/**
	 * This method sets the filter
	 * @param the filter List<String>
	 * @return void
	 */
	@JsonProperty("filter")
	public void setFilter(List<String> filter) {
		this.filter = filter;
	}
	
	/**
	 * This method returns the AttributeMappingSubObject
	 * @return the attributeMapping
	 */
	@JsonProperty("mapping")
	public AttributeMappingDTO getAttributeMapping() {
		return attributeMapping;
	}
	
	/**
	 * This method sets the AttributeMappingSubObject
	 * @param the attrMapping
	 * @return void
	 */
	@JsonProperty("mapping")
	public void setAttributeMapping(AttributeMappingDTO attrMapping) {
		// The JSON key "mapping" binds here, not "attributeMapping". Changing the annotation
		// changes the wire format.
		this.attributeMapping = attrMapping;
	}
}
