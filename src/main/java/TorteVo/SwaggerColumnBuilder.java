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
	public void process(DataStore schemaWriter) throws ProcessingException {
		ConnectionSettings2 connection = (ConnectionSettings2) schemaWriter.getObject("connection");
		ApiDocument apiDoc = ConnectionUtil.loadApiDocument(schemaWriter, connection);
		TableDescriptor tableUrl = null;

		tableUrl = ConnectionStringParser.resolveTable(schemaWriter, schemaWriter.getString("TableName"), true);
		boolean isNestedEntity = ConnectionUtil.isNestedEntity(tableUrl);
		String expandableParam = "other:expandableview";
		boolean isExpandable = Settings.toBoolean(tableUrl.getProperty(expandableParam), false);

		HashSet columnNames = new HashSet();

		List columnPartials = buildColumns(connection, apiDoc, tableUrl, isNestedEntity);

		boolean foundKeyColumn = addStandardColumns(schemaWriter, columnPartials, columnNames, tableUrl,
				isNestedEntity, isExpandable);

		// Add read only columns for master table.
		if (isNestedEntity && foundKeyColumn) {
			addParentColumns(connection, schemaWriter, tableUrl, columnNames);
		}

		// Add a pseudo column that allows pulling archived records.
		addArchivedColumn(schemaWriter, columnNames, tableUrl);

		for (Iterator it = columnPartials.iterator(); it.hasNext();) {
			ColumnInfo.Builder col = (ColumnInfo.Builder) it.next();
			finishColumn(schemaWriter, columnNames, tableUrl, col);
		}

		if (connection.getBoolean("IncludeCustomFields", true)) {
			new CustomFieldLoader(schemaWriter, apiDoc, tableUrl, columnNames).load();
		}
	}

	/**
	 * Pre-configures any Standard type columns such as RowNumber or Id
	 */
	private static boolean addStandardColumns(DataStore schemaWriter, List columnPartials, HashSet columnNames,
			TableDescriptor tableUrl, boolean isNestedEntity, boolean isExpandable) throws ProcessingException {
		boolean foundKeyColumn = false;

		// Fix up keys from the column list and table config.
		for (Iterator it = columnPartials.iterator(); it.hasNext();) {
			ColumnInfo.Builder col = (ColumnInfo.Builder) it.next();

			// Skip any column flagged as 'exclude'.
			if (Settings.toBoolean((String) col.properties.get("other:exclude"), false)) {
				continue;
			}

			String colName = col.name;

			if (!isNestedEntity) {
				// NoteID brings in an Id key column.
				if (Settings.equalsIgnoreCase(colName, "NoteID")) {
					foundKeyColumn = true;
					col = new ColumnInfo.Builder().setName("Id").setDataType("string").setKey(true).setReadOnly(true)
							.setFilterable(true)
							.setProperty("other:internalcolumnname", "id").setProperty("other:getinternalcolumnname", "/id")
							.setProperty("other:includeinselect", "false").setProperty("IsStandardColumn", "true");

					finishColumn(schemaWriter, columnNames, tableUrl, col);
				}
			} else {
				// In expandable master-detail views ID is not the key; RowNumber is added as the
				// key below.
				if (Settings.equalsIgnoreCase(colName, "ID") && !isExpandable) {
					foundKeyColumn = true;
					col.setKey(true);
				}
			}
		}

		// Add keys from table metadata.
		String[] keys = BusinessObjectMetadata.getKeyColumns(tableUrl.getName());

		// If keys are returned from metadata, mark them now.
		if (keys != null) {
			// Metadata keys are internal keys only when no other key column was found.
			boolean makeKeyInternal = !foundKeyColumn;
			for (Iterator it = columnPartials.iterator(); it.hasNext();) {
				ColumnInfo.Builder col = (ColumnInfo.Builder) it.next();

				for (int i = 0; i < keys.length; i++) {
					if (Settings.equalsIgnoreCase(col.name, keys[i])) {
						if (makeKeyInternal) {
							col.setKey(true);
						} else {
							col.setKey(false);
						}

						col.setProperty("other:internalkey", Settings.booleanToString(makeKeyInternal));
						col.setProperty("other:col_alternate_key", Settings.booleanToString(!makeKeyInternal));
						col.setProperty("other:queue", Settings.intToString(i));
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
			String[] strs = Settings.split(tableUrl.getName(), "_");

			String parentPrefix = strs[1];
			foundKeyColumn = true;

			ColumnInfo.Builder col = new ColumnInfo.Builder().setName("RowNumber").setDataType("integer").setKey(true)
					.setReadOnly(true).setFilterable(true)
					.setProperty("other:internalcolumnname", "CData.Id")
					.setProperty("other:getinternalcolumnname", parentPrefix + "/RowNumber")
					.setProperty("other:includeinselect", "false")
					.setProperty("IsStandardColumn", "true");

			finishColumn(schemaWriter, columnNames, tableUrl, col);
		}

		return foundKeyColumn;
	}

	/**
	 * In the case where we enumerate a child table, we also add the columns of
	 * the parent table.
	 */
	private static void addParentColumns(ConnectionSettings2 connectionManager, DataStore schemaWriter,
			TableDescriptor tableUrl, HashSet columnNames) throws ProcessingException {
		// Copies inheritable columns of the parent table as read-only columns prefixed "Parent";
		// nothing happens without a parent name.
		String strParentName = tableUrl.getProperty("other:TableParentName");

		if (Settings.isNullOrEmpty(strParentName))
			return;

		ColumnList parentTableCols = ConnectionStringParser.getColumns(connectionManager, strParentName);
		for (int i = 0; i < parentTableCols.size(); i++) {
			ColumnDefinition parentCol = parentTableCols.get(i);

			if (!ConnectionUtil.isInheritable(parentCol)) {
				continue;
			}

			ColumnInfo.Builder parentColBuilder = new ColumnInfo.Builder().setName("Parent" + parentCol.getName())
					.setDataType("string").setKey(parentCol.isKey()).setReadOnly(true)
					.setFilterable(Settings.toBoolean(parentCol.getProperty("other:filterable"), false))
					.setSourceName(parentCol.getTableName() + "." + parentCol.getName());

			for (String key : parentCol.getPropertyNames()) {
				parentColBuilder.setProperty(key, parentCol.getProperty(key));
			}

			// The parent's id column is exposed as ParentGUID.
			if (Settings.equalsIgnoreCase(parentCol.getProperty("other:getinternalcolumnname"), "/id")) {
				parentColBuilder.setName("ParentGUID");
				parentColBuilder.setProperty("other:getinternalcolumnname", "id");
			}

			ColumnInfo.Builder col = parentColBuilder;

			finishColumn(schemaWriter, columnNames, tableUrl, col);

		}
	}

	/**
	 * Add a pseudocolumn that returns whether we pull archived records.
	 */
	private static void addArchivedColumn(DataStore schemaWriter, HashSet columnNames, TableDescriptor tableUrl)
			throws ProcessingException {
		String thisEntityName = tableUrl.getName();

		// Only the shipment and salesorder entities get the IncludeArchived pseudo column.
		if (Settings.equalsIgnoreCase(thisEntityName, "shipment")
				|| Settings.equalsIgnoreCase(thisEntityName, "salesorder")) {
			ColumnInfo.Builder col = new ColumnInfo.Builder().setName("IncludeArchived").setDataType("bool")
					.setReadOnly(true).setFilterable(true)
					.setPseudo(true).setProperty("other:internalcolumnname", "IncludeArchived")
					.setProperty("other:entityname", thisEntityName).setProperty("other:includeinselect", "false")
					.setProperty("IsStandardColumn", "true");

			finishColumn(schemaWriter, columnNames, tableUrl, col);
		}
	}

	/**
	 * Builds and returns the columns for the currently configured entity.
	 */
	private static List buildColumns(ConnectionSettings2 connection, ApiDocument apiDoc, TableDescriptor tableUrl,
			boolean isNestedEntity) throws ProcessingException {
		List list = new ArrayList();
		String tableName = tableUrl.getName();
		boolean isIncludeExpanded = ConnectionUtil.isIncludeExpanded(tableUrl);
		List entityList;
		int contractIndex = getContractVersion(connection, apiDoc);

		// A nested entity name has the form main_child; fields are collected from the main
		// definition, limited to the child entity.
		if (isNestedEntity) {
			String[] piecesMainChild = Settings.split(tableName, "_");
			String mainEntity = piecesMainChild[0];
			String childEntity = piecesMainChild[1];
			entityList = collectFields(connection.getLog(), apiDoc, mainEntity, "", childEntity, "", isIncludeExpanded);
		} else {
			entityList = collectFields(connection.getLog(), apiDoc, tableName, "", "", "", isIncludeExpanded);
		}

		// Sort by columnName.
		Settings.sort(entityList, new ColumnNameComparator());

		for (Iterator it = entityList.iterator(); it.hasNext();) {
			SwaggerField col = (SwaggerField) it.next();
			String colName = col.name;
			String[] colNameTokens = Settings.split(colName, "/");

			String sourceFieldName = colName;
			// A name with exactly two path parts takes the second part; any other name takes the
			// first.
			if (colNameTokens.length != 2) {
				sourceFieldName = colNameTokens[0];
			} else {
				sourceFieldName = colNameTokens[1];
			}

			String jsonPath = Settings.replace(col.path, "/value", "");
			boolean isReadOnly = BusinessObjectMetadata.isReadOnlyField(tableName, sourceFieldName);
			boolean isExcluded = BusinessObjectMetadata.isExcludedField(contractIndex, tableName, col.name);
			boolean isExpandableNestedObject = isObjectArrayField(col);
			String colDataType = resolveColumnType(col);

			ColumnInfo.Builder columnBuilder = new ColumnInfo.Builder().setName(sourceFieldName)
					.setDataType(colDataType).setReadOnly(isReadOnly)
					.setFilterable(col.filterable).setProperty("other:filterXPath", col.filterPath)
					.setProperty("other:internalcolumnname", jsonPath)
					.setProperty("other:exclude", Settings.booleanToString(isExcluded))
					.setProperty("other:entityname", tableName).setProperty("other:schemanamespace", tableName)
					.setProperty("other:isobject", Settings.booleanToString(isExpandableNestedObject))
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
	static ColumnInfo finishColumn(DataStore schemaWriter, HashSet columnNames, TableDescriptor tableUrl,
			ColumnInfo.Builder builder) throws ProcessingException {
		builder.setTableName(tableUrl.getName());

		if (Settings.equalsIgnoreCase(tableUrl.getType(), "VIEW")) {
			// Views are read-only.
			builder.setReadOnly(true);
		}

		builder.setCatalog(null);

		String columnName = builder.name;
		// Duplicate names are made unique here, so callers may pass the same name twice.
		String uniqueColName = Settings.uniqueName(columnNames, columnName, true);
		builder.setName(uniqueColName);

		// If this looks like a column that might hold the time of the last modification
		// of a row, tag it as a time stamp column so that we can filter rows by delta more easily.
		if (Settings.contains(lastModifiedColumnNames, Settings.toLowerCase(builder.name), false)) {
			builder.setProperty("other:IsTimeCheckColumn", "true");
		}

		ColumnInfo column = builder.build();
		ColumnRegistry.register(column, schemaWriter);

		return column;
	}

	/**
	 * Collects fields of a definition recursively: base type fields first, then arrays as child or
	 * navigation fields, references followed or turned into navigation columns; an unknown
	 * definition gives an empty list.
	 */
	private static ArrayList collectFields(DriverLog log, ApiDocument apiDoc, String definitionName, String path,
			String entity, String fullPath, boolean isIncludeExpanded) {
		ArrayList list = new ArrayList();
		SchemaModel model = (SchemaModel) apiDoc.getDefinitions().get(definitionName);
		if (model == null) {
			return list;
		}

		// Include fields from base type.
		String pathPrefix = apiDoc.isOpenApi3() ? "#/components/schemas" : "#/definitions/";

		String baseTypeName = model.getBaseType();
		// Base types are followed only at the top call, where path is empty, so their own base
		// types are not walked.
		if (Settings.startsWith(baseTypeName, pathPrefix, true) && Settings.isNullOrEmpty(path)) {
			String name = baseTypeName.substring(baseTypeName.lastIndexOf("/") + 1);
			String basePath = baseTypeName + "/" + definitionName;
			list.addAll(collectFields(log, apiDoc, name, basePath, entity, basePath, isIncludeExpanded));
		}

		// Process its own properties.
		Hashtable props = model.getProperties();
		if (props == null) {
			return list;
		}

		boolean isParentOfChildTable = !Settings.isNullOrEmpty(entity);
		boolean isTopLevel = Settings.startsWith(path, pathPrefix, true);
		String pathRef = isTopLevel ? "" : path;
		String actualFullPath = Settings.defaultIfEmpty(fullPath, pathRef);

		for (Enumeration enumer = props.keys(); enumer.hasMoreElements();) {
			String name = (String) enumer.nextElement();
			SchemaProperty schema = (SchemaProperty) props.get(name);
			String subPath = pathRef + (Settings.isNullOrEmpty(pathRef) ? "" : "/") + name;
			String subFullPath = actualFullPath + (Settings.isNullOrEmpty(actualFullPath) ? "" : "/") + name;
			if (schema instanceof ArrayProperty) {
				SchemaProperty itemType = ((ArrayProperty) schema).getItems();
				if (itemType instanceof ReferenceProperty) {
					// Defines entities used as details.
					String child = ((ReferenceProperty) itemType).getReferenceName();
					if (!BusinessObjectMetadata.isNestedType(child) && isParentOfChildTable
							&& Settings.equalsIgnoreCase(entity, name)) {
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
					f.name = Settings.replace(pathRef, "/", "");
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
						if (!Settings.startsWith(name, "error", true)) {
							if (Settings.equalsIgnoreCase(name, "_workflowActions")) {
								log.log(3, LogTopic.SCHEMA,
										"Skip field [_workflowActions] from Swagger as it is a discovery-only field that cannot be retrieved via REST API.");
							} else {
								// This is not a reference, simple, mappable type.
								SwaggerField f = new SwaggerField();
								f.name = BusinessObjectMetadata.isNestedType(definitionName) ? pathRef : name;
								f.path = subPath;
								f.filterPath = subFullPath;
								f.schema = schema;
								list.add(f);
							}
						}
					} else {
						// This is a reference, so follow it.
						String child = ((ReferenceProperty) schema).getReferenceName();
						if (!BusinessObjectMetadata.isNestedType(child) && !isParentOfChildTable) {
							SwaggerField f = new SwaggerField();
							f.name = "Linked" + name;
							f.path = name;
							f.filterPath = name;
							f.schema = schema;
							f.navigation = true;
							list.add(f);
						}

						boolean linkedItemOfChildEntity = pathRef.contains(entity);
						if (BusinessObjectMetadata.isNestedType(child) && !isParentOfChildTable) {
							ArrayList subFields = collectFields(log, apiDoc, child, subPath, entity, subFullPath,
									isIncludeExpanded);
							list.addAll(subFields);
						} else if ((isParentOfChildTable) && ((linkedItemOfChildEntity)
								|| Settings.equalsIgnoreCase(child, entity)
								|| Settings.equalsIgnoreCase(name, entity)) && !path.contains(entity + "/")) {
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
		if (Settings.equalsIgnoreCase(schema.getKind(), "ref")) {
			colDataType = "string";
		} else if (Settings.isNullOrEmpty(colDataType)) {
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
		} else if (Settings.equalsIgnoreCase(colDataType, "date-time")) {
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

		return Settings.equalsIgnoreCase(typeName, "object") && Settings.equalsIgnoreCase(itemTypeName, "array");
	}

	private static int getContractVersion(ConnectionSettings2 connection, ApiDocument apiDoc) throws ProcessingException {
		// -1 means no version was set; the document version is used then, and 4 when it is missing
		// or cannot be parsed.
		int expectVersion = connection.getInt("ContractVersion", -1);

		if (expectVersion == -1) {
			ApiInfo info = apiDoc.getInfo();
			if (info != null) {
				return Settings.parseInt(info.getVersion(), 4);
			}
			expectVersion = 4;
		}
		return expectVersion;
	}

	@Override
	public String getDescription() {
		return null;
	}
}
