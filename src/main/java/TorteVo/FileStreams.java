package TorteVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Files that the operations write. */
public class FileStreams {
  /** A new file at path (mode 2: created, or emptied if it is there), its folders made as needed. */
  public static OutputStream openOutput(DataStore store, String path, int mode) throws ProcessingException {
    // getAbsoluteFile gives a bare name like "out.txt" a parent folder, so getParentFile() is not
    // null.
    File file = new File(path).getAbsoluteFile();
    try {
      // The result of mkdirs is not checked; a folder that could not be made shows as a failure to
      // open.
      file.getParentFile().mkdirs();
      // Any mode but 2 appends to an existing file.
      return new FileOutputStream(file, mode != 2);
    } catch (IOException e) {
      throw ErrorUtil.create("The file '" + path + "' could not be opened: " + PlatformUtil.toText(e));
    }
  }
}
