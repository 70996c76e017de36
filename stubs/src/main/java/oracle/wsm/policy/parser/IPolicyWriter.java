package oracle.wsm.policy.parser;

import java.io.Writer;

import javax.xml.bind.JAXBException;

import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.schema.orawsp.WsmAssembly;
import oracle.wsm.policy.schema.sca11.PolicySet;

/**
 * Stand-in for the policy manager's document writer: it writes policies, policy sets and assembly
 * documents as XML text.
 */
public interface IPolicyWriter {

  String writeWsmAssembly(WsmAssembly assembly) throws JAXBException;

  /** Writes a policy read by an IPolicyReader, with the changes made to its model. */
  void writePolicy(IPolicy policy, Writer writer) throws PolicySerializationFailedException;

  String write(PolicySet policySet) throws JAXBException;
}
