/*
 * Downloads one attachment with an HTTP GET on the request's base url followed by files/ and the
 * FileId. The body goes to the DownloadTo file, to a stream the caller supplied, or to a memory
 * buffer whose bytes become the FileData output; each completed status pushes one row with a
 * Status message.
 */
package TorteVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AttachmentDownloader implements MetadataProvider {
  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo)store.getObject("connection");

    RequestParams request = ConnectionUtil.buildRequest(store);
    String fileId = store.getString("FileId");

    String fileUrl = request.get("url") + "files/" + fileId;

    ByteArrayOutputStream memoryOut = null;
    String outputFilePath = store.getString("DownloadTo");

    OutputStream out;
    // True only for a file opened here; a stream supplied by the caller is left open.
    boolean mustClose;
    if (!PlatformUtil.isEmpty(outputFilePath)) {
      // Disk access is checked before the file is opened.
      connection.checkAccess("diskio", "GetAttachment");
      out = FileStreams.openOutput(store, outputFilePath, 2);
      mustClose = true;
    } else {
      Object outputObj = store.getObject("stream:filestream");
      mustClose = false;
      if (outputObj != null) {
        out = (OutputStream)outputObj;
      } else {
        out = memoryOut = new ByteArrayOutputStream();
      }

    }

    try
    {
        AcumaticaConnection client = ConnectionUtil.getApiClient(connection);

      HttpCall call = client.createDownloadCall(request, fileUrl, out);

      client.execute("get", call, request);

      int statusCode = call.getResponse().getStatusCode();
      // A zero status is treated as no response and throws; other non-200 codes, such as 404, only
      // produce a failure Status row.
      if (statusCode == 0) {
        throw ErrorUtil.formatted("Unable to get the status of the attachment \"{0}\"", fileId);
      }

      switch (statusCode) {
      case 200:
        if (memoryOut != null) {
          byte[] fileData = memoryOut.toByteArray();
          store.setOutput("FileData", Settings.encodeBytes(fileData));
        }
        store.setOutput("Status", "Attachment is downloaded successfully");
        store.pushRow();
        break;
      default:
        store.setOutput("Status", "Failed to download attachment. Code: " + 
          String.valueOf(statusCode));
        store.pushRow();
      }

    }
    finally
    {
      // Runs even when the request throws, so a file opened here is still closed.
      if (mustClose)
        try {
          out.close();
        } catch (IOException e) {
          throw ErrorUtil.wrap(e);
        }
    }
  }

  @Override
  public String getName()
  {
    return null;
  }
}
