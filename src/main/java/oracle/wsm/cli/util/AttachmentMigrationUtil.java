package oracle.wsm.cli.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.metadata.mbean.IPolicyApplicationMBean;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.parser.IPolicyReader;
import oracle.wsm.policy.parser.IPolicyWriter;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.sca11.PolicySet;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.PolicySerializerDeSerializerFactory;
import oracle.wsm.policymanager.IAlgorithmProcessor;

/**
 * Utility class to help processing the migration of the local references.
 * 
 */
public class AttachmentMigrationUtil {

  private static final IPolicyReader READER =
      PolicySerializerDeSerializerFactory.getPolicyReader(1);
  private static final IPolicyWriter WRITER =
      PolicySerializerDeSerializerFactory.getPolicyWriter(2);

  /**
   * Detach the provided policy reference from the given subject.
   * 
   * @param application the policy application associated with the current subject
   * @param subjectIdentifier the subject used to detach the reference
   * @param reference the reference to be detached
   * @throws CommandLineException if the policy set cannot be built
   * @throws IOException if the operation cannot be executed
   * @throws JAXBException if the policy set cannot be built
   */
  public static void detachPolicyReference (IPolicyApplicationMBean application,
      String subjectIdentifier, PolicyReference reference) throws CommandLineException,
      IOException, JAXBException {
    // Only the first local reference with the same URI and equal override properties is removed.
    String localPolicySet = application.getLocalPolicySet(subjectIdentifier);
    PolicySet ps = unmarshallPolicySet(localPolicySet);
    for (Object obj : ps.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      if (!(obj instanceof PolicyReference)) {
        continue;
      }
      PolicyReference localRef = (PolicyReference)obj;
      if (localRef.getURI().equals(reference.getURI()) &&
          localRef.getOverrideProperty().equals(reference.getOverrideProperty())) {
        // The loop breaks right after the removal, so the iterator is never advanced over the
        // changed list.
        ps.getPolicySetReferenceOrIntentMapOrPolicyReference().remove(obj);

        // save the local policy set
        String updatedPolicySet = marshall(ps);
        // The local policy set is saved only when a match was found; with no match nothing is
        // written and no error is raised.
        application.setLocalPolicySet(subjectIdentifier, updatedPolicySet);
        break;
      }
    }
  }

