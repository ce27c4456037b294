/*
 * Builds request settings for calls to the REST or OData API, and holds helpers that read table
 * and column metadata flags. The three buildRequest entry points share buildRequestInternal. It
 * layers options, connection settings, sensitive-value lists, the target URL and authentication
 * onto one RequestParams. For REST with Basic auth it swaps in a session cookie from
 * loginForCookie, and for the OAuth schemes it checks tokens and client credentials. The API
 * client and the session cookie are kept per connection, both guarded by the connection's lock
 * object. buildUpdateBody turns column-to-value mappings into a JSON body, expanding #temp tables
 * into child rows.
 */
package TorteVo;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionUtil {
	/**
	 * Default and latest are built from the same numbers. getEndpointVersion falls back to the
	 * default whenever EndpointVersion.parse returns null.
	 */
	public static final EndpointVersion DEFAULT_ENDPOINT_VERSION = new EndpointVersion(24, 200, 1, -1);
	public static final EndpointVersion LATEST_ENDPOINT_VERSION = new EndpointVersion(24, 200, 1, -1);
	/** Servers from this version on serve OData at t/<Company>/api/odata/. */
	public static final EndpointVersion TENANT_ODATA_VERSION = new EndpointVersion(21, 200, -1, -1);
	/**
	 * Paths into a response body where an error message may be found, added to every request's
	 * params as "errormessagepath" before any request is built.
	 */
	public static final String[] ERROR_MESSAGE_PATHS = new String[] {
			"/json/exceptionMessage",
			"/json/error/message",
			"/json/error/innererror/value",
			"/json/error/innererror/message",
			"/json/error/message/value",
			"/error/message",
			"/error/innererror/message",
			"/entry/content/properties/error/message",
			"/entry/content/properties/error/innererror/message",
			"/feed/error/message",
			"/feed/error/innererror/message",
			"/json/message"
	};

	/**
	 * Returns the client cached under the connection's lock object, creating and storing it on
	 * first use. Checking and storing inside the lock keeps concurrent callers from each creating
	 * their own client.
	 */
	public static AcumaticaConnection getApiClient(ConnectionInfo settings) throws ProcessingException {
		synchronized (settings.getLock()) {
			AcumaticaConnection client = ConnectionStringParser.get(settings.getLock(), "ACUMATICA_API_CLIENT", (AcumaticaConnection)null);
			if (client != null) {
				return client;
			}
			client = new AcumaticaConnection(settings);
			ConnectionStringParser.put(settings.getLock(), "ACUMATICA_API_CLIENT", client);
			return client;
		}
	}

	public static RequestParams buildRequest(DataStore store) throws ProcessingException {
		// The store's own params object is passed, so it is changed in place.
		return buildRequestInternal(store, store.getParams(), null);
	}

	public static RequestParams buildRequestWithUrlParams(DataStore store, RequestParams urlParams) throws ProcessingException {
		return buildRequestInternal(store, urlParams, null);
	}

	public static RequestParams buildRequestForUrl(DataStore store, String urlToInvoke) throws ProcessingException {
		return buildRequestInternal(store, store.getParams(), urlToInvoke);
	}

	/**
	 * Mutates and returns the params object it is given. Options and connection settings are
	 * applied first, so the keys set below overwrite anything they supplied.
	 */
	private static RequestParams buildRequestInternal(DataStore store, RequestParams params, String urlOverride) throws ProcessingException {
		PlatformUtil.applyMasking(params, ERROR_MESSAGE_PATHS, ParamMode.MASKED);
		PlatformUtil.applyOptions(store.getObject("options"), params, false);

		ConnectionInfo settings = (ConnectionInfo) store.getObject("connection");
		ConnectionStringParser.applyTo(params, settings);

		// Appends cookie to any existing comma list. For example, "token" becomes "token,cookie"
		// and an empty value becomes "cookie".
		String currentSensitiveParams = Settings.valueOrDefault(params.get("sensitiveurlparams"), "");
		params.set(
				"sensitiveurlparams",
				((PlatformUtil.isEmpty(currentSensitiveParams) ? "" : currentSensitiveParams + ",") + "cookie"));

		// The same is done for response attributes, adding both cookie and set-cookie.
		String currentSensitiveAttrs = Settings.valueOrDefault(params.get("sensitiveresponseattributes"), "");
		params.set(
				"sensitiveresponseattributes",
				((PlatformUtil.isEmpty(currentSensitiveAttrs) ? "" : currentSensitiveAttrs + ",") + "cookie,set-cookie"));

		// An explicit URL wins. Otherwise the client's company URL is used, which creates the
		// cached client if none exists yet.
		if (urlOverride != null) {
			params.set("url", urlOverride);
		} else {
			params.set("url", getApiClient(settings).getCompanyUrl().toString());
		}

		String schema = getSchema(settings);
		if (PlatformUtil.nameEquals(schema, "odata") || PlatformUtil.nameEquals(schema, "odatav4")) {
			ConnectionStringParser.getValue(settings, "Company");
		}

		// AuthScheme defaults to Basic. Any scheme other than the two OAuth variants takes
		// oauthgranttype, so Basic with no oauthgranttype still gets grant_type "code".
		String authScheme = Settings.valueOrDefault(settings.get("AuthScheme"), "Basic");
		params.set("authscheme", authScheme);

		String grantType = null;
		if (PlatformUtil.nameEquals(authScheme, "OAuthPassword")) {
			grantType = "password";
		} else if (PlatformUtil.nameEquals(authScheme, "OAuthImplicit")) {
			grantType = "implicit";
		} else {
			grantType = Settings.valueOrDefault(settings.get("oauthgranttype"), "code");
		}

		params.set("grant_type", grantType);

		// Credentials are copied for Basic and for any scheme whose grant type resolves to
		// password, such as OAuthPassword, or OAuth with oauthgranttype set to password.
		if (PlatformUtil.nameEquals(authScheme, "Basic") || PlatformUtil.nameEquals(grantType, "password")) {
			String user = ConnectionStringParser.getValue(settings, "user");
			String password = ConnectionStringParser.getValue(settings, "password");
			params.set("user", user);
			params.set("password", password);
		}

		// Only the REST schema with Basic logs in for a session cookie. applyCookieHeaders then
		// overwrites the authscheme set above with none.
		if (PlatformUtil.nameEquals(schema, "rest") && PlatformUtil.nameEquals(authScheme, "Basic")) {
			applyCookieHeaders(settings, params, false);
		}

		if (PlatformUtil.contains(
				new String[] { "OAuth", "OAuthPassword", "OAuthImplicit" },
				authScheme,
				true)) {
			OAuthSettings.load(settings, params);

			// The OAuth endpoints are identity/connect/authorize and identity/connect/token,
			// placed under the configured url, which getBaseUrl gives a trailing slash.
			String authorizeUrl = getBaseUrl(settings).get(new String[] { "identity", "connect", "authorize" }).toString();
			String tokenUrl = getBaseUrl(settings).get(new String[] { "identity", "connect", "token" }).toString();

			params.set("authorize_url", authorizeUrl);
			params.set("access_token_url", tokenUrl);

			String operationName = params.get("operationName");
			// The token-store checks run only when the request names an operation.
			if (!PlatformUtil.isEmpty(operationName)) {
				int initiateMode = OAuthSettings.getInitiateMode(settings);
				// Without an access token, initiate modes 0 and 2 fail. Mode 2 with the plain
				// OAuth scheme also needs a refresh token.
				if (PlatformUtil.isEmpty(settings.get("oauthaccesstoken"))
						&& (initiateMode == 0 || initiateMode == 2)) {
					throw ErrorUtil.create("OAuthAccessToken must be provided as a connection property or through TokenStore (e.g: OAuthSettings.txt) when InitiateOAuth is set to OFF or REFRESH.", 196611);
				}
				if (PlatformUtil.nameEquals("OAuth", authScheme)
						&& initiateMode == 2
						&& PlatformUtil.isEmpty(settings.get("oauthrefreshtoken"))) {
					throw ErrorUtil.create("OAuthRefreshToken must be provided as a connection property or through TokenStore (e.g.: OAuthSettings.txt) when InitiateOAuth is set to REFRESH.", 196611);
				}
			}

			// Passes when a token param exists, or when both client_id and client_secret are set.
			// For example, client_id alone with no token fails.
			if (PlatformUtil.isEmpty(params.get("token"))
					&& (PlatformUtil.isEmpty(params.get("client_id")) || PlatformUtil.isEmpty(params.get("client_secret")))) {
				throw ErrorUtil.create("The connection properties to authenticate with OAuth AuthScheme are missing.", 196611);
			}
		}

		return params;
	}

	public static String getSchema(ConnectionInfo settings) {
		return Settings.valueOrDefault(settings.get("schema"), "REST");
	}

	public static boolean isOdataV4(ConnectionInfo settings) {
		return PlatformUtil.nameEquals("odatav4", getSchema(settings));
	}

	public static boolean isOdata(ConnectionInfo settings) {
		return PlatformUtil.nameEquals("odata", getSchema(settings));
	}

	public static UrlBuilder getBaseUrl(ConnectionInfo settings) throws ProcessingException {
		String url = ConnectionStringParser.getValue(settings, "url");
		// Forces a trailing slash on the configured url before callers append path segments.
		return new UrlBuilder(url).setTrailingSlash(true);
	}

	public static String getEndpointName(ConnectionInfo settings) {
		return Settings.valueOrDefault(settings.get("EndpointName"), "Default");
	}

	public static EndpointVersion getEndpointVersion(ConnectionInfo settings) {
		String versionSetting = settings.get("EndpointVersion");
		EndpointVersion version = EndpointVersion.parse(versionSetting);
		return version != null ? version : DEFAULT_ENDPOINT_VERSION;
	}

	public static void applyCookieHeaders(ConnectionInfo settings, RequestParams params, boolean force) throws ProcessingException {
		String cookie = settings.get("_cookie");
		// Fast path: with force off and a cookie already stored, the cookie is reused without
		// taking the lock.
		if (force || PlatformUtil.isEmpty(cookie)) {
			// The session cookie is shared per connection; log in again only when it is missing or the sent one went stale
			synchronized (settings.getLock()) {
				// Re-read under the lock, since another thread may have logged in while this one
				// waited.
				cookie = settings.get("_cookie");
				boolean needLogin = false;
				if (PlatformUtil.isEmpty(cookie)) {
					needLogin = true;
				} else if (force) {
					// On a forced call, a new login happens only if nothing was sent or the stored
					// cookie is the one this request sent. A different stored cookie means another
					// thread has already refreshed it, so that cookie is reused.
					String headerValue = params.getIndexed("header:value", 0);
					if (PlatformUtil.isEmpty(headerValue) || cookie.equals(headerValue)) {
						needLogin = true;
					}
				}

				if (needLogin) {
					cookie = loginForCookie(settings, params, force);
					settings.setSetting("_cookie", cookie);
				}
			}
		}

		// These four keys are set on every call, whether or not a login happened. The Cookie
		// header carries the session in place of the scheme's own authentication.
		params.set("header:name", "Cookie");
		params.set("header:value", cookie);
		params.set("contenttype", "application/json");
		params.set("authscheme", "none");
	}

	private static String loginForCookie(ConnectionInfo settings, RequestParams params, boolean force) throws ProcessingException {
		String user = settings.get("user");
		String password = settings.get("password");
		String company = settings.get("Company");
		// The login posts to entity/auth/login under the client's base URL, using the raw user,
		// password and Company settings.
		String loginUrl = getApiClient(settings).getBaseUrl().get(new String[] { "entity", "auth", "login" }).toString();

		EndpointVersion version = getEndpointVersion(settings);
		// On a forced login, the header name left by the earlier applyCookieHeaders call is
		// removed before these params build the login request.
		if (force) {
			params.remove("header:name");
		}

		RestRequest request = new RestRequest(params, settings.getTransport());
		HttpCall call = new HttpCall(request, null);
		request.setUseCookies(true);

		JsonBuilder json = new JsonBuilder();
		json.add("/json/name", user, 1);
		json.add("/json/password", password, 1);
		// Endpoint major version 20 and above sends the company as tenant, and older versions send
		// it as company. For example, the default version 24 uses tenant.
		json.add(
				"/json/" + (version.getMajorVersion() >= 20 ? "tenant" : "company"),
				company,
				1);

		call.setBody(json.toString());
		request.setAuthScheme("none");
		request.setContentType("application/json");
		request.setUrl(loginUrl);

		// The call is closed even if the post throws. The headers are read after closing.
		try {
			call.send("post");
		} finally {
			call.close();
		}

		StringBuilder cookie = new StringBuilder();
		Hashtable<String, Object> headers = call.getResponseHeaders();
		// With cookies on, these are the cookies the login set; when it set none, the cookies the
		// request itself sent are kept.
		if (headers.size() == 0) {
			headers = call.getHeaders();
		}

		// Every cookie is written, in sorted name order, as "name=value;".
		for (String key : PlatformUtil.sortedKeys(headers, true)) {
			Object value = headers.get(key);
			// A header with several values contributes only its first value, so {b=[2, 3], a=1}
			// becomes "a=1;b=2;".
			if (value instanceof Vector) {
				@SuppressWarnings("unchecked")
				Vector<Object> values = (Vector<Object>) value;
				value = values.get(0);
			}

			cookie.append(key).append("=").append(value).append(";");
		}

		return cookie.toString();
	}

	public static HashSet<String> getViews(ConnectionInfo settings) throws ProcessingException {
		String views = settings.get("Views");
		// Returns null when Views is empty or any entry is *. For example, "A, *" yields null even
		// though A was already added.
		if (PlatformUtil.isEmpty(views)) {
			return null;
		}

		HashSet<String> result = new HashSet<>();
		for (String view : PlatformUtil.split(views, true, ",")) {
			if (view.equals("*")) {
				return null;
			}

			try {
				// Only the parsed table name is kept, and entries whose name parses empty are
				// dropped. A parse failure is rethrown with the property named in the message.
				String tableName = SqlParser.parseTableNode(new ReaderWrapper(view), null).getName();
				if (!PlatformUtil.isEmpty(tableName)) {
					result.add(tableName);
				}
			} catch (Exception ex) {
				throw ErrorUtil.wrap(
						ex,
						new ErrorDetail.Builder()
								.format("Error parsing 'Views' connection property: {0}", new Object[] { PlatformUtil.toText(ex) })
								.build());
			}
		}

		return result;
	}

	public static ApiDocument fetchSwagger(DataStore store, ConnectionInfo settings) throws ProcessingException {
		// Uses buildRequest's params, plus a bearer token when OAuthClient returns one. The
		// document is fetched from swagger.json under the request URL, with the URL-encoded
		// Company as a query parameter.
		RequestParams params = buildRequest(store);
		String token = OAuthClient.token(settings, params, null);
		if (!PlatformUtil.isEmpty(token)) {
			params.set("authorization", "Bearer " + token);
		}

		String rootUrl = params.get("url");
		String company = settings.get("Company");
		AcumaticaConnection client = getApiClient(settings);

		try {
			return ApiDocument.load(
					client,
					params,
					rootUrl + "swagger.json?company=" + PlatformUtil.urlEncode(company),
					settings.getTransport());
		} catch (ProcessingException ex) {
			// The client handles the error first. A 403 is then rethrown wrapped and marked not
			// reportable, while other errors are rethrown unchanged.
			client.handleError(ex, 0, params);
			if ("403".equals(ErrorUtil.getCode(ex))) {
				throw ErrorUtil.wrap(ex).setReportable(false);
			}
			throw ex;
		}
	}

	public static JsonBuilder buildUpdateBody(ConnectionInfo settings, BaseStatement statement, TableMeta expandedTable,
			ColumnCollection columns, Hashtable<String, ColumnMapping> columnMappings) throws ProcessingException {
		// Walks every mapped column and writes its value into one shared builder. Keys come from
		// selectName for sub-query statements and from updateName otherwise. Empty values are
		// skipped except under an UpdateStatement, where they are kept.
		JsonBuilder builder = new JsonBuilder();
		Enumeration<?> enumeration = columnMappings.keys();

		while (enumeration.hasMoreElements()) {
			String columnName = (String) enumeration.nextElement();
			ColumnMapping mapping = columnMappings.get(columnName);

			boolean isSelect = statement instanceof SubQueryNode;
			String jsonPath = "/json/" + (isSelect ? mapping.selectName : mapping.updateName);
			if (PlatformUtil.isEmpty(mapping.value) && !(statement instanceof UpdateStatement)) {
				continue;
			}

			FieldRef column = columns.getByName(columnName);
			// A value containing #temp reads rows from a temp table. A value containing } on a
			// navigation column with an internal name is passed as nested JSON. Anything else is
			// written directly with its value type.
			ConnectionUtil.ColumnTarget target = ColumnTarget.Direct;

			if (PlatformUtil.contains(mapping.value, "#temp", true)) {
				target = ColumnTarget.TempTable;
			} else if (PlatformUtil.contains(mapping.value, "}", true)
					&& PlatformUtil.parseBoolean(column.get("other:isnavigation"), false)
					&& !PlatformUtil.isEmpty(column.get("other:internalcolumnname"))) {
				target = ColumnTarget.JSON;
			}

			if (target == ColumnTarget.Direct) {
				builder.add(jsonPath, mapping.value, mapping.valueType);
				continue;
			}

			// Only the TempTable case can reach this check with a non-navigation column, so a
			// #temp value on a plain field is rejected here.
			if (!PlatformUtil.parseBoolean(column.get("other:isnavigation"), false)
					|| PlatformUtil.isEmpty(column.get("other:internalcolumnname"))) {
				throw ErrorUtil.formatted("A child table mapped to the aggregate '{0}' does not exist. Please update this field using an aggregate value instead of #Temp table.",
						columnName);
			}

			// The child table is named after the expanded table and the column's internal name, so
			// Order and Lines give Order_Lines.
			String subTableName = expandedTable.getName() + "_" + column.get("other:internalcolumnname");
			TableMeta subTable = ConnectionStringParser.findTable(settings, null, null, subTableName, true, false);

			if (target == ColumnTarget.TempTable) {
				RequestParams[] rows;
				try {
					rows = TempTableReader.read(settings.getLock(), mapping.value, columnName, "", true, true);
					// A temp table with no rows adds nothing for this column. Read failures are
					// converted by ErrorUtil.toException.
					if (rows.length == 0) {
						continue;
					}
				} catch (Exception ex) {
					throw ErrorUtil.toException(ex);
				}

				ColumnCollection subColumns = ConnectionStringParser.getColumns(settings, subTableName);
				boolean isNavigationSet = PlatformUtil.nameEquals(
						subTable.get("other:TableKind"),
						"navigation_set");

				// Each row's fields are written under their sub-column's internal name plus
				// /value, and sub-columns with col_uses_value_path set are skipped. For a
				// navigation_set child, the path is re-rooted under the expand name with the row
				// index, so rows 0 and 1 fill separate array elements.
				for (int row = 0; row < rows.length; row++) {
					RequestParams record = rows[row];
					for (String key : record.names()) {
						FieldRef subColumn = subColumns.getByName(key);
						int valueType = ConnectionStringParser.resolveValueType(subColumn.getType(), ValueKind.SCALAR);
						if (PlatformUtil.isEmpty(subColumn.get("other:col_uses_value_path"))) {
							String path = subColumn.get("other:internalcolumnname") + "/value";
							if (isNavigationSet) {
								String expand = subTable.get("OTHER:EXPAND");
								String[] parts = PlatformUtil.splitAt(path, expand);
								builder.add("/json/" + expand + "[" + row + "]" + parts[1], record.get(key), valueType);
							} else {
								builder.add("/json/" + path, record.get(key), valueType);
							}
						}
					}
				}
			} else {
				String expand = subTable.get("OTHER:EXPAND");
				// Nested mode is never turned off again, so it stays on for every later column
				// written to this builder.
				builder.setNested(true);
				builder.add("/json/" + expand, mapping.value, ValueKind.NESTED);
			}
		}

		return builder;
	}

	/**
	 * Maps lower-cased column names to the flattened internal name plus _value, so internal
	 * Customer.Name gives Customer_Name_value. Navigation columns, columns without an internal
	 * name, and columns whose name already equals the derived value are left out.
	 */
	public static Hashtable<String, String> getColumnMappings(ColumnCollection columns) throws ProcessingException {
		Hashtable<String, String> mappings = new Hashtable<>();

		for (int i = 0; i < columns.size(); i++) {
			FieldRef column = columns.get(i);
			if (PlatformUtil.parseBoolean(column.get("other:isnavigation"), false)) {
				continue;
			}

			String internalName = column.get("other:internalcolumnname");
			if (PlatformUtil.isEmpty(internalName)) {
				continue;
			}

			String value = internalName.replace(".", "_").replace("/", "_") + "_value";
			String key = column.getName();
			if (!PlatformUtil.nameEquals(value, key)) {
				mappings.put(key.toLowerCase(), value);
			}
		}

		return mappings;
	}

	/** Sets the record's values as the store's outputs by column name (columnMap: lower-case column to "Internal_value" name) and its id. */
	public static void mapColumns(DataStore store, RequestParams record, Hashtable<String, String> columnMap) {
		// Id is always taken from the record's id field, whatever the map holds.
		store.setOutput("Id", record.get("id"));
		for (java.util.Map.Entry<String, String> e : columnMap.entrySet()) {
			store.setOutput(e.getKey(), record.get(e.getValue()));
		}
	}

	public static boolean isNullReferenceError(ProcessingException ex) {
		// The error is recognised only by its message text.
		return PlatformUtil.contains(PlatformUtil.toText(ex), "Object reference not set to an instance of an object", true);
	}

	public static boolean hasExpand(TableMeta table) {
		return !PlatformUtil.isEmpty(table.get("other:expand"));
	}

	public static boolean isInquiry(TableMeta table) {
		return PlatformUtil.parseBoolean(table.get("other:inquiry"), false);
	}

	public static boolean isCustomField(FieldRef column) {
		return PlatformUtil.parseBoolean(column.get("other:customfield"), false);
	}

	public static boolean isIncludedInSelect(FieldRef column) {
		// Unlike the other flags, this one defaults to true when the property is absent.
		return PlatformUtil.parseBoolean(column.get("other:includeinselect"), true);
	}

	/** Whether the fields of a view's expanded child stay filterable. */
	public static boolean isIncludeExpanded(TableMeta table) {
		return PlatformUtil.parseBoolean(table.get("other:includeexpanded"), false);
	}

	public static boolean isNavigation(FieldRef column) {
		return PlatformUtil.parseBoolean(column.get("other:isnavigation"), false);
	}

	public static String getInternalColumnName(FieldRef column) {
		return column.get("other:internalcolumnname");
	}

	public static boolean isKeyColumn(FieldRef column) {
		// A column counts as a key when it is a primary key or carries the alternate-key flag.
		return column.isKey() || PlatformUtil.parseBoolean(column.get("other:col_alternate_key"), false);
	}

	/**
	 * How buildUpdateBody writes one mapped value: Direct as a plain value, JSON as nested content
	 * under the child's expand name, and TempTable as rows read from a #temp table.
	 */
	enum ColumnTarget
	{
	    Direct,
	    JSON,
	    TempTable
	}

}
