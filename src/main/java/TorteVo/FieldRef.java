/*
 * Holds one column's metadata and moves it in and out of operation rows. writeTo emits the column
 * as one row, and from rebuilds a column from such a row: the nine fixed columns are taken out and
 * every other entry is kept as a property. Columns are made through the Builder, whose setters
 * change the instance itself. getSqlType falls back to a code derived from the data-type name.
 */
package TorteVo;

import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table: name, data type, key/read-only/filterable/pseudo flags, the table and its
 * properties ("other:internalcolumnname", "other:isnavigation", ...; names ignore case). A
 * listing operation writes it as a row of sys_tablecolumns.
 */
public class FieldRef {
  public String name;
  /**
   * Case-insensitive keys make "Other:IsNavigation" and "other:isnavigation" one entry. They also
   * let from() remove "ColumnName" whatever case the row used.
   */
  public final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  protected String dataType;
  protected String tableName;
  protected String catalog;
  protected String sourceName;
  protected boolean key;
  protected boolean readOnly;
  protected boolean filterable;
  protected boolean pseudo;
  protected int sqlType;
  protected int size;
  protected int precision;
  protected int scale;

  public String getName() {
    return name;
  }

  public String getType() {
    return dataType;
  }

  /** The type as a code: 4 integer, 8 decimal, 12 string, 16 boolean, 91 date, 93 datetime, 66647 guid. */
  public int getTypeCode() {
    // The name is lower-cased first, so "Int64" gives "int64" and then 4. Names not listed here,
    // and the "string" passed as the fallback, all end at VARCHAR.
    switch (Settings.valueOrDefault(dataType, "string").toLowerCase()) {
      case "int": case "int32": case "int64": case "integer": case "long": case "short": case "byte": return java.sql.Types.INTEGER;
      case "double": case "decimal": case "float": case "number": return java.sql.Types.DOUBLE;
      case "bool": case "boolean": return java.sql.Types.BOOLEAN;
      case "date": return java.sql.Types.DATE;
      case "datetime": return java.sql.Types.TIMESTAMP;
      case "uuid": case "guid": return 66647;
      default: return java.sql.Types.VARCHAR;
    }
  }

  /** The JDBC type: the database's for a column read from one, else that of getTypeCode(). */
  public int getSqlType() {
    // Zero means no database type was recorded, so the name-based code is used.
    return sqlType != 0 ? sqlType : getTypeCode();
  }

  public int getSize() {
    return size;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public boolean isKey() {
    return key;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public String getTableName() {
    return tableName;
  }

  public String get(String property) {
    return properties.get(property);
  }

  public Iterable<String> getPropertyNames() {
    return properties.keySet();
  }

  /** The entity the column belongs to. */
  public String getEntityName() {
    // An "other:entityname" property takes priority over the table name.
    return Settings.valueOrDefault(get("other:entityname"), tableName);
  }

  public String getFieldName() {
    return name;
  }

  /** Writes the column as a row: ColumnName, TableName, SystemDataType, IsKey, IsReadOnly, ... and the properties. */
  public void writeTo(DataStore store) throws ProcessingException {
    // The properties are set before the fixed columns. If a property has the same name as a fixed
    // column, the later call carries the field's own value.
    for (Map.Entry<String, String> e : properties.entrySet()) {
      store.setOutput(e.getKey(), e.getValue());
    }
    store.setOutput("ColumnName", name);
    store.setOutput("TableName", tableName);
    store.setOutput("CatalogName", catalog);
    store.setOutput("SystemDataType", dataType);
    store.setOutput("IsKey", PlatformUtil.formatBoolean(key));
    store.setOutput("IsReadOnly", PlatformUtil.formatBoolean(readOnly));
    store.setOutput("IsFilterable", PlatformUtil.formatBoolean(filterable));
    store.setOutput("IsPseudo", PlatformUtil.formatBoolean(pseudo));
    store.setOutput("SourceName", sourceName);
    // One row is pushed per column, so listing a table's columns calls writeTo once for each
    // column.
    store.pushRow();
  }

  /** The column a row written by writeTo gives. */
  static FieldRef from(Map<String, Object> row) {
    Builder c = new Builder();
    for (Map.Entry<String, Object> e : row.entrySet()) {
      // Every entry is copied first, including the fixed column names. Values become text, and
      // null stays null.
      c.properties.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
    }
    String[] own = {"ColumnName", "TableName", "CatalogName", "SystemDataType", "IsKey", "IsReadOnly", "IsFilterable", "IsPseudo", "SourceName"};
    String[] v = new String[own.length];
    for (int i = 0; i < own.length; i++) {
      // Removing the fixed names keeps them out of the properties, so a second writeTo does not
      // emit them twice. An absent name gives null.
      v[i] = c.properties.remove(own[i]);
    }
    c.setName(v[0]).setTableName(v[1]);
    // setCatalog returns void, so it cannot join the chain.
    c.setCatalog(v[2]);
    // Each flag falls back to false when missing, so a row without IsKey gives a column that is
    // not a key.
    return c.setDataType(v[3]).setKey(PlatformUtil.parseBoolean(v[4], false)).setReadOnly(PlatformUtil.parseBoolean(v[5], false))
        .setFilterable(PlatformUtil.parseBoolean(v[6], false)).setPseudo(PlatformUtil.parseBoolean(v[7], false)).setSourceName(v[8]).build();
  }

  /**
   * The builder is itself the FieldRef, so its properties map is the column's own.
   */
  public static class Builder extends FieldRef {
    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setDataType(String dataType) {
      this.dataType = dataType;
      return this;
    }

    public Builder setKey(boolean key) {
      this.key = key;
      return this;
    }

    public Builder setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
      return this;
    }

    public Builder setFilterable(boolean filterable) {
      this.filterable = filterable;
      return this;
    }

    public Builder setPseudo(boolean pseudo) {
      this.pseudo = pseudo;
      return this;
    }

    public Builder setProperty(String name, String value) {
      properties.put(name, value);
      return this;
    }

    public Builder setSourceName(String sourceName) {
      this.sourceName = sourceName;
      return this;
    }

    public Builder setTableName(String tableName) {
      this.tableName = tableName;
      return this;
    }

    public void setCatalog(String catalog) {
      this.catalog = catalog;
    }

    /**
     * Returns the same object, so calling a setter after build still changes the built column.
     */
    public FieldRef build() {
      return this;
    }
  }
}
