package TorteVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Evaluates a parsed statement over the rows a script pushed. The criteria are a tree of
 * BinaryCondition (AND/OR/NOT) and ComparisonExpression nodes; a subclass that sends part of it
 * to the server marks those nodes as applied, and the rest is done here: filter, then order, then
 * offset/limit, then MaxRows. The evaluator of the connection's
 * profile (create) decides that in execute: the clauses it collects under Where are the nodes left
 * to this local evaluation.
 */
public class QueryEvaluatorBase {
  protected BaseStatement query;
  /**
   * Conditions are matched by identity, not equals: two equal-looking nodes count separately, and
   * only the exact node marked is skipped by test.
   */
  private final Set<Expression> applied = Collections.newSetFromMap(new IdentityHashMap<>());
  protected ConnectionInfo connection;
  /**
   * This is a Hashtable, so neither a clause type nor a clause may be null.
   */
  protected final Map<ClauseType, List<Object>> clauses = new Hashtable<>();
  protected final List<Object> projections = new ArrayList<>();
  protected boolean pushdownEnabled = true;
  private ResultStatus status = ResultStatus.Complete;
  private PageRange paging;
  private String[] pseudoColumns = new String[0];

  public QueryEvaluatorBase(BaseStatement query) {
    this.query = query;
  }

  protected QueryEvaluatorBase() {
  }

  /** The evaluator of the connection's profile (its Schema) for the statement, with execute already run. */
  public static QueryEvaluatorBase create(ConnectionInfo connection, BaseStatement statement) throws ProcessingException {
    ProfileSettings profile = ProfileRegistry.getProfile(ConnectionUtil.getSchema(connection));
    // With no profile, or a statement other than a SubQueryNode, execute is never run. Nothing is
    // then marked applied, and evaluate tests the whole WHERE.
    if (profile == null || !(statement instanceof SubQueryNode)) {
      return new QueryEvaluatorBase(statement);
    }
    try {
      // The profile's QueryEvaluation option must hold a subclass with a no-argument constructor.
      QueryEvaluatorBase evaluator = (QueryEvaluatorBase) ((Class<?>) profile.get(ProfileOption.QueryEvaluation)).getDeclaredConstructor().newInstance();
      evaluator.pseudoColumns = (String[]) profile.get(ProfileOption.PseudoColumns);
      evaluator.execute(new QueryContext(connection, statement));
      return evaluator;
    } catch (ProcessingException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorUtil.toException(e);
    }
  }

  /** Evaluates the statement of the context: its sub-query, then the clauses. */
  public QueryResult execute(QueryContext context) throws Exception {
    query = context.getStatement();
    connection = context.getConnection();
    // The cast holds only for a SubQueryNode, which create ensures before it calls this.
    QueryResult result = evaluateSubQuery((SubQueryNode) query);
    // A status set through setStatus, if not Complete, overrides the sub-query's status.
    return result == null ? new QueryResult(ResultStatus.None) : new QueryResult(status == ResultStatus.Complete ? result.getStatus() : status);
  }

  /**
   * Offers the WHERE to the subclass: taken whole when offerCondition says so; otherwise each conjunct
   * holding none of the nodes collected under Where is taken.
   */
  protected QueryResult evaluateSubQuery(SubQueryNode node) {
    rewriteClauses(node);
    Expression where = getCriteria();
    // With no WHERE the result is Complete. A WHERE that may not be offered is Partial, with
    // nothing marked, so every row is tested here.
    if (where == null || !isFilterable(where)) {
      return new QueryResult(where == null ? ResultStatus.Complete : ResultStatus.Partial);
    }
    if (offerCondition(where, ReadMode.Filter)) {
      markApplied(where);
      return new QueryResult(ResultStatus.Complete);
    }
    // With no Where clauses collected, every conjunct is taken by the server.
    List<Object> local = clauses.getOrDefault(ClauseType.Where, new ArrayList<>());
    // A Where entry that is not an Expression cannot be located in the tree, so nothing is taken.
    if (local.stream().anyMatch(o -> !(o instanceof Expression))) {
      return new QueryResult(ResultStatus.Partial);
    }
    for (Expression c : getConjuncts()) {
      // A conjunct that holds any local node stays local whole, because it cannot be split
      // further.
      if (local.stream().noneMatch(o -> contains(c, (Expression) o))) {
        markApplied(c);
      }
    }
    return new QueryResult(ResultStatus.Partial);
  }

