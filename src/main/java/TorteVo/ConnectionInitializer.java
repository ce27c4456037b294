package TorteVo;

import java.sql.Driver;
import java.util.Properties;

/**
 * The step a new connection goes through after it is built by the driver.
 */
public interface ConnectionInitializer {
  void initialize(Driver driver, Properties properties) throws Exception;

  void setUrl(String url);
}
