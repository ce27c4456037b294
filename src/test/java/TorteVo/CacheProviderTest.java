/*
 * Exercises the cache-database providers against in-memory H2 databases. One test creates a table
 * from FieldRef columns and reads the column types back. Another stages inserts through a
 * temporary table, with replace-on-key and transactional rollback. The last covers the static
 * checks that tell whether a driver name or URL belongs to a given provider. Each test gets its
 * own named in-memory database from cache().
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The cache-database providers on an H2 database in memory. */
class CacheProviderTest {
  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
   * closes. That lets a test open a second connection by the same name and see the provider's
   * tables.
   */
  private static ConnectionInfo cache(String name) {
    Hashtable<String, String> p = new Hashtable<>();
    p.put("cachedriver", "org.h2.Driver");
    p.put("cacheconnection", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    return new ConnectionInfo("", p);
  }

  private static FieldRef column(String name, String type, boolean key) {
    return new FieldRef.Builder().setName(name).setDataType(type).setKey(key).build();
  }

  /**
   * Throws NoSuchElementException when no column has the name, which fails the test.
   */
  private static String typeOf(FieldRef[] columns, String name) {
    return Arrays.stream(columns).filter(c -> c.getName().equals(name)).findFirst().get().getType();
  }

  @Test
  void typeTableCreatesTheTableFromColumns() throws Exception {
    SqlTypeInfoProvider provider = new SqlTypeInfoProvider(cache("types"));
    provider.open();
    FieldRef amount = column("Amount", "decimal", false);
    // Amount gets DECIMAL as its sql type but no precision, so the 18 read back below is the
    // default that table creation fills in.
    amount.sqlType = java.sql.Types.DECIMAL;
    FieldRef name = column("Name", "string", false);
    name.size = 40;
    TableRef table = TableRef.builderWith(null, null, "Customer").build();
    TempTableHelper.createTable(provider, table, new FieldRef[] {column("Id", "int", true), name, column("Note", "string", false), amount,
        column("Created", "datetime", false), column("Guid", "guid", false)}, null, null, null);

    // Columns come back in the order they were created. That is why the positional asserts on
    // indexes 1 and 3 line up with Name and Amount.
    FieldRef[] read = provider.getColumns(null, null, "Customer", null);
    assertEquals(6, read.length);
    assertTrue(read[0].isKey());
    assertFalse(read[1].isKey());
    assertEquals("INTEGER", typeOf(read, "Id"));
    assertEquals("CHARACTER VARYING", typeOf(read, "Name"));
    // The size 40 set on Name becomes the length of the varying-character column.
    assertEquals(40, read[1].getSize());
    assertEquals("DECIMAL", typeOf(read, "Amount"));
    assertEquals(18, read[3].getPrecision());
    assertEquals("TIMESTAMP", typeOf(read, "Created"));
    // UUID is in the type table because H2 reports it.
    assertEquals("UUID", typeOf(read, "Guid"));
    provider.close();
  }

  @Test
  void tempTableInsertModeLoadsThroughTheStagingTable() throws Exception {
    DriverBase provider = new DriverBase(cache("insert"));
    FieldRef[] columns = {column("Id", "int", true), column("Name", "string", false)};
    TableRef target = TableRef.builderWith(null, null, "Orders").build();
    Integer[] mapping = {0, 1};
    TempTableInsertMode mode = new TempTableInsertMode(provider, new WriterSettings(), 0);

    Vector<Vector> first = new Vector<>(Arrays.asList(new Vector<Object>(Arrays.asList(1, "a")), new Vector<Object>(Arrays.asList(2, "b"))));
    // The first call creates Orders, since it does not exist yet, and loads two rows. The mapping
    // sends source column i to target column i.
    InsertResult result = mode.insertRows(new RowSetBuilder(null, null).load(columns, first).build(), target, columns, mapping, new InsertOptions());
    assertEquals(2, result.rowCount);
    // Now the target exists: rows of the same key are replaced.
    Vector<Vector> second = new Vector<>(Arrays.asList(new Vector<Object>(Arrays.asList(2, "B")), new Vector<Object>(Arrays.asList(3, "c"))));
    mode.insertRows(new RowSetBuilder(null, null).load(columns, second).build(), target, columns, mapping, new InsertOptions());

    try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:insert");
        ResultSet rs = h2.createStatement().executeQuery("SELECT \"Id\", \"Name\" FROM \"Orders\" ORDER BY \"Id\"")) {
      StringBuilder rows = new StringBuilder();
      while (rs.next()) {
        rows.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
      }
      // Row 2 was replaced by "B" from the second batch and row 3 was added, so the key column Id
      // decides what gets replaced.
      assertEquals("1a 2B 3c ", rows.toString());
      // The staging table, named from the target plus a _acme_d_temp suffix, is dropped after a
      // successful load.
      assertFalse(h2.getMetaData().getTables(null, null, "Orders_acme_d_temp", null).next());

      // In a transaction, a row that fails takes the rows before it out of the staging table too.
      FieldRef code = column("Code", "string", false);
      // A size of 2 makes "too long" overflow the Code column, so the second row fails.
      code.size = 2;
      FieldRef[] narrow = {column("Id", "int", true), code};
      InsertOptions inTransaction = new InsertOptions();
      inTransaction.transactionMode = 1;
      Vector<Vector> failing = new Vector<>(Arrays.asList(new Vector<Object>(Arrays.asList(4, "ok")), new Vector<Object>(Arrays.asList(5, "too long"))));
      assertThrows(Exception.class, () -> mode.insertRows(new RowSetBuilder(null, null).load(narrow, failing).build(),
          TableRef.builderWith(null, null, "Lines").build(), narrow, mapping, inTransaction));
      // The staging table for Lines is still present after the failure but holds no rows. So row 4
      // was rolled back along with row 5.
      ResultSet staged = h2.createStatement().executeQuery("SELECT COUNT(*) FROM \"Lines_acme_d_temp\"");
      staged.next();
      assertEquals(0, staged.getInt(1));
    }
    provider.close();
  }

  @Test
  void recognisersTellTheirDriverNames() {
    assertTrue(AccessProvider.supportsDriver("sun.jdbc.odbc.JdbcOdbcDriver"));
    assertFalse(AccessProvider.supportsDriver("org.h2.Driver"));
    assertTrue(AlloyDbDriver.isAlloyDbDriver("cdata.jdbc.alloydb.AlloyDBDriver"));
    assertFalse(AlloyDbDriver.isAlloyDbDriver(" "));
    assertTrue(CouchbaseSyncDatabase.isCouchbaseDriver("synccouchbase"));
    assertFalse(CouchbaseSyncDatabase.isCouchbaseDriver("cdata.jdbc.couchbase.CouchbaseDriver"));
    assertTrue(DynamicsCrmTypeInfo.isDynamicsCrmUrl("jdbc:dynamicscrm:Url=x"));
    assertFalse(DynamicsCrmTypeInfo.isDynamicsCrmUrl(null));
    assertTrue(SqlTypeInfoProvider.isSalesforce("Salesforce"));
    assertFalse(SqlTypeInfoProvider.isSalesforce("cdata.jdbc.salesforce.SalesforceMarketingDriver"));
    assertTrue(TeradataDataProvider.isTeradataDriver("CDATA.JDBC.TERADATA.TERADATADRIVER"));
    assertFalse(TeradataDataProvider.isTeradataDriver("Teradata"));
    assertTrue(CsvDataAccess.accepts("my.CsvRealDbDataAccess"));
    assertFalse(CsvDataAccess.accepts("csv"));
  }
}
