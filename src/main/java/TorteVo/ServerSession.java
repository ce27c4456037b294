package TorteVo;

/** Renders a parsed statement back to SQL text. */
final class ServerSession {
  private Environment environment = Environment.DEFAULT;
  private StatementNode statement;

  static ServerSession create(ExpressionEvaluator evaluator) {
    return new ServerSession();
  }

  void setEnvironment(Environment environment) {
    this.environment = environment;
  }

  void setStatement(StatementNode statement) {
    this.statement = statement;
  }

  /** SQL text as it goes to the database: given SQL stays as it is. */
  String format(String sql) {
    // The text comes back unchanged; the environment plays no part.
    return sql;
  }

  /** The statement's SQL text as it was parsed. */
  String render() {
    // setStatement must have been called first. The text is the statement's stored query, not
    // rebuilt from its tree.
    return statement.getQuery();
  }
}
