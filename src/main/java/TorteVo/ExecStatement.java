package TorteVo;

/**
 * EXEC / EXECUTE / CALL procedure [@]p = v, ... (also CALL p(v, ...)); the parameters are its
 * columns, each a ColumnExpression of the name and the value (positional ones are named by index).
 */
public class ExecStatement extends BaseStatement {
  public ExecStatement(ParseContext context) {
    super(context);
  }

  @Override
  public Object clone() {
    // The copy shares this statement's parse context.
    ExecStatement copy = new ExecStatement(parseContext);
    copy.copyFrom(this);
    return copy;
  }
}
