package TorteVo;

import java.nio.file.attribute.FileTime;

/**
 * One file of an archive: its path, its bytes, their text in the archive's encoding, and its time.
 */
public class ArchiveEntry {
    /**
     * The defaults keep an entry usable before the reader fills it: an empty name, no bytes and
     * empty text.
     */
    String name = "";
    byte[] data = CommonConstants.EMPTY_BYTES;
    String content = "";
    FileTime lastModifiedTime;

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName.
     */
    public String getPath() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public FileTime getLastModifiedTime() {
        return lastModifiedTime;
    }
}
