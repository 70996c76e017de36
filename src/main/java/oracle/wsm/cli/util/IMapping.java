package oracle.wsm.cli.util;

import java.io.IOException;
import java.util.Map;

import javax.xml.bind.JAXBException;

import oracle.wsm.cli.CommandLineException;
import oracle.wsm.policy.parser.PolicyParseFailedException;
import oracle.wsm.policy.parser.PolicySerializationFailedException;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * Document mapping interface.
 */
public interface IMapping {
    /**
     * Returns a map of mapped (or migratable) assertion parameters.
     * @return map of mapped attributes
     */
    Map<String, String> generateMapping() throws JAXBException, IOException, PolicyParseFailedException, CommandLineException; 
    
    /**
     * Updates the wrapped document using the overrridden migratable properties.
     * @param overrideMap the list of override properties
     * @param currentDomain the current domain
     * @return the wrapped document string
     * @throws JAXBException 
     * @throws PolicySerializationFailedException 
     * @throws PolicyParseFailedException 
     */
    String  overrideMapping(Map<String, String> overrideMap, ResourcePattern currentDomain) throws JAXBException, PolicyParseFailedException, PolicySerializationFailedException, CommandLineException;
}
