/*
 * Shows and edits one resource's sub-resources, fields, policy references and policy override
 * properties for command-line commands. Most public methods fetch the resource's model from the
 * client and wrap the resource in a ResourceInstance. They refuse to go on unless that instance is
 * of the deployable kind, then change the tree and reassign resource from the instance metadata.
 * registerSubResource and selectSubResource set the selection state: assemblyInstance,
 * subjectResource and the five name fields. The non-deprecated reference and override methods read
 * it and throw WSM-15054 when no subject is set, so one of those two must run first. Output goes
 * through the client's message queue, which many methods flush and return.
 */
package oracle.wsm.cli.modifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.wsm.cli.CommandLineClient;
import oracle.wsm.cli.CommandLineException;
import oracle.wsm.cli.client.RepositoryClient;
import oracle.wsm.cli.util.Formatter;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.schema.orawsp.OverridePropertyType;
import oracle.wsm.policy.schema.wsp15.PolicyReference;
import oracle.wsm.policy.util.PolicyUtil;
import oracle.wsm.resmgmt.ResourceInstance;
import oracle.wsm.resmgmt.ResourceModel;
import oracle.wsm.resmgmt.schema.Description;
import oracle.wsm.resmgmt.schema.Descriptions;
import oracle.wsm.resmgmt.schema.FieldDefinition;
import oracle.wsm.resmgmt.schema.Instance;
import oracle.wsm.resmgmt.schema.Kind;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.SubInstance;
import oracle.wsm.resmgmt.schema.SubModelDefinition;
import oracle.wsm.resmgmt.schema.Term;

/**
 * One object keeps mutable selection state across calls, so it serves a sequence of commands on
 * the same resource. Nothing here is synchronized.
 */
public class ResourceModifier extends Modifier {
    private static final String CLASSNAME = ResourceModifier.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Supplies models, policies, marshalling, scope checks and the message queue that every method
     * writes to.
     */
    private CommandLineClient client = null;
    /**
     * Replaced by the instance metadata after each change that completes. getDocument marshals
     * whatever this holds at the time.
     */
    private Resource resource = null;
    /**
     * The port-level sub-instance that reference and override calls act on. It is set by
     * registerSubResource and by an exact selectSubResource, and cleared by unregisterSubResource
     * or by a listing call to selectSubResource.
     */
    private Instance subjectResource = null;
    /**
     * The module sub-instance picked by selectSubResource. It is kept across calls so that a later
     * call can give only the subject part.
     */
    private SubInstance assemblyInstance = null;
    /**
     * These five names describe the current selection. The two-string register and unregister
     * methods use them when an argument is null, and setResourceField uses moduleType and portType
     * to find the port model.
     */
    private String moduleType = null;
    private String moduleName = null;
    private String portType = null;
    private String serviceName = null;
    private String portName = null;

    /**
     * Sub-model names are split on this text to get a module type. For example, 'WebModule' gives
     * 'Web'; a name without it is returned whole.
     */
    private static final String MODULE_SPLITTER = "Module";

    /**
     * Constructor.
     *
     * @param client the client
     * @param resource the resource
     */
    public ResourceModifier(CommandLineClient client, Resource resource) {
        // No model lookup happens here. The resource is checked against its model only when a
        // method runs.
        this.client = client;
        this.resource = resource;
    }

    /**
     * Queues a readable listing of the resource and returns it. The listing holds the title, name,
     * model, optional localized description, the identity field values and, for deployable
     * resources, each module's tree.
     */
    public List<String> displayResource() throws CommandLineException {
        final String METHOD = "displayResource";
        LOGGER.entering(CLASSNAME, METHOD);
        List<String> messages = null;
        try {
            client.writeMessage("RESOURCE_DISPLAY_TITLE");
            client.writeMessage("LINE_SEPARATOR");
            client.writeMessage("RESOURCE_DISPLAY_NAME", resource.getName());
            client.writeMessage("RESOURCE_MODEL_NAME", resource.getModel());
            //retrieve resource model
            ResourceModel resourceModel = client.retrieveModel(resource.getModel());
            // display resource description if present
            Descriptions resourceDescriptions = resource.getDescriptions();
            if (null != resourceDescriptions) {
                // localizedDescription picks one entry from the set. When it returns null, no
                // description line is written.
                Description resourceDescription = client.getResourceMarshaller().localizedDescription(resourceDescriptions);
                if (null != resourceDescription) {
                    client.writeMessage("RESOURCE_DESCRITPION", resourceDescription.getValue());
                }
            }
            //display top level field info
            for (String fieldName : resourceModel.getIdentityFields()) {
                String fieldValue = null;
                fieldValue = ResourceInstance.getField(resource, fieldName);
                client.writeMessage("RESOURCE_DISPLAY_FIELDS", fieldName, Formatter.formatMessage(fieldValue));
            }
            // display sub-resource details
            ResourceInstance instance = resourceModel.resourceInstance(resource);
            // Sub-resources are shown only for the deployable kind. Other kinds end after the
            // identity fields.
            if (Kind.DEPLOYABLE == instance.getSupportedKind()) {
                List<SubInstance> subResources = resource.getResource();
                List<SubModelDefinition> subModels = resourceModel.getModel();
                // Each sub-resource is paired with the sub-model definition of the same name to
                // learn its term. A sub-resource whose model has no definition is skipped.
                for (SubInstance subResource : subResources) {
                    for (SubModelDefinition subModel : subModels) {
                        if (subModel.getName().equals(subResource.getModel())) {
                            Term term = subModel.getTerm();
                            switch (term) {
                                case MODULE:
                                    // This local moduleType shadows the field of the same name.
                                    // Worked example: 'WebModule' has length 9, so substring(0, 3)
                                    // gives 'Web', which is upper-cased to 'WEB'.
                                    String subModelName = subModel.getName();
                                    // strip the trailing "Module" suffix to get the module type
                                    String moduleType = null != subModelName ? subModelName.substring(0, subModelName.length() -
                                                                                                                  6).toUpperCase() :
                                                        "WEB";
                                    // The whole sub-resource list is passed, not just this module,
                                    // and displaySubResource filters it back to the module named
                                    // here. Service name and type start as null because they
                                    // become known only while descending.
                                    displaySubResource(subResources, subModels, moduleType, subResource.getModel(),
                                                       subResource.getName(), null, null);
                                    break;
                            }
                            
                        }
                    }
                }
                
            }
            // Returns every message queued above in one list.
            messages = client.flushMessages();
        } finally {
            // The exit is logged even when an exception propagates; messages is then still null.
            LOGGER.exiting(CLASSNAME, METHOD, new Object[] { messages });
        }
        return messages;
    }


