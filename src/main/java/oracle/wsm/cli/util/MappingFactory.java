package oracle.wsm.cli.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.wsm.policy.parser.impl.DeSerializerUtil;
import oracle.wsm.resmgmt.ResourceModel;

import org.w3c.dom.Document;

/**
 * A factory for creating mapping documents.
 */
public abstract class MappingFactory {
    /** The class information. */
    private final static String CLASSNAME = MappingFactory.class.getName();

    /** The logger. */
    private final static Logger LOGGER = Logger.getLogger(CLASSNAME);

    /** The map of factory QNames to Mapping Factories. */
    private static final Map<QName, MappingFactory> FACTORIES = new HashMap<QName, MappingFactory>();

    // Load the factories
    static {
        // Load the known factories.
        loadFactory(new AssemblyMapping());
        // Built-in factories are registered before ServiceLoader providers. The first factory for
        // a QName wins, so a provider cannot replace a built-in mapping for the same root element.
        loadFactory(new PolicyMapping());
        loadFactory(new ResourceMapping());
        loadFactory(new PolicySetMapping());
        loadFactory(new PropertyMapping());

        // Load any new factories.
        ServiceLoader<MappingFactory> loader = ServiceLoader.load(MappingFactory.class);
        // Iterating instantiates each provider. A provider that cannot be loaded throws
        // ServiceConfigurationError, which surfaces from this static block as
        // ExceptionInInitializerError.
        for (MappingFactory factory : loader) {
            loadFactory(factory);
        }
    }
    
    /** The abstract factory method. */
    public abstract IMapping createInstance(Document document, Map<String, ResourceModel> models,List<String> messages);
       
    /**
     * Retrieves (or obtains) the document’s QName.
     * @return The document’s QName.
     */
    public abstract QName getDocumentQName();

    /**
     * Loads the specified mapping factory.
     * @param factory The factory.
     */
    private static void loadFactory(MappingFactory factory) {
        // Determine if the factory is a duplicate.
        QName documentQName = factory.getDocumentQName();
        // Registration is first-come: a later factory with an equal QName is only logged and
        // discarded.
        if (FACTORIES.containsKey(documentQName)) {
            // Report the ignored duplicate.
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "Duplicate factory " + factory.getClass().getName() + " ignored for documents with qualified name \""
                        + documentQName + "\".");
            }
        } else {
            // Add the factory mapping.
            FACTORIES.put(documentQName, factory);

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "Factory " + factory.getClass().getName() + " added for documents with qualified name \"" + documentQName + "\".");
            }
        }

    }
    
    /**
     * Retrieves (or creates) a mapping document for a given document.
     * @param document  The document.
     * @param models model list with model names (key) and resource models (value)
     * @param messages the list of messages
     * @return mapping document, or null if no factory handles the document
     */
    public static IMapping createMappingDocument( Document document, Map<String, ResourceModel> models, List<String> messages) {
        IMapping mappingDocument = null;
        // Lookup uses the root element's namespace and local name. A root with no registered
        // factory yields null, which callers must handle.
        QName nodeName = DeSerializerUtil.getQName(document.getDocumentElement());
        MappingFactory factory = FACTORIES.get(nodeName);
        if (null != factory) {
            // Delegate mapping creation to the mapping factory.
            mappingDocument = factory.createInstance(document, models, messages);
        }
        return mappingDocument;
    }

}
