package TorteVo;

/**
 * The odata_action format: an Atom feed.
 */
public class ODataActionFormatter extends AtomFormatter {
}
