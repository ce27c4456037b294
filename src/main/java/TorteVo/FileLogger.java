/*
 * Writes log text and raw byte ranges to files and forwards the same bytes to a LogListener.
 * openLogFile expands fileName into a directory and fileNamePattern into a unique base name, which
 * it stores in currentFile. Each write then appends to currentFile plus a suffix such as ".log".
 * Until openLogFile succeeds, currentFile is empty and writes reach only the listener. The lock is
 * static, so name selection runs one logger at a time across all instances, and ignoreErrors turns
 * opening and writing failures into silent returns.
 */
package TorteVo;

import java.io.File;
import java.io.FileOutputStream;

class FileLogger implements LogWriter {
   /**
    * Also used by the %Timestamp% tag, with a resolution of milliseconds.
    */
   public static String timestamp() {
      return TimeUtil.formatNow("yyyy-MM-dd-HH-mm-ss-SSS");
   }

   private String currentFile = "";
   private String logDirectory = "";
   private String fileName = "";
   private boolean enabled = false;
   /**
    * A null or empty pattern falls back to this same default when a file is opened.
    */
   private String fileNamePattern = "%Timestamp%";
   private boolean overwrite = false;
   private LogListener target = null;
   private static Object LOCK = new Object();
   private boolean ignoreErrors = false;
   private static String prefix = "";
   private static int counter = 0;

   public FileLogger(LogListener listener) {
      target = listener;
   }

   public void clearCurrentFile() {
      currentFile = "";
   }

   public boolean hasCurrentFile() {
      return !currentFile.equals("");
   }

   public boolean isFileNameEmpty() {
      return fileName.length() == 0;
   }

   public boolean isIgnoreErrors() {
      return ignoreErrors;
   }

   public void setIgnoreErrors(boolean ignoreErrors) {
      this.ignoreErrors = ignoreErrors;
   }

   public String getCurrentFile() {
      return currentFile;
   }

   public String getLogDirectory() {
      // Before a file is opened, this returns the unexpanded fileName, which holds the directory
      // pattern; afterwards it returns the expanded directory.
      return hasCurrentFile() ? logDirectory : fileName;
   }

