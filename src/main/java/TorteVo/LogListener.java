package TorteVo;

/**
 * Receives what a FileLogger writes and resolves the %Tag% names of its patterns that it does not
 * know itself.
 */
interface LogListener {
   /** Appends the value of the variable to sb and returns true, or returns false if unknown. */
   boolean resolveVariable(StringBuffer sb, String name);

   void onLogData(String subName, byte[] data);
}
