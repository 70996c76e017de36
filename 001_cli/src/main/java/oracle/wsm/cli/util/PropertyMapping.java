package oracle.wsm.cli.util;

import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;
import oracle.wsm.resmgmt.ResourceModel;
import org.w3c.dom.Document;

public class PropertyMapping extends MappingFactory {
  public IMapping createInstance(Document arg0, Map<String,ResourceModel> arg1, List<String> arg2) {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public QName getDocumentQName() {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
  public PropertyMapping() {
    throw new UnsupportedOperationException("pending: Archive: export documents, import an archive with a map file, delete documents");
  }
}
