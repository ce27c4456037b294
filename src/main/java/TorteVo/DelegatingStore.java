package TorteVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Store that forwards every call to the store of a response context.
 */
public class DelegatingStore extends MetadataStore {

	private ResponseContext connection = null;

	String	separator = "_";

	public DelegatingStore(ResponseContext reader) {
		connection = reader;
	}

	@Override
	public void addGroupProperty(String group, String property) {
		connection.getStore().addGroupProperty(group, property);
	}

	@Override
	public void merge(MetadataStore store) {
		connection.getStore().merge(store);
	}

	@Override
	public void addRequiredProperty(String group, String property)
			throws ProcessingException {
		connection.getStore().addRequiredProperty(group, property);
	}

	@Override
	public void removeGroup(String group) throws ProcessingException {
		connection.getStore().removeGroup(group);
	}

	@Override
	public void clear() {
		connection.getStore().clear();
	}

	@Override
	public MetadataStore getGroup(String group, boolean ensure) throws ProcessingException {
		return connection.getStore().getGroup(group, ensure);
	}

	@Override
	public void addStore(MetadataStore storeItem, boolean ensure)
			throws ProcessingException {
		connection.getStore().addStore(storeItem, ensure);
	}

	@Override
	public String getValue(String group, boolean unquote) throws ProcessingException {
		return connection.getStore().getValue(group, unquote);
	}

    @Override
    public String getValueAt(String group, boolean unquote,int index) throws  ProcessingException {
	    return connection.getStore().getValueAt(group,unquote,index);
    }


    @Override
	public int getIntValue(String group, boolean unquote)
			throws ProcessingException {
		return connection.getStore().getIntValue(group, unquote);
	}

	@Override
	public Vector getValues(String group, boolean ensure) {
		return connection.getStore().getValues(group, ensure);
	}

	@Override
	public String getFirstValue(String group, boolean ensure) {
		return connection.getStore().getFirstValue(group, ensure);
	}

	@Override
	public ArrayList getGroupNames() {
		return connection.getStore().getGroupNames();
	}

	@Override
	public String getAttribute(String group) {
		return connection.getStore().getAttribute(group);
	}

	@Override
	public HashMap getAttributes() {
		return connection.getStore().getAttributes();
	}

	@Override
	public Vector getAttributeValues(String attKey, boolean trim) {
		return connection.getStore().getAttributeValues(attKey, trim);
	}

	@Override
	public void setAttribute(String attKey, String value) throws ProcessingException {
		connection.getStore().setAttribute(attKey, value);
	}

	@Override
	public boolean hasAttribute(String attKey, String value) {
		return connection.getStore().hasAttribute(attKey, value);
	}

	@Override
	public void addAttribute(String attName, String value) throws ProcessingException {
		connection.getStore().addAttribute(attName, value);
	}

	@Override
	public void putAttribute(String attName, String value) {
		connection.getStore().putAttribute(attName, value);
	}

	@Override
	public void setSubGroups(String groupName, Vector subGroups) {
		connection.getStore().setSubGroups(groupName, subGroups);
	}
}
