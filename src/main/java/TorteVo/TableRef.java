package TorteVo;

import java.util.ArrayList;

/**
 * A <code>TableRef</code> refers to a table in the source data. This table 
 * may be physical, e.g., PRODUCTS, or logical, e.g., a derived table created 
 * with joins or table expressions.
 * 
 */
public final class TableRef implements DeepCopyable, Traversable {
    /**
     * The catalog name.
     */
    private final String catalog;

    /**
     * The schema name.
     */
    private final String schema;

    /**
     * The table name.
     */
    private final String name;

    /**
     * The alias.
     */
    private final String alias;

    /**
     * Joins for this <code>TableRef</code>.
     */
    private final JoinClause join;

    /**
     * The parent <code>TableRef</code>. The parent may be either a parent 
     * TableRef in a join or TableRef in a cross apply.
     */
    private final TableRef parent;

    /**
     * An AS table expression. 
     */
    private final SubQueryNode subQuery;

    /**
     * A pivot or unpivot clause
     */
    private final FilterGroup pivot;

    /**
     * An optional table valued function.
     */
    private final TvfSpec tvf;

    /**
     * Arguments for a table valued function, if present.
     */
    private final TvfArgs tvfArgs;

    /**
     * Each of the three table parts, which may be null.
     */
    private final String[] parts;

    /**
     * The depth in the tree for this reference.
     */
    private int depth;

    /**
     * Storage for the computed metadata for this table.
     */
    private TableMeta meta;

    /**
     * The original object the entity was copied from.
     */
    private DeepCopyable source;

    /**
     * Initializes a new instance of the <code>TableRef</code> class.
     * 
     * @param builder the initializing <code>TableRefBuilder</code> class instance.
     */
    private TableRef(TableRefBuilder builder) {
        this.parts = builder.parts;
        this.catalog = builder.catalog;
        this.schema = builder.schema;
        this.name = builder.name;
        this.alias = builder.alias;
        this.pivot = builder.pivot;
        this.join = builder.join;
        this.parent = builder.parent;
        this.subQuery = builder.subQuery;
        this.tvf = builder.tvf;
        this.tvfArgs = builder.tvfArgs;
        this.depth = builder.depth;
        this.meta = builder.meta;
        this.source = builder.source;
    }

    public static TableRef of(String alias) {
        return new TableRefBuilder("____").withAlias(alias).build();
    }

    @Override
    public Object clone() {
        return new TableRefBuilder(name).withParts(parts).withAlias(alias)
                .withJoin(join != null ? (JoinClause)join.clone() : null)
                .withParent(parent != null ? (TableRef)parent.clone() : null)
                .withSubQuery(subQuery != null ? (SubQueryNode)subQuery.clone() : null).withDepth(depth).withPivot(pivot != null ? (FilterGroup)pivot.clone() : null).withTvf(tvf)
                .withTvfArgs(tvfArgs).withMeta(meta).withSource(source != null ? (DeepCopyable)source.clone() : null).build();
    }

    /**
     * Gets the catalog name.
     * 
     * @return the catalog name.
     */
    public String getCatalog() {
        return catalog;
    }

    /**
     * Gets the schema name.
     * 
     * @return the schema name.
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Gets the name
     * 
     * @return the table name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the alias.
     * 
     * @return the alias.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Gets the join clause for this table, if any.
     * 
     * @return the join clause for this table, if any.
     */
    public JoinClause getJoin() {
        return join;
    }

    /**
     * Gets the parent table reference.
     * 
     * @return the parent table reference.
     */
    public TableRef getParent() {
        return parent;
    }

    /**
     * Gets the table expression for this table reference, if any.
     * 
     * @return the table expression for this table reference, if any.
     */
    public SubQueryNode getSubQuery() {
        return subQuery;
    }

    /**
     * Gets the pivot clause for this table reference, if any.
     * 
     * @return the pivot clause for this table reference, if any.
     */
    public FilterGroup getPivot() {
        return pivot;
    }

