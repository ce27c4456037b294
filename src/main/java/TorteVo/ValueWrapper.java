/*
 * An expression holding an SqlValue, reported as never constant and of any type. clone wraps a
 * clone of the inner value in a new wrapper.
 */
package TorteVo;

public final class ValueWrapper extends Expression {

	private final SqlValue inner;

	public ValueWrapper(SqlValue inner) {
		this.inner = inner;
	}

	/**
	 * The inner value.
	 */
	public SqlValue getInner() {
		return inner;
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public SqlType getType() {
		return SqlType.anyType();
	}

	@Override
	public Object clone() {
		return new ValueWrapper((SqlValue) inner.clone());
	}

	/**
	 * The only state is the final inner field, which the constructor sets.
	 */
	@Override
	protected void copyTo(Expression c) {
		// Do nothing.
	}

}
