package TorteVo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current date and time as text: "G" the general date and time, "d" the short date, else a
 * SimpleDateFormat pattern.
 */
public class DateProvider {
  private static final DateProvider INSTANCE = new DateProvider();

  public static DateProvider getInstance() {
    return INSTANCE;
  }

  public String format(String format) {
    // G and d follow the default locale; any other text is a pattern, and an invalid pattern
    // throws.
    DateFormat f = "G".equals(format) ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
        : "d".equals(format) ? DateFormat.getDateInstance(DateFormat.SHORT) : new SimpleDateFormat(format);
    return f.format(new Date());
  }
}
