/*
 * Appends every response body to one buffer, whatever the status code, so repeated responses
 * accumulate in arrival order.
 */
package TorteVo;

import java.util.Hashtable;

/** Keeps the body of a successful response. */
public class StringCollector implements ResponseHandler {
  private final StringBuilder buffer = new StringBuilder();

  @Override
  public void handleResponse(int statusCode, Hashtable headers, String body) {
    buffer.append(body);
  }

  public StringBuilder getBuffer() {
    return buffer;
  }
}
