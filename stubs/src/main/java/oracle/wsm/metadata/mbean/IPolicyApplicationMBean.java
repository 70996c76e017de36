package oracle.wsm.metadata.mbean;

import java.io.IOException;
import java.util.List;

import javax.management.MXBean;

/**
 * Stand-in for the policy MBean of an application deployed on the server: its policy subjects, each
 * known by its resource pattern text (SubjectType, Platform, Domain, Application, Module, Service,
 * Port ...), and the local policy set of each subject, which holds its direct attachments.
 */
@MXBean
public interface IPolicyApplicationMBean {
  /** The subjects that the resource pattern text covers (null: all), in order. */
  List<String> getPolicySubjects(String pattern) throws IOException;

  /** The local policy set (an sca:policySet document) of the subject; IOException for an unknown subject. */
  String getLocalPolicySet(String subject) throws IOException;

  void setLocalPolicySet(String subject, String policySet) throws IOException;
}
