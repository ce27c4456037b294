/*
 * A parsed DELETE. clone builds a new statement on the same parse context and copies this one's
 * state through copyFrom.
 */
package TorteVo;

/** DELETE FROM table [WHERE ...]. */
public class DeleteStatement extends BaseStatement {
  public DeleteStatement(ParseContext context) {
    super(context);
  }

  @Override
  public Object clone() {
    DeleteStatement copy = new DeleteStatement(parseContext);
    copy.copyFrom(this);
    return copy;
  }
}
