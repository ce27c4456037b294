package TorteVo;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Entry point of the schema scripts: finds the script of a table or procedure (a user file in
 * Location/Schema wins over the built-in one of the Schema, then the shared set) and runs it in a
 * context made by the host ConnectionSettings.
 */
public class ScriptEngine {
  /** The operations by the op name the scripts use: the class (in TorteVo), null if none yet. */
  private static final Map<String, String> OPS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /** The classes behind acumaticaadoExecuteOperation, by the script's operationName. */
  private static final Map<String, String> OPERATIONS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  static {
    // Pairs of op name and class name. null marks the op that picks its class from OPERATIONS.
    String[] ops = {"acumaticaadoExecuteSearch", "ODataRestQuery", "acumaticaadoExecuteUpdate", "UpdateOperation",
        "acumaticaadoListTables", "SchemaTableGenerator", "acumaticaadoListColumns", "SwaggerColumnBuilder",
        "acumaticaadoExecuteInsert", "InsertOperation", "acumaticaadoExecuteDelete", "DeleteOperation", "acumaticaadoExecuteOperation", null,
        "acumaticaadoODataSelect", "ODataRestQuery", "acumaticaadoODataGetDeleted", "ODataDeletedQuery", "acumaticaadoListOdataViews", "ODataTableGenerator",
        "acumaticaadoListOdataColumns", "ODataColumnBuilder", "acumaticaadoTestConnection", "ConnectionTest", "acumaticaadoCloseConnection", "ConnectionClose",
        "coreListIndexes", "IndexLister", "coreClearMetadataCache", "MetadataCacheCleaner", "coreInstallLicense", "LicenseInstaller"};
    // The array must have even length; an odd one fails with ArrayIndexOutOfBoundsException on the
    // last name.
    for (int i = 0; i < ops.length; i += 2) {
      OPS.put(ops[i], ops[i + 1]);
    }
    // Several operation names share OAuthClient; each call still gets a new instance.
    String[] operations = {"CreateSchema", "CreateSchemaCommand", "ExecuteAction", "RestActionInvoker", "GetAttachment", "AttachmentDownloader",
        "CreateAttachment", "AttachmentUploader", "GetOAuthAccessToken", "OAuthClient", "GetOAuthAuthorizationURL", "OAuthClient", "RefreshOAuthAccessToken", "OAuthClient"};
    for (int i = 0; i < operations.length; i += 2) {
      OPERATIONS.put(operations[i], operations[i + 1]);
    }
  }

  /** Registers (or replaces) the class of an op name. */
  public static void register(String op, String className) {
    OPS.put(op, className);
  }

  /** A new instance of the op's class; acumaticaadoExecuteOperation picks it by operationName. */
  static MetadataProvider operation(String op, RowReader input) throws SchemaException {
    Map<String, String> table = OPS;
    // This op's class is chosen by the item's operationName; if that is missing, the text "null"
    // is looked up.
    if (op.equalsIgnoreCase("acumaticaadoExecuteOperation")) {
      table = OPERATIONS;
      op = String.valueOf(input.getString("operationName", false));
    }
    // A name mapped to null passes this check and then fails below as not available.
    if (!table.containsKey(op)) {
      throw new SchemaException("unknown_op", "Unknown operation " + op + ".");
    }
    String name = table.get(op);
    try {
      // A name without a dot is taken as a class in TorteVo. Each call makes a new instance
      // through the no-argument constructor.
      return (MetadataProvider)Class.forName(name.contains(".") ? name : "TorteVo." + name).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      // A missing class, a failed cast and a constructor error all give the same not-available
      // error.
      throw new SchemaException("unknown_op", "The operation " + op + " is not available.");
    }
  }

  /**
   * Runs the script NAME (.rsd when method is GET/POST/MERGE/DELETE/GETDELETED, .rsb when method is
   * null) with the inputs (name -> String, List of String, InputStream or OutputStream) and the
   * query object (the item "query"). Unknown script: SchemaException code "unknown_script".
   */
  public static ScriptResult run(ConnectionInfo connection, String name, String method, Map<String, ?> inputs, Object query) throws ProcessingException {
    return run(connection, name, method, inputs, query, null);
  }

