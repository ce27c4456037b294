/*
 * Adapter for AlloyDB whose connect ignores the URL, class name and properties it is given and
 * always asks DriverConnection for the one fixed driver class that getProviderName also reports.
 */
package TorteVo;

import java.util.HashMap;

public class AlloyDbDriver extends DriverBase {
   public AlloyDbDriver(ConnectionInfo info) {
      super(info);
   }

   @Override
   protected DriverConnection connect(String jdbcUrl, String className, HashMap<String, String> properties) throws Exception {
      return DriverConnection.forDriver("cdata.jdbc.alloydb.AlloyDBDriver");
   }

   @Override
   public String getProviderName() {
      return "cdata.jdbc.alloydb.AlloyDBDriver";
   }

   /**
    * Case-insensitive match on either substring; a blank name gives false.
    */
   public static boolean isAlloyDbDriver(String name) {
      return !PlatformUtil.isBlank(name) && (PlatformUtil.contains(name, "alloydb", true) || PlatformUtil.contains(name, "cdata.jdbc.alloydb.AlloyDBDriver", true));
   }
}