  /**
   * Nodes are compared by identity, and only through BinaryCondition children. A NOT may have a
   * null left side.
   */
  private static boolean contains(Expression tree, Expression node) {
    if (tree == node) {
      return true;
    }
    if (tree instanceof BinaryCondition) {
      BinaryCondition b = (BinaryCondition) tree;
      return (b.getLeft() != null && contains(b.getLeft(), node)) || contains(b.getRight(), node);
    }
    return false;
  }

  protected void addClause(Object clause, ClauseType type) {
    clauses.computeIfAbsent(type, t -> new ArrayList<>()).add(clause);
  }

  /** Whether the table is one of the server's entities (not a sys_ table). */
  protected boolean isODataTable(TableRef table) {
    try {
      return table != null && !PlatformUtil.startsWith(table.getName(), "sys_", true)
          && ConnectionStringParser.findTable(connection, null, null, table.getName(), false, false) != null;
    } catch (ProcessingException e) {
      return false;
    }
  }

  /**
   * The table is ignored, and a later call replaces the earlier range.
   */
  protected void addPaging(TableRef table, PageRange range) {
    paging = range;
  }

  /** The column paging added for the table, or null. */
  public PageRange getPaging() {
    return paging;
  }

  protected void setStatus(ResultStatus status) {
    this.status = status;
  }

  /** Whether the server applies the whole condition. */
  protected boolean offerCondition(Expression node, ReadMode mode) {
    // The base evaluator offers nothing, so all filtering stays local.
    return false;
  }

  /** Whether the condition may be offered to the server at all. */
  protected boolean isFilterable(Expression node) {
    return false;
  }

  /** Column references to replace by other expressions, or null. */
  protected Hashtable<Object, Object> getReplacements() {
    return null;
  }

  protected Object resolveExpression(FieldExpr expr, TableRef alias, String tableName) throws SchemaException {
    return expr.getExpression();
  }

  protected boolean isFilterable(ColumnCollection table, FieldRef column, String alias) {
    return column != null;
  }

  protected int getPriority(FieldExpr expr, TableRef alias, String tableName) throws ProcessingException {
    return 10;
  }

  protected void rewriteClauses(SubQueryNode node) {
  }

  public BaseStatement getQuery() {
    return query;
  }

  /** The WHERE condition tree, or null. */
  public Expression getCriteria() {
    return query.getWhereClause();
  }

  /** The conditions of the criteria joined by AND at the top: each may be applied on its own. */
  public List<Expression> getConjuncts() {
    List<Expression> list = new ArrayList<>();
    addConjuncts(getCriteria(), list);
    return list;
  }

  /**
   * Only AND at the top is split, so OR and NOT subtrees stay whole. Example: (a AND b) AND (c OR
   * d) gives [a, b, c OR d].
   */
  private static void addConjuncts(Expression e, List<Expression> list) {
    if (e instanceof BinaryCondition && ((BinaryCondition) e).getOperator() == LogicalOperator.And) {
      addConjuncts(((BinaryCondition) e).getLeft(), list);
      addConjuncts(((BinaryCondition) e).getRight(), list);
    } else if (e != null) {
      list.add(e);
    }
  }

  /** The server applied this condition (a conjunct or the whole tree): it is not evaluated again. */
  public void markApplied(Expression condition) {
    applied.add(condition);
  }

