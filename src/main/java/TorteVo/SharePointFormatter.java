package TorteVo;

/**
 * The sharepoint format: the rows as items.
 */
public class SharePointFormatter extends DefaultFormatter {
}
