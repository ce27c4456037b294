/*
 * Name with an optional value. hasValue tells a name-only entry from one given a value, even a
 * null value, and clone keeps that distinction.
 */
package TorteVo;

public final class NamedValue implements DeepCopyable {
    private String name;
    private String value;

    private boolean hasValue;

    public NamedValue(String name) {
       this.name = name;
       value = null;
       hasValue = false;
    }

    public NamedValue(String name, String value) {
       this.name = name;
       this.value = value;
       hasValue = true;
    }

    public String getName() {
       return name;
    }

    public String getValue() {
       return value;
    }

    public boolean hasValue() {
       return hasValue;
    }

    @Override
    public Object clone() {
       return hasValue ? new NamedValue(name, value) : new NamedValue(name);
    }

}
