/*
 * Callback contract for stream events such as headers, data, open, close, requests, reads, writes,
 * pushes and cancels. Each is keyed by a string id, and every method but onStream carries an int[]
 * status argument.
 */
package TorteVo;

interface CallbackHandler {
   void onHeaders(String id, boolean last, int code, Priority priority, int[] status);

   void onData(String id, boolean last, Priority priority, int[] status);

   void onOpen(String id, Priority priority, int[] status);

   void onClose(String id, int[] status);

   void onNames(String id, String[] names, int[] status);

   void onRequest(String id, int code, int flags, Priority priority, String[] values, int[] status);

   void onFlush(String id, int[] status);

   /**
    * onRead is the only callback that returns a value.
    */
   int onRead(String id, long offset, int length, byte[] data, int[] status);

   void onWrite(String id, byte[] data, long offset, int[] status);

   void onPush(String id, String value, int code, int[] status);

   void onCancel(String id, int[] status);

   void onStream(Stream stream, boolean enabled);
}
