/*
 * Connects through DriverManager with Logfile set and reads the log files back. It checks which
 * entries each Verbosity and LogModules setting writes, and that size-based rollover keeps only
 * the allowed number of files. It also checks that FileLogger passes data and an empty sub name to
 * its listener.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubserver.StubServer;

class ConnectionLogTest {
   @TempDir
   Path dir;

   @Test
   void connectionLogsStatementsAtOneAndHttpExchangesAtThreeForTheListedModules() throws Exception {
      StubServer server = StubServer.start(0, Path.of("stubs/data.json"));
      try {
         // Only the second option set should log HTTP. Verbosity=3 enables it, but the LogModules
         // list in the third limits output to INFO and EXEC, matched regardless of case.
         for (String options : new String[] {"Verbosity=1", "Verbosity=3", "Verbosity=3;LogModules='INFO; exec'"}) {
            // hashCode gives each option set its own file name.
            Path f = dir.resolve("driver" + options.hashCode() + ".log");
            try (Connection c = DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;Logfile="
                  + f + ";" + options); Statement st = c.createStatement()) {
               // The query makes the driver issue the GET on the swagger.json description that is
               // checked below.
               st.executeQuery("SELECT * FROM sys_tables").close();
            }
            String s = Files.readString(f);
            boolean http = options.equals("Verbosity=3");
            // Each entry starts with a bracket holding a number and a module name, and the close
            // line ends with CRLF.
            assertTrue(s.contains("[1|INFO] Open connection") && s.contains("[1|EXEC] Executing query: SELECT * FROM sys_tables")
                  && s.contains("Close connection\r\n"), s);
            assertEquals(http, s.contains("[2|HTTP] GET " + server.url() + "entity/Default/24.200.001/swagger.json"), s);
            // At level 3 the response body, which contains "swagger", is logged along with the
            // request.
            assertEquals(http, s.contains("\"swagger\""), s);
         }
      } finally {
         server.stop();
      }
   }

   @Test
   void rollsOverPastMaxSizeAndKeepsMaxCountFiles() throws Exception {
      // Both files exist before connecting. The driver's own log from an earlier run must be
      // rolled away, while a file that only shares the name prefix must be left alone.
      Files.writeString(dir.resolve("driver.log"), "earlier run\r\n");
      Files.writeString(dir.resolve("driver-notes.log"), "not the log's own");
      // Location points at the directory and no Url is given, so every statement fails.
      try (Connection c = DriverManager.getConnection("jdbc:acumatica:Location=" + dir + ";Logfile=" + dir.resolve("driver.log")
            + ";MaxLogFileSize=100 B;MaxLogFileCount=3"); Statement st = c.createStatement()) {
         for (int i = 0; i < 10; ++i) {
            // Each statement is logged before it runs, though the table does not exist.
            assertThrows(Exception.class, () -> st.execute("SELECT * FROM NoSuchTable" + " ".repeat(40)));
         }
      }
      // Three driver log files, the MaxLogFileCount, plus driver-notes.log make four .log files.
      String[] names = dir.toFile().list((d, n) -> n.endsWith(".log"));
      assertEquals(4, names.length, Arrays.toString(names));
      assertEquals("not the log's own", Files.readString(dir.resolve("driver-notes.log")));
      ArrayList<String> all = new ArrayList<String>();
      for (File f : dir.toFile().listFiles((d, n) -> n.endsWith(".log"))) {
         String s = Files.readString(f.toPath());
         // No file grows far past the 100-byte limit before it rolls over.
         assertTrue(s.length() < 250, f.getName());
         all.add(s);
      }
      assertTrue(all.stream().noneMatch(s -> s.contains("earlier run")), all.toString());
      assertTrue(all.stream().anyMatch(s -> s.contains("Close connection")), all.toString());
   }

   @Test
   void fileLoggerForwardsAnEmptySubNameToItsListener() {
      ArrayList<String> got = new ArrayList<String>();
      FileLogger fl = new FileLogger(new LogListener() {
         public boolean resolveVariable(StringBuffer sb, String name) {
            return false;
         }

         public void onLogData(String subName, byte[] data) {
            got.add(subName + ":" + new String(data));
         }
      });
      // Offset 1 and length 5 on a three-byte array hand over "bc", so the length is cut at the
      // array's end. The empty sub name reaches the listener as it is.
      fl.write("", new byte[] {'a', 'b', 'c'}, 1, 5);
      // A negative offset drops the write, so only one call reaches onLogData.
      fl.write(".dat", new byte[] {'a'}, -1, 1);
      assertEquals(Arrays.asList(":bc"), got);
   }
}
