package TorteVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a zip or jar archive (source: its file path) into entries and extracts them under target
 * (a directory path). Subclasses choose the entry objects through addEntry.
 */
public class ArchiveReader {
    protected ArchiveCallback callback;
    /** 2 while the archive is being read. */
    protected int state;
    /**
     * Holds ArchiveEntry objects, or the subclass objects that addEntry supplies. Every reader
     * casts each element back to ArchiveEntry.
     */
    protected Vector entries = new Vector();
    protected boolean ignoreManifest;
    protected final Table table = new Table();
    /**
     * The zip file's path, read through String.valueOf.
     */
    private final Object source;
    private final Object target;
    private String encoding = "UTF-8";

    public ArchiveReader(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    public void setEncoding(String value) {
        encoding = value;
    }

    protected void raise(int code, String message) throws ArchiveException {
        throw new ArchiveException("[" + code + "] " + message, null);
    }

    protected String normalize(String s) {
        return s == null ? "" : s;
    }

    protected void addEntry() {
        entries.add(new ArchiveEntry());
    }

    /** Lists the archive: one entry per file with its name, bytes, text and time. */
    protected void readManifest() throws ArchiveException {
        entries.clear();
        state = 2;
        // Entry names are decoded with the reader's encoding, so setEncoding must be called before
        // the archive is read.
        try (ZipFile zip = new ZipFile(String.valueOf(source), Charset.forName(encoding))) {
            for (ZipEntry z : Collections.list(zip.entries())) {
                // addEntry appends the object, and the new entry is taken back as the last
                // element. This lets a subclass supply its own ArchiveEntry type.
                addEntry();
                ArchiveEntry e = (ArchiveEntry) entries.lastElement();
                e.name = z.getName();
                // Every entry is read fully into memory.
                e.data = zip.getInputStream(z).readAllBytes();
                // The text is decoded in the same encoding, so binary entries also get text.
                e.content = new String(e.data, encoding);
                e.lastModifiedTime = z.getLastModifiedTime();
            }
        } catch (IOException e) {
            // handleError always throws. An I/O failure therefore ends the listing, and the
            // entries read so far are kept.
            handleError(e);
        } finally {
            // state returns to 0 whether the read succeeds or fails.
            state = 0;
        }
    }

    protected void processEntry(int index) throws ArchiveException {
        ArchiveEntry e = (ArchiveEntry) entries.elementAt(index);
        try {
            write(e.name, e.data, e.lastModifiedTime);
        } catch (IOException x) {
            handleError(x);
        }
    }

    /** Writes replacement, in the encoding, in place of the entry's content at path under target. */
    protected void extract(String content, String replacement, long size, String path, int index, FileTime time) throws IOException {
        // content, size and index are not used. Only the replacement is written, encoded in the
        // reader's encoding.
        write(path, replacement.getBytes(encoding), time);
    }

    private void write(String path, byte[] data, FileTime time) throws IOException {
        File f = new File(String.valueOf(target), path);
        // A path ending in '/' is a directory entry: the directory is created and nothing is
        // written.
        if (path.endsWith("/")) {
            f.mkdirs();
            return;
        }
        // Parent directories are created first, so nested entries can be written in any order.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        // The time is set after the write, because writing the file would change its time.
        if (time != null) {
            Files.setLastModifiedTime(f.toPath(), time);
        }
    }

    public void reset() throws ArchiveException {
        entries.clear();
        ignoreManifest = false;
        state = 0;
    }

    protected void handleError(IOException e) throws ArchiveException {
        throw new ArchiveException(e.getMessage(), e);
    }

    /** The archive's directory: each entry's path and size. */
    class Table {
        long getSize(int index) {
            return getEntry(index).data.length;
        }

        ArchiveEntry getEntry(int index) {
            return (ArchiveEntry) entries.elementAt(index);
        }
    }
}
