/*
 * Turns a WSM assembly document into domain mapping entries, and rewrites the assembly's resource
 * with overridden domain values. createInstance wraps the document in an AssemblyMappingDocument,
 * and getDocumentQName names the assembly element this factory serves. Both generateMapping and
 * overrideMapping parse the document again on each call, and both leave VIRTUAL and PROXY
 * assemblies untouched.
 */
package oracle.wsm.cli.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.schema.orawsp.AssemblyMode;
import oracle.wsm.policy.schema.orawsp.WsmAssembly;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;

/**
 * The mapping factory for assemblies.
 * 
 */
public class AssemblyMapping extends MappingFactory {

  /**
   * The assembly document mapping generator.
   * 
   */
  public static class AssemblyMappingDocument extends DocumentMapping {

    /**
     * The class name.
     */
    private static final String CLASSNAME = AssemblyMappingDocument.class.getName();
    
    /**
     * The Logger handler.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Creates the assembly document mapping.
     * 
     * @param document the associated document
     * @param models  the map of models
     * @param messages the collection of messages produced during command execution
     */
    public AssemblyMappingDocument (Document document, Map<String, ResourceModel> models,
        List<String> messages) {
      super(document, models, messages);
    }

    @Override
    public Map<String, String> generateMapping () throws JAXBException {
      LOGGER.entering(CLASSNAME, "generateMapping");
      try {
        // A fresh parse from the DOM each call means edits made to a parsed assembly elsewhere
        // never reach the document field.
        WsmAssembly assembly = reader.parseWsmAssembly(XMLUtils.marshallDocument(document));
        if ((assembly.getMode() == AssemblyMode.VIRTUAL) ||
            (assembly.getMode() == AssemblyMode.PROXY)) {
          // VIRTUAL and PROXY assemblies give an empty map, so they add no domain keys.
          return new HashMap<String, String>(0);
        }

        // Prepare the domain pattern
        String resourceAttr = assembly.getResource();
        // Narrowing the resource to the DOMAIN subject type drops its other terms, so keys come
        // out as the domain URI, "#" and the lowercased term name.
        ResourcePattern assemblyPattern =
            new ResourcePattern(new ResourcePattern(resourceAttr), ResourcePattern.SubjectType.DOMAIN, false);
        return generateDomainMapping(assemblyPattern);
      } finally {
        // Runs even when parsing throws JAXBException, so entry and exit records stay paired.
        LOGGER.exiting(CLASSNAME, "generateMapping");
      }
    }

    @Override
    public String overrideMapping (Map<String, String> overrideMap, ResourcePattern currentDomain)
        throws JAXBException {
      WsmAssembly assembly = reader.parseWsmAssembly(XMLUtils.marshallDocument(document));
      // When overrideMap and currentDomain are both null, the assembly is written back as parsed.
      if ((assembly.getMode() != AssemblyMode.VIRTUAL) &&
          (assembly.getMode() != AssemblyMode.PROXY) &&
          ((null != overrideMap) || (null != currentDomain))) {
        ResourcePattern resourcePattern = new ResourcePattern(assembly.getResource());
        // overrideMap takes precedence over currentDomain; a domain term whose key is missing from
        // overrideMap is dropped from the rewritten resource.
        String resource = overrideDomainInfo(overrideMap, currentDomain, resourcePattern);
        assembly.setResource(resource);
      }
      return writer.writeWsmAssembly(assembly);
    }
  }

  @Override
  public IMapping createInstance (Document document, Map<String, ResourceModel> models,
      List<String> messages) {
    return new AssemblyMappingDocument(document, models, messages);
  }

  @Override
  public QName getDocumentQName () {
    return PolicyConstants.QNames.ORAWSP_WSM_ASSEMBLY_QNAME;
  }

}
