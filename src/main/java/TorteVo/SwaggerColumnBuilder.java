package TorteVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the schema columns using the Swagger API documentation.
 */
public class SwaggerColumnBuilder implements MetadataProvider {

	public static final String[] lastModifiedColumnNames = { "lastmodifieddatetime", "lastmodified",
			"lastmodifiedon" };

	@Override
	public void execute(DataStore store) throws ProcessingException {
		ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
		ApiDocument apiDoc = ConnectionUtil.fetchSwagger(store, connection);
		TableMeta table = null;

		table = ConnectionStringParser.findTable(connection, null, null, store.getString("TableName"), true, false);
		boolean isNestedEntity = ConnectionUtil.hasExpand(table);
		boolean isExpandable = PlatformUtil.parseBoolean(table.get("other:expandableview"), false);

		HashSet columnNames = new HashSet();

		List columnPartials = buildColumns(connection, apiDoc, table, isNestedEntity);

		boolean foundKeyColumn = addStandardColumns(store, columnPartials, columnNames, table,
				isNestedEntity, isExpandable);

		// Add read only columns for master table.
		if (isNestedEntity && foundKeyColumn) {
			addParentColumns(connection, store, table, columnNames);
		}

		// Add a pseudo column that allows pulling archived records.
		addArchivedColumn(store, columnNames, table);

		for (Iterator it = columnPartials.iterator(); it.hasNext();) {
			FieldRef.Builder col = (FieldRef.Builder) it.next();
			finishColumn(store, columnNames, table, col);
		}

		if (connection.getBoolean("IncludeCustomFields", true)) {
			new CustomFieldLoader(store, apiDoc, table, columnNames).load();
		}
	}

	/**
	 * Pre-configures any Standard type columns such as RowNumber or Id
	 */
	private static boolean addStandardColumns(DataStore store, List columnPartials, HashSet columnNames,
			TableMeta table, boolean isNestedEntity, boolean isExpandable) throws ProcessingException {
		boolean foundKeyColumn = false;

		// Fix up keys from the column list and table config.
		for (Iterator it = columnPartials.iterator(); it.hasNext();) {
			FieldRef.Builder col = (FieldRef.Builder) it.next();

			// Skip any column flagged as 'exclude'.
			if (PlatformUtil.parseBoolean(col.properties.get("other:exclude"), false)) {
				continue;
			}

			String colName = col.name;

			if (!isNestedEntity) {
				// NoteID brings in an Id key column.
				if (Settings.matches(colName, "NoteID")) {
					foundKeyColumn = true;
					col = new FieldRef.Builder().setName("Id").setDataType("string").setKey(true).setReadOnly(true)
							.setFilterable(true)
							.setProperty("other:internalcolumnname", "id").setProperty("other:getinternalcolumnname", "/id")
							.setProperty("other:includeinselect", "false").setProperty("IsStandardColumn", "true");

					finishColumn(store, columnNames, table, col);
				}
			} else {
				// In expandable master-detail views ID is not the key; RowNumber is added as the
				// key below.
				if (Settings.matches(colName, "ID") && !isExpandable) {
					foundKeyColumn = true;
					col.setKey(true);
				}
			}
		}

		// Add keys from table metadata.
		String[] keys = BusinessObjectMetadata.getKeyFields(table.getName());

		// If keys are returned from metadata, mark them now.
		if (keys != null) {
			// Metadata keys are internal keys only when no other key column was found.
			boolean makeKeyInternal = !foundKeyColumn;
			for (Iterator it = columnPartials.iterator(); it.hasNext();) {
				FieldRef.Builder col = (FieldRef.Builder) it.next();

				for (int i = 0; i < keys.length; i++) {
					if (Settings.matches(col.name, keys[i])) {
						if (makeKeyInternal) {
							col.setKey(true);
						} else {
							col.setKey(false);
						}

						col.setProperty("other:internalkey", PlatformUtil.formatBoolean(makeKeyInternal));
						col.setProperty("other:col_alternate_key", PlatformUtil.formatBoolean(!makeKeyInternal));
						col.setProperty("other:queue", String.valueOf(i));
						col.setProperty("other:col_uses_value_path", "true");
						foundKeyColumn = true;
						break;
					}
				}
			}
		}

		// Create RowNumber key for master-detail table.
		if (isNestedEntity && isExpandable) {
			// The table name must hold an underscore; the part after the first one is the parent
			// prefix of the RowNumber path.
			String[] nameParts = PlatformUtil.split(table.getName(), false, "_");

			String parentPrefix = nameParts[1];
			foundKeyColumn = true;

			FieldRef.Builder col = new FieldRef.Builder().setName("RowNumber").setDataType("integer").setKey(true)
					.setReadOnly(true).setFilterable(true)
					.setProperty("other:internalcolumnname", "CData.Id")
					.setProperty("other:getinternalcolumnname", parentPrefix + "/RowNumber")
					.setProperty("other:includeinselect", "false")
					.setProperty("IsStandardColumn", "true");

			finishColumn(store, columnNames, table, col);
		}

		return foundKeyColumn;
	}

