/*
 * Turns message keys into texts through Messages, with arguments formatted into the pattern, or
 * into an SQLSyntaxErrorException with SQLState 42000.
 */
package TorteVo;

import java.sql.SQLSyntaxErrorException;

/** Messages and errors of the SQL parser. */
public final class SqlErrors {
  public static String create(String message) {
    return Messages.get(message);
  }

  public static String create(String message, Object[] args) {
    return MessageFormatter.format(Messages.get(message), args);
  }

  public static SQLSyntaxErrorException invalid(String message) {
    return new SQLSyntaxErrorException(Messages.get(message), "42000");
  }
}