  /**
   * Build display messages with regard to the provided effective and local policy sets.
   * Only feasible references will be returned.
   * 
   * @param algorithmProcessor the processor used to calculate the effective policies
   * @param subjectPattern the subject pattern
   * @param effectivePolicySet the effective policy set
   * @param localPolicySet the local policy set
   * @param detachablePolicies the list of detachable global references
   * @return the display messages
   * @throws RemoteException if the call to the remote algorithm processor fails
   * @throws CommandLineException if the policy set cannot be built
   * @throws IOException if the operation cannot be executed
   * @throws URISyntaxException if the effective policies cannot be calculated
   */
  @SuppressWarnings ("deprecation")
  public static List<String> findDetachablePolicyReferences (IAlgorithmProcessor algorithmProcessor,
      String subjectPattern, String effectivePolicySet, String localPolicySet,
      List<PolicyReference> detachablePolicies) throws RemoteException, CommandLineException,
      IOException, URISyntaxException {

    // Each reference in an unconstrained child set is rendered. An enabled local reference is
    // previewed without its local attachment and is added to detachablePolicies when a global
    // reference would then apply.
    List<String> messages = new ArrayList<String>();
    PolicySet eps = unmarshallPolicySet(effectivePolicySet);
    PolicySet lps = unmarshallPolicySet(localPolicySet);

    for (Object subPolSetObj : eps.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      // Child policy sets may appear directly or wrapped in a JAXBElement; anything else is
      // skipped.
      if (!((subPolSetObj instanceof PolicySet) || (subPolSetObj instanceof JAXBElement<?>))) {
        continue;
      }
      PolicySet subPolSet = null;
      if (subPolSetObj instanceof PolicySet) {
        subPolSet = (PolicySet)subPolSetObj;
      } else {
        JAXBElement<?> childElem = (JAXBElement<?>)subPolSetObj;
        if (!(childElem.getValue() instanceof PolicySet)) {
          continue;
        }
        subPolSet = (PolicySet)childElem.getValue();
      }

      // Only PolicySet with no constraint can contain reference to be detached
      if (!subPolSet.getConstraint().isEmpty()) {
        continue;
      }

      // we are at the level of the detachable policy set, we need to review each reference
      int referenceCount = 0;
      for (Object object : subPolSet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
        if (object instanceof PolicyReference) {
          ++referenceCount;
          PolicyReference reference = (PolicyReference)object;
          // A "#direct" source marks a local attachment; any other source is a global one and is
          // rendered as it is.
          if ("#direct".equals(reference.getSource())) {

            // print the local reference to be detached
            renderDirectReference(reference, referenceCount, messages);

            // Compared case-insensitively; disabled local references are listed but never become
            // detachable.
            if (IPolicyReference.STATUS.enabled.toString().equalsIgnoreCase(reference.getStatus())) {

              // render the effective associated policy for this local detachable reference
              for (Object localObj : lps.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
                if (localObj instanceof PolicyReference) {
                  PolicyReference localReference = (PolicyReference)localObj;
                  // Here the local reference is matched by URI alone, not by its overrides.
                  if (localReference.getURI().equals(reference.getURI())) {

                    // we need to preview the effective policies by detached the local reference
                    // from the policy application with the current subject
                    PolicySet previewLPS = lps.clone();
                    previewLPS.getPolicySetReferenceOrIntentMapOrPolicyReference()
                              .remove(localObj);

                    // Compute the effective policy sets based on the current local policies
                    String previewEPS =
                        algorithmProcessor.calculateEffectivePolicies(subjectPattern,
                            marshall(previewLPS));

                    PolicyReference globalRef =
                        retrieveEffectiveGlobalReference(unmarshallPolicySet(previewEPS),
                            reference);
                    // With no global reference in the preview, the reference is not detachable and
                    // the next local reference with the same URI is tried.
                    if (null != globalRef) {

                      // we need to check whether this reference is already effectively part of the
                      // policy set
                      boolean isFound = false;
                      // Avoids rendering a global reference twice when this child set already
                      // shows it.
                      for (Object obj : subPolSet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
                        if (!(obj instanceof PolicyReference)) {
                          continue;
                        }

                        PolicyReference effectiveGlobalRef = (PolicyReference)obj;
                        if (!"#direct".equals(effectiveGlobalRef.getSource())) {
                          if (effectiveGlobalRef.equals(globalRef)) {
                            isFound = true;
                            break;
                          }
                        }

                      }
                      if (!isFound) {
                        ++referenceCount;
                        renderGlobalReference(globalRef, referenceCount, messages);
                      }
                      // Recorded even when the global reference was already shown; the break ends
                      // the search after the first local reference that yields one.
                      detachablePolicies.add(reference);
                      break;
                    }

                  }
                }
              }
            }
          } else {
            renderGlobalReference(reference, referenceCount, messages);
          }
        }
      }
    }
    return messages;
  }

  /**
   * Returns a string representation of the given PolicySet object.
   * 
   * @param policySet - The policy set to serialize
   * @return the corresponding string
   * @throws CommandLineException if the policy set cannot be serialized
   */
  private static String marshall (PolicySet policySet) throws CommandLineException {
    try {
      return WRITER.write(policySet);
    } catch (JAXBException e) {
      throw new CommandLineException("WSM-15021", e);
    }
  }

  /**
   * Render the local reference.
   */
  private static void renderDirectReference (PolicyReference reference, int count,
      List<String> messages) {
    if (count == 1) {
      messages.add(Formatter.formatMessage("DISPLAY_REFERENCE_1",
          Formatter.formatMessage("MIG_LOCAL_ATTACHMENT_INFO", reference.getURI(),
              reference.getStatus())));
    } else {
      messages.add(Formatter.formatMessage("DISPLAY_REFERENCE_N",
          Formatter.formatMessage("MIG_LOCAL_ATTACHMENT_INFO", reference.getURI(),
              reference.getStatus())));
    }
    // print the overrides
    for (OverridePropertyType property : reference.getOverrideProperty()) {
      messages.add(Formatter.formatMessage("DISPLAY_OVERRIDE", property.getName(),
          property.getValue()));
    }
  }

  /**
   * Render the detachable reference.
   */
  private static void renderGlobalReference (PolicyReference reference, int count,
      List<String> messages) {
    if (count == 1) {
      // The source is shown without its "/policysets/global/" prefix by cutting 19 characters, for
      // example "/policysets/global/abc" shows as "abc".
      messages.add(Formatter.formatMessage("DISPLAY_REFERENCE_1",
          Formatter.formatMessage("MIG_GLOBAL_ATTACHMENT_INFO", reference.getURI(), reference
              .getSource().substring("/policysets/global/".length()),
              reference.getStatus())));
    } else {
      messages.add(Formatter.formatMessage("DISPLAY_REFERENCE_N",
          Formatter.formatMessage("MIG_GLOBAL_ATTACHMENT_INFO", reference.getURI(), reference
              .getSource().substring("/policysets/global/".length()),
              reference.getStatus())));
    }
    // print the overrides
    for (OverridePropertyType property : reference.getOverrideProperty()) {
      messages.add(Formatter.formatMessage("DISPLAY_OVERRIDE", property.getName(),
          property.getValue()));
    }
  }

