package TorteVo;

/**
 * The odata format: an Atom feed.
 */
public class ODataFormatter extends AtomFormatter {
}
