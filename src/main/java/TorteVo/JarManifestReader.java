/*
 * Archive reader that tracks the text of the META-INF/MANIFEST.MF entry and can substitute its own
 * manifest when extracting. readManifest captures the existing manifest text after the base class
 * runs. setManifestContent replaces that text unless the component is busy. processEntry writes
 * the replacement for the manifest entry, unless the content is empty or ignoreManifest is set.
 * reset restores empty content and UTF-8.
 */
package TorteVo;

import java.io.IOException;

public class JarManifestReader extends ArchiveReader {
   private byte[] signature;
   private String manifestContent = "";

   /**
    * Four-byte signature built once, by the constructor.
    */
   private void initSignature() {
      this.signature = new byte[4];
      this.signature[0] = -2;
      this.signature[1] = -54;
      this.signature[2] = 0;
      this.signature[3] = 0;
   }

   public JarManifestReader(Object source, Object target) {
      super(source, target);
      this.initSignature();
      this.setEncoding("UTF-8");
      // A source that also implements ManifestCallback is kept as the callback.
      if (source instanceof ManifestCallback) {
         this.callback = (ManifestCallback)source;
      }

   }

   public String getManifestContent() {
      return this.manifestContent;
   }

   public void setManifestContent(String manifestContent) throws ArchiveException {
      // Changing the content while in state 2 first raises the busy error, code 125.
      if (this.state == 2) {
         this.raise(125, "Component is busy.");
      }

      this.manifestContent = this.normalize(manifestContent);
   }

   @Override
   protected void addEntry() {
      this.entries.add(new ArchiveEntry());
   }

   @Override
   protected void readManifest() throws ArchiveException {
      super.readManifest();
      this.manifestContent = "";

      for(int i = 0; i < this.entries.size(); ++i) {
         // Names are upper-cased so the match ignores case; a leading slash is accepted as well.
         String path = ((ArchiveEntry)this.entries.elementAt(i)).getName().toUpperCase();
         if (path.equals("META-INF/MANIFEST.MF") || path.equals("/META-INF/MANIFEST.MF")) {
            this.manifestContent = ((ArchiveEntry)this.entries.elementAt(i)).getContent();
            // Only the first matching entry is used.
            break;
         }
      }

   }

   @Override
   protected void processEntry(int index) throws ArchiveException {
      String path = ((ArchiveEntry)this.entries.elementAt(index)).getName().toUpperCase();
      // With empty replacement content, the manifest entry is handled by the base class like any
      // other.
      if ((path.equals("META-INF/MANIFEST.MF") || path.equals("/META-INF/MANIFEST.MF")) && !this.manifestContent.equals("") && !this.ignoreManifest) {
         // the manifest entry is written with the replacement content
         try {
            this.extract(((ArchiveEntry)this.entries.elementAt(index)).getContent(), this.manifestContent, this.table.getSize(index), this.table.getEntry(index).getPath(), index, ((ArchiveEntry)this.entries.elementAt(index)).getLastModifiedTime());
         } catch (IOException e) {
            this.handleError(e);
         }
      } else {
         super.processEntry(index);
      }

   }

   @Override
   public void reset() throws ArchiveException {
      super.reset();
      this.setManifestContent("");
      this.setEncoding("UTF-8");
   }
}
