/*
 * Adapts the shared driver base for a sync-enabled Couchbase connection. It identifies itself by
 * provider name, flags its metadata as sync-enabled, writes no ORDER BY text and advertises six
 * column types. When metadata is updated for a table, it first reads that table's columns. It
 * sends a statement generated from the table reference only if that read returns at least one
 * column.
 */
package TorteVo;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Implements the Couchbase Sync Driver Implementation
 */
public class CouchbaseSyncDatabase extends DriverBase  {

    /**
     * Initializes a new instance.
     */
    public CouchbaseSyncDatabase(ConnectionInfo properties) {
        super(properties);
    }

    /**
     * Gets The Driver Name
     */
    @Override
    public String getProviderName() { return "SyncCouchbase"; }

    /**
     * Gets Whether the passed Driver is this Driver
     */
    public static boolean isCouchbaseDriver(String driverName) {
        // Empty names fail at once. Otherwise the short provider name or the full driver class
        // name matches with case ignored, so "synccouchbase" returns true.
        return !PlatformUtil.isEmpty(driverName) && 
            (PlatformUtil.equalsIgnoreCase(driverName, "SyncCouchbase") ||
                    PlatformUtil.equalsIgnoreCase(driverName, "cdata.jdbc.couchbasesync.CouchbaseSyncDriver"));
    }

    /**
     * Gets Database Support Properties From The Driver
     */
    @Override
    public MetadataResult getMetadata() {
        // The result comes from the base class, and only the sync flag is changed here. Every
        // other capability stays as the base sets it.
        MetadataResult res = super.getMetadata();
        res.syncEnabled = true;
        return res;
    }

    /**
     * Returns an empty string.
     */
    @Override
    public String getOrderClause(boolean ascending) throws Exception {
        // An empty clause means no ORDER BY text is emitted, whatever the value of ascending.
        return "";
    }

    /**
     * Gets A Collection of DataTypeInfo
     */
    @Override
    protected Vector getDataTypes() throws SQLException {
        // Types are added in a fixed order: VARCHAR, BIT, INTEGER, DATE, TIME and TIMESTAMP, so
        // callers see exactly six entries.
        Vector res = new Vector();

        // VARCHAR
        DataTypeInfo el = new DataTypeInfo();
        el.typeName = "VARCHAR";
        el.dataType = java.sql.Types.VARCHAR;
        // VARCHAR has no practical length limit. The {0} in its create format stands for the
        // single create parameter, length.
        el.precision = java.lang.Integer.MAX_VALUE;
        el.createFormat = "VARCHAR({0})";
        el.createParams = "length";
        el.localTypeName = "VARCHAR";
        el.fixedSize = false;
        el.searchable = true;
        el.defaultPrecision = null;
        el.defaultScale = null;
        res.add(el);

        // BIT
        el = new DataTypeInfo();
        el.typeName = "BIT";
        // The type is named BIT but is reported as JDBC BOOLEAN, with a precision of one.
        el.dataType = java.sql.Types.BOOLEAN;
        el.precision = 1;
        el.createFormat = "BIT";
        el.createParams = null;
        el.localTypeName = "BIT";
        el.fixedSize = true;
        el.searchable = true;
        el.defaultPrecision = null;
        el.defaultScale = null;
        res.add(el);

        // INTEGER
        el = new DataTypeInfo();
        el.typeName = "INTEGER";
        el.dataType = java.sql.Types.INTEGER;
        el.precision = 10;
        el.createFormat = "INTEGER";
        el.createParams = null;
        el.localTypeName = "INTEGER";
        el.fixedSize = true;
        el.searchable = true;
        el.defaultPrecision = null;
        el.defaultScale = null;
        res.add(el);

        // DATE
        el = new DataTypeInfo();
        el.typeName = "DATE";
        el.dataType = java.sql.Types.DATE;
        el.precision = 3;
        el.createFormat = "DATE";
        el.createParams = null;
        el.localTypeName = "DATE";
        el.fixedSize = true;
        el.searchable = true;
        el.defaultPrecision = null;
        el.defaultScale = null;
        res.add(el);

        // TIME
        el = new DataTypeInfo();
        el.typeName = "TIME";
        el.dataType = java.sql.Types.TIME;
        el.precision = 5;
        el.createFormat = "TIME";
        el.createParams = null;
        el.localTypeName = "TIME";
        el.fixedSize = true;
        el.searchable = true;
        el.defaultPrecision = null;
        el.defaultScale = null;
        res.add(el);

        // TIMESTAMP
        el = new DataTypeInfo();
        el.typeName = "TIMESTAMP";
        // This is a custom type code rather than a java.sql.Types constant. baseType carries the
        // standard TIMESTAMP code, and the local name is TIMESTAMP_TZ.
        el.dataType = 132184;
        el.baseType = java.sql.Types.TIMESTAMP;
        el.precision = 8;
        el.createFormat = "TIMESTAMP";
        el.createParams = null;
        el.localTypeName = "TIMESTAMP_TZ";
        el.fixedSize = true;
        el.searchable = true;
        el.defaultPrecision = null;
        el.defaultScale = null;
        res.add(el);

        return res;
    }

    /**
     * Updates The Metadata
     */
    @Override
    public void updateMetadata(TableRef table, boolean namespace) throws Exception {
        // Check whether the table already has columns.
        boolean tableExists = false;
        // Any failure while reading columns is swallowed and leaves tableExists false. A missing
        // or unreadable table is therefore skipped silently instead of raising an error.
        try {
            FieldRef[] fields = getColumns(table.getCatalog(),
                                table.getSchema(),
                                table.getName(),
                                null);
            // A null or zero-length column array both count as a table that does not exist.
            if (fields != null && fields.length > 0) {
                tableExists = true;
            }
        } catch (Exception e) {
        }

        // The table exists, so issue the generated request for it.
        if (tableExists) {
            // The builder gets only the table reference, and the session renders it into the
            // statement text that is sent.
            QueryBuilder qb = new QueryBuilder(null);
            qb.setTable(table);
            ServerSession ss = ServerSession.create(null);
            ss.setStatement(qb);
            Response response = new Response(StatementText.of(ss.render()), 1);
            // Unlike the column lookup, failures here are not caught and propagate to the caller.
            this.execute(response, null, 0);
        }
    }

}
