/*
 * Callback contract for status codes with messages and for transfer progress.
 */
package TorteVo;

public interface StatusListener {
   
   public void onStatus(int pStatus, String msg);
   public void onProgress(long pTransferedSoFar, int pPercentDone);
   

}
