package TorteVo;

/** A row of the keys a table references or is referenced by (DatabaseMetaData.getImportedKeys, getCrossReference). */
public class ReferenceInfo extends DataRow {
}
