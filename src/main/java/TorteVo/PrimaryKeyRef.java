package TorteVo;

/** A row of a table's primary key or privileges (DatabaseMetaData.getPrimaryKeys, getTablePrivileges). */
public class PrimaryKeyRef extends DataRow {
}
