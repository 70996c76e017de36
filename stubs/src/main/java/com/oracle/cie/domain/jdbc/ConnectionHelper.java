package com.oracle.cie.domain.jdbc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import com.oracle.cie.domain.DomainConfigException;

/**
 * Stand-in for the domain tooling's connection helper: finds a data source of a domain in the
 * plain settings file {@code <domain>/config/wsm-datasources.properties}, whose lines read
 * {@code <data source name>.<setting>=<value>} (settings {@code url}, {@code user},
 * {@code password}, {@code databaseName}, and any others; the name may hold spaces; lines starting
 * with {@code #} and blank lines are skipped; no escapes).
 */
public class ConnectionHelper {

  /** The settings file, relative to the domain folder. */
  public static final String DATA_SOURCES_FILE = "config/wsm-datasources.properties";

  private ConnectionHelper() {
  }

  /**
   * @param domainRoot the domain folder
   * @param dataSourceName the data source's name, e.g. {@code OWSM MDS Schema}
   * @return the data source's connection, or null when the domain has no settings file or the file
   *         has no settings for that data source
   * @throws DomainConfigException when the domain folder does not exist, the file cannot be read,
   *           a line is not {@code name.setting=value}, or the data source has no {@code url}
   */
  public static DBConnection getDBConnectionByComponent(String domainRoot, String dataSourceName)
    throws DomainConfigException {
    if (domainRoot == null || !Files.isDirectory(Paths.get(domainRoot)))
      throw new DomainConfigException("The domain folder " + domainRoot + " does not exist");
    Path file = Paths.get(domainRoot).resolve(DATA_SOURCES_FILE);
    if (!Files.isRegularFile(file))
      return null;
    List<String> lines;
    try {
      lines = Files.readAllLines(file, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new DomainConfigException("The data source settings " + file + " cannot be read: " + e.getMessage(), e);
    }
    Properties settings = new Properties();
    String password = null;
    boolean found = false;
    int number = 0;
    for (String line : lines) {
      number++;
      String text = line.trim();
      if (text.isEmpty() || text.startsWith("#"))
        continue;
      int equals = text.indexOf('=');
      int dot = (equals < 0) ? -1 : text.lastIndexOf('.', equals);
      if (dot <= 0)
        throw new DomainConfigException("Line " + number + " of " + file +
                                        " is not of the form <data source name>.<setting>=<value>");
      if (!text.substring(0, dot).trim().equals(dataSourceName))
        continue;
      found = true;
      String setting = text.substring(dot + 1, equals).trim();
      String value = text.substring(equals + 1).trim();
      if ("password".equals(setting))
        password = value;
      else
        settings.setProperty(setting, value);
    }
    if (!found)
      return null;
    String url = settings.getProperty("url");
    if (url == null || url.isEmpty())
      throw new DomainConfigException("The data source \"" + dataSourceName + "\" in " + file + " has no url");
    return new DBConnection(url, settings.getProperty("user"), password, settings);
  }
}
