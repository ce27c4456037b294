package TorteVo;

/**
 * A record whose mode is set to 4 on creation.
 */
public class FixedTypeRecord extends KeyValueRecord {
    public FixedTypeRecord(Object key, Object value) {
        super(key, value);

        setMode(4);
    }
}
