package TorteVo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A URL that path segments are appended to. Appending ends the URL without a trailing slash;
 * withTrailingSlash adds one.
 */
public class UrlBuilder {
  private String url;
  private boolean trailingSlash;

  public UrlBuilder(String url) {
    this.url = url == null ? "" : url.replaceAll("/+$", "");
  }

  public UrlBuilder copy() {
    return new UrlBuilder(url).setTrailingSlash(trailingSlash);
  }

  /** Appends the segments, URL-encoded, to this URL and returns it. */
  public UrlBuilder addSegments(String[] segments) {
    for (String s : segments) {
      url += "/" + URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }
    trailingSlash = false;
    return this;
  }

  public UrlBuilder withTrailingSlash() {
    return setTrailingSlash(true);
  }

  public UrlBuilder setTrailingSlash(boolean trailingSlash) {
    this.trailingSlash = trailingSlash;
    return this;
  }

  /** A new URL: this one with the segments appended. This one is left as it is. */
  public UrlBuilder get(String[] segments) {
    return copy().addSegments(segments);
  }

  @Override
  public String toString() {
    return trailingSlash ? url + "/" : url;
  }
}