	/**
	 * In the case where we enumerate a child table, we also add the columns of
	 * the parent table.
	 */
	private static void addParentColumns(ConnectionInfo connection, DataStore store,
			TableMeta table, HashSet columnNames) throws ProcessingException {
		// Copies inheritable columns of the parent table as read-only columns prefixed "Parent";
		// nothing happens without a parent name.
		String parentName = table.get("other:TableParentName");

		if (PlatformUtil.isEmpty(parentName))
			return;

		ColumnCollection parentTableCols = ConnectionStringParser.getColumns(connection, parentName);
		for (int i = 0; i < parentTableCols.size(); i++) {
			FieldRef parentCol = parentTableCols.get(i);

			if (!ConnectionUtil.isKeyColumn(parentCol)) {
				continue;
			}

			FieldRef.Builder parentColBuilder = new FieldRef.Builder().setName("Parent" + parentCol.getName())
					.setDataType("string").setKey(parentCol.isKey()).setReadOnly(true)
					.setFilterable(PlatformUtil.parseBoolean(parentCol.get("other:filterable"), false))
					.setSourceName(parentCol.getTableName() + "." + parentCol.getName());

			for (String key : parentCol.getPropertyNames()) {
				parentColBuilder.setProperty(key, parentCol.get(key));
			}

			// The parent's id column is exposed as ParentGUID.
			if (Settings.matches(parentCol.get("other:getinternalcolumnname"), "/id")) {
				parentColBuilder.setName("ParentGUID");
				parentColBuilder.setProperty("other:getinternalcolumnname", "id");
			}

			finishColumn(store, columnNames, table, parentColBuilder);

		}
	}

	/**
	 * Add a pseudocolumn that returns whether we pull archived records.
	 */
	private static void addArchivedColumn(DataStore store, HashSet columnNames, TableMeta table)
			throws ProcessingException {
		String thisEntityName = table.getName();

		// Only the shipment and salesorder entities get the IncludeArchived pseudo column.
		if (Settings.matches(thisEntityName, "shipment")
				|| Settings.matches(thisEntityName, "salesorder")) {
			FieldRef.Builder col = new FieldRef.Builder().setName("IncludeArchived").setDataType("bool")
					.setReadOnly(true).setFilterable(true)
					.setPseudo(true).setProperty("other:internalcolumnname", "IncludeArchived")
					.setProperty("other:entityname", thisEntityName).setProperty("other:includeinselect", "false")
					.setProperty("IsStandardColumn", "true");

			finishColumn(store, columnNames, table, col);
		}
	}

