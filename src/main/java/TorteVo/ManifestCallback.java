/*
 * Marker interface with no members of its own; JarManifestReader keeps a source implementing it as
 * its callback.
 */
package TorteVo;

public interface ManifestCallback extends ArchiveCallback {
}
