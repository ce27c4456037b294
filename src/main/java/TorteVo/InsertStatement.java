package TorteVo;

import java.util.ArrayList;
import java.util.List;

/** INSERT INTO table [(columns)] VALUES (...)[, (...)]. */
public class InsertStatement extends BaseStatement {
  private List<NodeList<Expression>> rows = new ArrayList<>();

  public InsertStatement(ParseContext context) {
    super(context);
  }

  /** The VALUES rows, each in the order of getColumns(). */
  public List<NodeList<Expression>> getRows() {
    return rows;
  }

  /** The columns and the one row of VALUES, from column = value pairs. */
  public void setValues(ColumnValueList values) {
    NodeList<Expression> row = new NodeList<>();
    for (ColumnAssignment assignment : values) {
      // Appends to the statement's existing columns, while the rows are replaced by this single
      // row.
      getColumns().add(new ColumnRef(null, assignment.column));
      row.add(assignment.value);
    }
    rows = new ArrayList<>();
    rows.add(row);
  }

  @Override
  public Object clone() {
    InsertStatement copy = new InsertStatement(parseContext);
    copy.copyFrom(this);
    // A new list, but the row lists inside it are shared with the original.
    copy.rows = new ArrayList<>(rows);
    return copy;
  }
}
