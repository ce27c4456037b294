/*
 * Presents the MetadataStore API, but each override keeps no store state of its own. Each one
 * calls context.getStore() anew and passes its arguments through unchanged, returning that store's
 * result and letting its ProcessingException escape. Because the store is looked up on every call,
 * replacing the context's store redirects later calls without rebuilding this object. Methods of
 * MetadataStore not overridden here still act on this object's inherited state, so any call that
 * must reach the shared store needs its own override.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Store that forwards every call to the store of a response context.
 */
public class DelegatingStore extends MetadataStore {

	/**
	 * Set once by the constructor. A null context makes every overridden method throw
	 * NullPointerException when it calls getStore().
	 */
	private ResponseContext context = null;

	String	separator = "_";

	public DelegatingStore(ResponseContext context) {
		this.context = context;
	}

	@Override
	public void addGroupProperty(String group, String property) {
		context.getStore().addGroupProperty(group, property);
	}

	@Override
	public void merge(MetadataStore store) {
		context.getStore().merge(store);
	}

	@Override
	public void addRequiredProperty(String group, String property)
			throws ProcessingException {
		context.getStore().addRequiredProperty(group, property);
	}

	@Override
	public void removeGroup(String group) throws ProcessingException {
		context.getStore().removeGroup(group);
	}

	@Override
	public void clear() {
		context.getStore().clear();
	}

	@Override
	public MetadataStore getGroup(String group, boolean ensure) throws ProcessingException {
		// The group returned is the context store's own object, not wrapped in a DelegatingStore,
		// so calls on it bypass this class.
		return context.getStore().getGroup(group, ensure);
	}

	@Override
	public void addStore(MetadataStore storeItem, boolean ensure)
			throws ProcessingException {
		context.getStore().addStore(storeItem, ensure);
	}

	@Override
	public String getValue(String group, boolean unquote) throws ProcessingException {
		return context.getStore().getValue(group, unquote);
	}

    @Override
    public String getValueAt(String group, boolean unquote,int index) throws  ProcessingException {
	    return context.getStore().getValueAt(group,unquote,index);
    }


    @Override
	public int getIntValue(String group, boolean unquote)
			throws ProcessingException {
		return context.getStore().getIntValue(group, unquote);
	}

	@Override
	public Vector getValues(String group, boolean ensure) {
		// Vectors and maps come straight from the context's store; this class copies none of them.
		return context.getStore().getValues(group, ensure);
	}

	@Override
	public String getFirstValue(String group, boolean ensure) {
		return context.getStore().getFirstValue(group, ensure);
	}

	@Override
	public ArrayList getGroupNames() {
		return context.getStore().getGroupNames();
	}

	@Override
	public String getAttribute(String group) {
		return context.getStore().getAttribute(group);
	}

	@Override
	public HashMap getAttributes() {
		return context.getStore().getAttributes();
	}

	@Override
	public Vector getAttributeValues(String attKey, boolean trim) {
		return context.getStore().getAttributeValues(attKey, trim);
	}

	@Override
	public void setAttribute(String attKey, String value) throws ProcessingException {
		context.getStore().setAttribute(attKey, value);
	}

	@Override
	public boolean hasAttribute(String attKey, String value) {
		return context.getStore().hasAttribute(attKey, value);
	}

	@Override
	public void addAttribute(String attName, String value) throws ProcessingException {
		context.getStore().addAttribute(attName, value);
	}

	@Override
	public void putAttribute(String attName, String value) {
		context.getStore().putAttribute(attName, value);
	}

	@Override
	public void setSubGroups(String groupName, Vector subGroups) {
		context.getStore().setSubGroups(groupName, subGroups);
	}
}
