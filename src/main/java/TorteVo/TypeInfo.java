package TorteVo;

/** A type row of a provider's database (DatabaseMetaData.getTypeInfo). */
public class TypeInfo extends DataRow {
}
