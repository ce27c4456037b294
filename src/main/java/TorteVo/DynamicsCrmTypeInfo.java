/*
 * Describes the SQL types a DynamicsCRM connection offers, as a DriverBase subclass. initialize
 * runs the base setup first and then assigns options a new object from createOptions with custom
 * types enabled. getDataTypes returns a fixed list of fifteen descriptors. It then asks the live
 * connection's JDBC metadata for its type names and appends a UUID descriptor only when that list
 * has one. isDynamicsCrmUrl is a static test on a URL string that needs no instance.
 */
package TorteVo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DynamicsCrmTypeInfo extends DriverBase
{
  public DynamicsCrmTypeInfo(ConnectionInfo properties)
  {
    super(properties);
  }
  
  @Override
  public String getProviderName()
  {
    return "DynamicsCRM";
  }
  
  @Override
  protected void initialize(boolean flag)
    throws Exception
  {
    // configureTypes runs after the base step, so the options object it builds replaces any that
    // the base step set.
    super.initialize(flag);
    configureTypes();
  }
  
  public static boolean isDynamicsCrmUrl(String url)
  {
    // An empty URL returns false before any search; otherwise either marker text anywhere in the
    // URL is a match, with true passed to contains.
    return (!PlatformUtil.isEmpty(url)) && ((PlatformUtil.contains(url, "DynamicsCRM", true)) || (PlatformUtil.contains(url, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver", true)));
  }
  
  private void configureTypes()
  {
    options = createOptions();
    options.useCustomTypes = true;
  }
  
  @Override
  protected Vector getDataTypes()
    throws SQLException
  {
    Vector types = new Vector();
    
    // The variable-length string and binary entries report Integer.MAX_VALUE as precision and take
    // a single "length" parameter for the {0} in their create format.
    DataTypeInfo type = new DataTypeInfo();
    type.typeName = "VARCHAR";
    type.dataType = java.sql.Types.VARCHAR;
    type.precision = Integer.MAX_VALUE;
    type.createFormat = "VARCHAR({0})";
    type.createParams = "length";
    type.localTypeName = "VARCHAR";
    type.fixedSize = false;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "CHAR";
    type.dataType = java.sql.Types.CHAR;
    type.precision = Integer.MAX_VALUE;
    type.createFormat = "CHAR({0})";
    type.createParams = "length";
    type.localTypeName = "CHAR";
    type.fixedSize = false;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    // BIT reports java.sql.Types.BOOLEAN as its data type while keeping BIT as both its type name
    // and its create text.
    type.typeName = "BIT";
    type.dataType = java.sql.Types.BOOLEAN;
    type.precision = 1;
    type.createFormat = "BIT";
    type.createParams = null;
    type.localTypeName = "BIT";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "BINARY";
    type.dataType = java.sql.Types.BINARY;
    type.precision = Integer.MAX_VALUE;
    type.createFormat = "BINARY({0})";
    type.createParams = "length";
    type.localTypeName = "BINARY";
    type.fixedSize = false;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "VARBINARY";
    type.dataType = java.sql.Types.VARBINARY;
    type.precision = Integer.MAX_VALUE;
    type.createFormat = "VARBINARY({0})";
    type.createParams = "length";
    type.localTypeName = "VARBINARY";
    type.fixedSize = false;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "BIGINT";
    type.dataType = java.sql.Types.BIGINT;
    // The integer precisions are the decimal digit counts of the largest value of each type:
    // 9223372036854775807 has 19 digits, 2147483647 has 10, and 32767 has 5.
    type.precision = 19;
    type.createFormat = "BIGINT";
    type.createParams = null;
    type.localTypeName = "BIGINT";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "INTEGER";
    type.dataType = java.sql.Types.INTEGER;
    type.precision = 10;
    type.createFormat = "INTEGER";
    type.createParams = null;
    type.localTypeName = "INTEGER";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "SMALLINT";
    type.dataType = java.sql.Types.SMALLINT;
    type.precision = 5;
    type.createFormat = "SMALLINT";
    type.createParams = null;
    type.localTypeName = "SMALLINT";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "FLOAT";
    type.dataType = java.sql.Types.FLOAT;
    // The FLOAT and DOUBLE precisions, 24 and 53, are the significand bits of IEEE 754 single and
    // double precision.
    type.precision = 24;
    type.createFormat = "FLOAT";
    type.createParams = null;
    type.localTypeName = "FLOAT";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "DOUBLE";
    type.dataType = java.sql.Types.DOUBLE;
    type.precision = 53;
    type.createFormat = "DOUBLE";
    type.createParams = null;
    type.localTypeName = "DOUBLE";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    // Among the fixed entries, DECIMAL is the only one marked not searchable and the only one with
    // defaults, 38 and 0, for its two create parameters.
    type.typeName = "DECIMAL";
    type.dataType = java.sql.Types.DECIMAL;
    type.precision = 38;
    type.createFormat = "DECIMAL({0},{1})";
    type.createParams = "precision, scale";
    type.localTypeName = "DECIMAL";
    type.fixedSize = true;
    type.searchable = false;
    type.defaultPrecision = "38";
    type.defaultScale = "0";
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "DATE";
    type.dataType = java.sql.Types.DATE;
    type.precision = 3;
    type.createFormat = "DATE";
    type.createParams = null;
    type.localTypeName = "DATE";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "TIME";
    type.dataType = java.sql.Types.TIME;
    type.precision = 5;
    type.createFormat = "TIME";
    type.createParams = null;
    type.localTypeName = "TIME";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    // Two entries are created as TIMESTAMP: this one uses the standard TIMESTAMP code under the
    // name TimeZoneIndependent, and the next uses code 132184 with the local name TIMESTAMP_TZ;
    // both set baseType to TIMESTAMP.
    type = new DataTypeInfo();
    type.typeName = "TimeZoneIndependent";
    type.dataType = java.sql.Types.TIMESTAMP;
    type.baseType = java.sql.Types.TIMESTAMP;
    type.precision = 8;
    type.createFormat = "TIMESTAMP";
    type.createParams = null;
    type.localTypeName = "TIMESTAMP";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    type = new DataTypeInfo();
    type.typeName = "TIMESTAMP";
    type.dataType = 132184;
    type.baseType = java.sql.Types.TIMESTAMP;
    type.precision = 8;
    type.createFormat = "TIMESTAMP";
    type.createParams = null;
    type.localTypeName = "TIMESTAMP_TZ";
    type.fixedSize = true;
    type.searchable = true;
    type.defaultPrecision = null;
    type.defaultScale = null;
    types.add(type);
    
    ResultSet rs;
    try
    {
      // Any failure while fetching the metadata returns the fixed list, and the UUID check never
      // runs.
      rs = connection.getMetaData().getTypeInfo();
    }
    catch (Exception ex)
    {
      return types;
    }
    List list = new ArrayList();
    
    // A null result set leaves the name list empty, so UUID is not added.
    if (rs != null) {
      try {
        while (rs.next()) {
          // Names are upper-cased, so a source that reports "uuid" still matches the check below.
          list.add(rs.getString("TYPE_NAME").toUpperCase());
        }
      } finally {
        // The finally block closes the result set whether or not reading the rows throws.
        rs.close();
      }
    }
    // UUID is only offered when the underlying source reports it
    if (list.contains("UUID"))
    {
      // Appended after all the fixed entries, with code 66647 and a precision of 16, and not
      // searchable.
      type = new DataTypeInfo();
      type.typeName = "UUID";
      type.dataType = 66647;
      type.precision = 16;
      type.createFormat = "UUID";
      type.createParams = null;
      type.localTypeName = "UUID";
      type.fixedSize = false;
      type.searchable = false;
      type.defaultPrecision = null;
      type.defaultScale = null;
      types.add(type);
    }
    return types;
  }
}
