package TorteVo;

/** A row of the keys that reference a table (DatabaseMetaData.getExportedKeys). */
public class ExportedKeyInfo extends DataRow {
}
