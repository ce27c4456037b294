package TorteVo;

import java.util.Hashtable;

/**
 * Reads a connection string: "key=value;key2='quoted; value';key3=\"x\"".
 */
public class ConnectionStringParser {
  public static Hashtable parse(String connectionString) throws ProcessingException {
    Hashtable<String, String> parts = new Hashtable<>();
    int i = 0, n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      if (eq < 0) {
        if (!connectionString.substring(i).trim().isEmpty()) {
          throw new ProcessingException("connection_string", "Expected key=value at position " + i + " of the connection string.");
        }
        break;
      }
      String key = connectionString.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 1;
      while (i < n && connectionString.charAt(i) == ' ') i++;
      if (i < n && (connectionString.charAt(i) == '\'' || connectionString.charAt(i) == '"')) {
        char quote = connectionString.charAt(i++);
        // A doubled quote stands for one quote character inside the value.
        while (i < n && (connectionString.charAt(i) != quote || (i + 1 < n && connectionString.charAt(i + 1) == quote))) {
          if (connectionString.charAt(i) == quote) i++;
          value.append(connectionString.charAt(i++));
        }
        if (i >= n) {
          throw new ProcessingException("connection_string", "Unterminated quoted value for '" + key + "' in the connection string.");
        }
        i = connectionString.indexOf(';', i);
        i = i < 0 ? n : i + 1;
      } else {
        int semi = connectionString.indexOf(';', i);
        value.append(connectionString, i, semi < 0 ? n : semi);
        i = semi < 0 ? n : semi + 1;
      }
      if (!key.isEmpty()) {
        parts.put(key, value.toString());
      }
    }
    return parts;
  }
}
