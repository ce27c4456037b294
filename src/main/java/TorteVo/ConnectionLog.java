package TorteVo;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The log of one connection, set up from its Logfile, Verbosity, LogModules, MaxLogFileSize and
 * MaxLogFileCount properties and written through a FileLogger. A message is written when its level
 * is at most Verbosity and its module is listed in LogModules (or LogModules is empty). Without a
 * Logfile, or after close(), nothing is written.
 */
public class ConnectionLog {
   private FileLogger file;
   private String stem;
   private int verbosity;
   private HashSet<String> modules = new HashSet<String>();
   private long maxSize;
   private int maxCount;

   /**
    * props holds the connection properties under lower-case keys without underscores. A Logfile of
    * "dir/name.log" is written as "dir/name.log", or "dir/name-2.log" and so on if that name is
    * taken; a name not ending in ".log" gets ".log" appended.
    */
   public static ConnectionLog open(Map<String, String> props) throws CodedException {
      ConnectionLog l = new ConnectionLog();
      String logfile = props.get("logfile");
      if (logfile == null || logfile.trim().length() == 0) {
         // With no file, isEnabled is always false for this log.
         return l;
      }

      // Verbosity defaults to 1; an unset MaxLogFileCount (-1) keeps every file.
      l.verbosity = PlatformUtil.parseInt(props.get("verbosity"), 1);
      l.maxCount = PlatformUtil.parseInt(props.get("maxlogfilecount"), -1);
      l.maxSize = toSize(props.get("maxlogfilesize"));
      String mods = props.get("logmodules");
      // Empty entries, as in "a;;b", are skipped; module names are compared lower-case.
      for (String m : (mods == null ? "" : mods).split(";")) {
         if (m.trim().length() > 0) {
            l.modules.add(m.trim().toLowerCase());
         }
      }

      File f = new File(logfile.trim());
      String name = f.getName();
      // A ".log" ending in any case is dropped here; the current file is later found by adding
      // ".log" back.
      l.stem = name.toLowerCase().endsWith(".log") ? name.substring(0, name.length() - 4) : name;
      l.file = new FileLogger(null);
      // A bare file name logs to the working directory.
      l.file.setFileName(f.getParent() == null ? "." : f.getParent());
      l.file.setFileNamePattern(l.stem);
      l.file.setEnabled(true);
      l.file.openLogFile();
      // Once the first file is open, a failed write or roll-over does not fail the connection.
      l.file.setIgnoreErrors(true);
      l.prune();
      return l;
   }

   /** Whether a message of this level and module would be written. */
   public synchronized boolean isEnabled(int level, String module) {
      return file != null && level <= verbosity && (modules.isEmpty() || modules.contains(module.toLowerCase()));
   }

   public synchronized void log(int level, String module, String message) {
      if (!isEnabled(level, module)) {
         return;
      }

      // Size is checked before each write, so a file can pass MaxLogFileSize by one message.
      if (maxSize > 0 && new File(file.getCurrentFile() + ".log").length() >= maxSize) {
         // The new file has the date and time appended to the name.
         file.setFileNamePattern(stem + "-%Timestamp%");
         file.openLogFile();
         prune();
      }

      file.log(level, TimeUtil.formatNow("yyyy-MM-dd'T'HH:mm:ss.SSS") + " [" + level + "|" + module + "] " + message, module);
   }

   /** Writes the message, with the arguments in {0}, {1}, ..., after the source's name and label. */
   public void log(int level, LogSource source, String pattern, Object... args) {
      if (isEnabled(level, source.getModule())) {
         // Checked here as well, so the pattern is formatted only when the message will be
         // written.
         log(level, source.getModule(), source + Settings.format(pattern, args));
      }
   }

   /** As log, with the message made only when it is written. */
   public void logLazy(int level, LogSource source, Supplier<String> message) {
      if (isEnabled(level, source.getModule())) {
         log(level, source.getModule(), source + message.get());
      }
   }

   public synchronized void close() {
      // Dropping the file makes isEnabled false for every later message.
      file = null;
   }

   /**
    * Deletes the oldest of this log's own files (name.log, name-N.log, name-timestamp[-N].log), never
    * the current one, until MaxLogFileCount are left.
    */
   private void prune() {
      // Matches only this stem's files, e.g. "app.log" and "app-2.log", but not "app-old.log" or
      // "application.log".
      File[] fs = maxCount <= 0 ? null : new File(file.getLogDirectory()).listFiles((d, n) -> n.matches(Pattern.quote(stem) + "(-[0-9-]+)?\\.log"));
      if (fs == null) {
         return;
      }

      // Oldest first, by modification time.
      Arrays.sort(fs, Comparator.comparingLong(File::lastModified));
      File current = new File(file.getCurrentFile() + ".log");
      // n counts the files left; the loop stops once n reaches MaxLogFileCount, and the current
      // file is always skipped.
      for (int i = 0, n = fs.length; i < fs.length && n > maxCount; ++i) {
         if (!fs[i].getName().equals(current.getName())) {
            fs[i].delete();
            --n;
         }
      }
   }

   /** "10 MB", "100MB", "512KB", "1GB" or a number of bytes; 100 MB when unset or not understood. */
   private static long toSize(String s) {
      Matcher m = Pattern.compile("(\\d{1,15})\\s*([KMG]?)B?").matcher(s == null ? "" : s.trim().toUpperCase());
      if (!m.matches()) {
         // 100 << 20 = 104857600 bytes.
         return 100L << 20;
      }

      // The unit's place in "_KMG" is the power of 1024: "10 MB" gives 10 << 20 = 10485760, "512"
      // gives 512 bytes; "1.5GB" does not match and gives the default.
      return Long.parseLong(m.group(1)) << (10 * "_KMG".indexOf(m.group(2).length() == 0 ? "_" : m.group(2)));
   }
}
