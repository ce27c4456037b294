package TorteVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Custom query implementation for navigational views.
 */
public class NavigationViewQuery extends ODataRestQuery implements MetadataProvider, QueryHandler {

	/**
	 * Keeps track of aliases and their actual field name (if any)
	 */
	private final HashMap<String, String> aliasMap = new HashMap<String, String>();

	/**
	 * Keeps track of calculated fields that are string type so we can change empty string values to null. 
	 */
	private final List<String> emptyStringColumns = new ArrayList<String>();
	
	/**
	 * Built in prepare() and used afterwards as the query model, the table URL source and the
	 * owner of the key, expand and custom field settings.
	 */
	private ODataQueryBuilder queryInfo;
	
	private boolean expandableView;
	
	private boolean rowNumberAdded = false;

	private String[] columnNames;

	// Page number of the current navigation page, 0 if not paged
	private int pageNumber = 0;

	// Detects repeated rows returned on page 2
	private boolean guardChecked;
	private boolean paginationStopped;

	
	@Override
	public void prepare(DataStore query) throws ProcessingException
	{
		super.initialize(query);
		
		// connect
		
		ConnectionUtil.buildRequestWithUrlParams(query, properties);
		
		AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
		
		// copy base url from connection
		
		baseUrl = client.getCompanyUrl().toString();
		
		// functionality
		
		version = "4.0";
		
		addQueryFields = true;
		
		properties.set("setcustompaths", "/json");	
		
		// we always get a singleton result
		
		resultType = "Singleton";
		
		// parse view
		
		BaseStatement statement = (BaseStatement)query.getObject("query");
		
		String viewName = statement.getTableName();
		
		TableMeta viewInfo = ConnectionStringParser.findTable(connection, null, null, viewName, true, false);
		
		ColumnCollection fields = ConnectionStringParser.getColumns(connection, viewInfo.getName());
		
		columnNames = BusinessObjectMetadata.getLinkedFields(viewName);
		if (columnNames != null) {
			// Only views with linked fields get a page number, so only they are checked for
			// repeated pages in readRecord().
			PagingInfo paging = new PagingInfo(query.getString("rows@next"));
			if (paging.getMode() == PagingMode.LIMIT_OFFSET) {
				if (paging.getPageSize() > 0) {
					// A negative query offset is treated as zero so it cannot push the page number
					// up.
					int offset = Math.max(0, getOffset(statement));
					int pagingOffset = paging.getOffset();
					// Page number counts from 1 after the query's own offset. With offset 10, page
					// size 50 and paging offset 60, it is ((60 - 10) / 50) + 1 = 2.
					pageNumber = ((pagingOffset - offset) / paging.getPageSize()) + 1;
				}
			}
		}
		
		this.queryInfo = new ODataQueryBuilder(fields, statement, viewInfo, QueryType.SELECT);
		
		queryModel = this.queryInfo;
		
		expandableView = PlatformUtil.parseBoolean(viewInfo.get("other:expandableview"), true);
		
		if (!expandableView) {
			expandChildren = false;
		}
		
		// find calculated string columns whose empty values are returned as null
		for (int i = 0; i < fields.size(); i++) {
			FieldRef field = fields.get(i);
			
			// Only non-key columns of this data type are collected; key columns keep empty strings
			// as they are.
			if (field.getTypeCode() == 66647) {
				if (!field.isKey()) {
					emptyStringColumns.add(PlatformUtil.normalizeName(field.getName()));
				}
			}
		}
		
		boolean generate = ConnectionUtil.isInquiry(viewInfo);
		
		if (generate) {
			// this filters by a primary key on the master row
			//   so instead of a get by filter we
			//   do an action on the target entity
			String[] keys = queryInfo.getKeyColumns();
			// Only the first key column is checked. A view with no key columns skips the
			// where-clause check entirely.
			String firstKey = keys.length == 0 ? null : keys[0];
			
			if (firstKey != null && !queryInfo.getColumnValueMap().containsKey(firstKey)) {
				
				// error
				String keyList = PlatformUtil.join(", ", Arrays.asList(keys));
				throw ErrorUtil.wrap(
						new ErrorDetail.Builder().format("The query requires {0} in the where clause.", keyList) 
						.put("exception.required_columns", keyList)
						.code(393218).build());
			}
			
			String command = ConnectionUtil.buildUpdateBody(connection, 
					statement, viewInfo,	fields, queryInfo.getColumnValueMap()).toString();
			
			// The PUT always carries a JSON body; an empty command becomes an empty object.
			properties.set("postdata", PlatformUtil.isEmpty(command) ? "{}" : command);
			
			properties.set("format", "JSON");
			properties.set("httpmethod", "PUT");
			properties.set("pushonnavigation", viewInfo.get("other:expand"));
			
			tableHref = viewInfo.get("other:TableHref");
			requestHref = tableHref;
			hrefType = "entityhref";
			resultType = "Singleton";
			
			// The invoke path returns a single entity, so paging and query fields are turned off
			// for it.
			pagingEnabled = false;
			
			addQueryFields = false;
		}
		
		// execute
		
		try {
			
			super.execute(query);
			
		} catch(ProcessingException pe) {
			String message = PlatformUtil.toText(pe);
			// Case-insensitive matches on these server messages are reported as not found instead
			// of as a generic failure.
			if (isNotFound(message)) {
				throw ErrorUtil.wrap(pe,
						new ErrorDetail.Builder().message(message).code(404)
						.build());
			} else if (ConnectionUtil.isNullReferenceError(pe)) {
				List<String> keyNames = new ArrayList<String>();
				List<String> alternateKeyNames = new ArrayList<String>();
				
				for (int i = 0; i < fields.size(); i++) {
					FieldRef field = fields.get(i);
					String name = field.getName();

					// RowNumber is never listed as a required column, even when it is flagged as a
					// key.
					if (!PlatformUtil.nameEquals("RowNumber", name)) {
						if (field.isKey()) {							
							keyNames.add(name);
						} else {
							boolean alternateKey = PlatformUtil.parseBoolean(field.get("other:col_alternate_key"), false);
							if (alternateKey) {
								alternateKeyNames.add(name);
							}
						}
					}
				}
				
				// error
				String keyList = "(" + PlatformUtil.join(", ", keyNames) + ")";
				// Alternate keys are offered as a second choice, e.g. "(Id) or (OrderNbr, Type)".
				String alternateKeyList = alternateKeyNames.isEmpty() ? "" : " or (" + PlatformUtil.join(", ", alternateKeyNames) + ")";

				throw ErrorUtil.wrap(new ErrorDetail.Builder()
						.code(393218)
						.format("The query requires {0} in the where clause.", keyList + alternateKeyList)
						.put("exception.sqlstate", "07007")
						.build());
				
			} else if (ConnectionUtil.hasExpand(viewInfo) &&
					(isIndexOutOfRange(message) || isMissingViewError(viewInfo, message))) {
				// informative error when a child view cannot be expanded in bulk
				throw ErrorUtil.wrap(pe, new ErrorDetail.Builder().format(isMissingViewError(viewInfo, message) ?
								"The Acumatica API cannot retrieve {0} records in bulk because "
								+ "the server can only expand the {3} records "
								+ "of a single parent record retrieved by its id. You may be able "
								+ "to overcome this issue by providing the parent ids in the criteria "
								+ "as in this example: SELECT * FROM {0} WHERE ParentGUID IN (SELECT ID FROM {1}). "
								+ "API error: {2}" :
								"The API threw an index out of bounds exception. This may indicate "
								+ "that there is something wrong with the Acumatica instance. "
								+ "Reach out to your Acumatica administrator or customer support. "
								+ "You may be able to overcome this issue by providing the parent id "
								+ "in the criteria as in this example: "
								+ "SELECT * FROM {0} WHERE ParentGUID IN (SELECT ID FROM {1}). "
								+ "API error: {2}",
								viewName, viewInfo.get("other:TableParentName"), message,
								viewInfo.get("other:expand")).build());
			}

			// report the failed request
			client.handleError(pe, 0, properties);

			// else throw unhandled exception
			throw pe;
		}
	}

