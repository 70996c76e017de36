package oracle.wsm.resmgmt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wsm.resmgmt.schema.Instance;
import oracle.wsm.resmgmt.schema.Kind;
import oracle.wsm.resmgmt.schema.Resource;
import oracle.wsm.resmgmt.schema.SubInstance;
import oracle.wsm.resmgmt.schema.SubModelDefinition;
import oracle.wsm.search.SearchConstants;
import oracle.wsm.search.SearchCriterion;

/**
 * Stand-in for the policy manager's resource instance: a resource document seen through its model.
 * It is itself a {@link Resource}, a view that shares the document's fields, sub-resources and
 * policy references, so a change made through either is made to both, and {@link #getMetadata()}
 * gives the document back.
 * <p>
 * Sub-resources are addressed by a path map from sub-model names to instance names, one entry per
 * level, e.g. {WebModule=shop-web, WebService=OrderService, Port=OrderPort}. The methods that take
 * such a map remove the entry of every level they handle, so entries left afterwards name levels
 * that were not found.
 */
public class ResourceInstance extends Resource {
  private final ResourceModel resourceModel;
  private final Resource document;

  ResourceInstance(ResourceModel resourceModel, Resource document) {
    this.resourceModel = resourceModel;
    this.document = document;
    share(document);
  }

  /**
   * The value of the named field of a resource or sub-resource, or null.
   */
  public static String getField(Instance instance, String fieldName) {
    return fieldValue(instance, fieldName);
  }

  /**
   * Sets the named field of a resource or sub-resource; a null value removes it.
   */
  public static void setField(Instance instance, String fieldName, String value) {
    putFieldValue(instance, fieldName, value);
  }

  /**
   * The kind of the model, DEPLOYABLE for a resource with sub-resources, else null.
   */
  public Kind getSupportedKind() {
    return resourceModel.getKind();
  }

  /**
   * Adds the sub-resource that the path names, with any missing level above it, and returns it.
   * An existing sub-resource is kept and returned. When the path does not follow the model's
   * sub-models from the top, nothing is added, the entries of the levels that do follow them are
   * removed, and null is returned.
   */
  public Instance addSubInstance(Map<String, String> path) {
    Map<String, String> levels = new LinkedHashMap<String, String>();
    Map<String, String> rest = new LinkedHashMap<String, String>(path);
    List<SubModelDefinition> definitions = resourceModel.getModel();
    SubModelDefinition definition;
    while ((definition = nextLevel(definitions, rest)) != null) {
      levels.put(definition.getName(), rest.remove(definition.getName()));
      definitions = definition.getModel();
    }
    path.keySet().removeAll(levels.keySet());
    if (levels.isEmpty() || !rest.isEmpty()) {
      return null;
    }
    List<SubInstance> instances = getResource();
    SubInstance current = null;
    for (Map.Entry<String, String> level : levels.entrySet()) {
      current = lookup(instances, level.getKey(), level.getValue());
      if (current == null) {
        current = new SubInstance(level.getKey(), level.getValue());
        instances.add(current);
      }
      instances = current.getResource();
    }
    return current;
  }

  /**
   * The sub-resource that the path names. Levels are followed from the top as long as they exist;
   * the deepest one found is returned (null when none is), and the entries of the levels not found
   * stay in the map.
   */
  public Instance getSubInstance(Map<String, String> path) {
    List<SubInstance> found = find(path);
    return found.isEmpty() ? null : found.get(found.size() - 1);
  }

  /**
   * Removes the sub-resource that the path names, with its own sub-resources; the levels above it
   * stay. When a level is not found, nothing is removed and its entry stays in the map.
   */
  public void deleteSubInstance(Map<String, String> path) {
    List<SubInstance> found = find(path);
    if (found.isEmpty() || !path.isEmpty()) {
      return;
    }
    List<SubInstance> siblings = (found.size() == 1) ? getResource() : found.get(found.size() - 2).getResource();
    siblings.remove(found.get(found.size() - 1));
  }

  /**
   * The resource document this instance is a view of.
   */
  public Resource getMetadata() {
    return document;
  }

  /**
   * The criterion that names exactly this document: the resource type and the document's URI.
   */
  public SearchCriterion getCriterion() {
    String uri = document.getUri();
    if (uri == null) {
      uri = resourceModel.uriOf(document);
    }
    return new SearchCriterion(SearchConstants.DOCUMENT_TYPE_RESOURCE, uri);
  }

  @Override
  public void setUri(String uri) {
    super.setUri(uri);
    document.setUri(uri);
  }

  @Override
  public void setName(String name) {
    super.setName(name);
    document.setName(name);
  }

  @Override
  public void setModel(String model) {
    super.setModel(model);
    document.setModel(model);
  }

  /**
   * Follows the path through the existing sub-resources from the top and removes the entry of
   * every level found.
   */
  private List<SubInstance> find(Map<String, String> path) {
    List<SubInstance> found = new ArrayList<SubInstance>();
    List<SubModelDefinition> definitions = resourceModel.getModel();
    List<SubInstance> instances = getResource();
    SubModelDefinition definition;
    while ((definition = nextLevel(definitions, path)) != null) {
      SubInstance match = lookup(instances, definition.getName(), path.get(definition.getName()));
      if (match == null) {
        break;
      }
      path.remove(definition.getName());
      found.add(match);
      definitions = definition.getModel();
      instances = match.getResource();
    }
    return found;
  }

  /**
   * The sub-model of this level that the path names with a value, or null.
   */
  private static SubModelDefinition nextLevel(List<SubModelDefinition> definitions, Map<String, String> path) {
    for (SubModelDefinition definition : definitions) {
      if (path.get(definition.getName()) != null) {
        return definition;
      }
    }
    return null;
  }

  private static SubInstance lookup(List<SubInstance> instances, String model, String name) {
    for (SubInstance instance : instances) {
      if (model.equals(instance.getModel()) && name.equals(instance.getName())) {
        return instance;
      }
    }
    return null;
  }
}
