/*
 * Registers three named query profiles, odata, odatav4 and rest, each built as a ProfileSettings
 * object and handed to addProfile, and points the registry's schema location at a rest subfolder.
 * Every profile starts from the common settings. odata and odatav4 also take the SQL settings, and
 * differ in their function set and in deleted-row replication. odatav4 alone adds a metadata
 * configuration with extra table and column fields.
 */
package TorteVo;

public class ODataRestRegistry extends ProfileRegistry {
    /**
     * Each profile applies the shared settings first and then sets its own options, so the
     * explicit set calls run after anything the shared helpers set.
     */
    @Override
    public void registerProfiles() {
        ProfileSettings odata = new ProfileSettings();
        CommonProfileSettings.apply(odata);
        SqlProfileSettings.apply(odata);
        // Full metadata for odata covers five kinds, including procedures and their parameters;
        // the rest profile lists only tables and views.
        odata.set(ProfileOption.QueryFullMetadata, new String[]{"Tables", "Views", "Columns", "Procedures", "SPParameters"});
        odata.set(ProfileOption.QueryEvaluation, ODataQueryEvaluator.class);
        odata.set(ProfileOption.SQLCapabilityCriteria, SqlCapabilities.DEFAULT_CRITERIA);
        odata.set(ProfileOption.ServerSideFunctions, ODataQueryEvaluator.ODATA_FUNCTIONS);
        odata.set(ProfileOption.PseudoFunctions, ODataQueryEvaluator.ODATA_FUNCTIONS);
        // odata reports no support for replicating deleted rows, while odatav4 sets this option to
        // true.
        odata.set(ProfileOption.ReplicationSupportDeleted, false);
        odata.set(ProfileOption.PagingMode, new RestPagingMode());
        addProfile("odata", odata);

        ProfileSettings odatav4 = new ProfileSettings();
        CommonProfileSettings.apply(odatav4);
        SqlProfileSettings.apply(odatav4);
        odatav4.set(ProfileOption.QueryFullMetadata, new String[]{"Tables", "Views", "Columns", "Procedures", "SPParameters"});
        odatav4.set(ProfileOption.QueryEvaluation, ODataQueryEvaluator.class);
        odatav4.set(ProfileOption.SQLCapabilityCriteria, SqlCapabilities.DEFAULT_CRITERIA);
        odatav4.set(ProfileOption.ServerSideFunctions, ODataQueryEvaluator.ODATAV4_FUNCTIONS);
        odatav4.set(ProfileOption.PseudoFunctions, ODataQueryEvaluator.ODATAV4_FUNCTIONS);
        odatav4.set(ProfileOption.ReplicationSupportDeleted, true);
        // Only odatav4 declares extra metadata fields: defaults are kept, and the listed names are
        // added as they stand for tables and for columns, including those prefixed other:.
        odatav4.set(ProfileOption.MetadataConfig, MetadataSettings.builder().tables(MetadataFields.builder().includeDefaults(true).add("TableType").add("BaseCatalogName").add("BaseSchemaName")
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
        // Each profile gets its own RestPagingMode instance rather than sharing one.
        odatav4.set(ProfileOption.PagingMode, new RestPagingMode());
        addProfile("odatav4", odatav4);

        ProfileSettings rest = new ProfileSettings();
        CommonProfileSettings.apply(rest);
        // rest evaluates queries with ODataQueryExecutor instead of ODataQueryEvaluator, and skips
        // the SQL settings and function lists that the other two profiles set.
        rest.set(ProfileOption.QueryEvaluation, ODataQueryExecutor.class);
        // These pseudo columns are named in Table.Column form (the entity's own name).
        rest.set(ProfileOption.PseudoColumns, new String[]{"Shipment.IncludeArchived", "SalesOrder.IncludeArchived"});
        rest.set(ProfileOption.QueryFullMetadata, new String[]{"Tables", "Views"});
        rest.set(ProfileOption.ReplicationSupportDeleted, false);
        rest.set(ProfileOption.PagingMode, new RestPagingMode());
        addProfile("rest", rest);
    }

    @Override
    protected String getSchemaLocation() {
        // Joins the configured schema setting with a rest subfolder and normalizes the joined
        // path.
        return Settings.normalizePath(PlatformUtil.joinPath(getSettings().get("schema"), "rest"));
    }
}
