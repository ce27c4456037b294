package TorteVo;

/**
 * Receives status reports as a message together with a code, a source, or both.
 */
public interface StatusReporter {
   void report(int code, String message);

   void report(String source, String message, int code);

   void report(String source, String message);
}
