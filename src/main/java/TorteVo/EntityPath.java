package TorteVo;

/**
 * Implements a simple named path.
 * 
 * 
 */
public final class EntityPath extends PathBase {

    private PathNode node;
    private final String name;
    private final boolean optional;
    private final String alias;

    /**
     * Constructs a path that has a name and node.
     * 
     * @param relationship
     * @param name
     */
    public EntityPath(Relationship relationship, String name) {
        this(null, new PathNode(relationship, name));
    }

    /**
     * Constructs a path that has a name and no node.
     * 
     * @param name
     */
    public EntityPath(String name) {
        this(name, null);
    }

    /**
     * Constructs a path that has a node and no name.
     * 
     * @param node
     */
    public EntityPath(PathNode node) {
        this(null, node);
    }

    /**
     * Constructs a path that has a name and a node.
     * 
     * @param node
     */
    public EntityPath(String name, PathNode node) {
        this(name, false, node);
    }
    
    /**
     * Constructs a path that has a name and a node.
     * 
     * @param name
     * @param optional true if the node is optional
     * @param node
     */
    public EntityPath(String name, boolean optional, PathNode node) {
        this(name, optional, node, null);
    }
    
    /**
     * Constructs a path that has a name, node, and field alias
     * 
     * @param name
     * @param optional true if the node is optional
     * @param node
     * @param alias
     */
    public EntityPath(String name, boolean optional, PathNode node, String alias) {
        super();
        this.node = node;
        this.name = name;
        this.optional = optional;
        this.alias = alias;
    }

    public boolean isOptional() {
    	return this.optional;
    }
    
    @Override
    public PathNode getNode() {
        if (this.node == null) {
            return PathNode.empty();
        }
        
        return this.node;
    }
    
    @Override
    public boolean hasNode() {
        return this.node != null;
    }
    
    public boolean hasName() {
        return this.name != null && !this.name.equals(""); //$NON-NLS-1$
    }
    
    public String getName() {
        return this.name;
    }
    
    public Object getValue() {
        if (this.node != null) {
            if (this.node.isNull()) {
                return null;
            }
            return this.node.getValue();
        }
        
        return null;
    }
    
    public String getStringValue() {
        if (this.node != null) {
            return this.node.getString(null);
        }
        
        return null;
    }
    
    public int getOrdinal() {
        if (this.node != null) {
            return this.node.getOrdinal();
        }
        
        // -99 is returned when there is no node.
        return -99;
    }
    
    public String toQueryString(QueryConfig config) {
        // Without a prefix from config, "?" is used, and it is formatted with the entity part.
        String result = Settings.valueOrDefault(config.getQueryPrefix(), "?"); //$NON-NLS-1$
        
        String entityPart = ""; //$NON-NLS-1$
        if (this.name != null && this.name.length() > 0) {
            // The first character of the name is always dropped, e.g. "/Orders" gives "Orders".
            entityPart = this.name.substring(1);
        }
        
        result = Settings.format(result, new String[] {entityPart});
        
        return result;
    }

    public void setNode(PathNode node) {
        this.node = node;
    }

    
	@Override
	public Object clone() {
		// avoid clone/copy for constants
		if ((this == EntityPath.EMPTY_PATH)
				||
				(this == EntityPath.ROOT_PATH)
				||
				(this == EntityPath.SELF_PATH)) {
			return this;
		}
		
		// The node is deep-copied; the optional flag and alias are carried over.
		EntityPath clone = new EntityPath(this.name, this.optional, null, this.alias);
		
		clone.copyFrom(this);
		
		return clone;
	}
	
	/**
	 * Returns a copy with the specified name; constants
	 * are returned unchanged.
	 * 
	 * @param name
	 * @return a new path or constant
	 */
	public EntityPath withName(String name) {
		if ((this == EntityPath.EMPTY_PATH)
				||
				(this == EntityPath.ROOT_PATH)
				||
				(this == EntityPath.SELF_PATH)) {
			return this;
		}

		EntityPath clone = new EntityPath(name, this.optional, null, this.alias);
		clone.copyFrom(this);
		
		return clone;
	}

	@Override
	protected void copyFrom(PathBase from) {
		EntityPath path = (EntityPath)from;
		
		// An empty source node leaves this path with no node.
		this.node = null;
		
		if (path.node != null) {
			this.node = (PathNode)path.node.clone();
		}
	}

	private final static EntityPath EMPTY_PATH = new EntityPath(PathNode.empty());

	public static EntityPath getEmptyPath() {
		return EntityPath.EMPTY_PATH;
	}

	private final static EntityPath ROOT_PATH = new EntityPath(PathNode.root());

	public static EntityPath getRootPath() {
		return EntityPath.ROOT_PATH;
	}

	private final static EntityPath SELF_PATH = new EntityPath(PathNode.self());

	public static EntityPath getSelfPath() {
		return EntityPath.SELF_PATH;
	}

	/**
	 * Returns the field alias assigned to this path or null if not set
	 * 
	 * @return
	 */
	public String getAlias() {
		return this.alias;
	}

}
