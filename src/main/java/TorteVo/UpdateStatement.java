/*
 * Parses and represents an SQL UPDATE against one target table. Three shapes are accepted. The
 * first is SET column=value lists with optional LIMIT, FROM and WHERE. The other two are SET
 * (columns) [=] and (columns) [=] without SET, each followed by an optional SELECT. Parsing fills
 * columns, whereClause, fromTables, limitClause and selectSource. accept walks these for a
 * TableVisitor, and clone deep-copies them. In the assignment form, each column carries its new
 * value as a ColumnExpression.
 */
package TorteVo;

public class UpdateStatement extends BaseStatement {
	private SubQueryNode selectSource;
	private NodeList<ColumnRef> columns;
	private Expression whereClause;
	private NodeList<TableRef> fromTables = new NodeList<>();
	private LimitClause limitClause;

	/**
	 * Builds an empty statement. clone uses it with a null context and then copies fields in.
	 */
	public UpdateStatement(ParseContext context) {
		super(context);
	}

	public LimitClause getLimitClause() {
		return limitClause;
	}

	/**
	 * Takes the UPDATE keyword before reading the table name. Anything after the name other than SET
	 * or the Token.OPEN_PAREN.text form is a syntax error.
	 */
	public UpdateStatement(ReaderWrapper reader, ParseContext context) throws Exception {
		super(context);
		reader.next();
		parseTableName(reader);

		Token token = reader.peek();
		if (token.matches("SET")) {
			reader.next();
			if (reader.peek().matches(Token.OPEN_PAREN.text)) {
				parseSetSelect(reader, context);
			} else {
				parseSetAssignments(reader);
				// In the assignment form, LIMIT is parsed before FROM and WHERE, or after WHERE.
				limitClause = SqlParser.parseLimit(reader, this);
				if (reader.peek().matches("FROM")) {
					reader.next();
					FromBuilder builder = new FromBuilder(null);
					SqlParser.parseFromClause(context, builder, reader);
					fromTables = builder.getTableRefs();
				}
				whereClause = SqlParser.parseWhere(reader, this);
				// LIMIT is read here only if none was found before FROM and WHERE, so at most one
				// LIMIT is stored.
				if (limitClause == null) {
					limitClause = SqlParser.parseLimit(reader, this);
				}
				SqlParser.parseTrailing(this, reader);
			}
		} else if (token.matches(Token.OPEN_PAREN.text)) {
			parseSetSelect(reader, context);
		} else {
			throw reader.createError(SqlErrors.create("Incorrect syntax near '{0}'.", new Object[] { token.text }));
		}
	}

	private void parseSetSelect(ReaderWrapper reader, ParseContext context) throws Exception {
		// Consumes the opening parenthesis that the caller only peeked at.
		reader.next();
		columns = SqlParser.parseColumns(reader, this);
		reader.expect(Token.CLOSE_PAREN.text);
		Token nextToken = reader.peek();
		if (nextToken.matches("=")) {
			reader.next();
		}

		// When a SELECT follows, its column count must equal the list's. For example, (A, B) =
		// SELECT X FROM T fails, and neither side may use *.
		if (SqlParser.isSelectKeyword(reader)) {
			selectSource = SqlParser.parseSubQuery(reader, context);
			if (selectSource.getColumns().size() != columns.size()) {
				throw reader.createError(SqlErrors.create("SQL column count does not match."));
			}

			for (int i = 0; i < columns.size(); ++i) {
				if (columns.get(i).getName().equals("*") || selectSource.getColumns().get(i).getName().equals("*")) {
					throw SqlErrors.invalid("Column name '*' cannot be used for UPDATE-SELECT query.");
				}
			}
		}
	}

	@Override
	public void accept(TableVisitor visitor) throws Exception {
		visitor.visit(this);
		visitor.visit(tableRef);
		// getColumns is used so that a statement without its own list visits the base class's
		// columns instead.
		for (ColumnRef col : getColumns()) {
			visitor.visit(col);
		}

		if (whereClause != null) {
			visitor.visit(whereClause);
		}
		if (fromTables != null) {
			for (TableRef table : fromTables) {
				visitor.visit(table);
			}
		}

		if (selectSource != null) {
			selectSource.accept(visitor);
		}

	}

