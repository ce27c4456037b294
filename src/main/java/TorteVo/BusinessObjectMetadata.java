/*
 * Holds fixed lookup tables about business entities and answers membership questions against them
 * through static methods: key fields, cost fields, linked fields, override and ID fields, value
 * field types, feature toggles and per-table field flags. Every table is a private static
 * collection filled once by the static initializer, and no method here adds to them afterward, so
 * the public methods only read. Names are matched in two ways. Key, cost, special-feature, toggle,
 * value-type, override and ID checks use the exact string, while linked-field and field-rule
 * lookups first pass names through Settings.lowerCase. Field rules live in the nested FieldRules
 * class, which maps a table to its fields and each field to the integer flags it is allowed for,
 * using one shared set to stand for every flag.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * All members are static and the class declares no constructor, so the default one exists but an
 * instance carries no state of its own.
 */
public class BusinessObjectMetadata {
	/**
	 * An ordered list rather than a set, so isValueFieldType scans its 21 entries one by one with
	 * equals, and the match is case-sensitive.
	 */
	private static final ArrayList<String> valueFieldTypes = new ArrayList();
	/**
	 * Maps an exact-case table name to a two-element array of key field names; filled by
	 * initKeyFields.
	 */
	private static final HashMap<String, String[]> keyFields = new HashMap();
	/**
	 * Maps an exact-case table name to the field names isCostField treats as costs; only StockItem
	 * has an entry.
	 */
	private static final HashMap<String, String[]> costFields = new HashMap();
	/**
	 * Keys are lowercase parent_child table names, matching the normalized name getLinkedFields
	 * looks up; each value holds exactly two field names.
	 */
	private static final HashMap<String, String[]> linkedFields = new HashMap();
	/**
	 * The single FieldRules instance; initFieldRules writes to it and isFieldFlagged is its only
	 * reader.
	 */
	private static final FieldRules fieldRules = new FieldRules();
	/**
	 * Feature name to Boolean. isFeatureEnabled treats a present key as enabled whatever its
	 * value, and reads the value only when checking the base name of a longer feature name.
	 */
	private static final HashMap<String, Boolean> featureToggles = new HashMap();
	/**
	 * Exact names answered by isSpecialFeature.
	 */
	private static final HashSet<String> specialFeatures = new HashSet();
	/**
	 * Entries are "Entity.Field" strings, built the same way isOverrideField builds its lookup
	 * key.
	 */
	private static final HashSet<String> overrideFields = new HashSet();
	/**
	 * Same "Entity.Field" form as overrideFields, read by isIdField.
	 */
	private static final HashSet<String> idFields = new HashSet();

	static {
		// Static initializers run in textual order, so every collection declared above already
		// exists when these calls run; moving this block above the declarations would make the
		// first add or put hit a null field. Each init method fills a different collection, so
		// their order among themselves does not change any result.
		initSpecialFeatures();
		initValueFieldTypes();
		initKeyFields();
		initCostFields();
		initLinkedFields();
		initFieldRules();
		initFeatureToggles();
		initOverrideFields();
		initIdFields();
	}

	/**
	 * Three names. CompaniesStructure also appears in featureToggles, and Budget and
	 * ProjectBilling also have key fields in initKeyFields.
	 */
	private static void initSpecialFeatures() {
		specialFeatures.add("Budget");
		specialFeatures.add("CompaniesStructure");
		specialFeatures.add("ProjectBilling");
	}

	/**
	 * Case-sensitive: "budget" returns false. A null name also returns false, since HashSet
	 * accepts null in contains and none is stored.
	 */
	public static boolean isSpecialFeature(String name) {
		return specialFeatures.contains(name);
	}

	/**
	 * Checks the table first and the field second, so a field name is only compared when the table
	 * has a cost list.
	 */
	public static boolean isCostField(String table, String field) {
		// Exact-case key: "stockitem" or any table other than "StockItem" gets null here and the
		// method returns false.
		String[] fields = costFields.get(table);
		// The null test short-circuits, so PlatformUtil.contains only ever receives a real array;
		// how it compares the field name, with its flag argument set to true, is decided by that
		// method.
		return (fields != null) && (PlatformUtil.contains(fields, field, true));
	}

	/**
	 * Four cost columns for StockItem; adding another table here makes isCostField consult that
	 * table's fields too.
	 */
	private static void initCostFields() {
		costFields.put("StockItem", new String[]{"CurrentStdCost", "AverageCost", "MinCost", "MaxCost"});
	}

	/**
	 * Keys are written in lowercase to line up with the name after Settings.lowerCase in
	 * getLinkedFields; a key written with capitals here would not line up with that normalized
	 * form.
	 */
	private static void initLinkedFields() {
		// Each array holds exactly two field names in the order written, and that order reaches
		// callers unchanged because the array itself is returned.
		linkedFields.put("expensereceipt_receiptdetails", new String[]{"receiptid_value", "id"});
		linkedFields.put("itemsalescategory_members", new String[]{"categoryid_value", "inventoryid_value"});
	}

	/**
	 * Gives the two field names registered for a parent_child table name, or null when the table
	 * has none.
	 */
	public static String[] getLinkedFields(String table) {
		// The argument passes through Settings.lowerCase so that a mixed-case request can reach
		// the lowercase keys. The stored array itself is returned, not a copy, so a caller that
		// writes into it changes the answer for every later caller.
		return linkedFields.get(Settings.lowerCase(table));
	}

	/**
	 * True exactly when getLinkedFields finds an entry, so it shares that method's name
	 * normalization rather than matching the exact string.
	 */
	public static boolean hasLinkedFields(String table) {
		return getLinkedFields(table) != null;
	}

	/**
	 * Exact, case-sensitive match. A null type returns false, since ArrayList.contains compares
	 * with equals and the list holds no null.
	 */
	public static boolean isValueFieldType(String type) {
		return valueFieldTypes.contains(type);
	}

	/**
	 * Twenty-one names: eleven typed Custom*Field names, the all-caps CUSTOMFIELD, and nine *Value
	 * names. Because matching is exact, "CustomField" or "StringVALUE" are not value types.
	 */
	private static void initValueFieldTypes() {
		valueFieldTypes.add("LongValue");
		valueFieldTypes.add("CustomStringField");
		valueFieldTypes.add("CustomDecimalField");
		valueFieldTypes.add("CustomDateTimeField");
		valueFieldTypes.add("CustomBooleanField");
		valueFieldTypes.add("CustomIntField");
		valueFieldTypes.add("CustomLongField");
		valueFieldTypes.add("CustomShortField");
		valueFieldTypes.add("CustomByteField");
		valueFieldTypes.add("CustomDoubleField");
		valueFieldTypes.add("CustomGuidField");
		// All-caps entry; it matches only the exact string CUSTOMFIELD and no other spelling of
		// it.
		valueFieldTypes.add("CUSTOMFIELD");
		valueFieldTypes.add("StringValue");
		valueFieldTypes.add("DecimalValue");
		valueFieldTypes.add("DateTimeValue");
		valueFieldTypes.add("DateOnlyValue");
		valueFieldTypes.add("BooleanValue");
		valueFieldTypes.add("IntValue");
		valueFieldTypes.add("ShortValue");
		valueFieldTypes.add("DoubleValue");
		valueFieldTypes.add("GuidValue");
	}

	/**
	 * Gets its answer in two steps. A feature that is itself a key is enabled regardless of its
	 * Boolean, so both "CompaniesStructure" (true) and "ContractUsage" (false) return true.
	 * Otherwise only element 0 of PlatformUtil.split on "_" counts: if that element is
	 * "ContractUsage", mapped to false, the result is true; if it is "CompaniesStructure", mapped
	 * to true, the result is false; if it is not a key at all, the result is false.
	 */
	public static boolean isFeatureEnabled(String feature) {
		if (featureToggles.containsKey(feature))
			return true;
		// Only the first element of the split is used; anything after it plays no part in the
		// result.
		String baseFeature = PlatformUtil.split(feature, false, "_")[0];
		// The negation is what lets a false toggle enable derived names and a true toggle disable
		// them. The && short-circuit keeps get from running for an absent key, which would return
		// null and fail on booleanValue.
		return (featureToggles.containsKey(baseFeature)) && (!featureToggles.get(baseFeature).booleanValue());
	}

	/**
	 * Six toggles, all stored as non-null Booleans, so booleanValue in isFeatureEnabled always has
	 * an object to read.
	 */
	private static void initFeatureToggles() {
		featureToggles.put("ContractUsage", Boolean.valueOf(false));
		featureToggles.put("EmailProcessing", Boolean.valueOf(false));
		featureToggles.put("PhysicalInventoryCount", Boolean.valueOf(false));
		// The only true toggle: the bare name "CompaniesStructure" is enabled, but any longer name
		// whose split base is CompaniesStructure is not.
		featureToggles.put("CompaniesStructure", Boolean.valueOf(true));
		featureToggles.put("FinancialYear", Boolean.valueOf(false));
		featureToggles.put("ItemSalesCategory", Boolean.valueOf(false));
	}

