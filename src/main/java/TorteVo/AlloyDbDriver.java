package TorteVo;

import java.util.HashMap;

/**
 * Driver that reports the AlloyDB driver class regardless of the connection URL or properties
 * passed in.
 */
public class AlloyDbDriver extends BaseDriver {
   public AlloyDbDriver(ConnectionOptions info) {
      super(info);
   }

   @Override
   protected DriverConnection connect(String jdbcUrl, String className, HashMap<String, String> properties) throws Exception {
      return DriverConnection.forDriver("cdata.jdbc.alloydb.AlloyDBDriver");
   }

   @Override
   public String getDriverName() {
      return "cdata.jdbc.alloydb.AlloyDBDriver";
   }

   /**
    * True for non-blank names containing "alloydb" in any case; the class-name check is already
    * covered by that test.
    */
   public static boolean isAlloyDbDriver(String name) {
      return !PlatformUtil.isBlank(name) && (PlatformUtil.containsIgnoreCase(name, "alloydb") || PlatformUtil.containsIgnoreCase(name, "cdata.jdbc.alloydb.AlloyDBDriver"));
   }
}
