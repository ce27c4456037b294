package TorteVo;

import java.io.IOException;
import java.io.OutputStream;

/// Generates a table schema and writes it to a file, to a stream, or returns it as FileData.
public class CreateSchemaCommand implements MetadataProvider {
  // Interface
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(final DataStore store) throws ProcessingException {
    OutputStream stream = (OutputStream) store.getObject("stream:FileStream");

    // A blank FileName means the schema goes to a stream or comes back as FileData.
    boolean includeFileData = Settings.isBlank(store.getString("FileName"));

    if (!includeFileData) {
      ((ConnectionInfo) store.getObject("connection")).checkAccess("diskio", "CreateSchema");
    }

    String result = buildSchema(store);

    if (!includeFileData) {
      // When a file name is set, the file is written, and FileData is stored below as an empty
      // string.
      FileSchemaWriter.writeFile(store, result, store.getString("FileName"), 2, false);
    } else if (stream != null) {
      // Writing to the stream clears the flag, so FileData stays empty when a stream is used.
      includeFileData = false;

      try {
        stream.write(Settings.toBytes(result));
      } catch (IOException ex) {
        throw ErrorUtil.wrap(ex);
      }
    }

    // Without a file name or stream the schema is returned as FileData.
    store.setOutput("FileData", includeFileData ? Settings.toBase64(result) : "");
    // The result and the row push come only after FileData is stored, so callers see FileData
    // before completion.
    store.setOutput("result", "success");
    store.pushRow();
  }

  private String buildSchema(final DataStore store) throws ProcessingException {
    ConnectionInfo settings = (ConnectionInfo) store.getObject("connection");
    String tableName = store.getString("TableName");

    // Get table definition.
    try {
      // This flag is set to "true" only while the table is loaded and fields are resolved, then
      // set back to "false"; failures to set it are ignored.
      settings.setSetting("_ignore_generateschemafiles", "true");
      settings.setSetting("TableName", store.getString("TableName"));
    } catch (Exception ex) {
    }

    // TableName is read from the store once and reused both for the table load and for resolving
    // fields.
    TableMeta td;
    FieldRef[] inferred;
    try {
      td = ConnectionStringParser.findTable(settings, null, null, tableName, true, false);

      // Get inferred table.
      inferred = ConnectionStringParser.resolveFields(settings, tableName);
    } finally {
      try {
        settings.setSetting("_ignore_generateschemafiles", "false");
      } catch (Exception ex) {
      }
    }

    // Copy table attributes into the schema parameters.
    RequestParams ops = store.getParams();

    // Every table attribute is copied into the schema parameters, and a later name overwrites an
    // earlier one with the same name.
    for (String item : td.getColumnNames()) {
      ops.set(item, td.get(item));
    }

    // GetDeletedOp is passed only when the table's SupportGetDeleted value is true; otherwise null
    // is passed.
    return ConnectionStringParser.generateSchema(td, inferred, ops, store.getString("GetOp"), store.getString("PostOp"), store.getString("MergeOp"), store.getString("DeleteOp"),
                                                 PlatformUtil.parseBoolean(td.get("SupportGetDeleted"), false) ? store.getString("GetDeletedOp") : null,
                                                 true, true);
  }
}
