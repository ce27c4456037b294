package TorteVo;

/**
 * Calls a REST action on an entity, either once with the given record or once per row of a temp
 * table, and outputs a status row.
 */
public class RestActionInvoker implements MetadataProvider {
    private int timeoutSeconds;
    private int affectedRecords;
    private int retryDelayMs;

    @Override
    public void execute(DataStore dataStore) throws SchemaException {
        ConnectionSettings2 connection = (ConnectionSettings2)dataStore.getObject("connection");
        RestClient enc = ConnectionUtil.createClient(connection);

        // With a test file configured, 202 polls run without delay.
        retryDelayMs = PlatformUtil.isNullOrEmpty(connection.getProperty("HTTPTestFile")) ? 5000 : 0;
        JsonBuilder jsonHelper = new JsonBuilder();
        timeoutSeconds = connection.getInt("Timeout", 60);

        CallContext callContext = ConnectionUtil.getContext(dataStore);
        String actionCode = callContext.get("ActionName");
        String actionUrl = callContext.get("url")
                + callContext.get("TopLevelEntity")
                + "/" + actionCode;
        String entity = callContext.get("EntityRecord"); // Check for temp table
        String parameters = PlatformUtil.defaultIfEmpty(callContext.get("Parameters"), "{}");

        //
        // Update using data from a temp table.
        //
        if (PlatformUtil.endsWith(entity, "#temp", true)) {
            TempStore conn = connection.getTempStore();
            TempTable tempTable;
            try {
                tempTable = conn.openTable(TableRef.builder(entity).getCatalog());
            } catch (Exception e) {
                throw ErrorUtil.wrap(e);
            }
            while (tempTable != null && tempTable.next()) {
                for (String fieldName : tempTable.getColumnNames()) {
                    if (tempTable.hasValue(tempTable.getColumn(fieldName))) {
                        String fieldPath = "/json/entity/" + fieldName + "/";
                        jsonHelper.set(fieldPath, "", JsonType.OBJECT);
                        jsonHelper.set(fieldPath + "value",
                                tempTable.getValue(tempTable.getColumn(fieldName)), JsonType.STRING);
                    }
                }
                jsonHelper.set("/json/parameters", parameters, JsonType.RAW);

                try {
                    sendRequest(enc, callContext, jsonHelper.toString(), actionCode, actionUrl);
                } catch (Exception e) {
                    if (isFatal(e)) throw e;
                    reportFailure(dataStore, e, affectedRecords);
                    return;
                }
                // Cleared so fields from one row do not carry into the next request.
                jsonHelper.clear();
            }

            try {
                TempTables.drop(connection.getTempStore(), entity);
            } catch (Exception e) {
                throw ErrorUtil.wrap(e);
            }
        } else {
            jsonHelper.set("/json/entity", entity, JsonType.RAW);
            jsonHelper.set("/json/parameters", parameters, JsonType.RAW);
            try {
                sendRequest(enc, callContext, jsonHelper.toString(), actionCode, actionUrl);
            } catch (Exception e) {
                if (isFatal(e)) throw e;
                reportFailure(dataStore, e, affectedRecords);
                return;
            }
        }
        // Status is "Success" only if at least one request got 200 or 204.
        dataStore.setOutput("Status", affectedRecords > 0 ? "Success" : "Failed");
        dataStore.setOutput("AffectedRecords", PlatformUtil.intToString(affectedRecords));
        dataStore.pushRow();
    }

    private void sendRequest(RestClient enc, CallContext callContext, String data,
            String actionCode, String actionUrl) throws SchemaException {
        String requestMethod = "post";
        String url = actionUrl;

        // If a operation takes time it will answer with 202
        // and return a URL to check it to find out when it is completed.
        // We will create a loop and wait until timeout before reporting failure.
        int waitedSeconds = 0;
        // A Timeout of 0 means polling never times out.
        while (waitedSeconds < timeoutSeconds || timeoutSeconds == 0) {
            RestRequest resp = enc.createRequest(callContext, url, data, null);
            try {
                enc.send(requestMethod, resp, callContext);
            } catch (Exception e) {
                // For a 404 the response body is added to the error message.
                if (resp.getResponse().getStatusCode() == 404) {
                    throw ErrorUtil.wrapWith(e, new MessageException(PlatformUtil.getMessage(e) + " " + new ResponseBody(resp.getContent()).getText()));
                } else {
                    throw e;
                }
            }

            int responseCode = resp.getResponse().getStatusCode();
            if (responseCode == 0) {
                throw Errors.format("Unable to get the status of the executed action: \"{0}\"",
                            actionCode);
            }
            if (responseCode == 204 || responseCode == 200) {
                // Success
                affectedRecords++;
                return;
            } else if (responseCode == 202) {
                // Retry
                String pollLocation = (String)resp.getResponse().getHeaders().get("location");
                // The Location header is joined to the root of the action URL and later polls use
                // GET.
                url = PlatformUtil.getRoot(actionUrl, true) + pollLocation;
                requestMethod = "get";
                if (retryDelayMs > 0) {
                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (Exception ex) {
                        ExceptionLog.record(ex);
                        throw ErrorUtil.wrap(ex);
                    }
                }
                // Time is counted from the delay alone, e.g. 5000 ms adds 5 seconds; with no delay
                // it never grows, so only a zero timeout or a final status ends the loop.
                waitedSeconds += retryDelayMs / 1000;
            }
        }

        throw ErrorUtil.wrap(Errors.builder("The request operation timed out. " + "Try setting a higher Timeout in the connection.").code(327681).build());
    }

    private static void reportFailure(DataStore aDataStore,
            Exception aE, int aAffectedRecords) throws SchemaException {
        aDataStore.setOutput("Status", PlatformUtil.getMessage(aE));
        aDataStore.setOutput("AffectedRecords", PlatformUtil.intToString(aAffectedRecords));
        aDataStore.pushRow();
    }

    private static boolean isFatal(Exception aE) {
        // Fatal errors propagate; all others are written as a status row.
        return ErrorUtil.isAborted(aE) || ErrorUtil.isCritical(aE) || ErrorUtil.isUnrecoverable(aE);
    }

    @Override
    public String getName() {
        return null;
    }

}
