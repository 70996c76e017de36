package com.oracle.cie.domain.jdbc;

import java.util.Properties;

/**
 * Stand-in for the domain tooling's description of a data source connection: the JDBC URL, the
 * user and password, and the data source's other settings (such as {@code databaseName}).
 */
public class DBConnection {
  private final String url;
  private final String username;
  private final String password;
  private final Properties properties;

  DBConnection(String url, String username, String password, Properties properties) {
    this.url = url;
    this.username = username;
    this.password = password;
    this.properties = properties;
  }

  /**
   * @return the data source's settings other than the password (a copy), e.g. {@code url},
   *         {@code user}, {@code databaseName}
   */
  public Properties getPropertiesObject() {
    Properties copy = new Properties();
    copy.putAll(properties);
    return copy;
  }

  /**
   * @return the database user, or null
   */
  public String getUsername() {
    return username;
  }

  /**
   * @return the user's password, or null
   */
  public String getPassword() {
    return password;
  }

  /**
   * @return the JDBC URL
   */
  public String getURL() {
    return url;
  }

  @Override
  public String toString() {
    return "DBConnection [url=" + url + ", user=" + username + "]";
  }
}