    /**
     * Recursively prints one module's tree. At each level it pairs sub-instances with same-named
     * sub-model definitions. A MODULE entry continues only if its type, model and name equal the
     * arguments. SERVICE and REFERENCE entries print a header plus module and service lines, and
     * PORT entries print the port line. Each accepted entry then shows its fields and policy
     * references, and its children are visited with the child definitions.
     */
    private void displaySubResource(List<SubInstance> subResources, List<SubModelDefinition> subModels, String moduleType,
                                    String module, String moduleName, String serviceName, String serviceType) {

        // These start from the parent's values. A SERVICE or REFERENCE entry overwrites them
        // before recursing, so its ports are compared against their own service.
        String service = serviceName;
        String porttype = serviceType;
        for (SubInstance subResource : subResources) {
            for (SubModelDefinition subModel : subModels) {
                // Reset for every pair, so only a non-matching MODULE entry is pruned. Entries of
                // any other term always show fields and recurse.
                boolean isValidModule = true;
                if (subModel.getName().equals(subResource.getModel())) {
                    Term subResourceTerm = subModel.getTerm();
                    switch (subResourceTerm) {
                    case MODULE:
                        String subModelName = subModel.getName();
                        String type =
                            null != subModelName ? subModelName.substring(0, subModelName.length() - MODULE_SPLITTER.length()).toUpperCase() : "WEB";
                        // Example: with arguments WEB, 'WebModule' and 'orders', a sibling
                        // 'WebModule' named 'billing' fails the name test and is neither shown nor
                        // descended.
                        if (!moduleType.equals(type) || !module.equals(subResource.getModel()) ||
                            !moduleName.equals(subResource.getName())) {
                            isValidModule = false;
                        }
                        break;
                    case SERVICE:
                        client.writeMessage("LIST_RESOURCE_NEW_LINE");
                        client.writeMessage("SERVICE_SUB_RESOURCE");
                        client.writeMessage("SUB_RESOURCE_TYPE", moduleType);
                        // The module line is marked selected only when selectSubResource chose a
                        // module, no port-level subject is set, and the module type (ignoring
                        // case) and name equal the stored ones.
                        if (null != assemblyInstance && null == subjectResource &&
                            moduleType.equalsIgnoreCase(this.moduleType) && moduleName.equals(this.moduleName)) {
                            client.writeMessage("SUB_RESOURCE_NAME_SELECTED", module, moduleName);
                        } else {
                            client.writeMessage("SUB_RESOURCE_NAME", module, moduleName);
                        }
                        // These become the service type and name passed to the recursion, where
                        // the PORT case compares them with the stored selection.
                        porttype = subResource.getModel();
                        service = subResource.getName();
                        client.writeMessage("SUB_RESOURCE_NAME", porttype, service);
                        break;
                    case REFERENCE:
                        client.writeMessage("LIST_RESOURCE_NEW_LINE");
                        client.writeMessage("REFERENCE_SUB_RESOURCE");
                        client.writeMessage("SUB_RESOURCE_TYPE", moduleType);
                        if (null != assemblyInstance && null == subjectResource &&
                            moduleType.equalsIgnoreCase(this.moduleType) && moduleName.equals(this.moduleName)) {
                            client.writeMessage("SUB_RESOURCE_NAME_SELECTED", module, moduleName);
                        } else {
                            client.writeMessage("SUB_RESOURCE_NAME", module, moduleName);
                        }
                        porttype = subResource.getModel();
                        service = subResource.getName();
                        client.writeMessage("SUB_RESOURCE_NAME", porttype, service);
                        break;
                    case PORT:
                        // A port is marked selected only when a subject is set and all five stored
                        // names match. Module and port types are compared ignoring case and names
                        // exactly; serviceType here is the parent entry's model.
                        if (null != subjectResource && moduleType.equalsIgnoreCase(this.moduleType) &&
                            moduleName.equals(this.moduleName) && serviceType.equalsIgnoreCase(this.portType) &&
                            serviceName.equals(this.serviceName) && subResource.getName().equals(this.portName)) {
                            client.writeMessage("SUB_RESOURCE_NAME_SELECTED", subResource.getModel(), subResource.getName());
                        } else {
                            client.writeMessage("SUB_RESOURCE_NAME", subResource.getModel(), subResource.getName());
                        }
                        break;
                    }
                    // Fields come from the matching definition and the recursion pairs child
                    // instances with child definitions, so the instance and model trees are walked
                    // in step.
                    if (isValidModule) {
                        client.displaySubResourceFields(subModel.getField(), subResource);
                        client.displayPolicyRefs(subResource.getPolicyReference());
                        List<SubInstance> subInstances = subResource.getResource();
                        List<SubModelDefinition> subModelDefinitions = subModel.getModel();
                        displaySubResource(subInstances, subModelDefinitions, moduleType, module, moduleName, service, porttype);
                    }
                }
            }

        }
    }

