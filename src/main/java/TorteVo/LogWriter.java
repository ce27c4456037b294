package TorteVo;

/**
 * A log target that takes byte ranges under a sub-name and leveled messages.
 */
interface LogWriter {
   void writeDat(String subName, byte[] bf, int lofs, int ln);

   void write(String subName, byte[] bf, int lofs, int ln);

   boolean isEnabled();

   int getLevel();

   void log(int level, String msg, String shortTag);
}
