package TorteVo;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table or view of the schema: its name, type ("TABLE" or "VIEW"), description and attributes
 * ("entity", "other:TableHref", "other:expand", ...; names ignore case). A listing operation
 * writes it as a row of sys_tables.
 */
public class TableMeta {
  protected String name;
  protected String type = "TABLE";
  protected String description;
  /**
   * Names ignore case, so "Entity" and "entity" are one attribute, and the last put wins.
   */
  protected final TreeMap<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String get(String attribute) {
    return attributes.get(attribute);
  }

  /** The names of the table's attributes. */
  public Iterable<String> getColumnNames() {
    // These are the attribute names, sorted without regard to case.
    return attributes.keySet();
  }

  /**
   * Writes the table as a row: TableName, TableType, Description, CatalogName, SchemaName and the
   * attributes; a table not named by a given Tables property, or a view not named by Views, is left out.
   */
  public void writeTo(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    // Views are filtered by the connection's Views, and tables by Tables split on commas. An empty
    // Tables, or no connection, means no filter.
    java.util.Set<String> only = connection == null ? null : "VIEW".equals(type) ? ConnectionUtil.getViews(connection)
        : PlatformUtil.isEmpty(connection.get("Tables")) ? null : new java.util.HashSet<>(java.util.Arrays.asList(PlatformUtil.split(connection.get("Tables"), true, ",")));
    // A "*" in the list keeps every table, and names match ignoring case. The table must have a
    // name by this point, or the method reference throws.
    if (only != null && !only.contains("*") && only.stream().noneMatch(name::equalsIgnoreCase)) {
      // A skipped table writes nothing at all, not even part of a row.
      return;
    }
    // Attributes are written before the fixed columns below.
    for (Map.Entry<String, String> e : attributes.entrySet()) {
      store.setOutput(e.getKey(), e.getValue());
    }
    store.setOutput("Id", name);
    store.setOutput("TableName", name);
    store.setOutput("TableType", type);
    store.setOutput("Description", description);
    store.setOutput("CatalogName", "Acumatica");
    store.setOutput("SchemaName", connection == null ? null : ConnectionUtil.getSchema(connection));
    store.pushRow();
  }

  /** The table a row written by writeTo gives. */
  static TableMeta from(Map<String, Object> row) {
    TableMeta t = new TableMeta();
    for (Map.Entry<String, Object> e : row.entrySet()) {
      // Every column of the row, fixed ones included, becomes an attribute, and a null stays null.
      t.attributes.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
    }
    // Id, CatalogName and SchemaName from a writeTo row stay behind as plain attributes.
    t.name = t.attributes.get("TableName");
    t.type = t.attributes.get("TableType");
    t.description = t.attributes.get("Description");
    return t;
  }

  /**
   * The builder is itself the TableMeta, and build returns this same object, so later builder
   * calls still change the built table.
   */
  public static class Builder extends TableMeta {
    public Builder type(String type) {
      this.type = type;
      return this;
    }

    public Builder attribute(String name, String value) {
      attributes.put(name, value);
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public TableMeta build() {
      return this;
    }
  }
}
