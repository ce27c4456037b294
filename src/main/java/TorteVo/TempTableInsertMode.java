/*
 * Loads rows into a target table through an intermediate temporary table. insertRows runs three
 * separate transactions while holding the provider's lock. createTempTable drops and recreates the
 * temporary table. The rows are then inserted into it through a prepared statement, or through a
 * bulk copy object fed by addBatch and executeBatch when the provider offers one. loadTargetTable
 * then drops, truncates or alters the target and copies or renames the temporary table into place.
 * Each phase records the auto-commit state first and restores it afterwards, and a failure rolls
 * that phase back before the error is logged and rethrown.
 */
package TorteVo;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * pendingRows is used only while the inherited bulkCopy object is set; otherwise batching falls
 * through to InsertMode.
 */
class TempTableInsertMode extends InsertMode {

   // rows buffered for the bulk copy path
   private Vector<Vector> pendingRows;

   public TempTableInsertMode(DriverBase provider, WriterSettings settings, int mode) {
      super(provider, settings, mode);
   }

   /**
    * Returns the result of the temporary-table insert, or a new InsertResult when none was
    * produced; the prepared statement is closed on every exit path once it exists.
    */
   @Override
   public InsertResult insertRows(RowSource rows, TableRef table, FieldRef[] columns, Integer[] mapping, InsertOptions options) throws Exception {
      PreparedStatement statement = null;
      String suffix = options.tempTableSuffix;
      // An empty suffix option falls back to a fixed default; the underscore and suffix make the
      // temporary name always differ from the target's own name.
      if (PlatformUtil.isEmpty(suffix)) {
         suffix = "acme_d_temp";
      }

      String tempName = null;
      // Example: table Orders with suffix tmp gives Orders_tmp, and with schema dbo it gives
      // dbo_Orders_tmp; the temporary table keeps the target's catalog and schema.
      if (PlatformUtil.isEmpty(table.getSchema())) {
         tempName = table.getName() + "_" + suffix;
      } else {
         tempName = table.getSchema() + "_" + table.getName() + "_" + suffix;
      }

      TableRef tempTable = TableRef.builderWith(table.getCatalog(), table.getSchema(), tempName).build();
      InsertResult result = null;

      try {
         if (this.logger != null) {
            this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Begin to transfer rows into the table {0}.", table.qualifiedName('[', ']'));
         }

         // Other code that synchronizes on the same provider lock waits until all three phases
         // have finished.
         Object lock = this.provider.getLock();
         synchronized (lock) {
            boolean autoCommit = this.provider.getAutoCommit();

            try {
               TableOperations.beginTransaction(this.provider, true, options.transactionMode, this.logger);
               // createTempTable may return a different reference than it was given, and the rest
               // of the method uses the returned table.
               tempTable = this.createTempTable(table, tempTable, columns, true, options);
               TableOperations.commitTransaction(this.provider, true, options.transactionMode, this.logger);
            } catch (Exception createError) {
               TableOperations.rollbackTransaction(this.provider, true, options.transactionMode, this.logger, createError);
               throw createError;
            } finally {
               TableOperations.restoreAutoCommit(this.provider, autoCommit);
            }

            // The statement is prepared against the temporary table, not the target.
            statement = this.prepareInsert(tempTable, columns, mapping, options);
            InsertOptions batchOptions = options.copy();
            // Only the copy passed to executeInsert gets this clamp: a negative batch size becomes
            // 0, while the other phases keep using options.
            if (batchOptions.batchSize < 0) {
               batchOptions.batchSize = 0;
            }

            // When the provider returns a bulk copy object, addBatch buffers rows and executeBatch
            // writes them through it instead of the prepared statement; a null keeps the plain
            // batch path.
            this.bulkCopy = this.provider.createBulkCopy(options.bulkCopyMode, options.bulkCopyOptions);
            if (this.bulkCopy != null) {
               this.bulkCopy.setDestination(tempTable);
               this.bulkCopy.setColumnMappings(TableOperations.mapColumns(columns, mapping));
               if (this.logger != null) {
                  this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Use the BulkCopy mode to insert data to temporary table {0}", this.bulkCopy.getDestinationName());
               }
            }

            boolean savedAutoCommit = this.provider.getAutoCommit();

            try {
               TableOperations.beginTransaction(this.provider, false, options.transactionMode, this.logger);

               try {
                  // beginInsert and endInsert bracket the insert, and endInsert runs even if
                  // executeInsert throws, before the rollback below.
                  this.provider.beginInsert(tempTable, options);
                  result = this.executeInsert(statement, rows, columns, mapping, batchOptions);
               } finally {
                  this.provider.endInsert(tempTable, options);
               }

               TableOperations.commitTransaction(this.provider, false, options.transactionMode, this.logger);
            } catch (Exception insertError) {
               TableOperations.rollbackTransaction(this.provider, false, options.transactionMode, this.logger, insertError);
               throw insertError;
            } finally {
               TableOperations.restoreAutoCommit(this.provider, savedAutoCommit);
            }

            if (this.logger != null) {
               this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the temporary table {1}", result == null ? "0" : result.rowCount + "", tempTable.qualifiedName('[', ']'));
            }

            // Each phase reads auto-commit just before starting its own transaction and restores
            // that value in its finally.
            savedAutoCommit = this.provider.getAutoCommit();

            try {
               TableOperations.beginTransaction(this.provider, true, options.transactionMode, this.logger);
               // The target is checked against the row source's columns, not against the mapped
               // columns passed to this method.
               this.loadTargetTable(tempTable, table, rows.getColumns(), options);
               if (this.logger != null) {
                  // The count logged here is the temporary-table insert count; loadTargetTable
                  // returns nothing about how many rows it moved.
                  this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "{0} row(s) is inserted into the table {1}.", result == null ? "0" : result.rowCount + "", table.qualifiedName('[', ']'));
               }

               if (tempTable != null) {
                  try {
                     // The existence check guards the drop, since after loadTargetTable renames
                     // the temporary table it may no longer exist under this name.
                     if (TableOperations.tableExists(this.provider, tempTable)) {
                        TableOperations.dropTable(this.provider, tempTable);
                     }

                     if (this.logger != null) {
                        this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "The temporary table {0} is deleted.", tempTable.qualifiedName('[', ']'));
                     }
                  } catch (Exception dropError) {
                     final TableRef droppedTable = tempTable;
                     if (this.logger != null) {
                        this.logger.logLazy(2, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), () -> {
                           return Settings.format("Unable to delete the temporary table: {0}. Error: {1}", new Object[]{droppedTable.qualifiedName('[', ']'), PlatformUtil.toText(dropError)});
                        });
                     }
                  }
               }

               TableOperations.commitTransaction(this.provider, true, options.transactionMode, this.logger);
            } catch (Exception loadError) {
               TableOperations.rollbackTransaction(this.provider, true, options.transactionMode, this.logger, loadError);
               throw loadError;
            } finally {
               TableOperations.restoreAutoCommit(this.provider, savedAutoCommit);
            }
         }
      } catch (Exception error) {
         // An error from any phase passes through here and is logged once more before being
         // rethrown unchanged.
         if (this.logger != null) {
            this.logger.logLazy(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), () -> {
               return "Unable to transfer rows. " + PlatformUtil.toText(error);
            });
         }

         throw error;
      } finally {
         if (statement != null) {
            statement.close();
         }
      }

      if (result == null) {
         result = new InsertResult();
      }

      return result;
   }

   @Override
   protected String buildInsertSql(TableRef table, FieldRef[] columns, Integer[] mapping, InsertOptions options) throws Exception {
      ColumnValueList values = new ColumnValueList();

      for (int i = 0; i < columns.length; ++i) {
         if (mapping[i] != -1) {
            ColumnAssignment assignment = new ColumnAssignment(columns[mapping[i]].getName(), new ParameterReference("@p" + (i + 1)));
            values.add(assignment);
         }
      }

      InsertStatement insert = new InsertStatement(null);
      insert.setTable(table);
      insert.setValues(values);
      return this.provider.toSql(insert);
   }

   /**
    * Bulk mode turns all buffered rows into a row set shaped by the bulk copy's columns and writes
    * it in one call. It reports that many rows and empties the buffer; with nothing buffered it
    * returns a new result without writing.
    */
   @Override
   protected InsertResult executeBatch(PreparedStatement statement) throws Exception {
      if (this.bulkCopy == null) {
         return super.executeBatch(statement);
      } else {
         InsertResult result = new InsertResult();
         if (this.pendingRows != null && this.pendingRows.size() > 0) {
            RowSource rowSet = (new RowSetBuilder(this.provider.connectionContext, null)).load(this.bulkCopy.getColumns(), this.pendingRows).build();
            RowSetReader reader = new RowSetReader(rowSet, this.provider.connectionContext);
            this.bulkCopy.writeRows(reader);
            result.rowCount = this.pendingRows.size();
            this.pendingRows.clear();
         }

         return result;
      }
   }

   /**
    * Bulk mode copies each value array into its own Vector and appends it to pendingRows, which is
    * created on first use; nothing is written until executeBatch runs.
    */
   @Override
   protected void addBatch(PreparedStatement statement, Object[] values, int[] types) throws Exception {
      if (this.bulkCopy == null) {
         super.addBatch(statement, values, types);
      } else {
         if (this.pendingRows == null) {
            this.pendingRows = new Vector();
         }

         Vector row = new Vector();

         for (int i = 0; i < values.length; ++i) {
            row.add(values[i]);
         }

         this.pendingRows.add(row);
      }
   }

   /**
    * Returns the table reference that later steps must use. An existing table of that name is
    * dropped first, and a failed drop is only logged, so creation is still attempted.
    */
   private TableRef createTempTable(TableRef source, TableRef tempTable, FieldRef[] columns, boolean dropExisting, InsertOptions options) throws Exception {
      if (dropExisting) {
         try {
            if (TableOperations.tableExists(this.provider, tempTable)) {
               TableOperations.dropTable(this.provider, tempTable);
            }

            if (this.logger != null) {
               this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "The temporary table {0} was dropped.", tempTable.qualifiedName('[', ']'));
            }
         } catch (Exception error) {
            if (this.logger != null) {
               this.logger.log(2, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Unable to drop the temporary table {0}.", tempTable.qualifiedName('[', ']'));
            }
         }
      }

      // The provider copies the source structure only when copyStructure is set and mode 1 and
      // flag 1 are not both present; in every other case the table is built from columns.
      if (this.tableHelper.settings.copyStructure && (!options.hasMode(1) || !options.hasFlag(1))) {
         tempTable = this.provider.createTempTable(source, tempTable, true, options);
      } else {
         this.tableHelper.createTable(tempTable, columns, options);
      }

      if (this.logger != null) {
         this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "The temporary table {0} was created.", tempTable.qualifiedName('[', ']'));
      }

      return tempTable;
   }

   /**
    * Moves the temporary table's rows into target. A target that has columns is kept and receives
    * a copy of the rows, unless mode 1 and flag 1 are both set, in which case it is dropped. A
    * missing or dropped target is replaced by renaming the temporary table.
    */
   private void loadTargetTable(TableRef tempTable, TableRef target, FieldRef[] columns, InsertOptions options) throws Exception {
      FieldRef[] existingColumns = null;

      try {
         existingColumns = this.provider.getColumns(target.getCatalog(), target.getSchema(), target.getName(), (String) null);
      } catch (Exception error) {
         // a failed lookup is treated as a missing table
      }

      // An empty column list counts as a missing table, the same as a failed lookup.
      boolean targetExists = existingColumns != null && existingColumns.length > 0;
      boolean keepTarget = targetExists;
      if (targetExists) {
         // Mode 1 with flag 1 drops the target so the rename below replaces it; mode 2 with flag 1
         // truncates it so the copy lands in an empty table.
         if (options.hasMode(1) && options.hasFlag(1)) {
            TableOperations.dropTable(this.provider, target);
            keepTarget = false;
            if (this.logger != null) {
               this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Drop table {0}", target.qualifiedName('[', ']'));
            }
         } else if (options.hasMode(2) && options.hasFlag(1)) {
            TableOperations.truncateTable(this.provider, target);
            if (this.logger != null) {
               this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Truncate table {0}", target.qualifiedName('[', ']'));
            }
         }
      }

      if (keepTarget) {
         // With mode 1, updateSchema receives the target, the incoming columns and the columns
         // just read, before rows are copied.
         if (options.hasMode(1)) {
            this.tableHelper.updateSchema(target, columns, existingColumns, options);
         }

         if (this.logger != null) {
            this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Ensure the schema for the table {0}", target.qualifiedName('[', ']'));
         }

         TableOperations.copyRows(this.provider, tempTable, target);
         if (this.logger != null) {
            this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Copy table rows from table {0} to {1}", tempTable.qualifiedName('[', ']'), target.qualifiedName('[', ']'));
         }
      } else {
         // Rename is used when no target remains, so the temporary table itself becomes the
         // target.
         TableOperations.renameTable(this.provider, tempTable, target);
         if (this.logger != null) {
            this.logger.log(5, LogSource.INSERT.withName(this.provider.getProviderName()).withLabel("[Insert Temporary Table Mode]"), "Rename table {0} to {1}", tempTable.qualifiedName('[', ']'), target.qualifiedName('[', ']'));
         }
      }

   }

}
