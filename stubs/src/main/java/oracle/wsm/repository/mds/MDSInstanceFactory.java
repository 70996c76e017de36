package oracle.wsm.repository.mds;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;

/**
 * Stand-in for the policy manager's factory of metadata store instances: gives the store of the
 * policy repository over a folder of files, or over a database reached through JDBC.
 */
public class MDSInstanceFactory {
  private static final Logger LOGGER = Logger.getLogger(MDSInstanceFactory.class.getName());

  private MDSInstanceFactory() {
  }

  /**
   * A store over a folder, one file per document (the file path under the folder is the document
   * name). The folder is checked when the repository is built on it.
   *
   * @param ignored accepted for the callers' sake and not used
   * @param folders the folder of the store first; further folders are not used
   * @return the instance
   */
  public static MDSInstance getMDSInstance(boolean ignored, File[] folders) {
    if (folders == null || folders.length == 0 || folders[0] == null)
      throw new IllegalArgumentException("No repository folder given");
    if (folders.length > 1 && LOGGER.isLoggable(Level.FINE))
      LOGGER.fine("Only the first repository folder is used: " + folders[0]);
    return MDSInstance.onFolder(folders[0]);
  }

  /**
   * A store in a database, in the table {@code WSM_DOCUMENTS} (created when missing).
   *
   * @param properties the data source's settings (not passed to the driver: only the user and
   *          password are)
   * @param user the database user
   * @param password the user's password
   * @param databaseName when given, the schema that holds the table (created when missing)
   * @param url the JDBC URL, e.g. {@code jdbc:h2:/path/to/wsm}
   * @param ignored accepted for the callers' sake and not used
   * @return the instance
   * @throws MDSConfigurationException when the URL is missing or not a JDBC URL, or the database
   *           name is not usable as a schema name
   * @throws MDSException when the database cannot be reached or the table cannot be made
   */
  public static MDSInstance getMDSInstance(java.util.Properties properties, String user, String password,
                                           String databaseName, String url, boolean ignored)
    throws MDSConfigurationException, MDSException {
    if (url == null || url.trim().isEmpty())
      throw new MDSConfigurationException("No JDBC URL is configured for the policy repository database");
    if (!url.trim().startsWith("jdbc:"))
      throw new MDSConfigurationException("\"" + url + "\" is not a JDBC URL (it must start with jdbc:)");
    String schema = (databaseName == null || databaseName.trim().isEmpty()) ? null : databaseName.trim();
    if (schema != null && !schema.matches("[A-Za-z_][A-Za-z0-9_]*"))
      throw new MDSConfigurationException("The database name \"" + databaseName +
                                          "\" is not usable as a schema name: use letters, digits and '_' only");
    try {
      return MDSInstance.onDatabase(url.trim(), user, password, schema);
    }
    catch (SQLException e) {
      throw new MDSException("The policy repository database " + url + " cannot be used: " + e.getMessage(), e);
    }
  }
}
