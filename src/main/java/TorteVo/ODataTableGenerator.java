/*
 * Builds one read-only VIEW table description for each EntitySet element in the OData service's
 * $metadata and writes each one into the DataStore. execute takes the connection from the store
 * and calls loadMetadata, which fetches and parses the EDMX once and caches it under the
 * connection's lock. It then uses elements to collect the EntitySet elements from every namespace.
 * Each view's href is the company URL, a slash and the set name. The connection's OData version
 * chooses "4" or "3" and also sets SupportGetDeleted.
 */
package TorteVo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The operation acumaticaadoListOdataViews (sys_tables of the OData and ODataV4 schemas): one
 * read-only view per entity set of the service's $metadata, with the set's URL as its href.
 */
public class ODataTableGenerator implements MetadataProvider {

  @Override
  public void execute(DataStore ds) throws ProcessingException {
    // The stored "connection" object is cast to ConnectionInfo, so it must be one.
    ConnectionInfo props = (ConnectionInfo) ds.getObject("connection");
    String hrefPrefix = ConnectionUtil.getApiClient(props).getCompanyUrl() + "/";
    boolean v4 = ConnectionUtil.isOdataV4(props);
    // elements searches the whole document tree, so the EntitySets of every container are
    // included, in document order.
    for (Element set : elements(loadMetadata(ds, props).getDocumentElement(), "EntitySet")) {
      String type = set.getAttribute("EntityType");
      String name = set.getAttribute("Name");
      // The entity attribute keeps the type name after its last dot, so "Default.Customer" gives
      // "Customer". A type with no dot stays whole, because lastIndexOf returns -1 and substring
      // starts at 0.
      new TableMeta.Builder()
          .type("VIEW")
          .name(name)
          .description(name + " is an auto-generated table.")
          .attribute("entity", type.substring(type.lastIndexOf('.') + 1))
          .attribute("other:TableHref", hrefPrefix + name)
          .attribute("other:TableKind", "EntitySet")
          .attribute("other:odataversion", v4 ? "4" : "3")
          .attribute("IsInsertable", "false")
          .attribute("IsUpdateable", "false")
          .attribute("IsDeletable", "false")
          .attribute("SupportGetDeleted", PlatformUtil.formatBoolean(v4))
          .build().writeTo(ds);
    }
  }

  /** The service's $metadata (EDMX), read once per connection. */
  static Document loadMetadata(DataStore ds, ConnectionInfo props) throws ProcessingException {
    // Callers holding the same lock wait here, so only the first one fetches the metadata and the
    // rest read the cached document.
    synchronized (props.getLock()) {
      Document doc = ConnectionStringParser.get(props.getLock(), "odata:metadata", null);
      // Null means the document has not been cached for this lock yet.
      if (doc == null) {
        String url = ConnectionUtil.getApiClient(props).getCompanyUrl() + "/$metadata";
        String text = ConnectionUtil.getApiClient(props).executeForString("GET", ConnectionUtil.buildRequestForUrl(ds, url));
        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          // Namespace awareness is needed because elements matches by local name, which a DOM
          // built without it does not set.
          factory.setNamespaceAware(true);
          doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
          // Any parse or setup error becomes a ProcessingException, and the put below is skipped,
          // so the next call fetches again.
          throw ErrorUtil.create("The $metadata of the OData service could not be read: " + PlatformUtil.toText(e));
        }
        ConnectionStringParser.put(props.getLock(), "odata:metadata", doc);
      }
      return doc;
    }
  }

  /** The elements of that local name (any namespace) under parent. */
  static List<Element> elements(Element parent, String name) {
    List<Element> list = new ArrayList<>();
    // The "*" namespace matches the EDMX elements whichever namespace URI they use.
    NodeList nodes = parent.getElementsByTagNameNS("*", name);
    for (int i = 0; i < nodes.getLength(); i++) {
      // The NodeList is copied into a List so that callers can loop over it with for-each.
      list.add((Element) nodes.item(i));
    }
    return list;
  }

  @Override
  public String getName() {
    return "acumaticaadoListOdataViews";
  }
}
