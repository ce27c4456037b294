/*
 * Supplies the SQL data type list for a driver: twelve fixed type descriptions, then a UUID entry
 * only when the database's own type info reports a type named UUID. getDataTypes builds each
 * DataTypeInfo in a set order and then queries the connection metadata; if that query throws, only
 * the fixed list comes back. A static helper tests a type string against two fixed names.
 */
package TorteVo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/// Driver type info with a fixed set of SQL types, plus UUID when the database reports it.
public class SqlTypeInfoProvider extends DriverBase {
  // Constructor
  public SqlTypeInfoProvider(final ConnectionInfo props) {
    // The ConnectionInfo goes straight to DriverBase; getDataTypes later reads the inherited
    // connection field, not this argument.
    super(props);
  }

  // Methods  
  // Override getDataTypes method to add support for new types.
  @Override
  protected Vector getDataTypes() throws SQLException {
    // Entries are appended in order, so callers see VARCHAR first and TIMESTAMP twelfth, with UUID
    // thirteenth only when the database reports it.
    Vector result = new Vector();

    // add the default types...
    DataTypeInfo stringField = new DataTypeInfo();
    stringField.typeName = "VARCHAR";
    stringField.dataType = java.sql.Types.VARCHAR;
    // 128 * 1024 = 131072 is the largest length advertised for VARCHAR; the {0} in createFormat
    // takes that length, as createParams names.
    stringField.precision = 128 * 1024;
    stringField.createFormat = "VARCHAR({0})";
    stringField.createParams = "length";
    stringField.localTypeName = "VARCHAR";
    stringField.fixedSize = false;
    stringField.searchable = true;
    stringField.defaultPrecision = null;
    stringField.defaultScale = null;
    result.add(stringField);

    DataTypeInfo smallString = new DataTypeInfo();
    smallString.typeName = "CHAR";
    smallString.dataType = java.sql.Types.CHAR;
    smallString.precision = 255;
    smallString.createFormat = "CHAR({0})";
    smallString.createParams = "length";
    smallString.localTypeName = "CHAR";
    // CHAR is marked not fixed size, like VARCHAR, and differs from it only in its 255 cap, type
    // code and names.
    smallString.fixedSize = false;
    smallString.searchable = true;
    smallString.defaultPrecision = null;
    smallString.defaultScale = null;
    result.add(smallString);

    DataTypeInfo bitField = new DataTypeInfo();
    bitField.typeName = "BIT";
    // BIT is reported with the JDBC BOOLEAN code and precision 1.
    bitField.dataType = java.sql.Types.BOOLEAN;
    bitField.precision = 1;
    bitField.createFormat = "BIT";
    bitField.createParams = null;
    bitField.localTypeName = "BIT";
    bitField.fixedSize = true;
    bitField.searchable = true;
    bitField.defaultPrecision = null;
    bitField.defaultScale = null;
    result.add(bitField);

    DataTypeInfo bigintField = new DataTypeInfo();
    bigintField.typeName = "BIGINT";
    bigintField.dataType = java.sql.Types.BIGINT;
    bigintField.precision = 19;
    bigintField.createFormat = "BIGINT";
    bigintField.createParams = null;
    bigintField.localTypeName = "BIGINT";
    bigintField.fixedSize = true;
    bigintField.searchable = true;
    bigintField.defaultPrecision = null;
    bigintField.defaultScale = null;
    result.add(bigintField);

    DataTypeInfo integerField = new DataTypeInfo();
    integerField.typeName = "INTEGER";
    integerField.dataType = java.sql.Types.INTEGER;
    integerField.precision = 10;
    integerField.createFormat = "INTEGER";
    integerField.createParams = null;
    integerField.localTypeName = "INTEGER";
    integerField.fixedSize = true;
    integerField.searchable = true;
    integerField.defaultPrecision = null;
    integerField.defaultScale = null;
    result.add(integerField);

    DataTypeInfo smallintField = new DataTypeInfo();
    smallintField.typeName = "SMALLINT";
    smallintField.dataType = java.sql.Types.SMALLINT;
    smallintField.precision = 5;
    smallintField.createFormat = "SMALLINT";
    smallintField.createParams = null;
    smallintField.localTypeName = "SMALLINT";
    smallintField.fixedSize = true;
    smallintField.searchable = true;
    smallintField.defaultPrecision = null;
    smallintField.defaultScale = null;
    result.add(smallintField);

    DataTypeInfo floatField = new DataTypeInfo();
    floatField.typeName = "FLOAT";
    floatField.dataType = java.sql.Types.FLOAT;
    floatField.precision = 24;
    floatField.createFormat = "FLOAT";
    floatField.createParams = null;
    floatField.localTypeName = "FLOAT";
    floatField.fixedSize = true;
    floatField.searchable = true;
    floatField.defaultPrecision = null;
    floatField.defaultScale = null;
    result.add(floatField);

    DataTypeInfo doubleField = new DataTypeInfo();
    doubleField.typeName = "DOUBLE";
    doubleField.dataType = java.sql.Types.DOUBLE;
    doubleField.precision = 53;
    doubleField.createFormat = "DOUBLE";
    doubleField.createParams = null;
    doubleField.localTypeName = "DOUBLE";
    doubleField.fixedSize = true;
    doubleField.searchable = true;
    doubleField.defaultPrecision = null;
    doubleField.defaultScale = null;
    result.add(doubleField);

    DataTypeInfo decimalField = new DataTypeInfo();
    decimalField.typeName = "DECIMAL";
    decimalField.dataType = java.sql.Types.DECIMAL;
    decimalField.precision = 18;
    // DECIMAL is the only fixed type with two placeholders, {0} for precision and {1} for scale.
    // It is also the only one with defaults, the strings "18" and "0", and the only one marked not
    // searchable.
    decimalField.createFormat = "DECIMAL({0},{1})";
    decimalField.createParams = "precision, scale";
    decimalField.localTypeName = "DECIMAL";
    decimalField.fixedSize = true;
    decimalField.searchable = false;
    decimalField.defaultPrecision = "18";
    decimalField.defaultScale = "0";
    result.add(decimalField);

    DataTypeInfo dateField = new DataTypeInfo();
    dateField.typeName = "DATE";
    dateField.dataType = java.sql.Types.DATE;
    dateField.precision = 3;
    dateField.createFormat = "DATE";
    dateField.createParams = null;
    dateField.localTypeName = "DATE";
    dateField.fixedSize = true;
    dateField.searchable = true;
    dateField.defaultPrecision = null;
    dateField.defaultScale = null;
    result.add(dateField);

    DataTypeInfo timeField = new DataTypeInfo();
    timeField.typeName = "TIME";
    timeField.dataType = java.sql.Types.TIME;
    timeField.precision = 5;
    timeField.createFormat = "TIME";
    timeField.createParams = null;
    timeField.localTypeName = "TIME";
    timeField.fixedSize = true;
    timeField.searchable = true;
    timeField.defaultPrecision = null;
    timeField.defaultScale = null;
    result.add(timeField);

    DataTypeInfo timestampField = new DataTypeInfo();
    timestampField.typeName = "TIMESTAMP";
    // The JDBC type here is an unexplained driver-specific code, while baseType keeps the
    // standard TIMESTAMP value.
    timestampField.dataType = 132184;
    timestampField.baseType = java.sql.Types.TIMESTAMP;
    timestampField.precision = 8;
    timestampField.createFormat = "TIMESTAMP";
    timestampField.createParams = null;
    // The local type name here differs from typeName, unlike every other fixed entry.
    timestampField.localTypeName = "TIMESTAMP_TZ";
    timestampField.fixedSize = true;
    timestampField.searchable = true;
    timestampField.defaultPrecision = null;
    timestampField.defaultScale = null;
    result.add(timestampField);

    // Without metadata only the fixed types are returned
    ResultSet tis;

    try {
      // Any exception from getMetaData or getTypeInfo is swallowed, so the caller gets the twelve
      // fixed types and no UUID entry.
      tis = connection.getMetaData().getTypeInfo();
    } catch (Exception ex) {
      return result;
    }

    // get a list of all type names reported by the database
    final List types = new ArrayList();

    if (tis != null) {
      try {
        while (tis.next()) {
          // Upper-casing makes a reported "uuid" or "Uuid" match the exact "UUID" test below.
          String type = tis.getString("TYPE_NAME").toUpperCase();
          types.add(type);
        }
      } finally {
        // The result set is closed even when reading a row throws; that exception then leaves
        // getDataTypes, unlike the metadata failure above, which is swallowed.
        tis.close();
      }
    }

    // add UUID when the database reports it
    if (types.contains("UUID")) {
      // The UUID check runs once over all collected names, so a name reported several times still
      // adds one entry.
      DataTypeInfo uuidField = new DataTypeInfo();

      uuidField.typeName = "UUID";
      // Like the TIMESTAMP entry, the JDBC type is an unexplained code. UUID is marked neither
      // fixed size nor searchable, with precision 16.
      uuidField.dataType = 66647;
      uuidField.precision = 16;
      uuidField.createFormat = "UUID";
      uuidField.createParams = null;
      uuidField.localTypeName = "UUID";
      uuidField.fixedSize = false;
      uuidField.searchable = false;
      uuidField.defaultPrecision = null;
      uuidField.defaultScale = null;
      result.add(uuidField);
    }

    return result;
  }

  /**
   * Blank input returns false before any match. Otherwise the result is true when Settings.matches
   * accepts the type against either of the two fixed strings.
   */
  public static boolean isSalesforce(final String type) {
    return !Settings.isBlank(type) &&
           (Settings.matches(type, "salesforce") || Settings.matches(type, "cdata.jdbc.salesforce.SalesforceDriver"));
  }
}
