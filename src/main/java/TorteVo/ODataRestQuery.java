package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The select operation of the REST schema (acumaticaadoExecuteSearch) and of the OData schemas
 * (acumaticaadoODataSelect): reads the rows of an entity set. The query builder turns the
 * statement into the request ($filter, $select, $expand, $custom, or the single-record URL); each
 * entity, or each element of the child collection a view reads, is flattened from the
 * {"Field":{"value":...}} shape (an OData entity's fields are plain) into a DataRow and typed by
 * the table's columns. Pages of Pagesize entities are read with the profile's paging ($top/$skip),
 * each by a new instance (a NavigationViewQuery for child collections and inquiries), until one
 * comes back short.
 */
public class ODataRestQuery implements MetadataProvider, QueryHandler {
  protected RequestParams properties;
  protected ConnectionInfo connection;
  protected String baseUrl;
  protected String version;
  protected String resultType;
  protected String tableHref;
  protected String requestHref;
  protected String hrefType;
  protected boolean addQueryFields = true;
  protected boolean expandChildren = true;
  protected boolean pagingEnabled = true;
  protected boolean selectColumns = true;
  protected ODataQueryBuilder queryModel;
  protected QueryType operation = QueryType.SELECT;
  protected Object session;
  private DataStore store;
  private TableMeta table;
  private ColumnCollection columns;
  private PageRange columnPaging;
  private int pageSize;
  private int offset;
  private int entities;

  @Override
  public String getName() {
    return "acumaticaadoExecuteSearch";
  }

  /** As the op: reads every page. Once prepared: sends this page's request and pushes its rows. */
  @Override
  public void execute(DataStore query) throws ProcessingException {
    // properties is set only by initialize, so this branch is taken when prepare calls back with a
    // single page.
    if (properties != null) {
      read();
      return;
    }
    ConnectionInfo conn = (ConnectionInfo) query.getObject("connection");
    TableMeta t = ConnectionStringParser.findTable(conn, null, null, tableName(query), true, false);
    // A Pagesize below 1 is taken as 1, so the offset always advances.
    int size = Math.max(1, conn.getInt("Pagesize", 1000));
    ODataRestQuery page;
    int next = 0;
    do {
      // A fresh instance for each page keeps the state of one page's read from carrying over to
      // the next.
      page = ConnectionUtil.hasExpand(t) || ConnectionUtil.isInquiry(t) ? new NavigationViewQuery() : new ODataRestQuery();
      page.pageSize = size;
      page.offset = next;
      try {
        // The paging token is "size,offset", for example "1000,2000" for the third page of 1000.
        page.prepare(new PageStore(query, size + "," + next));
      } catch (ProcessingException e) {
        // A key that matches nothing gives no rows; only with ThrowsKeyNotFound the not-found error.
        if (!isNotFound(PlatformUtil.toText(e)) || conn.getBoolean("ThrowsKeyNotFound", false)) {
          throw e;
        }
        // This ends all paging; rows already pushed stay.
        return;
      }
      next += size;
    } while (page.hasMoreRows(0));
  }

  /** Whether the server's message says that no entity has the key asked for. */
  static boolean isNotFound(String message) {
    return PlatformUtil.contains(message, "No entity satisfies the condition", true) || PlatformUtil.contains(message, "cannot be found in the system.", true);
  }

  /** Builds the request of an entity set from the statement with the profile's evaluator, then reads it. */
  @Override
  public void prepare(DataStore query) throws ProcessingException {
    initialize(query);
    ConnectionUtil.buildRequestWithUrlParams(query, properties);
    baseUrl = ConnectionUtil.getApiClient(connection).getCompanyUrl().toString();
    BaseStatement statement = (BaseStatement) query.getObject("query");
    QueryEvaluatorBase evaluator = QueryEvaluatorBase.create(connection, statement);
    // The builder and column paging of the profile's evaluator are used when it made them.
    // Otherwise a statement that is not a SubQueryNode is built as UPDATE and sends no $select.
    if (evaluator instanceof ODataQueryExecutor && ((ODataQueryExecutor) evaluator).queryBuilder != null) {
      queryModel = ((ODataQueryExecutor) evaluator).queryBuilder;
      columnPaging = evaluator.getPaging();
    } else {
      queryModel = new ODataQueryBuilder(columns, statement, table, statement instanceof SubQueryNode ? QueryType.SELECT : QueryType.UPDATE);
      selectColumns = statement instanceof SubQueryNode;
    }
    // properties is now set, so execute reads this page.
    execute(query);
  }

  public void initialize(DataStore query) throws ProcessingException {
    store = query;
    connection = (ConnectionInfo) query.getObject("connection");
    session = connection.getLock();
    properties = new RequestParams();
    table = ConnectionStringParser.findTable(connection, null, null, tableName(query), true, false);
    columns = ConnectionStringParser.getColumns(connection, table.getName());
    tableHref = table.get("other:TableHref");
  }

  static String tableName(DataStore query) {
    Object statement = query.getObject("query");
    return statement instanceof BaseStatement ? ((BaseStatement) statement).getTableName() : query.getString("Table");
  }

  /** The server-side offset paging starts from: the first row, as OFFSET is applied locally. */
  protected static int getOffset(BaseStatement statement) {
    return 0;
  }

  /** The entity set's URL. */
  public String getTableUrl() {
    return tableHref;
  }

  /** Sets $custom and $select (customqueryoptions), $expand and the PX-ApiArchive header from the query builder. */
  public void addCustomQueryOptions() throws ProcessingException {
    List<String> queries = new ArrayList<>();
    if (!PlatformUtil.isEmpty(queryModel.getCustomFieldParams())) {
      queries.add("$custom=" + queryModel.getCustomFieldParams());
    }
    if (selectColumns && !PlatformUtil.isEmpty(properties.get("select"))) {
      queries.add("$select=" + properties.get("select"));
    }
    if (!queries.isEmpty()) {
      properties.set("customqueryoptions", PlatformUtil.join("&", queries));
    }
    if (!PlatformUtil.isEmpty(queryModel.getQueryText())) {
      properties.set("expand", queryModel.getQueryText());
    }
    if (queryModel.isIncludeArchived()) {
      properties.add("header:name", "PX-ApiArchive");
      properties.add("header:value", "SHOW");
    }
  }

  /** Sends the request (split by columns when the profile's evaluator paged them) and reads its rows. */
  private void read() throws ProcessingException {
    BaseStatement statement = (BaseStatement) store.getObject("query");
    // A given requestHref wins. Any URL other than the set's is a single-record URL, which gets no
    // $filter and no paging.
    String url = requestHref != null ? requestHref : queryModel.buildUrl(baseUrl, table.getName(), tableHref);
    boolean single = requestHref != null || !url.equals(tableHref);
    String select = selectColumns && statement instanceof SubQueryNode ? queryModel.buildSelect(statement) : "";
    List<String> chunks = new ArrayList<>();
    if (!select.isEmpty()) {
      // Columns that the WHERE, ORDER BY and GROUP BY read locally are added so their values come
      // back.
      select = addConditionColumns(select, statement);
      List<String> parts = Arrays.asList(select.split(","));
      // n columns go to each request: 25 columns with a size of 10 give chunks of 10, 10 and 5.
      // Without column paging there is one chunk.
      int n = columnPaging == null ? parts.size() : columnPaging.getSize();
      for (int i = 0; i < parts.size(); i += n) {
        chunks.add(PlatformUtil.join(",", parts.subList(i, Math.min(parts.size(), i + n))));
      }
    } else {
      // One request is sent with no $select.
      chunks.add("");
    }
    Map<String, JsonNode> merged = new LinkedHashMap<>();
    for (String chunk : chunks) {
      properties.set("select", chunk);
      // The options are rebuilt for each chunk so an earlier chunk's $select does not stay.
      properties.remove("customqueryoptions");
      addCustomQueryOptions();
      List<String> options = new ArrayList<>();
      String filter = queryModel.getFilterText(statement);
      if (addQueryFields && !single && !PlatformUtil.isEmpty(filter)) {
        options.add("$filter=" + PlatformUtil.urlEncode(filter));
      }
      if (addQueryFields && !PlatformUtil.isEmpty(properties.get("customqueryoptions"))) {
        options.add(properties.get("customqueryoptions"));
      }
      if (!PlatformUtil.isEmpty(properties.get("expand"))) {
        options.add("$expand=" + properties.get("expand"));
      }
      // Once a request is single, paging stays off, and hasMoreRows ends the loop.
      pagingEnabled &= !single;
      if (pagingEnabled) {
        // Every chunk asks for the same page window, so the chunks return the same entities to
        // merge.
        options.add(((PagingMode) ProfileRegistry.getProfile(ConnectionUtil.getSchema(connection)).get(ProfileOption.PagingMode)).getQuery(pageSize, offset));
      }
      String request = url + (options.isEmpty() ? "" : "?" + PlatformUtil.join("&", options));
      for (JsonNode entity : send(request)) {
        // Chunks are merged by the entity's id. An entity without one is keyed by the current
        // count.
        JsonNode have = merged.putIfAbsent(entity.path("id").asText(String.valueOf(merged.size())), entity);
        // A later chunk's fields are added to the first entity with that id; a field with the same
        // name takes the later value.
        if (have instanceof ObjectNode && entity != have) {
          ((ObjectNode) have).setAll((ObjectNode) entity);
        }
      }
    }
    // Entities are counted, not child rows, so the number of children does not decide whether
    // another page is read.
    entities = merged.size();
    Hashtable<String, String> columnMap = buildColumnMap(columns.toArray(new FieldRef[0]), false, false);
    String nav = PlatformUtil.coalesce(properties.get("pushonnavigation"), table.get("other:expand"));
    for (JsonNode entity : merged.values()) {
      // a child view's rows are the entity's children: an entity without them gives none
      JsonNode children = PlatformUtil.isEmpty(nav) ? null : entity.path(nav);
      // An array of children gives one row each and an object gives one row. A missing, null or
      // plain value gives none.
      for (JsonNode child : children == null ? List.of(entity) : children.isArray() ? children : children.isObject() ? List.of(children) : List.<JsonNode>of()) {
        DataRow row = new DataRow();
        // Parent fields come first and child fields follow under nav_: a child's "Qty" under
        // "Details" becomes "Details_Qty".
        flatten(row, "", entity);
        if (child != entity) {
          flatten(row, nav + "_", child);
        }
        processRowValues(row, false, columnMap, null, 0, false, null, null);
        readRecord(row);
      }
    }
  }

  /** The select list with the columns the WHERE and ORDER BY read locally. */
  private String addConditionColumns(String select, BaseStatement statement) {
    List<String> names = new ArrayList<>(Arrays.asList(select.split(",")));
    List<Expression> refs = new ArrayList<>();
    collect(statement.getWhereClause(), refs);
    if (statement instanceof SubQueryNode) {
      ((SubQueryNode) statement).getOrderBy().forEach(o -> refs.add(o.getColumn()));
      refs.addAll(((SubQueryNode) statement).getGroupBy());
    }
    for (Expression e : refs) {
      FieldRef c = columns.getByName(((ColumnRef) e).getName());
      // Columns that are not included in a select are not added.
      String path = c == null || !ConnectionUtil.isIncludedInSelect(c) ? null : BaseQueryBuilder.getColumnName(c.getName(), columns);
      // A path is skipped if it is already listed, ignoring case, or if its parent is: "Details"
      // covers "Details/Qty".
      if (path != null && names.stream().noneMatch(n -> n.equalsIgnoreCase(path) || path.startsWith(n + "/"))) {
        names.add(path);
      }
    }
    return PlatformUtil.join(",", names);
  }

  private static void collect(Expression e, List<Expression> refs) {
    // For a comparison only the left side is searched for columns.
    if (e instanceof BinaryCondition) {
      collect(((BinaryCondition) e).getLeft(), refs);
      collect(((BinaryCondition) e).getRight(), refs);
    } else if (e instanceof ComparisonExpression) {
      collect(((ComparisonExpression) e).getLeft(), refs);
    } else if (e instanceof ColumnRef) {
      refs.add(e);
    }
  }

  /** Sends one request; the entities of the reply (one for a single record or an invoke). */
  private List<JsonNode> send(String url) throws ProcessingException {
    String method = Settings.valueOrDefault(properties.get("httpmethod"), "GET");
    connection.getLog().log(2, "QUERY", "Reading " + getTableUrl());
    AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
    StringCollector out = new StringCollector();
    client.execute(method, client.createCall(properties, url, properties.get("postdata"), out), properties);
    JsonNode reply = AcumaticaConnection.parseJson(out.getBuffer().toString()).getNode();
    // An OData service gives the entities of a set in the reply's value.
    reply = reply != null && reply.path("value").isArray() ? reply.get("value") : reply;
    List<JsonNode> list = new ArrayList<>();
    // A null reply gives no entities; an array gives each element; anything else is one entity.
    if (reply != null) {
      (reply.isArray() ? reply : List.of(reply)).forEach(list::add);
    }
    return list;
  }

  /** Puts each field of o into the row under prefix + its name; a {"value":v} field also under name_value. */
  private static void flatten(DataRow row, String prefix, JsonNode o) {
    o.fields().forEachRemaining(e -> {
      String key = prefix + e.getKey();
      JsonNode v = e.getValue();
      // a field with no value comes as an empty object: null, not the text "{}"
      if (v.isObject() && (v.has("value") || v.isEmpty())) {
        row.put(key, text(v.get("value")));
        row.put(key + "_value", text(v.get("value")));
      } else {
        // Arrays and other objects are kept as their JSON text.
        row.put(key, v.isContainerNode() ? v.toString() : text(v));
      }
    });
  }

  private static String text(JsonNode v) {
    return v == null || v.isNull() ? null : v.asText();
  }

  /** Whether another page is to be read: the last one was full. */
  public boolean hasMoreRows(int partitionId) {
    // A full page may mean there are more. With a page size of 1000, 1000 entities read again and
    // 999 stop. An exact multiple costs one empty request.
    return pagingEnabled && entities >= pageSize;
  }

  /** The response path of each column (lower case, "_" for "/" and ".") mapped to its name. */
  public Hashtable<String, String> buildColumnMap(FieldRef[] cols, boolean generate, boolean sort) throws ProcessingException {
    Hashtable<String, String> map = new Hashtable<>();
    for (FieldRef c : cols) {
      String path = c.get("other:getinternalcolumnname");
      if (PlatformUtil.isEmpty(path)) {
        // Navigation columns map by their name. Others map by name/value, matching flatten's
        // name_value: "OrderNbr/value" gives "ordernbr_value".
        path = c.get("other:internalcolumnname") + (ConnectionUtil.isNavigation(c) ? "" : "/value");
      }
      map.put(path.toLowerCase().replace(".", "_").replace("/", "_"), c.getName().toLowerCase());
    }
    return map;
  }

  /**
   * Aliases each mapped column name onto the value of its path ("_id" is the entity's own id); the
   * paths are all read before any alias is set, so a child's "id" column does not hide the parent's id.
   */
  protected void processRowValues(DataRow record, boolean changeTrackedColumns, Hashtable<String, String> recordCols, String xclk, int xclkindex,
      boolean decode, Hashtable<String, String> overrideCols, List<String> binColumns) throws ProcessingException {
    Map<String, Object> aliases = new LinkedHashMap<>();
    for (Map.Entry<String, String> e : recordCols.entrySet()) {
      int i = record.indexOf(e.getKey());
      // The "_id" path falls back to the field "id".
      if (i < 0 && e.getKey().startsWith("_")) {
        i = record.indexOf(e.getKey().substring(1));
      }
      if (i >= 0) {
        aliases.put(e.getValue(), i);
      }
    }
    record.getValueMap().putAll(aliases);
  }

  /** Pushes the row: each column's value (a navigation column's JSON) typed by the column. */
  public void readRecord(DataRow record) throws ProcessingException {
    for (FieldRef c : columns) {
      // Navigation columns are read by internal name, as their JSON; other columns by the aliases
      // that processRowValues set.
      String v = record.getValue(ConnectionUtil.isNavigation(c) ? c.get("other:internalcolumnname") : c.getName());
      store.setOutput(c.getName(), toValue(c, v));
    }
    store.pushRow();
  }

  /** The text of a column as its Java type; empty text in a column of another type than string is null. */
  static Object toValue(FieldRef column, String v) {
    int type = column.getTypeCode();
    // Only type 12 keeps empty text as a value.
    if (v == null || (v.isEmpty() && type != 12)) {
      return null;
    }
    try {
      switch (type) {
        // Text like "1.0" gives 1; "1.5" or a value outside the int range throws and is kept as
        // text.
        case 4: return new BigDecimal(v).intValueExact();
        case 8: return Double.valueOf(v);
        case 16: return PlatformUtil.parseBoolean(v, false);
        case 91: case 93: return Timestamp.from(DateTimeValue.parse(v, false, true).toInstant());
        default: return v;
      }
    } catch (RuntimeException | SchemaException e) {
      // Text that does not parse is returned as it is rather than failing the row.
      return v;
    }
  }

  /** The xs:type of a column for the result's metadata. */
  static String xsType(FieldRef column) {
    switch (column.getTypeCode()) {
      case 4: return "int";
      // Type 8 is double unless the column's dataType is decimal.
      case 8: return "decimal".equalsIgnoreCase(column.dataType) ? "decimal" : "double";
      case 16: return "bool";
      case 91: case 93: return "datetime";
      default: return "string";
    }
  }

  /** The WHERE of an INSERT/UPDATE once the key columns are taken from its column list: the same WHERE. */
  protected String removeKeyColumns(String where, List<FieldRef> props, boolean update, boolean post) throws ProcessingException {
    return where;
  }

  /** The caller's store, with the paging token of one page as its rows@next. */
  private static class PageStore implements DataStore {
    private final DataStore inner;
    private final String next;

    PageStore(DataStore inner, String next) {
      this.inner = inner;
      this.next = next;
    }

    @Override
    public Object getObject(String name) {
      // rows@next is matched ignoring case; every other name goes to the caller's store.
      return "rows@next".equalsIgnoreCase(name) ? next : inner.getObject(name);
    }

    @Override
    public String getString(String name) {
      return "rows@next".equalsIgnoreCase(name) ? next : inner.getString(name);
    }

    @Override
    public void setOutput(String name, Object value) {
      inner.setOutput(name, value);
    }

    @Override
    public void pushRow() throws ProcessingException {
      inner.pushRow();
    }

    @Override
    public RequestParams getParams() {
      return inner.getParams();
    }
  }
}
