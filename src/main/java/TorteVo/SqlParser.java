/*
 * Turns one SQL statement into a tree of statement and expression nodes by recursive descent over
 * the tokens of ReaderWrapper. parse picks the statement kind from the first token, allows an
 * optional surrounding { }, and then lets parseTrailing accept one semicolon and nothing more.
 * Expressions descend by precedence: OR, then AND, then NOT, then one comparison, then + - || &,
 * then * / %, then single values. Each ? is registered in the shared ParseContext as it is read,
 * so parameters are numbered in text order.
 */
package TorteVo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The SQL parser: SELECT, INSERT, UPDATE (UpdateStatement), DELETE and EXEC/CALL. Reading goes
 * through ReaderWrapper, where peek() looks at the next token and next() takes it.
 */
public final class SqlParser {
  /**
   * Bare words in this set are refused by isName, so a keyword such as WHERE after a table name is
   * not taken as an alias; quoted tokens are not checked against it.
   */
  private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "ORDER", "BY",
      "LIMIT", "OFFSET", "TOP", "SET", "VALUES", "INSERT", "INTO", "UPDATE", "DELETE", "AND", "OR", "NOT", "IN", "IS",
      "NULL", "LIKE", "AS", "ASC", "DESC", "EXEC", "EXECUTE", "CALL", "JOIN", "ON", "GROUP", "HAVING", "DISTINCT"));

  /** Parses one statement; a syntax error is an SQLException that tells where. */
  public static BaseStatement parse(String sql) throws SQLException {
    // The same context is handed to every statement built below and collects the ? parameters.
    ParseContext ctx = new ParseContext(sql);
    ReaderWrapper r = new ReaderWrapper(sql);
    try {
      // An opening { marks an escape that must be closed by } before the trailing check.
      boolean escape = accept(r, "{");
      Token t = r.peek();
      BaseStatement s;
      if (t.matches("SELECT")) {
        s = parseSelect(r, ctx);
      } else if (t.matches("INSERT")) {
        s = parseInsert(r, ctx);
      } else if (t.matches("UPDATE")) {
        s = new UpdateStatement(r, ctx);
      } else if (t.matches("DELETE")) {
        s = parseDelete(r, ctx);
      } else if (t.matches("EXEC") || t.matches("EXECUTE") || t.matches("CALL")) {
        s = parseExec(r, ctx);
      } else {
        throw error(r, t);
      }
      if (escape) {
        expect(r, "}");
      }
      parseTrailing(s, r);
      return s;
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SQLException(e.getMessage(), "42000", e);
    }
  }

  public static void parseTrailing(BaseStatement statement, ReaderWrapper r) throws Exception {
    // At most one semicolon is allowed, so a second ; or any other token before END is a syntax
    // error.
    accept(r, ";");
    if (r.peek().kind != Token.END) {
      throw error(r, r.peek());
    }
  }

  /**
   * Returns the error rather than throwing it, so call sites write throw error(...); an END token
   * gives the premature-end message, any other token its text, e.g. near 'FROM'.
   */
  private static Exception error(ReaderWrapper r, Token t) throws Exception {
    return r.createError(t.kind == Token.END ? SqlErrors.create("The statement ended prematurely.")
        : SqlErrors.create("Incorrect syntax near '{0}'.", new Object[] { t.text }));
  }

  /**
   * The token is consumed only on a match; otherwise the reader stays put, which lets callers try
   * alternatives one after another.
   */
  private static boolean accept(ReaderWrapper r, String s) throws Exception {
    if (r.peek().matches(s)) {
      r.next();
      return true;
    }
    return false;
  }

  private static void expect(ReaderWrapper r, String s) throws Exception {
    if (!r.peek().matches(s)) {
      throw r.createError(SqlErrors.create("Expected '{0}' but found '{1}'.", new Object[] { s, r.peek().text }));
    }
    r.next();
  }

  private static boolean isName(Token t) {
    // A bare word is a name only if it is not a keyword, case ignored, so order is refused while a
    // quoted one is accepted.
    return t.kind == Token.QUOTED || t.kind == Token.WORD && !KEYWORDS.contains(t.text.toUpperCase());
  }

  /**
   * what names the missing item in the error message, e.g. "table name" or "alias".
   */
  private static String readName(ReaderWrapper r, String what) throws Exception {
    Token t = r.peek();
    if (!isName(t)) {
      throw r.createError(t.kind == Token.END ? SqlErrors.create("Expected {0} but statement ended prematurely.", new Object[] { what })
          : SqlErrors.create("Expected {0} but found '{1}'.", new Object[] { what, t.text }));
    }
    return r.next().text;
  }

  /** [catalog.][schema.]name [[AS] alias]; at the end of the text the name is null. */
  public static TableRef parseTableNode(ReaderWrapper r, ParseContext ctx) throws Exception {
    // At the end of the text this returns a TableRef with a null name instead of failing;
    // parseTable turns that into an error.
    if (r.peek().kind == Token.END) {
      return TableRef.builder(null).build();
    }
    String[] parts = { readName(r, "table name") };
    while (accept(r, ".")) {
      parts = Arrays.copyOf(parts, parts.length + 1);
      parts[parts.length - 1] = readName(r, "table name");
    }
    // The last three dotted parts are catalog, schema and name: for a.b.c.d, n = 4 gives catalog
    // b, schema c, name d, and a is dropped; dbo.t gives schema dbo and no catalog.
    int n = parts.length;
    // An alias follows AS, or is a bare non-keyword name right after the table, so t x and t AS x
    // both alias x, while t WHERE leaves it null.
    String alias = accept(r, "AS") ? readName(r, "alias") : isName(r.peek()) ? r.next().text : null;
    return TableRef.builderWith(n > 2 ? parts[n - 3] : null, n > 1 ? parts[n - 2] : null, parts[n - 1]).withAlias(alias).build();
  }

  private static TableRef parseTable(ReaderWrapper r, ParseContext ctx) throws Exception {
    TableRef t = parseTableNode(r, ctx);
    if (PlatformUtil.isEmpty(t.getName())) {
      throw r.createError(SqlErrors.create("Expected table name but statement ended prematurely."));
    }
    return t;
  }

  public static void parseFromClause(ParseContext ctx, FromBuilder builder, ReaderWrapper r) throws Exception {
    expect(r, "FROM");
    do {
      builder.getTableRefs().add(parseTable(r, ctx));
    } while (accept(r, ","));
  }

  public static Expression parseWhere(ReaderWrapper r, BaseStatement s) throws Exception {
    return accept(r, "WHERE") ? parseExpression(r, s) : null;
  }

  /**
   * Count and offset are each one primary (number, ?, name or parenthesised expression), so LIMIT
   * ? OFFSET ? registers two parameters.
   */
  public static LimitClause parseLimit(ReaderWrapper r, BaseStatement s) throws Exception {
    if (!accept(r, "LIMIT")) {
      return null;
    }
    Expression count = parsePrimary(r, s);
    return new LimitClause(count, accept(r, "OFFSET") ? parsePrimary(r, s) : null);
  }

  /** A list of column names: a, b, ... */
  public static NodeList<ColumnRef> parseColumns(ReaderWrapper r, BaseStatement s) throws Exception {
    NodeList<ColumnRef> list = new NodeList<>();
    do {
      // A * is kept as the column name; anything else must be a name.
      list.add(new ColumnRef(null, r.peek().matches("*") ? r.next().text : readName(r, "column name")));
    } while (accept(r, ","));
    return list;
  }

  /**
   * Any opening parenthesis counts, so a true result does not prove that a SELECT follows.
   */
  public static boolean isSelectKeyword(ReaderWrapper r) throws Exception {
    return r.peek().matches("SELECT") || r.peek().matches("(");
  }

  /** SELECT ..., or ( SELECT ... ). */
  public static SubQueryNode parseSubQuery(ReaderWrapper r, ParseContext ctx) throws Exception {
    // Each ( is matched by its own ), so ((SELECT ...)) unwraps by recursion.
    if (accept(r, "(")) {
      SubQueryNode q = parseSubQuery(r, ctx);
      expect(r, ")");
      return q;
    }
    return parseSelect(r, ctx);
  }

  private static SubQueryNode parseSelect(ReaderWrapper r, ParseContext ctx) throws Exception {
    SubQueryNode q = new SubQueryNode(ctx);
    expect(r, "SELECT");
    // TOP n becomes a limit without offset; a later LIMIT clause replaces it.
    if (accept(r, "TOP")) {
      q.setLimitClause(new LimitClause(parsePrimary(r, q), null));
    }
    NodeList<ColumnRef> columns = new NodeList<>();
    do {
      ColumnRef c;
      if (accept(r, "*")) {
        c = new ColumnRef(null, "*");
      } else {
        String name = readName(r, "column name"), aggregate = null;
        // COUNT or SUM followed by ( becomes an aggregate; COUNT(*) is allowed but SUM(*) is not,
        // because * there reaches readName. Without (, COUNT is an ordinary column name.
        if ((name.equalsIgnoreCase("COUNT") || name.equalsIgnoreCase("SUM")) && accept(r, "(")) {
          aggregate = name.toUpperCase();
          name = aggregate.equals("COUNT") && accept(r, "*") ? "*" : readName(r, "column name");
          expect(r, ")");
        } else if (accept(r, ".")) {
          name = accept(r, "*") ? "*" : readName(r, "column name");
        }
        c = new ColumnRef(null, name);
        // The default alias is the aggregate text, e.g. SUM(qty); an explicit alias read next
        // overrides it.
        if (aggregate != null) {
          c.setAggregate(aggregate);
          c.setAlias(aggregate + "(" + name + ")");
        }
        // A bare name right after the column is taken as its alias, as in SELECT a b.
        if (accept(r, "AS") || isName(r.peek())) {
          c.setAlias(readName(r, "alias"));
        }
      }
      columns.add(c);
    } while (accept(r, ","));
    q.setColumns(columns);
    expect(r, "FROM");
    // SELECT reads exactly one table; unlike parseFromClause it takes no comma list.
    q.setTable(parseTable(r, ctx));
    q.setWhereClause(parseWhere(r, q));
    if (accept(r, "GROUP")) {
      expect(r, "BY");
      do {
        q.getGroupBy().add((ColumnRef) parseColumn(r));
      } while (accept(r, ","));
    }
    // When the query groups or aggregates, each non-aggregate column must match a GROUP BY name,
    // case ignored; otherwise the loop runs over an empty list. SELECT a, COUNT(*) FROM t GROUP BY
    // a passes, and without GROUP BY a the column a is rejected.
    for (ColumnRef c : q.isAggregate() ? columns : new NodeList<ColumnRef>()) {
      if (c.getAggregate() == null && q.getGroupBy().stream().noneMatch(g -> g.getName().equalsIgnoreCase(c.getName()))) {
        throw SqlErrors.invalid(SqlErrors.create("Column '{0}' is neither in GROUP BY nor aggregated (COUNT, SUM).", new Object[] { c.getName() }));
      }
    }
    if (accept(r, "ORDER")) {
      expect(r, "BY");
      do {
        ColumnRef c = (ColumnRef) parseColumn(r);
        // The flag is true only when DESC follows; ASC is consumed and gives false, and no keyword
        // also gives false.
        q.getOrderBy().add(new OrderItem(c, !accept(r, "ASC") && accept(r, "DESC")));
      } while (accept(r, ","));
    }
    LimitClause limit = parseLimit(r, q);
    if (limit != null) {
      q.setLimitClause(limit);
    }
    return q;
  }

  private static InsertStatement parseInsert(ReaderWrapper r, ParseContext ctx) throws Exception {
    InsertStatement s = new InsertStatement(ctx);
    expect(r, "INSERT");
    // INTO is optional, and so is the column list after the table.
    accept(r, "INTO");
    s.setTable(parseTable(r, ctx));
    if (accept(r, "(")) {
      s.setColumns(parseColumns(r, s));
      expect(r, ")");
    }
    expect(r, "VALUES");
    do {
      expect(r, "(");
      NodeList<Expression> row = new NodeList<>();
      do {
        // Values are additive expressions, so comparisons and AND/OR are not accepted inside
        // VALUES.
        row.add(parseAdditive(r, s));
      } while (accept(r, ","));
      // Each row is checked against the column list before its ) is read, so (a, b) VALUES (1)
      // fails.
      if (row.size() != s.getColumns().size()) {
        throw r.createError(SqlErrors.create("SQL column count does not match."));
      }
      expect(r, ")");
      s.getRows().add(row);
    } while (accept(r, ","));
    return s;
  }

  private static DeleteStatement parseDelete(ReaderWrapper r, ParseContext ctx) throws Exception {
    DeleteStatement s = new DeleteStatement(ctx);
    expect(r, "DELETE");
    // FROM is optional here, and the WHERE clause may be absent.
    accept(r, "FROM");
    s.setTable(parseTable(r, ctx));
    s.setWhereClause(parseWhere(r, s));
    return s;
  }

  /** EXEC p [@]a = v, ... or CALL p(v, ...) / p(a = v, ...). */
  private static ExecStatement parseExec(ReaderWrapper r, ParseContext ctx) throws Exception {
    ExecStatement s = new ExecStatement(ctx);
    // Drops EXEC, EXECUTE or CALL, which parse has already checked.
    r.next();
    s.setTable(parseTableNodeNoAlias(r));
    boolean parens = accept(r, "(");
    Token t = r.peek();
    // An empty argument list is recognised by the END, ), ; or } that follows the procedure name.
    if (t.kind != Token.END && !t.matches(")") && !t.matches(";") && !t.matches("}")) {
      int i = 0;
      do {
        i++;
        Token name = r.peek();
        // A positional argument is named by its 1-based position as text, e.g. '2'; the counter
        // also advances for named arguments.
        String param = "" + i;
        // A name-kind token other than NULL, TRUE or FALSE is read as a parameter name and must be
        // followed by =, with a leading @ stripped, so @id = 5 names id; a bare column name
        // therefore cannot be passed positionally.
        if (name.isName() && !name.matches("NULL") && !name.matches("TRUE") && !name.matches("FALSE")) {
          param = r.next().text.replaceFirst("^@", "");
          expect(r, "=");
        }
        s.getColumns().add(new ColumnExpression(null, param, parseAdditive(r, s)));
      } while (accept(r, ","));
    }
    if (parens) {
      expect(r, ")");
    }
    return s;
  }

  /**
   * Each dotted part overwrites the last, so dbo.p becomes p, and no alias is read.
   */
  private static TableRef parseTableNodeNoAlias(ReaderWrapper r) throws Exception {
    String name = readName(r, "procedure name");
    while (accept(r, ".")) {
      name = readName(r, "procedure name");
    }
    return TableRef.builder(name).build();
  }

  /** A condition or value: OR, AND, NOT, comparisons, LIKE, IN, IS [NOT] NULL, + - * / % ||. */
  public static Expression parseExpression(ReaderWrapper r, BaseStatement s) throws Exception {
    Expression e = parseAnd(r, s);
    // OR binds loosest and folds left: a OR b OR c becomes (a OR b) OR c.
    while (accept(r, "OR")) {
      e = new BinaryCondition(e, LogicalOperator.Or, parseAnd(r, s));
    }
    return e;
  }

  private static Expression parseAnd(ReaderWrapper r, BaseStatement s) throws Exception {
    Expression e = parseNot(r, s);
    while (accept(r, "AND")) {
      e = new BinaryCondition(e, LogicalOperator.And, parseNot(r, s));
    }
    return e;
  }

  private static Expression parseNot(ReaderWrapper r, BaseStatement s) throws Exception {
    // NOT recurses, so NOT NOT x keeps both, and it applies to a whole predicate, binding tighter
    // than AND.
    return accept(r, "NOT") ? new BinaryCondition(null, LogicalOperator.Not, parseNot(r, s)) : parsePredicate(r, s);
  }

  private static Expression parsePredicate(ReaderWrapper r, BaseStatement s) throws Exception {
    Expression left = parseAdditive(r, s);
    for (ComparisonOperator op : ComparisonOperator.values()) {
      // Operators declared before LIKE are tried in declaration order by their text; only one
      // comparison is read, so in a = b = c the second = stays unread.
      if (op.ordinal() < ComparisonOperator.LIKE.ordinal() && accept(r, op.text)) {
        return new ComparisonExpression(left, op, parseAdditive(r, s));
      }
    }
    // != is accepted too and maps to NOT_EQUAL.
    if (accept(r, "!=")) {
      return new ComparisonExpression(left, ComparisonOperator.NOT_EQUAL, parseAdditive(r, s));
    }
    if (accept(r, "IS")) {
      boolean not = accept(r, "NOT");
      expect(r, "NULL");
      // IS [NOT] NULL has no right operand.
      return new ComparisonExpression(left, not ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL, null);
    }
    // A NOT after the left operand must be followed by LIKE or IN; a NOT LIKE b becomes NOT (a
    // LIKE b).
    boolean not = accept(r, "NOT");
    Expression e;
    if (accept(r, "LIKE")) {
      e = new ComparisonExpression(left, ComparisonOperator.LIKE, parseAdditive(r, s));
    } else if (accept(r, "IN")) {
      expect(r, "(");
      NodeList<Expression> items = new NodeList<>();
      do {
        items.add(parseAdditive(r, s));
      } while (accept(r, ","));
      expect(r, ")");
      e = new ComparisonExpression(left, ComparisonOperator.IN, new ExpressionList(items));
    } else if (not) {
      throw error(r, r.peek());
    } else {
      // No operator follows, so the plain value is the predicate.
      return left;
    }
    return not ? new BinaryCondition(null, LogicalOperator.Not, e) : e;
  }

  private static Expression parseAdditive(ReaderWrapper r, BaseStatement s) throws Exception {
    // +, -, || and & share one level and fold left: a - b + c is (a - b) + c.
    Expression e = parseMultiplicative(r, s);
    while (true) {
      Operator op = accept(r, "+") ? Operator.PLUS : accept(r, "-") ? Operator.MINUS : accept(r, "||") ? Operator.CONCAT
          : accept(r, "&") ? Operator.BitwiseAND : null;
      if (op == null) {
        return e;
      }
      e = new BinaryExpression(op, e, parseMultiplicative(r, s));
    }
  }

  private static Expression parseMultiplicative(ReaderWrapper r, BaseStatement s) throws Exception {
    // These bind tighter than the additive operators: 1 + 2 * 3 groups as 1 + (2 * 3).
    Expression e = parsePrimary(r, s);
    while (true) {
      Operator op = accept(r, "*") ? Operator.MULTIPLY : accept(r, "/") ? Operator.DIVIDE : accept(r, "%") ? Operator.MODULUS : null;
      if (op == null) {
        return e;
      }
      e = new BinaryExpression(op, e, parsePrimary(r, s));
    }
  }

  private static Expression parsePrimary(ReaderWrapper r, BaseStatement s) throws Exception {
    Token t = r.peek();
    if (t.kind == Token.NUMBER) {
      return new Literal(ValueType.NUMBER, new BigDecimal(r.next().text));
    } else if (t.kind == Token.STRING) {
      return new Literal(ValueType.STRING, r.next().text);
    } else if (t.kind == Token.PARAM) {
      r.next();
      // The index is the count of ? already registered in this context plus one, so the first ?
      // gets 1 and the third gets 3.
      SqlValue p = new SqlValue(s.getParseContext().getParameters().size() + 1);
      s.getParseContext().getParameters().add(p);
      return new ValueWrapper(p);
    } else if (accept(r, "NULL")) {
      return new Literal(ValueType.NULL, null);
    } else if (t.matches("TRUE") || t.matches("FALSE")) {
      return new Literal(ValueType.BOOLEAN, Boolean.valueOf(r.next().text.toLowerCase()));
    } else if (accept(r, "-")) {
      // Unary minus becomes 0 minus one primary, so -5 is 0 - 5 and -a * b is (0 - a) * b.
      return new BinaryExpression(Operator.MINUS, new Literal(ValueType.NUMBER, BigDecimal.ZERO), parsePrimary(r, s));
    } else if (accept(r, "(")) {
      // Parentheses reopen a full expression, so conditions can be grouped.
      Expression e = parseExpression(r, s);
      expect(r, ")");
      return e;
    } else if (isName(t)) {
      return parseColumn(r);
    }
    throw error(r, t);
  }

  /** [table.]column, as a ColumnExpression without a value. */
  private static Expression parseColumn(ReaderWrapper r) throws Exception {
    // t.c gives a table named t and column c; only one qualifier is read.
    String name = readName(r, "column name");
    TableRef table = null;
    if (accept(r, ".")) {
      table = TableRef.builder(name).build();
      name = readName(r, "column name");
    }
    return new ColumnExpression(table, name, null);
  }
}