    /**
     * Gets the qualified name.
     * 
     * @return the qualified name.
     */
    public String qualifiedName() {
        return qualifiedName('\u0000');
    }

    /**
     * Gets the qualified name, quoting it with the given character.
     * 
     * @param quoteChar the quoting character.
     * @return the qualified name.
     */
    public String qualifiedName(char quoteChar) {
        return qualifiedName(quoteChar, quoteChar);
    }

    /**
     * Gets the qualified name, quoting it separately with the given the leading 
     * and trailing quote characters.
     * 
     * @param lead the leading quote character.
     * @param tail the trailing quote character.
     * @return the qualified name.
     */
    public String qualifiedName(char lead, char tail) {
        if (catalog == null && schema == null) {
            return bareName(lead, tail);
        }

        // Build the qualified table name, which may include quoting.
        ArrayList list = new ArrayList();

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                StringBuilder sb = new StringBuilder();
                if (!PlatformUtil.isEmpty(parts[i])) {
                    if (lead != '\u0000') {
                        sb.append(lead);
                    }

                    sb.append(parts[i]);

                    if (tail != '\u0000') {
                        sb.append(tail);
                    }
                }

                if (i < 3) {
                    // Add the part.
                    list.add(sb.toString());
                } else {
                    // Insert extra parts at the front so that the name comes last.
                    list.add(i - 3, sb.toString());
                }
            }
        }

        // Return the qualified name.
        return PlatformUtil.join(".", list);
    }

    /**
     * Gets the bare name.
     * 
     * @return the bare name.
     */
    private String bareName(char lead, char tail) {
        if (lead != '\u0000') {
            return tail != '\u0000' ? lead + name + tail : lead + name;
        } else {
            return name;
        }
    }

    /**
     * Gets the effective name, which is the alias if there is one and the 
     * name is not kept, otherwise the name.
     * 
     * @return the effective name.
     */
    public String getEffectiveName() {
        String name = getName();

        if (!NamePolicy.keepsName(name) && alias != null) {
            name = alias;
        }

        return name;
    }

    /**
     * Gets each part of the qualified table name as an array. Each part may be null.  For
     * example, the part array for "catalog"."schema"."table" would be:
     * 
     * Part 0: catalog
     * 
     * Part 1: schema
     * 
     * Part 2: table
     * 
     * @return the qualified parts of the table name.
     */
    public String[] getParts() {
        return parts;
    }

    /**
     * Gets the root table reference.
     * 
     * @return the root table reference.
     */
    public TableRef getRoot() {
        if (parent != null) {
            return parent.getRoot();
        } else if (subQuery != null) {
            TableRef root = subQuery.getTableRef();

            if (root != null) {
                return root.getRoot();
            }
        }

        return this;
    }

    /**
     * Gets the <code>TvfSpec</code>, which is the table-valued function call for the <code>TableRef</code>,
     * if it exists, or null otherwise.
     * 
     * @return the table-valued function specification for the <code>TableRef</code>.
     */
    public TvfSpec getTvf() {
        return tvf;
    }

    /**
     * Gets the arguments for a table valued function, if a table valued function is present.
     * 
     * @return the arguments for a table valued function, if a table valued function is present.
     */
    public TvfArgs getTvfArgs() {
        return tvfArgs;
    }

    /**
     * Gets the metadata for the <code>TableRef</code>.
     * 
     * @return the metadata for the <code>TableRef</code>.
     */
    public TableMeta getMeta() {
        return meta;
    }

    /**
     * Accepts a <code>TableVisitor</code> for the <code>TableRef</code> and calls the logic implemented the 
     * visitor for this class.
     * 
     * @param visitor to accept.
     * @throws Exception
     */
    public void accept(TableVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    /**
     * Determines if the <code>TableRef</code> has a SubQuery or not.
     * 
     * @return true if the <code>TableRef</code> has a SubQuery, and false otherwise.
     */
    public boolean hasSubQuery() {
        return subQuery != null;
    }
    
    /**
     * Determines if the <code>TableRef</code> has a parent or not.
     * 
     * @return true if the <code>TableRef</code> has a parent, and false otherwise.
     */
    public boolean hasParent() {
        return parent != null;
    }

    /**
     * Determines if the <code>TableRef</code> has a pivot or not.
     * 
     * @return true if the <code>TableRef</code> has a pivot, and false otherwise.
     */
    public boolean hasPivot() {
        return pivot != null;
    }

    /**
     * Determines if the <code>TableRef</code> is a simple entity or not.
     * 
     * @return true if the <code>TableRef</code> is a simple entity, and false otherwise.
     */
    public boolean isSimple() {
        return !hasSubQuery() && !hasParent() && !hasJoin();
    }

    /**
     * Determines if the <code>TableRef</code> is the placeholder table.
     * 
     * @return true if the <code>TableRef</code> is a placeholder, and false otherwise.
     */
    public boolean isPlaceholder() {
        return PlatformUtil.equalsIgnoreCase(name, "____");
    }

    /**
     * Determines if the <code>TableRef</code> is a join or not.
     * 
     * @return true if the <code>TableRef</code> is a join, and false otherwise.
     */
    public boolean hasJoin() {
        return getJoin() != null;
    }

    /**
     * Determines if the <code>TableRef</code> has a table-valued function.
     * 
     * @return true if the <code>TableRef</code> has a table-valued function, and false otherwise.
     */
    public boolean hasTvf() {
        return tvf != null;
    }

    /**
     * Determines if the <code>TableRef</code> is aliased.
     * 
     * @return true for aliased tables.
     */
    public boolean isAliased() {
        boolean aliased = (getName() == null && getAlias() != null);

        if (!aliased) {
            aliased = (getName() != null && getAlias() != null && !getName().equals(getAlias()));
        }

        return aliased;
    }

    /**
     * Creates a <code>TableRefBuilder</code> class instance for the given 
     * correlation name, which can be a table name or table alias.
     * 
     * @param corrName the correlation name for which to create a new builder.
     * @return the <code>TableRefBuilder</code> for the given table reference.
     */
    public static TableRefBuilder builder(String corrName) {
        return new TableRefBuilder(corrName);
    }

    /**
     * Creates a <code>TableRefBuilder</code> class instance that wraps and 
     * copies all of the information of the input table reference.
     * 
     * @param tableRef the <code>TableRef</code> table reference to copy.
     * @return the <code>TableRefBuilder</code> for the given table reference.
     */

    public static TableRefBuilder copyBuilder(TableRef tableRef) {
        return new TableRefBuilder(tableRef);
    }

    /**
     * Creates a <code>TableRefBuilder</code> class instance with the given 
     * catalog, schema, and name properties.
     * 
     * @param catalog the optional catalog name.
     * @param schema the optional schema name.
     * @param name the table name.
     * @return the <code>TableRefBuilder</code> for the given table reference.
     */
    public static TableRefBuilder builderWith(String catalog, String schema, String name) {
        return new TableRefBuilder(catalog, schema, name);
    }

    /**
     * Creates a <code>NestedQueryBuilder</code> for the given <code>SubQueryNode</code>.
     * 
     * @param node the <code>SubQueryNode</code> from which to build a <code>NestedQueryBuilder</code> instance.
     * @return the <code>NestedQueryBuilder</code> class instance.
     */
    public static NestedQueryBuilder nestedQueryBuilder(SubQueryNode node) {
        return new NestedQueryBuilder(node);
    }

    /**
     * Creates a <code>NestedJoinBuilder</code> for the given <code>TableRef</code>.
     * 
     * @param source the <code>TableRef</code> from which to build a <code>NestedJoinBuilder</code> instance.
     * @return the <code>NestedJoinBuilder</code> class instance.
     */
    public static NestedJoinBuilder nestedJoinBuilder(TableRef source) {
        return new NestedJoinBuilder(source);
    }

    /**
     * Builder for a nested query. The <code>TableRef</code> for the nested 
     * query wraps the given sub-query.  For example, the query: 
     *  
     *  <pre>
     * Select T.* from (Select T1.name from T1) T;
     *  </pre> 
     * produces a <code>TableRef</code> for (Select T1.name from T1).
     */
    public static final class NestedQueryBuilder {
        /**
         * The alias.
         */
        private String alias = null;

        /**
         * Query for a nested query.
         */
        private final SubQueryNode query;

        /**
         * Initializes a new instance of the <code>NestedQueryBuilder</code> class. 
         * 
         * @param query the initializing query.
         */
        public NestedQueryBuilder(SubQueryNode query) {
            this.query = query;
        }

        /**
         * Sets the alias for the <code>NestedQueryBuilder</code>.
         * 
         * @param alias the alias that corresponds for the nested table.
         * @return the <code>NestedQueryBuilder</code> class. 
         */
        public NestedQueryBuilder withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        /**
         * Builds the <code>TableRef</code> class. 
         * 
         * @return the <code>TableRef</code> class instance.
         */
        public TableRef build() {
            return new TableRefBuilder("NESTED_QUERY").withAlias(alias).withSubQuery(query).build();
        }
    }

    /**
     * Builder for a nested join. The <code>TableRef</code> for the nested 
     * join wraps the given table reference as its parent.
     * 
     */
    public static final class NestedJoinBuilder {
        /**
         * The alias.
         */
        private String alias = null;

        /**
         * The wrapped table reference.
         */
        private final TableRef source;

        /**
         * Initializes a new instance of the <code>NestedJoinBuilder</code> class. 
         * 
         * @param source the <code>TableRef</code> from which to build a <code>NestedJoinBuilder</code> instance.
         */
        public NestedJoinBuilder(TableRef source) {
            this.source = source;
        }

        /**
         * Sets the alias for the <code>NestedJoinBuilder</code>.
         * 
         * @param alias the new alias for the <code>NestedJoinBuilder</code>.
         * @return the <code>NestedJoinBuilder</code> class instance. 
         */
        public NestedJoinBuilder withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        /**
         * Builds the <code>TableRef</code> class for the nested join table.
         * 
         * @return the <code>TableRef</code> class instance which corresponds
         *         to the nested join.
         */
        public TableRef build() {
            return new TableRefBuilder("NESTED_JOIN").withAlias(alias).withParent(source).build();
        }
    }

    /**
     * Builder for a <code>TableRef</code>. 
     * 
     */
    public static final class TableRefBuilder {
        /**
         * The table name.
         */
        private String name;

        /**
         * The alias
         */
        private String alias = null;

        /**
         * The pivot clause for the table reference.
         */
        private FilterGroup pivot = null;

        /**
         * The catalog.
         */
        private String catalog = null;

        /**
         * The schema.
         */
        private String schema = null;

        /**
         * The join clause for the table reference.
         */
        private JoinClause join = null;

        /**
         * The parent table reference in a join or cross apply reference.
         */
        private TableRef parent = null;

        /**
         * The subquery referenced by the table reference.
         */
        private SubQueryNode subQuery = null;

        /**
         * The TVF referenced by the table reference.
         */
        private TvfSpec tvf = null;

        /**
         * The optional arguments TVF referenced by the table reference.
         */
        private TvfArgs tvfArgs = null;

        /**
         * The table parts array.
         */
        private String[] parts = null;

        /**
         * The depth in the tree for this reference.
         */
        private int depth = -1;

        /**
         * Storage for metadata for a table reference.
         */
        private TableMeta meta = null;

        /**
         * The original object from which the entity was created.
         */
        private DeepCopyable source = null;

        /**
         * Initializes a new instance of the <code>TableRefBuilder</code> class. 
         * 
         * @param name The name for the builder.
         */
        public TableRefBuilder(String name) {
            this.name = name;
        }

        /**
         * Initializes a new instance of the <code>TableRefBuilder</code> class with a table's catalog, schema,
         * and name.
         * 
         * @param catalog the initializing catalog name.
         * @param schema the initializing schema name.
         * @param name the initializing table name.
         */
        public TableRefBuilder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        /**
         * Initializes a new instance of the <code>TableRefBuilder</code> class with an existing <code>TableRef</code>.
         * 
         * @param tableRef the table reference to construct the new <code>TableRefBuilder</code> class instance from.
         */
        public TableRefBuilder(TableRef tableRef) {
            this.name = tableRef.getName();
            this.alias = tableRef.getAlias();
            this.pivot = tableRef.getPivot();
            this.catalog = tableRef.getCatalog();
            this.schema = tableRef.getSchema();
            this.join = tableRef.getJoin();
            this.parent = tableRef.getParent();
            this.subQuery = tableRef.getSubQuery();
            this.tvf = tableRef.getTvf();
            this.tvfArgs = tableRef.getTvfArgs();
            this.parts = tableRef.getParts();
            this.depth = tableRef.depth;
            this.meta = tableRef.meta;
            this.source = tableRef.source;
        }

        /**
         * Sets the name for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param name the new name to use for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets the alias for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param alias the new alias to use for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        /**
         * Sets the pivot for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param pivot the pivot clause to use for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withPivot(FilterGroup pivot) {
            this.pivot = pivot;
            return this;
        }

        /**
         * Sets the catalog for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param catalog the catalog name.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withCatalog(String catalog) {
            this.catalog = catalog;
            return this;
        }

        /**
         * Sets the schema for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param schema the schema name.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withSchema(String schema) {
            this.schema = schema;
            return this;
        }

        /**
         * Sets the join for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param join the new join for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withJoin(JoinClause join) {
            this.join = join;
            return this;
        }

        /**
         * Sets the parent for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param parent the parent table reference for the nested table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withParent(TableRef parent) {
            this.parent = parent;
            return this;
        }

        /**
         * Sets the sub-query for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param query the AS table expression for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withSubQuery(SubQueryNode query) {
            this.subQuery = query;
            return this;
        }

        /**
         * Sets a table-valued function for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param tvf the table-valued function specification for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withTvf(TvfSpec tvf) {
            this.tvf = tvf;
            return this;
        }

        /**
         * Sets optional arguments for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param tvfArgs the table-valued function arguments for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withTvfArgs(TvfArgs tvfArgs) {
            this.tvfArgs = tvfArgs;
            return this;
        }

        /**
         * Sets the array of qualified name components for the new TableRef instance.
         * 
         * @param parts An array containing parts of a qualified table name.
         * 
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withParts(String[] parts) {
            this.parts = parts;
            return this;
        }

        /**
         * Sets the depth for the new <code>TableRefBuilder</code> class instance.
         * 
         * @param depth the depth in the tree for the table reference.
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withDepth(int depth) {
            this.depth = depth;
            return this;
        }

        /**
         * Sets the metadata for the table reference.
         * 
         * @param meta the new metadata for the table reference.
         * 
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withMeta(TableMeta meta) {
            this.meta = meta;
            return this;
        }

        /**
         * Sets the source entity for a <code>TableRefBuilder</code>
         * 
         * @param source the source object from which to copy on clone.
         * 
         * @return the <code>TableRefBuilder</code> class instance.
         */
        public TableRefBuilder withSource(DeepCopyable source) {
            this.source = source;
            return this;
        }

        /**
         * Builds the new <code>TableRef</code> class instance.
         * 
         * @return the new <code>TableRef</code> class instance.
         */
        public TableRef build() {
            // Attempt to derive the qualified table name if it is not available.
            if (parts == null) {
                parts = new String[] { catalog, schema, name, };
            } else {
                // A copy, so that the TableRef the parts came from keeps its own.
                parts = parts.clone();
                catalog = PlatformUtil.coalesce(catalog, parts[0]);
                parts[0] = catalog;

                schema = PlatformUtil.coalesce(schema, parts[1]);
                parts[1] = schema;

                parts[2] = name;
            }

            // Create a default alias when one does not exist.
            if (alias == null) {
                alias = name;
            }

            return new TableRef(this);
        }
    }
}
