/*
 * parse turns a header value into a Vector of HeaderParam entries, and getParam and contains scan
 * that Vector by name. Both scans stop at the first match, so with duplicate names the earliest
 * parameter wins.
 */
package TorteVo;

import java.util.Vector;

/**
 * One name=value parameter of a header value split on ';' (not ',', which an expires date holds).
 * Names match without case (RFC 6265 §5.2); a missing parameter gives "".
 */
public class HeaderParam {
    private final String name;
    private final String value;

    HeaderParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static Vector parse(String header) {
        Vector params = new Vector();
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (!part.isBlank()) {
                // Only the first '=' splits, so "a=b=c" gives name a and value b=c; a part without
                // '=' is a name with value ""; blank parts, such as the one after a trailing ';',
                // are skipped.
                params.add(eq < 0 ? new HeaderParam(part.trim(), "") : new HeaderParam(part.substring(0, eq).trim(), part.substring(eq + 1).trim()));
            }
        }
        return params;
    }

    public static String getParam(Vector params, String name) {
        for (Object p : params) {
            if (((HeaderParam) p).name.equalsIgnoreCase(name)) {
                return ((HeaderParam) p).value;
            }
        }
        return "";
    }

    public static boolean contains(Vector params, String name) {
        for (Object p : params) {
            if (((HeaderParam) p).name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
