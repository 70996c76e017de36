package oracle.mds.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the metadata store instance that holds the policy repository: a small document
 * store that keeps each document, under its name {@code /<type>/<uri>}, either as a file of a
 * folder or as a row of a database table reached through JDBC, in one partition per scope (the
 * global scope, or a tenant).
 */
public class MDSInstance {

  /** The partition of the global scope. */
  public static final String GLOBAL_PARTITION = "global";

  /** The table that holds the documents in a database. */
  static final String TABLE = "WSM_DOCUMENTS";

  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  /**
   * What the repository needs of a store. Names are document names, {@code /<type>/<uri>}; texts
   * are the documents' XML.
   */
  public interface DocumentStore {
    /**
     * @return the partitions that hold documents, the global one always included
     */
    SortedSet<String> getPartitions() throws IOException;

    /**
     * @return the names of the documents of a partition (empty when the partition does not exist)
     */
    SortedSet<String> getNames(String partition) throws IOException;

    /**
     * @return the text of a document, or null when the partition holds no document of that name
     */
    String read(String partition, String name) throws IOException;

    /**
     * Deletes documents (missing ones are skipped), then writes documents (new or replaced), as
     * one transaction where the store has transactions.
     */
    void update(String partition, Collection<String> deletes, Map<String, String> writes) throws IOException;

    /**
     * Removes a partition with all its documents (the global partition is emptied).
     */
    void dropPartition(String partition) throws IOException;
  }

  private final DocumentStore store;
  private final String description;

  private MDSInstance(DocumentStore store, String description) {
    this.store = store;
    this.description = description;
  }

  /**
   * A store over a folder: the global partition's document {@code /a/b/c} is the file
   * {@code <folder>/a/b/c}; a tenant's partition is the folder {@code <folder>/.partitions/<tenant>}.
   * Files and folders whose names start with {@code .} are no documents.
   *
   * @param folder the folder
   * @return the instance
   */
  public static MDSInstance onFolder(File folder) {
    Path root = folder.toPath().toAbsolutePath().normalize();
    return new MDSInstance(new FileStore(root), "folder " + root);
  }

  /**
   * A store in a database table {@value #TABLE} (partition, name, content), created when missing.
   *
   * @param url the JDBC URL, e.g. {@code jdbc:h2:/path/to/db}
   * @param user the database user (may be null)
   * @param password the user's password (may be null)
   * @param schema the schema that holds the table, created when missing (null: the default
   *          schema); letters, digits and {@code _} only
   * @return the instance
   * @throws SQLException when the database cannot be reached or the table cannot be made
   */
  public static MDSInstance onDatabase(String url, String user, String password, String schema) throws SQLException {
    if (schema != null && !IDENTIFIER.matcher(schema).matches())
      throw new SQLException("The database name \"" + schema +
                             "\" is not usable as a schema name: use letters, digits and '_' only");
    JdbcStore store = new JdbcStore(url, user, password, schema);
    store.createTable();
    return new MDSInstance(store, "database " + url + ((schema == null) ? "" : " (schema " + schema + ")"));
  }

  /**
   * @return the store
   */
  public DocumentStore getStore() {
    return store;
  }

  @Override
  public String toString() {
    return description;
  }

  /**
   * Checks a document name: {@code /<type>/<uri>}, at least two segments, none empty, none
   * starting with {@code .}, no {@code \} and no control characters.
   *
   * @param name the name
   * @return the name
   * @throws IllegalArgumentException when the name is not usable, with a message that says why
   */
  public static String checkDocumentName(String name) {
    if (name == null || !name.startsWith("/"))
      throw new IllegalArgumentException("\"" + name + "\" is not a valid document name: it must start with '/'");
    String[] segments = name.substring(1).split("/", -1);
    if (segments.length < 2)
      throw new IllegalArgumentException("\"" + name +
                                         "\" is not a valid document name: it needs a type and a URI, /<type>/<uri>");
    for (String segment : segments) {
      if (segment.isEmpty())
        throw new IllegalArgumentException("\"" + name + "\" is not a valid document name: it has an empty segment");
      if (segment.startsWith("."))
        throw new IllegalArgumentException("\"" + name +
                                           "\" is not a valid document name: a segment starts with '.'");
      for (char c : segment.toCharArray()) {
        if (c == '\\' || Character.isISOControl(c))
          throw new IllegalArgumentException("\"" + name +
                                             "\" is not a valid document name: it holds '\\' or a control character");
      }
    }
    return name;
  }

  static String checkPartition(String partition) {
    if (partition == null || partition.isEmpty() || partition.startsWith(".") || partition.indexOf('/') >= 0 ||
        partition.indexOf('\\') >= 0)
      throw new IllegalArgumentException("\"" + partition + "\" is not a valid partition name");
    return partition;
  }

  // ------------------------------------------------------------------------------ file store

  /** Documents as files under a folder. */
  private static final class FileStore implements DocumentStore {
    private static final String PARTITIONS = ".partitions";
    private final Path root;

