package TorteVo;

/**
 * The phone format: the rows as items.
 */
public class PhoneFormatter extends DefaultFormatter {
}
