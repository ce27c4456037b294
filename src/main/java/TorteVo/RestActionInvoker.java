/*
 * Runs a named action on a REST API and writes one output row with Status and AffectedRecords.
 * execute builds the JSON body and sends either one request or one request per row of a temp
 * table. sendRequest posts the body and, while the server answers 202, polls the location it
 * returns. The fields carry the timeout, the poll delay and the success count from execute into
 * sendRequest, so execute must set them first.
 */
package TorteVo;

public class RestActionInvoker implements MetadataProvider {
    private int timeoutSeconds;
    private int affectedRecords;
    private int retryDelayMs;

    @Override
    public void execute(DataStore dataStore) throws ProcessingException {
        ConnectionInfo connection = (ConnectionInfo)dataStore.getObject("connection");
        AcumaticaConnection client = ConnectionUtil.getApiClient(connection);

        // A configured test file removes the wait between polls; otherwise each poll waits 5000
        // ms.
        retryDelayMs = PlatformUtil.isEmpty(connection.get("HTTPTestFile")) ? 5000 : 0;
        JsonBuilder jsonHelper = new JsonBuilder();
        jsonHelper.setNested(true);
        // Timeout is in seconds with a default of 60; a value of 0 removes the limit in
        // sendRequest.
        timeoutSeconds = connection.getInt("Timeout", 60);

        RequestParams callContext = ConnectionUtil.buildRequest(dataStore);
        String actionCode = callContext.get("ActionName");
        // For example, TopLevelEntity "Order" and ActionName "Release" give url + "Order/Release".
        String actionUrl = callContext.get("url")
                + callContext.get("TopLevelEntity")
                + "/" + actionCode;
        String entity = callContext.get("EntityRecord"); // Check for temp table
        // A missing Parameters value becomes an empty JSON object.
        String parameters = Settings.valueOrDefault(callContext.get("Parameters"), "{}");

        //
        // Update using data from a temp table.
        //
        if (PlatformUtil.endsWith(entity, "#temp", true)) {
            TempStore tempStore = connection.getTempStore();
            TempTable tempTable;
            try {
                tempTable = tempStore.openTable(entity);
            } catch (Exception e) {
                throw ErrorUtil.wrap(e);
            }
            // Each row becomes its own request, and only columns that hold a value are added, as
            // /json/entity/<column>/value.
            while (tempTable != null && tempTable.next()) {
                for (String fieldName : tempTable.getColumnNames()) {
                    if (tempTable.hasValue(tempTable.getColumn(fieldName))) {
                        String fieldPath = "/json/entity/" + fieldName + "/";
                        jsonHelper.add(fieldPath, "", ValueKind.OBJECT);
                        jsonHelper.add(fieldPath + "value",
                                tempTable.getValue(tempTable.getColumn(fieldName)), ValueKind.SCALAR);
                    }
                }
                jsonHelper.add("/json/parameters", parameters, ValueKind.NESTED);

                try {
                    sendRequest(client, callContext, jsonHelper.toString(), actionCode, actionUrl);
                } catch (Exception e) {
                    // Aborted, critical or unrecoverable errors propagate. Other failures write a
                    // row with the count so far and stop, so later rows are not sent.
                    if (isFatal(e)) throw e;
                    reportFailure(dataStore, e, affectedRecords);
                    // The temp table is dropped on this path too.
                    TempTableReader.read(connection.getLock(), entity, entity, "", false, true);
                    return;
                }
                // The body is cleared after each successful request, so the next row starts from
                // an empty body.
                jsonHelper.clear();
            }

            try {
                TempTableReader.read(connection.getLock(), entity, entity, "", false, true);
            } catch (Exception e) {
                throw ErrorUtil.wrap(e);
            }
        } else {
            // Without a temp table, the entity text is embedded as nested JSON in a single
            // request.
            jsonHelper.add("/json/entity", entity, ValueKind.NESTED);
            jsonHelper.add("/json/parameters", parameters, ValueKind.NESTED);
            try {
                sendRequest(client, callContext, jsonHelper.toString(), actionCode, actionUrl);
            } catch (Exception e) {
                if (isFatal(e)) throw e;
                reportFailure(dataStore, e, affectedRecords);
                return;
            }
        }
        // Success needs at least one 200 or 204 answer counted in affectedRecords.
        dataStore.setOutput("Status", affectedRecords > 0 ? "Success" : "Failed");
        dataStore.setOutput("AffectedRecords", String.valueOf(affectedRecords));
        dataStore.pushRow();
    }

