package com.oracle.cie.domain.xml.jvmconfig;

/**
 * Stand-in for the domain tooling's topology profile: COMPACT domains keep the policy repository in
 * a folder of files, EXPANDED domains in a database.
 */
public enum TopologyProfileType {
  EXPANDED, COMPACT;
}
