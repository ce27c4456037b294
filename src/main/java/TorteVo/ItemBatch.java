package TorteVo;

/**
 * Immutable pair of a count and a column list; the one-argument form starts with an empty list.
 */
public class ItemBatch {
   private final int count;
   private final ColumnList<Column> items;

   public ItemBatch(int count) {
      this(count, new ColumnList<Column>());
   }

   public ItemBatch(int count, ColumnList<Column> items) {
      this.count = count;
      this.items = items;
   }

   public int getCount() {
      return this.count;
   }

   public ColumnList<Column> getItems() {
      return this.items;
   }
}
