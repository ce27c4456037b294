package TorteVo;

import java.util.HashSet;
import org.w3c.dom.Element;

/**
 * The operation acumaticaadoListOdataColumns (sys_tablecolumns of the OData and ODataV4 schemas):
 * one column per property of the table's entity type in the service's $metadata, the properties
 * of its Key as the keys, the Edm types mapped to the driver's type names.
 */
public class ODataColumnBuilder implements MetadataProvider {

  @Override
  public void execute(DataStore ds) throws ProcessingException {
    ConnectionInfo props = (ConnectionInfo) ds.getObject("connection");
    TableMeta table = ConnectionStringParser.findTable(props, null, null, ds.getString("TableName"), true, false);
    for (Element type : ODataTableGenerator.elements(ODataTableGenerator.loadMetadata(ds, props).getDocumentElement(), "EntityType")) {
      // The match is on the bare Name, without the namespace, so every type of that name adds its
      // columns.
      if (!type.getAttribute("Name").equals(table.get("entity"))) {
        continue;
      }
      HashSet<String> keys = new HashSet<>();
      for (Element key : ODataTableGenerator.elements(type, "PropertyRef")) {
        keys.add(key.getAttribute("Name"));
      }
      // One set serves the whole type and is passed to finishColumn for each property.
      HashSet<String> columnNames = new HashSet<>();
      for (Element property : ODataTableGenerator.elements(type, "Property")) {
        String name = property.getAttribute("Name");
        // Every column is filterable and standard; keys are the properties named in a PropertyRef.
        SwaggerColumnBuilder.finishColumn(ds, columnNames, table, new FieldRef.Builder().setName(name)
            .setDataType(typeName(property.getAttribute("Type"))).setKey(keys.contains(name)).setFilterable(true)
            .setProperty("other:entityname", table.getName()).setProperty("IsStandardColumn", "true"));
      }
    }
  }

  /** The driver's name of an Edm type: int, long, decimal, double, bool, date, datetime, guid or string. */
  static String typeName(String edmType) {
    // The namespace is dropped and case folded: "Edm.Int32" gives "int32" and so "int". A name
    // with no '.' is taken whole. "Collection(Edm.String)" gives "string)" and so "string".
    String t = edmType.substring(edmType.lastIndexOf('.') + 1).toLowerCase();
    switch (t) {
      case "byte": case "sbyte": case "int16": case "int32": return "int";
      case "int64": return "long";
      case "single": return "double";
      case "boolean": return "bool";
      case "datetimeoffset": return "datetime";
      case "decimal": case "double": case "date": case "datetime": case "guid": return t;
      // Edm.String, binary, time, enum and complex types all come out as string.
      default: return "string";
    }
  }

  @Override
  public String getName() {
    return "acumaticaadoListOdataColumns";
  }
}
