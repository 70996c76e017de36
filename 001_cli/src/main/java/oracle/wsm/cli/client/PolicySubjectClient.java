package oracle.wsm.cli.client;

import java.util.List;
import javax.management.MBeanServerConnection;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.ISessionClient;
import oracle.wsm.cli.modifier.Modifier;
import oracle.wsm.metadata.model.PolicySubjectDefinition;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.IDocumentManager;

public class PolicySubjectClient implements ISessionClient {
  public PolicySubjectClient(IDocumentManager arg0, MBeanServerConnection arg1) {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> displayAvailablePolicySet(boolean arg0, boolean arg1) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> displayAvailablePolicySet(ResourcePattern arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> displayAvailablePolicySet(PolicySubjectDefinition arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> displayEffectivePolicySet(boolean arg0, boolean arg1) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> displayEffectivePolicySet(ResourcePattern arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> displayEffectivePolicySet(PolicySubjectDefinition arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> listPolicySubjects(String arg0, String arg1, String arg2, boolean arg3, boolean arg4) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> selectPolicySubject(ResourcePattern arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> selectPolicySubject(String arg0, String arg1, String arg2) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> abort() {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> commit() throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> commit(boolean arg0) throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public List<String> describe() {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public Modifier getActiveModifier() throws CommandLineException {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public String getContext() {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
  public boolean isActive() {
    throw new UnsupportedOperationException("pending: Policy subjects: select, list, attach, and available and effective policy sets");
  }
}
