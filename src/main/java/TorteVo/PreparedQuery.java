package TorteVo;

import java.sql.PreparedStatement;

/** A statement a provider has prepared on its connection. */
public class PreparedQuery {
  final PreparedStatement statement;

  PreparedQuery(PreparedStatement statement) {
    this.statement = statement;
  }

  public void close() throws Exception {
    // Under JDBC, closing an already closed statement has no effect.
    statement.close();
  }
}
