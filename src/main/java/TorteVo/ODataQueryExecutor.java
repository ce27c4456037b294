/*
 * Query evaluator that pushes work down to an OData service. For each subquery on an OData table
 * it builds an ODataQueryBuilder from the table's columns and metadata, splits long column lists
 * into vertical pages, and decides which filters the builder takes. execute runs the base
 * evaluation and rethrows any error captured during setup. On completion it stores an
 * EvaluationResult carrying the builder's URL under ODATAEVALUATIONRESULT. The later hooks read
 * the queryBuilder and currentAlias that evaluateSubQuery sets.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ODataQueryExecutor extends QueryEvaluatorBase {
   /**
    * Built per OData subquery; while it is null, the filter, resolution and URL hooks take their
    * fallback paths.
    */
   protected ODataQueryBuilder queryBuilder = null;
   private TableRef currentAlias = null;
   /**
    * Holds an exception from subquery setup, because the evaluateSubQuery override declares no
    * checked exceptions.
    */
   private Exception pendingError = null;

   @Override
   public QueryResult execute(QueryContext query) throws Exception {
      // Clearing both fields keeps a builder or error from the previous query out of this one.
      this.pendingError = null;
      this.queryBuilder = null;
      QueryResult result = super.execute(query);
      if (this.pendingError != null) {
         throw this.pendingError;
      } else {
         // Only a complete result gets the URL; any other status stores nothing.
         if (result.getStatus() == ResultStatus.Complete) {
            EvaluationResult status = (new EvaluationResult.Builder()).setStatus(result.getStatus()).setMessage(this.buildResultUrl()).build();
            query.getProperties().put("ODATAEVALUATIONRESULT", status);
         }

         return result;
      }
   }

   private String buildResultUrl() throws ProcessingException {
      // Without a builder the URL is empty.
      if (this.queryBuilder == null) {
         return "";
      } else {
         TableMeta m = this.queryBuilder.getContext();
         UrlBuilder path = ConnectionUtil.getApiClient(this.connection).getCompanyUrl();
         return this.queryBuilder.buildUrl(path.toString(), m.getName(), m.get("other:TableHref"));
      }
   }

   @Override
   protected QueryResult evaluateSubQuery(SubQueryNode subQuery) {
      // A join-only subquery adds its joins as clauses and returns a None-status result whose rows
      // are the collected clauses.
      if (subQuery.isJoinOnly()) {
         Iterator joinIterator = subQuery.getJoins().iterator();

         while(joinIterator.hasNext()) {
            JoinClause j = (JoinClause)joinIterator.next();
            this.addClause(j, ClauseType.Join);
         }

         StaticResult result = new StaticResult(ResultStatus.None);
         result.setRows(this.clauses);
         return result;
      } else {
         this.currentAlias = subQuery.getTableRef();
         // Non-OData tables are left to the base evaluation, and no builder is made for them.
         if (!this.isODataTable(this.currentAlias)) {
            return super.evaluateSubQuery(subQuery);
         } else {
            try {
               String tableName = subQuery.getTableName();
               ColumnCollection schema = ConnectionStringParser.getColumns(this.connection, tableName);
               TableMeta meta = ConnectionStringParser.findTable(this.connection, null, null, tableName, true, false);
               this.queryBuilder = new ODataQueryBuilder(schema, subQuery, meta, QueryType.SELECT);
               // Column chunking is only tried for subqueries without joins.
               if (subQuery.getJoins().isEmpty()) {
                  this.chunkUrls(subQuery.getColumns());
               }
            } catch (Exception e) {
               // rethrown from execute once the base evaluation has finished
               this.pendingError = e;
               return null;
            }

            return super.evaluateSubQuery(subQuery);
         }
      }
   }

   private void chunkUrls(NodeList<ColumnRef> columns) {
      // Length limit taken from the connection's MaxUrlLength property, 1900 when not given.
      final int maxLength = this.connection.getInt("MaxUrlLength", 1900);
      ArrayList<String> colNames = new ArrayList();
      Iterator columnIterator = columns.iterator();

      while(columnIterator.hasNext()) {
         ColumnRef column = (ColumnRef)columnIterator.next();
         colNames.add(column.getName());
      }

      // Longest names first, so the names that fit before the limit are the longest ones.
      colNames.sort(new ODataQueryExecutor.LengthComparator());
      StringBuilder columnQuery = new StringBuilder();

      for(int colCount = 0; colCount < colNames.size(); ++colCount) {
         columnQuery.append(colNames.get(colCount)).append(",");
         // Example: with a limit of 10 and names abcdef, abcd, ab, the text reaches "abcdef,abcd,"
         // (12 chars) at colCount 1, so paging starts at index 0. If the first name alone exceeds
         // the limit, the index is -1.
         if (columnQuery.length() > maxLength) {
            // the column list no longer fits into one URL: page vertically before this column
            this.addPaging(this.currentAlias, new PageRange(PageRange.Direction.Vertical, colCount - 1));
            this.setStatus(ResultStatus.Partial);
            break;
         }
      }

   }

   /**
    * Returns true when the query builder has a filter expression; otherwise all its clauses are
    * copied over and false is returned.
    */
   @Override
   protected boolean offerCondition(Expression node, ReadMode mode) {
      boolean hasFilter = false;

      try {
         if (this.queryBuilder == null) {
            return false;
         } else {
            hasFilter = this.queryBuilder.hasFilterExpression();
            if (!hasFilter) {
               this.addAllClauses();
            }

            return hasFilter;
         }
      } catch (Exception e) {
         // Any exception from the builder counts as having no filter.
         return false;
      }
   }

   @Override
   protected boolean isFilterable(Expression node) {
      // Pushdown is refused when disabled, when no builder exists yet, or for navigation_set and
      // navigation_single tables (compared ignoring case).
      if (this.pushdownEnabled && this.queryBuilder != null) {
         String type = this.queryBuilder.getContext().get("other:TableKind");
         return !PlatformUtil.equalsIgnoreCase(type, "navigation_set") && !PlatformUtil.equalsIgnoreCase(type, "navigation_single");
      } else {
         return false;
      }
   }

   /**
    * Copies every query builder clause, swapping in the replacement for expressions listed in the
    * replacement table.
    */
   protected void addAllClauses() {
      Enumeration<ClauseType> en = Collections.enumeration(this.queryBuilder.getClauses().keySet());

      while(en.hasMoreElements()) {
         ClauseType clauseType = en.nextElement();
         Iterator clauseIterator = this.queryBuilder.getClauses().get(clauseType).iterator();

         while(clauseIterator.hasNext()) {
            Object clauseData = clauseIterator.next();
            if (this.getReplacements() != null && this.getReplacements().containsKey(clauseData)) {
               this.addClause(((FieldExpr)clauseData).getReplacement(), clauseType);
            } else {
               this.addClause(clauseData, clauseType);
            }
         }
      }

   }

   @Override
   protected Object resolveExpression(FieldExpr expr, TableRef alias, String tableName) throws SchemaException {
      // Only property expressions are resolved; for other expressions, a matching alias or an
      // query builder with keys, null is returned.
      if (!(expr.getExpression() instanceof ColumnRef)) {
         return null;
      } else if (this.isAliasMatch(((ColumnRef)expr.getExpression()).getName())) {
         return null;
      } else {
         return this.queryBuilder != null && this.queryBuilder.hasKeys() ? null : super.resolveExpression(expr, alias, tableName);
      }
   }

   @Override
   protected boolean isFilterable(ColumnCollection table, FieldRef column, String alias) {
      // Filterable only when the table has an entry named by the alias and the column is non-null.
      return table.getByName(alias) != null && column != null;
   }

   @Override
   protected int getPriority(FieldExpr expr, TableRef alias, String tableName) throws ProcessingException {
      // tableName is looked up as a column of the table named by alias.
      FieldRef column = ConnectionStringParser.getColumns(this.connection, alias.getName()).getByName(tableName);
      boolean highPriority = column != null && (ConnectionUtil.isNavigation(column) || !PlatformUtil.isBlank(column.get("default")));
      // Navigation columns and columns with a non-blank default rank 20; all others rank 10,
      // including columns that are not found.
      return highPriority ? 20 : 10;
   }

   @Override
   protected void rewriteClauses(SubQueryNode node) {
      Hashtable<Object, Object> replacements = this.getReplacements();
      // Without replacements the clauses are left as they are.
      if (replacements != null) {
         List<Object> wheres = this.clauses.get(ClauseType.Where);
         this.replaceReferences(wheres, replacements);
         this.replaceReferences(this.projections, replacements);
      }
   }

   private void replaceReferences(List<Object> clauses, Hashtable<Object, Object> replacements) {
      if (clauses != null) {
         for(int i = 0; i < clauses.size(); ++i) {
            Object clause = clauses.get(i);
            if (clause instanceof FieldExpr && replacements.containsKey(clause)) {
               // Replaced in place, so each clause keeps its position in the list.
               clauses.set(i, ((FieldExpr)clause).getReplacement());
            }
         }
      }

   }

   private boolean isAliasMatch(String tableName) {
      Hashtable<Object, Object> replacements = this.getReplacements();
      // A match needs a replacement registered for the current alias; then a blank name, or the
      // alias's own name ignoring case, matches.
      if (replacements != null && replacements.get(this.currentAlias) != null) {
         return PlatformUtil.isBlank(tableName) || PlatformUtil.equalsIgnoreCase(tableName, this.currentAlias.getName());
      } else {
         return false;
      }
   }

   // Orders longer strings first.
   static class LengthComparator implements Comparator {
      private LengthComparator() {
      }

      public int compareLength(String stringA, String stringB) {
         // Example: "abc" against "ab" gives -1, so abc sorts first; List.sort is stable, so equal
         // lengths keep their order.
         return stringA.length() == stringB.length() ? 0 : (stringA.length() > stringB.length() ? -1 : 1);
      }

      @Override
      public int compare(Object objectA, Object objectB) {
         return this.compareLength((String)objectA, (String)objectB);
      }
   }
}
