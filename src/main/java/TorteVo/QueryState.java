package TorteVo;

/**
 * Stores current state of query so that it can be cached and reused.
 * 
 * 
 */
public class QueryState implements Cloneable {

    // True if query has cached data.
    private boolean hasValue;
    
    /**
     * Every key starts at -1, meaning no position.
     */
    private long currentKey;
    
    private long lastKey;
    
    private long firstKey;
    
    private long seekKey;
    
    private RowBuffer rowCache = new RowBuffer();
    
    private RowBuffer keyCache = new RowBuffer();
    
    private RowBuffer indexCache = new RowBuffer();
    
    /**
     * Creates a new query state object. 
     */
    public QueryState() {
    	this.reset();
    }

    /**
     * The constructor and reset() leave the state the same: no value, all keys -1, all buffers
     * empty.
     */
    public void reset() {
        this.hasValue = false;
        this.currentKey = -1;
        this.lastKey = -1;
        this.firstKey = -1;
        this.seekKey = -1;
        this.rowCache.clear();
        this.keyCache.clear();
        this.indexCache.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
    	// shallow copy
        return super.clone();
    }
}
