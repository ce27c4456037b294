/*
 * Connects to Teradata through one fixed JDBC driver class and adapts the generic driver base to
 * it: it sets the metadata feature flag, supplies a type catalog, renders statements and moves
 * data through temporary tables. createTempTable builds a GLOBAL TEMPORARY table from the source
 * table's columns; mergeTempTable later reads that table's columns and has mergeTable send one
 * MERGE statement into the target. Column changes go through the inner ColumnTypeAlterer, which
 * widens sizes and renders an ALTER TABLE. Failures in the temp-table paths are rethrown through
 * ErrorFactory with the table names in the message.
 */
package TorteVo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class TeradataDataProvider extends DriverBase
{
	public TeradataDataProvider(ConnectionInfo properties)
	{
		super(properties);
	}

	/**
	 * Takes the base metadata and only turns featureEnabled on.
	 */
	@Override
	public MetadataResult getMetadata()
	{
		MetadataResult result = super.getMetadata();
		result.featureEnabled = true;
		return result;
	}

	@Override
	protected ProviderFeatures createMetadata()
	{
		return new ProviderFeatures(this, false, true);
	}

	/**
	 * Catalog, schema and name are each normalized first, so the returned reference, not temp,
	 * names the table actually created.
	 */
	@Override
	public TableRef createTempTable(TableRef source, TableRef temp, boolean dropExisting, InsertOptions options) throws Exception
	{
		String tempName = normalizeIdentifier(temp.getName());
		TableRef tempTableRef = TableRef
				.builderWith(normalizeIdentifier(temp.getCatalog()), normalizeIdentifier(temp.getSchema()), tempName).build();
		// A failed drop is only logged at level 2, so a table that does not yet exist does not
		// stop creation.
		if (dropExisting)
		{
			String sqlTable = tempTableRef.qualifiedName();
			Response dropResponse = new Response(
					new StatementText(Settings.format("DROP TABLE {0} ALL", sqlTable), null, StatementType.UNKNOWN), 1);
			try
			{
				execute(dropResponse, null, 0);
			}
			catch (Exception e)
			{
				log(2, "Unable to drop the temp table[{0}], error: {1}",
						new Object[] { sqlTable, PlatformUtil.toText(e) });
			}
		}
		// The name and column checks throw inside this try, so their messages reach the caller
		// wrapped with the temp table's qualified name.
		try
		{
			if ((source == null) || (PlatformUtil.isEmpty(source.getName())) || tempTableRef == null
					|| PlatformUtil.isEmpty(tempTableRef.getName()))
			{
				throw new Exception("Lack of the original table name or temp table name.");
			}
			// The null cast selects the getColumns overload that takes a String as its fourth
			// argument.
			FieldRef[] columns = getColumns(source.getCatalog(), source.getSchema(), source.getName(),(String) null);
			// A source with no columns is an error, because the temp table is built only from
			// them.
			if ((columns == null) || (columns.length < 1))
			{
				throw new Exception("Lack of the column information.");
			}
			// The temp table copies the source columns, and the GLOBAL TEMPORARY and PRESERVE
			// keywords are handed to the helper.
			TempTableHelper.createTable(this, tempTableRef, columns, "GLOBAL TEMPORARY", "PRESERVE", options);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.create(getErrorSource(),
					"Failed to create the temp table '{0}'. Error message: [{1}].",
					new Object[] { tempTableRef == null ? "" : tempTableRef.qualifiedName(), PlatformUtil.toText(ex) });
		}
		return tempTableRef;
	}

	/**
	 * Only the target's name parts are normalized; temp is used as given, both for reading columns
	 * and in the MERGE.
	 */
	@Override
	public void mergeTempTable(TableRef temp, TableRef target, InsertOptions options) throws Exception
	{
		if ((temp == null) || (PlatformUtil.isEmpty(temp.getName())) || (target == null)
				|| (PlatformUtil.isEmpty(target.getName())))
		{
			// Missing names are reported with both tables shown as UNKNOWN.
			throw ErrorFactory.create(getErrorSource(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] { "UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."});
		}
		// columns stays null if getColumns throws, and the finally check below relies on that.
		FieldRef[] columns = null;
		Exception columnsError = null;
		String targetName = normalizeIdentifier(target.getName());
		target = TableRef
				.builderWith(normalizeIdentifier(target.getCatalog()), normalizeIdentifier(target.getSchema()), targetName).build();
		try
		{
			columns = getColumns(temp.getCatalog(), temp.getSchema(), temp.getName(), (String) null);
		}
		catch (Exception e)
		{
			// Kept so that the finally check can report the driver's message instead of the
			// generic one.
			columnsError = e;
		}
		finally
		{
			// This check sits in finally, so a failed column lookup and an empty result both end
			// in one error; columnsError carries the driver message when there was one.
			if ((columns == null) || (columns.length == 0))
			{
				throw ErrorFactory.create(getErrorSource(),
						"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
						new Object[] { temp.qualifiedName(), getSqlTableName(target),
								columnsError != null ? PlatformUtil.toText(columnsError) : "Failed to retrieve the source table schema" });
			}
		}
		try
		{
			// This provider itself acts as the dialect that quotes the names and runs the
			// statement.
			mergeTable(this, temp, columns, target, options);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.create(getErrorSource(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] { temp.qualifiedName(), getSqlTableName(target), PlatformUtil.toText(ex) });
		}
	}

	/**
	 * Without a dialect, the statement is turned into text, passed to queryListener first when one
	 * is set, and formatted by a new ServerSession; with a dialect, rendering is left to it.
	 */
	@Override
	public String toSql(BaseStatement statement) throws Exception
	{
		Dialect dialect = getDialect();
		if (dialect == null)
		{
			StatementText text = new StatementText(statement);
			if (queryListener != null)
			{
				queryListener.onQuery(text);
			}
			return ServerSession.create(null).format(text.getSql());
		}
		return dialect.toSql(statement);
	}

	/**
	 * Compares case-insensitively against the one driver class name that connect loads; an empty
	 * name gives false.
	 */
	public static boolean isTeradataDriver(String className)
	{

		return (!(PlatformUtil.isEmpty(className))) && (PlatformUtil.equalsIgnoreCase(className, "cdata.jdbc.teradata.TeradataDriver"));
	}

	@Override
	protected DriverConnection connect(String url, String className, HashMap<String, String> properties) throws Exception
	{
		// The passed class name is ignored and this driver class is always loaded.
		return DriverConnection.forDriver("cdata.jdbc.teradata.TeradataDriver");
	}

	/**
	 * The alterer shares this provider and the connection manager taken from connectionContext.
	 */
	@Override
	protected SchemaModifier createSchemaModifier()
	{
		return new ColumnTypeAlterer(this, connectionContext.getConnectionManager());
	}

	/**
	 * Type catalog for schema mapping. Entries sharing a dataType, such as VARCHAR and CLOB, are
	 * told apart by precision: 32000 against Integer.MAX_VALUE.
	 */
	@Override
	protected Vector getDataTypes() throws SQLException
	{
		Vector types = new Vector();
		// Each entry is a new DataTypeInfo because the Vector holds references, and reusing one
		// object would let later edits change earlier entries.
		DataTypeInfo type = new DataTypeInfo();

		type.typeName = "VARCHAR";
		type.dataType = java.sql.Types.VARCHAR;
		type.precision = 32000;
		type.createFormat = "VARCHAR";
		type.createParams = "length";
		type.localTypeName = "VARCHAR";
		type.fixedSize = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		// VARCHAR and CHAR both list uuid as an alias.
		type.aliases = new String[]
		{ "uuid" };
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "CLOB";
		type.dataType = java.sql.Types.VARCHAR;
		type.precision = Integer.MAX_VALUE;
		type.createFormat = "CLOB({0})";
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
		type.precision = 32000;
		type.createFormat = "CHAR";
		type.createParams = "length";
		type.localTypeName = "CHAR";
		type.fixedSize = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		type.aliases = new String[]
		{ "uuid" };
		types.add(type);
		type = new DataTypeInfo();
		type.typeName = "CLOB";
		// With baseType 12 this CLOB entry also serves CHAR (dataType 1) columns that need more
		// than 32000 characters.
		type.baseType = java.sql.Types.VARCHAR;
		type.dataType = java.sql.Types.CHAR;
		type.precision = Integer.MAX_VALUE;
		type.createFormat = "CLOB({0})";
		type.createParams = "length";
		type.localTypeName = "CHAR";
		type.fixedSize = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "BYTEINT";
		// BOOLEAN columns map to BYTEINT with precision 1.
		type.dataType = java.sql.Types.BOOLEAN;
		type.precision = 1;
		type.createFormat = "BYTEINT";
		type.createParams = null;
		type.localTypeName = "BYTEINT";
		type.fixedSize = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);
		type = new DataTypeInfo();
		type.typeName = "BYTE";
		type.dataType = java.sql.Types.BINARY;
		// BYTE and VARBYTE both allow a precision of up to 64000 and take the length in their {0}
		// placeholder.
		type.precision = 64000;
		type.createFormat = "BYTE({0})";
		type.createParams = "length";
		type.localTypeName = "BINARY";
		type.fixedSize = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;

		types.add(type);
		type = new DataTypeInfo();
		type.typeName = "VARBYTE";
		type.dataType = java.sql.Types.VARBINARY;
		type.precision = 64000;
		type.createFormat = "VARBYTE({0})";
		type.createParams = "length";
		type.localTypeName = "VARBINARY";
		type.fixedSize = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;

		types.add(type);
		type = new DataTypeInfo();
		// Fixed-size numeric entries take no createParams, and their createFormat has no
		// placeholder.
		type.typeName = "BIGINT";
		type.dataType = java.sql.Types.BIGINT;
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
		// The precision here is 0, unlike the other integer types, which carry their digit count
		// (BIGINT 19, SMALLINT 5).
		type.precision = 0;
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
		type.precision = 24;
		type.createFormat = "FLOAT";
		type.createParams = null;
		type.localTypeName = "FLOAT";
		type.fixedSize = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		type.aliases = new String[]
		{ "float", "double", "real" };
		types.add(type);

		type = new DataTypeInfo();
		type.typeName = "DECIMAL";
		type.dataType = java.sql.Types.DECIMAL;
		type.precision = 38;
		// The placeholders follow the order in createParams, precision then scale, and the
		// defaults are 38 and 0.
		type.createFormat = "DECIMAL({0},{1})";
		type.createParams = "precision, scale";
		type.localTypeName = "DECIMAL";
		type.fixedSize = true;
		// DECIMAL is the only entry marked as not searchable.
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

		type = new DataTypeInfo();
		type.typeName = "TIMESTAMP";
		type.dataType = java.sql.Types.TIMESTAMP;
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
		type.typeName = "VARCHAR";
		// Nonstandard dataType codes with baseType give vendor variants their own entries that
		// map back to a standard JDBC type.
		type.dataType = 66647;
		type.baseType = java.sql.Types.VARCHAR;

		type.precision = 16;
		type.createFormat = "VARCHAR";
		type.createParams = "length";
		type.localTypeName = "VARCHAR";
		type.fixedSize = false;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		type = new DataTypeInfo();
		// This entry has its own code and maps back to TIMESTAMP through baseType.
		type.typeName = "timestamp with time zone";
		type.dataType = 132184;
		type.baseType = java.sql.Types.TIMESTAMP;
		type.precision = 8;
		type.createFormat = "timestamp with time zone";
		type.createParams = null;
		type.localTypeName = "TIMESTAMP_TZ";
		type.fixedSize = true;
		type.searchable = true;
		type.defaultPrecision = null;
		type.defaultScale = null;
		types.add(type);

		return types;
	}

	/**
	 * Builds the MERGE in one pass over the temp table's columns, using p_dialect to quote
	 * identifiers and qualify both table names; adInfo decides which columns are keys.
	 */
	private void mergeTable(Dialect p_dialect, TableRef p_TempTableRef, FieldRef[] p_Flds, TableRef p_DestTableRef,
			InsertOptions adInfo) throws Exception
	{
		String sqlSourceTable = p_dialect.getSqlTableName(p_TempTableRef);
		// S and D are the fixed aliases used in every generated clause.
		String sqlSourceTableAlias = "S";
		String sqlDestTable = p_dialect.getSqlTableName(p_DestTableRef);
		String sqlDestTableAlias = "D";

		StringBuilder sbWhere = new StringBuilder();
		StringBuilder sbWhereTemp = new StringBuilder();
		StringBuilder sbUpdate = new StringBuilder();
		StringBuilder sbInsert = new StringBuilder();
		StringBuilder sbVal = new StringBuilder();

		for (FieldRef fld : p_Flds)
		{
			String sqlFld = p_dialect.quoteIdentifier(fld.getName());
			// Source and destination use the same column names, so one quoted name serves both
			// sides.
			String sqlDestFld = sqlFld;
			// Key columns go only into the ON condition; every other column goes into the fallback
			// condition and the SET list.
			if(TempTableHelper.isKeyField(fld, adInfo))
            {
                if(sbWhere.length() > 0)
                {
                    sbWhere.append(" AND ");
                }
                sbWhere.append(sqlDestTableAlias).append(".").append(sqlDestFld);
                // For a key column id this appends D.id=S.id (quoting aside), joined to earlier
                // pairs by AND.
                sbWhere.append("=");
                sbWhere.append(sqlSourceTableAlias).append(".").append(sqlFld);
            }
            else
            {
                if(sbWhereTemp.length() > 0)
                {
                    sbWhereTemp.append(" AND ");
                }
                sbWhereTemp.append(sqlDestTableAlias).append(".").append(sqlDestFld);
                sbWhereTemp.append("=");
                sbWhereTemp.append(sqlSourceTableAlias).append(".").append(sqlFld);

                if(sbUpdate.length() > 0)
                {
                    sbUpdate.append(", ");
                }
                // The SET target is unqualified, while its value comes from S.
                sbUpdate.append(sqlDestFld);
                sbUpdate.append("=");
                sbUpdate.append(sqlSourceTableAlias).append(".").append(sqlFld);
            }
			// Every column, key or not, is inserted when no row matches.
			if (sbInsert.length() > 0)
			{
				sbInsert.append(", ");
			}
			sbInsert.append(sqlDestFld);
			if (sbVal.length() > 0)
			{
				sbVal.append(", ");
			}
			sbVal.append(sqlSourceTableAlias).append(".").append(sqlFld);
		}
		// Compose the merge sql: MERGE INTO dest_table AS D USING
		// temp_table AS S ON (D.f1=S.f1 AND D.f2=S.f2)
		// WHEN MATCHED THEN
		// UPDATE SET f3=S.f3
		// WHEN NOT MATCHED THEN
		// INSERT (f1, f2, f3)
		// VALUES (S.f1, S.f2, S.f3);
		// Without key fields, the non-key fields form the ON condition.
		StringBuilder sbSql = new StringBuilder();
		// When every column is a key, sbUpdate stays empty and WHEN MATCHED is left out: with a
		// single key id this yields, quoting aside, MERGE INTO dest AS D USING temp AS S ON
		// (D.id=S.id) WHEN NOT MATCHED THEN INSERT (id) VALUES (S.id);
		sbSql.append("MERGE INTO ").append(sqlDestTable).append(" AS ").append(sqlDestTableAlias).append(" USING ")
				.append(" ").append(sqlSourceTable).append(" AS ").append(sqlSourceTableAlias).append(" ON (")
				.append(sbWhere.length() > 0 ? sbWhere : sbWhereTemp).append(")")
				.append(sbUpdate.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + sbUpdate : "")
				.append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(sbInsert).append(")").append(" VALUES (")
				.append(sbVal).append(");");

		Response response = new Response(StatementText.of(sbSql.toString()), 1);
		PreparedQuery execStmt = null;
		QueryResult execRes = null;
		try
		{
			execStmt = p_dialect.prepare(response);
			execRes = p_dialect.execute(execStmt, new ExecutionOptions(), 0);
		}
		finally
		{
			// The result and then the statement are closed, each even if the other close fails,
			// and close errors are ignored so they do not replace an error from execute.
			if (execRes != null)
			{
				try
				{
					execRes.close();
				}
				catch (Exception ex)
				{
				}
			}
			if (execStmt != null)
			{
				try
				{
					execStmt.close();
				}
				catch (Exception ex1)
				{
				}
			}
		}
	}

	/**
	 * Schema modifier for this provider; each call rewrites one column.
	 */
	class ColumnTypeAlterer extends SchemaModifierBase
	{
		public ColumnTypeAlterer(Dialect dialect, ConnectionManager connections)
		{
			super(dialect, connections, 1);
		}

		/**
		 * The new column supplies the type and the existing column supplies the name, and a single
		 * ALTER TABLE is rendered and run.
		 */
		@Override
		protected void alterColumn(TableRef table, FieldRef existing, FieldRef column, int sizeFactor) throws Exception
		{// the exsting column type has to be ignored

			// All three arguments are required.
			if ((table == null) || (existing == null) || (column == null))
			{
				throw new Exception(
						"Lack of the table name or the column information for changing column data type or column size or scale.");
			}
			FieldDefinitionList fieldList = new FieldDefinitionList();
			FieldDefinition fieldD = FieldDefinition.fromField(column);
			fieldD.name = existing.getName();
			if ((column.getSqlType() == java.sql.Types.VARCHAR) || (column.getSqlType() == java.sql.Types.CHAR))
			{
				// Character sizes are scaled by sizeFactor: size 50 with multiplier 2 gives 100.
				fieldD.size = ("" + column.getSize() * sizeFactor);
			}
			else
			{
				if (column.getSqlType() == java.sql.Types.DECIMAL)
				{
					// DECIMAL never narrows: an existing precision of 18 against a new one of 10
					// sets size to 18, while an existing scale of 4 against a new one of 6 leaves
					// scale as fromField set it.
					if (existing.getPrecision() > column.getPrecision())
					{
						fieldD.size = ("" + existing.getPrecision());
					}
					if (existing.getScale() > column.getScale())
					{
						fieldD.scale = ("" + existing.getScale());
					}
				}
			}
			fieldList.add(fieldD);

			FieldDefinitionSet flds = new FieldDefinitionSet(fieldList, false, false);
			AlterTableStatement alterOp = new AlterTableStatement(false, flds);
			alterOp.setTable(table);
			// A new ServerSession renders the ALTER TABLE text, which is logged at level 4 before
			// it runs.
			ServerSession queryAlterSQ = ServerSession.create(null);
			queryAlterSQ.setStatement(alterOp);

			Response query = new Response(StatementText.of(queryAlterSQ.render()), 1);
			log(logContext, 4, query.getStatement(), null);
			PreparedQuery execStmt = null;
			QueryResult execRes = null;

			try
			{
				execStmt = dialect.prepare(query);
				execRes = dialect.execute(execStmt, new ExecutionOptions(), 0);
			}
			finally
			{
				// Closing follows the same pattern as in mergeTable, with close errors ignored.
				if (execRes != null)
				{
					try
					{
						execRes.close();
					}
					catch (Exception ex)
					{
					}
				}
				if (execStmt != null)
				{
					try
					{
						execStmt.close();
					}
					catch (Exception ex1)
					{
					}
				}
			}
		}
	}
}
