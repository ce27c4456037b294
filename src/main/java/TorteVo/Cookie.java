/*
 * Holds one HTTP cookie's attributes and builds it from a header through HeaderParam, treating the
 * first parameter as the name/value pair. Equality and hashing use name, domain and path, so two
 * cookies that differ only in value or expiry count as equal. Compared with a plain String, a
 * cookie matches on its name alone.
 */
package TorteVo;

import java.util.Vector;

public class Cookie extends BaseEntry {

   private String name;
   private String value;
   private String expires;
   private String domain;
   private String path;
   private boolean secure;
   private boolean discard;

   /**
    * An empty parameter list yields null. Otherwise expires, domain and path come from named
    * parameters, secure is set when that flag is present, and discard is false for parsed cookies.
    */
   public static Cookie parse(String header) {
      Vector params = HeaderParam.parse(header);
      if (params.size() > 0) {
         HeaderParam nv = (HeaderParam) params.elementAt(0);
         String name = nv.getName();
         String value = nv.getValue();
         String expires = HeaderParam.getParam(params, "expires");
         String domain = HeaderParam.getParam(params, "domain");
         String path = HeaderParam.getParam(params, "path");
         boolean secure = HeaderParam.contains(params, "secure");
         return new Cookie(name, value, expires, domain, path, secure, false);
      } else {
         return null;
      }
   }

   public Cookie() {
      // Hand-built cookies default to empty strings, not secure, and discard set to true.
      this("", "", "", "", "", false, true);
   }

   public Cookie(String cName, String cValue) {
      this(cName, cValue, "", "", "", false, true);
   }

   public Cookie(String cName, String cValue, String cExpires, String cDomain, String cPath, boolean cSecure, boolean cDiscard) {
      name = cName;
      value = cValue;
      expires = cExpires;
      domain = cDomain;
      path = cPath;
      secure = cSecure;
      discard = cDiscard;
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }

   public String getExpires() {
      return expires;
   }

   public String getDomain() {
      return domain;
   }

   public String getPath() {
      return path;
   }

   public boolean isSecure() {
      return secure;
   }

   public boolean isDiscard() {
      return discard;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof String) {
         String another = (String) obj;
         return name.equals(another);
      } else if (obj instanceof Cookie) {
         Cookie another = (Cookie) obj;
         return name.equals(another.name) && domain.equals(another.domain) && path.equals(another.path);
      } else {
         return super.equals(obj);
      }
   }

   @Override
   public int hashCode() {
      return java.util.Objects.hash(name, domain, path);
   }

   @Override
   public String toString() {
      // Only name and value appear; e.g. name "sid" and value "42" give "sid=42".
      return name + "=" + value;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
