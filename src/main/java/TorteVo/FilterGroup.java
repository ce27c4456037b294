/*
 * Holds a named filter group with an optional alias, a primary expression list and an optional
 * secondary expression list. clone copies both lists through their own clone and keeps a null list
 * null, while the name and alias strings are shared.
 */
package TorteVo;

public class FilterGroup implements DeepCopyable
{
	private final NodeList<Expression> secondary;
	private final NodeList<Expression> primary;
	private final String name;
	private final String alias;

	public FilterGroup(String name, NodeList<Expression> primary)
	{
		// The short form leaves alias and secondary null, so callers of getAlias and getSecondary
		// must handle null.
		this(name, null, primary, null);
	}

	public FilterGroup(String name, String alias, NodeList<Expression> primary, NodeList<Expression> secondary)
	{
		this.name = name;
		this.alias = alias;
		this.primary = primary;
		this.secondary = secondary;
	}

	public NodeList<Expression> getSecondary()
	{
		return this.secondary;
	}

	public NodeList<Expression> getPrimary()
	{
		return this.primary;
	}

	public String getAlias()
	{
		return this.alias;
	}

	public String getName()
	{
		return this.name;
	}

	@Override
	public Object clone()
	{
		return new FilterGroup(
			this.name,
			this.alias,
			(this.primary == null) ? null : this.primary.clone(),
			(this.secondary == null) ? null : this.secondary.clone());
	}
}
