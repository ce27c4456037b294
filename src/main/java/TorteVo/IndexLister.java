/*
 * Pushes one output row per key column of each chosen table. The columns come from
 * JdbcMetadata.columnsOf and are split into a primary group and an alternate group. Rows of one
 * index are pushed one after another, so JdbcMetadata.indexes can number positions by grouping
 * consecutive rows.
 */
package TorteVo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The operation coreListIndexes (sys_indexes): for TableName, or every table when it is empty, the
 * indexes its columns tell: the primary key (PK_table) and the alternate key the metadata marks
 * (AK_table), both unique.
 */
public class IndexLister implements MetadataProvider {
  @Override
  public String getName() {
    return "coreListIndexes";
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    List<String> tables = new ArrayList<>();
    if (PlatformUtil.isEmpty(store.getString("TableName"))) {
      try {
        // A null pattern matches every name, so this lists all tables, including the ones known
        // only from script files.
        ResultSet rs = JdbcMetadata.tables(connection, null);
        while (rs.next()) {
          tables.add(rs.getString(3));
        }
      } catch (SQLException e) {
        throw ErrorUtil.wrap(e);
      }
    } else {
      tables.add(store.getString("TableName"));
    }
    for (String table : tables) {
      List<Map<String, String>> primary = new ArrayList<>(), alternate = new ArrayList<>();
      for (Map<String, String> c : JdbcMetadata.columnsOf(connection, table)) {
        // A column flagged as key goes only into the primary group, even if it is also marked
        // alternate; a missing flag counts as false.
        if (PlatformUtil.parseBoolean(c.get("key"), false)) {
          primary.add(c);
        } else if (PlatformUtil.parseBoolean(c.get("other:col_alternate_key"), false)) {
          alternate.add(c);
        }
      }
      // the alternate key's columns in the order of the metadata's keys
      alternate.sort(Comparator.comparingInt(c -> PlatformUtil.parseInt(c.get("other:queue"), 0)));
      // push writes one row per column, so a table without key columns gets no PK_ rows; two key
      // columns give two PK_ rows.
      push(store, connection, table, "PK_" + table, primary, true);
      push(store, connection, table, "AK_" + table, alternate, false);
    }
  }

  private static void push(DataStore store, ConnectionInfo connection, String table, String index, List<Map<String, String>> columns,
      boolean primary) throws ProcessingException {
    for (Map<String, String> c : columns) {
      store.setOutput("IndexName", index);
      store.setOutput("ColumnName", c.get("name"));
      store.setOutput("CatalogName", JdbcMetadata.CATALOG);
      store.setOutput("SchemaName", connection.get("schema"));
      store.setOutput("TableName", table);
      // Both groups are reported as unique; only IsPrimary tells them apart.
      store.setOutput("IsUnique", "true");
      store.setOutput("IsPrimary", PlatformUtil.formatBoolean(primary));
      store.setOutput("Type", c.get("xs:type"));
      store.setOutput("SortOrder", "A");
      store.pushRow();
    }
  }
}
