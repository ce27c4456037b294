/*
 * Uploads one file as an attachment of a record by a PUT. The source is either a local file or a
 * stream held in the store, and the name comes from FileName or else the local file's name. The
 * target URL is the request's base URL plus the entity, each comma-separated key value, "files"
 * and the name. The call is made through the connection's API client, and a single status row is
 * pushed once it returns without error.
 */
package TorteVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The CreateAttachment procedure: PUTs LocalFile (or else the Content stream) to
 * url + TopLevelEntity/key1/key2.../files/FileName (FileName defaults to LocalFile's name) and writes a status row.
 */
public class AttachmentUploader implements MetadataProvider {
  @Override
  public String getName() {
    return "CreateAttachment";
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    String localFile = store.getString("LocalFile");
    Object content = store.getObject("stream:content");
    // FileName wins when given. Otherwise the name is the last segment of LocalFile, or null when
    // only Content is supplied.
    String fileName = Settings.valueOrDefault(store.getString("FileName"), localFile == null ? null : new File(localFile).getName());
    if (PlatformUtil.isEmpty(localFile) && content == null) {
      throw ErrorUtil.create("CreateAttachment needs the input LocalFile or Content.");
    }
    // With LocalFile present the name is never empty, so this check only fires for a Content
    // upload with no FileName.
    if (PlatformUtil.isEmpty(fileName)) {
      throw ErrorUtil.create("CreateAttachment needs the input FileName when the file comes from Content.");
    }
    RequestParams request = ConnectionUtil.buildRequest(store);
    // For example, TopLevelEntity "StockItem", KeyValues "A1,B2" and FileName "p.png" add the
    // segments StockItem/A1/B2/files/p.png.
    UrlBuilder url = new UrlBuilder(request.get("url")).addSegments(new String[] {store.getString("TopLevelEntity")})
        .addSegments(PlatformUtil.split(store.getString("KeyValues"), true, ",")).addSegments(new String[] {"files", fileName});
    if (!PlatformUtil.isEmpty(localFile)) {
      // Disk access is checked before the file is opened, and only when a local file is read.
      connection.checkAccess("diskio", "CreateAttachment");
    }
    // A file opened here is closed here; the caller's stream is left open.
    try (InputStream file = PlatformUtil.isEmpty(localFile) ? null : new FileInputStream(localFile)) {
      AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
      // When both sources are given, the local file is uploaded and Content is ignored.
      HttpCall call = client.createUploadCall(request, url.toString(), file != null ? file : (InputStream) content);
      client.execute("put", call, request);
    } catch (IOException e) {
      throw ErrorUtil.wrap(e);
    }
    // Reached only if the PUT did not throw, so the status row reports success.
    store.setOutput("Status", "Attachment is created successfully");
    store.pushRow();
  }
}
