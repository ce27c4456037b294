package TorteVo;

import java.io.IOException;
import java.io.OutputStream;

/** Writes a schema script's text (UTF-8) to a file. */
public class FileSchemaWriter {
  /** Writes content to path (mode as in FileStreams.openOutput; the flag is not used). */
  public static void writeFile(DataStore store, String content, String path, int mode, boolean flag) throws ProcessingException {
    // The stream is closed on both paths; a write or close failure is rethrown with the code
    // "error".
    try (OutputStream out = FileStreams.openOutput(store, path, mode)) {
      out.write(Settings.toBytes(content));
    } catch (IOException e) {
      throw ErrorUtil.wrap(e);
    }
  }
}
