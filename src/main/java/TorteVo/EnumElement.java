package TorteVo;

import java.util.Vector;

/**
 * Runs its body once per value: of list (split on separator, default ","), of the attribute attr,
 * or per attribute of the item item. The current row holds _value, _index and (item) _attr. A last
 * element in the body runs once after the last value.
 */
public class EnumElement extends ScriptElement {
  public EnumElement(TemplateSource node) {
    super(node);
  }

  @Override
  public void visit(ResponseContext ctx) throws ProcessingException {
    String list = value(ctx, "list", null), attr = value(ctx, "attr", null), item = value(ctx, "item", null);
    Vector names = null, values = new Vector();
    if (list != null) {
      // Pattern.quote makes the separator literal, and limit -1 keeps empty values: "a,b," gives
      // three, and "" gives one empty value.
      for (String v : list.split(java.util.regex.Pattern.quote(value(ctx, "separator", ",")), -1)) {
        values.add(v);
      }
    } else if (attr != null) {
      Vector found = ctx.values(attr);
      // An attribute that is not set leaves no values and no runs.
      if (found != null) {
        values = found;
      }
    } else if (item != null) {
      // names and values line up by index, so _attr matches _value.
      names = ctx.getItem(item).getColumnNames(null, false);
      for (Object name : names) {
        values.add(ctx.getItem(item).getString((String)name, false));
      }
    }
    RowReader row = null;
    for (int i = 0; i < values.size(); i++) {
      row = new RowReader();
      row.set("_value", values.get(i));
      // _index counts from 1.
      row.set("_index", String.valueOf(i + 1));
      if (names != null) {
        row.set("_attr", names.get(i));
      }
      runChildren(ctx, row, false);
    }
    // The last run reuses the final row, and only when there was at least one value.
    if (row != null) {
      runChildren(ctx, row, true);
    }
  }
}
