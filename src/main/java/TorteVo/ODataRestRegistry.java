package TorteVo;

/**
 * Registers three profiles: "odata", "odatav4" and "rest". Each one starts from the shared common
 * settings before its own options are set.
 */
public class ODataRestRegistry extends ProfileRegistry {
    @Override
    public void registerProfiles() {
        ProfileSettings db = new ProfileSettings();
        CommonProfileSettings.apply(db);
        SqlProfileSettings.apply(db);
        // Full metadata here covers procedures and their parameters as well as tables, views and
        // columns.
        db.set(ProfileOption.QueryFullMetadata, (Object) new String[]{"Tables", "Views", "Columns", "Procedures", "SPParameters"});
        db.set(ProfileOption.QueryEvaluation, ODataQueryEvaluator.class);
        db.set(ProfileOption.SQLCapabilityCriteria, (Object) SqlCapabilities.DEFAULT_CRITERIA);
        db.set(ProfileOption.ServerSideFunctions, (Object) ODataQueryEvaluator.ODATA_FUNCTIONS);
        db.set(ProfileOption.PseudoFunctions, (Object) ODataQueryEvaluator.ODATA_FUNCTIONS);
        // The two OData profiles differ in their function set, in deleted-row replication (off
        // here, on for v4) and in the extra metadata fields v4 declares.
        db.set(ProfileOption.ReplicationSupportDeleted, false);
        db.set(ProfileOption.PagingMode, new RestPagingMode());
        addProfile("odata", db);

        ProfileSettings web = new ProfileSettings();
        CommonProfileSettings.apply(web);
        SqlProfileSettings.apply(web);
        web.set(ProfileOption.QueryFullMetadata, (Object) new String[]{"Tables", "Views", "Columns", "Procedures", "SPParameters"});
        web.set(ProfileOption.QueryEvaluation, ODataQueryEvaluator.class);
        web.set(ProfileOption.SQLCapabilityCriteria, (Object) SqlCapabilities.DEFAULT_CRITERIA);
        web.set(ProfileOption.ServerSideFunctions, (Object) ODataQueryEvaluator.ODATAV4_FUNCTIONS);
        web.set(ProfileOption.PseudoFunctions, (Object) ODataQueryEvaluator.ODATAV4_FUNCTIONS);
        web.set(ProfileOption.ReplicationSupportDeleted, true);
        // The "other:" fields are extra table and column attributes exposed in v4 metadata. The
        // default fields stay included.
        web.set(ProfileOption.MetadataConfig, MetadataSettings.builder().tables(MetadataFields.builder().includeDefaults(true).add("TableType").add("BaseCatalogName").add("BaseSchemaName")
                .add("SupportGetDeleted").add("IsStandardTable").add("IsInsertable").add("IsUpdateable").add("IsDeletable")
                .add("other:TableKind").add("other:ParentIsSingle").add("other:ContentType").add("other:odataversion")
                .add("other:executeAsSP").add("other:inquiry").add("other:expandableview").build())
                .columns(MetadataFields.builder().includeDefaults(true).add("IsRequired").add("IsInsertable").add("IsUpdateable").add("IsStandardColumn")
                        .add("other:IsTimeCheckColumn").add("other:CanOrderTimeCheckColumn").add("other:odatacolumntype")
                        .add("other:internalkey").add("other:internaldatatype").add("other:supportsselect")
                        .add("other:supportsfilter").add("other:supportsorderby").add("other:isnavigation")
                        .add("other:iscollection").add("other:naviscollection").add("other:isenumeration")
                        .add("other:parententityset").add("other:childtable").add("other:navproperty")
                        .add("other:navigationentityset").add("other:navgationreftable").add("other:schemanamespace")
                        .add("other:entityname").add("other:includeinselect").add("other:customfield").add("other:exclude")
                        .add("other:isobject").add("other:col_uses_value_path").add("other:col_alternate_key").build())
                .build());
        web.set(ProfileOption.PagingMode, new RestPagingMode());
        addProfile("odatav4", web);

        // "rest" leaves out the SQL settings, uses the query executor rather than the evaluator,
        // and lists only tables and views.
        ProfileSettings svc = new ProfileSettings();
        CommonProfileSettings.apply(svc);
        svc.set(ProfileOption.QueryEvaluation, ODataQueryExecutor.class);
        // These pseudo columns are named in Table.Column form (the entity's own name).
        svc.set(ProfileOption.PseudoColumns, (Object) new String[]{"Shipment.IncludeArchived", "SalesOrder.IncludeArchived"});
        svc.set(ProfileOption.QueryFullMetadata, (Object) new String[]{"Tables", "Views"});
        svc.set(ProfileOption.ReplicationSupportDeleted, false);
        svc.set(ProfileOption.PagingMode, new RestPagingMode());
        addProfile("rest", svc);
    }

    @Override
    protected String getSchemaLocation() {
        // The schema setting is resolved into its "rest" subfolder.
        String schemaPath = getSettings().get("schema");
        return Settings.normalizePath(PlatformUtil.joinPath(schemaPath, "rest"));
    }
}