  /**
   * Retrieve the effective policy reference given the provided local reference. The method
   * traverses the provided effective policy set and extracts the first global reference
   * respecting the provided local reference.
   */
  @SuppressWarnings ("deprecation")
  private static PolicyReference retrieveEffectiveGlobalReference (PolicySet previewEPS,
      PolicyReference reference) {
    // Candidates are tried in order of their appearance: an exact override match first, then a
    // global priority that is better, then equal non-priority overrides.
    for (Object subPolSetObj : previewEPS.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
      if (!((subPolSetObj instanceof PolicySet) || (subPolSetObj instanceof JAXBElement<?>))) {
        continue;
      }

      PolicySet subPolSet = null;
      if (subPolSetObj instanceof PolicySet) {
        subPolSet = (PolicySet)subPolSetObj;
      } else {
        JAXBElement<?> childElem = (JAXBElement<?>)subPolSetObj;
        if (!(childElem.getValue() instanceof PolicySet)) {
          continue;
        }
        subPolSet = (PolicySet)childElem.getValue();
      }

      // Only PolicySet with no constraint can contain reference to be detached
      if (!subPolSet.getConstraint().isEmpty()) {
        continue;
      }

      candidates:
      for (Object polRefObj : subPolSet.getPolicySetReferenceOrIntentMapOrPolicyReference()) {
        if (!(polRefObj instanceof PolicyReference)) {
          continue;
        }

        PolicyReference polRef = (PolicyReference)polRefObj;

        // A candidate must have the same URI and must not be a local attachment.
        if ((polRef.getURI().equals(reference.getURI())) &&
            (!"#direct".equals(polRef.getSource()))) {

          // both references have the same overridden properties => matching global reference is
          // found
          if (polRef.getOverrideProperty().equals(reference.getOverrideProperty())) {
            return polRef;
          }

          // we need to check whether the priority in the global one has a better priority than the
          // local one
          String globalValue = null;
          String localValue = null;
          for (OverridePropertyType property : polRef.getOverrideProperty()) {
            if ("reference.priority".equals(property.getName())) {
              globalValue = property.getValue();
            }
          }
          for (OverridePropertyType property : reference.getOverrideProperty()) {
            if ("reference.priority".equals(property.getName())) {
              localValue = property.getValue();
            }
          }
          // The global reference wins when only it has a priority and that priority is above 0, or
          // when both have one and the local is lower. For example, local 1 and global 5 return
          // the global reference. A non-numeric value throws NumberFormatException.
          if (((localValue == null && (globalValue != null && (Integer.parseInt(globalValue) > 0))) || ((localValue != null &&
              (globalValue != null && (Integer.parseInt(localValue) < Integer
                  .parseInt(globalValue))))))) {
            return polRef;
          }

          // the given reference has overrides that matches the global ones, matching global
          // reference is found
          if (polRef.getOverrideProperty().size() == reference.getOverrideProperty().size()) {
            for (OverridePropertyType localProp : reference.getOverrideProperty()) {
              if ("reference.priority".equals(localProp.getName())) {
                // we have already validated the priority above
                continue;
              }
              boolean isMatchingPropertyFound = false;
              for (OverridePropertyType globalProp : polRef.getOverrideProperty()) {
                if (globalProp.getName().equals(localProp.getName()) &&
                    (globalProp.getValue().equals(localProp.getValue()))) {
                  isMatchingPropertyFound = true;
                }
              }
              if (!isMatchingPropertyFound) {
                continue candidates;
              }

            }
            return polRef;
          }
        }

      }
    }

    // No candidate in any unconstrained child set matched.
    return null;
  }

  /**
   * Returns a PolicySet object initialized from the given string representation.
   * 
   * @param document - The string representation
   * @return the corresponding PolicySet object
   * @throws CommandLineException if the policy set cannot be built
   */
  private static PolicySet unmarshallPolicySet (String document) throws CommandLineException {
    try {
      return READER.parsePolicySet(document);
    } catch (JAXBException e) {
      throw new CommandLineException("WSM-15022", e);
    }
  }
}
