package oracle.wsm.policymanager.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.security.jps.JpsException;
import oracle.wsm.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the policy manager's access to the domain's credential store: the file
 * {@code credential-store.xml} in the folder of the security configuration that the system
 * property {@code oracle.security.jps.config} names, a root {@code credentialStore} holding one
 * {@code credential} element per map and key, with attributes {@code map}, {@code key},
 * {@code user} and {@code password}.
 */
public class CredentialStoreUtil {

  private static final String CONFIG_PROPERTY = "oracle.security.jps.config";
  private static final String STORE_FILE = "credential-store.xml";
  private static final String ROOT = "credentialStore";
  private static final String CREDENTIAL = "credential";

  private CredentialStoreUtil() {
  }

  /**
   * Stores a user name and password under the key of the map, replacing what the store held
   * there; the store file is made when there is none.
   *
   * @throws JpsException when an argument is missing, no configuration is set, or the store cannot
   *           be read or written
   */
  public static void storeCredentials(String map, String key, String user, String password) throws JpsException {
    if (map == null || key == null || user == null || password == null) {
      throw new JpsException("A map, a key, a user name and a password are required");
    }
    String config = System.getProperty(CONFIG_PROPERTY);
    if (config == null || config.isEmpty()) {
      throw new JpsException("The security configuration is not set (system property " + CONFIG_PROPERTY + ")");
    }
    File store = new File(new File(config).getAbsoluteFile().getParentFile(), STORE_FILE);
    try {
      Document document = read(store);
      Element root = document.getDocumentElement();
      Element credential = null;
      NodeList credentials = root.getElementsByTagName(CREDENTIAL);
      for (int i = 0; i < credentials.getLength() && credential == null; i++) {
        Element candidate = (Element) credentials.item(i);
        if (map.equals(candidate.getAttribute("map")) && key.equals(candidate.getAttribute("key"))) {
          credential = candidate;
        }
      }
      if (credential == null) {
        credential = document.createElement(CREDENTIAL);
        credential.setAttribute("map", map);
        credential.setAttribute("key", key);
        root.appendChild(credential);
      }
      credential.setAttribute("user", user);
      credential.setAttribute("password", password);
      write(document, store.toPath());
    } catch (IOException | SAXException | TransformerException e) {
      throw new JpsException("Cannot update the credential store " + store + ": " + e.getMessage(), e);
    }
  }

  private static Document read(File store) throws IOException, SAXException {
    DocumentBuilder builder = XMLUtils.newDocumentBuilder();
    if (!store.isFile()) {
      Document document = builder.newDocument();
      document.appendChild(document.createElement(ROOT));
      return document;
    }
    Document document = builder.parse(store);
    if (!ROOT.equals(document.getDocumentElement().getNodeName())) {
      throw new SAXException("the root element is not " + ROOT);
    }
    // drop the whitespace between elements, so that the store is indented afresh when written
    NodeList children = document.getDocumentElement().getChildNodes();
    for (int i = children.getLength() - 1; i >= 0; i--) {
      if (children.item(i).getNodeType() == Node.TEXT_NODE) {
        document.getDocumentElement().removeChild(children.item(i));
      }
    }
    return document;
  }

  /** Writes the store to a new file, which then replaces the old one. */
  private static void write(Document document, Path target) throws IOException, TransformerException {
    Files.createDirectories(target.getParent());
    Path temporary = Files.createTempFile(target.getParent(), STORE_FILE, ".tmp");
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(new DOMSource(document), new StreamResult(temporary.toFile()));
      Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } finally {
      Files.deleteIfExists(temporary);
    }
  }
}
