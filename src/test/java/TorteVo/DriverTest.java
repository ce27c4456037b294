/*
 * Checks how AcumaticaDriver merges connection properties from the URL, the caller's Properties
 * and defaults. It also covers how unknown names are refused and what getPropertyInfo reports.
 * Lookups in ConnectionInfo ignore case, as "User" and "password" both find their values.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.acumatica.AcumaticaConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverTest {
  @Test
  void connectsWithUrlValuesOverDefaults() throws Exception {
    Properties props = new Properties();
    // The key is spelled Page_Size yet competes with the URL's PageSize, so the driver treats both
    // spellings as one property.
    props.setProperty("Page_Size", "7");
    try (Connection conn = DriverManager.getConnection(
        "jdbc:acumatica:Url=http://127.0.0.1:1/;User=admin;Password='p;w';Company=Demo;PageSize=50", props)) {
      ConnectionInfo info = conn.unwrap(AcumaticaConnection.class).getConnectionInfo();
      assertEquals("admin", info.get("User"));
      assertEquals("p;w", info.get("password"));
      assertEquals("50", info.get("pagesize"), "the URL wins over the caller's properties");
      assertEquals("REST", info.get("Schema"), "the table's default");
      assertEquals("60", info.get("timeout"));
      assertFalse(conn.isClosed());
      conn.close();
      assertTrue(conn.isClosed());
    }
  }

  @Test
  void refusesUnknownPropertyUnlessNoValidation() throws Exception {
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:acumatica:Bogus=1"));
    // The error names the property in lower case.
    assertTrue(e.getMessage().contains("bogus"), e.getMessage());
    // The novalidation prefix lets any name through and stores it.
    try (Connection conn = DriverManager.getConnection("jdbc:acumatica:novalidation:Bogus=1")) {
      assertEquals("1", conn.unwrap(AcumaticaConnection.class).getConnectionInfo().get("bogus"));
    }
    // A URL for another subprotocol gets null, so DriverManager can try other drivers.
    assertNull(new AcumaticaDriver().connect("jdbc:other:x=1", new Properties()));
  }

  @Test
  void describesProperties() throws Exception {
    Properties props = new Properties();
    props.setProperty("EndpointName", "Mine");
    // The prefix is matched regardless of case.
    DriverPropertyInfo[] infos = new AcumaticaDriver().getPropertyInfo("JDBC:Acumatica:AuthScheme=OAuth;Verbosity=3", props);
    // The count stays 67 whether or not values are given, as the last assert with null arguments
    // shows.
    assertEquals(67, infos.length);
    assertEquals("OAuth", find(infos, "AuthScheme").value, "a URL value in mixed case is kept");
    assertEquals("3", find(infos, "Verbosity").value);
    assertEquals("Mine", find(infos, "EndpointName").value);
    assertEquals("1000", find(infos, "Pagesize").value);
    assertArrayEquals(new String[] {"OData", "ODataV4", "REST"}, find(infos, "Schema").choices);
    assertTrue(find(infos, "URL").required);
    assertFalse(find(infos, "Company").required);
    assertNull(find(infos, "Company").choices);
    assertEquals(67, new AcumaticaDriver().getPropertyInfo(null, null).length);
  }

  private static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
    // Names are trimmed before comparing because they can carry surrounding spaces.
    return Arrays.stream(infos).filter(i -> i.name.trim().equals(name)).findFirst().orElseThrow();
  }
}
