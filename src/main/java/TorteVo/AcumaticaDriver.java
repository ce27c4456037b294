/*
 * Implements java.sql.Driver. Loading the class registers an instance, acceptsURL decides by
 * prefix alone which URLs belong here, and connect strips the matched prefix, then merges
 * Properties entries, definition defaults and connection-string parts into one lowercase-keyed
 * Hashtable before opening and initialising a connection through ConnectionManager. Keys from both
 * sources are normalised the same way, and URL parts are written last, so they override Properties
 * values. getPropertyInfo reports either a fixed list of named settings or, for a product-prefixed
 * URL, that product's definition rows. Static helpers copy values so that InputStream objects stay
 * intact.
 */
package TorteVo;

import cdata.jdbc.acumatica.AcumaticaConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Covers the raw Hashtable and Iterator types used in connect and getPropertyInfo, whose puts and
 * casts would otherwise raise unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class AcumaticaDriver extends BaseDriver implements Driver {
    /**
     * Shared by acceptsURL, connect and getPropertyInfo, which all start their loops at index 1,
     * so element 0 never takes part in URL matching. The URL is lowercased before it is compared
     * but these elements are not, so only an element written in lower case can match.
     */
    private static final String[] productPrefixes = ProductRegistry.PREFIXES;

    // Loading the class (by ServiceLoader or Class.forName) registers one instance with DriverManager.
    static {
        try {
            // Registration runs once per class load, not once per constructor call, and this
            // instance is the one DriverManager later passes URLs to.
            java.sql.DriverManager.registerDriver(new AcumaticaDriver());
        } catch (SQLException e) {
            // Wrapping the SQLException makes class initialisation fail, so the driver stays
            // unregistered and the class cannot be used afterwards in that class loader.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * DriverManager registration and ServiceLoader discovery need a public no-argument constructor
     * to create instances; it adds nothing beyond the BaseDriver setup.
     */
    public AcumaticaDriver() throws SQLException {
        super();
    }

    /**
     * Decides whether a URL belongs here by prefix alone, ignoring case and without parsing the
     * connection string. The long base prefix, the one with the extra vendor segment, is always
     * accepted. The short base prefix is accepted unless the prefix-only setting is true. Either
     * prefix is accepted after a product prefix whatever that setting says. A URL that is nothing
     * but a prefix is still accepted; connect then ends up with an empty connection string.
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // The setting is read on every call, so a change affects later URLs without reloading the
        // driver. parseBoolean returns false for null and for any text other than a
        // case-insensitive true.
        boolean useCdataPrefixOnly = Boolean.parseBoolean(PlatformUtil.getSetting("cdata.jdbc.useCDataPrefixOnly", "false"));
        // Null and empty URLs drop straight to the final false, which also keeps toLowerCase from
        // being called on null.
        if (url != null && !url.isEmpty()) {
            // Lowercasing once here lets each startsWith below ignore case on the URL side.
            String urlLowerCase = url.toLowerCase();
            if (urlLowerCase.startsWith("jdbc:cdata:acumatica:")){
                return true;
            }
            // With the setting on, the short base prefix is rejected here, but the loop below
            // still accepts it when a product prefix comes first.
            if (!useCdataPrefixOnly){
                if (urlLowerCase.startsWith("jdbc:acumatica:")){
                    return true;
                }
            }
            // Check the other product prefixes, skipping index 0
            for (int i = 1; i < productPrefixes.length; i++){
                // Both base prefixes are tried after each product element, joined by a colon. With
                // element p at index 1, URLs beginning with p followed by a colon and either base
                // prefix are accepted.
                if (
                        (urlLowerCase.startsWith(productPrefixes[i] + ":" + "jdbc:cdata:acumatica:")) ||
                        (urlLowerCase.startsWith(productPrefixes[i] + ":" + "jdbc:acumatica:"))){
                    return true;
                }
            }
        }
        // Returning false lets DriverManager offer the URL to the other registered drivers.
        return false;
    }

    /**
     * Process-wide fallback runtime key. connect copies it into rtk only when the connection
     * string and Properties leave rtk missing or empty. Because the field is public, static and
     * mutable, one assignment affects every later connect on every instance.
     */
    public static String runtimeKey = null;

    /**
     * Builds a new list on each call, so a caller can change its copy without side effects. The
     * names are already in the normalised form connect produces: lowercase, with no spaces or
     * underscores. serialization.format keeps its dot, because normalisation removes only spaces
     * and underscores. connect uses the list twice: to widen the set of accepted keys, and to copy
     * supplied values that have no default. getPropertyInfo reports none of these names.
     */
    private static ArrayList<String> getExtendedPropertyNames() {
      ArrayList<String> extendedPropertyNames = new ArrayList<>();
      extendedPropertyNames.add("allownormalizebitasbool");
      extendedPropertyNames.add("allowreadonlycolumnsinupdate");
      extendedPropertyNames.add("appendzerosuffixtodecimal");
      extendedPropertyNames.add("booleanasbit");
      extendedPropertyNames.add("booleancolumnsize");
      extendedPropertyNames.add("cachecommandtimeout");
      extendedPropertyNames.add("cachedbhaspoolingenabled");
      extendedPropertyNames.add("cacheoptions");
      extendedPropertyNames.add("cacheschema");
      extendedPropertyNames.add("cachestatusconnection");
      extendedPropertyNames.add("cachestatusprovider");
      extendedPropertyNames.add("cachetransactionsize");
      extendedPropertyNames.add("charset");
      extendedPropertyNames.add("checkpromptmode");
      extendedPropertyNames.add("class");
      extendedPropertyNames.add("clientculture");
      extendedPropertyNames.add("connecttimeout");
      extendedPropertyNames.add("contentbidiformatstr");
      extendedPropertyNames.add("convertdatetimetogmt");
      extendedPropertyNames.add("culture");
      extendedPropertyNames.add("customizeddefaultcatalogname");
      extendedPropertyNames.add("customizeddefaultschemaname");
      extendedPropertyNames.add("customizedlog");
      extendedPropertyNames.add("database");
      extendedPropertyNames.add("datestringformat");
      extendedPropertyNames.add("datetimestringformat");
      extendedPropertyNames.add("dbtable");
      extendedPropertyNames.add("decimalroundingmode");
      extendedPropertyNames.add("defaultbinarysize");
      extendedPropertyNames.add("defaultcolumnsize");
      extendedPropertyNames.add("defaultdecimalprecision");
      extendedPropertyNames.add("defaultdecimalscale");
      extendedPropertyNames.add("defaultlongvarcharcolumnsize");
      extendedPropertyNames.add("defaulttimestampscale");
      extendedPropertyNames.add("disablecompositekey");
      extendedPropertyNames.add("disabletelemetry");
      extendedPropertyNames.add("driver");
      extendedPropertyNames.add("driverconfigonly");
      extendedPropertyNames.add("emptydatevalue");
      extendedPropertyNames.add("enabledscripttypes");
      extendedPropertyNames.add("enableexecspschemaonlyquery");
      extendedPropertyNames.add("enableloosecriteriaevaluation");
      extendedPropertyNames.add("enablemultipesyncs");
      extendedPropertyNames.add("enablepowerbicriteriamodifier");
      extendedPropertyNames.add("encalgo");
      extendedPropertyNames.add("enciv");
      extendedPropertyNames.add("enckey");
      extendedPropertyNames.add("enckeylen");
      extendedPropertyNames.add("excludeembeddedschemas");
      extendedPropertyNames.add("executestoredprocforschema");
      extendedPropertyNames.add("fetchsize");
      extendedPropertyNames.add("hasmultitenants");
      extendedPropertyNames.add("hideconnectionstringinlog");
      extendedPropertyNames.add("hidecustomerdatainexceptions");
      extendedPropertyNames.add("hideproperties");
      extendedPropertyNames.add("httpversion");
      extendedPropertyNames.add("identifierquotestring");
      extendedPropertyNames.add("ignoretypeerrors");
      extendedPropertyNames.add("ignoretypes");
      extendedPropertyNames.add("includespresultcolumns");
      extendedPropertyNames.add("includesynonyms");
      extendedPropertyNames.add("invariantdecimalstring");
      extendedPropertyNames.add("jar");
      extendedPropertyNames.add("javatruststorepassword");
      extendedPropertyNames.add("javatruststorepath");
      extendedPropertyNames.add("javatruststoreprovider");
      extendedPropertyNames.add("javatruststoretype");
      extendedPropertyNames.add("jdbcdriverclassname");
      extendedPropertyNames.add("jdbcurl");
      extendedPropertyNames.add("logprefix");
      extendedPropertyNames.add("maxbinarysize");
      extendedPropertyNames.add("maxkeycolumnsize");
      extendedPropertyNames.add("maxprecision");
      extendedPropertyNames.add("maxthreads");
      extendedPropertyNames.add("maxurllength");
      extendedPropertyNames.add("metadatabidiformatstr");
      extendedPropertyNames.add("metadatasources");
      extendedPropertyNames.add("minimumdatetime");
      extendedPropertyNames.add("oauthencryptkey");
      extendedPropertyNames.add("oauthgranttype");
      extendedPropertyNames.add("oauthrefreshcontext");
      extendedPropertyNames.add("odadriverclass");
      extendedPropertyNames.add("odajndiname");
      extendedPropertyNames.add("odapassword");
      extendedPropertyNames.add("odapropertyconfigid");
      extendedPropertyNames.add("odaurl");
      extendedPropertyNames.add("odauser");
      extendedPropertyNames.add("oemkey");
      extendedPropertyNames.add("platformsslvalidatormode");
      extendedPropertyNames.add("pli");
      extendedPropertyNames.add("preferreddateformats");
      extendedPropertyNames.add("preferredtimeformats");
      extendedPropertyNames.add("preloaddatalocation");
      extendedPropertyNames.add("prompt");
      extendedPropertyNames.add("providerpermissions");
      extendedPropertyNames.add("pwd");
      extendedPropertyNames.add("query");
      extendedPropertyNames.add("querycache");
      extendedPropertyNames.add("queryenginemode");
      extendedPropertyNames.add("refreshmetadataonschemadiscovery");
      extendedPropertyNames.add("remarksreporting");
      extendedPropertyNames.add("replaceinvaliddateswithnull");
      extendedPropertyNames.add("replaceinvalidvalueswithnull");
      extendedPropertyNames.add("replicateignoredeletederrors");
      extendedPropertyNames.add("replicateinterval");
      extendedPropertyNames.add("replicatestartdate");
      extendedPropertyNames.add("reportmetadataexceptions");
      extendedPropertyNames.add("returncatalog");
      extendedPropertyNames.add("returnschema");
      extendedPropertyNames.add("returnviewsastables");
      extendedPropertyNames.add("rowsetbuffer");
      extendedPropertyNames.add("schemacacheduration");
      extendedPropertyNames.add("scope");
      extendedPropertyNames.add("selectmethod");
      extendedPropertyNames.add("serialization.format");
      extendedPropertyNames.add("setbigstringtryclob");
      extendedPropertyNames.add("sqldbmsname");
      extendedPropertyNames.add("sslcert");
      extendedPropertyNames.add("supportaccesslinkedmode");
      extendedPropertyNames.add("supportenhancedsql");
      extendedPropertyNames.add("supportnativedatatype");
      extendedPropertyNames.add("supportscatalogsintabledefinitions");
      extendedPropertyNames.add("supportsschemasintabledefinitions");
      extendedPropertyNames.add("testpooledconnection");
      extendedPropertyNames.add("throwskeynotfound");
      extendedPropertyNames.add("timestringformat");
      extendedPropertyNames.add("tokenstorecontext");
      extendedPropertyNames.add("transactionasbatch");
      extendedPropertyNames.add("uid");
      extendedPropertyNames.add("usecacheinaccesslinkedmode");
      extendedPropertyNames.add("usecolumnlabelascolumnname");
      extendedPropertyNames.add("useinternalsecurityapi");
      extendedPropertyNames.add("useplatformsslvalidator");
      extendedPropertyNames.add("useragent");
      extendedPropertyNames.add("userid");
      extendedPropertyNames.add("username");
      extendedPropertyNames.add("userviewsschemaname");
      extendedPropertyNames.add("validatestoredprocedureparameters");
      extendedPropertyNames.add("webservertimeout");
  
      // Order does not matter to connect, which only adds these names to a set and looks each one
      // up by name, so a repeated name would have no effect.
      return extendedPropertyNames;
    }

    /**
     * Returns null for any URL acceptsURL rejects, as the Driver contract requires. Otherwise it
     * works in three stages. First it picks the connection string and any product definitions from
     * the prefix. Then, only when ConnectionManager has no entry for that string, it builds
     * connectionProperties from Properties and definition defaults. Last it lays the parsed URL
     * parts over them, then opens, wraps and initialises the connection. Only the last stage runs
     * inside the try.
     */
    @Override
    public Connection connect(String url, Properties properties) throws SQLException {
        if (!this.acceptsURL(url)) {
            return null;
        }
        // Stays null unless a product-prefixed URL matches below. That decides whether every
        // definition row or only the common ones supply defaults, and whether Properties values go
        // straight into connectionProperties.
        PropertyDefinitions propDef = null;

        // Rebuilt on every connect and held in normalised form, so validation compares like with
        // like: "Proxy Port" and "proxy_port" both reduce to proxyport, which is listed.
        HashSet<String> validProperties = new HashSet<String>();
        // Fixed setting names, all lowercase with no spaces or underscores; a supplied key that
        // reduces to one of them passes validation.
        validProperties.add("authscheme");
        validProperties.add("autocache");
        validProperties.add("browsableschemas");
        validProperties.add("cacheconnection");
        validProperties.add("cachedriver");
        validProperties.add("cachelocation");
        validProperties.add("cachemetadata");
        validProperties.add("cachetolerance");
        validProperties.add("callbackurl");
        validProperties.add("company");
        validProperties.add("connectionlifetime");
        validProperties.add("connectonopen");
        validProperties.add("endpointname");
        validProperties.add("endpointversion");
        validProperties.add("firewallautodetect");
        validProperties.add("firewallpassword");
        validProperties.add("firewallport");
        validProperties.add("firewallserver");
        validProperties.add("firewalltype");
        validProperties.add("firewalluser");
        validProperties.add("generateschemafiles");
        validProperties.add("includecustomfields");
        validProperties.add("initiateoauth");
        validProperties.add("inquirytables");
        validProperties.add("location");
        validProperties.add("logfile");
        validProperties.add("logmodules");
        validProperties.add("maxlogfilecount");
        validProperties.add("maxlogfilesize");
        validProperties.add("maxrows");
        validProperties.add("oauthaccesstoken");
        validProperties.add("oauthclientid");
        validProperties.add("oauthclientsecret");
        validProperties.add("oauthexpiresin");
        validProperties.add("oauthrefreshtoken");
        validProperties.add("oauthsettingslocation");
        validProperties.add("oauthtokentimestamp");
        validProperties.add("oauthverifier");
        validProperties.add("offline");
        validProperties.add("other");
        validProperties.add("pagesize");
        validProperties.add("password");
        validProperties.add("poolidletimeout");
        validProperties.add("poolmaxsize");
        validProperties.add("poolminsize");
        validProperties.add("poolwaittime");
        validProperties.add("proxyauthscheme");
        validProperties.add("proxyautodetect");
        validProperties.add("proxyexceptions");
        validProperties.add("proxypassword");
        validProperties.add("proxyport");
        validProperties.add("proxyserver");
        validProperties.add("proxyssltype");
        validProperties.add("proxyuser");
        validProperties.add("pseudocolumns");
        validProperties.add("readonly");
        validProperties.add("rtk");
        validProperties.add("schema");
        validProperties.add("sslservercert");
        validProperties.add("tables");
        validProperties.add("timeout");
        validProperties.add("url");
        validProperties.add("useconnectionpooling");
        validProperties.add("user");
        validProperties.add("userdefinedviews");
        validProperties.add("verbosity");
        validProperties.add("views");

        // Kept in a local because the collection step uses the same list again to copy values.
        ArrayList<String> driverSpecificProperties = getExtendedPropertyNames();

        for (String name : driverSpecificProperties) {
          validProperties.add(name);
        }

        // Stays empty unless a prefix branch below matches with text after the prefix. An empty
        // string is still used as the ConnectionManager lookup key and is still parsed.
        String connectionStringNoPrefix = "";
        // Validation is on by default and only a novalidation: marker turns it off.
        // DriverConfigOnly is set only by the config: form of the long prefix.
        boolean connectionStringValidation = true,
                DriverConfigOnly = false;

      // Check if the URL contains config-only functionality
        if (url.toLowerCase().startsWith("jdbc:cdata:acumatica:config:")) {
            // The config: form is tested before the plain long prefix, because the plain test
            // would also match it and leave config: inside the connection string.
            connectionStringNoPrefix = url.substring("jdbc:cdata:acumatica:config:".length());
            DriverConfigOnly = true;
        } else if (
                url.toLowerCase().startsWith("jdbc:cdata:acumatica:") && (url.length() > "jdbc:cdata:acumatica:".length())) {
            // Because of the length check, a URL that is exactly the long prefix falls through to
            // the else branch. There nothing matches, so the connection string stays empty.
            connectionStringNoPrefix = url.substring("jdbc:cdata:acumatica:".length());
        } else {
            if (
                    url.toLowerCase().startsWith("jdbc:acumatica:") && (url.length() > "jdbc:acumatica:".length())) {
                // Same length rule for the short prefix. The prefix-only setting is not read here:
                // with it on, acceptsURL has already rejected such a URL and connect returned
                // null.
                connectionStringNoPrefix = url.substring("jdbc:acumatica:".length());
            }else{
                // Product-specific prefixes: PREFIX:jdbc:acumatica: or PREFIX:jdbc:cdata:acumatica:
                String urlLowerCase = url.toLowerCase();
                // The first matching index wins, and at each index the short form is tried before
                // the long one. With element p at index 1, a URL of p, a colon, the short base
                // prefix and User=a gives the connection string User=a and the definitions
                // registered for p.
                for (int i = 1; i < productPrefixes.length; i++){
                    String jdbcPrefix = productPrefixes[i] + ":" + "jdbc:acumatica:";
                    String cdataPrefix = productPrefixes[i] + ":" + "jdbc:cdata:acumatica:";

                    if (urlLowerCase.startsWith(jdbcPrefix)){
                        // substring works on the URL in its original case, so the connection
                        // string keeps its case even though matching was done in lower case.
                        connectionStringNoPrefix = url.substring(jdbcPrefix.length());
                        // A non-null propDef switches the later steps into product mode:
                        // Properties values are copied straight into connectionProperties, and
                        // every definition row supplies a default.
                        propDef = ProductRegistry.getDefinitions(productPrefixes[i]);
                        break;
                    }
                    if (urlLowerCase.startsWith(cdataPrefix)){
                        connectionStringNoPrefix = url.substring(cdataPrefix.length());
                        propDef = ProductRegistry.getDefinitions(productPrefixes[i]);
                        break;
                    }                    
                }
            }
        }

        // The marker is checked after prefix stripping and is case-sensitive. novalidation: is
        // honoured, while NoValidation: is not and is left in the string for the parser. It works
        // after any prefix form, config: included.
        if (connectionStringNoPrefix.startsWith("novalidation:")) {
            connectionStringValidation = false;
            // Only the marker itself is removed, so novalidation:User=a leaves User=a to be
            // prepared and parsed.
            connectionStringNoPrefix = connectionStringNoPrefix.substring("novalidation:".length());
        }

      // These three tables have different roles. connectionStringExtendedProps holds each
      // Properties entry under its normalised key and goes to the initializer.
      // connectionProperties is the merged table that open receives. rawProperties records what
      // the caller supplied from both sources and never gets a definition default.
      Properties connectionStringExtendedProps = new Properties();
      Hashtable connectionProperties = new Hashtable();
      Hashtable rawProperties = new Hashtable();

      // Assigned only inside the try, once the connection object exists.
      ConnectionInitializer cinit;

        // Only collect properties when no entry is registered for this connection string
        if (ConnectionManager.getInstance().find(connectionStringNoPrefix) == null) {

            // A null Properties becomes an iterator over an empty set, so the loop body, which
            // reads from properties, never runs.
            Iterator propIT = properties == null ? new Properties().keySet().iterator() : properties.keySet().iterator();
            String key;

            // Add connection properties from the Properties object
            while (propIT.hasNext()) {
                // Keys are cast to String. Hashtable.put lets Properties hold keys of other types,
                // and such a key would fail this cast with ClassCastException before the try
                // below.
                String originalKey = (String) propIT.next();
                // Example: "Auth Scheme" becomes authscheme, and "Proxy_Port" becomes proxyport
                // after the next step, while "_Persist_Token" becomes _persist_token and keeps its
                // underscores.
                key = originalKey.replace(" ", "").toLowerCase();
                // Keys starting with _persist_ skip both underscore removal and validation, so any
                // such name passes through.
                if (!key.startsWith("_persist_")) {
                    key = key.replace("_", "");
                    if (connectionStringValidation) {
                      // Checked by validateProperty against the fixed names plus those from
                      // getExtendedPropertyNames.
                      validateProperty(validProperties, key.toLowerCase());
                    }
                }
                // Values are stored as the original objects, not as strings, so an InputStream
                // given in Properties reaches addPropertyValue intact. Two keys that normalise
                // alike, such as User and USER, overwrite each other here in the unspecified
                // iteration order of the key set.
                connectionStringExtendedProps.put(key, properties.get(originalKey));
                rawProperties.put(key, properties.get(originalKey));
                if (propDef != null) {
                    // In product mode each supplied value goes straight into connectionProperties,
                    // so keys without a matching definition row still reach the connection.
                    // Outside product mode, this stage carries over only keys named by a common
                    // definition row or by the extended list.
                    putPropertyValue(connectionProperties, key, connectionStringExtendedProps.get(key));
                }
            }

            // Records whether the definitions came from a product prefix before the fallback below
            // replaces propDef.
            boolean hasProductPrefix = true;
            if (propDef == null) {
              // Without a product prefix, the definitions registered under jdbc supply the
              // defaults.
              propDef = ProductRegistry.getDefinitions("jdbc");
              hasProductPrefix = false;
            }
            if (propDef == null) {
                // Thrown outside the try, so the caller gets this SQLException unchanged rather
                // than through toSQLException.
                throw new SQLException("No property definitions found for product: jdbc");
            }
            // propDef works as a cursor: next moves it on and getString reads columns of the
            // current row. Column 0 is used as the property name and column 3 as its default
            // value.
            while (propDef.next()) {
              // In product mode every row contributes. Otherwise only rows flagged as common do,
              // so the other rows' defaults are never applied to a plain URL.
              if (hasProductPrefix || propDef.isCommon()) {
                // The lookup key is the definition name in lower case. A supplied value found
                // under that key wins over the column 3 default; with neither, nothing is written.
                addPropertyValue(connectionProperties, propDef.getString(0), connectionStringExtendedProps, propDef.getString(0).toLowerCase(), propDef.getString(3));
              }
            }

          // Extended names get a null default, so they enter connectionProperties only when
          // supplied in Properties. Their spellings already match the normalised keys.
          for (String name : driverSpecificProperties) {
            addPropertyValue(connectionProperties, name, connectionStringExtendedProps, name.toLowerCase(), null);
          }
        }

      // Set to an empty table so the variable is defined before parse replaces it.
      Hashtable parts = new Hashtable();
      try {

        // The ConnectionManager find call above used the string before this step; open below
        // receives the prepared one.
        connectionStringNoPrefix = DriverUtils.prepareConnectionString(connectionStringNoPrefix);
        parts = ConnectionStringParser.parse(connectionStringNoPrefix);

        // URL parts are applied after all Properties values and defaults, so for a shared
        // normalised key the connection string wins. Example: Properties User=a with URL User=b
        // leaves user=b in both connectionProperties and rawProperties.
        Enumeration e = parts.keys();
        while (e.hasMoreElements()) {
          String key = (String) e.nextElement();
          // Values from the connection string are trimmed here, while values from Properties keep
          // any surrounding spaces. The cast expects the parser to return String values.
          String value = ((String) parts.get(key)).trim();
          // Same normalisation as for Properties keys, so "Proxy Port=8080" and ProxyPort=8080
          // land on the one key proxyport.
          String normalizedKey = key.replace(" ", "").toLowerCase();
          if (!normalizedKey.startsWith("_persist_")) {
            normalizedKey = normalizedKey.replace("_", "");
            if (connectionStringValidation) {
              validateProperty(validProperties, normalizedKey.toLowerCase());
            }
          }
          // This runs even when the collection stage was skipped because ConnectionManager already
          // had an entry. In that case open receives only the URL parts plus the rtk and config
          // entries below.
          connectionProperties.put(normalizedKey, value);
          rawProperties.put(normalizedKey, value);
        }

        // runtimeKey only fills a gap. With runtimeKey set to K, a connection string with RTK=
        // (empty after trimming) or no RTK gets K, while RTK=X keeps X. This applies whether or
        // not the collection stage ran.
        if (runtimeKey != null && (connectionProperties.get("rtk") == null || connectionProperties.get("rtk").toString().isEmpty())) {
          connectionProperties.put("rtk", runtimeKey);
        }

        // The config: form writes driverconfigonly=true after the URL parts, so a driverconfigonly
        // value in the connection string cannot turn it off.
        if (DriverConfigOnly) {
          connectionProperties.put("DriverConfigOnly".toLowerCase(), "true");
        }

        // open receives a fixed label, the prepared connection string, the merged properties and
        // the values the caller supplied; the cast expects a ConnectionInfo back.
        ConnectionInfo connectionInfo = (ConnectionInfo) ConnectionManager.getInstance().open("JDBC Driver", connectionStringNoPrefix, connectionProperties, rawProperties);
        // The connection object is built before the initializer is fetched, because getInitializer
        // takes that instance.
        AcumaticaConnection conn = new AcumaticaConnection(connectionInfo);
        cinit = (ConnectionInitializer) DriverUtils.getInitializer(conn);
        // initialize receives this driver and the table built from Properties, not
        // connectionProperties, so definition defaults and URL parts are absent from it. When the
        // collection stage was skipped, that table is empty.
        cinit.initialize(this, connectionStringExtendedProps);
          // The full URL, prefix included, is stored after initialisation.
          cinit.setUrl(url);

        return conn;
      } catch (Exception e) {
        // Any exception from preparing, parsing, opening or initialising, checked or not, becomes
        // a SQLException through DriverUtils. Steps before the try are not covered.
        throw DriverUtils.toSQLException(e);
      }
    }

    /**
     * Together with getMinorVersion, this reports version 26.0.
     */
    @Override
    public int getMajorVersion() {
        return 26;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    /**
     * Returning false means the driver does not claim to pass the JDBC compliance tests, so tools
     * should not assume full SQL-92 Entry Level support.
     */
    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Describes connection settings for a URL and Properties without connecting. For a
     * product-prefixed URL it returns one entry per definition row and ignores the Properties.
     * Otherwise it returns a fixed list of named settings in a fixed order. Each value comes from
     * the connection string if present, else from the Properties, else from a built-in default. No
     * key is validated here.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
        // A null Properties is replaced so that the getProperty calls below can use their
        // defaults.
        // Keys are normalised as connect does, so "AuthScheme" and "authscheme" are one name.
        Properties given = new Properties();
        // stringPropertyNames skips entries whose key or value is not a String, so an InputStream
        // value never reaches this method's results.
        if (properties != null) {
            for (String k : properties.stringPropertyNames()) {
                // Example: Proxy_Port and "proxy port" both become proxyport, so a later
                // getProperty with proxyport finds either. When both are present, the one copied
                // last wins, in the set's unspecified order.
                given.setProperty(k.replace(" ", "").toLowerCase().replace("_", ""), properties.getProperty(k));
            }
        }
        // From here on properties refers to the normalised copy, so the caller's object is never
        // modified.
        properties = given;
        if (url == null) {
            // A null URL is treated as empty: no prefix matches, parts stays empty, and each entry
            // takes its value from the Properties or its default.
            url = "";
        }
        String connectionStringNoPrefix = "";
        if (
                url.toLowerCase().startsWith("jdbc:cdata:acumatica:") && url.length() > "jdbc:cdata:acumatica:".length()) {
            // Same prefix and length rule as connect, so a URL that is exactly the long prefix
            // leaves the connection string empty.
            connectionStringNoPrefix = url.substring("jdbc:cdata:acumatica:".length());
        }else{
            if (
                    url.toLowerCase().startsWith("jdbc:acumatica:") && url.length() > "jdbc:acumatica:".length()) {
                // The prefix-only setting is not read here, so this method describes short-prefix
                // URLs even when acceptsURL would reject them.
                connectionStringNoPrefix = url.substring("jdbc:acumatica:".length());
            }else{
                // Distinguish the prefix used. Pattern PREFIX:jdbc:acumatica:
                String urlLowerCase = url.toLowerCase();
                // For a product-prefixed URL, the product's definitions replace the fixed list and
                // the method returns here, before any parsing.
                for (int i = 1; i < productPrefixes.length; i++){
                    if (urlLowerCase.startsWith(productPrefixes[i] + ":" + "jdbc:acumatica:") || (urlLowerCase.startsWith(productPrefixes[i] + ":" + "jdbc:cdata:acumatica:"))){
                        // Rows come from the same registry connect uses in product mode, looked up
                        // by the matched element.
                        PropertyDefinitions propDef = ProductRegistry.getDefinitions(productPrefixes[i]);
                        return describeProductProperties(propDef);
                    }
                }
            }
        }

      Hashtable parts = new Hashtable();
      // The URL is parsed only when it starts with one of the prefixes, in any case. Otherwise
      // parts stays empty, and every entry below takes its value from properties or the default.
      if (url.toLowerCase().startsWith("jdbc:acumatica:") || url.toLowerCase().startsWith("jdbc:cdata:acumatica:")) {
        try {
          // The input is prepared by the same helper as in connect, and parse failures become
          // SQLException the same way.
          parts = ConnectionStringParser.parse(DriverUtils.prepareConnectionString(connectionStringNoPrefix));
        } catch (Exception e) {
          throw DriverUtils.toSQLException(e);
        }
      }

      // Maps each normalised URL key to an entry that keeps the original key as a provisional name
      // along with the trimmed value; the blocks below relabel the entries they recognise.
      Hashtable<String, PropertyEntry> processedParts = new Hashtable();

      // URL keys that match none of the fixed names below are left out of the result. Keys that
      // normalise alike overwrite each other in Hashtable enumeration order, which is unspecified.
      Enumeration e = parts.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        String value = ((String) parts.get(key)).trim();
        // Keys are normalised as connect does, so they match the lowercased display names below.
        processedParts.put(key.replace(" ", "").toLowerCase().replace("_", ""), new PropertyEntry(key, value, false, null, null));
      }

      // Entries are appended in block order, which becomes the order of the returned array.
      List<PropertyEntry> propList = new ArrayList<>();
      // Every block reassigns these locals, so a new block must set all of them before using them.
      String name,value,description,key;
      PropertyEntry entry;
      // Each block resets this flag; only URL, User, Password and Schema set it to true.
      boolean required = false;
      String[] choices;

      // Every block follows one pattern. The display name is lowercased to find a URL part. If one
      // is found, its value is kept and its name, description, required flag and choices are
      // overwritten. Otherwise a new entry is built from the Properties value or the default.
      // Example: the URL part "Auth Scheme=OAuth" is stored under authscheme, found here, and
      // reported as AuthScheme with value OAuth.
      name = "AuthScheme";
      value = properties.getProperty("authscheme", "Basic").toString();
      description = "The scheme used for authentication. Accepted entries are Basic, OAuth, OAuthImplicit and OAuthPassword.";
      required = false;
      // Four choices pass the length test below, so this entry lists them. The value itself is not
      // checked against them.
      choices = "Basic,OAuth,OAuthImplicit,OAuthPassword".split(",");
      key = name.toLowerCase();
      // A URL-supplied value takes priority over the Properties value computed two lines up, which
      // is discarded in that case.
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        // A choice list is attached only when it has more than one element. That is how a block
        // with no choices avoids reporting a one-item list.
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        // A new entry carries the canonical display name, while a URL-sourced entry had the user's
        // spelling until the relabelling above.
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Marked required but given an empty default, so a missing value is reported as an empty
      // string. Nothing in this method rejects it.
      name = "URL";
      value = properties.getProperty("url", "").toString();
      description = "The base URL of your Acumatica site.";
      required = true;
      // "".split(",") yields a single empty string, so choices.length is 1 and the entry gets null
      // choices.
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // User and Password are required with empty defaults, and their display names gain a
      // trailing space when converted at the end of the method.
      name = "User";
      value = properties.getProperty("user", "").toString();
      description = "Specifies the authenticating user's user ID.";
      required = true;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "Password";
      value = properties.getProperty("password", "").toString();
      description = "Specifies the authenticating user's password.";
      required = true;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Optional with an empty default, so an absent value is reported as an empty string rather
      // than left out.
      name = "Company";
      value = properties.getProperty("company", "").toString();
      description = "Your Acumatica Company.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Defaults to Default when neither the connection string nor the Properties supply a value.
      name = "EndpointName";
      value = properties.getProperty("endpointname", "Default").toString();
      description = "The name of the endpoint in Acumatica WebService which you wish to access. You can find available endpoints in Web Service Endpoints form in Acumatica ERP.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default version string is a fixed literal, and a supplied value from either source
      // replaces it unchanged.
      name = "EndpointVersion";
      value = properties.getProperty("endpointversion", "24.200.001").toString();
      description = "The version of the endpoint. You can find available endpoints in Web Service Endpoints form in Acumatica ERP and their version under Endpoint Version.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Three choices are listed, but any supplied text is reported as given, including values
      // outside the list or in another case.
      name = "InitiateOAuth";
      value = properties.getProperty("initiateoauth", "OFF").toString();
      description = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
      required = false;
      choices = "OFF,REFRESH,GETANDREFRESH".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Client, secret and token entries echo back whatever value was supplied, so they appear in
      // plain text in the returned DriverPropertyInfo.
      name = "OAuthClientId";
      value = properties.getProperty("oauthclientid", "").toString();
      description = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The secret has an empty default, so without a supplied value the entry reports an empty
      // string.
      name = "OAuthClientSecret";
      value = properties.getProperty("oauthclientsecret", "").toString();
      description = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "OAuthAccessToken";
      value = properties.getProperty("oauthaccesstoken", "").toString();
      description = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The %APPDATA% placeholder in the default is returned as literal text; nothing in this
      // method expands it.
      name = "OAuthSettingsLocation";
      value = properties.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\Acumatica Data Provider\\OAuthSettings.txt").toString();
      description = "Specifies the location of the settings file where OAuth values are saved.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default points at a loopback address with a fixed port, and a supplied value is not
      // parsed as a URL here.
      name = "CallbackURL";
      value = properties.getProperty("callbackurl", "http://localhost:33333").toString();
      description = "Identifies the URL users return to after authenticating to Acumatica via OAuth (Custom OAuth applications only).";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Verifier, refresh token, lifetime and timestamp entries all default to empty and are
      // reported as raw text.
      name = "OAuthVerifier";
      value = properties.getProperty("oauthverifier", "").toString();
      description = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "OAuthRefreshToken";
      value = properties.getProperty("oauthrefreshtoken", "").toString();
      description = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Described as a number of seconds but kept as a string; nothing here parses or range-checks
      // it.
      name = "OAuthExpiresIn";
      value = properties.getProperty("oauthexpiresin", "").toString();
      description = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Also kept as text, so a non-numeric timestamp is reported without complaint.
      name = "OAuthTokenTimestamp";
      value = properties.getProperty("oauthtokentimestamp", "").toString();
      description = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A supplied certificate string is passed through unexamined, and the default is empty.
      name = "SSLServerCert";
      value = properties.getProperty("sslservercert", "").toString();
      description = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Boolean-like settings are plain strings, so false, FALSE and False are each reported
      // exactly as given.
      name = "FirewallAutoDetect";
      value = properties.getProperty("firewallautodetect", "False").toString();
      description = "TBD.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Four choices with NONE as the default. A URL value such as socks5 keeps its own case in
      // the reported value.
      name = "FirewallType";
      value = properties.getProperty("firewalltype", "NONE").toString();
      description = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
      required = false;
      choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "FirewallServer";
      value = properties.getProperty("firewallserver", "").toString();
      description = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The port defaults to the string 0 and is not converted to a number or range-checked here.
      name = "FirewallPort";
      value = properties.getProperty("firewallport", "0").toString();
      description = "Specifies the TCP port to be used for a proxy-based firewall.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "FirewallUser";
      value = properties.getProperty("firewalluser", "").toString();
      description = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "FirewallPassword";
      value = properties.getProperty("firewallpassword", "").toString();
      description = "Specifies the password of the user account authenticating to a proxy-based firewall.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Another boolean-like setting stored as text, defaulting to False.
      name = "ProxyAutoDetect";
      value = properties.getProperty("proxyautodetect", "False").toString();
      description = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "ProxyServer";
      value = properties.getProperty("proxyserver", "").toString();
      description = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The proxy port defaults to the string 80, unlike the firewall port's 0.
      name = "ProxyPort";
      value = properties.getProperty("proxyport", "80").toString();
      description = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Five choices with BASIC as the default; the choice list's order is the order of the split
      // text.
      name = "ProxyAuthScheme";
      value = properties.getProperty("proxyauthscheme", "BASIC").toString();
      description = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
      required = false;
      choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "ProxyUser";
      value = properties.getProperty("proxyuser", "").toString();
      description = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      name = "ProxyPassword";
      value = properties.getProperty("proxypassword", "").toString();
      description = "Specifies the password of the user specified in the ProxyUser connection property.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Four choices with AUTO as the default.
      name = "ProxySSLType";
      value = properties.getProperty("proxyssltype", "AUTO").toString();
      description = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
      required = false;
      choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The semicolon-separated list is kept as one string and not split into parts here.
      name = "ProxyExceptions";
      value = properties.getProperty("proxyexceptions", "").toString();
      description = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The display name is spelled Logfile, and the lookup key is logfile, so a URL part
      // LogFile=x still matches and is reported under this spelling.
      name = "Logfile";
      value = properties.getProperty("logfile", "").toString();
      description = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 1. The range in the description is not enforced, so 9 would be
      // reported as is.
      name = "Verbosity";
      value = properties.getProperty("verbosity", "1").toString();
      description = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // An empty default means the entry reports no module list, not a list of every module.
      name = "LogModules";
      value = properties.getProperty("logmodules", "").toString();
      description = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The size stays as text such as 100MB, and no unit parsing happens here.
      name = "MaxLogFileSize";
      value = properties.getProperty("maxlogfilesize", "100MB").toString();
      description = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default -1 is reported as text, with no numeric meaning applied in this method.
      name = "MaxLogFileCount";
      value = properties.getProperty("maxlogfilecount", "-1").toString();
      description = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default path holds the same literal %APPDATA% placeholder as the other path settings.
      name = "Location";
      value = properties.getProperty("location", "%APPDATA%\\ExampleVendor\\Acumatica Data Provider\\Schema").toString();
      description = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A comma list such as SchemaA,SchemaB stays one string, since only fixed choice lists are
      // split.
      name = "BrowsableSchemas";
      value = properties.getProperty("browsableschemas", "").toString();
      description = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Same handling as BrowsableSchemas: one unsplit string, empty by default.
      name = "Tables";
      value = properties.getProperty("tables", "").toString();
      description = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Same handling again, for the views filter.
      name = "Views";
      value = properties.getProperty("views", "").toString();
      description = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Required yet defaulted, so it always has a value: with no Schema given anywhere, the entry
      // reports REST with three choices.
      name = "Schema";
      value = properties.getProperty("schema", "REST").toString();
      description = "Specifies which Acumatica API to use.";
      required = true;
      choices = "OData,ODataV4,REST".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A boolean-like flag reported as text, defaulting to False.
      name = "AutoCache";
      value = properties.getProperty("autocache", "False").toString();
      description = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A class name string, empty by default and not loaded or checked here.
      name = "CacheDriver";
      value = properties.getProperty("cachedriver", "").toString();
      description = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The cache connection string is reported verbatim, including anything secret it contains.
      name = "CacheConnection";
      value = properties.getProperty("cacheconnection", "").toString();
      description = "Specifies the connection string for the specified cache database.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default holds the literal %APPDATA% placeholder, unexpanded.
      name = "CacheLocation";
      value = properties.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\Acumatica Data Provider").toString();
      description = "Specifies the path to the cache when caching to a file.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 600, reported without any link to AutoCache being set.
      name = "CacheTolerance";
      value = properties.getProperty("cachetolerance", "600").toString();
      description = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A boolean-like flag defaulting to False, with no check against the cache settings.
      name = "Offline";
      value = properties.getProperty("offline", "False").toString();
      description = "Gets the data from the specified cache database instead of live Acumatica data.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Reported independently of the other cache settings.
      name = "CacheMetadata";
      value = properties.getProperty("cachemetadata", "False").toString();
      description = "Determines whether the provider caches table metadata to a file-based cache database.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 0, and no conversion to seconds happens here.
      name = "ConnectionLifeTime";
      value = properties.getProperty("connectionlifetime", "0").toString();
      description = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A boolean-like flag defaulting to False.
      name = "ConnectOnOpen";
      value = properties.getProperty("connectonopen", "False").toString();
      description = "Specifies whether the provider establishes a connection to Acumatica immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Four choices with Never as the default.
      name = "GenerateSchemaFiles";
      value = properties.getProperty("generateschemafiles", "Never").toString();
      description = "Indicates the user preference as to when schemas should be generated and saved.";
      required = false;
      choices = "Never,OnUse,OnStart,OnCreate".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is lowercase true, unlike the capitalised False used elsewhere. Values are not
      // normalised, so both spellings can be reported.
      name = "IncludeCustomFields";
      value = properties.getProperty("includecustomfields", "true").toString();
      description = "Whether or not to retrieve custom fields that are added to Acumatica Screens.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A comma list kept as one string.
      name = "InquiryTables";
      value = properties.getProperty("inquirytables", "").toString();
      description = "Provide a comma-separated list of general inquiry tables to expose them in the provider.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default -1 is reported as text.
      name = "MaxRows";
      value = properties.getProperty("maxrows", "-1").toString();
      description = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A free-form string, empty by default and passed through without parsing.
      name = "Other";
      value = properties.getProperty("other", "").toString();
      description = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The display name is spelled Pagesize, and the lookup key is pagesize, so PageSize=500 in
      // the URL still matches and is reported under this spelling.
      name = "Pagesize";
      value = properties.getProperty("pagesize", "1000").toString();
      description = "Specifies the maximum number of records per page the provider returns when requesting data from Acumatica.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Pool settings are reported one by one. Nothing here checks that PoolMinSize is at most
      // PoolMaxSize or that UseConnectionPooling is on.
      name = "PoolIdleTimeout";
      value = properties.getProperty("poolidletimeout", "60").toString();
      description = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 100.
      name = "PoolMaxSize";
      value = properties.getProperty("poolmaxsize", "100").toString();
      description = "Specifies the maximum number of connections allowed in the connection pool.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 1.
      name = "PoolMinSize";
      value = properties.getProperty("poolminsize", "1").toString();
      description = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 60, the same as PoolIdleTimeout.
      name = "PoolWaitTime";
      value = properties.getProperty("poolwaittime", "60").toString();
      description = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A mapping string kept whole; the TableName=ColumnName pairs are not split here.
      name = "PseudoColumns";
      value = properties.getProperty("pseudocolumns", "").toString();
      description = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is lowercase false, and a supplied value is reported as given.
      name = "Readonly";
      value = properties.getProperty("readonly", "false").toString();
      description = "Toggles read-only access to Acumatica from the provider.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Reports only what the connection string or Properties supply. The static runtimeKey that
      // connect falls back on is not applied here, so this entry can be empty even when connect
      // would use a key.
      name = "RTK";
      value = properties.getProperty("rtk", "").toString();
      description = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The default is the string 60.
      name = "Timeout";
      value = properties.getProperty("timeout", "60").toString();
      description = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // A boolean-like flag defaulting to False.
      name = "UseConnectionPooling";
      value = properties.getProperty("useconnectionpooling", "False").toString();
      description = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // The file path is reported as text; the file is neither read nor checked for existence
      // here.
      name = "UserDefinedViews";
      value = properties.getProperty("userdefinedviews", "").toString();
      description = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
      required = false;
      choices = "".split(",");
      key = name.toLowerCase();
      if(processedParts.containsKey(key)) {
        entry = processedParts.get(key);
        entry.description = description;
        entry.name = name;
        entry.required = required;
        entry.choices = choices.length == 1 ? null : choices;
      } else {
        entry = new PropertyEntry(name, value, required, description, choices.length == 1 ? null : choices);
      }
      propList.add(entry);

      // Converts the entries in list order, keeping names unchanged apart from the two adjustments
      // below.
      List<DriverPropertyInfo> infos = new ArrayList<>();
      for (int i = 0; i < propList.size(); i++) {
        entry = propList.get(i);
        name = entry.name;
        // equalsIgnoreCase matches only the User and Password display names, so they come back as
        // "User " and "Password " with a trailing space. A caller looking names up by exact text
        // must include that space.
        if (name.equalsIgnoreCase("user")) {
          name = name + " ";
        } else if (name.equalsIgnoreCase("password")) {
          name = name + " ";
        }
        // Value, required flag, description and choices are copied unchanged from the entry.
        infos.add(createPropertyInfo(name, entry.value, entry.required, entry.description, entry.choices));
      }

      // Passing a zero-length array lets toArray allocate one of the right size and element type.
      return infos.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Turns each row the definitions cursor still holds into a DriverPropertyInfo. Column 0 is the
     * name, column 3 the value, column 5 the description, and column 6, compared with true
     * ignoring case, is the required flag. next moves the cursor on, so rows already consumed are
     * not reported.
     */
    private DriverPropertyInfo[] describeProductProperties(PropertyDefinitions propDef) {
        List<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();

        while (propDef.next()) {
            String choicesString = propDef.getString(4);
            // A list is made only when column 4 contains a comma; a single value or empty text
            // gives null. Example: A,B gives two choices, while A gives none.
            String[] choices = choicesString.indexOf(",") > -1 ? choicesString.split(",") : null;

            infos.add(createPropertyInfo(propDef.getString(0), propDef.getString(3), propDef.getString(6).equalsIgnoreCase("true"),
                propDef.getString(5), choices));
        }

        // Sizing the array exactly lets toArray fill it instead of allocating another.
        return infos.toArray(new DriverPropertyInfo[infos.size()]);
    }


    /**
     * Mutable holder for one reported setting, so a URL-sourced entry can be relabelled in place.
     * As a non-static inner class, each instance also holds a reference to its enclosing driver.
     */
    class PropertyEntry {
        public String name;
        public String value;
        public boolean required;
        public String description;
        public String[] choices;

        public PropertyEntry(String name, String value, boolean required, String description, String[] choices) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.description = description;
            this.choices = choices;
        }
    }

    /**
     * Copies one setting from source into target under key, in priority order. A CustomizedLog
     * key, matched through nameEquals, is copied as its raw object when present. An InputStream is
     * copied as is. Any other present value is stored as its string. An absent key gets
     * defaultValue unless that is null, in which case nothing is written. propertyName is not used
     * for storage. Properties holds no null values, so val is non-null whenever containsKey is
     * true.
     */
    private static void addPropertyValue(Hashtable target, String propertyName, Properties source, String key,
        String defaultValue) {
        // The value is fetched before any key test so the InputStream check can use it; for an
        // absent key it is null, and instanceof then yields false.
        Object val = source.get(key);
            if (PlatformUtil.nameEquals("CustomizedLog", key)) {
                if (source.containsKey(key)){
                    target.put(key, val);
                }
            }else
            if (val instanceof InputStream) {
                target.put(key, val);
            } else if (source.containsKey(key)) {
                target.put(key, val.toString());
            } else if (defaultValue != null) {
                target.put(key, defaultValue);
            }
    }

    /**
     * Used in product mode to copy a supplied value directly: streams stay objects, and anything
     * else becomes its toString form, so an Integer 500 becomes the string 500. Values come from a
     * Properties just written, so they are non-null there.
     */
    private static void putPropertyValue(Hashtable target, String propertyName, Object value) {
        if (value instanceof InputStream) {
            target.put(propertyName, value);
        } else {
            target.put(propertyName, value.toString());
        }
    }

    /**
     * Constructs the descriptor with a null value, then sets all four public fields from the
     * arguments; null choices means there is no fixed list.
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description,
        String[] choices) {
        DriverPropertyInfo info = new DriverPropertyInfo(name, null);
        info.value = value;
        info.required = required;
        info.description = description;
        info.choices = choices;
        return info;
    }

  }
