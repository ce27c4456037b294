package TorteVo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Creates the tables needed to access each entity in the Swagger schema.
 * Each entity set becomes a table, and each navigation property becomes
 * a view.
 */
public class SchemaTableGenerator implements MetadataProvider {

    /**
     * Adds a table for each entity and navigation set in the Swagger schema.
     */
    @Override
    public void execute(DataStore ds) throws ProcessingException {
        // Load the global settings.
        ConnectionInfo props = (ConnectionInfo)ds.getObject("connection");
        // Every table href is this base URL followed by the entity set name, with no separator
        // added.
        String hrefPrefix = ConnectionUtil.getApiClient(props).getCompanyUrl().toString();
        ApiDocument document = ConnectionUtil.fetchSwagger(ds, props);
        // When ordering is requested, names are sorted, so repeated loads give the same table
        // list; otherwise entities come in the order of the index.
        boolean sorted = ConnectionStringParser.isOrdered(props);
        boolean standard = PlatformUtil.nameEquals("default", ConnectionUtil.getEndpointName(props));
        HashSet inquiryTables = loadInquiryTables(props);
        // Name-based inquiry detection is used only when no InquiryTables property is set; listing
        // tables explicitly turns it off.
        boolean detectByName = PlatformUtil.isEmpty(props.get("InquiryTables"));

        // Track the table names we add.
        HashSet tableNames = new HashSet();

        // Build up an index of entity sets and operations.
        HashMap entities = collectEntities(document);

        // Generate a table for each entity in a consistent order.
        for (String name : sorted ? PlatformUtil.sortedKeys(entities) 
                                  : PlatformUtil.keysInOrder(entities)) {
            EntityInfo einfo = (EntityInfo)entities.get(name);
            HashSet ops = einfo.operations;

            // Add a table for this entity.
            boolean hasInquiry = isInquiryTable(name, inquiryTables, detectByName);
            // addTable returns null for feature tables, so tref may be null; the views below then
            // record an empty parent name.
            TableMeta tref = addTable(ds, tableNames, name,
                new TableMeta.Builder()
                    .type("TABLE")
                    .attribute("entity", name)
                    .attribute("other:inquiry", PlatformUtil.formatBoolean(hasInquiry))
                    .attribute("other:TableHref", hrefPrefix + name)        
                    .attribute("other:TableKind", "EntitySet")
                    .attribute("IsInsertable", PlatformUtil.formatBoolean(
                        ops.contains("post") || ops.contains("put")))
                    .attribute("IsUpdateable", PlatformUtil.formatBoolean(
                        ops.contains("put")))
                    .attribute("IsDeletable", PlatformUtil.formatBoolean(
                        ops.contains("delete")))
                    .attribute("IsStandardTable", PlatformUtil.formatBoolean(standard))
                    .attribute("SupportGetDeleted", "false"));

            // Navigation properties are surfaced via views on the entity set table.
            HashMap links = new HashMap();
            collectNavigation(links, 
                document, 
                name,
                "",
                new HashSet<String>());
            
            for (String tableName : PlatformUtil.sortedKeys(links)) {
                EntityInfo linkInfo = (EntityInfo)links.get(tableName);
                // Links without an expand property cannot be fetched through the parent, so no
                // view is made for them.
                if (PlatformUtil.isEmpty(linkInfo.expand)) {
                    continue;
                }

                // Add the view.
                hasInquiry = isInquiryTable(name, inquiryTables, detectByName)
                    || isInquiryTable(tableName, inquiryTables, detectByName);
                addTable(ds, tableNames, tableName,
                    new TableMeta.Builder()
                        .type("VIEW")
                        .attribute("entity", tableName)
                        .attribute("other:inquiry", PlatformUtil.formatBoolean(hasInquiry))                    
                        .attribute("other:TableHref", hrefPrefix + linkInfo.entitySet)
                        .attribute("other:TableKind", linkInfo.kind)
                        .attribute("other:expandableview", PlatformUtil.formatBoolean(linkInfo.expandable))
                        .attribute("other:expand", linkInfo.expand)
                        .attribute("other:TableParentName", tref == null ? "" : tref.getName())
                        .attribute("IsStandardTable", PlatformUtil.formatBoolean(standard))
                        .attribute("SupportGetDeleted", "false"));
            }
        }
    }
    
