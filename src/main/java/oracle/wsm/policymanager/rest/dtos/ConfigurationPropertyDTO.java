/*
 * Serializable view of one system-defined configuration property: its name, category, list of
 * string values, and where the current value came from. Jackson maps each field through its
 * annotated getter and setter pair. Because of NON_NULL, any field left null, such as source on an
 * update request, is dropped from output. Swagger reads the field annotations to document the
 * model.
 */
package oracle.wsm.policymanager.rest.dtos;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value="ConfigurationProperty", description="ConfigurationProperty model object.")
@JsonInclude(JsonInclude.Include.NON_NULL)

public class ConfigurationPropertyDTO  extends BaseDTO {
	@ApiModelProperty(name = "name", value = "Name of a system predefined configuration property or properties. It is unique within a category. Names of properties and their values are predefined by the system, users cannot add or remove configuration properties; they can modify them by either overwriting the default values or reverting overwritten values back to the system original default. ",
			example="agent.clock.skew", required = true)
	private String name;

	/**
	 * Category is held as free text. The allowableValues list in the annotation only feeds Swagger
	 * documentation; nothing in this class checks a value against it.
	 */
	@ApiModelProperty(name = "category", value = "Category of a configuration property. This field is set automatically by the system when default configuration properties are set users cannot modify the value of this field.",
			allowableValues = "Agent,BeanAccessor,ConfigManager,DigestLoginModule,Identity,IssuedToken,KerberosLoginModule,KeystoreConfig,SAML2LoginModule,SAMLLoginModule,TokenIssuerTrust,SecureConversation,STSConfig,SubjectProperties,UsernameAssertionLoginModule,WSSDigestLoginModule,X509LoginModule")
	private String category;
	
	/**
	 * Each value is a String, so a numeric setting such as 5000 travels as the one-element list
	 * ['5000']. The getter returns the stored list reference, so changes made through it alter
	 * this object. An empty list is still written, because NON_NULL drops only null.
	 */
	@ApiModelProperty(name = "values", value = "A list of values of a configuration property, default value is given by the system, one can override with new value by calling PUT method.",
			example="['5000']", required = true)
	private List<String> values;
	
	/**
	 * Source is a label the system reports back. A request that leaves it null produces no source
	 * key when this object is written out again.
	 */
	@ApiModelProperty(name = "source", value = "This feild is set automatically by the system. "
			+ "Users do not modify the value of this field"
			+ "during updating a property value. "
			+ "If the property has the system default value then it shows as 'default' "
			+ "otherwise this field shows the domain context which property value is being reset. "
			+ "Domain context is composed of /{platformName}/{domainName}.")
	private String source;

	/**
	 * Each field is bound by a getter and a setter annotated with the same key, so a key change
	 * has to be made in both places together.
	 */
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	@JsonProperty("name")
	public void setName(String theName) {
		this.name = theName;
	}

	@JsonProperty("values")
	public List<String> getValues() {
		return values;
	}
	@JsonProperty("values")
	public void setValues(List<String> theValues) {
		this.values = theValues;
	}

	@JsonProperty("source")
	public String getSource() {
		return source;
	}
	@JsonProperty("source")
	public void setSource(String theSource) {
		this.source = theSource;
	}

	@JsonProperty("category")
	public String getCategory() {
		return category;
	}
	@JsonProperty("category")
	public void setCategory(String theCategory) {
		this.category = theCategory;
	}

}
