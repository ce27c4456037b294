package TorteVo;

/**
 * The soap format: the rows in a SOAP envelope's body.
 */
public class SoapFormatter extends XmlFormatter {
  public SoapFormatter() {
    // items sits inside soap:Body, so the closing tags come in reverse order.
    super("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><items>", "item", "</items></soap:Body></soap:Envelope>");
  }
}
