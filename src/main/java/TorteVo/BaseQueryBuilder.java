package TorteVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Turns a statement into the parts of an OData request: $select and $expand lists, $filter text
 * and the URL. Fields with a path under a navigation ("Details/InventoryID") are gathered into
 * that navigation's expand group; clauses that cannot be sent are collected under Where for
 * local evaluation.
 */
public abstract class BaseQueryBuilder {
  protected boolean useExpand;
  protected ExpandGroups expands = new ExpandGroups();
  private ColumnCollection schema;
  private boolean includeKeys;
  private final Map<ClauseType, List<Object>> clauses = new Hashtable<>();

  /** The navigations to expand: name, the field paths gathered under it, and flags. */
  static class ExpandGroups {
    /**
     * The four lists are parallel: index i of each list belongs to names[i].
     */
    List<String> names = new ArrayList<>();
    List<StringBuilder> values = new ArrayList<>();
    List<StringBuilder> texts = new ArrayList<>();
    List<Boolean> flags = new ArrayList<>();
  }

  protected void initSchema(ColumnCollection schema) {
    this.schema = schema;
  }

  /** Whether key columns are always selected. */
  protected void setIncludeKeys(boolean includeKeys) {
    this.includeKeys = includeKeys;
  }

  protected void addExpandName(String name) {
    // Each name is added only once and empty names are ignored, so repeated navigations share one
    // group.
    if (!PlatformUtil.isEmpty(name) && !expands.names.contains(name)) {
      expands.names.add(name);
      // The new group starts with an empty value, an empty text and the flag false, which keeps
      // all four lists the same length.
      expands.values.add(new StringBuilder());
      expands.texts.add(new StringBuilder());
      expands.flags.add(Boolean.FALSE);
    }
  }

  /** The $select list of the statement's items. */
  protected String buildSelect(BaseStatement node) throws SchemaException {
    // navNames holds each selected path so that it appears only once in the $select list.
    List<String> navNames = new ArrayList<>();
    StringBuilder result = new StringBuilder();
    for (ColumnRef item : getItems(node, schema)) {
      addFieldItem(node, item, navNames, new ArrayList<>(), result);
    }
    return result.toString();
  }

  public String getFilterText(BaseStatement node) {
    return "";
  }

  /** Adds the item's path to $select, or to its navigation's expand group when it lies under one. */
  protected void addFieldItem(BaseStatement node, ColumnRef item, List<String> navNames, List<String> selectNames, StringBuilder selectBuffer)
      throws SchemaException {
    String path = getColumnName(item.getName(), schema);
    int slash = path.indexOf('/');
    // slash > 0 means a path starting with '/' is never treated as a navigation. A path goes to a
    // group only when its first segment was registered through addExpandName. For example,
    // "Details/InventoryID" joins the Details group.
    if (slash > 0 && expands.names.contains(path.substring(0, slash))) {
      StringBuilder group = expands.values.get(expands.names.indexOf(path.substring(0, slash)));
      // Paths in a group are comma-separated, for example "Details/A,Details/B".
      group.append(group.length() > 0 ? "," : "").append(path);
      return;
    }
    // A repeated path is selected only once.
    if (!navNames.contains(path)) {
      navNames.add(path);
      selectBuffer.append(selectBuffer.length() > 0 ? "," : "").append(path);
    }
  }

  protected void addNavItem(BaseStatement node, NavItem item, List<String> navNames, List<String> selectNames, StringBuilder selectBuffer)
      throws SchemaException {
    addExpandName(item.getName());
  }

  /** The URL of the entity set: tableHref (its href). */
  public String buildUrl(String endpoint, String tableName, String tableHref) throws SchemaException {
    return tableHref;
  }

  /** The $expand list. */
  public String getQueryText() {
    return "";
  }

  protected void addError(ClauseType section, FilterError error) {
    add(section, error);
  }

  /** The node is left to local evaluation. */
  protected void addError(ClauseType section, Expression node) {
    add(section, node);
  }

  private void add(ClauseType section, Object o) {
    // Each section's list is created on first use and keeps the order in which items were added. A
    // null section throws, because Hashtable refuses null keys.
    clauses.computeIfAbsent(section, s -> new ArrayList<>()).add(o);
  }

  public Map<ClauseType, List<Object>> getClauses() {
    return clauses;
  }

  /** The path a column is selected and filtered by: its internal name, or its own name. */
  static String getColumnName(String name, ColumnCollection schema) {
    FieldRef column = schema.getByName(name);
    // A name that is not found in the schema is used as given.
    return column == null ? name : PlatformUtil.coalesce(ConnectionUtil.getInternalColumnName(column), column.getName());
  }

  /** The statement's items; "*" stands for every column of the schema. */
  static List<ColumnRef> getItems(BaseStatement view, ColumnCollection schema) {
    List<ColumnRef> items = new ArrayList<>();
    for (ColumnRef c : view.getColumns()) {
      // Only an item named exactly "*" is expanded. It is replaced by every schema column, in the
      // schema's order.
      if (!c.getName().equals("*")) {
        items.add(c);
        continue;
      }
      for (FieldRef f : schema) {
        items.add(new ColumnRef(null, f.getName()));
      }
    }
    return items;
  }

  /** The value of an item's expression: a literal or a bound parameter. */
  static Value valueOf(Expression e) throws SchemaException {
    try {
      Object v = QueryEvaluatorBase.valueOf(e, null);
      // A null value becomes ValueType.NULL. Any other value is carried as text of type STRING.
      return new Value(v == null ? ValueType.NULL : ValueType.STRING, v == null ? null : SqlExecutor.text(v));
    } catch (ProcessingException ex) {
      // The processing error's code and message are carried over to the SchemaException.
      throw new SchemaException(ex.getCode(), ex.getMessage());
    }
  }
}
