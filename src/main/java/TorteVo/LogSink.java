/*
 * Logging contract with one level-based method, per-level shortcuts, and start and stop lifecycle
 * calls.
 */
package TorteVo;

public interface LogSink {

   public void log(int pLevel, String pMessage);

   public void info(String message);

   public void warn(String message);

   public void error(String message);

   public void debug(String message);

   public void trace(String message);

   public void start();

   public void stop();

}