	/**
	 * Checks the Acumatica index out of range error messages.
	 * @param message
	 * @return
	 */
	private static boolean isIndexOutOfRange(String message) {
		// These messages are matched case-sensitively, so wording changes on the server stop the
		// match.
		return PlatformUtil.contains(message, "Index was out of range. Must be non-negative and less than the size of the collection.", false) ||
				PlatformUtil.contains(message, "Index was outside the bounds of the array.", false);
	}

	/**
	 * Checks for the error message returned when expand references a view that doesn't exist.
	 *
	 * @param viewInfo
	 * @param message
	 * @return
	 */
	private static boolean isMissingViewError(TableMeta viewInfo, String message) {
		String viewName = viewInfo.get("other:expand");
		if (PlatformUtil.isEmpty(viewName)) {
			return false;
		}
		// The name comes from the view's expand property; with no expand there is no missing view
		// to report.
		return PlatformUtil.contains(message, "The view " + viewName + " doesn't exist", false);
	}
	
	@Override
	public void readRecord(DataRow row)
			throws ProcessingException {
		// The paging guard runs before the stop check, so the row that first shows a duplicate is
		// itself dropped.
		if (isNavigationPaging()) {
			checkPagingGuard(row);
		}
		if (paginationStopped) {
			// Swallow rows from duplicate pages returned by paginated navigation views.
			return;
		}
		super.readRecord(row);
	}

