package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A token attribute of a TokenAttributeRule: its name plus the filter and mapping of its base
 * class.
 */
@ApiModel(value = "TokenAttribute", description = "TokenAttribute Model Object")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenAttributeDTO extends TokenAttributeBaseDTO {

  @ApiModelProperty(name = "name", value = "Name of a TokenAttribute", required = true, example = "myTokenAttributeName1")
  private String name;

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }
}
