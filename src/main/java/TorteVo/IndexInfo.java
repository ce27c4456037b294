package TorteVo;

/** An index row of a provider's database (DatabaseMetaData.getIndexInfo). */
public class IndexInfo extends DataRow {
}