    /**
     * Finds all distinct entity types, based on the operations.
     */
    private static HashMap<String, EntityInfo> collectEntities(ApiDocument document) {
        HashMap entities = new HashMap();
        
        // Find all distinct entity types based on operations.
        Hashtable urlMap = document.getPaths();
        for (Enumeration urls = urlMap.keys(); urls.hasMoreElements();) {
            // The same entity can appear under many paths and methods; its operations are merged
            // into one set.
            Hashtable opsForUrl = ((OperationMap)urlMap.get(
                (String)urls.nextElement())).getOperations();
            for (Enumeration methods = opsForUrl.keys(); methods.hasMoreElements();) {
                OperationInfo opInfo = (OperationInfo)opsForUrl.get(
                    (String)methods.nextElement());
                String [] entityNames = opInfo.getEntityNames();
                for (int i = 0; i < entityNames.length; i++) {
                    EntityInfo entity;
                    String name = entityNames[i];
                    if (entities.containsKey(name)) {
                        entity = 
                            ((EntityInfo)entities.get(name));
                    } else {
                        entity = new EntityInfo();
                        entities.put(name, entity);
                    }

                    entity.operations.add(opInfo.getMethod());

                    // Record the value resolved for JSON requests.
                    if (PlatformUtil.isEmpty(entity.id)) {
                        // Only the first resolved JSON value is kept; later operations for the
                        // same entity do not overwrite it.
                        entity.id = 
                            document.resolve(opInfo, "application/json");
                    }
                }
            }
        }

        return entities;
    }

    /**
     * Builds up an index of navigation paths that lead to collections
     * and the entity set names that they refer to.
     */
    private static void collectNavigation(
        HashMap<String, EntityInfo> links,
        ApiDocument document,
        String setName,
        String pathPrefix,
        HashSet<String> visited) 
    {
        // A set already entered on this walk is not walked again, so sets that reference
        // themselves or each other end.
        if (!visited.add(setName)) {
            return;
        }

        // Find a set for the entity.
        SchemaObject sets = 
            document.getSchemas().get(setName);
            
        // Without a set, we cannot traverse the navigation structure.
        if (sets == null) {
            return;
        }
            
        // Follow a referenced schema for the current set.
        String setBase = sets.getReference();
        String prefix = 
            document.usesComponents() ? "#/components/schemas" : "#/definitions/"; 
        // The referenced base schema is followed only at the top level (empty prefix), which
        // limits how deep inheritance is chased.
        if (PlatformUtil.startsWith(setBase,
            prefix,
            true)
            && PlatformUtil.isEmpty(pathPrefix))
        {
            // Takes the last path segment of the reference, e.g. "#/definitions/Base" gives
            // "Base".
            String prevSet = setBase.substring(setBase.lastIndexOf("/") + 1);
            
            collectNavigation(links,
                document,
                prevSet,
                setBase + "/" + setName,
                visited);
        }

        // Get the entity properties by name.
        Hashtable props = sets.getProperties();
        if (props == null) {
            return;
        }

        // Determine whether the path prefix is itself a schema reference.
        boolean found = PlatformUtil.startsWith(pathPrefix, prefix, true);
        // Under a schema-reference prefix the model is its last segment; otherwise the model is
        // the plain property path.
        String model = 
            found ? pathPrefix.substring(pathPrefix.lastIndexOf("/") + 1) 
                            : pathPrefix;

        for (Enumeration itr = props.keys(); itr.hasMoreElements();) {
            String propName = (String)itr.nextElement();
            SchemaProperty prop = (SchemaProperty)props.get(propName);
            if (prop instanceof ArrayProperty) {
                SchemaProperty type = ((ArrayProperty)prop).getItems();

                if (!(type instanceof ReferenceProperty)) {
                    continue;
                }

                String setRef = ((ReferenceProperty)type).getTarget();
                // Arrays of value types are not navigation sets; top-level arrays or ones under a
                // referenced base become set links.
                if (!BusinessObjectMetadata.isValueFieldType(setRef) && 
                    (PlatformUtil.isEmpty(model) || found))
                {
                    // These are navigation set paths.
                    EntityInfo link = new EntityInfo();
                    if (found) {
                        link.entitySet = model;
                        link.expandable = false;
                    } else {
                        link.entitySet = setName;
                    }

                    // Link ids are "<set>_<property>", e.g. "SalesOrder_Details"; a later link
                    // with the same id replaces the earlier one.
                    link.id = link.entitySet + "_" + propName;
                    link.expand = propName;
                    link.kind = "navigation_set";
                    links.put(link.id, link);
                }

                // Recursion extends the path with "/" between segments, so nested properties give
                // prefixes like "Details/Allocations".
                collectNavigation(
                    links,
                    document,
                    setRef,
                    model 
                        + (PlatformUtil.isEmpty(model) ? "" : "/")
                        + propName,
                    visited);                
            } else if (prop instanceof ReferenceProperty && PlatformUtil.isEmpty(model)) {
                String setRef = ((ReferenceProperty)prop).getTarget();
                if (!BusinessObjectMetadata.isValueFieldType(setRef)) {
                    EntityInfo link = new EntityInfo();
                    link.id = setName + "_"  + propName;
                    link.expand = propName;
                    link.entitySet = setName;
                    link.kind = "navigation_single";
                    links.put(link.id, link);
                }

                collectNavigation(
                    links,
                    document,
                    setRef,
                    model 
                        + (PlatformUtil.isEmpty(model) ? "" : "/")
                        + propName,
                    visited);
            }
        }
    }

