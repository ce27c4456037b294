/*
 * A callback interface extending ResultCallback with notifications for statements, errors,
 * notices, operations, columns, rows, fetches, exceptions, parameters and raw data. Every method
 * returns nothing, so an implementation can only react to events, not answer them.
 */
package TorteVo;

public interface ProtocolHandler extends ResultCallback
{
	void onStatement(String stmtName,int stmtId,String stmt);
	
	void onError(int errorCode,String error);
	
	void onNotice(int unused1,String unused2);
	
	void onOperation(int opCode);
	
	void onColumns(int colCount,String metadata);
	
	void onStatementId(String stmtName,String stmtId);
	
	void onRows(int rowCount,String stmtId,String colData);
	
	void onFetch(String fetchMet,boolean[] flags);
	
	void onException(String message,String code,String description,String stackTrace,String from,boolean textInvalid);

	void onParameters(String stmtId,int operCount,String params);
	
	void onOperationComplete(int opCode);
	
	void onData(int unused1,long unused2,int unused3, byte[] unused4);
}