   public String getFileName() {
      return fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public String getFileNamePattern() {
      return fileNamePattern;
   }

   public void setFileNamePattern(String fileNamePattern) {
      this.fileNamePattern = fileNamePattern;
   }

   public boolean isOverwrite() {
      return overwrite;
   }

   public void setOverwrite(boolean overwrite) {
      this.overwrite = overwrite;
   }

   public void writeString(String subName, String pb) throws CodedException {
      // Null or empty text writes nothing. Otherwise the bytes go to the file and to the listener,
      // and leading and trailing line breaks are trimmed for the listener only.
      if (pb != null && pb.length() != 0) {
         byte[] bf = ByteUtil.getBytes(pb);
         appendBytes(subName, bf, 0, bf.length);
         sendToFeed(subName, bf, 0, bf.length, true);
      }
   }

   public void writeBytes(String subName, byte[] bf) throws CodedException {
      writeRange(subName, bf, 0, bf.length);
   }

   public void writeRange(String subName, byte[] bf, int lofs, int ln) throws CodedException {
      // Nothing is written for a null buffer, an offset outside it or a non-positive length; a
      // length past the end is clipped to the bytes available.
      if (bf != null && lofs >= 0 && lofs < bf.length && ln > 0) {
         int toWrite = Math.min(bf.length - lofs, ln);
         if (toWrite <= 0) {
            return;
         }
         appendBytes(subName, bf, lofs, toWrite);
         sendToFeed(subName, bf, lofs, toWrite, false);
      }
   }

   public void openLogFile() throws CodedException {
      // fileName is used as the directory and may contain % tags.
      logDirectory = expandPattern(target, fileName);
      String logDir = logDirectory;
      try {
         File canon = new File(logDir);
         // The canonical path plus a trailing separator lets the base name be appended directly.
         logDir = canon.getCanonicalPath();
         if (!logDir.endsWith("" + File.separatorChar)) {
            logDir = logDir + File.separatorChar;
         }

         File logDirFile = new File(logDir);
         logDirFile.mkdirs();
      } catch (Exception e) {
         if (ignoreErrors) {
            return;
         }

         throw new CodedException(701, "Cannot create log directory \"" + logDir + "\": " + CodedException.describe(e));
      }

      String pattern = fileNamePattern;
      if (pattern == null || pattern.length() <= 0) {
         pattern = "%Timestamp%";
      }

      String logFileBasename = logDir + expandPattern(target, pattern);
      synchronized(LOCK) {
         File logFile = new File(logFileBasename + (".log"));

         try {
            // If base.log is taken, suffixes -2 through -2000 are tried. For example, with run.log
            // and run-2.log present, run-3.log is created and currentFile becomes run-3.
            // createNewFile reserves the name, so the file exists once chosen.
            if (logFile.exists() || !logFile.createNewFile()) {
               boolean found = false;

               int i;
               File nextFile;
               for(i = 2; i <= 2000; ++i) {
                  nextFile = new File(logFileBasename + ("-" + i + ".log"));
                  if (!nextFile.exists() && nextFile.createNewFile()) {
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  if (ignoreErrors) {
                     return;
                  }

                  throw new CodedException(701, "Cannot create log file in directory \"" + logDir + "\": access denied or too many duplicate logs detected.");
               }

               logFileBasename = logFileBasename + ("-" + i);
            }
         } catch (Exception e) {
            if (ignoreErrors) {
               return;
            }

            throw new CodedException(701, "Cannot create log file in directory \"" + logDir + "\": " + CodedException.describe(e));
         }
      }

      // currentFile holds the base name without ".log"; each writer adds its own suffix.
      currentFile = logFileBasename;
      if (overwrite) {
         try {
            File logFile = new File(currentFile + ".log");
            logFile.delete();
         } catch (Exception e) {
         }
      }

   }

   private String expandPattern(LogListener listener, String pattern) {
      // Null and one-character patterns are returned as they are, since no tag fits in them.
      if (pattern != null && pattern.length() > 1) {
         StringBuffer sb = new StringBuffer();
         StringBuffer nameBuffer = new StringBuffer();
         boolean inTag = false;
         int pOffs = 0;
         char[] ch = pattern.toCharArray();

         // Text between two percent signs is a tag. Timestamp, Date and Date:<format> use the
         // current time, and other names go to the listener; e.g. "%Date%" gives the day as
         // yyyy-MM-dd.
         while(pOffs < ch.length) {
            char c = ch[pOffs];
            if (!inTag) {
               if (c == '%') {
                  inTag = true;
               } else {
                  sb.append(c);
               }
            } else if (c == '%') {
               inTag = false;
               String tagName = nameBuffer.toString();
               nameBuffer.setLength(0);
               if (tagName.equalsIgnoreCase("Timestamp")) {
                  sb.append(timestamp());
               } else if (tagName.equalsIgnoreCase("Date")) {
                  sb.append(TimeUtil.formatNow("yyyy-MM-dd"));
               } else if (tagName.toLowerCase().startsWith("date:")) {
                  tagName = tagName.substring("Date:".length());
                  sb.append(TimeUtil.formatNow(tagName));
               } else if (listener == null || !listener.resolveVariable(sb, tagName)) {
                  sb.append('%' + tagName);
                  inTag = true;
               }
            } else {
               nameBuffer.append(c);
            }

            ++pOffs;
         }

         // An unterminated tag at the end is restored as written, e.g. "log%abc" stays "log%abc".
         if (inTag) {
            sb.append('%');
         }

         if (nameBuffer.length() > 0) {
            sb.append(nameBuffer.toString());
         }

         return sb.toString();
      } else {
         return pattern;
      }
   }

   private String toUpperExtension(String pSubName) {
      // The listener gets the suffix without a leading dot and in upper case, e.g. ".log" becomes
      // "LOG".
      return pSubName.startsWith(".") ? pSubName.substring(1).toUpperCase() : pSubName.toUpperCase();
   }

   private void appendBytes(String subName, byte[] bf, int lofs, int ln) {
      // Each call opens the file in append mode and closes it afterwards, so no handle is kept
      // between writes. With no current file, nothing is written.
      if (currentFile.length() != 0) {
         FileOutputStream fos = null;

         try {
            fos = new FileOutputStream(currentFile + subName, true);
            fos.write(bf, lofs, ln);
         } catch (Exception e) {
            if (ignoreErrors) {
               return;
            }

            throw new CodedException(701, "Unable to write log file " + currentFile + ": " + CodedException.describe(e));
         } finally {
            if (fos != null) {
               try {
                  fos.close();
               } catch (Exception e) {
               }
            }

         }

      }
   }

   private void sendToFeed(String subName, byte[] bf, int lofs, int ln, boolean pTrim) {
      if (target != null) {
         if (pTrim) {
            // Two-byte line-break pairs are stripped from both ends, and a buffer holding only
            // line breaks is not sent at all.
            while(ln >= 2 && bf[lofs] == CommonConstants.LINE_BREAK[0] && bf[lofs + 1] == CommonConstants.LINE_BREAK[1]) {
               lofs += 2;
               ln -= 2;
            }

            while(ln >= 2 && bf[lofs + ln - 2] == CommonConstants.LINE_BREAK[0] && bf[lofs + ln - 1] == CommonConstants.LINE_BREAK[1]) {
               ln -= 2;
            }

            if (ln <= 0) {
               return;
            }
         }

         byte[] subBuf;
         // The whole buffer is passed as it is; a sub-range is copied so the listener receives
         // exactly the written bytes.
         if (lofs == 0 && ln == bf.length) {
            subBuf = bf;
         } else {
            subBuf = new byte[ln];
            System.arraycopy(bf, lofs, subBuf, 0, ln);
         }

         target.onLogData(toUpperExtension(subName), subBuf);
      }
   }

   @Override
   public void writeDat(String subName, byte[] bf, int lofs, int ln) {
      // The ".dat" prefix goes before subName, so ".in" writes to currentFile + ".dat.in" and
      // reaches the listener as "DAT.IN".
      writeRange(".dat" + subName, bf, lofs, ln);
   }

   @Override
   public void write(String subName, byte[] bf, int lofs, int ln) {
      writeRange(subName, bf, lofs, ln);
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public int getLevel() {
      return enabled ? 3 : 1;
   }

   @Override
   public void log(int level, String msg, String shortTag) {
      if (enabled) {
         // The level and shortTag arguments are not used. A message not already ending in a
         // newline gets CRLF appended, then goes through writeString to the .log file.
         if (!msg.endsWith("\n")) {
            msg = msg + "\r\n";
         }

         writeString(".log", ByteUtil.toLogData(msg));
      }
   }
}