	@Override
	public NodeList<ColumnRef> getColumns() {
		return columns != null ? columns : super.getColumns();
	}

	@Override
	public void setColumns(NodeList<ColumnRef> columns) {
		this.columns = columns;
	}

	@Override
	public Expression getWhereClause() {
		return whereClause;
	}

	@Override
	public void setWhereClause(Expression whereClause) {
		this.whereClause = whereClause;
	}

	@Override
	public void addWhereClause(Expression expr) {
		// Each call ANDs onto the current condition, so WHERE a=1 plus b=2 gives (a=1) AND (b=2).
		if (whereClause == null) {
			whereClause = expr;
		} else {
			whereClause = new BinaryCondition(whereClause, LogicalOperator.And, expr);
		}

	}

	public SubQueryNode getSelectSource() {
		return selectSource;
	}

	public NodeList<TableRef> getFromTables() {
		return fromTables;
	}

	public void setFromTables(NodeList<TableRef> fromTables) {
		this.fromTables = fromTables;
	}

	@Override
	public Object clone() {
		UpdateStatement stmt = new UpdateStatement((ParseContext) null);
		stmt.copyFrom(this);
		return stmt;
	}

	@Override
	protected void copyFrom(BaseStatement node) {
		super.copyFrom(node);
		UpdateStatement other = (UpdateStatement) node;
		// A deep copy, so changes to the clone do not reach this statement.
		selectSource = other.selectSource == null ? null : (SubQueryNode) other.selectSource.clone();
		columns = other.columns == null ? null : other.columns.clone();
		whereClause = other.whereClause == null ? null : (Expression) other.whereClause.clone();
		fromTables = other.fromTables == null ? null : other.fromTables.clone();
		limitClause = other.limitClause == null ? null : (LimitClause) other.limitClause.clone();
	}

	private void parseTableName(ReaderWrapper reader) throws Exception {
		TableRef tableNode = SqlParser.parseTableNode(reader, parseContext);
		// An empty name means the statement ended right after UPDATE. The stored tableRef keeps
		// only the catalog, schema and name of the parsed node.
		if (PlatformUtil.isEmpty(tableNode.getName())) {
			throw reader
					.createError(SqlErrors.create("Expected table name but statement ended prematurely."));
		} else {
			tableName = tableNode.getName();
			tableRef = TableRef.builderWith(tableNode.getCatalog(), tableNode.getSchema(), tableName).build();
		}
	}

	private void parseSetAssignments(ReaderWrapper reader) throws Exception {
		columns = new NodeList<>();

		while (true) {
			// The token is peeked before parsing so that errors can quote where the bad expression
			// started.
			Token token = reader.peek();
			Expression expr = SqlParser.parseExpression(reader, this);
			if (!(expr instanceof ComparisonExpression)
					|| !(((ComparisonExpression) expr).getLeft() instanceof ColumnExpression)) {
				throw reader.createError(
						SqlErrors.create("Expected column=value expression but found '{0}'.", new Object[] { token.text }));
			}

			if (((ComparisonExpression) expr).getOperator() != ComparisonOperator.EQUAL) {
				throw reader.createError(SqlErrors.create("Expected '=' but found '{0}'.",
						new Object[] { ((ComparisonExpression) expr).getText() }));
			}

			ComparisonExpression comparison = (ComparisonExpression) expr;
			ColumnExpression column = (ColumnExpression) comparison.getLeft();
			// Each assignment becomes a ColumnExpression holding the table, the name and the
			// right-hand side. For example, SET Qty = 2, Name = 'x' gives two entries in order,
			// and the loop ends at the first token that is not a comma.
			ColumnExpression assignment = new ColumnExpression(column.getTable(), column.getName(),
					comparison.getRight());
			columns.add(assignment);
			if (!reader.peek().matches(",")) {
				break;
			}

			reader.next();
		}

	}
}