	/**
	 * Detects page-2 rows that match page-1 rows, which indicates the view is repeating its first
	 * page. When a duplicate is seen, pagination is stopped.
	 *
	 * Page-1 row signatures are kept in the session cache until the first row of page 2 is checked.
	 *
	 * @param row
	 * @throws ProcessingException
	 */
	private void checkPagingGuard(DataRow row) throws ProcessingException {
		// The signature joins the linked column values with commas and uses "-" for empty values,
		// so "" and null compare equal.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columnNames.length; i++) {
			String v = row.getValue(columnNames[i]);
			sb.append(i > 0 ? "," : "").append(PlatformUtil.isEmpty(v) ? "-" : PlatformUtil.normalizeName(v));
		}
		String signature = sb.toString();
		if (pageNumber == 1) {
			// record page-1 signatures for duplicate detection on page 2
			// Page-1 signatures live in the session cache because page 2 is read by a later query
			// instance, which cannot see this one's fields.
			HashSet<String> page1 = ConnectionStringParser.get(session, "ACUMATICA_BULK_EXPORT_NAVIGATION_VIEW_PAGING_GUARD_ROW_SIGNATURES", (HashSet<String>)null);
			if (page1 == null) {
				page1 = new HashSet<String>();
				ConnectionStringParser.put(session, "ACUMATICA_BULK_EXPORT_NAVIGATION_VIEW_PAGING_GUARD_ROW_SIGNATURES", page1);
			}
			page1.add(signature);
			return;
		}
		// Only the first row of page 2 is compared; later rows on page 2 pass through unchecked.
		if (guardChecked) {
			return;
		}
		guardChecked = true;
		// on page 2 - check whether this row duplicated a row returned on page 1 - then clear the cache entry
		HashSet<String> page1 = ConnectionStringParser.get(session, "ACUMATICA_BULK_EXPORT_NAVIGATION_VIEW_PAGING_GUARD_ROW_SIGNATURES", (HashSet<String>)null);
		// The cache entry is removed whether or not a duplicate is found, so a later paged export
		// starts with an empty set.
		ConnectionStringParser.remove(session, "ACUMATICA_BULK_EXPORT_NAVIGATION_VIEW_PAGING_GUARD_ROW_SIGNATURES");
		boolean isDuplicate = page1 != null && page1.contains(signature);
		if (isDuplicate) {
			// stop paging
			paginationStopped = true;

			TableMeta viewInfo = queryInfo.getContext();
			String viewName = viewInfo.getName();
			connection.getLog().log(1, "QUERY", java.text.MessageFormat.format(
					"Warning: Acumatica returned duplicate records on the second page of navigation view [{0}]. " +
					"The duplicate records were ignored and pagination stopped to prevent an infinite loop. " +
					"Query this view in parent-key slices to retrieve the remaining records.", new Object[] {viewName}));
		}
	}

	@Override
	public boolean hasMoreRows(int partitionId) {
		// Once a duplicate page has been seen, no further pages are requested.
		if (paginationStopped) {
			return false;
		}
		return super.hasMoreRows(partitionId);
	}

	private boolean isNavigationPaging() {
		// only the first two pages are checked for duplicates
		return pageNumber > 0 && pageNumber <= 2;
	}

	@Override
	public String getTableUrl()
	{
		TableMeta viewInfo = queryInfo.getContext();
		
		// With an expand name the URL becomes TableHref/expand, e.g. "Customer" and "Contacts"
		// give "Customer/Contacts".
		String result = viewInfo.get("other:TableHref");
		
		String subName = viewInfo.get("other:expand");
		
		return PlatformUtil.isEmpty(subName) ? result : 
			result + "/" + subName;
	}

	@Override
	public void addCustomQueryOptions() throws ProcessingException
	{
		String customQuery = queryInfo.getCustomFieldParams();
		
		List<String> queries = new ArrayList<String>();
		
		if (!PlatformUtil.isEmpty(customQuery)) {
			queries.add("$Custom=" + customQuery);
		}
		// $select is only sent when column selection is on and a select list has been built.
		if (selectColumns) {
			String select = properties.get("select");
			
			if (!PlatformUtil.isEmpty(select)) {
				queries.add("$select=" + select);
			}
		}
		
		if (!queries.isEmpty()) {
			// we got some query fields, so we pass them into customqueryoptions
			properties.set("customqueryoptions", PlatformUtil.join("&", queries));
		}
		
		// use expands from collection directly
		
		String expands = queryInfo.getQueryText();
		if (!PlatformUtil.isEmpty(expands)) {
			properties.set("expand", expands);
		}
		
		// Archived records are requested by sending the PX-ApiArchive header with the value SHOW.
		if (queryInfo.isIncludeArchived()) {
			// request archived records
			properties.add("header:name", "PX-ApiArchive");
			properties.add("header:value", "SHOW");
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Hashtable<String, String> buildColumnMap(
			FieldRef[] cols, boolean generate, boolean sort) throws ProcessingException
	{
		boolean select = operation == QueryType.SELECT;
		
		ColumnCollection cfs = new ColumnCollection();
		Collections.addAll(cfs, cols);
		
		Hashtable<String, String> map = new Hashtable<String, String>();

		for (FieldRef c : cols) {
			// columns without a path are not mapped
			
			String colPath = getColumnName(c, select, expandableView);
			if (PlatformUtil.isEmpty(colPath)) {
				continue;
			}
			
			String colName = c.getName();
			
			boolean nav = PlatformUtil.parseBoolean(c.get("other:isnavigation"), false);
			
			if (!nav) {
				
				// A path equal to the column name is left unmapped, and so are "xxxx" or "xxxx"
				// plus digits (e.g. "col_12") when not generating.
				if (PlatformUtil.nameEquals(colPath, colName) ||
						(!generate &&
								(colPath.length() == 4 ||
								(colPath.length() > 4 && PlatformUtil.isNumeric(colPath.substring(4)))))) {
					// not mapped
				} else if (generate && !sort && cfs.getByName(colPath) != null) {
					// not mapped
				} else {
					map.put(colPath, colName.toLowerCase());
				}
			} else {
				if (!generate) {
					// save all navigation fields to the element map
					properties.set("elementmap:path#", colPath);
					properties.set("elementmap:name#", colName);
				}
			}
		}
		
		Enumeration e = map.keys();
		while(e.hasMoreElements()) {
			String path = (String)e.nextElement();
			String name = map.get(path);
			// A mapped name that is also a key of the map marks an alias, whose values are copied
			// across in processRowValues().
			if (map.containsKey(name)) {
				// we have an alias
				aliasMap.put(path, name.toLowerCase());
			}
		}
		
		return map;
		}
	
	private static String getColumnName(
			FieldRef column, boolean select, boolean expandableView) throws ProcessingException
	{
		boolean expand = PlatformUtil.parseBoolean(column.get("other:isnavigation"), false);
		
		String fieldName = column.get("other:internalcolumnname");		

		String selFieldName = column.get("other:getinternalcolumnname");
		// For selects, a dedicated select column name wins and skips the null check and the
		// "/value" suffix.
		if (select && !PlatformUtil.isEmpty(selFieldName)) {
			fieldName = selFieldName;
		} else {
			if (PlatformUtil.isEmpty(fieldName)) {
				return null;
			}
			
			if (!expand) {
				// scalar columns are qualified with the value sub-path where required
				if (expandableView) {
					fieldName = fieldName + "/value";
				} else {
					if (ConnectionUtil.isKeyColumn(column) && 
							PlatformUtil.parseBoolean(column.get("other:col_uses_value_path"), false)) {
						fieldName = fieldName + "/value";
					}
				}
			}
		}
		
		if (!expand) {
			// Scalar names are lower-cased and dots and slashes become underscores, e.g.
			// "Amount/value" gives "amount_value".
			fieldName = fieldName.toLowerCase().replace(".", "_").replace("/", "_");
		}
		
		return fieldName;
	}
	
	/**
	 * Removes the first Id or ParentGUID column before the base handling.
	 * 
	 * @param where
	 * @return
	 * @throws ProcessingException 
	 */
	@Override
	protected String removeKeyColumns(String where, List<FieldRef> props, boolean update, boolean post) throws ProcessingException {
		for (int i = 0; i < props.size(); i++) {
			String name = props.get(i).getName();
			// Only the first Id or ParentGUID entry is removed from the caller's list; any later
			// one stays.
			if (PlatformUtil.contains(new String[] {"Id", "ParentGUID"}, name, true)) {
				props.remove(i);
				break;
			}
		}
		
		return super.removeKeyColumns(where, props, update, post);
	}

	/**
	 * For bulk loads, adds a _rownumber column in place of rownumber column (used for paging).
	 */
	@Override
	protected void processRowValues(DataRow record,
						boolean changeTrackedColumns, Hashtable<String, String> recordCols,
						String xclk, int xclkindex, boolean decode, 
						Hashtable<String, String> overrideCols, List<String> binColumns)
				throws ProcessingException {
		
		// Add _rownumber column
		
		if (!rowNumberAdded) {
			int idx = record.indexOf("rownumber");
			if (idx >= 0) {
				HashMap<String, Object> map = record.getValueMap();
				// Store the rownumber column index
				map.put("_rownumber", idx);
				// Drop rownumber column
				map.remove("rownumber");
				rowNumberAdded = true;
			}
		}

		super.processRowValues(record, changeTrackedColumns,
				recordCols, xclk, xclkindex, decode, overrideCols, binColumns);
		
		// Alias values are copied only after the base processing has filled the value map.
		if (changeTrackedColumns) {
			HashMap<String, Object> map = record.getValueMap();
			
			for (String key : aliasMap.keySet()) {
				Object value = map.get(key);
				if (value != null) {
					map.put(aliasMap.get(key), value);
				}
			}
		}
		
		// empty values of calculated string columns are treated as null
		for (String columnName : emptyStringColumns) {
			int index = record.indexOf(columnName);
			// An empty string becomes null, but a value that is already null is left as it is.
			if (index > -1) {
				String value = record.getValueAt(index);
				if (value != null && value.isEmpty()) {
					 record.setValueAt(index, null);
				}
			}
		}
	}
}
