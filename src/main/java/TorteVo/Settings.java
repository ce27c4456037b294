package TorteVo;

import java.io.File;
import java.util.Locale;

/**
 * Shared static helpers.
 */
final class Settings {
    private Settings() {
    }

    public static String lowerCase(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** The absolute path with "." and ".." resolved. */
    public static String normalizePath(String path) {
        return new File(path).toPath().toAbsolutePath().normalize().toString();
    }
}
