package TorteVo;

/**
 * A version of the form major.minor.build.revision, e.g. an endpoint's "24.200.001" or a server's
 * build "24.204.0018". Missing parts are -1.
 */
public class EndpointVersion implements Comparable<EndpointVersion> {
  private final int[] parts;

  public EndpointVersion(int major, int minor, int build, int revision) {
    parts = new int[] {major, minor, build, revision};
  }

  /** The version in text, or null when it is empty or not numbers separated by dots. */
  public static EndpointVersion parse(String text) {
    // Accepts one to four dot-separated numbers after trimming; "1.", signs or letters give null.
    if (text == null || !text.trim().matches("\\d+(\\.\\d+){0,3}")) {
      return null;
    }
    String[] s = text.trim().split("\\.");
    // Parts not given stay -1, so "24.200" sorts before "24.200.0".
    int[] p = {-1, -1, -1, -1};
    for (int i = 0; i < s.length; i++) {
      p[i] = Integer.parseInt(s[i]);
    }
    return new EndpointVersion(p[0], p[1], p[2], p[3]);
  }

  public int getMajorVersion() {
    return parts[0];
  }

  @Override
  public int compareTo(EndpointVersion other) {
    // The first differing part decides, from major to revision.
    for (int i = 0; i < 4; i++) {
      if (parts[i] != other.parts[i]) {
        return Integer.compare(parts[i], other.parts[i]);
      }
    }
    return 0;
  }
}
