/*
 * Keeps config values in one static table shared by every ConfigFile instance, with keys stored
 * and looked up in lower case.
 */
package TorteVo;

/**
 * The host's config values: config("K=V") sets, config("K") gets.
 */
public class ConfigFile {
  private static final java.util.Hashtable<String, String> VALUES = new java.util.Hashtable<String, String>();
  private static int mode;

  public String config(String entry) {
    int eq = entry.indexOf('=');
    if (eq < 0) {
      return VALUES.get(entry.toLowerCase());
    }
    // Splits at the first '=', so "A=b=c" stores "b=c" under "a".
    VALUES.put(entry.substring(0, eq).toLowerCase(), entry.substring(eq + 1));
    return null;
  }

  public void setMode(int value) {
    mode = value;
  }
}