    @Override
    public String getDocument() throws CommandLineException {
        final String METHOD = "getDocument";
        LOGGER.entering(CLASSNAME, METHOD);
        String document = null;
        try {
            document = client.marshall(resource);
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, document);
        }
        return document;
    }

    /**
     * Builds the key map that addSubInstance, getSubInstance and deleteSubInstance take: sub-model
     * name mapped to instance name at module, service and port level. A module definition matches
     * when its text before 'Module' equals moduleType ignoring case. A child matches when its name
     * equals portType ignoring case, and that child's first nested definition is used as the port
     * level. Example: 'web' matches 'WebModule', giving {WebModule=moduleName, child=serviceName,
     * nested=portName}.
     */
    private boolean populateSubInstanceMap(ResourceModel model, String moduleType, String moduleName, String portType,
                                           String serviceName, String portName, Map<String, String> subInstances) {
        boolean isFound = false;
        for (SubModelDefinition subModel : model.getModel()) {
            String name = subModel.getName().split(MODULE_SPLITTER)[0];
            if (name.equalsIgnoreCase(moduleType)) {
                // A module entry is added for every matching module definition, even when no port
                // type under it matches. Because of this the map can be non-empty while the method
                // returns false, and callers check both.
                subInstances.put(subModel.getName(), moduleName);
                for (SubModelDefinition childSubModel : subModel.getModel()) {
                    if (childSubModel.getName().equalsIgnoreCase(portType)) {
                        // Set only by a port-type match, so a module-only match returns false.
                        isFound = true;
                        subInstances.put(childSubModel.getName(), serviceName);
                        subInstances.put(childSubModel.getModel().get(0).getName(), portName);
                    }
                }
            }
        }
        return isFound;
    }

    /**
     * Adds a module, service and port chain to the resource and makes it the current subject. A
     * null assembly or subresource reuses the stored selection names, so after selectSubResource
     * only the missing part needs to be given. Messages stay queued; nothing is flushed here.
     */
    public void registerSubResource(String assembly, String subresource) throws CommandLineException {
        final String METHOD = "registerSubResource";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { assembly, subresource });
        try {
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            ResourceInstance instance = model.resourceInstance(resource);
            // Only the deployable kind has sub-resources to register.
            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15047", client);
            }
            String[] assemblyTerms = null;
            String moduleType = null;
            String moduleName = null;
            if (assembly != null) {
                // 'EJB#orders' gives type EJB and name orders, and a value without '#' is taken as
                // a WEB module name. Only the first two '#' parts are used; 'EJB#' splits to one
                // element, and reading index 1 throws ArrayIndexOutOfBoundsException.
                if (assembly.contains("#")) {
                    assemblyTerms = assembly.split("#");
                    moduleType = assemblyTerms[0];
                    moduleName = assemblyTerms[1];
                } else {
                    moduleType = "WEB";
                    moduleName = assembly;
                }
            } else {
                moduleType = this.moduleType;
                moduleName = this.moduleName;
            }
            String serviceName = null;
            String portName = null;
            String portType = null;
            if (subresource != null) {
                // 'type(Svc#Port1)' splits on '(' into 'type' and 'Svc#Port1)', then on ')' and
                // '#' into service 'Svc' and port 'Port1'. Text without '(' or '#' throws
                // ArrayIndexOutOfBoundsException rather than a CommandLineException.
                String[] values = subresource.split("\\(")[1].split("\\)");
                portType = subresource.split("\\(")[0];
                String[] terms = values[0].split("#");
                serviceName = terms[0];
                portName = terms[1];
            } else {
                portType = this.portType;
                serviceName = this.serviceName;
                portName = this.portName;
            }
            //validate sub-resource inputs as null or space.
            if (!validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName)) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15048", client);
            }
            //create sub-instances
            Map<String, String> subInstances = new HashMap<String, String>();
            // A false result (a module-only match) or an empty map means the names do not fit the
            // model's tree.
            if (!populateSubInstanceMap(model, moduleType, moduleName, portType, serviceName, portName, subInstances) ||
                subInstances.isEmpty()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15048", client);
            }
            // The map must come back empty after the call. Any entry still present is reported as
            // WSM-15048, and the selection fields and resource are then left unchanged.
            Instance subInstance = instance.addSubInstance(subInstances);
            if (!subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15048", client); //TODO this message should come from the model.
            }
            // On success the new chain becomes the subject and its names replace the stored ones;
            // assemblyInstance is left as it was.
            subjectResource = subInstance;
            this.moduleType = moduleType;
            this.moduleName = moduleName;
            this.portType = portType;
            this.serviceName = serviceName;
            this.portName = portName;
            // Commits the change so that getDocument and later calls see the new sub-instance.
            resource = instance.getMetadata();
            client.writeMessage("SUBRESOURCE_REGISTERED");
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD);
        }
    }

    @Deprecated
    public List<String> registerSubResource(String moduleType, String moduleName, String portType, String serviceName,
                                            String portName) throws CommandLineException {
        final String METHOD = "registerSubResource";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { moduleType, moduleName, portType, serviceName, portName });
        List<String> messages = null;
        try {
            ResourceModel model = client.retrieveModel(resource.getModel());
            ResourceInstance instance = model.resourceInstance(resource);
            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15047", client);
            }
            if (!validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName)) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15048", client);
            }
            Map<String, String> subInstances = new HashMap<String, String>();
            if (!populateSubInstanceMap(model, moduleType, moduleName, portType, serviceName, portName, subInstances) ||
                subInstances.isEmpty()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15048", client);
            }
            instance.addSubInstance(subInstances);
            if (!subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15048", client); //TODO this message should come from the model.
            }
            resource = instance.getMetadata();
            client.writeMessage("SUBRESOURCE_REGISTERED");
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    /**
     * Two-step interactive selection: first a module (assembly), then a port subject beneath it. A
     * null or wildcard argument lists candidates and queues a prompt, while an exact value stores
     * the selection. The chosen module stays in assemblyInstance across calls.
     */
    public void selectSubResource(String assembly, String subresource) throws CommandLineException {
        final String METHOD = "selectSubResource";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { assembly, subresource });
        try {
            ResourceModel model = client.retrieveModel(resource.getModel());
            ResourceInstance instance = model.resourceInstance(resource);
            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15089", client);
            }
            // Forgets the chosen module when both arguments are null or when a different assembly
            // is named. The comparison text is the stored type upper-cased, so stored 'Web' and
            // 'orders' give 'WEB#orders'. 'web#orders' therefore counts as different and simply
            // selects again.
            if ((null == assembly && subresource == null) ||
                (null != assembly && null != this.moduleType && null != this.moduleName &&
                 !assembly.equals(this.moduleType.toUpperCase() + '#' + this.moduleName))) {
                assemblyInstance = null;
            }
            // select assembly
            String moduleType = null;
            String moduleName = null;
            String serviceName = null;
            String portName = null;
            String portType = null;
            // Module selection runs only when none is remembered, so naming the same assembly
            // again keeps the earlier choice.
            if (null == assemblyInstance) {
                if (null == assembly) {
                    List<SubInstance> moduleSubinstances = resource.getResource();
                    for (SubInstance subinstance : moduleSubinstances) {
                        // Candidates are listed as TYPE#name, the same format an assembly argument
                        // takes. For example, model 'WebModule' named 'orders' prints
                        // 'WEB#orders'.
                        String modelName = subinstance.getModel().split(MODULE_SPLITTER)[0];
                        String name = subinstance.getName();
                        client.writeMessage("RES_ASSEMBLYNAME", modelName.toUpperCase() + '#' + name);

                    }
                    client.writeMessage("POLSUB_ASSEMBLY_SELECT_PROMPT");
                } else if (!assembly.contains("*")) {
                    String[] assemblyTerms = null;
                    if (assembly.contains("#")) {
                        assemblyTerms = assembly.split("#");
                        moduleType = assemblyTerms[0];
                        moduleName = assemblyTerms[1];
                    } else {
                        moduleType = "WEB";
                        moduleName = assembly;
                    }
                    List<SubInstance> moduleSubinstances = resource.getResource();
                    for (SubInstance subinstance : moduleSubinstances) {
                        String modelName = subinstance.getModel().split(MODULE_SPLITTER)[0];
                        String name = subinstance.getName();
                        // The type matches ignoring case and the name exactly; the stored type is
                        // the model prefix ('Web'), not the typed text. If nothing matches,
                        // assemblyInstance stays null and the subject step below is skipped
                        // without any message.
                        if (moduleType.equalsIgnoreCase(modelName) && moduleName.equals(name)) {
                            this.moduleName = name;
                            this.moduleType = modelName;
                            assemblyInstance = subinstance;
                            break;
                        }

                    }
                } else {
                    assemblyInstance = null;
                    String[] assemblyTerms = null;
                    if (assembly.contains("#")) {
                        assemblyTerms = assembly.split("#");
                        moduleType = assemblyTerms[0];
                        moduleName = assemblyTerms[1];
                    } else {
                        moduleType = "WEB";
                        moduleName = assembly;
                    }
                    List<SubInstance> moduleSubinstances = resource.getResource();
                    for (SubInstance subinstance : moduleSubinstances) {
                        String modelName = subinstance.getModel().split(MODULE_SPLITTER)[0];
                        String name = subinstance.getName();

                        // '*' becomes '.*' and Pattern.matches must cover the whole name; other
                        // regular-expression characters in the argument keep their regex meaning.
                        // A wildcard type is matched case-sensitively against the model prefix,
                        // while a literal type is compared ignoring case. Matching modules are
                        // only listed, never selected.
                        if (!(moduleType.contains("*") ? Pattern.matches(moduleType.replace("*", ".*"), modelName)
                                                       : moduleType.equalsIgnoreCase(modelName)) ||
                            !(moduleName.contains("*") ? Pattern.matches(moduleName.replace("*", ".*"), name)
                                                       : moduleName.equals(name))) {
                            continue;
                        }
                        client.writeMessage("RES_ASSEMBLYNAME", modelName.toUpperCase() + '#' + name);

                    }
                    client.writeMessage("POLSUB_ASSEMBLY_SELECT_PROMPT");
                }
            }
            // select subject
            if (null != assemblyInstance) {
                // With no subject argument the current subject is cleared and every port is listed
                // as type(service#port), the format a subresource argument takes.
                if (null == subresource) {
                    subjectResource = null;
                    List<SubInstance> subjectSubinstances = assemblyInstance.getResource();
                    for (SubInstance subinstance : subjectSubinstances) {
                        String type = subinstance.getModel().toLowerCase();
                        String name = subinstance.getName();
                        for (SubInstance childInstance : subinstance.getResource()) {
                            client.writeMessage("RES_SUBJECTNAME", type + '(' + name + '#' + childInstance.getName() + ')');
                        }

                    }
                    client.writeMessage("RES_SUBJECT_SELECT_PROMPT");
                } else if (subresource.contains("*")) {
                    // A wildcard subject clears the current subject and only lists. Only parts
                    // containing '*' act as filters, so a literal service or port name lets every
                    // entry of the given type through. The type is compared ignoring case with the
                    // lower-cased model name.
                    subjectResource = null;
                    String[] values = subresource.split("\\(")[1].split("\\)");
                    portType = subresource.split("\\(")[0];
                    String[] terms = values[0].split("#");
                    serviceName = terms[0];
                    portName = terms[1];
                    List<SubInstance> subjectSubinstances = assemblyInstance.getResource();
                    for (SubInstance subinstance : subjectSubinstances) {
                        String type = subinstance.getModel().toLowerCase();
                        String name = subinstance.getName();
                        if (portType.equalsIgnoreCase(type)) {
                            if (serviceName.contains("*") && !Pattern.matches(serviceName.replace("*", ".*"), name))
                                continue;
                            for (SubInstance childInstance : subinstance.getResource()) {
                                if (portName.contains("*") &&
                                    !Pattern.matches(portName.replace("*", ".*"), childInstance.getName()))
                                    continue;
                                client.writeMessage("RES_SUBJECTNAME", type + '(' + name + '#' + childInstance.getName() + ')');
                            }
                        }
                    }
                    client.writeMessage("RES_SUBJECT_SELECT_PROMPT");
                } else {
                    // For an exact subject, the type is compared ignoring case and the service and
                    // port names must match exactly. If nothing matches, no message is written and
                    // the previous subject stays.
                    String[] values = subresource.split("\\(")[1].split("\\)");
                    portType = subresource.split("\\(")[0];
                    String[] terms = values[0].split("#");
                    serviceName = terms[0];
                    portName = terms[1];
                    List<SubInstance> subjectSubinstances = assemblyInstance.getResource();
                    for (SubInstance subinstance : subjectSubinstances) {
                        String type = subinstance.getModel();
                        String name = subinstance.getName();
                        if (portType.equalsIgnoreCase(type) && serviceName.equals(name)) {
                            for (SubInstance childInstance : subinstance.getResource()) {
                                if (portName.equals(childInstance.getName())) {
                                    // The stored names are updated before the model lookup, so
                                    // they change even when the lookup then fails with WSM-15090.
                                    this.portType = type;
                                    this.serviceName = name;
                                    this.portName = childInstance.getName();
                                    Map<String, String> subInstances = new HashMap<String, String>();
                                    // Combines the stored module names from the module step with
                                    // the new port names to fetch the existing chain.
                                    // getSubInstance must leave the map empty, or WSM-15090 is
                                    // thrown.
                                    if (populateSubInstanceMap(model, this.moduleType, this.moduleName, this.portType,
                                                               this.serviceName, this.portName, subInstances) &&
                                        !subInstances.isEmpty()) {
                                        Instance subInstance = instance.getSubInstance(subInstances);
                                        if (!subInstances.isEmpty()) {
                                            throw new CommandLineException("WSM-15090", client); //TODO this message should come from the model.
                                        }
                                        subjectResource = subInstance;
                                        client.writeMessage("SUBRESOURCE_SELECTED");
                                        break;
                                    } else {
                                        throw new CommandLineException("WSM-15090", client); //TODO this message should come from the model.
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD);
        }

    }

    /**
     * Applies one attach, detach, enable or disable to the current subject's policy references. A
     * blank URI only queues WSM-15058 and returns, so a batch can go on. An existing reference
     * matches on URI and, when a source is given, also on its source attribute; a null source
     * matches any source.
     */
    private void setReference(String uri, RepositoryClient.ReferenceStatus status, String source,
                              boolean raiseError) throws CommandLineException {
        if (null == uri || uri.trim().isEmpty()) {
            client.writeMessage(new CommandLineException("WSM-15058", client, new Object[] { status.toString(), uri }));
            return;
        }
        boolean isFound = false;
        // Needs subjectResource to be set; both public callers check this before calling.
        Iterator<PolicyReference> iterator = subjectResource.getPolicyReference().iterator();

        boolean isJms = false;
        PolicyReference policyReference = null;
        while (iterator.hasNext()) {
            policyReference = iterator.next();
            // Accumulated over every existing reference, not only matching ones. It thus tells
            // whether the subject already carries any JMS policy when a new one is attached.
            isJms |= PolicyUtil.isJmsPolicy(policyReference.getURI());
            String policyReferenceSource =
                policyReference.getOtherAttributes().get(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME);
            // With a null source several references can match, and each gets the action. DETACH
            // removes them through the iterator, which avoids a ConcurrentModificationException.
            if (uri.equals(policyReference.getURI()) && (source == null || source.equals(policyReferenceSource))) {
                isFound = true;
                switch (status) {
                case ATTACH:
                    client.writeMessage("REFERENCE_EXIST_IN_RESOURCE", uri, resource.getName());
                    break;
                case DETACH:
                    iterator.remove();
                    client.writeMessage("REFERENCE_REMOVED_FROM_RESOURCE", uri, resource.getName());
                    break;
                case ENABLE:
                    policyReference.setStatus("enabled");
                    client.writeMessage("REFERENCE_ENABLED_IN_RESOURCE", uri, resource.getName());
                    break;
                case DISABLE:
                    policyReference.setStatus("disabled");
                    client.writeMessage("REFERENCE_DISABLED_IN_RESOURCE", uri, resource.getName());
                    break;
                }
            }
        }
        // Only ATTACH creates a reference. Other actions on a missing reference throw or queue a
        // message, depending on raiseError.
        if (!isFound) {
            if (RepositoryClient.ReferenceStatus.ATTACH.equals(status)) {
                policyReference = new PolicyReference();
                policyReference.setURI(uri);
                policyReference.setStatus("enabled");
                if (source != null) {
                    policyReference.getOtherAttributes().put(PolicyConstants.QNames.ORAWSP_POLICY_REFERENCE_SOURCE_QNAME,
                                                             source);
                }
                IPolicy policy = null;
                try {
                    // A retrieval failure is swallowed: policy stays null and the category remains
                    // unset.
                    policy = client.retrievePolicy(uri, source);
                    policyReference.setCategory(policy.getCategory());
                } catch (CommandLineException e) {
                    // fall through
                }
                // A category other than security or management only queues a warning, and the
                // attach still goes ahead. The deprecated setResourceReference throws in the same
                // case.
                if (PolicyConstants.CATEGORIES_ENUM.SECURITY !=
                    PolicyConstants.CATEGORIES_ENUM.fromString(policyReference.getCategory()) &&
                    PolicyConstants.CATEGORIES_ENUM.MANAGEMENT !=
                    PolicyConstants.CATEGORIES_ENUM.fromString(policyReference.getCategory())) {
                    client.writeMessage(new CommandLineException("POLICY_NOT_SUPPORTED_ON_RESOURCE", client,
                                                                 new Object[] { uri }));
                }
                // Validate the JMS policy
                boolean isValidForJMS = true;
                // A JMS policy is checked against the subject's current references. A non-JMS
                // policy is checked only when a JMS policy is already attached and the policy
                // could be retrieved. A failed check returns without adding the reference or
                // writing REFERENCE_ADDED_TO_RESOURCE.
                if (PolicyUtil.isJmsPolicy(uri)) {
                    isValidForJMS = client.validateJMSAttachement(subjectResource.getPolicyReference(), uri, source);
                } else if (isJms && null != policy) {
                    isValidForJMS = client.validatePolicyUriForJMS(uri, policy, false, source);
                }
                if (!isValidForJMS) {
                    return;
                }
                subjectResource.getPolicyReference().add(policyReference);
                client.writeMessage("REFERENCE_ADDED_TO_RESOURCE", uri, resource.getName());
            } else {
                client.writeMessageOrThrowEx("REFERENCE_NOT_EXIST_IN_RESOURCE", raiseError, uri,
                                             resource.getName());
            }
        }
    }

    /**
     * Sets one field either on the whole resource or on the current port subject, joining the
     * given values with single spaces. 'server', in any case, is looked up among the model's
     * top-level fields. Any other name is searched in the port-level definition under the stored
     * moduleType and portType and written to subjectResource.
     */
    public List<String> setResourceField(String fieldName, String[] fieldValue) throws CommandLineException {
        final String METHOD = "setResourceField";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { fieldName, fieldValue });
        List<String> messages = null;
        try {
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            ResourceInstance instance = model.resourceInstance(resource);
            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15051", client);
            }
            boolean isFound = false;
            Instance fieldInstance = null;
            FieldDefinition fieldDef = null;
            boolean isFieldOnResource = false;
            // The 'server' field goes to the top-level search without needing a sub-resource
            // selection.
            if ("server".equalsIgnoreCase(fieldName)) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.log(Level.FINEST, "Ignoring validation of sub-resource input for server field.");
                }
                isFieldOnResource = true;
            }
            if (!isFieldOnResource) {
                for (SubModelDefinition subModel : model.getModel()) {
                    String name = subModel.getName().split(MODULE_SPLITTER)[0];
                    // The stored names from the last register or select call drive this search.
                    // With none stored nothing matches, and WSM-15055 follows.
                    if (name.equalsIgnoreCase(this.moduleType)) {
                        for (SubModelDefinition childSubModel : subModel.getModel()) {
                            if (childSubModel.getName().equalsIgnoreCase(this.portType)) {
                                SubModelDefinition childModel = childSubModel.getModel().get(0);
                                for (FieldDefinition field : childModel.getField()) {
                                    if (!field.getName().equalsIgnoreCase(fieldName)) { continue; }
                                    isFound = true;
                                    // A null model skips the identity-field check, so at port
                                    // level only the multiplicity rule applies.
                                    validateField(null, field, fieldValue);
                                    fieldInstance = this.subjectResource;
                                    fieldDef = field;
                                }
                            }
                        }
                    }
                }
            } else {
                for (FieldDefinition field : model.getField()) {
                    if (field.getName().equalsIgnoreCase(fieldName)) {
                        isFound = true;
                        // Passing the model makes top-level identity fields refusable here.
                        validateField(model, field, fieldValue);
                        fieldInstance = instance;
                        fieldDef = field;
                    }
                }

            }

            if (!isFound) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15055", fieldName);
            }
            //set the field
            String value = null;
            // Example: {'a', 'b'} becomes 'a b' and an empty array becomes an empty string. A null
            // array leaves value null, which setField then receives.
            if (null != fieldValue) {
                StringBuffer bf = new StringBuffer();
                for (String val : fieldValue) {
                    bf.append(val).append(" ");
                }
                value = bf.toString().trim();
            }
            // Uses the definition's spelling of the name rather than the user's, since the match
            // ignored case.
            ResourceInstance.setField(fieldInstance, fieldDef.getName(), value);
            //commit the field
            resource = instance.getMetadata();
            client.writeMessage("SET_FIELD", fieldName, value);
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    @Deprecated
    public List<String> setResourceField(String fieldName, String[] fieldValue, String moduleType, String moduleName,
                                         String portType, String serviceName,
                                         String portName) throws CommandLineException {
        final String METHOD = "setResourceField";
        LOGGER.entering(CLASSNAME, METHOD,
                        new Object[] { fieldName, fieldValue, moduleType, moduleName, portType, serviceName, portName });
        List<String> messages = null;
        try {
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            //get resource instance
            ResourceInstance instance = model.resourceInstance(resource);

            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15051", client);
            }

            boolean isFound = false;
            Instance fieldInstance = null;
            FieldDefinition fieldDef = null;
            boolean isInputValid = false;
            if ("server".equalsIgnoreCase(fieldName)) {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.log(Level.FINEST, "Ignoring validation of sub-resource input for server field.");
                }
            } else {
                isInputValid = validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName);
            }

            if (isInputValid) {
                Map<String, String> subInstances = new HashMap<String, String>();
                for (SubModelDefinition subModel : model.getModel()) {
                    String name = subModel.getName().split(MODULE_SPLITTER)[0];
                    if (name.equalsIgnoreCase(moduleType)) {
                        subInstances.put(subModel.getName(), moduleName);
                        for (SubModelDefinition childSubModel : subModel.getModel()) {
                            if (childSubModel.getName().equalsIgnoreCase(portType)) {
                                subInstances.put(childSubModel.getName(), serviceName);
                                SubModelDefinition childModel = childSubModel.getModel().get(0);
                                subInstances.put(childModel.getName(), portName);
                                for (FieldDefinition field : childModel.getField()) {
                                    if (!field.getName().equalsIgnoreCase(fieldName)) { continue; }
                                    isFound = true;
                                    validateField(null, field, fieldValue);
                                    // This value is replaced by the getSubInstance result below.
                                    fieldInstance = instance;
                                    fieldDef = field;
                                }
                            }
                        }
                    }
                }
                // Runs even when no field matched. A leftover map entry raises WSM-15054 before
                // the not-found check is reached.
                fieldInstance = instance.getSubInstance(subInstances);
                if (!subInstances.isEmpty()) {
                    //TODO this message should come from the model.
                    throw new CommandLineException("WSM-15054", client);
                }
            } else {
                for (FieldDefinition field : model.getField()) {
                    if (field.getName().equalsIgnoreCase(fieldName)) {
                        isFound = true;
                        validateField(model, field, fieldValue);
                        fieldInstance = instance;
                        fieldDef = field;
                    }
                }

            }

            if (!isFound) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15055", client, new Object[] { fieldName });
            }
            //set the field
            String value = null;
            if (null != fieldValue) {
                StringBuffer bf = new StringBuffer();
                for (String val : fieldValue) {
                    bf.append(val).append(" ");
                }
                value = bf.toString().trim();
            }
            ResourceInstance.setField(fieldInstance, fieldDef.getName(), value);
            //commit the field
            resource = instance.getMetadata();
            client.writeMessage("SET_FIELD", fieldName, value);
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    /**
     * Defaults raiseError to true, so a missing reference or a constant property throws.
     */
    public List<String> setResourcePolicyOverride(String uri, String name, String value) throws CommandLineException {
        return setResourcePolicyOverride(uri, name, value, true);
    }

    /**
     * Adds, replaces or removes one override property on the subject's policy references with the
     * given URI. A null value removes the property. Otherwise any property of that name is removed
     * and a new one appended, so an update moves it to the end of the list.
     */
    public List<String> setResourcePolicyOverride(String uri, String name, String value,
                                                  boolean raiseError) throws CommandLineException {
        final String METHOD = "setResourcePolicyOverride";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { uri, name, value });
        List<String> messages = null;
        try {
            if (null == uri || uri.trim().isEmpty()) {
                throw new CommandLineException("WSM-15064", client, new Object[] { name, value, uri });
            }
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            //get resource instance
            ResourceInstance instance = model.resourceInstance(resource);

            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15065", client, new Object[] { model.getName() });
            }

            // Overrides act only on a selected port subject.
            if (null == subjectResource) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15054", client);
            }

            boolean isReferenceFound = false;
            boolean isPropertyFound = false;
            // check if property type is constant
            List<PolicyReference> polRefSet = subjectResource.getPolicyReference();
            // Constant-type properties cannot be overridden. The early return skips the metadata
            // commit because nothing changed.
            boolean isPropConstant = isPropertyTypeConstant(polRefSet, client, name, value, uri);
            if (isPropConstant) {
                client.writeMessageOrThrowEx("CONFIG_OVERRIDE_CONSTANT", raiseError, name, uri);
                messages = client.flushMessages();
                return messages;
            }
            Iterator<PolicyReference> iterator = subjectResource.getPolicyReference().iterator();
            while (iterator.hasNext()) {
                PolicyReference policyReference = iterator.next();
                // Matching is by URI only, whatever the reference's source, so when several
                // references share the URI each is updated.
                if (uri.equals(policyReference.getURI())) {
                    isReferenceFound = true;
                    Iterator<OverridePropertyType> propertyIterator = policyReference.getOverrideProperty().iterator();
                    while (propertyIterator.hasNext()) {
                        // Removes only the first property with the name; the break stops the scan.
                        if (propertyIterator.next().getName().equals(name)) {
                            isPropertyFound = true;
                            propertyIterator.remove();
                            break;
                        }
                    }
                    if (null == value) { // a null value removes the override
                        client.writeMessage((isPropertyFound ? "CONFIG_OVERRIDE_REMOVED" : "CONFIG_OVERRIDE_NOT_FOUND"),
                                            name, uri);
                    } else {
                        OverridePropertyType overrideProperty = new OverridePropertyType();
                        overrideProperty.setName(name);
                        overrideProperty.setValue(value);
                        policyReference.getOverrideProperty().add(overrideProperty);
                        client.writeMessage((isPropertyFound ? "CONFIG_OVERRIDE_UPDATED" : "CONFIG_OVERRIDE_ADDED"), name,
                                            value, uri);
                    }                    
                }
            }
            // With raiseError false this only queues the message, and the commit and flush still
            // happen.
            if (!isReferenceFound) {
                //TODO this message should come from the model.
                client.writeMessageOrThrowEx("REFERENCE_NOT_EXIST_IN_RESOURCE", raiseError, uri,
                                             resource.getName());
            }
            //commit the configuration override
            resource = instance.getMetadata();
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    @Deprecated
    public List<String> setResourcePolicyOverride(String policyURI, String propertyName, String propertyValue,
                                                  String moduleType, String moduleName, String portType,
                                                  String serviceName,
                                                  String portName) throws CommandLineException {
        final String METHOD = "setResourcePolicyOverride";
        LOGGER.entering(CLASSNAME, METHOD,
                        new Object[] {
                            policyURI, propertyName, propertyValue, moduleType, moduleName, portType, serviceName, portName });
        List<String> messages = null;
        try {
            if (null == policyURI || policyURI.trim().isEmpty() ||
                !validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName)) {
                throw new CommandLineException("WSM-15064", client, new Object[] { propertyName, propertyValue, policyURI });
            }
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            //get resource instance
            ResourceInstance instance = model.resourceInstance(resource);

            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15065", client, new Object[] { model.getName() });
            }

            Map<String, String> subInstances = new HashMap<String, String>();
            if (!populateSubInstanceMap(model, moduleType, moduleName, portType, serviceName, portName, subInstances) ||
                subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15054", client); //TODO this message should come from the model.
            }
            Instance subInstance = instance.getSubInstance(subInstances);
            // A null result is rejected here as well as a leftover map entry.
            if (!subInstances.isEmpty() || null == subInstance) {
                throw new CommandLineException("WSM-15054", client); //TODO this message should come from the model.
            }
            boolean isReferenceFound = false;
            boolean isPropertyFound = false;
            Iterator<PolicyReference> iterator = subInstance.getPolicyReference().iterator();
            while (iterator.hasNext()) {
                PolicyReference policyReference = iterator.next();
                if (policyURI.equals(policyReference.getURI())) {
                    isReferenceFound = true;
                    Iterator<OverridePropertyType> propertyIterator = policyReference.getOverrideProperty().iterator();
                    while (propertyIterator.hasNext()) {
                        if (propertyIterator.next().getName().equals(propertyName)) {
                            isPropertyFound = true;
                            propertyIterator.remove();
                            break;
                        }
                    }
                    if (null == propertyValue) {
                        client.writeMessage((isPropertyFound ? "CONFIG_OVERRIDE_REMOVED" : "CONFIG_OVERRIDE_NOT_FOUND"),
                                            propertyName, policyURI);
                    } else {
                        OverridePropertyType overrideProperty = new OverridePropertyType();
                        overrideProperty.setName(propertyName);
                        overrideProperty.setValue(propertyValue);
                        policyReference.getOverrideProperty().add(overrideProperty);
                        client.writeMessage((isPropertyFound ? "CONFIG_OVERRIDE_UPDATED" : "CONFIG_OVERRIDE_ADDED"),
                                            propertyName, propertyValue, policyURI);
                    }
                }
            }
            if (!isReferenceFound) {
                //TODO this message should come from the model.
                client.writeMessage("REFERENCE_NOT_EXIST_IN_RESOURCE", policyURI, resource.getName());
            }
            //commit the configuration override
            resource = instance.getMetadata();
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    /**
     * Shorthand with no policy source.
     */
    public List<String> setResourceReference(String uri, RepositoryClient.ReferenceStatus status) throws CommandLineException {
        return setResourceReference(uri, status, null);
    }

    /**
     * Shorthand that throws for a missing reference.
     */
    public List<String> setResourceReference(String uri, RepositoryClient.ReferenceStatus status,
                                             String source) throws CommandLineException {
        return setResourceReference(uri, status, source, true);
    }

    /**
     * Applies one reference action to the selected subject. When the client ignores scope, a given
     * source is dropped with a notice, and the remaining source is passed through
     * getValidatedScope before use.
     */
    public List<String> setResourceReference(String uri, RepositoryClient.ReferenceStatus status, String source,
                                             boolean raiseError) throws CommandLineException {
        final String METHOD = "setResourceReference";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { uri, status });
        List<String> messages = null;
        try {
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            //get resource instance
            ResourceInstance instance = model.resourceInstance(resource);

            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15057", client, new Object[] { model.getName(), status.toString() });
            }

            if (null == subjectResource) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15054", client);
            }
            
            if (source != null && client.ignoreScope()) {
                source = null;
                client.writeMessage("INVALID_SOURCE_ARGUMENT");
            }

            // setReference may return after only queuing a message; the metadata is still
            // reassigned and the messages flushed.
            setReference(uri, status, client.getValidatedScope(source), raiseError);

            //commit the reference changes
            resource = instance.getMetadata();
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    @Deprecated
    public List<String> setResourceReference(String policyURI, String moduleType, String moduleName, String portType,
                                             String serviceName, String portName,
                                             RepositoryClient.ReferenceStatus status) throws CommandLineException {
        final String METHOD = "setResourceReference";
        LOGGER.entering(CLASSNAME, METHOD,
                        new Object[] { policyURI, moduleType, moduleName, portType, serviceName, portName, status });
        List<String> messages = null;
        try {
            if (null == policyURI || policyURI.trim().isEmpty() ||
                !validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName)) {
                throw new CommandLineException("WSM-15058", client, new Object[] { status.toString(), policyURI });
            }
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            //get resource instance
            ResourceInstance instance = model.resourceInstance(resource);

            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15057", client, new Object[] { model.getName(), status.toString() });
            }

            Map<String, String> subInstances = new HashMap<String, String>();
            if (!populateSubInstanceMap(model, moduleType, moduleName, portType, serviceName, portName, subInstances) ||
                subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15054", client); //TODO this message should come from the model.
            }
            Instance subInstance = instance.getSubInstance(subInstances);
            if (!subInstances.isEmpty() || null == subInstance) {
                throw new CommandLineException("WSM-15054", client); //TODO this message should come from the model.

            }
            boolean isFound = false;
            Iterator<PolicyReference> iterator = subInstance.getPolicyReference().iterator();
            while (iterator.hasNext()) {
                PolicyReference policyReference = iterator.next();
                if (policyURI.equals(policyReference.getURI())) {
                    isFound = true;
                    switch (status) {
                    case ATTACH:
                        client.writeMessage("REFERENCE_EXIST_IN_RESOURCE", policyURI, resource.getName());
                        break;
                    case DETACH:
                        iterator.remove();
                        client.writeMessage("REFERENCE_REMOVED_FROM_RESOURCE", policyURI, resource.getName());
                        break;
                    case ENABLE:
                        policyReference.setStatus("enabled");
                        client.writeMessage("REFERENCE_ENABLED_IN_RESOURCE", policyURI, resource.getName());
                        break;
                    case DISABLE:
                        policyReference.setStatus("disabled");
                        client.writeMessage("REFERENCE_DISABLED_IN_RESOURCE", policyURI, resource.getName());
                        break;
                    }
                }
            }
            if (!isFound) {
                if (RepositoryClient.ReferenceStatus.ATTACH.equals(status)) {
                    PolicyReference policyReference = new PolicyReference();
                    policyReference.setURI(policyURI);
                    policyReference.setStatus("enabled");
                    // A retrieval failure leaves the category unset, and the category check below
                    // then judges that unset value.
                    try {
                        IPolicy policy = client.retrievePolicy(policyURI);
                        policyReference.setCategory(policy.getCategory());
                    } catch (CommandLineException e) {
                        // fall through
                    }
                    if (PolicyConstants.CATEGORIES_ENUM.SECURITY !=
                        PolicyConstants.CATEGORIES_ENUM.fromString(policyReference.getCategory()) &&
                        PolicyConstants.CATEGORIES_ENUM.MANAGEMENT !=
                        PolicyConstants.CATEGORIES_ENUM.fromString(policyReference.getCategory())) {
                        throw new CommandLineException("POLICY_NOT_SUPPORTED_ON_RESOURCE", client,
                                                       new Object[] { policyURI });
                    }
                    subInstance.getPolicyReference().add(policyReference);
                    client.writeMessage("REFERENCE_ADDED_TO_RESOURCE", policyURI, resource.getName());
                } else {
                    client.writeMessage("REFERENCE_NOT_EXIST_IN_RESOURCE", policyURI, resource.getName());
                }
            }
            //commit the reference changes
            resource = instance.getMetadata();
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    /**
     * Shorthand with no policy source.
     */
    public List<String> setResourceReferences(String[] uris, RepositoryClient.ReferenceStatus status) throws CommandLineException {
        return setResourceReferences(uris, status, null);
    }

    /**
     * Shorthand that throws for a missing reference.
     */
    public List<String> setResourceReferences(String[] uris, RepositoryClient.ReferenceStatus status,
                                              String source) throws CommandLineException {
        return setResourceReferences(uris, status, source, true);
    }

    /**
     * Same as setResourceReference but for several URIs against one subject. The URIs are handled
     * in order, and one metadata reassignment and flush covers them all. A blank URI queues
     * WSM-15058 and the loop goes on, but a thrown exception stops the remaining URIs.
     */
    public List<String> setResourceReferences(String[] uris, RepositoryClient.ReferenceStatus status, String source,
                                              boolean raiseError) throws CommandLineException {
        final String METHOD = "setResourceReferences";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { uris, status });
        List<String> messages = null;
        try {
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            //get resource instance
            ResourceInstance instance = model.resourceInstance(resource);

            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15057", client, new Object[] { model.getName(), status.toString() });
            }

            if (null == subjectResource) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15054", client);
            }
            
            if (source != null && client.ignoreScope()) {
                source = null;
                client.writeMessage("INVALID_SOURCE_ARGUMENT");
            }

            // The source is validated again on every pass, so getValidatedScope runs once per URI.
            for (String uri : uris) {
                setReference(uri, status, client.getValidatedScope(source), raiseError);
            }

            //commit the reference changes
            resource = instance.getMetadata();
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    /**
     * Deletes the module, service and port chain named by the arguments. As in
     * registerSubResource, a null argument falls back to the stored selection. Messages stay
     * queued.
     */
    public void unregisterSubResource(String assembly, String subresource) throws CommandLineException {
        final String METHOD = "unregisterSubResource";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { assembly, subresource });
        try {
            //retrieve resource model
            ResourceModel model = client.retrieveModel(resource.getModel());
            ResourceInstance instance = model.resourceInstance(resource);
            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                throw new CommandLineException("WSM-15049", client);
            }
            String[] assemblyTerms = null;
            String moduleType = null;
            String moduleName = null;
            if (assembly != null) {
                if (assembly.contains("#")) {
                    assemblyTerms = assembly.split("#");
                    moduleType = assemblyTerms[0];
                    moduleName = assemblyTerms[1];
                } else {
                    moduleType = "WEB";
                    moduleName = assembly;
                }
            } else {
                moduleType = this.moduleType;
                moduleName = this.moduleName;
            }
            String serviceName = null;
            String portName = null;
            String portType = null;
            if (subresource != null) {
                String[] values = subresource.split("\\(")[1].split("\\)");
                portType = subresource.split("\\(")[0];
                String[] terms = values[0].split("#");
                serviceName = terms[0];
                portName = terms[1];
            } else {
                portType = this.portType;
                serviceName = this.serviceName;
                portName = this.portName;
            }
            if (!validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName)) {
                throw new CommandLineException("WSM-15050", client); //TODO this message should come from the model.
            }
            Map<String, String> subInstances = new HashMap<String, String>();
            if (!populateSubInstanceMap(model, moduleType, moduleName, portType, serviceName, portName, subInstances) ||
                subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15050", client); //TODO this message should come from the model.
            }
            // As with addSubInstance, the map must come back empty; a leftover entry means the
            // chain was not deleted and gives WSM-15050.
            instance.deleteSubInstance(subInstances);
            if (!subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15050", client); //TODO this message should come from the model.
            }
            // Clears only the port-level selection. The module names and assemblyInstance stay, so
            // a following call can register or select another port in the same module.
            subjectResource = null;
            this.portType = null;
            this.serviceName = null;
            this.portName = null;
            resource = instance.getMetadata();
            client.writeMessage("SUBRESOURCE_UNREGISTERED");
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD);
        }
    }

    @Deprecated
    public List<String> unregisterSubResource(String moduleType, String moduleName, String portType, String serviceName,
                                              String portName) throws CommandLineException {
        final String METHOD = "unregisterSubResource";
        LOGGER.entering(CLASSNAME, METHOD, new Object[] { moduleType, moduleName, portType, serviceName, portName });
        List<String> messages = null;
        try {
            ResourceModel model = client.retrieveModel(resource.getModel());
            ResourceInstance instance = model.resourceInstance(resource);
            if (Kind.DEPLOYABLE != instance.getSupportedKind()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15049", client);
            }
            if (!validateSubResourceInputs(moduleType, moduleName, portType, serviceName, portName)) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15050", client);
            }
            Map<String, String> subInstances = new HashMap<String, String>();
            if (!populateSubInstanceMap(model, moduleType, moduleName, portType, serviceName, portName, subInstances) ||
                subInstances.isEmpty()) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15050", client);
            }
            instance.deleteSubInstance(subInstances);
            if (!subInstances.isEmpty()) {
                throw new CommandLineException("WSM-15050", client); //TODO this message should come from the model.
            }
            resource = instance.getMetadata();
            client.writeMessage("SUBRESOURCE_UNREGISTERED");
            messages = client.flushMessages();
        } finally {
            LOGGER.exiting(CLASSNAME, METHOD, messages);
        }
        return messages;
    }

    /**
     * Enforces two rules by throwing. Identity fields of the model cannot be set, and this is
     * checked only when a model is passed. A single-valued field accepts at most one value.
     * Example: {'a', 'b'} for a non-multiple field gives WSM-15052, while null or a one-element
     * array passes.
     */
    private void validateField(ResourceModel model, FieldDefinition field,
                               String[] fieldValue) throws CommandLineException {
        if (null != model && model.getIdentityFields().contains(field.getName())) {
            //TODO this message should come from the model.
            throw new CommandLineException("WSM-15053", client, new Object[] { field.getName() });
        }
        if (!field.isMultiple()) {
            if (null != fieldValue && 1 < fieldValue.length) {
                //TODO this message should come from the model.
                throw new CommandLineException("WSM-15052", client, new Object[] { field.getName() });
            }
        }

    }

    /**
     * Checks all five names for null or whitespace-only text without stopping at the first gap. It
     * queues one message per missing name, so a user sees every gap at once, and returns whether
     * all five are present.
     */
    private boolean validateSubResourceInputs(String moduleType, String moduleName, String portType, String serviceName,
                                              String portName) {
        boolean isValid = true;
        if (null == moduleType || moduleType.trim().isEmpty()) {
            //TODO this message should come from the model.
            client.writeMessage("MODULE_TYPE_REQUIRED");
            isValid = false;
        }
        if (null == moduleName || moduleName.trim().isEmpty()) {
            //TODO this message should come from the model.
            client.writeMessage("MODULE_NAME_REQUIRED");
            isValid = false;
        }
        if (null == portType || portType.trim().isEmpty()) {
            //TODO this message should come from the model.
            client.writeMessage("PORT_TYPE_REQUIRED");
            isValid = false;
        }
        if (null == serviceName || serviceName.trim().isEmpty()) {
            //TODO this message should come from the model.
            client.writeMessage("SERVICE_NAME_REQUIRED");
            isValid = false;
        }
        if (null == portName || portName.trim().isEmpty()) {
            //TODO this message should come from the model.
            client.writeMessage("PORT_NAME_REQUIRED");
            isValid = false;
        }
        return isValid;
    }


}
