package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A configuration override of a policy set or of one of its policy references: a property name
 * and the value it takes there.
 */
@ApiModel(value = "ConfigOverride", description = "ConfigOverride Model Object")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigOverrideDTO extends BaseDTO {

  @ApiModelProperty(name = "name", value = "Name of the overridden property", required = true, example = "reference.priority")
  private String name;

  @ApiModelProperty(name = "value", value = "Value the property takes", required = true, example = "1")
  private String value;

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("value")
  public String getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(String value) {
    this.value = value;
  }
}
