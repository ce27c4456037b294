package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;
import org.junit.jupiter.api.io.TempDir;

class ConnectionLogTest {
   @TempDir
   Path dir;

   @Test
   void writesOnlyLevelsUpToVerbosityAndListedModules() throws Exception {
      // An unknown %x% tag in the name is kept as text (FileLogger has no listener here).
      Path f = dir.resolve("a%x%b.log");
      ConnectionLog log = ConnectionLog.open(Map.of("logfile", f.toString(), "verbosity", "2", "logmodules", "INFO; http"));
      log.log(1, "INFO", "open");
      log.log(2, "HTTP", "GET http://127.0.0.1/x");
      log.log(3, "HTTP", "response body");
      log.log(1, "EXEC", "SELECT 1");
      log.close();
      log.log(1, "INFO", "after close");
      String s = Files.readString(f);
      assertTrue(s.contains("[1|INFO] open\r\n") && s.contains("[2|HTTP] GET http://127.0.0.1/x"), s);
      assertFalse(s.contains("response body") || s.contains("SELECT 1") || s.contains("after close"), s);
      assertEquals(1, dir.toFile().list().length);
   }

   @Test
   void rollsOverPastMaxSizeAndKeepsMaxCountFiles() throws Exception {
      Files.writeString(dir.resolve("driver.log"), "earlier run\r\n");
      ConnectionLog log = ConnectionLog.open(Map.of("logfile", dir.resolve("driver.log").toString(), "maxlogfilesize", "100 B", "maxlogfilecount", "3"));
      for (int i = 0; i < 10; ++i) {
         log.log(1, "EXEC", "statement " + i + " ".repeat(60));
      }
      String[] names = dir.toFile().list();
      assertEquals(3, names.length, Arrays.toString(names));
      ArrayList<String> all = new ArrayList<String>();
      for (File f : dir.toFile().listFiles()) {
         String s = Files.readString(f.toPath());
         assertTrue(s.length() < 200, f.getName());
         all.add(s);
      }
      assertTrue(all.stream().anyMatch(s -> s.contains("statement 9 ")), all.toString());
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
      fl.write("", new byte[] {'a', 'b', 'c'}, 1, 5);
      fl.write(".dat", new byte[] {'a'}, -1, 1);
      assertEquals(Arrays.asList(":bc"), got);
   }

   @Test
   void connectionLogsStatementsAtOneAndHttpExchangesAtThree() throws Exception {
      StubServer server = StubServer.start(0, Path.of("stubs/data.json"));
      try {
         for (String verbosity : new String[] {"1", "3"}) {
            Path f = dir.resolve("driver" + verbosity + ".log");
            try (Connection c = DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;Logfile="
                  + f + ";Verbosity=" + verbosity); Statement st = c.createStatement()) {
               st.executeQuery("SELECT * FROM sys_tables").close();
            }
            String s = Files.readString(f);
            assertTrue(s.contains("Open connection") && s.contains("SELECT * FROM sys_tables") && s.contains("Close connection"), s);
            assertEquals(verbosity.equals("3"), s.contains("GET " + server.url() + "entity/Default/24.200.001/swagger.json"), s);
            assertEquals(verbosity.equals("3"), s.contains("\"swagger\""), s);
         }
      } finally {
         server.stop();
      }
   }
}
