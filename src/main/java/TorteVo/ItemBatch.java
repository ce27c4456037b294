/*
 * Pairs a count with a NodeList of ColumnRef items, both fixed at construction; the one-argument
 * constructor supplies a new empty list.
 */
package TorteVo;

public class ItemBatch {
   private final int count;
   private final NodeList<ColumnRef> items;

   public ItemBatch(int count) {
      this(count, new NodeList<ColumnRef>());
   }

   public ItemBatch(int count, NodeList<ColumnRef> items) {
      this.count = count;
      this.items = items;
   }

   public int getCount() {
      return this.count;
   }

   public NodeList<ColumnRef> getItems() {
      return this.items;
   }
}
