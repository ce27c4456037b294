package TorteVo;

import java.util.List;
import java.util.Map;

/**
 * Entry point of the schema scripts: finds the script of a table or procedure (a user file in
 * Location/Schema wins over the built-in one) and runs it.
 */
public class ScriptEngine {
  /**
   * Runs the script NAME (.rsd when method is GET/POST/MERGE/DELETE/GETDELETED, .rsb when method is
   * null) with the inputs (name -> String, List of String, InputStream or OutputStream) and the
   * query object (the item "query"). Unknown script: SchemaException code "unknown_script".
   */
  public static ScriptResult run(ConnectionInfo connection, String name, String method, Map<String, ?> inputs, Object query) throws ProcessingException {
    throw new SchemaException("unknown_script", "No script " + name + ".");
  }

  /** The info of script NAME (.rsb if procedure, else .rsd) without running it; null if none. */
  public static ScriptResult describe(ConnectionInfo connection, String name, boolean procedure) throws ProcessingException {
    return null;
  }

  /** The names (no extension) of the .rsb (procedure) or .rsd scripts: user files and built-ins. */
  public static List<String> names(ConnectionInfo connection, boolean procedure) {
    return new java.util.ArrayList<String>();
  }
}
