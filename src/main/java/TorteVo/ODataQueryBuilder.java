/*
 * Turns a parsed SQL statement over a table schema into the parts of an OData request: a $filter
 * text, a select and expand list, and, where the keys allow it, a direct key-path URL. The
 * constructor does most of the work up front. It resolves the key and select columns, registers
 * the expand groups and then walks the WHERE tree through buildFilter. That walk records key
 * equalities in filterValues and columnValues, and reports each node it cannot send as a Where
 * error, which leaves it to local evaluation. hasKeyFilter is computed last from those recorded
 * values, and it then steers buildSelect, addFieldItem and buildUrl.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ODataQueryBuilder extends BaseQueryBuilder
{
	private final BaseStatement view;
	private final TableMeta context;
	private final boolean legacyMode;
	private final ColumnCollection schema;
	/**
	 * True only when the whole WHERE clause went into the $filter and no Where error was recorded.
	 */
	private final boolean hasFilterExpression;
	private final String[] keyColumns;
	/**
	 * True when an equality pins every key column except Id, ParentGUID and RowNumber, or, outside
	 * legacy mode, when an Id equality was taken.
	 */
	private final boolean hasKeyFilter;
	/**
	 * True when the query names every selectable non-pseudo column; it is forced true for
	 * non-SELECT queries.
	 */
	private final boolean selectAll;
	private final List<String> selectColumns;
	private final String expandName;
	/** The OData version of the table's service ("3" or "4"), or null for an entity of the REST endpoint. */
	private final String odataVersion;

	/**
	 * Keyed by the original column name; filled from key equalities, from legacy-mode equalities
	 * and by getColumnValues.
	 */
	private final Hashtable<String, ColumnMapping> columnValues = new Hashtable<String, ColumnMapping>();
	/**
	 * Keyed by the lowercase column name for each key equality, plus the fixed "Filter" entry that
	 * holds the $filter text.
	 */
	private final Hashtable<String, FilterEntry> filterValues = new Hashtable<String, FilterEntry>();
	/**
	 * Comma list of expand groups that buildSelect fills; getQueryText returns it when expand is
	 * off.
	 */
	private final StringBuilder outputBuffer = new StringBuilder();
	private final ArrayList<String> customFieldParams = new ArrayList<String>();

	/**
	 * Once an Id or ParentGUID equality is taken, every later key comparison is refused.
	 */
	private boolean idFilterApplied = false;
	private boolean includeArchived = false;
	/**
	 * Set by comparisons whose server result must be rechecked; buildFilter then reports the whole
	 * Where clause as NOT_SUPPORTED.
	 */
	private boolean requiresPostFilter = false;

	public ODataQueryBuilder(ColumnCollection schema, BaseStatement view, TableMeta context, QueryType type) throws SchemaException
	{
		initSchema(schema);
		setIncludeKeys(true);
		this.view = view;
		this.context = context;
		this.schema = schema;

		useExpand = ConnectionUtil.hasExpand(context);
		legacyMode = ConnectionUtil.isInquiry(context);
		odataVersion = context.get("other:odataversion");

		keyColumns = getKeyColumnNames(schema);

		if (type == QueryType.SELECT)
		{
			selectColumns = getSelectColumnNames(schema);

			// A single expand group, named by the table's "other:expand", is registered with empty
			// buffers; the four expands lists are kept parallel, index for index.
			if (useExpand)
			{
				String navName = context.get("other:expand");
				addExpandName(navName);
				expands.names.add(navName);
				expands.values.add(new StringBuilder());
				expands.texts.add(new StringBuilder());
				expands.flags.add(Boolean.FALSE);
				expandName = navName;
			}
			else
			{
				// Without expand, one group is added for each distinct navigation property that
				// supports select.
				addNavigations(schema, expands);
				expandName = null;
			}

			selectAll = hasOnlyKnownColumns(view, schema);
		}
		else
		{
			selectColumns = new ArrayList<String>();
			selectAll = true;
			expandName = null;
		}

		// The filter must be built before hasKeyFilter, because isKeyFilterSatisfied reads the key
		// entries that buildFilter stores. The "Filter" entry is always present, possibly empty.
		StringBuilder filterBuffer = new StringBuilder();
		hasFilterExpression = buildFilter(view.getWhereClause(), filterBuffer);
		filterValues.put("Filter", new FilterEntry("Filter", filterBuffer.toString()));

		hasKeyFilter = isKeyFilterSatisfied(view, legacyMode, filterValues, keyColumns);
	}

	/**
	 * Maps each statement item to its value text: SQL NULL becomes "", and a non-empty date is
	 * rewritten as yyyy-MM-dd. Results go into the shared columnValues and overwrite any
	 * filter-derived value stored under the same name.
	 */
	public Hashtable<String, ColumnMapping> getColumnValues() throws SchemaException
	{
		for (ColumnRef item : getItems(view, schema))
		{
			ColumnExpression field = (ColumnExpression)item;
			FieldRef metadata = schema.getByName(field.getName());
			Value holder = valueOf(field.getExpression());
			String text = (holder.getType() == ValueType.NULL) ? "" : holder.asString("");

			// 91: date column
			if (metadata.getTypeCode() == 91 && !PlatformUtil.isEmpty(text))
			{
				text = toDate(text);
			}

			columnValues.put(metadata.getName(), new ColumnMapping(metadata, text));
		}

		return columnValues;
	}

	@Override
	protected String buildSelect(BaseStatement node) throws SchemaException
	{
		List<String> navNames = new ArrayList<String>();
		StringBuilder result = new StringBuilder();
		boolean hasExpandName = false;

		// On a full select with expand, the list names only the first path segment of each column;
		// for example, internal name "Customer/Name" adds "Customer", and only once.
		if (useExpand && selectAll)
		{
			for (ColumnRef item : getItems(node, schema))
			{
				FieldRef metadata = schema.getByName(item.getName());

				if (ConnectionUtil.isIncludedInSelect(metadata))
				{
					if (ConnectionUtil.isCustomField(metadata))
					{
						addCustomFieldParam(metadata);
					}
					else
					{
						String navName = PlatformUtil.split(ConnectionUtil.getInternalColumnName(metadata), false, "/")[0];

						if (!navNames.contains(navName))
						{
							navNames.add(navName);
							appendCsv(result, navName);
						}
					}
				}
			}
		}
		else
		{
			for (ColumnRef item : getItems(node, schema))
			{
				if (!(item instanceof NavItem))
				{
					// The check runs only until one column's internal name contains '/'; if none
					// does, the expand name itself is appended below.
					if (useExpand && !hasExpandName && schema.getByName(item.getName()) != null)
					{
						FieldRef metadata = schema.getByName(item.getName());
						String otherPath = ConnectionUtil.getInternalColumnName(metadata);

						hasExpandName = !PlatformUtil.isEmpty(otherPath) && otherPath.indexOf('/') >= 0;
					}

					addFieldItem(node, item, navNames, selectColumns, result);
				}
				else if (item instanceof NavItem)
				{
					addNavItem(node, (NavItem)item, navNames, selectColumns, result);
				}
			}

			if (useExpand && !hasExpandName)
			{
				appendCsv(result, expandName);
			}

			if (expands.names.size() > 0)
			{
				for (int i = 0; i < expands.names.size(); i++)
				{
					// A key-filtered full select expands each group whole by its name. Otherwise
					// only groups with a non-empty value buffer are expanded, and their text is
					// also added to the select list.
					if (hasKeyFilter && selectAll)
					{
						appendCsv(outputBuffer, expands.names.get(i));
					}
					else if (expands.values.size() > i)
					{
						StringBuilder target = expands.values.get(i);

						if (target.length() > 0)
						{
							appendCsv(outputBuffer, target.toString());
							appendCsv(result, target.toString());
						}
					}
				}
			}
		}

		return result.toString();
	}

	/**
	 * Returns an Id equality value first, then a ParentGUID one. Failing both, every filterable
	 * key column needs an equality value, otherwise the result is "".
	 */
	public String getKeyColumnsPath() throws SchemaException
	{
		if (filterValues.containsKey("id"))
		{
			return filterValues.get("id").value;
		}
		else if (filterValues.containsKey("parentguid"))
		{
			return filterValues.get("parentguid").value;
		}
		else
		{
			ArrayList<FieldRef> keys = new ArrayList<FieldRef>();

			for (int i = 0; i < schema.size(); i++)
			{
				FieldRef column = schema.get(i);

				if (isFilterableColumn(column))
				{
					keys.add(column);
				}
			}

			String[] values = new String[keys.size()];

			for (FieldRef column : keys)
			{
				String key = column.getName().toLowerCase();

				if (filterValues.containsKey(key))
				{
					// "other:queue" gives the key's position in the path, so keys 0 and 1 with
					// values "A" and "B" give "A/B" whatever the column order; a key without one
					// keeps its own position.
					values[PlatformUtil.parseInt(column.get("other:queue"), keys.indexOf(column))] = filterValues.get(key).value;
				}
				else
				{
					return "";
				}
			}

			return PlatformUtil.join("/", java.util.Arrays.asList(values));
		}
	}

	@Override
	public String getFilterText(BaseStatement node)
	{
		return filterValues.get("Filter").value;
	}

	public boolean buildFilter(Expression root, StringBuilder destination) throws SchemaException
	{
		ArrayList<Expression> selectedFilters = new ArrayList<Expression>();
		boolean result = buildFilterClause(root, destination, selectedFilters);
		// A node recorded as an error after it was taken (a key before an Id equality) is left to
		// local evaluation too, so the filter is not complete.
		result = result && !getClauses().containsKey(ClauseType.Where);

		// Any comparison that needs rechecking marks the whole Where clause as unsupported, so the
		// sent filter only narrows the rows the server returns.
		if (requiresPostFilter)
		{
			addError(ClauseType.Where, FilterError.NOT_SUPPORTED);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only when the whole subtree was sent. An AND keeps whichever sides translated:
	 * for example, a = 1 AND (b OR c) sends "a eq 1" and returns false.
	 */
	public boolean buildFilterClause(Expression node, StringBuilder destination, ArrayList<Expression> selectedFilters) throws SchemaException
	{
		if (node instanceof BinaryCondition)
		{
			BinaryCondition logical = (BinaryCondition)node;

			if (logical.getOperator() == LogicalOperator.And)
			{
				StringBuilder leftBuffer = new StringBuilder();
				StringBuilder rightBuffer = new StringBuilder();
				boolean leftOK = buildFilterClause(logical.getLeft(), leftBuffer, selectedFilters);
				boolean rightOK = buildFilterClause(logical.getRight(), rightBuffer, selectedFilters);
				String clause;

				if (leftBuffer.length() > 0 && rightBuffer.length() > 0 && leftOK && rightOK)
				{
					clause = "(" + leftBuffer + " and " + rightBuffer + ")";
				}
				else if (leftBuffer.length() > 0 && leftOK)
				{
					clause = leftBuffer.toString();
				}
				else if (rightBuffer.length() > 0 && rightOK)
				{
					clause = rightBuffer.toString();
				}
				else
				{
					// Also reached when both sides were handled without text, as with legacy-mode
					// or archived-flag comparisons, so such an AND reports false.
					return false;
				}

				// Text already in destination is wrapped as "( old and new)".
				destination.append((destination.length() == 0) ? clause : "( " + destination + " and " + clause + ")");

				return leftOK && rightOK;
			}

			// OR and NOT (a BinaryCondition too) are never sent: the node is left to local evaluation.
			addError(ClauseType.Where, node);
			return false;
		}
		else if (node instanceof ComparisonExpression)
		{
			if (buildComparison((ComparisonExpression)node, destination, selectedFilters))
			{
				return true;
			}
		}

		addError(ClauseType.Where, node);
		return false;
	}

	/**
	 * Returns true when the comparison was handled, either appended as filter text or captured as
	 * a value. On false, buildFilterClause records the node as an error.
	 */
	private boolean buildComparison(ComparisonExpression comparison, StringBuilder destination, ArrayList<Expression> selectedFilters) throws SchemaException
	{
		ComparisonOperator operator = comparison.getOperator();
		String operatorName = toOperatorName(operator);

		if (operatorName == null)
		{
			return false;
		}

		FieldMatch left = new FieldMatch();
		FieldMatch right = new FieldMatch();

		// resolveField fills left.field and right.value, matching columns by their
		// "other:internalcolumnname"; a comparison it cannot resolve is not sent.
		if (!ConnectionStringParser.resolveField(comparison, left, right, schema, operator, "other:internalcolumnname"))
		{
			return false;
		}

		FieldRef fieldRef = left.field;
		String fieldValue = right.value;
		String displayName = fieldRef.getName(); // original column name

		if (BusinessObjectMetadata.isOverrideField(fieldRef))
		{
			return false;
		}

		if (!PlatformUtil.parseBoolean(fieldRef.get("other:filterable"), true))
		{
			return false;
		}

		if (ConnectionUtil.isKeyColumn(fieldRef))
		{
			if (PlatformUtil.equalsIgnoreCase(displayName, "rownumber"))
			{
				return false;
			}

			if (idFilterApplied)
			{
				return false;
			}

			// For a key column only an equality is sent. Its value is stored for getKeyColumnsPath
			// and isKeyFilterSatisfied, under the lowercase name.
			if (operator == ComparisonOperator.EQUAL)
			{
				if (!appendComparison(fieldRef, operatorName, fieldValue, destination))
				{
					return false;
				}

				filterValues.put(displayName.toLowerCase(), new FilterEntry(displayName, fieldValue, operatorName));
				columnValues.put(displayName, new ColumnMapping(fieldRef, fieldValue));

				// An Id or ParentGUID equality addresses a single entity, so key comparisons taken
				// before it are reported as errors and their values dropped.
				if (PlatformUtil.contains(new String[] { "Id", "ParentGUID" }, displayName, true))
				{
					// Only key equalities are ever added to selectedFilters, so the loop undoes
					// exactly those.
					for (Expression filter : selectedFilters)
					{
						addError(ClauseType.Where, filter);
						filterValues.remove(((ColumnRef)((ComparisonExpression)filter).getLeft()).getName().toLowerCase());
					}

					idFilterApplied = true;
				}

				selectedFilters.add(comparison);
				return true;
			}

			// A non-equality on ParentGUID or an Id field is never sent; other key columns fall
			// through to the type rules below.
			if (PlatformUtil.equalsIgnoreCase("ParentGUID", displayName))
			{
				return false;
			}

			if (BusinessObjectMetadata.isIdField(fieldRef))
			{
				return false;
			}
		}

		int dataType = fieldRef.getTypeCode();

		// 16: boolean, 4: integer, 8: decimal
		if (dataType == 16 && !PlatformUtil.isEmpty(fieldValue))
		{
			requiresPostFilter = true;
		}
		else if (dataType == 4 && !PlatformUtil.isInteger(fieldValue))
		{
			return false;
		}
		else if (dataType == 8 && !PlatformUtil.isNumeric(fieldValue))
		{
			return false;
		}

		// Legacy mode sends no filter text. An equality is kept as a column value, with dates
		// normalized, and the result is rechecked locally.
		if (legacyMode)
		{
			if (operator != ComparisonOperator.EQUAL)
			{
				return false;
			}

			String text = fieldValue;

			if (dataType == 93)
			{
				text = toDateTimeOffset(fieldValue);
			}
			else if (dataType == 91)
			{
				text = toDate(fieldValue);
			}

			columnValues.put(displayName, new ColumnMapping(fieldRef, text));
			requiresPostFilter = true;

			return true;
		}

		// For Activity_TimeActivity, Status is sent only for Open, Completed or Canceled, in any
		// letter case.
		if (PlatformUtil.equalsIgnoreCase(context.getName(), "Activity_TimeActivity") && PlatformUtil.equalsIgnoreCase(displayName, "Status")
			&& !PlatformUtil.contains(new String[] { "Open", "Completed", "Canceled" }, fieldValue, true))
		{
			return false;
		}

		// IncludeArchived on Shipment or SalesOrder is a request flag, not a filter: "true" sets
		// includeArchived, and nothing is appended.
		if (isArchivedFlag(fieldRef))
		{
			if (PlatformUtil.equalsIgnoreCase(fieldValue, "true"))
			{
				includeArchived = true;
			}

			return true;
		}
		else if (ConnectionUtil.isNavigation(fieldRef) && !useExpand)
		{
			return false;
		}
		else if (dataType == 93)
		{
			// A range is widened by shifting the value back for greater-than or forward for
			// less-than and using the inclusive operator; the local recheck restores the exact
			// bound. NOT_EQUAL is refused.
			DateTimeValue value = DateTimeValue.parse(fieldValue, false, true);
			String dateOperator;

			if (operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL)
			{
				value.shift(-1);
				dateOperator = toOperatorName(ComparisonOperator.BIGGER_EQUAL);
			}
			else if (operator == ComparisonOperator.SMALLER || operator == ComparisonOperator.SMALLER_EQUAL)
			{
				value.shift(1);
				dateOperator = toOperatorName(ComparisonOperator.SMALLER_EQUAL);
			}
			else if (operator == ComparisonOperator.EQUAL)
			{
				dateOperator = toOperatorName(operator);
			}
			else
			{
				return false;
			}

			String text = value.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
			requiresPostFilter = true;

			return appendComparison(fieldRef, dateOperator, text, destination);
		}
		else if (dataType == 91)
		{
			if (PlatformUtil.isEmpty(fieldValue))
			{
				return false;
			}

			return appendComparison(fieldRef, toOperatorName(operator), toDate(fieldValue), destination);
		}
		else if (dataType == 8)
		{
			if (PlatformUtil.isEmpty(fieldValue))
			{
				return false;
			}

			double number = PlatformUtil.parseDouble(fieldValue, 0d);
			int scale = PlatformUtil.getScale(number);

			// A value with at most two decimals is sent as written.
			if (scale <= 2)
			{
				return appendComparison(fieldRef, operatorName, fieldValue, destination);
			}

			requiresPostFilter = true;
			// Rounds down to two decimals: 12.345 becomes 12.34 (-12.345 becomes -12.35), and
			// EQUAL becomes gt 12.34 and lt 12.35.
			number = Math.floor(number * 100d) / 100d;

			if (operator == ComparisonOperator.EQUAL)
			{
				StringBuilder lowerBound = new StringBuilder();
				boolean leftOK = appendComparison(fieldRef, toOperatorName(ComparisonOperator.BIGGER), PlatformUtil.formatNumber(number), lowerBound);
				StringBuilder upperBound = new StringBuilder();
				boolean rightOK = appendComparison(fieldRef, toOperatorName(ComparisonOperator.SMALLER), PlatformUtil.formatNumber(number + 0.01d), upperBound);

				if (leftOK && rightOK)
				{
					destination.append("(").append(lowerBound).append(" and ").append(upperBound).append(")");
					return true;
				}
			}
			else if (operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL)
			{
				return appendComparison(fieldRef, toOperatorName(ComparisonOperator.BIGGER), PlatformUtil.formatNumber(number), destination);
			}
			else if (operator == ComparisonOperator.SMALLER || operator == ComparisonOperator.SMALLER_EQUAL)
			{
				return appendComparison(fieldRef, toOperatorName(ComparisonOperator.SMALLER), PlatformUtil.formatNumber(number + 0.01d), destination);
			}

			return false;
		}
		else
		{
			return appendComparison(fieldRef, operatorName, fieldValue, destination);
		}
	}

	/**
	 * Throws for an unknown column. Custom fields only feed customFieldParams, and a full select
	 * without a key filter skips them. A key-filtered full select lists no plain columns. A
	 * navigation column without expand is listed only under a key filter; otherwise its name is
	 * removed from selectNames.
	 */
	@Override
	protected void addFieldItem(BaseStatement node, ColumnRef item, List<String> navNames, List<String> selectNames, StringBuilder selectBuffer) throws SchemaException
	{
		String name = item.getName();
		FieldRef metadata = schema.getByName(name);
		if (metadata == null)
			throw ErrorFactory.create("unknown_column", "The column '" + name + "' does not exist in the table '" + context.getName() + "'.", null);

		if (ConnectionUtil.isIncludedInSelect(metadata))
		{
			String columnName = getColumnName(name, schema);
			// "other:exclude" only counts on a full select, and a key filter overrides it.
			boolean exclude = PlatformUtil.parseBoolean(metadata.get("other:exclude"), false) && selectAll;
			boolean navigational = ConnectionUtil.isNavigation(metadata);

			if (ConnectionUtil.isCustomField(metadata))
			{
				if (!selectAll || hasKeyFilter)
				{
					addCustomFieldParam(metadata);
				}
				else
				{
					return;
				}
			}
			else if (hasKeyFilter && selectAll)
			{
				return;
			}
			else if (navigational && !useExpand)
			{
				if (hasKeyFilter)
				{
					super.addFieldItem(node, item, navNames, selectNames, selectBuffer);
				}
				else
				{
					selectNames.remove(columnName);
				}
			}
			else if (hasKeyFilter || !exclude)
			{
				super.addFieldItem(node, item, navNames, selectNames, selectBuffer);
			}
		}
	}

	/**
	 * Collects distinct custom-field parameter names in first-seen order, for
	 * getCustomFieldParams.
	 */
	private void addCustomFieldParam(FieldRef metadata)
	{
		String param = metadata.get("other:customfieldparam");

		if (!customFieldParams.contains(param))
		{
			customFieldParams.add(param);
		}
	}

	/**
	 * Outside legacy mode a complete key path addresses the entity directly; each key is url-encoded
	 * as its own path segment, with the "+" of a space changed to "%20". An OData set is always read
	 * through its $filter.
	 */
	@Override
	public String buildUrl(String endpoint, String tableName, String tableHref) throws SchemaException
	{
		if (!legacyMode && odataVersion == null)
		{
			String keyColumnsPath = getKeyColumnsPath();

			if (!PlatformUtil.isEmpty(keyColumnsPath))
			{
				// The split keeps empty segments because of the -1 limit; a key "A B" becomes
				// "A%20B".
				keyColumnsPath = java.util.Arrays.stream(keyColumnsPath.split("/", -1)).map(k -> PlatformUtil.replace(PlatformUtil.urlEncode(k), "+", "%20")).collect(java.util.stream.Collectors.joining("/"));
				return tableHref + "/" + keyColumnsPath;
			}
		}

		return super.buildUrl(endpoint, tableName, tableHref);
	}

	public String[] getKeyColumns()
	{
		return keyColumns;
	}

	public boolean hasKeys()
	{
		return hasKeyFilter;
	}

	public String getCustomFieldParams()
	{
		return PlatformUtil.join(",", customFieldParams);
	}

	public boolean hasFilterExpression()
	{
		return hasFilterExpression;
	}

	public boolean isIncludeArchived()
	{
		return includeArchived;
	}

	public Hashtable<String, FilterEntry> getFilterValues()
	{
		return filterValues;
	}

	public Hashtable<String, ColumnMapping> getColumnValueMap()
	{
		return columnValues;
	}

	/**
	 * Without expand this reads outputBuffer, which only buildSelect fills, so buildSelect must
	 * run first.
	 */
	@Override
	public String getQueryText()
	{
		return useExpand ? expandName : outputBuffer.toString();
	}

	public TableMeta getContext()
	{
		return context;
	}

	private static ArrayList<String> getLowerCaseNames(BaseStatement view, ColumnCollection schema)
	{
		ArrayList<String> names = new ArrayList<String>();

		for (ColumnRef item : getItems(view, schema))
		{
			names.add(item.getName().toLowerCase());
		}

		return names;
	}

	/**
	 * Adds a comma only when target already has text.
	 */
	private static void appendCsv(StringBuilder target, String value)
	{
		if (target.length() > 0)
		{
			target.append(",");
		}

		target.append(value);
	}

	/**
	 * Any other operator yields null, and buildComparison then refuses the comparison.
	 */
	public static String toOperatorName(ComparisonOperator operator)
	{
		if (operator == ComparisonOperator.EQUAL)
		{
			return "eq";
		}
		else if (operator == ComparisonOperator.NOT_EQUAL)
		{
			return "ne";
		}
		else if (operator == ComparisonOperator.BIGGER)
		{
			return "gt";
		}
		else if (operator == ComparisonOperator.BIGGER_EQUAL)
		{
			return "ge";
		}
		else if (operator == ComparisonOperator.SMALLER)
		{
			return "lt";
		}
		else if (operator == ComparisonOperator.SMALLER_EQUAL)
		{
			return "le";
		}

		return null;
	}

	private static String toDateTimeOffset(String text) throws SchemaException
	{
		return DateTimeValue.parse(text, false, true).format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
	}

	private static String toDate(String text) throws SchemaException
	{
		return DateTimeValue.parse(text, false, true).format("yyyy-MM-dd");
	}

	/**
	 * A key column can form the key path unless it is RowNumber, Id or ParentGUID, compared
	 * case-insensitively.
	 */
	private static boolean isFilterableColumn(FieldRef metadata)
	{
		if (!ConnectionUtil.isKeyColumn(metadata))
		{
			return false;
		}

		String name = metadata.getName();

		if (PlatformUtil.equalsIgnoreCase(name, "RowNumber"))
		{
			return false;
		}

		if (PlatformUtil.contains(new String[] { "Id", "ParentGUID" }, name, true))
		{
			return false;
		}

		return true;
	}

	private static String[] getKeyColumnNames(ColumnCollection schema) throws SchemaException
	{
		ArrayList<String> keys = new ArrayList<String>();

		for (int i = 0; i < schema.size(); i++)
		{
			FieldRef column = schema.get(i);

			if (ConnectionUtil.isKeyColumn(column))
			{
				if (!PlatformUtil.contains(new String[] { "Id", "ParentGUID", "RowNumber" }, column.getName(), true))
				{
					keys.add(column.getName());
				}
			}
		}

		return keys.toArray(new String[0]);
	}

	/**
	 * True when every non-pseudo selectable schema column appears among the statement's items,
	 * compared in lowercase; extra items do not matter.
	 */
	private static boolean hasOnlyKnownColumns(BaseStatement view, ColumnCollection schema) throws SchemaException
	{
		ArrayList<String> names = getLowerCaseNames(view, schema);

		for (int i = 0; i < schema.size(); i++)
		{
			FieldRef column = schema.get(i);

			if (!PlatformUtil.parseBoolean(column.get("IsPseudoColumn"), false) && ConnectionUtil.isIncludedInSelect(column) && !names.contains(column.getName().toLowerCase()))
			{
				return false;
			}
		}

		return true;
	}

	private static void addNavigations(ColumnCollection schema, BaseQueryBuilder.ExpandGroups expands) throws SchemaException
	{
		for (int i = 0; i < schema.size(); i++)
		{
			FieldRef column = schema.get(i);

			if (ConnectionUtil.isNavigation(column))
			{
				if (PlatformUtil.parseBoolean(column.get("other:supportsselect"), true))
				{
					String navName = column.get("other:navproperty");

					if (!expands.names.contains(navName))
					{
						expands.names.add(navName);
						expands.values.add(new StringBuilder());
						expands.texts.add(new StringBuilder());
						expands.flags.add(Boolean.FALSE);
					}
				}
			}
		}
	}

	/**
	 * Collects distinct mapped column names and leaves custom fields out.
	 */
	private static List<String> getSelectColumnNames(ColumnCollection schema) throws SchemaException
	{
		List<String> names = new ArrayList<String>();

		for (int i = 0; i < schema.size(); i++)
		{
			FieldRef column = schema.get(i);
			String name = getColumnName(column.getName(), schema);

			if (!names.contains(name) && !ConnectionUtil.isCustomField(column))
			{
				names.add(name);
			}
		}

		return names;
	}

	/**
	 * Without a WHERE clause there is no key filter, and a table with no key columns never has
	 * one; otherwise each key column needs a recorded equality.
	 */
	private static boolean isKeyFilterSatisfied(BaseStatement view, boolean legacyMode, Hashtable<String, FilterEntry> filterValues, String[] keyColumns)
	{
		if (view.getWhereClause() == null)
		{
			return false;
		}
		else if (!legacyMode && filterValues.containsKey("id"))
		{
			return true;
		}
		else if (keyColumns.length == 0)
		{
			return false;
		}

		for (String column : keyColumns)
		{
			if (!filterValues.containsKey(column.toLowerCase()))
			{
				return false;
			}
		}

		return true;
	}

	private static boolean isArchivedFlag(FieldRef metadata)
	{
		if (metadata.getTypeCode() != 16)
		{
			return false;
		}

		String entityName = metadata.get("other:entityname");

		return (PlatformUtil.contains(new String[] { "Shipment", "SalesOrder" }, entityName, true) && PlatformUtil.equalsIgnoreCase(metadata.getName(), "IncludeArchived"));
	}

	/**
	 * Formats the value as an OData literal for the column type (OData 4 writes guids, decimals and
	 * dates bare); an empty value or an unlisted type yields false and appends nothing.
	 */
	private boolean appendComparison(FieldRef metadata, String operatorName, String value, StringBuilder destination)
	{
		if (PlatformUtil.isEmpty(value))
		{
			return false;
		}

		String text;
		int typeCode = metadata.getTypeCode();
		boolean v4 = "4".equals(odataVersion);

		// type codes: 66647 guid, 16 boolean, 4 integer, 8 decimal, 93 datetimeoffset, 91 date, 12 string
		if (typeCode == 66647)
		{
			text = v4 ? value : "guid'" + value + "'";
		}
		else if (typeCode == 16)
		{
			// A value that parseBoolean rejects becomes false.
			text = PlatformUtil.parseBoolean(value, false) ? "true" : "false";
		}
		else if (typeCode == 4)
		{
			text = value;
		}
		else if (typeCode == 8)
		{
			text = v4 ? value : value + "M";
		}
		else if (typeCode == 93)
		{
			text = v4 ? value : "datetimeoffset'" + value + "'";
		}
		else if (typeCode == 91)
		{
			text = v4 ? value : "date'" + value + "'";
		}
		else if (typeCode == 12)
		{
			// single quotes inside an OData string literal are doubled
			text = "'" + value.replace("'", "''") + "'";
		}
		else
		{
			return false;
		}

		// Uses the internal column name when set, otherwise the column name; for example, OData 3
		// gives "Amount eq 12.5M".
		destination.append(PlatformUtil.coalesce(ConnectionUtil.getInternalColumnName(metadata), metadata.getName())).append(" ").append(operatorName).append(" ").append(text);
		return true;
	}
}
