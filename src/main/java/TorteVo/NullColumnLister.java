/*
 * Builds a comma-separated list of the names of projected columns whose value counts as null.
 * These are every expression column, plus each entity-reference column whose entity or entity
 * value is null.
 */
package TorteVo;

import java.util.Iterator;

public class NullColumnLister {
   public String collectNullColumnNames(ColumnSet list) throws SchemaException {
      StringBuffer buffer = new StringBuffer(200);
      // Any other ColumnSet type yields an empty string.
      if (list instanceof ProjectionColumns) {
         Iterator columnIterator = ((ProjectionColumns)list).getColumns().iterator();

         while(columnIterator.hasNext()) {
            ColumnRef column = (ColumnRef)columnIterator.next();
            boolean isNull = false;
            if (column.isExpression()) {
               isNull = true;
            } else if (column.isEntityRef()) {
               EntityPath ref = (EntityPath)column.getEntity();
               if (ref == null || ref.getValue() == null) {
                  isNull = true;
               }
            }

            if (isNull) {
               // A comma goes before every name but the first, giving e.g. a,b,c.
               if (buffer.length() > 0) {
                  buffer.append(",");
               }

               buffer.append(column.getName());
            }
         }
      }

      return buffer.toString();
   }
}
