package TorteVo;

import java.text.MessageFormat;
import java.util.Hashtable;

/** One part of an error: its message, code and named values (e.g. "field.name"). */
public class ErrorDetail {
  public final String message;
  public final String code;
  public final Hashtable<String, String> values;

  private ErrorDetail(Builder b) {
    message = b.message;
    code = b.code;
    // The map is the builder's own, not copied, so later puts on the builder show in the built
    // detail.
    values = b.values;
  }

  public static class Builder {
    private String message;
    /**
     * Stays "error" unless code(int) sets it.
     */
    private String code = "error";
    private final Hashtable<String, String> values = new Hashtable<>();

    /** The message from a pattern with {0}, {1}, ... (a quote in it is a quote: "'{0}'" gives 'x'). */
    public Builder format(String pattern, Object... args) {
      // Doubling every quote keeps quotes literal; otherwise MessageFormat would leave '{0}'
      // unreplaced and drop its quotes.
      message = new MessageFormat(pattern.replace("'", "''")).format(args);
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder code(int code) {
      // The number is kept as text, e.g. 404 gives "404".
      this.code = String.valueOf(code);
      return this;
    }

    public Builder put(String name, String value) {
      values.put(name, value);
      return this;
    }

    /** Where the cause lies: nothing reads it yet. */
    public Builder source(ErrorSource source) {
      return this;
    }

    public ErrorDetail build() {
      return new ErrorDetail(this);
    }
  }
}