    /**
     * Loads a lookup table of all known inquiry tables.
     */
    private static HashSet<String> loadInquiryTables(ConnectionInfo props) {
        HashSet inquiries = new HashSet();
        // Servers at major version 22 or later always include this inquiry table.
        if (ConnectionUtil.getEndpointVersion(props).getMajorVersion() >= 22) {
            inquiries.add("inventoryquantityavailable");
        }

        // Add any extras.
        String [] vals = PlatformUtil.split(
            props.get("InquiryTables"),
            true,
            ",");
        if (vals != null) {
            for (int i = 0; i < vals.length; i++) {
                // Names are lowercased here and in isInquiryTable, so matching ignores case.
                inquiries.add(Settings.lowerCase(vals[i]));
            }
        }

        return inquiries;
    }

    /**
     * Returns true if name is an inquiry table.
     */
    private static boolean isInquiryTable(
        String name, 
        HashSet inquiries,
        boolean detectByName) 
    {
        if (inquiries.contains(Settings.lowerCase(name))) {
            return true;
        }
        
        // Without configured inquiry tables, detect them by name.
        if (detectByName) {
            // Without configured tables, a name is an inquiry table if it is a special feature or
            // starts with "inquiry", ignoring case.
            return BusinessObjectMetadata.isSpecialFeature(name) 
                || PlatformUtil.startsWith(name, "inquiry", true);
        }

        return false;
    }
    
    /**
     * Adds a single entity set table.
     */
    private static TableMeta addTable(
        DataStore ds, 
        HashSet tableNames, 
        String tableName,
        TableMeta.Builder builder) throws ProcessingException 
    {
        // Skip known feature tables.
        if (BusinessObjectMetadata.isFeatureEnabled(tableName)) {
            return null;
        }

        // Add the table.
        tableName = PlatformUtil.uniqueName(
            tableNames, 
            tableName,
            true);          
        builder.name(tableName);
        builder.description(tableName + " is an auto-generated table.");            
        TableMeta tref = builder.build();
        tref.writeTo(ds);
        return tref;
    }    

    @Override
    public String getName() {
        return "acumaticaadoListTables";
    }

    /** An entity set or navigation link found in the swagger document. */
    static class EntityInfo {
        HashSet<String> operations = new HashSet<>();
        String id;
        String expand;
        String entitySet;
        String kind;
        boolean expandable = true;
    }
}