    FileStore(Path root) {
      this.root = root;
    }

    private Path partitionFolder(String partition) {
      if (GLOBAL_PARTITION.equals(checkPartition(partition)))
        return root;
      return root.resolve(PARTITIONS).resolve(partition);
    }

    private Path file(String partition, String name) {
      Path folder = partitionFolder(partition);
      Path file = folder.resolve(checkDocumentName(name).substring(1)).normalize();
      if (!file.startsWith(folder))
        throw new IllegalArgumentException("\"" + name + "\" is not a valid document name");
      return file;
    }

    private void checkRoot() throws IOException {
      if (!Files.isDirectory(root))
        throw new IOException("The repository folder " + root + " does not exist or is not a folder");
    }

    @Override
    public SortedSet<String> getPartitions() throws IOException {
      checkRoot();
      SortedSet<String> partitions = new TreeSet<String>();
      partitions.add(GLOBAL_PARTITION);
      Path folder = root.resolve(PARTITIONS);
      if (Files.isDirectory(folder)) {
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(folder)) {
          for (Path entry : entries) {
            String partition = entry.getFileName().toString();
            if (Files.isDirectory(entry) && !partition.startsWith("."))
              partitions.add(partition);
          }
        }
      }
      return partitions;
    }

    @Override
    public SortedSet<String> getNames(String partition) throws IOException {
      checkRoot();
      Path folder = partitionFolder(partition);
      SortedSet<String> names = new TreeSet<String>();
      if (!Files.isDirectory(folder))
        return names;
      try (Stream<Path> files = Files.walk(folder)) {
        files.filter(Files::isRegularFile).forEach(file -> {
          Path relative = folder.relativize(file);
          StringBuilder name = new StringBuilder();
          for (Path segment : relative) {
            if (segment.toString().startsWith("."))
              return;
            name.append('/').append(segment);
          }
          if (relative.getNameCount() >= 2)
            names.add(name.toString());
        });
      }
      return names;
    }

