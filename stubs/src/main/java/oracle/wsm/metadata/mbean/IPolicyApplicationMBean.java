package oracle.wsm.metadata.mbean;

import java.io.IOException;

/**
 * Stand-in for the platform type oracle.wsm.metadata.mbean.IPolicyApplicationMBean: only the members that this program calls.
 */
public interface IPolicyApplicationMBean {
  String getLocalPolicySet(String arg0) throws IOException;
  void setLocalPolicySet(String arg0, String arg1) throws IOException;
}
