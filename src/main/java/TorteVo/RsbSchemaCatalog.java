/*
 * Holds a fixed, in-memory catalog of XML script texts for four providers, built once by the
 * static initializer and handed out through per-provider catalog instances. The static block first
 * has initEntries register one entry list per provider. It then fills one Hashtable of scripts per
 * provider, keyed by upper-cased file name with its extension. forProvider upper-cases the
 * provider name, and when that name is known, points a new instance at that provider's shared
 * script table and entry list; otherwise the instance keeps its own empty ones. getSchema and
 * hasSchema upper-case the file name the same way, so lookups ignore the caller's casing.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Instances come only from forProvider, since the constructor is private. Each instance either
 * shares a provider's static table and list or owns empty ones, and nothing in the class reassigns
 * them after forProvider returns the instance.
 */
public class RsbSchemaCatalog {
  // Schema scripts keyed by provider, then by upper-case script file name
  private static Hashtable<String, Hashtable<String, String> > schemasByProvider;
  /**
   * Entry lists keyed by the same upper-cased provider names as schemasByProvider. forProvider
   * reads both maps with one key, so a provider present in schemasByProvider but missing here
   * would give a catalog whose getEntries returns null.
   */
  private static Hashtable<String, List<String[]> > entriesByProvider;

  static {
    // Both maps must exist before initEntries runs, because that method writes straight into
    // entriesByProvider.
    schemasByProvider = new Hashtable<String, Hashtable<String, String> >();
    entriesByProvider = new Hashtable<String, List<String[]> >();
    // Runs ahead of the schema tables so entriesByProvider gets a list under each of the four keys
    // that are later added to schemasByProvider. forProvider relies on the two maps having
    // matching keys.
    initEntries();

    
    // Script table for the provider reached through getAcumaticaDefault. It holds only four system
    // scripts: license activation, cache clearing, trial license install and extension columns.
    // The other three tables also carry these four names.
    Hashtable<String, String> acumaticaSchemas = new Hashtable<String, String>();
    // The table is registered before it is filled, which works because the map stores the
    // reference, so the puts below land in the registered table. Upper-casing the key matches how
    // forProvider and hasProvider build their lookup key.
    schemasByProvider.put("Acumatica".toUpperCase(), acumaticaSchemas);
    // Each value is a complete script: an info section that names it and declares its inputs,
    // outputs or columns, followed by the step it runs. This one is marked hidden, declares two
    // required inputs (a product key and a file location), and pushes the result of a single core
    // operation.
    acumaticaSchemas.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    // Cache-clearing script. Its CacheType input lists the accepted values, and the optional Name
    // input narrows the clear to one table or procedure.
    acumaticaSchemas.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
    acumaticaSchemas.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    // The extension is part of the key, so getSchema("sys_extensioncolumns") without ".rsd"
    // returns null. This script only declares one NextPageToken column as internal and runs no
    // step after its info section.
    acumaticaSchemas.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");

    
    // OData table with 13 scripts: connection test, data access, index, column and table listing,
    // CreateSchema, three OAuth scripts and the four system scripts. Unlike the table above, it is
    // fully filled before it is registered.
    Hashtable<String, String> oDataSchemas = new Hashtable<String, String>();
    // Connection-test script, with no inputs or columns and a single call step.
    oDataSchemas.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\"></rsb:info><rsb:call op=\"acumaticaadoTestConnection\" /></rsb:script>");
    // Data-access script. The input named "*" accepts any further inputs and Table is the one
    // required input. Only a GET method block is defined here, while the OData V4 version adds
    // GETDELETED and the REST version adds MERGE, POST and DELETE.
    oDataSchemas.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified OData service. Normally you do not use this table directly. It is used when you access data.\"><attr name=\"Id\" desc=\"Name of the item being passed in.\" key=\"true\" /><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /><input name=\"Filter\" desc=\"An optional custom filter that can be used instead of the one generated from the query.\" /><input name=\"QueryOptions\" desc=\"\" /><input name=\"InlineColumns\" desc=\"In-line columns to return. In-line columns are entities associated with the row.\" /><input name=\"InlineData\" desc=\"The content of the in-line data. If this parameter is set, the product will parse this data instead of getting data from the source.\" /><input name=\"DirectUrl\" desc=\"A direct URL to get data from. Overrides all other inputs other than InlineData and gets data from this URL.\" /></rsb:info><rsb:script method=\"GET\"><rsb:call op=\"acumaticaadoODataSelect\" in=\"_input\"><rsb:push /></rsb:call></rsb:script></rsb:script>");
    // Index listing declares the index columns (name, column, catalog, schema, table, uniqueness,
    // primary flag, type, sort order) and pushes the output of a core operation, filtered by an
    // optional TableName input.
    oDataSchemas.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
    // Column listing declares ColumnName, IsKey, SystemDataType, IsReadOnly and Description, and
    // calls its listing operation with the default input. The REST version instead passes
    // TableName through the global item.
    oDataSchemas.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This script lists the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></rsb:info><rsb:call op=\"acumaticaadoListOdataColumns\"><rsb:push /></rsb:call></rsb:script>");
    // Table listing passes the script's _input to its call explicitly. The OData V4 version of
    // this script calls without an in attribute.
    oDataSchemas.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"This lists the views (called TableName) available.\"><attr name=\"TableType\" /><attr name=\"TableName\" desc=\"The name of the table.\" /></rsb:info><rsb:call op=\"acumaticaadoListOdataViews\" in=\"_input\"><rsb:push /></rsb:call></rsb:script>");
    // CreateSchema requires TableName and writes either to FileName or, when that is unset, to
    // FileStream. Before calling the shared operation step it stores operationName, the GET
    // operation name in _input and a constraintTypes value. The OData V4 and REST versions store
    // more operation names, one per method block of their data script.
    oDataSchemas.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\"><input name=\"TableName\" desc=\"The name of the table or view.\" required=\"True\" /><input name=\"FileName\" desc=\"The full file path and name of the schema to generate. Begin by choosing a parent directory (this parent directory should be set in the Location property). Complete the filepath by adding a directory corresponding to the schema used (OData), followed by a .rsd file with a name corresponding to the desired table name. For example : 'C:\\\\Users\\\\User\\\\Desktop\\\\Acumatica\\\\OData\\\\table.rsd'\" other:ispath=\"true\" /><input name=\"FileStream\" desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\" streamoutput=\"true\" /><output name=\"Result\" desc=\"Returns Success or Failure.\" /><output name=\"FileData\" desc=\"If the FileName input is empty.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CreateSchema\" /><rsb:set attr=\"_input.getop\" value=\"acumaticaadoODataSelect\" /><rsb:set attr=\"constraintTypes\" value=\"createschema\" /><rsb:call op=\"acumaticaadoExecuteOperation\"><rsb:push /></rsb:call></rsb:script>");
    // Access-token script. AuthMode is required and defaults to APP, and Verifier is only needed
    // in web mode. The call's output is bound to the name "out" and the push names the same item,
    // so both attributes must change together.
    oDataSchemas.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from Acumatica. \"><input name=\"AuthMode\" desc=\"WEB or APP. The authentication mode. Default is APP.\" default=\"APP\" required=\"true\" /><input name=\"CallbackUrl\" desc=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"Verifier\" desc=\"The verifier token returned by Acumatica. Required for only the Web AuthMode.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Acumatica authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The OAuth token.\" /><output name=\"OAuthRefreshToken\" desc=\"The OAuth refresh token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime for the access token in seconds.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    // Authorization-URL script. It returns one URL output, to be opened in a browser to obtain the
    // verifier that the access-token script takes in web mode.
    oDataSchemas.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Acumatica authorization URL. Access the URL returned in the output in a Web browser.\"><input name=\"CallbackUrl\" desc=\"The URL that Acumatica will return to after the user has authorized your app.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Acumatica authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"URL\" desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    // Refresh script requires the earlier refresh token. Its call binds output to "toout" rather
    // than "out", and the push names the same item, so the two names stay paired.
    oDataSchemas.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication.\"><input name=\"OAuthRefreshToken\" desc=\"The refresh token returned with the previous access token.\" required=\"true\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Acumatica. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthRefreshToken\" desc=\"A token that may be used to obtain a new access token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    // The four system scripts are separate string copies in each table, so each provider's catalog
    // can serve them on its own. Editing one copy leaves the other tables unchanged.
    oDataSchemas.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    oDataSchemas.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
    oDataSchemas.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    oDataSchemas.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
    // Registered under a literal upper-case key. forProvider reaches it for any casing of the
    // provider name, for example "odata" or "OData", because it upper-cases its argument.
    schemasByProvider.put("ODATA", oDataSchemas);

    
    // OData V4 table with the same 13 file names as the OData table. Its data, table-listing and
    // CreateSchema scripts differ in behaviour, as the comments below describe.
    Hashtable<String, String> oDataV4Schemas = new Hashtable<String, String>();
    oDataV4Schemas.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\"></rsb:info><rsb:call op=\"acumaticaadoTestConnection\" /></rsb:script>");
    // Adds a GETDELETED method block beside GET. Each block calls its own operation with the
    // script input and pushes the rows it yields.
    oDataV4Schemas.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified OData service. Normally you do not use this table directly. It is used when you access data.\"><attr name=\"Id\" desc=\"Name of the item being passed in.\" key=\"true\" /><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /><input name=\"Filter\" desc=\"An optional custom filter that can be used instead of the one generated from the query.\" /><input name=\"QueryOptions\" /><input name=\"InlineColumns\" desc=\"In-line columns to return. In-line columns are entities associated with the row.\" /><input name=\"InlineData\" desc=\"The content of the in-line data. If this parameter is set, the product will parse this data instead of getting data from the source.\" /><input name=\"DirectUrl\" desc=\"A direct URL to get data from. Overrides all other inputs other than InlineData and gets data from this URL.\" /></rsb:info><rsb:script method=\"GET\"><rsb:call op=\"acumaticaadoODataSelect\" in=\"_input\"><rsb:push /></rsb:call></rsb:script><rsb:script method=\"GETDELETED\"><rsb:call op=\"acumaticaadoODataGetDeleted\" input=\"_input\"><rsb:push /></rsb:call></rsb:script></rsb:script>");
    oDataV4Schemas.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" desc=\"Indicates whether the index value is unique.\" xs:type=\"boolean\" /><attr name=\"IsPrimary\" desc=\"Indicates whether the column is primary key.\" xs:type=\"boolean\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
    oDataV4Schemas.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This script lists the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></rsb:info><rsb:call op=\"acumaticaadoListOdataColumns\"><rsb:push /></rsb:call></rsb:script>");
    // Calls the view-listing operation without an in attribute, unlike the OData table's version,
    // which passes _input.
    oDataV4Schemas.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"This lists the views (called TableName) available.\"><attr name=\"TableType\" /><attr name=\"TableName\" desc=\"The name of the table.\" /></rsb:info><rsb:call op=\"acumaticaadoListODataViews\"><rsb:push /></rsb:call></rsb:script>");
    // Besides the GET operation, it records the GETDELETED operation in _input, mirroring the two
    // method blocks of this table's data script.
    oDataV4Schemas.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\"><input name=\"TableName\" desc=\"The name of the table or view.\" required=\"True\" /><input name=\"FileName\" desc=\"The full file path and name of the schema to generate. Begin by choosing a parent directory (this parent directory should be set in the Location property). Complete the filepath by adding a directory corresponding to the schema used (ODataV4), followed by a .rsd file with a name corresponding to the desired table name. For example : 'C:\\\\Users\\\\User\\\\Desktop\\\\Acumatica\\\\ODataV4\\\\table.rsd'\" other:ispath=\"true\" /><input name=\"FileStream\" desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\" streamoutput=\"true\" /><output name=\"Result\" desc=\"Returns Success or Failure.\" /><output name=\"FileData\" desc=\"If the FileName input is empty.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CreateSchema\" /><rsb:set attr=\"_input.getop\" value=\"acumaticaadoODataSelect\" /><rsb:set attr=\"_input.getdeletedop\" value=\"acumaticaadoODataGetDeleted\" /><rsb:set attr=\"constraintTypes\" value=\"createschema\" /><rsb:call op=\"acumaticaadoExecuteOperation\"><rsb:push /></rsb:call></rsb:script>");
    // The OAuth scripts here repeat the OData ones, including the "out" and "toout" output
    // bindings.
    oDataV4Schemas.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from Acumatica. \"><input name=\"AuthMode\" desc=\"WEB or APP. The authentication mode. Default is APP.\" default=\"APP\" required=\"true\" /><input name=\"CallbackUrl\" desc=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"Verifier\" desc=\"The verifier token returned by Acumatica. Required for only the Web AuthMode.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Acumatica authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The OAuth token.\" /><output name=\"OAuthRefreshToken\" desc=\"The OAuth refresh token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime for the access token in seconds.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    oDataV4Schemas.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Acumatica authorization URL. Access the URL returned in the output in a Web browser.\"><input name=\"CallbackUrl\" desc=\"The URL that Acumatica will return to after the user has authorized your app.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Acumatica authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"URL\" desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    oDataV4Schemas.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication.\"><input name=\"OAuthRefreshToken\" desc=\"The refresh token returned with the previous access token.\" required=\"true\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Acumatica. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthRefreshToken\" desc=\"A token that may be used to obtain a new access token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    // Copies of the four system scripts, so an ODATAV4 catalog answers hasSchema for them without
    // falling back to another provider.
    oDataV4Schemas.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    oDataV4Schemas.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
    oDataV4Schemas.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    oDataV4Schemas.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
    // Registered only after all its puts, under the key that forProvider("ODataV4") upper-cases
    // to.
    schemasByProvider.put("ODATAV4", oDataV4Schemas);

    
    // REST table with 17 scripts. On top of the OData set it adds disconnect, attachment upload
    // and download, and form-action execution, and its data script supports writes.
    Hashtable<String, String> restSchemas = new Hashtable<String, String>();
    restSchemas.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\"></rsb:info><rsb:call op=\"acumaticaadoTestConnection\" /></rsb:script>");
    // The REST data script defines four method blocks, GET, MERGE, POST and DELETE, each calling
    // its own search, update, insert or delete operation. CreateSchema below records the same four
    // operation names, so renaming one means changing both scripts.
    restSchemas.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified REST service. Normally you do not use this table directly. It is used when you access data.\"><attr name=\"Id\" desc=\"Name of the item being passed in.\" key=\"true\" /><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /><input name=\"Filter\" desc=\"An optional custom filter that can be used instead of the one generated from the query.\" /><input name=\"QueryOptions\" desc=\"\" /><input name=\"InlineColumns\" desc=\"In-line columns to return. In-line columns are entities associated with the row.\" /><input name=\"InlineData\" desc=\"The content of the in-line data. If this parameter is set, the product will parse this data instead of getting data from the source.\" /><input name=\"DirectUrl\" desc=\"A direct URL to get data from. Overrides all other inputs other than InlineData and gets data from this URL.\" /></rsb:info><rsb:script method=\"GET\"><rsb:call op=\"acumaticaadoExecuteSearch\" in=\"_input\"><rsb:push /></rsb:call></rsb:script><rsb:script method=\"MERGE\"><rsb:call op=\"acumaticaadoExecuteUpdate\" input=\"_input\"><rsb:push /></rsb:call></rsb:script><rsb:script method=\"POST\"><rsb:call op=\"acumaticaadoExecuteInsert\" input=\"_input\"><rsb:push /></rsb:call></rsb:script><rsb:script method=\"DELETE\"><rsb:call op=\"acumaticaadoExecuteDelete\" input=\"_input\"><rsb:push /></rsb:call></rsb:script></rsb:script>");
    // Disconnect script, present only in the REST table. It calls the close-connection operation
    // and pushes what that call yields.
    restSchemas.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that allows you to disconnect a connection.\"></rsb:info><rsb:call op=\"acumaticaadoCloseConnection\"><rsb:push /></rsb:call></rsb:script>");
    restSchemas.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
    // Copies the TableName input into the global item first, then passes global as the call's
    // input. The listing operation therefore sees TableName there rather than in the script's own
    // input.
    restSchemas.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This script lists the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></rsb:info><rsb:set attr=\"global.TableName\" value=\"[_input.TableName]\" /><rsb:call op=\"acumaticaadoListColumns\" in=\"global\"><rsb:push /></rsb:call></rsb:script>");
    // Declares Id, SchemaName, CatalogName, TableType and TableName columns, more than the two the
    // OData versions declare.
    restSchemas.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"This lists the available tables.\"><attr name=\"Id\" /><attr name=\"SchemaName\" /><attr name=\"CatalogName\" /><attr name=\"TableType\" /><attr name=\"TableName\" desc=\"The name of the table.\" /></rsb:info><rsb:call op=\"acumaticaadoListTables\"><rsb:push /></rsb:call></rsb:script>");
    // Attachment upload requires TopLevelEntity and KeyValues. The file comes from the LocalFile
    // path or the streamed Content input. It sets constraintTypes to update before the shared
    // operation call and pushes that call's output.
    restSchemas.put("CREATEATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateAttachment\" description=\"Attach a file to a record.\"><input name=\"TopLevelEntity\" description=\"The name of the entity for which you are going to attach a file.\" required=\"true\" /><input name=\"KeyValues\" description=\"A comma-separated list of values for the key fields of the record to which you are going to attach a file. You should provide the number and order of key fields as they are defined on the corresponding Acumatica ERP form.\" required=\"true\" /><input name=\"LocalFile\" description=\"The local file path including the file name of the file to be attached.\" other:ispath=\"true\" /><input name=\"Content\" description=\"The file's content that you wish to upload should be a stream of input and the FilePath field should be kept blank.\" streaminput=\"true\" /><input name=\"FileName\" description=\"The name of the file that you are going to attach with the extension. \" /><output name=\"Status\" description=\"Specific message text describing the status or any errors or warning for the stored procedure.\" /></rsb:info><rsb:set attr=\"operationname\" value=\"CreateAttachment\" /><rsb:set attr=\"constraintTypes\" value=\"update\" /><rsb:call op=\"acumaticaadoExecuteOperation\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    // REST CreateSchema stores all four operation names, for GET, MERGE, POST and DELETE, in
    // _input before the call. These must match the operations named in this table's data script.
    restSchemas.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\"><input name=\"TableName\" desc=\"The name of the table or view.\" required=\"True\" /><input name=\"FileName\" desc=\"The full file path and name of the schema to generate. Begin by choosing a parent directory (this parent directory should be set in the Location property). Complete the filepath by adding a directory corresponding to the schema used (REST), followed by a .rsd file with a name corresponding to the desired table name. For example : 'C:\\\\Users\\\\User\\\\Desktop\\\\Acumatica\\\\REST\\\\table.rsd'\" other:ispath=\"true\" /><input name=\"FileStream\" desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\" streamoutput=\"true\" /><output name=\"Result\" desc=\"Returns Success or Failure.\" /><output name=\"FileData\" desc=\"If the FileName input is empty.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"CreateSchema\" /><rsb:set attr=\"_input.getop\" value=\"acumaticaadoExecuteSearch\" /><rsb:set attr=\"_input.mergeop\" value=\"acumaticaadoExecuteUpdate\" /><rsb:set attr=\"_input.postop\" value=\"acumaticaadoExecuteInsert\" /><rsb:set attr=\"_input.deleteop\" value=\"acumaticaadoExecuteDelete\" /><rsb:set attr=\"constraintTypes\" value=\"createschema\" /><rsb:call op=\"acumaticaadoExecuteOperation\"><rsb:push /></rsb:call></rsb:script>");
    // Form-action script requires TopLevelEntity, ActionName and EntityRecord, with optional JSON
    // Parameters. It sets constraintTypes to update, insert and delete, and returns Status and
    // AffectedRecords.
    restSchemas.put("EXECUTEACTION.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"ExecuteAction\" description=\"Perform an action on an Acumatica ERP form.\"><input name=\"TopLevelEntity\" description=\"The name of the entity type for which you are going to perform an action.\" required=\"true\" /><input name=\"ActionName\" description=\"The name of the action that you are going to execute.\" required=\"true\" /><input name=\"EntityRecord\" description=\"The entity record in the JSON format or the temporary table of entity records to which the action should be applied.\" required=\"true\" /><input name=\"Parameters\" description=\"The parameters of the action in the JSON format.\" /><output name=\"Status\" description=\"Specific message text describing the status or any errors or warning for the execute action.\" /><output name=\"AffectedRecords\" description=\"The number of affected records.\" /></rsb:info><rsb:set attr=\"operationname\" value=\"ExecuteAction\" /><rsb:set attr=\"constraintTypes\" value=\"update,insert,delete\" /><rsb:call op=\"acumaticaadoExecuteOperation\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    // Attachment download requires FileId and writes to DownloadTo or, when that is unset, to
    // FileStream. FileData carries the content as BASE64 only when both are empty.
    restSchemas.put("GETATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetAttachment\" description=\"Obtain a file attached to a record\"><input name=\"FileId\" description=\"The internal identifier of the file in the system.\" required=\"true\" /><input name=\"FileStream\" description=\"An instance of an output stream where file data is written to. Used only if DownloadTo is not set.\" streamoutput=\"true\" /><input name=\"DownloadTo\" description=\"The absolute path where the file will be saved.\" other:ispath=\"true\" /><output name=\"Status\" description=\"Specific message text describing the status or any errors or warning for the stored procedure.\" /><output name=\"FileData\" description=\"The file data encoded as BASE64. Returns a value only if DownloadTo and FileStream inputs are empty.\" /></rsb:info><rsb:set attr=\"operationname\" value=\"GetAttachment\" /><rsb:call op=\"acumaticaadoExecuteOperation\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    // Same three OAuth scripts as the OData tables, with the same output bindings.
    restSchemas.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from Acumatica. \"><input name=\"AuthMode\" desc=\"WEB or APP. The authentication mode. Default is APP.\" default=\"APP\" required=\"true\" /><input name=\"CallbackUrl\" desc=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"Verifier\" desc=\"The verifier token returned by Acumatica. Required for only the Web AuthMode.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Acumatica authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The OAuth token.\" /><output name=\"OAuthRefreshToken\" desc=\"The OAuth refresh token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime for the access token in seconds.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    restSchemas.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Acumatica authorization URL. Access the URL returned in the output in a Web browser.\"><input name=\"CallbackUrl\" desc=\"The URL that Acumatica will return to after the user has authorized your app.\" /><input name=\"State\" desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Acumatica authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"*\" /><output name=\"URL\" desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>");
    restSchemas.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication.\"><input name=\"OAuthRefreshToken\" desc=\"The refresh token returned with the previous access token.\" required=\"true\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Acumatica. This can be used in subsequent calls to other operations for this particular service.\" /><output name=\"OAuthRefreshToken\" desc=\"A token that may be used to obtain a new access token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" /><rsb:call op=\"acumaticaadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    // Copies of the four system scripts, identical in role to those in the other tables.
    restSchemas.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    restSchemas.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
    restSchemas.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    restSchemas.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
    // After this put, schemasByProvider holds exactly four keys, each matching a key initEntries
    // put in entriesByProvider.
    schemasByProvider.put("REST", restSchemas);

  }

  /**
   * Either the provider's shared static table, assigned by forProvider, or the empty table made by
   * the constructor. It is never null, so getSchema and getSchemaNames need no null check.
   */
  private Hashtable<String, String> schemas;
  /**
   * The shared static list for a known provider, or the constructor's empty ArrayList otherwise.
   * getEntries returns it as is.
   */
  private List<String[]> entries;

  /**
   * Starts with empty containers so that a catalog for an unknown provider still answers lookups
   * with null or empty results instead of failing.
   */
  private RsbSchemaCatalog() {
    schemas = new Hashtable<String, String>();
    entries = new ArrayList<String[]>();
  }

  /**
   * Returns the script text stored under the upper-cased file name, or null for a null name, an
   * empty name or a name not in the table. Example: "Sys_Data.rsd" becomes "SYS_DATA.RSD" and
   * finds the data script in an ODATA, ODATAV4 or REST catalog, while the catalog from
   * getAcumaticaDefault returns null for it.
   */
  public String getSchema(String fileName)
  {
    String result = null;
    if (fileName != null && fileName.length() > 0)
    {
      String key = fileName.toUpperCase();
      // On a miss, result stays null, the same value a bare get would give, so callers see one
      // outcome for every kind of absent name.
      if (schemas.containsKey(key))
      {
        result = schemas.get(key);
      }
    }
    return result;
  }

  /**
   * Returns the catalog's own list object, not a copy. For a known provider that is the static
   * list every catalog of that provider shares, so anything added through it is seen by later
   * catalogs too.
   */
  public List<String[]> getEntries()
  {
    return entries;
  }

  /**
   * True exactly when getSchema finds text, so it follows the same null, empty-name and case
   * rules.
   */
  public boolean hasSchema(String fileName)
  {
    return getSchema(fileName) != null;
  }
  
  /**
   * Copies the table's keys into an array sized from size(). Names come back upper-cased with
   * their extension, in the Hashtable's enumeration order, which is not sorted. For an unknown
   * provider the array is empty.
   */
  public String[] getSchemaNames() {
    Enumeration<String> e = schemas.keys();
    String[] schemaNames = new String[schemas.size()];
    int i = 0;
    while (e.hasMoreElements()) {
      String key = e.nextElement();
      schemaNames[i++] = key;
    }
    return schemaNames;
  }
  
  /**
   * Shortcut for the provider whose table holds only the four shared system scripts. forProvider
   * upper-cases the name to the key the static block registered.
   */
  public static RsbSchemaCatalog getAcumaticaDefault() throws ProcessingException {
    return RsbSchemaCatalog.forProvider("Acumatica");
  }

  /**
   * Case-insensitive check against the four registered provider keys. A null argument throws
   * NullPointerException from toUpperCase.
   */
  public static boolean hasProvider(String providerType) {
    String key = providerType.toUpperCase();
    return schemasByProvider.containsKey(key);
  }
  
  /**
   * Always returns a new instance, even for an unknown provider, so callers need hasProvider to
   * tell a missing provider from one without the script they want. For a known key the instance
   * points at the static table and list themselves, so forProvider("rest") and forProvider("REST")
   * give two instances sharing one table. A null argument throws NullPointerException.
   */
  public static RsbSchemaCatalog forProvider(String providerType) throws ProcessingException {
    String key = providerType.toUpperCase();
    RsbSchemaCatalog schemaCatalog = new RsbSchemaCatalog();
    // The entry list is read under the same key. initEntries registered a list for each schema
    // key, which keeps entries non-null here.
    if(schemasByProvider.containsKey(key)) {
      schemaCatalog.schemas = schemasByProvider.get(key);
      schemaCatalog.entries = entriesByProvider.get(key);
    }
    return schemaCatalog;
  }

  /**
   * Registers one list per provider under the same keys the static block uses for the script
   * tables, and hands each list to its fill method. The default list is registered before filling
   * and the others after, but either way the map holds the very list object the fill method
   * received.
   */
  private static void initEntries() {
    // Fill Acumatica entries
    List<String[]> acumaticaEntries = new ArrayList<String[]>();
    entriesByProvider.put("Acumatica".toUpperCase(), acumaticaEntries);
    fillAcumaticaEntries(acumaticaEntries);
    // Fill ODATA entries
    List<String[]> oDataEntries = new ArrayList<String[]>();
    fillOdataEntries(oDataEntries);
    entriesByProvider.put("ODATA", oDataEntries);
    // Fill ODATAV4 entries
    List<String[]> oDataV4Entries = new ArrayList<String[]>();
    fillOdataV4Entries(oDataV4Entries);
    entriesByProvider.put("ODATAV4", oDataV4Entries);
    // Fill REST entries
    List<String[]> restEntries = new ArrayList<String[]>();
    fillRestEntries(restEntries);
    entriesByProvider.put("REST", restEntries);
  }

  
  /**
   * Receives the list already registered for the default provider. Whatever it appends is what
   * getEntries returns for that provider; as written the body appends nothing, so that list stays
   * empty.
   */
  private static void fillAcumaticaEntries(List<String[]> entries) {
  }


  /**
   * Fills the ODATA list before initEntries registers it. As written the body appends nothing, so
   * getEntries for an ODATA catalog returns an empty list.
   */
  private static void fillOdataEntries(List<String[]> entries) {
  }


  /**
   * Fills the ODATAV4 list before it is registered. As written the body appends nothing, leaving
   * that provider's entries empty.
   */
  private static void fillOdataV4Entries(List<String[]> entries) {
  }


  /**
   * Fills the REST list before it is registered. As written the body appends nothing, so a REST
   * catalog's getEntries is empty while its script table still holds 17 scripts.
   */
  private static void fillRestEntries(List<String[]> entries) {
  }

}
