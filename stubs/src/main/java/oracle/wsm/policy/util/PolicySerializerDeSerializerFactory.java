package oracle.wsm.policy.util;

import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.parser.impl.PolicySerializer;

/**
 * Stand-in for the policy manager's factory of document readers and writers. The number names a
 * serialization format; the stand-in has a single XML format, so every number gives the same
 * reader and writer.
 */
public class PolicySerializerDeSerializerFactory {

  private static final PolicySerializer SERIALIZER = new PolicySerializer();

  private PolicySerializerDeSerializerFactory() {
  }

  public static IPolicyReader getPolicyReader(int format) {
    return SERIALIZER;
  }

  public static IPolicyWriter getPolicyWriter(int format) {
    return SERIALIZER;
  }
}