	/**
	 * Exact-case lookup, unlike getLinkedFields, so "stockitem" returns null. The returned array
	 * is the stored instance, so writing into it alters later results for all callers.
	 */
	public static String[] getKeyFields(String table) {
		return keyFields.get(table);
	}

	/**
	 * Every entry is a two-element array. A one-field key fills the second slot with an empty
	 * string, so callers cannot tell one-field from two-field keys by array length; a two-field
	 * key lists its fields in the order written, such as Type then ReferenceNbr for Bill. A
	 * repeated table name would replace the earlier entry, since HashMap.put overwrites.
	 */
	private static void initKeyFields() {
		// Single and paired keys are mixed here; Bill, CashSale, Check, Invoice, Payment and
		// SalesInvoice all share the Type plus ReferenceNbr pair, and later KitAssembly uses it
		// too.
		keyFields.put("StockItem", new String[]{"InventoryID", ""});
		keyFields.put("AccountLocation", new String[]{"LocationId", ""});
		keyFields.put("Account", new String[]{"AccountCD", ""});
		keyFields.put("Adjustment", new String[]{"ReferenceNbr", ""});
		keyFields.put("AttributeDefinition", new String[]{"AttributeID", ""});
		keyFields.put("Bill", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("BusinessAccount", new String[]{"BusinessAccountID", ""});
		keyFields.put("Carrier", new String[]{"CarrierID", ""});
		keyFields.put("Case", new String[]{"CaseID", ""});
		keyFields.put("CashSale", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("Check", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("Contact", new String[]{"ContactID", ""});
		keyFields.put("ContractUsage", new String[]{"ContractID", ""});
		keyFields.put("Currency", new String[]{"CurrencyID", ""});
		keyFields.put("Customer", new String[]{"CustomerID", ""});
		keyFields.put("CustomerClass", new String[]{"ClassID", ""});

		// More compound keys: CustomerLocation is keyed by Customer then LocationID, ItemWarehouse
		// by InventoryID then WarehouseID, and Discount by DiscountCode then Sequence. Carrier and
		// ShipVia both use CarrierID.
		keyFields.put("CustomerLocation", new String[]{"Customer", "LocationID"});
		keyFields.put("CustomerPaymentMethod", new String[]{"CustomerID", "PaymentMethod"});
		keyFields.put("CustomerPriceClass", new String[]{"PriceClassID", ""});
		keyFields.put("Discount", new String[]{"DiscountCode", "Sequence"});
		keyFields.put("DiscountCode", new String[]{"DiscountCodeID", ""});
		keyFields.put("Employee", new String[]{"EmployeeID", ""});
		keyFields.put("Event", new String[]{"NoteId", ""});
		keyFields.put("FOBPoint", new String[]{"FOBPointID", ""});
		keyFields.put("InterBranchAccountMapping", new String[]{"OriginatingBranch", ""});
		keyFields.put("InventoryReceipt", new String[]{"ReferenceNbr", ""});
		keyFields.put("Invoice", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("ItemClass", new String[]{"ClassID", ""});
		keyFields.put("ItemWarehouse", new String[]{"InventoryID", "WarehouseID"});
		keyFields.put("JournalTransaction", new String[]{"Module", "BatchNbr"});
		keyFields.put("JournalVoucher", new String[]{"BatchNbr", ""});
		keyFields.put("KitSpecification", new String[]{"KitInventoryID", "RevisionID"});
		keyFields.put("Lead", new String[]{"LeadID", ""});
		keyFields.put("LotSerialClass", new String[]{"ClassID", ""});
		keyFields.put("NonStockItem", new String[]{"InventoryID", ""});
		keyFields.put("Opportunity", new String[]{"OpportunityID", ""});
		keyFields.put("Payment", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("PaymentMethod", new String[]{"PaymentMethodID", ""});
		keyFields.put("PhysicalInventoryCount", new String[]{"ReferenceNbr", ""});
		keyFields.put("PhysicalInventoryReview", new String[]{"ReferenceNbr", ""});
		keyFields.put("ProjectTransaction", new String[]{"Module", "ReferenceNbr"});
		keyFields.put("PurchaseOrder", new String[]{"Type", "OrderNbr"});
		keyFields.put("PurchaseReceipt", new String[]{"Type", "ReceiptNbr"});
		keyFields.put("ReportingSettings", new String[]{"TaxAgency", ""});
		keyFields.put("SalesInvoice", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("SalesOrder", new String[]{"OrderType", "OrderNbr"});
		keyFields.put("Salesperson", new String[]{"SalespersonID", ""});
		keyFields.put("SalesPriceWorksheet", new String[]{"ReferenceNbr", ""});
		keyFields.put("Shipment", new String[]{"ShipmentNbr", ""});
		keyFields.put("ShippingBox", new String[]{"BoxID", ""});
		keyFields.put("ShippingTerm", new String[]{"TermID", ""});
		keyFields.put("ShippingZones", new String[]{"ZoneID", ""});
		keyFields.put("ShipVia", new String[]{"CarrierID", ""});
		keyFields.put("StatementCycle", new String[]{"CycleID", ""});
		keyFields.put("Tax", new String[]{"TaxID", ""});
		keyFields.put("TaxCategory", new String[]{"TaxCategoryID", ""});
		keyFields.put("TaxZone", new String[]{"TaxZoneID", ""});
		keyFields.put("TransferOrder", new String[]{"ReferenceNbr", ""});
		keyFields.put("TrialBalance", new String[]{"ImportNbr", ""});
		keyFields.put("Vendor", new String[]{"VendorID", ""});
		keyFields.put("VendorClass", new String[]{"ClassID", ""});
		keyFields.put("VendorPriceWorksheet", new String[]{"ReferenceNbr", ""});
		keyFields.put("Warehouse", new String[]{"WarehouseID", ""});

		// Inquiry entries keyed by their filter field; among them only
		// AccountDetailsForPeriodInquiry uses a pair, FromPeriod then ToPeriod. Budget and
		// ProjectBilling, also listed in specialFeatures, are keyed here as well.
		keyFields.put("AccountByPeriodInquiry", new String[]{"Account", ""});
		keyFields.put("AccountBySubaccountInquiry", new String[]{"Account", ""});
		keyFields.put("AccountDetailsInquiry", new String[]{"Account", ""});
		keyFields.put("AccountSummaryInquiry", new String[]{"AccountClass", ""});
		keyFields.put("InventoryAllocationInquiry", new String[]{"InventoryID", ""});
		keyFields.put("InventorySummaryInquiry", new String[]{"InventoryID", ""});
		keyFields.put("SalesPricesInquiry", new String[]{"InventoryID", ""});
		keyFields.put("VendorPricesInquiry", new String[]{"InventoryID", ""});
		keyFields.put("AccountDetailsForPeriodInquiry", new String[]{"FromPeriod", "ToPeriod"});
		keyFields.put("Budget", new String[]{"FinancialYear", ""});
		keyFields.put("StorageDetailsByLocationInquiry", new String[]{"WarehouseID", ""});
		keyFields.put("StorageDetailsInquiry", new String[]{"WarehouseID", ""});
		keyFields.put("ProjectBilling", new String[]{"Customer", ""});

		// ProjectTask and ProjectTemplateTask are keyed by the parent project or template ID
		// followed by their own ID, CompanyFinancialPeriod by Company then FinancialYear, and
		// Appointment and ServiceOrder by ServiceOrderType then their number.
		keyFields.put("Appointment", new String[]{"ServiceOrderType", "AppointmentNbr"});
		keyFields.put("AccountGroup", new String[]{"AccountGroupID", ""});
		keyFields.put("AllocationRule", new String[]{"AllocationRuleID", ""});
		keyFields.put("ChangeOrder", new String[]{"RefNbr", ""});
		keyFields.put("ChangeOrderClass", new String[]{"ClassID", ""});
		keyFields.put("CommonTask", new String[]{"CommonTaskID", ""});
		keyFields.put("CompanyFinancialPeriod", new String[]{"Company", "FinancialYear"});
		keyFields.put("CostCode", new String[]{"CostCodeID", ""});
		keyFields.put("ExpenseClaim", new String[]{"RefNbr", ""});
		keyFields.put("ExpenseReceipt", new String[]{"ReceiptID", ""});
		keyFields.put("ExternalCommitment", new String[]{"ExternalRefNbr", ""});
		keyFields.put("FinancialPeriod", new String[]{"FinancialYear", ""});
		keyFields.put("InventoryAdjustment", new String[]{"ReferenceNbr", ""});
		keyFields.put("KitAssembly", new String[]{"Type", "ReferenceNbr"});
		keyFields.put("Ledger", new String[]{"LedgerID", ""});
		keyFields.put("ProFormaInvoice", new String[]{"RefNbr", ""});
		keyFields.put("Project", new String[]{"ProjectID", ""});
		keyFields.put("ProjectBillingRules", new String[]{"BillingRuleID", ""});
		keyFields.put("ProjectTask", new String[]{"ProjectID", "ProjectTaskID"});
		keyFields.put("ProjectTemplate", new String[]{"ProjectTemplateID", ""});
		keyFields.put("ProjectTemplateTask", new String[]{"ProjectTemplateID", "ProjectTemplateTaskID"});
		keyFields.put("ServiceOrder", new String[]{"ServiceOrderType", "ServiceOrderNbr"});
		keyFields.put("Subaccount", new String[]{"SubaccountCD", ""});
		keyFields.put("TimeEntry", new String[]{"TimeEntryID", ""});
		keyFields.put("UnionLocal", new String[]{"UnionLocalID", ""});
		keyFields.put("WorkClassCompensationCode", new String[]{"WCCCode", ""});
		keyFields.put("WorkLocation", new String[]{"WorkLocationID", ""});
		keyFields.put("DeductionBenefitCode", new String[]{"DeductionBenefitCodeID", ""});
	}

	/**
	 * Delegates to FieldRules.isFieldAllowed, which normalizes table and field names itself, so
	 * callers may pass either as written. Returns false for an unknown table or field. A field
	 * registered with addFields is true for any flag, while businessaccount's Duplicate is true
	 * only for 1, 2 or 3.
	 */
	public static boolean isFieldFlagged(int flag, String table, String field) {
		return fieldRules.isFieldAllowed(flag, table, field);
	}

	/**
	 * Builds every field rule. Entries made with addFields hold for any flag value; entries made
	 * with addFieldsForValues hold only for the values in flags. Order matters when a table and
	 * field repeat: a later addFields replaces a specific set with the all-flags marker, while a
	 * later addFieldsForValues on an all-flags field leaves it all-flags. Within each table below,
	 * no field is registered both ways.
	 */
	private static void initFieldRules() {
		// The flag values for every addFieldsForValues call here; isFieldAllowed with any other
		// value, such as 0 or 4, finds none of those fields flagged.
		Integer[] flags = {Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)};

		// Field names keep their mixed case here; FieldRules stores them after Settings.lowerCase
		// and applies the same function to each query, so a query matches whenever it normalizes
		// to the same key.
		fieldRules.addFields("accountlocation", new String[]{"ARAccount", "LinkedContact", "ARSubaccount", "LinkedAddress", "LinkedOpportunities", "LinkedCases"});
		fieldRules.addFields("businessaccount", new String[]{"LinkedLocations", "LinkedMainContact", "LinkedContacts", "LinkedCases", "LinkedCampaigns", "LinkedRelations", "LinkedActivities", "LinkedShippingContact", "LinkedMainAddress", "LinkedDuplicates", "LinkedMarketingLists", "LinkedDefaultLocationSettings", "LinkedAttributes", "LinkedOpportunities", "LinkedContracts", "LinkedShippingAddress", "ShippingAddressValidated", "LinkedOrders"});
		// Duplicate holds for flags 1, 2 and 3 only, while the Linked* fields above hold for every
		// flag: isFieldFlagged(4, "businessaccount", "Duplicate") is false, but isFieldFlagged(4,
		// "businessaccount", "LinkedCases") is true.
		fieldRules.addFieldsForValues(flags, "businessaccount", new String[]{"Duplicate"});
		fieldRules.addFields("contact", new String[]{"LinkedAttributes", "LinkedMarketingLists", "LinkedNotifications", "LinkedDuplicates", "LinkedActivities", "LinkedRelations", "LinkedUserInfo", "LinkedCampaigns", "LinkedAddress", "LinkedOpportunities", "LinkedCases"});
		fieldRules.addFieldsForValues(flags, "contact", new String[]{"AddressValidated"});
		// contractusage, emailprocessing, financialyear and physicalinventorycount are also
		// featureToggles keys, but isFieldFlagged reads only these rules and never consults the
		// toggles.
		fieldRules.addFields("contractusage", new String[]{"LinkedBilledTransactions", "LinkedUnbilledTransactions", "PostPeriod", "ContractID"});
		fieldRules.addFields("email", new String[]{"LinkedTimeActivity"});
		fieldRules.addFieldsForValues(flags, "email", new String[]{"ParentSummary", "From"});
		fieldRules.addFields("emailprocessing", new String[]{"IncludeFailed", "Type", "AccountEmailAccountID", "AssignedToOwner", "Account", "AssignedToMe", "LinkedResult"});
		fieldRules.addFields("financialyear", new String[]{"UserDefinedPeriods", "BelongsToNextYear", "DayOfWeek", "PeriodType", "AdjustToPeriodStart", "LinkedDetails"});
		fieldRules.addFieldsForValues(flags, "itemwarehouse", new String[]{"DefaultSubitem"});
		fieldRules.addFields("payment", new String[]{"LinkedDocumentsToApply", "LinkedOrdersToApply", "LinkedApplicationHistory", "LinkedCreditCardProcessingInfo"});
		fieldRules.addFieldsForValues(flags, "payment", new String[]{"ApplicationDate", "AppliedToDocuments"});
		fieldRules.addFields("physicalinventorycount", new String[]{"LinkedDetails", "Location", "ReferenceNbr", "LotSerialNbr", "InventoryID", "Subitem"});
		fieldRules.addFields("employee", new String[]{"BranchID", "ReportsToID", "CurrencyID", "DepartmentID", "EmployeeClassID"});
		fieldRules.addFieldsForValues(flags, "customer", new String[]{"WriteOffLimit"});
		// From here table names take the parent_child form, and child-row fields are written as
		// Collection/Field paths, with some lists starting with one flat field such as
		// AccountByPeriodInquiryAccount. The slash is part of the stored key, so a query must name
		// the same path, for example "Results/Period".
		fieldRules.addFields("accountbyperiodinquiry_results", new String[]{"AccountByPeriodInquiryAccount", "Results/CreditTotal", "Results/CurrencyBeginingBalance", "Results/CurrencyID", "Results/CurrencyCreditTotal", "Results/DebitTotal", "Results/BeginingBalance", "Results/CurrencyEndingBalance", "Results/CurrencyDebitTotal", "Results/CurrencyPtdTotal", "Results/PtdTotal", "Results/LedgerID", "Results/EndingBalance", "Results/Period"});
		fieldRules.addFields("accountbysubaccountinquiry_results", new String[]{"AccountBySubaccountInquiryAccount", "Results/CreditTotal", "Results/CurrencyBeginingBalance", "Results/CurrencyID", "Results/CurrencyCreditTotal", "Results/DebitTotal", "Results/BeginingBalance", "Results/CurrencyEndingBalance", "Results/CurrencyDebitTotal", "Results/CurrencyPtdTotal", "Results/Subaccount", "Results/PtdTotal", "Results/LedgerID", "Results/EndingBalance"});
		fieldRules.addFields("accountdetailsinquiry_results", new String[]{"AccountDetailsInquiryAccount", "Results/CurrencyCreditAmount", "Results/CurrencyBeginingBalance", "Results/CreditAmount", "Results/TransactionDate", "Results/Subaccount", "Results/LineNbr", "Results/VendorOrCustomer", "Results/Branch", "Results/CurrencyID", "Results/IncludedinReclassHistory", "Results/DebitAmount", "Results/ReferenceNbr", "Results/BatchNbr", "Results/CurrencyEndingBalance", "Results/Selected", "Results/CurrencyDebitAmount", "Results/Account", "Results/Period", "Results/EndingBalance", "Results/ReclassBatchNbr", "Results/BeginingBalance", "Results/Description", "Results/Module", "Results/InventoryID"});
		fieldRules.addFields("accountsummaryinquiry_results", new String[]{"AccountSummaryInquiryAccountClass", "Results/CurrencyDebitTotal", "Results/CurrencyBeginingBalance", "Results/AccountClass", "Results/LedgerID", "Results/ConsolidationAccount", "Results/Subaccount", "Results/PtdTotal", "Results/Type", "Results/LastActivity", "Results/Branch", "Results/DebitTotal", "Results/CurrencyID", "Results/CurrencyEndingBalance", "Results/CreditTotal", "Results/CurrencyPtdTotal", "Results/Account", "Results/CurrencyCreditTotal", "Results/EndingBalance", "Results/BeginingBalance", "Results/Description"});
		fieldRules.addFields("bill_applications", new String[]{"Applications/Status", "Applications/ReferenceNbr", "Applications/Balance", "Applications/AmountPaid", "Applications/DocType"});
		fieldRules.addFields("bill_details", new String[]{"Details/UnitCost", "Details/Description", "Details/Account", "Details/TaxCategory", "Details/Amount", "Details/Project", "Details/ExtendedCost", "Details/ProjectTask", "Details/POOrderType", "Details/Subaccount", "Details/TransactionDescription", "Details/UOM", "Details/NonBillable", "Details/POOrderNbr", "Details/Branch", "Details/Qty"});
		fieldRules.addFields("bill_taxdetails", new String[]{"TaxDetails/TaxableAmount", "TaxDetails/TaxAmount", "TaxDetails/TaxRate", "TaxDetails/TaxID"});
		fieldRules.addFields("billtosettings_billtoaddress", new String[]{"BillToAddress/State", "BillToAddress/AddressLine2", "BillToAddress/PostalCode", "BillToAddress/AddressLine1", "BillToAddress/City", "BillToAddress/Country"});
		fieldRules.addFields("billtosettings_billtocontact", new String[]{"BillToContact/Attention", "BillToContact/Phone1", "BillToContact/BusinessName", "BillToContact/Email"});
		fieldRules.addFields("businessaccount_activities", new String[]{"Activities/ClassIcon", "Activities/IsCompleteIcon", "Activities/PriorityIcon", "Activities/Owner", "Activities/Released", "Activities/RelatedEntityDescription", "Activities/Workgroup", "Activities/Summary", "Activities/Type", "Activities/CreatorID", "Activities/CreatedAt", "Activities/Status", "Activities/Project", "Activities/RefNoteID", "Activities/ProjectTask", "Activities/StartDate", "Activities/TimeSpent", "Activities/CreatorUsername", "Activities/ReminderIcon"});
		// The same path, such as Attributes/Value, appears under several tables; each table keeps
		// its own field map, so registering it for one table does not flag it for another.
		fieldRules.addFields("businessaccount_attributes", new String[]{"Attributes/Value", "Attributes/Attribute", "Attributes/RefNoteID", "Attributes/Required"});
		fieldRules.addFields("businessaccount_contacts", new String[]{"Contacts/Type", "Contacts/DisplayName", "Contacts/Workgroup", "Contacts/Phone1", "Contacts/Active", "Contacts/Email", "Contacts/JobTitle", "Contacts/City", "Contacts/ContactID", "Contacts/Owner"});
		fieldRules.addFields("businessaccount_contracts", new String[]{"Contracts/BusinessAccountID", "Contracts/Status", "Contracts/BusinessAccountName", "Contracts/Location", "Contracts/ContractID", "Contracts/Description", "Contracts/ExpirationDate"});
		fieldRules.addFields("businessaccount_duplicates", new String[]{"Duplicates/Type", "Duplicates/LastModifiedDate", "Duplicates/AccountName", "Duplicates/DisplayName", "Duplicates/EntityType", "Duplicates/Email", "Duplicates/BusinessAccountType", "Duplicates/BusinessAccount", "Duplicates/Duplicate", "Duplicates/DuplicateContactID", "Duplicates/ContactID"});
		fieldRules.addFields("businessaccount_maincontact", new String[]{"MainContact/CompanyName", "MainContact/Phone2", "MainContact/Fax", "MainContact/Phone1", "MainContact/LanguageOrLocale", "MainContact/JobTitle", "MainContact/Web", "MainContact/Website", "MainContact/Email"});
		fieldRules.addFields("businessaccount_marketinglists", new String[]{"MarketingLists/Phone1", "MarketingLists/Email", "MarketingLists/MarketingListID", "MarketingLists/Subscribed", "MarketingLists/MemberName", "MarketingLists/DynamicList", "MarketingLists/Format", "MarketingLists/ContactID", "MarketingLists/ListName"});
		fieldRules.addFields("businessaccount_opportunities", new String[]{"Opportunities/BusinessAccountID"});
		fieldRules.addFields("businessaccount_relations", new String[]{"Relations/Type", "Relations/DocumentTargetNoteIDDescription", "Relations/ContactDisplayName", "Relations/Account", "Relations/Email", "Relations/Document", "Relations/Name", "Relations/RelationID", "Relations/Role", "Relations/ContactID", "Relations/AddToCc", "Relations/Primary"});
		fieldRules.addFields("businessaccount_shippingaddress", new String[]{"ShippingAddress/State", "ShippingAddress/AddressLine2", "ShippingAddress/PostalCode", "ShippingAddress/AddressLine1", "ShippingAddress/City", "ShippingAddress/Country"});
		fieldRules.addFields("businessaccount_shippingcontact", new String[]{"ShippingContact/Phone2", "ShippingContact/Fax", "ShippingContact/Phone1", "ShippingContact/JobTitle", "ShippingContact/Email"});
		fieldRules.addFields("carrier_pluginparameters", new String[]{"PlugInParameters/PluginID", "PlugInParameters/Value", "PlugInParameters/Description"});
		fieldRules.addFields("case_activities", new String[]{"Activities/BillableTime", "Activities/ClassIcon", "Activities/IsCompleteIcon", "Activities/BillableOvertime", "Activities/PriorityIcon", "Activities/Owner", "Activities/Released", "Activities/Workgroup", "Activities/Summary", "Activities/Type", "Activities/CreatedAt", "Activities/Status", "Activities/Category", "Activities/Project", "Activities/RefNoteID", "Activities/ProjectTask", "Activities/CreatedBy", "Activities/StartDate", "Activities/Overtime", "Activities/Billable", "Activities/TimeSpent", "Activities/ReminderIcon"});
		fieldRules.addFields("case_attributes", new String[]{"Attributes/Value", "Attributes/Attribute", "Attributes/RefNoteID", "Attributes/Required"});
		fieldRules.addFields("case_relatedcases", new String[]{"RelatedCases/Status", "RelatedCases/Subject", "RelatedCases/Workgroup", "RelatedCases/ParentCaseID", "RelatedCases/RelationType", "RelatedCases/Owner", "RelatedCases/CaseID"});
		fieldRules.addFields("case_relations", new String[]{"Relations/Type", "Relations/DocumentTargetNoteIDDescription", "Relations/ContactDisplayName", "Relations/Account", "Relations/Email", "Relations/Document", "Relations/Name", "Relations/RelationID", "Relations/Role", "Relations/ContactID", "Relations/AddToCc", "Relations/Primary"});
		fieldRules.addFields("check_details", new String[]{"Details/ReferenceNbr", "Details/CashDiscountBalance", "Details/Balance", "Details/AmountPaid", "Details/DocType"});
		fieldRules.addFields("check_history", new String[]{"History/CashDiscountTaken", "History/ReferenceNbr", "History/VendorRef", "History/CashDiscountBalance", "History/Balance", "History/AmountPaid", "History/DocType"});
		fieldRules.addFields("commissions_salespersons", new String[]{"SalesPersons/CommissionAmount", "SalesPersons/SalespersonID", "SalesPersons/CommissionPercent", "SalesPersons/CommissionableAmount"});
		fieldRules.addFields("contact_activities", new String[]{"Activities/ClassIcon", "Activities/IsCompleteIcon", "Activities/PriorityIcon", "Activities/Owner", "Activities/Released", "Activities/Summary", "Activities/Type", "Activities/CreatorID", "Activities/CreatedAt", "Activities/Status", "Activities/WorkgroupID", "Activities/Project", "Activities/RefNoteID", "Activities/ProjectTask", "Activities/StartDate", "Activities/TimeSpent", "Activities/CreatorUsername", "Activities/ReminderIcon"});
		fieldRules.addFields("contact_address", new String[]{"Address/State", "Address/AddressLine2", "Address/PostalCode", "Address/AddressLine1", "Address/City", "Address/Country"});
		fieldRules.addFields("contact_attributes", new String[]{"Attributes/Value", "Attributes/Attribute", "Attributes/RefNoteID", "Attributes/Required"});
		fieldRules.addFields("contact_campaigns", new String[]{"Campaigns/ContactID"});
		fieldRules.addFields("contact_duplicates", new String[]{"Duplicates/BusinessAccount", "Duplicates/BusinessAccountName", "Duplicates/Type", "Duplicates/BusinessAccountType", "Duplicates/LastModifiedDate", "Duplicates/DisplayName", "Duplicates/Duplicate", "Duplicates/Email"});
		fieldRules.addFields("contact_marketinglists", new String[]{"MarketingLists/DynamicList", "MarketingLists/ListName", "MarketingLists/Subscribed", "MarketingLists/Format", "MarketingLists/ContactID", "MarketingLists/MarketingListID"});
		fieldRules.addFields("contact_relations", new String[]{"Relations/Type", "Relations/DocumentTargetNoteIDDescription", "Relations/ContactDisplayName", "Relations/Account", "Relations/Email", "Relations/Document", "Relations/Name", "Relations/RelationID", "Relations/Role", "Relations/ContactID", "Relations/AddToCc", "Relations/Primary"});
		fieldRules.addFields("contactuserinfo_roles", new String[]{"Roles/RoleDescription", "Roles/RoleName", "Roles/Selected", "Roles/UserType"});
		fieldRules.addFields("contractusage_billedtransactions", new String[]{"ContractUsageContractID", "BilledTransactions/Description", "BilledTransactions/Type", "BilledTransactions/StartDate", "BilledTransactions/EndDate", "BilledTransactions/BillingDate", "BilledTransactions/CaseID", "BilledTransactions/Date", "BilledTransactions/UOM", "BilledTransactions/ReferenceNbr", "BilledTransactions/Branch", "BilledTransactions/InventoryID", "BilledTransactions/Qty", "BilledTransactions/TransactionID"});
		fieldRules.addFields("contractusage_unbilledtransactions", new String[]{"ContractUsageContractID", "UnbilledTransactions/Description", "UnbilledTransactions/Type", "UnbilledTransactions/StartDate", "UnbilledTransactions/EndDate", "UnbilledTransactions/BillingDate", "UnbilledTransactions/CaseID", "UnbilledTransactions/Date", "UnbilledTransactions/UOM", "UnbilledTransactions/ReferenceNbr", "UnbilledTransactions/Branch", "UnbilledTransactions/InventoryID", "UnbilledTransactions/Qty", "UnbilledTransactions/TransactionID"});
		fieldRules.addFields("customer_attributes", new String[]{"Attributes/Value", "Attributes/Attribute"});
		fieldRules.addFields("customer_billingcontact", new String[]{"BillingContact/JobTitle", "BillingContact/MiddleName", "BillingContact/FirstName", "BillingContact/Phone2", "BillingContact/Phone1", "BillingContact/Phone2Type", "BillingContact/Email", "BillingContact/Title", "BillingContact/Phone1Type", "BillingContact/ContactID", "BillingContact/WebSite", "BillingContact/DisplayName", "BillingContact/AddressValidated", "BillingContact/LastName", "BillingContact/Fax"});
		fieldRules.addFields("customer_creditverificationrules", new String[]{"CreditVerificationRules/OpenOrdersBalance", "CreditVerificationRules/RemainingCreditLimit", "CreditVerificationRules/FirstDueDate", "CreditVerificationRules/UnreleasedBalance"});
		fieldRules.addFields("customer_paymentinstructions", new String[]{"PaymentInstructions/Value", "PaymentInstructions/PaymentInstructionsID", "PaymentInstructions/Description", "PaymentInstructions/LocationID"});
		fieldRules.addFields("customer_shippingcontact", new String[]{"ShippingContact/JobTitle", "ShippingContact/MiddleName", "ShippingContact/FirstName", "ShippingContact/Phone2", "ShippingContact/Phone1", "ShippingContact/Phone2Type", "ShippingContact/Email", "ShippingContact/Title", "ShippingContact/Phone1Type", "ShippingContact/ContactID", "ShippingContact/WebSite", "ShippingContact/DisplayName", "ShippingContact/LastName", "ShippingContact/Fax"});
		fieldRules.addFields("customerclass_attributes", new String[]{"Attributes/DefaultValue", "Attributes/Active", "Attributes/SortOrder", "Attributes/Description", "Attributes/AttributeID", "Attributes/Required"});
		fieldRules.addFields("customercontact_contact", new String[]{"Contact/LanguageOrLocale", "Contact/DuplicateFound", "Contact/JobTitle", "Contact/MiddleName", "Contact/FirstName", "Contact/DoNotFax", "Contact/Status", "Contact/ParentAccount", "Contact/OwnerEmployeeName", "Contact/Phone3", "Contact/Phone2", "Contact/Phone1", "Contact/Phone2Type", "Contact/MaritalStatus", "Contact/Email", "Contact/FaxType", "Contact/DoNotCall", "Contact/Active", "Contact/Owner", "Contact/DoNotMail", "Contact/Title", "Contact/Gender", "Contact/Phone1Type", "Contact/ContactID", "Contact/WebSite", "Contact/ContactClass", "Contact/CompanyName", "Contact/AddressIsSameAsInAccount", "Contact/NoMassMail", "Contact/LastOutgoingActivity", "Contact/DisplayName", "Contact/ContactMethod", "Contact/Workgroup", "Contact/AddressValidated", "Contact/LastIncomingActivity", "Contact/SourceCampaign", "Contact/SpouseOrPartnerName", "Contact/Reason", "Contact/Synchronize", "Contact/ConvertedBy", "Contact/Image", "Contact/Type", "Contact/NoMarketing", "Contact/DateOfBirth", "Contact/Duplicate", "Contact/DoNotEmail", "Contact/Phone3Type", "Contact/Source", "Contact/BusinessAccount", "Contact/LastName", "Contact/Fax", "Contact/QualificationDate", "Contact/WorkgroupDescription"});
		fieldRules.addFields("customerpaymentmethod_details", new String[]{"Details/Name", "Details/Value"});
		fieldRules.addFields("email_timeactivity", new String[]{"TimeActivity/EarningType", "TimeActivity/Approver", "TimeActivity/TrackTime", "TimeActivity/Overtime", "TimeActivity/BillableOvertime", "TimeActivity/Project", "TimeActivity/ProjectTask", "TimeActivity/Released", "TimeActivity/Status", "TimeActivity/TimeSpent", "TimeActivity/BillableTime", "TimeActivity/Billable"});
		fieldRules.addFields("emailprocessing_result", new String[]{"Result/Subject", "Result/To", "Result/EmailAccount", "Result/Owner", "Result/Selected", "Result/From", "Result/MailStatus", "Result/StartDate"});
		fieldRules.addFields("event_attendees", new String[]{"Attendees/Key", "Attendees/Name", "Attendees/Type", "Attendees/EventNoteID", "Attendees/Comment", "Attendees/InvitationStatus", "Attendees/NameAttendeeName", "Attendees/Email"});
		fieldRules.addFields("event_relatedactivities", new String[]{"RelatedActivities/Type", "RelatedActivities/Summary", "RelatedActivities/StartDate", "RelatedActivities/Overtime", "RelatedActivities/BillableOvertime", "RelatedActivities/Status", "RelatedActivities/TimeSpent", "RelatedActivities/BillableTime", "RelatedActivities/Billable"});
		fieldRules.addFields("financialyear_details", new String[]{"Details/EndDate", "Details/Description", "Details/PeriodNbr", "Details/StartDate"});
		fieldRules.addFields("inventoryallocationinquiry_results", new String[]{"InventoryAllocationInquiryInventoryID", "Results/Location", "Results/Expired", "Results/Module", "Results/LotSerialNbr", "Results/Qty", "Results/AllocationDate", "Results/DocType", "Results/AllocationType"});
		fieldRules.addFields("inventoryreceiptdetail_allocations", new String[]{"Allocations/Location", "Allocations/SplitLineNumber", "Allocations/LotSerialNbr", "Allocations/UOM", "Allocations/Qty", "Allocations/ExpirationDate", "Allocations/InventoryID", "Allocations/Subitem"});
		fieldRules.addFields("inventorysummaryinquiry_results", new String[]{"InventorySummaryInquiryInventoryID", "Results/EstimatedUnitCost", "Results/WarehouseID", "Results/LocationID", "Results/QtyNotAvailable", "Results/EstimatedTotalCost", "Results/QtyAvailableForShipment", "Results/Subitem", "Results/QtyOnHand", "Results/QtyAvailable", "Results/ExpirationDate", "Results/BaseUOM", "Results/LotSerialNbr"});
		fieldRules.addFields("invoice_applicationscreditmemo", new String[]{"ApplicationsCreditMemo/Description", "ApplicationsCreditMemo/CustomerOrder", "ApplicationsCreditMemo/Customer", "ApplicationsCreditMemo/DocType", "ApplicationsCreditMemo/AmountPaid", "ApplicationsCreditMemo/Status", "ApplicationsCreditMemo/ReferenceNbr", "ApplicationsCreditMemo/Balance", "ApplicationsCreditMemo/PostPeriod"});
		fieldRules.addFields("invoice_applicationsdefault", new String[]{"ApplicationsDefault/Status", "ApplicationsDefault/CashDiscountTaken", "ApplicationsDefault/ReferenceNbr", "ApplicationsDefault/Balance", "ApplicationsDefault/AmountPaid", "ApplicationsDefault/PaymentDate", "ApplicationsDefault/DocType"});
		fieldRules.addFields("invoice_details", new String[]{"Details/Subitem", "Details/Account", "Details/LineNbr", "Details/ExtendedPrice", "Details/DiscountAmount", "Details/Amount", "Details/ProjectTask", "Details/Subaccount", "Details/TransactionDescription", "Details/UOM", "Details/Branch", "Details/InventoryID", "Details/UnitPrice", "Details/LastModifiedDateTime", "Details/Qty"});
		fieldRules.addFields("invoice_taxdetails", new String[]{"TaxDetails/TaxableAmount", "TaxDetails/TaxAmount", "TaxDetails/TaxRate", "TaxDetails/TaxID"});
		fieldRules.addFields("itemclass_attributes", new String[]{"Attributes/SortOrder", "Attributes/AttributeID", "Attributes/Required"});
		fieldRules.addFields("journalvoucher_gltransactions", new String[]{"GLTransactions/CurrencyID", "GLTransactions/Account", "GLTransactions/LineNbr", "GLTransactions/Module", "GLTransactions/TransactionDate", "GLTransactions/Subaccount", "GLTransactions/BatchNbr", "GLTransactions/TransactionDescription", "GLTransactions/ReferenceNbr", "GLTransactions/DebitAmount", "GLTransactions/CreditAmount", "GLTransactions/Qty"});
		fieldRules.addFields("journalvoucherdetail_apdocumentstoapply", new String[]{"APDocumentsToApply/WithTax", "APDocumentsToApply/ReferenceNbr", "APDocumentsToApply/VendorRef", "APDocumentsToApply/DocType", "APDocumentsToApply/WithTaxBalance"});
		fieldRules.addFields("journalvoucherdetail_ardocumentstoapply", new String[]{"ARDocumentsToApply/BalanceWriteOff", "ARDocumentsToApply/WriteOffLimit", "ARDocumentsToApply/ReferenceNbr", "ARDocumentsToApply/DocType", "ARDocumentsToApply/CustomerOrder", "ARDocumentsToApply/WriteOffReasonCode"});
		fieldRules.addFields("kitassembly_nonstockcomponents", new String[]{"NonStockComponents/ComponentQty", "NonStockComponents/UOM", "NonStockComponents/ReasonCode", "NonStockComponents/LineNbr", "NonStockComponents/Qty", "NonStockComponents/NonStockInventoryID", "NonStockComponents/UnitCost"});
		fieldRules.addFields("kitassembly_stockcomponents", new String[]{"StockComponents/UnitCost", "StockComponents/LocationID", "StockComponents/Subitem", "StockComponents/ComponentQty", "StockComponents/LineNbr", "StockComponents/ReasonCode", "StockComponents/StockInventoryID", "StockComponents/UOM", "StockComponents/Qty"});
		fieldRules.addFields("kitassemblystockcomponent_allocations", new String[]{"Allocations/LocationID", "Allocations/Subitem", "Allocations/DocType", "Allocations/LineNbr", "Allocations/ExpirationDate", "Allocations/UOM", "Allocations/SplitLineNbr", "Allocations/ReferenceNbr", "Allocations/InventoryID", "Allocations/LotSerialNbr", "Allocations/Qty"});
		fieldRules.addFields("lead_activities", new String[]{"Activities/ClassIcon", "Activities/IsCompleteIcon", "Activities/PriorityIcon", "Activities/Owner", "Activities/Released", "Activities/Summary", "Activities/Type", "Activities/CreatorID", "Activities/CreatedAt", "Activities/Status", "Activities/WorkgroupID", "Activities/Project", "Activities/RefNoteID", "Activities/ProjectTask", "Activities/StartDate", "Activities/TimeSpent", "Activities/CreatorUsername", "Activities/ReminderIcon"});
		fieldRules.addFields("lead_address", new String[]{"Address/State", "Address/AddressLine2", "Address/PostalCode", "Address/AddressLine1", "Address/City", "Address/Country"});
		fieldRules.addFields("lead_attributes", new String[]{"Attributes/Value", "Attributes/Attribute", "Attributes/RefNoteID", "Attributes/Required"});
		fieldRules.addFields("lead_duplicates", new String[]{"Duplicates/Type", "Duplicates/LastModifiedDate", "Duplicates/AccountName", "Duplicates/DisplayName", "Duplicates/EntityType", "Duplicates/Email", "Duplicates/BusinessAccountType", "Duplicates/BusinessAccount", "Duplicates/Duplicate", "Duplicates/DuplicateContactID", "Duplicates/ContactID"});
		fieldRules.addFields("lead_marketinglists", new String[]{"MarketingLists/DynamicList", "MarketingLists/ListName", "MarketingLists/Subscribed", "MarketingLists/Format", "MarketingLists/ContactID", "MarketingLists/MarketingListID"});
		fieldRules.addFields("lead_relations", new String[]{"Relations/Type", "Relations/DocumentTargetNoteIDDescription", "Relations/ContactDisplayName", "Relations/Account", "Relations/Email", "Relations/Document", "Relations/Name", "Relations/RelationID", "Relations/Role", "Relations/ContactID", "Relations/AddToCc", "Relations/Primary"});
		fieldRules.addFields("nonstockitem_attributes", new String[]{"Attributes/Value", "Attributes/Attribute", "Attributes/Required"});
		fieldRules.addFields("opportunity_activities", new String[]{"Activities/ClassIcon", "Activities/IsCompleteIcon", "Activities/PriorityIcon", "Activities/Owner", "Activities/Released", "Activities/Summary", "Activities/Type", "Activities/CreatorID", "Activities/CreatedAt", "Activities/Status", "Activities/WorkgroupID", "Activities/Project", "Activities/RefNoteID", "Activities/ProjectTask", "Activities/StartDate", "Activities/TimeSpent", "Activities/CreatorUsername", "Activities/ReminderIcon"});
		fieldRules.addFields("opportunity_attributes", new String[]{"Attributes/Value", "Attributes/Attribute", "Attributes/RefNoteID", "Attributes/Required"});
		fieldRules.addFields("opportunity_relations", new String[]{"Relations/Type", "Relations/DocumentTargetNoteIDDescription", "Relations/ContactDisplayName", "Relations/Account", "Relations/Email", "Relations/Document", "Relations/Name", "Relations/RelationID", "Relations/Role", "Relations/ContactID", "Relations/AddToCc", "Relations/Primary"});
		fieldRules.addFields("payment_applicationhistory", new String[]{"ApplicationHistory/Date", "ApplicationHistory/AdjustingRefNbr", "ApplicationHistory/VATCreditMemo", "ApplicationHistory/CashDiscountBalance", "ApplicationHistory/Customer", "ApplicationHistory/DisplayDocType", "ApplicationHistory/DueDate", "ApplicationHistory/AdjustingDocType", "ApplicationHistory/DisplayRefNbr", "ApplicationHistory/CurrencyID", "ApplicationHistory/Balance", "ApplicationHistory/AdjustedDocType", "ApplicationHistory/BatchNbr", "ApplicationHistory/CashDiscountTaken", "ApplicationHistory/ApplicationPeriod", "ApplicationHistory/AmountPaid", "ApplicationHistory/CustomerOrder", "ApplicationHistory/AdjustmentNbr", "ApplicationHistory/PostPeriod", "ApplicationHistory/AdjustsVAT", "ApplicationHistory/AdjustedRefNbr", "ApplicationHistory/CashDiscountDate", "ApplicationHistory/BalanceWriteOff", "ApplicationHistory/Description"});
		fieldRules.addFields("payment_documentstoapply", new String[]{"DocumentsToApply/BalanceWriteOff", "DocumentsToApply/ReferenceNbr", "DocumentsToApply/AmountPaid", "DocumentsToApply/Description", "DocumentsToApply/DocType", "DocumentsToApply/CustomerOrder", "DocumentsToApply/WriteOffReasonCode"});
		fieldRules.addFields("payment_orderstoapply", new String[]{"OrdersToApply/OrderType", "OrdersToApply/AppliedToOrder", "OrdersToApply/OrderNbr"});
		fieldRules.addFields("physicalinventorycount_details", new String[]{"PhysicalInventoryCountInventoryID", "Details/Description", "Details/PhysicalQty", "Details/BookQty", "Details/Subitem", "Details/LineNbr", "Details/Location", "Details/ReferenceNbr", "Details/InventoryID", "Details/LotSerialNbr"});
		fieldRules.addFields("physicalinventoryreview_details", new String[]{"Details/UnitCost", "Details/Description", "Details/LocationID", "Details/PhysicalQty", "Details/BookQty", "Details/Subitem", "Details/VarianceQty", "Details/LineNbr", "Details/ReasonCode", "Details/TagNbr", "Details/ExtendedVarianceCost", "Details/ExpirationDate", "Details/Status", "Details/InventoryID", "Details/LotSerialNbr"});
		fieldRules.addFields("purchasereceiptdetail_allocations", new String[]{"Allocations/Location", "Allocations/SplitLineNbr", "Allocations/LotSerialNbr", "Allocations/LineNbr", "Allocations/Qty", "Allocations/ReceiptNbr"});
		fieldRules.addFields("salesinvoice_details", new String[]{"Details/Description", "Details/LineNbr", "Details/ShipmentNbr", "Details/Amount", "Details/UOM", "Details/OrderNbr", "Details/BranchID", "Details/InventoryID", "Details/UnitPrice", "Details/OrderType", "Details/Qty"});
		fieldRules.addFields("salesorder_payments", new String[]{"Payments/CurrencyID", "Payments/DocType", "Payments/PaymentMethod", "Payments/CashAccount", "Payments/PaymentRef", "Payments/Status", "Payments/OrderNbr", "Payments/ReferenceNbr", "Payments/PaymentAmount", "Payments/TransferredtoInvoice", "Payments/AppliedToOrder", "Payments/Balance", "Payments/OrderType"});
		fieldRules.addFields("salesorderdetail_allocations", new String[]{"Allocations/RelatedDocument", "Allocations/UOM", "Allocations/Allocated", "Allocations/ShipOn", "Allocations/Subitem", "Allocations/LineNbr", "Allocations/QtyReceived", "Allocations/LocationID", "Allocations/OrderType", "Allocations/OrderNbr", "Allocations/Qty", "Allocations/AllocWarehouseID", "Allocations/LotSerialNbr", "Allocations/SplitLineNbr", "Allocations/ExpirationDate", "Allocations/QtyOnShipments", "Allocations/Completed", "Allocations/InventoryID"});
		fieldRules.addFields("salesorderdetail_purchasingsettings", new String[]{"PurchasingSettings/POSiteID", "PurchasingSettings/POSource", "PurchasingSettings/VendorID"});
		fieldRules.addFields("salespricesinquiry_salespricedetails", new String[]{"SalesPricesInquiryInventoryID", "SalesPriceDetails/Description", "SalesPriceDetails/PriceCode", "SalesPriceDetails/CurrencyID", "SalesPriceDetails/Promotion", "SalesPriceDetails/Tax", "SalesPriceDetails/Price", "SalesPriceDetails/RecordID", "SalesPriceDetails/EffectiveDate", "SalesPriceDetails/PriceType", "SalesPriceDetails/ExpirationDate", "SalesPriceDetails/UOM", "SalesPriceDetails/BreakQty", "SalesPriceDetails/InventoryID", "SalesPriceDetails/CreatedDateTime", "SalesPriceDetails/LastModifiedDateTime"});
		fieldRules.addFields("salespriceworksheet_salesprices", new String[]{"SalesPrices/Description", "SalesPrices/PriceCode", "SalesPrices/CurrencyID", "SalesPrices/LineID", "SalesPrices/Tax", "SalesPrices/PriceType", "SalesPrices/UOM", "SalesPrices/PendingPrice", "SalesPrices/ReferenceNbr", "SalesPrices/BreakQty", "SalesPrices/InventoryID", "SalesPrices/SourcePrice"});
		fieldRules.addFields("shipmentdetail_allocations", new String[]{"Allocations/Description", "Allocations/LocationID", "Allocations/Subitem", "Allocations/ExpirationDate", "Allocations/UOM", "Allocations/OrderNbr", "Allocations/InventoryID", "Allocations/LotSerialNbr", "Allocations/OrderType", "Allocations/OrderedQty", "Allocations/Qty"});
		fieldRules.addFields("shippinginstructions_shiptoaddress", new String[]{"ShipToAddress/State", "ShipToAddress/AddressLine2", "ShipToAddress/PostalCode", "ShipToAddress/AddressLine1", "ShipToAddress/City", "ShipToAddress/Country"});
		fieldRules.addFields("shippinginstructions_shiptocontact", new String[]{"ShipToContact/Attention", "ShipToContact/Phone1", "ShipToContact/BusinessName", "ShipToContact/Email"});
		fieldRules.addFields("shippingsettings_shopforrates", new String[]{"ShopForRates/PackageWeight", "ShopForRates/OrderWeight", "ShopForRates/IsManualPackage"});
		fieldRules.addFields("shiptosettings_shiptoaddress", new String[]{"ShipToAddress/State", "ShipToAddress/AddressLine2", "ShipToAddress/PostalCode", "ShipToAddress/AddressLine1", "ShipToAddress/City", "ShipToAddress/Country"});
		fieldRules.addFields("shiptosettings_shiptocontact", new String[]{"ShipToContact/Attention", "ShipToContact/Phone1", "ShipToContact/BusinessName", "ShipToContact/Email"});
		fieldRules.addFields("stockitem_attributes", new String[]{"Attributes/Value", "Attributes/AttributeID", "Attributes/Required"});
		fieldRules.addFields("task_relatedactivities", new String[]{"RelatedActivities/BillableTime", "RelatedActivities/IsCompleteIcon", "RelatedActivities/BillableOvertime", "RelatedActivities/PriorityIcon", "RelatedActivities/Owner", "RelatedActivities/Released", "RelatedActivities/Workgroup", "RelatedActivities/Summary", "RelatedActivities/Type", "RelatedActivities/CreatedAt", "RelatedActivities/Status", "RelatedActivities/Category", "RelatedActivities/RefNoteID", "RelatedActivities/CreatedBy", "RelatedActivities/StartDate", "RelatedActivities/Billable", "RelatedActivities/Overtime", "RelatedActivities/TimeSpent"});
		fieldRules.addFields("task_relatedtasks", new String[]{"RelatedTasks/Status", "RelatedTasks/Subject", "RelatedTasks/CompletedAt", "RelatedTasks/DueDate", "RelatedTasks/RecordID", "RelatedTasks/StartDate"});
		fieldRules.addFields("taxcategory_details", new String[]{"Details/CalculateOn"});
		fieldRules.addFields("transferorderdetail_allocations", new String[]{"Allocations/SplitLineNumber", "Allocations/LotSerialNbr", "Allocations/Qty", "Allocations/Subitem", "Allocations/LocationID"});
		fieldRules.addFields("trialbalance_details", new String[]{"Details/Description", "Details/Type", "Details/Selected", "Details/MappedSubaccount", "Details/ImportedAccount", "Details/Line", "Details/MappedAccount", "Details/ImportedSubaccount", "Details/YTDBalance", "Details/Status", "Details/MapNbr", "Details/CurrencyYTDBalance"});
		fieldRules.addFields("vendor_attributes", new String[]{"Attributes/Value", "Attributes/Attribute"});
		fieldRules.addFields("vendor_paymentinstructions", new String[]{"PaymentInstructions/Value", "PaymentInstructions/PaymentInstructionsID", "PaymentInstructions/PaymentMethod", "PaymentInstructions/Description", "PaymentInstructions/LocationID"});
		fieldRules.addFields("vendor_remittancecontact", new String[]{"RemittanceContact/JobTitle", "RemittanceContact/MiddleName", "RemittanceContact/FirstName", "RemittanceContact/Phone2", "RemittanceContact/Phone1", "RemittanceContact/Phone2Type", "RemittanceContact/Email", "RemittanceContact/Title", "RemittanceContact/Phone1Type", "RemittanceContact/ContactID", "RemittanceContact/WebSite", "RemittanceContact/DisplayName", "RemittanceContact/AddressValidated", "RemittanceContact/LastName", "RemittanceContact/Fax"});
		fieldRules.addFields("vendor_shippingcontact", new String[]{"ShippingContact/JobTitle", "ShippingContact/MiddleName", "ShippingContact/FirstName", "ShippingContact/Phone2", "ShippingContact/Phone1", "ShippingContact/Phone2Type", "ShippingContact/Email", "ShippingContact/Title", "ShippingContact/Phone1Type", "ShippingContact/ContactID", "ShippingContact/WebSite", "ShippingContact/DisplayName", "ShippingContact/LastName", "ShippingContact/Fax"});
		fieldRules.addFields("vendorclass_attributes", new String[]{"Attributes/DefaultValue", "Attributes/Active", "Attributes/SortOrder", "Attributes/Description", "Attributes/AttributeID", "Attributes/Required"});
		fieldRules.addFields("vendorpricesinquiry_vendorpricedetails", new String[]{"VendorPricesInquiryInventoryID", "VendorPriceDetails/Description", "VendorPriceDetails/CurrencyID", "VendorPriceDetails/Vendor", "VendorPriceDetails/VendorName", "VendorPriceDetails/Price", "VendorPriceDetails/RecordID", "VendorPriceDetails/EffectiveDate", "VendorPriceDetails/ExpirationDate", "VendorPriceDetails/Promotional", "VendorPriceDetails/UOM", "VendorPriceDetails/BreakQty", "VendorPriceDetails/InventoryID", "VendorPriceDetails/CreatedDateTime", "VendorPriceDetails/LastModifiedDateTime"});
		fieldRules.addFields("vendorpriceworksheet_vendorsalesprices", new String[]{"VendorSalesPrices/Description", "VendorSalesPrices/CurrencyID", "VendorSalesPrices/Vendor", "VendorSalesPrices/LineID", "VendorSalesPrices/Tax", "VendorSalesPrices/UOM", "VendorSalesPrices/PendingPrice", "VendorSalesPrices/ReferenceNbr", "VendorSalesPrices/BreakQty", "VendorSalesPrices/InventoryID", "VendorSalesPrices/SourcePrice"});
	}

	/**
	 * Builds the key from the entity name, a dot and the field name as FieldRef returns them, then
	 * does an exact-case set lookup with no normalization, so "bill.istaxvalid" does not match
	 * "Bill.IsTaxValid".
	 */
	public static boolean isOverrideField(FieldRef fieldRef) {
		// String concatenation turns a null part into the text "null", so the key is still built
		// and simply matches no entry.
		String key = fieldRef.getEntityName() + "." + fieldRef.getFieldName();
		return overrideFields.contains(key);
	}

	/**
	 * Entity parts may carry an underscore section, as in BusinessAccount_PrimaryContact; the
	 * whole string must match, so that section has to be part of the entity name FieldRef returns.
	 */
	private static void initOverrideFields() {
		overrideFields.add("Bill.IsTaxValid");
		overrideFields.add("Customer.BillingAddressOverride");
		overrideFields.add("CustomerLocation.AddressOverride");
		overrideFields.add("EarningTypeCode.Category");
		overrideFields.add("Invoice.BillToContactOverride");
		overrideFields.add("BusinessAccount.ShippingAddressOverride");
		overrideFields.add("EmployeePayrollSettings_GeneralInfo.WorkingHoursPerWeek");
		overrideFields.add("Activity.RelatedEntityDescription");
		overrideFields.add("Carrier.Centimeter");
		overrideFields.add("Carrier.Inch");
		overrideFields.add("Carrier.Kilogram");
		overrideFields.add("Carrier.Pound");
		overrideFields.add("Case.ResolutionTime");
		overrideFields.add("ChangeOrder.GrossMargin");
		overrideFields.add("ChangeOrder.GrossMarginAmount");
		overrideFields.add("Contact.OverrideAccountAddress");
		overrideFields.add("CustomerPaymentMethod.CardType");
		overrideFields.add("Discount.ShowFreeItem");
		overrideFields.add("EmployeePayrollClass_PayrollDefaults.WorkingHoursPerWeek");
		overrideFields.add("EmployeePayrollClass_PayrollDefaults.WorkingHoursPerYear");
		overrideFields.add("Event.RelatedEntityDescription");
		overrideFields.add("ExpenseReceipt_ReceiptDetails.ExpenseClaimStatus");
		overrideFields.add("ExternalCommitment.CommittedCOAmount");
		overrideFields.add("ExternalCommitment.CommittedCOQty");
		overrideFields.add("KitSpecification.IsNonStock");
		overrideFields.add("ProFormaInvoice.AmountDue");
		overrideFields.add("ProFormaInvoice.RetainageTotal");
		overrideFields.add("Project_Retainage.CompletedPct");
		overrideFields.add("ProjectBudget.ActualPlusOpenCommittedAmount");
		overrideFields.add("ProjectBudget.CommittedCOAmount");
		overrideFields.add("ProjectBudget.CommittedCOQty");
		overrideFields.add("ProjectBudget.Performance");
		overrideFields.add("ProjectBudget.VarianceAmount");
		overrideFields.add("PurchaseOrder.IsTaxValid");
		overrideFields.add("PurchaseReceipt.InventoryRefNbr");
		overrideFields.add("SalesOrder.IsTaxValid");
		overrideFields.add("SalesOrder.WillCall");
		overrideFields.add("StockItem.DiscountAccount");
		overrideFields.add("StockItem.DiscountSubaccount");
		overrideFields.add("Task.RelatedEntityDescription");
		overrideFields.add("Warehouse.DiscountAccount");
		overrideFields.add("Warehouse.DiscountSubaccount");
		overrideFields.add("Warehouse.FreightChargeAccount");
		overrideFields.add("Warehouse.FreightChargeSubaccount");
		overrideFields.add("Warehouse.MiscChargeAccount");
		overrideFields.add("Warehouse.MiscChargeSubaccount");
		// Many primary-contact fields are listed one per line; the set ignores repeats, so adding
		// an existing entry again changes nothing.
		overrideFields.add("BusinessAccount_PrimaryContact.ContactID");
		overrideFields.add("BusinessAccount_PrimaryContact.NoteID");
		overrideFields.add("BusinessAccount_PrimaryContact.ContactMethod");
		overrideFields.add("BusinessAccount_PrimaryContact.DisplayName");
		overrideFields.add("BusinessAccount_PrimaryContact.Email");
		overrideFields.add("BusinessAccount_PrimaryContact.FaxType");
		overrideFields.add("BusinessAccount_PrimaryContact.JobTitle");
		overrideFields.add("BusinessAccount_PrimaryContact.Phone1");
		overrideFields.add("BusinessAccount_PrimaryContact.Type");
		overrideFields.add("BusinessAccount_PrimaryContact.WebSite");
		overrideFields.add("BusinessAccount_PrimaryContact.Status");
		overrideFields.add("BusinessAccount_PrimaryContact.Source");
		overrideFields.add("DeductionBenefitCode_EmployerContribution.ReportingTypeCA");
		overrideFields.add("Employee_ContactInfo.Workgroup");
		overrideFields.add("Employee_ContactInfo.WorkgroupDescription");
		overrideFields.add("Employee_ContactInfo.Type");
		overrideFields.add("ProjectTemplate_BillingAndAllocationSettings.BillingCurrency");
		overrideFields.add("DeductionBenefitCode_EmployerContribution.ReportingTypeUS");
		overrideFields.add("BusinessAccount_PrimaryContact.NoMarketing");
		overrideFields.add("BusinessAccount_PrimaryContact.Active");
		overrideFields.add("BusinessAccount_PrimaryContact.LastModifiedDateTime");
	}

	/**
	 * Same key format and exact-case matching as isOverrideField, applied to the idFields set
	 * instead.
	 */
	public static boolean isIdField(FieldRef fieldRef) {
		// As with override fields, a null entity or field name yields a key containing "null",
		// which matches nothing.
		String key = fieldRef.getEntityName() + "." + fieldRef.getFieldName();
		return idFields.contains(key);
	}

	/**
	 * Five entities whose Id field is listed; StockItem.Id matches, while NonStockItem.Id or
	 * "stockitem.Id" does not.
	 */
	private static void initIdFields() {
		idFields.add("Customer.Id");
		idFields.add("StockItem.Id");
		idFields.add("Email.Id");
		idFields.add("Shipment.Id");
		idFields.add("BusinessAccount.Id");
	}

	/**
	 * Keeps per-table field permissions under normalized names. Each field maps either to its own
	 * set of allowed integers or to the shared allValues set, whose identity alone means every
	 * integer is allowed. The class is static and package-private, and its private constructor can
	 * still be called by the enclosing class.
	 */
	static class FieldRules {
		/**
		 * Outer key is the table name after Settings.lowerCase, inner key the field name after
		 * Settings.lowerCase, and the value either a field's own set or the allValues marker.
		 */
		private final HashMap<String, HashMap<String, HashSet<Integer>>> tableRules = new HashMap();
		/**
		 * Compared by identity in isFieldAllowed, never by contents; its contents change only if
		 * addFieldsForValues later targets a field already mapped to it.
		 */
		private final HashSet<Integer> allValues = new HashSet();

		/**
		 * Private, so only code in BusinessObjectMetadata creates instances; the one instance is
		 * the fieldRules field.
		 */
		private FieldRules() {
		}

		/**
		 * Passing null as the values marks each listed field as allowed for any integer.
		 */
		public void addFields(String tableName, String... fieldNames) {
			addFieldsForValues(null, tableName, fieldNames);
		}

		/**
		 * Registers each field of one table. With null values the field points at allValues,
		 * replacing any set it had. With an array, the values are merged into the field's existing
		 * set; an empty array leaves the field present but allowed for nothing, so isFieldAllowed
		 * returns false for it. Repeating a field name or value adds nothing new.
		 */
		public void addFieldsForValues(Integer[] values, String tableName, String... fieldNames) {
			// Creates the table map on first use, so even an empty fieldNames list leaves an entry
			// for the table, whose fields then all test false.
			HashMap map = getOrCreateTable(tableName);

			for (String fieldName : fieldNames) {
				// Field names are normalized here, so getOrCreateValues always receives an already
				// normalized key.
				String key = Settings.lowerCase(fieldName);

				// put overwrites, so a field given its own set earlier becomes all-flags at this
				// point.
				if (values == null) {
					map.put(key, this.allValues);
				} else {
					// If the field already points at allValues, this returns that shared set and
					// the values are added into it; the field stays all-flags because the check is
					// by identity.
					HashSet set = getOrCreateValues(map, key);

					// HashSet ignores repeated values, so registering the same flag twice leaves
					// the set unchanged.
					for (Integer value : values) {
						set.add(value);
					}
				}
			}
		}

		/**
		 * Resolves in order: an unknown table gives false, an unknown field in a known table gives
		 * false, the allValues marker gives true for any value, and otherwise the answer is
		 * membership of the value. After the businessaccount rules, value 2 with field Duplicate
		 * finds the set {1, 2, 3} and returns true, while value 7 returns false.
		 */
		public boolean isFieldAllowed(int value, String tableName, String fieldName) {
			// The table is looked up under the same normalization addFieldsForValues used when
			// storing it.
			String tableKey = Settings.lowerCase(tableName);
			HashMap map = tableRules.get(tableKey);

			// A table never registered, such as stockitem, has no rules, so nothing in it is
			// flagged.
			if (map == null) {
				return false;
			}

			// The cast is needed because map is a raw HashMap; the field name gets the same
			// normalization used when storing.
			HashSet set = (HashSet) map.get(Settings.lowerCase(fieldName));

			if (set == null) {
				return false;
			}
			// Identity check: the marker answers true for every value, including ones never added
			// to it.
			if (set == this.allValues) {
				return true;
			}
			// Integer.valueOf boxes the value so HashSet.contains compares it by equals with the
			// stored Integer objects.
			return set.contains(Integer.valueOf(value));
		}

		/**
		 * Normalizes the name itself, so callers pass it raw, and returns the existing map when
		 * present so repeated calls for one table collect fields in one place.
		 */
		private HashMap<String, HashSet<Integer>> getOrCreateTable(String tableName) {
			String tableKey = Settings.lowerCase(tableName);
			HashMap map = tableRules.get(tableKey);

			if (map != null) {
				return map;
			}
			// The first call for a table creates and stores an empty field map, which the calling
			// addFieldsForValues then fills.
			HashMap table = new HashMap();
			tableRules.put(tableKey, table);
			return table;
		}

		/**
		 * Expects an already normalized key; returns the existing set, which may be the allValues
		 * marker, or installs a new empty one.
		 */
		private static HashSet<Integer> getOrCreateValues(HashMap<String, HashSet<Integer>> map, String key) {
			HashSet set = map.get(key);

			if (set != null) {
				return set;
			}
			// The new empty set is stored before any values are added, so the caller's additions
			// land in the map entry directly.
			HashSet values = new HashSet();
			map.put(key, values);
			return values;
		}
	}
}