	/**
	 * Builds and returns the columns for the currently configured entity.
	 */
	private static List buildColumns(ConnectionInfo connection, ApiDocument apiDoc, TableMeta table,
			boolean isNestedEntity) throws ProcessingException {
		List list = new ArrayList();
		String tableName = table.getName();
		boolean isIncludeExpanded = ConnectionUtil.isIncludeExpanded(table);
		List entityList;
		int contractIndex = getContractVersion(connection, apiDoc);

		// A nested entity name has the form main_child; fields are collected from the main
		// definition, limited to the child entity.
		if (isNestedEntity) {
			String[] piecesMainChild = PlatformUtil.split(tableName, false, "_");
			String mainEntity = piecesMainChild[0];
			String childEntity = piecesMainChild[1];
			entityList = collectFields(connection.getLog(), apiDoc, mainEntity, "", childEntity, "", isIncludeExpanded);
		} else {
			entityList = collectFields(connection.getLog(), apiDoc, tableName, "", "", "", isIncludeExpanded);
		}

		// Sort by columnName.
		entityList.sort(new ColumnNameComparator());

		for (Iterator it = entityList.iterator(); it.hasNext();) {
			SwaggerField col = (SwaggerField) it.next();
			String colName = col.name;
			String[] colNameTokens = PlatformUtil.split(colName, false, "/");

			String sourceFieldName = colName;
			// A name with exactly two path parts takes the second part; any other name takes the
			// first.
			if (colNameTokens.length != 2) {
				sourceFieldName = colNameTokens[0];
			} else {
				sourceFieldName = colNameTokens[1];
			}

			String jsonPath = PlatformUtil.replace(col.path, "/value", "");
			boolean isReadOnly = BusinessObjectMetadata.isCostField(tableName, sourceFieldName);
			boolean isExcluded = BusinessObjectMetadata.isFieldFlagged(contractIndex, tableName, col.name);
			boolean isExpandableNestedObject = isObjectArrayField(col);
			String colDataType = resolveColumnType(col);

			FieldRef.Builder columnBuilder = new FieldRef.Builder().setName(sourceFieldName)
					.setDataType(colDataType).setReadOnly(isReadOnly)
					.setFilterable(col.filterable).setProperty("other:filterXPath", col.filterPath)
					.setProperty("other:internalcolumnname", jsonPath)
					.setProperty("other:exclude", PlatformUtil.formatBoolean(isExcluded))
					.setProperty("other:entityname", tableName).setProperty("other:schemanamespace", tableName)
					.setProperty("other:isobject", PlatformUtil.formatBoolean(isExpandableNestedObject))
					.setProperty("IsStandardColumn", "true");

			// Navigation columns are always excluded, whatever the metadata says.
			if (col.navigation) {
				columnBuilder.setProperty("other:isnavigation", "true");
				columnBuilder.setProperty("other:exclude", "true");
				columnBuilder.setProperty("other:navproperty", col.path);
			}

			list.add(columnBuilder);
		}

		return list;
	}

	/**
	 * Final stage of parsing a column inspects its configuration and fills in the
	 * rest of the data.
	 */
	static FieldRef finishColumn(DataStore store, HashSet columnNames, TableMeta table,
			FieldRef.Builder builder) throws ProcessingException {
		builder.setTableName(table.getName());

		if (Settings.matches(table.getType(), "VIEW")) {
			// Views are read-only.
			builder.setReadOnly(true);
		}

		builder.setCatalog(null);

		String columnName = builder.name;
		// Duplicate names are made unique here, so callers may pass the same name twice.
		String uniqueColName = PlatformUtil.uniqueName(columnNames, columnName, true);
		builder.setName(uniqueColName);

		// If this looks like a column that might hold the time of the last modification
		// of a row, tag it as a time stamp column so that we can filter rows by delta more easily.
		if (PlatformUtil.contains(lastModifiedColumnNames, Settings.lowerCase(builder.name), false)) {
			builder.setProperty("other:IsTimeCheckColumn", "true");
		}

		FieldRef column = builder.build();
		column.writeTo(store);

		return column;
	}

