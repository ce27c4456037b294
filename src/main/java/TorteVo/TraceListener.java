package TorteVo;

/**
 * Receives every message of TraceLogger.
 */
interface TraceListener {
   void log(String message, Object[] args);
}
