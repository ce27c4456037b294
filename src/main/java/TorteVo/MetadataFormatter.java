package TorteVo;

/**
 * The dsmetadata format: the rows as items.
 */
public class MetadataFormatter extends DefaultFormatter {
}