  /** The rows that pass the criteria not yet applied, ordered and limited; maxRows 0 is no cap. */
  public List<Map<String, Object>> evaluate(List<Map<String, Object>> rows, int maxRows) throws ProcessingException {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> row : rows) {
      if (getCriteria() == null || test(getCriteria(), row)) {
        out.add(row);
      }
    }
    // An aggregate or grouped query answers its groups, which MaxRows does not cut.
    boolean aggregate = query instanceof SubQueryNode && ((SubQueryNode) query).isAggregate();
    // Grouping runs before sorting and limiting, so ORDER BY and LIMIT act on the group rows, by
    // name or alias.
    if (aggregate) {
      out = group((SubQueryNode) query, out);
    }
    if (query instanceof SubQueryNode && !((SubQueryNode) query).getOrderBy().isEmpty()) {
      List<OrderItem> order = ((SubQueryNode) query).getOrderBy();
      // List.sort is stable, so rows that tie on every key keep their filtered order.
      out.sort((a, b) -> {
        for (OrderItem o : order) {
          int c = compare(get(a, o.getColumn().getName()), get(b, o.getColumn().getName()));
          if (c != 0) {
            // compare puts null first, so descending puts nulls last.
            return o.isDescending() ? -c : c;
          }
        }
        return 0;
      });
    }
    LimitClause limit = query instanceof SubQueryNode ? ((SubQueryNode) query).getLimitClause()
        : query instanceof UpdateStatement ? ((UpdateStatement) query).getLimitClause() : null;
    int from = 0, count = Integer.MAX_VALUE;
    if (limit != null) {
      count = toInt(valueOf(limit.getCount(), null));
      // The offset is capped at the row count, so an offset past the end yields an empty list.
      from = limit.getOffset() == null ? 0 : Math.min(out.size(), toInt(valueOf(limit.getOffset(), null)));
    }
    // MaxRows never cuts aggregate results.
    if (maxRows > 0 && !aggregate) {
      count = Math.min(count, maxRows);
    }
    // The sum is a long because from + MAX_VALUE would overflow int. A negative count gives an
    // empty list.
    return out.subList(from, (int) Math.min(out.size(), (long) from + Math.max(0, count)));
  }

  /**
   * One row for each group of the GROUP BY columns' values (one in all without GROUP BY): the
   * grouped columns under their names, COUNT (non-null values; rows for *) and SUM (through
   * DecimalSumFunction) under their aliases. The count-only plan as an inline row only counts.
   */
  private static List<Map<String, Object>> group(SubQueryNode q, List<Map<String, Object>> rows) throws ProcessingException {
    // For the inline single-row plan, every column gets the number of filtered rows under its
    // alias.
    if (new SingleRowPlanner(q.getGroupBy().isEmpty()).adjustPlan(q) == PlanType.INLINE_SINGLE_ROW) {
      Map<String, Object> row = new LinkedHashMap<>();
      q.getColumns().forEach(c -> row.put(c.getAlias(), rows.size()));
      return new ArrayList<>(List.of(row));
    }
    // Groups keep the order they first appear in. Keys compare by List.equals, so "a" and "A" form
    // separate groups.
    Map<List<Object>, List<Map<String, Object>>> groups = new LinkedHashMap<>();
    for (Map<String, Object> row : rows) {
      List<Object> key = new ArrayList<>();
      for (ColumnRef g : q.getGroupBy()) {
        key.add(get(row, g.getName()));
      }
      groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
    }
    if (q.getGroupBy().isEmpty()) {
      // Without GROUP BY, empty input still gives one row, for example COUNT 0.
      groups.putIfAbsent(new ArrayList<>(), new ArrayList<>());
    }
    List<Map<String, Object>> out = new ArrayList<>();
    for (List<Map<String, Object>> members : groups.values()) {
      Map<String, Object> row = new LinkedHashMap<>();
      for (ColumnRef c : q.getColumns()) {
        List<String> values = new ArrayList<>();
        for (Map<String, Object> m : members) {
          // For "*", every row contributes a non-null value, so COUNT(*) counts rows.
          Object v = c.getName().equals("*") ? "" : get(m, c.getName());
          if (v != null) {
            values.add(SqlExecutor.text(v));
          }
        }
        if (c.getAggregate() == null) {
          row.put(c.getName(), get(members.get(0), c.getName()));
        } else {
          // Every aggregate other than COUNT is summed.
          row.put(c.getAlias(), c.getAggregate().equals("COUNT") ? values.size()
              : new BigDecimal(new DecimalSumFunction().evaluate(values.toArray(new String[0]), null)));
        }
      }
      out.add(row);
    }
    return out;
  }

  private static int toInt(Object v) throws ProcessingException {
    try {
      // intValueExact rejects fractions and values beyond int: "10.0" gives 10, while "2.5" and
      // "3000000000" fail, as does null.
      return new BigDecimal(String.valueOf(v)).intValueExact();
    } catch (RuntimeException e) {
      throw new ProcessingException("invalid_limit", "The limit is not a whole number: " + v + ".");
    }
  }

  /** Whether the row passes the condition; applied nodes pass. */
  protected boolean test(Expression e, Map<String, Object> row) throws ProcessingException {
    // Applied nodes and pseudo-column conditions pass every row.
    if (applied.contains(e) || isPseudo(e)) {
      return true;
    }
    if (e instanceof BinaryCondition) {
      BinaryCondition b = (BinaryCondition) e;
      switch (b.getOperator()) {
        case And: return test(b.getLeft(), row) && test(b.getRight(), row);
        case Or: return test(b.getLeft(), row) || test(b.getRight(), row);
        // Any operator other than And and Or is read as NOT of the right side.
        default: return !test(b.getRight(), row);
      }
    }
    if (!(e instanceof ComparisonExpression)) {
      Object v = valueOf(e, row);
      // A bare value passes only when it is Boolean true or the text "true" in any case. Null
      // fails.
      return v != null && (v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(v.toString()));
    }
    ComparisonExpression c = (ComparisonExpression) e;
    Object left = valueOf(c.getLeft(), row);
    switch (c.getOperator()) {
      case IS_NULL: return left == null;
      case IS_NOT_NULL: return left != null;
      case IN:
        for (Expression item : ((ExpressionList) c.getRight()).getItems()) {
          Object v = valueOf(item, row);
          // A null on the left, or a null item, never matches in IN.
          if (left != null && v != null && compare(left, v) == 0) {
            return true;
          }
        }
        return false;
      default:
    }
    Object right = valueOf(c.getRight(), row);
    // Any other comparison with a null is false, including NOT_EQUAL.
    if (left == null || right == null) {
      return false;
    }
    if (c.getOperator() == ComparisonOperator.LIKE) {
      // LIKE must match the whole text and ignores case.
      return likePattern(right.toString()).matcher(left.toString()).matches();
    }
    int r = compare(left, right);
    switch (c.getOperator()) {
      case EQUAL: return r == 0;
      case NOT_EQUAL: return r != 0;
      case BIGGER: return r > 0;
      case BIGGER_EQUAL: return r >= 0;
      case SMALLER: return r < 0;
      // Any remaining operator is read as <=.
      default: return r <= 0;
    }
  }

  /** A condition on a pseudo column of the profile (Table.Column): an option of the request, not a value of the rows. */
  private boolean isPseudo(Expression e) {
    if (!(e instanceof ComparisonExpression) || !(((ComparisonExpression) e).getLeft() instanceof ColumnRef)) {
      return false;
    }
    // The key is "table.column", matched against the profile's list ignoring case.
    String column = query.getTableName() + "." + ((ColumnRef) ((ComparisonExpression) e).getLeft()).getName();
    return PlatformUtil.contains(pseudoColumns, column, true);
  }

  static Pattern likePattern(String like) {
    StringBuilder b = new StringBuilder();
    for (char ch : like.toCharArray()) {
      // Every other character is quoted so that regex metacharacters match literally. Example:
      // "a_%" becomes a, ., .*; there is no escape for % or _.
      b.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    }
    // DOTALL lets % and _ match newlines too.
    return Pattern.compile(b.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }

  /** The value of a node: a column of the row, a literal, a bound parameter or a computed one. */
  public static Object valueOf(Expression e, Map<String, Object> row) throws ProcessingException {
    if (e instanceof ValueWrapper) {
      SqlValue p = ((ValueWrapper) e).getInner();
      if (!p.isBound()) {
        throw new ProcessingException("unbound_parameter", "No value is bound to parameter " + p.getIndex() + ".");
      }
      return p.getValue();
    } else if (e instanceof ColumnExpression && ((ColumnExpression) e).getExpression() == null) {
      // With no row, as for a LIMIT value, a column reads as null.
      return row == null ? null : get(row, ((ColumnRef) e).getName());
    } else if (e instanceof BinaryExpression) {
      BinaryExpression b = (BinaryExpression) e;
      Object l = valueOf(b.getLeft(), row), r = valueOf(b.getRight(), row);
      // Operands are typed NULL, NUMBER or STRING. Booleans and other objects go in as STRING.
      Value v = BinaryExpression.applyOperator(b.getOperator(), toValue(l), toValue(r));
      return v.getObject();
    }
    return e.evaluate().getObject();
  }

  private static Value toValue(Object o) {
    return new Value(o == null ? ValueType.NULL : o instanceof Number ? ValueType.NUMBER : ValueType.STRING, o);
  }

  /** The row's value of a column, the name matched in any case. */
  public static Object get(Map<String, Object> row, String name) {
    // The exact name is tried first. Otherwise the first match ignoring case, in the map's order,
    // wins.
    if (row.containsKey(name)) {
      return row.get(name);
    }
    for (Map.Entry<String, Object> en : row.entrySet()) {
      if (en.getKey().equalsIgnoreCase(name)) {
        return en.getValue();
      }
    }
    return null;
  }

  /** Numbers compare as numbers (text that reads as one too), else as text ignoring case; null first. */
  public static int compare(Object a, Object b) {
    if (a == null || b == null) {
      // Null sorts before any value, and two nulls are equal.
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    try {
      // If either side is a number, both are parsed as BigDecimal. So 10 > "9" numerically, and
      // 1.0 equals 1. Text that does not parse falls through to text comparison.
      if (a instanceof Number || b instanceof Number) {
        return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
      }
    } catch (NumberFormatException e) {
      // not both numbers: compare the text
    }
    if (a instanceof Boolean || b instanceof Boolean) {
      // parseBoolean reads anything but "true" (any case) as false.
      return Boolean.compare(Boolean.parseBoolean(a.toString()), Boolean.parseBoolean(b.toString()));
    }
    return a.toString().compareToIgnoreCase(b.toString());
  }
}
