/**
 * Stand-in for the policy manager's resource schema: the JAXB beans of resource documents (root
 * {@code resource}: models, the platform, the enterprise defaults and registered resources) and of
 * configuration documents (root {@code properties}), all in one namespace with qualified elements
 * and plain attributes.
 */
@XmlSchema(namespace = ResourceMarshaller.SchemaConstants.ORARES_NAMESPACE,
           elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.wsm.resmgmt.schema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

import oracle.wsm.resmgmt.ResourceMarshaller;
