package TorteVo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** A date/time read from SQL text, shifted by whole units (milliseconds) and written in .NET-style patterns. */
public class DateTimeValue {
  private OffsetDateTime value;

  private DateTimeValue(OffsetDateTime value) {
    this.value = value;
  }

  /** Reads "yyyy-MM-dd", "yyyy-MM-dd[ T]HH:mm[:ss[.f]]" with or without an offset (UTC if none). */
  public static DateTimeValue parse(String text, boolean strict, boolean utc) throws SchemaException {
    // Null reads as empty and fails as invalid; a space before the time becomes T.
    String s = text == null ? "" : text.trim().replace(' ', 'T');
    try {
      // Exactly ten characters is a bare date, set at midnight UTC.
      if (s.length() == 10) {
        return new DateTimeValue(LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC));
      }
      try {
        return new DateTimeValue(OffsetDateTime.parse(s));
      } catch (DateTimeParseException e) {
        // The text has no offset, so it is read as a local time and placed at UTC.
        return new DateTimeValue(LocalDateTime.parse(s).atOffset(ZoneOffset.UTC));
      }
    } catch (DateTimeParseException e) {
      throw new SchemaException("invalid_date", "'" + text + "' is not a valid date/time.");
    }
  }

  public java.time.Instant toInstant() {
    return value.toInstant();
  }

  public void shift(int units) {
    // One unit is a millisecond, so shift(1500) adds 1.5 seconds; long arithmetic keeps large
    // shifts from overflowing int.
    value = value.plusNanos(units * 1_000_000L);
  }

  /** The value in a pattern where fff is milliseconds and zzz the offset as +hh:mm. */
  public String format(String pattern) {
    // HH:mm:ss.fff zzz becomes HH:mm:ss.SSS xxx, giving for example 13:05:09.042 +02:00.
    return value.format(DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("zzz", "xxx")));
  }
}