    @Override
    public String read(String partition, String name) throws IOException {
      Path file = file(partition, name);
      if (!Files.isRegularFile(file))
        return null;
      return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Override
    public void update(String partition, Collection<String> deletes, Map<String, String> writes) throws IOException {
      checkRoot();
      Path folder = partitionFolder(partition);
      // check every name before touching a file
      for (String name : deletes)
        file(partition, name);
      for (String name : writes.keySet())
        checkWritable(folder, file(partition, name), name);
      for (String name : deletes) {
        Path file = file(partition, name);
        if (Files.deleteIfExists(file))
          removeEmptyFolders(file.getParent(), folder);
      }
      for (Map.Entry<String, String> write : writes.entrySet()) {
        Path file = file(partition, write.getKey());
        Files.createDirectories(file.getParent());
        Path temporary = Files.createTempFile(file.getParent(), ".write-", ".tmp");
        try {
          Files.write(temporary, write.getValue().getBytes(StandardCharsets.UTF_8));
          try {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
          }
          catch (AtomicMoveNotSupportedException e) {
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
          }
        }
        finally {
          Files.deleteIfExists(temporary);
        }
      }
    }

    @Override
    public void dropPartition(String partition) throws IOException {
      if (GLOBAL_PARTITION.equals(checkPartition(partition))) {
        update(partition, getNames(partition), Collections.<String, String>emptyMap());
        return;
      }
      Path folder = partitionFolder(partition);
      if (!Files.exists(folder))
        return;
      List<Path> paths = new ArrayList<Path>();
      try (Stream<Path> walk = Files.walk(folder)) {
        walk.forEach(paths::add);
      }
      Collections.reverse(paths);
      for (Path path : paths)
        Files.deleteIfExists(path);
    }

    /**
     * A name cannot be both a document and the folder of other documents in a folder store: refuses
     * a write whose file is a folder or lies below a document's file.
     */
    private static void checkWritable(Path folder, Path file, String name) throws IOException {
      if (Files.isDirectory(file))
        throw new IOException("Cannot store the document " + name + ": the repository folder already holds " +
                              "documents under that name, and a folder store cannot hold both");
      for (Path parent = file.getParent(); parent != null && !parent.equals(folder); parent = parent.getParent()) {
        if (Files.isRegularFile(parent))
          throw new IOException("Cannot store the document " + name + ": the document /" + folder.relativize(parent) +
                                " is stored as a file there, and a folder store cannot hold both");
      }
    }

    /** Removes the empty folders from {@code folder} up to, not including, {@code top}. */
    private static void removeEmptyFolders(Path folder, Path top) throws IOException {
      Path current = folder;
      while (current != null && !current.equals(top) && current.startsWith(top)) {
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(current)) {
          if (entries.iterator().hasNext())
            return;
        }
        Files.delete(current);
        current = current.getParent();
      }
    }
  }

  // ------------------------------------------------------------------------------ database store

  /** Documents as rows of one table; every value goes as a statement parameter. */
  private static final class JdbcStore implements DocumentStore {
    private final String url;
    private final Properties connectionProperties = new Properties();
    private final String schema;
    private final String table;

    JdbcStore(String url, String user, String password, String schema) {
      this.url = url;
      if (user != null)
        connectionProperties.setProperty("user", user);
      if (password != null)
        connectionProperties.setProperty("password", password);
      this.schema = schema;
      // schema is checked against IDENTIFIER, so it can be quoted into the statements
      this.table = (schema == null) ? TABLE : "\"" + schema + "\"." + TABLE;
    }

    private Connection connect() throws SQLException {
      return DriverManager.getConnection(url, connectionProperties);
    }

    void createTable() throws SQLException {
      try (Connection connection = connect(); Statement statement = connection.createStatement()) {
        if (schema != null)
          statement.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + "\"");
        statement.execute("CREATE TABLE IF NOT EXISTS " + table + " (" +
                          "PARTITION_NAME VARCHAR(256) NOT NULL, " +
                          "DOCUMENT_NAME VARCHAR(4000) NOT NULL, " +
                          "CONTENT CLOB NOT NULL, " +
                          "PRIMARY KEY (PARTITION_NAME, DOCUMENT_NAME))");
      }
    }

    private static IOException failure(String what, SQLException e) {
      return new IOException("The repository database could not " + what + ": " + e.getMessage(), e);
    }

    @Override
    public SortedSet<String> getPartitions() throws IOException {
      SortedSet<String> partitions = new TreeSet<String>();
      partitions.add(GLOBAL_PARTITION);
      try (Connection connection = connect();
           PreparedStatement statement = connection.prepareStatement("SELECT DISTINCT PARTITION_NAME FROM " + table);
           ResultSet rows = statement.executeQuery()) {
        while (rows.next())
          partitions.add(rows.getString(1));
      }
      catch (SQLException e) {
        throw failure("list its partitions", e);
      }
      return partitions;
    }

    @Override
    public SortedSet<String> getNames(String partition) throws IOException {
      SortedSet<String> names = new TreeSet<String>();
      try (Connection connection = connect();
           PreparedStatement statement =
             connection.prepareStatement("SELECT DOCUMENT_NAME FROM " + table + " WHERE PARTITION_NAME = ?")) {
        statement.setString(1, checkPartition(partition));
        try (ResultSet rows = statement.executeQuery()) {
          while (rows.next())
            names.add(rows.getString(1));
        }
      }
      catch (SQLException e) {
        throw failure("list its documents", e);
      }
      return names;
    }

    @Override
    public String read(String partition, String name) throws IOException {
      try (Connection connection = connect();
           PreparedStatement statement =
             connection.prepareStatement("SELECT CONTENT FROM " + table +
                                         " WHERE PARTITION_NAME = ? AND DOCUMENT_NAME = ?")) {
        statement.setString(1, checkPartition(partition));
        statement.setString(2, checkDocumentName(name));
        try (ResultSet rows = statement.executeQuery()) {
          return rows.next() ? rows.getString(1) : null;
        }
      }
      catch (SQLException e) {
        throw failure("read " + name, e);
      }
    }

    @Override
    public void update(String partition, Collection<String> deletes, Map<String, String> writes) throws IOException {
      checkPartition(partition);
      for (String name : deletes)
        checkDocumentName(name);
      for (String name : writes.keySet())
        checkDocumentName(name);
      try (Connection connection = connect()) {
        connection.setAutoCommit(false);
        try (PreparedStatement delete =
               connection.prepareStatement("DELETE FROM " + table + " WHERE PARTITION_NAME = ? AND DOCUMENT_NAME = ?");
             PreparedStatement insert =
               connection.prepareStatement("INSERT INTO " + table +
                                           " (PARTITION_NAME, DOCUMENT_NAME, CONTENT) VALUES (?, ?, ?)")) {
          List<String> removed = new ArrayList<String>(deletes);
          removed.addAll(writes.keySet());
          for (String name : removed) {
            delete.setString(1, partition);
            delete.setString(2, name);
            delete.executeUpdate();
          }
          for (Map.Entry<String, String> write : writes.entrySet()) {
            insert.setString(1, partition);
            insert.setString(2, write.getKey());
            insert.setString(3, write.getValue());
            insert.executeUpdate();
          }
          connection.commit();
        }
        catch (SQLException e) {
          connection.rollback();
          throw e;
        }
      }
      catch (SQLException e) {
        throw failure("store the changes", e);
      }
    }

    @Override
    public void dropPartition(String partition) throws IOException {
      try (Connection connection = connect();
           PreparedStatement statement =
             connection.prepareStatement("DELETE FROM " + table + " WHERE PARTITION_NAME = ?")) {
        statement.setString(1, checkPartition(partition));
        statement.executeUpdate();
      }
      catch (SQLException e) {
        throw failure("remove the partition " + partition, e);
      }
    }
  }
}