	/**
	 * Collects fields of a definition recursively: base type fields first, then arrays as child or
	 * navigation fields, references followed or turned into navigation columns; an unknown
	 * definition gives an empty list.
	 */
	private static ArrayList collectFields(ConnectionLog log, ApiDocument apiDoc, String definitionName, String path,
			String entity, String fullPath, boolean isIncludeExpanded) {
		ArrayList list = new ArrayList();
		SchemaObject model = apiDoc.getSchemas().get(definitionName);
		if (model == null) {
			return list;
		}

		// Include fields from base type.
		String pathPrefix = apiDoc.usesComponents() ? "#/components/schemas" : "#/definitions/";

		String baseTypeName = model.getReference();
		// Base types are followed only at the top call, where path is empty, so their own base
		// types are not walked.
		if (PlatformUtil.startsWith(baseTypeName, pathPrefix, true) && PlatformUtil.isEmpty(path)) {
			String name = baseTypeName.substring(baseTypeName.lastIndexOf("/") + 1);
			String basePath = baseTypeName + "/" + definitionName;
			list.addAll(collectFields(log, apiDoc, name, basePath, entity, basePath, isIncludeExpanded));
		}

		// Process its own properties.
		Hashtable props = model.getProperties();
		if (props == null) {
			return list;
		}

		boolean isParentOfChildTable = !PlatformUtil.isEmpty(entity);
		boolean isTopLevel = PlatformUtil.startsWith(path, pathPrefix, true);
		String pathRef = isTopLevel ? "" : path;
		String actualFullPath = Settings.valueOrDefault(fullPath, pathRef);

		for (Enumeration enumer = props.keys(); enumer.hasMoreElements();) {
			String name = (String) enumer.nextElement();
			SchemaProperty schema = (SchemaProperty) props.get(name);
			String subPath = pathRef + (PlatformUtil.isEmpty(pathRef) ? "" : "/") + name;
			String subFullPath = actualFullPath + (PlatformUtil.isEmpty(actualFullPath) ? "" : "/") + name;
			if (schema instanceof ArrayProperty) {
				SchemaProperty itemType = ((ArrayProperty) schema).getItems();
				if (itemType instanceof ReferenceProperty) {
					// Defines entities used as details: the view's own collection, a property of the
					// entity itself, so an item type holding a collection of the same name is not
					// walked again.
					String child = ((ReferenceProperty) itemType).getTarget();
					if (!BusinessObjectMetadata.isValueFieldType(child) && isParentOfChildTable
							&& Settings.matches(entity, name) && PlatformUtil.isEmpty(pathRef)) {
						// Child array fields get "[0]" in their filter path, addressing the first
						// item.
						ArrayList subFields = collectFields(log, apiDoc, child, subPath, entity, subFullPath + "[0]",
								isIncludeExpanded);

						// Expanded child fields are not filterable unless expanded fields are included.
						if (!isIncludeExpanded) {
							for (Iterator it = subFields.iterator(); it.hasNext();) {
								SwaggerField f = (SwaggerField) it.next();
								f.filterable = false;
							}
						}

						list.addAll(subFields);
					} else {
						if (!isParentOfChildTable && !isTopLevel) {
							// Child tables become navigation columns if the entity is not their logical parent.
							SwaggerField f = new SwaggerField();
							f.name = "Linked" + name;
							f.path = name;
							f.filterPath = name;
							f.schema = schema;
							f.navigation = true;
							list.add(f);
						}
					}
				} else {
					SwaggerField f = new SwaggerField();
					// An array of simple items is named from its enclosing path, or at the top level
					// from its own name.
					f.name = PlatformUtil.isEmpty(pathRef) ? name : PlatformUtil.replace(pathRef, "/", "");
					f.path = subPath;
					f.filterPath = subFullPath;
					f.schema = schema;
					list.add(f);
				}
			} else {
				// The base type's own non-array properties are not collected, as isTopLevel is
				// true for its path.
				if (!isTopLevel) {
					// Non-array properties under a base type path are not visited.
					if (!(schema instanceof ReferenceProperty)) {
						// Don't import error column.
						if (!PlatformUtil.startsWith(name, "error", true)) {
							if (Settings.matches(name, "_workflowActions")) {
								log.log(3, "Schema",
										"Skip field [_workflowActions] from Swagger as it is a discovery-only field that cannot be retrieved via REST API.");
							} else {
								// This is not a reference, simple, mappable type.
								SwaggerField f = new SwaggerField();
								f.name = BusinessObjectMetadata.isValueFieldType(definitionName) ? pathRef : name;
								f.path = subPath;
								f.filterPath = subFullPath;
								f.schema = schema;
								list.add(f);
							}
						}
					} else {
						// This is a reference, so follow it.
						String child = ((ReferenceProperty) schema).getTarget();
						if (!BusinessObjectMetadata.isValueFieldType(child) && !isParentOfChildTable) {
							SwaggerField f = new SwaggerField();
							f.name = "Linked" + name;
							f.path = name;
							f.filterPath = name;
							f.schema = schema;
							f.navigation = true;
							list.add(f);
						}

						boolean linkedItemOfChildEntity = pathRef.contains(entity);
						if (BusinessObjectMetadata.isValueFieldType(child) && !isParentOfChildTable) {
							ArrayList subFields = collectFields(log, apiDoc, child, subPath, entity, subFullPath,
									isIncludeExpanded);
							list.addAll(subFields);
						} else if ((isParentOfChildTable) && ((linkedItemOfChildEntity)
								|| Settings.matches(child, entity)
								|| Settings.matches(name, entity)) && !path.contains(entity + "/")) {
							ArrayList subFields = collectFields(log, apiDoc, child, subPath, entity, subFullPath,
									isIncludeExpanded);
							list.addAll(subFields);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * References map to string, a missing type name falls back to the kind, and "date-time"
	 * becomes "datetime".
	 */
	private static String resolveColumnType(SwaggerField col) {
		SchemaProperty schema = col.schema;
		String colDataType = schema.getTypeName();
		if (Settings.matches(schema.getKind(), "ref")) {
			colDataType = "string";
		} else if (PlatformUtil.isEmpty(colDataType)) {
			// We could have a case like this
			// "PurchaseOrders": {
			//				"type": "array",
			//				"items": {
			//					"$ref": "#/definitions/PurchaseOrder"
			//				},
			//				"description": "A collection of Purchase Orders associated with the task."
			//			},
			// In this case the kind is used as the data type.
			colDataType = schema.getKind();
		} else if (Settings.matches(colDataType, "date-time")) {
			colDataType = "datetime";
		}
		return colDataType;
	}

	/**
	 * A field is an "objects array" expand column when the property type name is
	 * "object" and its kind is "array"
	 * e.g. {"type": "object",
	 * "additionalProperties": {
	 * "type": "array",
	 * "items": {
	 * "type": "object",
	 * "properties": {
	 * "name": {
	 * "description": "The user-friendly name of the step",
	 * "type": "string"
	 * }}}
	 * }}
	 */
	private static boolean isObjectArrayField(SwaggerField fieldInfo) {
		if (fieldInfo.schema == null)
			return false;

		String typeName = fieldInfo.schema.getTypeName();
		String itemTypeName = fieldInfo.schema.getKind();

		if (typeName == null || itemTypeName == null)
			return false;

		return Settings.matches(typeName, "object") && Settings.matches(itemTypeName, "array");
	}

	private static int getContractVersion(ConnectionInfo connection, ApiDocument apiDoc) throws ProcessingException {
		// -1 means no version was set; the document version is used then, and 4 when it is missing
		// or cannot be parsed.
		int expectVersion = connection.getInt("ContractVersion", -1);

		if (expectVersion == -1) {
			ApiInfo info = apiDoc.getInfo();
			if (info != null) {
				return PlatformUtil.parseInt(info.getVersion(), 4);
			}
			expectVersion = 4;
		}
		return expectVersion;
	}

	@Override
	public String getName() {
		return "acumaticaadoListColumns";
	}

	/** A field found in the swagger document, with the JSON path it is read from and filtered by. */
	static class SwaggerField {
		String name;
		String path;
		String filterPath;
		SchemaProperty schema;
		boolean navigation;
		boolean filterable = true;
	}

	static class ColumnNameComparator implements java.util.Comparator<SwaggerField> {
		@Override
		public int compare(SwaggerField a, SwaggerField b) {
			return a.name.compareToIgnoreCase(b.name);
		}
	}
}
