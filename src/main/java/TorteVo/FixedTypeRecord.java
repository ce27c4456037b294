package TorteVo;

/**
 * A record whose size is set to 4 on creation.
 */
public class FixedTypeRecord extends Pair {
    public FixedTypeRecord(Object key, Object value) {
        super(key, value);

        setSize(4);
    }
}