  /** The same, with what the script prints written to print. */
  public static ScriptResult run(ConnectionInfo connection, String name, String method, Map<String, ?> inputs, Object query, OutputStream print) throws ProcessingException {
    ConnectionSettings host = new ConnectionSettings(connection.getConnectionString(), null);
    // The host opens a ResultStream, and the script runs in its context.
    ResponseContext ctx = ((ResultStream)host.open(null, print, null, null, 0)).context;
    ctx.connection = connection;
    ctx.query = query;
    FeedRenderer renderer = new FeedRenderer(ctx, name, method);
    ScriptResult result = new ScriptResult();
    // Copied before rendering so that toMap can order each row by the declared columns.
    result.info.putAll(ctx.script.info.info);
    result.columns.addAll(ctx.script.info.columns);
    result.inputs.addAll(ctx.script.info.inputs);
    result.outputs.addAll(ctx.script.info.outputs);
    // Each pushed row becomes a map ordered by the script's columns.
    ctx.sink = row -> result.rows.add(row.toMap(result.columns));
    try {
      ConnectionSettings.applyInputs(ctx, inputs);
      renderer.render(ctx, false);
    } catch (SchemaException e) {
      // A wrapped ProcessingException is rethrown unwrapped, so the caller sees its own code.
      throw e.getCause() instanceof ProcessingException ? (ProcessingException)e.getCause() : e;
    } finally {
      // The host is closed whether the run succeeds or fails.
      host.close();
    }
    return result;
  }

  /** The info of script NAME (.rsb if procedure, else .rsd) without running it; null if none. */
  public static ScriptResult describe(ConnectionInfo connection, String name, boolean procedure) throws ProcessingException {
    ScriptSource script = find(connection, name, procedure);
    return script == null ? null : script.info;
  }

  /** The names (no extension) of the .rsb (procedure) or .rsd scripts: user files and built-ins. */
  public static List<String> names(ConnectionInfo connection, boolean procedure) throws ProcessingException {
    String ext = procedure ? ".rsb" : ".rsd";
    // Case-insensitive, so a name found in both user files and built-ins appears once, with the
    // first spelling kept.
    TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    // listFiles gives null when the folder is missing, and that is treated as no files.
    File[] files = folder(connection).listFiles();
    for (File f : files == null ? new File[0] : files) {
      if (f.getName().toLowerCase().endsWith(ext)) {
        // Cutting 4 characters drops ".rsb" or ".rsd"; for example, "Orders.rsd" gives "Orders".
        names.add(f.getName().substring(0, f.getName().length() - 4));
      }
    }
    for (RsbSchemaCatalog catalog : new RsbSchemaCatalog[] {RsbSchemaCatalog.forProvider(schema(connection)), RsbSchemaCatalog.getAcumaticaDefault()}) {
      for (String key : catalog.getSchemaNames()) {
        if (key.toLowerCase().endsWith(ext)) {
          names.add(key.substring(0, key.length() - 4));
        }
      }
    }
    return new ArrayList<String>(names);
  }

  private static String schema(ConnectionInfo connection) {
    // A blank Schema defaults to REST.
    return Settings.isBlank(connection.get("Schema")) ? "REST" : connection.get("Schema");
  }

  private static File folder(ConnectionInfo connection) {
    // For example, Location /data with Schema REST gives the folder /data/REST.
    return new File(PlatformUtil.coalesce(connection.get("Location"), ""), schema(connection));
  }

  /** The script of a table (.rsd) or procedure (.rsb), or null. */
  static ScriptSource find(ConnectionInfo connection, String name, boolean procedure) throws SchemaException {
    String file = name + (procedure ? ".rsb" : ".rsd");
    try {
      File[] files = folder(connection).listFiles();
      for (File f : files == null ? new File[0] : files) {
        // User files match in any case and take precedence over built-in scripts.
        if (f.getName().equalsIgnoreCase(file)) {
          return new ScriptSource(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
      }
      String text = RsbSchemaCatalog.forProvider(schema(connection)).getSchema(file);
      // The provider's built-in set is tried before the shared default.
      text = text != null ? text : RsbSchemaCatalog.getAcumaticaDefault().getSchema(file);
      return text == null ? null : new ScriptSource(text);
    } catch (SchemaException e) {
      throw e;
    } catch (Exception e) {
      throw new SchemaException("script", "The script " + file + " could not be read: " + PlatformUtil.toText(e), e);
    }
  }
}
