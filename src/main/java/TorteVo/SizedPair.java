package TorteVo;

public class SizedPair extends Pair {
    /**
     * Initializes a new instance of the <code>SizedPair</code> class with the given key and value.
     */
    public SizedPair(Object key, Object value) {
        super(key, value);
        // Every pair built this way gets a fixed size of 5, whatever its key and value.
        setSize(5);
    }
}