    private void sendRequest(AcumaticaConnection client, RequestParams callContext, String data,
            String actionCode, String actionUrl) throws ProcessingException {
        String requestMethod = "post";
        String url = actionUrl;

        // If a operation takes time it will answer with 202
        // and return a URL to check it to find out when it is completed.
        // We will create a loop and wait until timeout before reporting failure.
        int waitedSeconds = 0;
        // With Timeout 60 and a 5000 ms delay, requests run at 0, 5, and so on up to 55 waited
        // seconds, twelve in all. If each one answers 202, the loop ends at 60 with error code
        // 327681.
        while (waitedSeconds < timeoutSeconds || timeoutSeconds == 0) {
            HttpCall call = client.createCall(callContext, url, data, null);
            try {
                client.execute(requestMethod, call, callContext);
            } catch (Exception e) {
                // For a 404, the response body is appended to the error message; other failures
                // propagate unchanged.
                if (call.getResponse().getStatusCode() == 404) {
                    throw ErrorUtil.wrap(e, new ErrorDetail.Builder().message(PlatformUtil.toText(e) + " " + call.getContent()).build());
                } else {
                    throw e;
                }
            }

            int responseCode = call.getResponse().getStatusCode();
            // Status 0 means no response status was obtained.
            if (responseCode == 0) {
                throw ErrorUtil.formatted("Unable to get the status of the executed action: \"{0}\"",
                            actionCode);
            }
            if (responseCode == 204 || responseCode == 200) {
                // Success
                affectedRecords++;
                return;
            } else if (responseCode == 202) {
                // Retry
                String pollLocation = call.getResponse().getHeaders().get("location");
                // The poll URL is the root of the action URL plus the location header, and it is
                // fetched with GET from here on.
                url = PlatformUtil.getRoot(actionUrl, true) + pollLocation;
                requestMethod = "get";
                if (retryDelayMs > 0) {
                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (Exception ex) {
                        // The interrupt flag is restored before the error is logged and wrapped.
                        Thread.currentThread().interrupt();
                        TraceLogger.log("ExecuteAction", new Object[] {ex});
                        throw ErrorUtil.wrap(ex);
                    }
                }
                // Only whole seconds of delay are added to the waited time.
                waitedSeconds += retryDelayMs / 1000;
            } else {
                // Any other status ends the action instead of sending the POST again.
                throw ErrorUtil.formatted("The executed action \"{0}\" answered with the status " + responseCode + ".", actionCode);
            }
        }

        throw ErrorUtil.wrap(new ErrorDetail.Builder().message("The request operation timed out. " + "Try setting a higher Timeout in the connection.").code(327681).build());
    }

    private static void reportFailure(DataStore dataStore,
            Exception e, int affectedRecords) throws ProcessingException {
        // On failure, Status holds the error text instead of Success or Failed.
        dataStore.setOutput("Status", PlatformUtil.toText(e));
        dataStore.setOutput("AffectedRecords", String.valueOf(affectedRecords));
        dataStore.pushRow();
    }

    private static boolean isFatal(Exception e) {
        return ErrorUtil.isAborted(e) || ErrorUtil.isCritical(e) || ErrorUtil.isUnrecoverable(e);
    }

    @Override
    public String getName() {
        return null;
    }

}
