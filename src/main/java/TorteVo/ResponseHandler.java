package TorteVo;

import java.util.Hashtable;

/** Receives a response: its status, headers (lower-case names) and body. */
public interface ResponseHandler {
  void handleResponse(int statusCode, Hashtable headers, String body);
}
