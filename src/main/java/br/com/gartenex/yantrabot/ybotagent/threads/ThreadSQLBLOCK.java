/*
 * Runs an Oracle PL/SQL block through a CallableStatement and merges a JSON string returned in its
 * first OUT parameter into a single result map. The block runs even when it has no OUT parameter;
 * that case is only logged, and the base registry is returned. Any other failure becomes an error
 * response built from the exception's string form.
 */
package br.com.gartenex.yantrabot.ybotagent.threads;

import br.com.gartenex.yantrabot.ybotagent.control.Controller;
import br.com.gartenex.yantrabot.ybotagent.util.NEMESUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ThreadSQLBLOCK extends ThreadGeneric {

	/**
	 * Driver class name, copied from control.SQLClass on first use and kept for later executions.
	 */
	private String SQL_CLASS;

	public ThreadSQLBLOCK(Controller control, Integer repeat, Integer SchedID, Integer ClientID, Integer StepId,
			Long StepTimestamp, Long ExecTimestamp, String Version, String CmdType, String Cmd, String Connection,
			List Result) {
		super(control, repeat, SchedID, ClientID, StepId, StepTimestamp, ExecTimestamp, Version, CmdType, Cmd,
				Connection, Result);
		NEMESUtils.logIt(Level.INFO, getThreadInfo() + " Query BLOCK Request built!");
	}

	public ThreadSQLBLOCK(Controller control) {
		super(control, "", -1);
	}

	@Override
	protected List executeContentCustom() throws Exception {
		Connection con = null;
		List retMap = new ArrayList();
		if (this.SQL_CLASS == null)
			try {
				this.SQL_CLASS = this.control.SQLClass;
			} catch (Exception e) {
				NEMESUtils.logIt(Level.SEVERE,
						getThreadInfo() + "Error instantiating SQLThread! ... " + e.getMessage(), "YB07.1");
			}
		try {
			String data = "{}";
			Class.forName(this.SQL_CLASS);
			con = DriverManager.getConnection("jdbc:oracle:thin:" + getConnection());
			NEMESUtils.logIt(Level.INFO, getThreadInfo() + " Database connection made!");
			CallableStatement stmt = con.prepareCall(getCmd());
			try {
				// When the call has no parameter 1 this throws; the exception is logged and
				// execution goes on without an OUT parameter.
				stmt.registerOutParameter(1, Types.VARCHAR);
			} catch (SQLException e) {
				NEMESUtils.logIt(Level.INFO, getThreadInfo() + "No parameter for SQLBLOCK!", "YB07.2");
			}
			stmt.executeUpdate();
			// Builds the base registry before reading output. The code below treats its first
			// element as a mutable Map.
			retMap = buildResultRegistry(retMap, null, null);
			try {
				data = stmt.getString(1);
				NEMESUtils.logIt(Level.FINE, getThreadInfo() + data);
				// Example: an OUT value of {"A":"1"} adds key A with value "1" to the first map,
				// overwriting any key already there with that name.
				Map jsondata = NEMESUtils.fromStringToJson(data);
				Map retornoMap = (Map) retMap.get(0);
				Iterator keyset = jsondata.keySet().iterator();
				while (keyset.hasNext()) {
					Object key = keyset.next();
					retornoMap.put(key, jsondata.get(key));
				}
				NEMESUtils.logIt(Level.FINE, getThreadInfo() + " SQLBLOCK return: " + jsondata);
			} catch (SQLException e) {
				NEMESUtils.logIt(Level.INFO, getThreadInfo() + "No parameter for SQLBLOCK!", "YB07.3");
			}
			NEMESUtils.logIt(Level.INFO, getThreadInfo() + " SQLBLOCK Executed successfully!");
		} catch (Exception e) {
			NEMESUtils.logIt(Level.SEVERE, getThreadInfo() + "Error execution SQL Statement... " + e,
					"YB07.4");
			e.printStackTrace();
			// Uses e.toString(), so the error text includes the exception class as well as the
			// message.
			retMap = buildErrorResponse(new ArrayList(), "" + e.toString());
			return retMap;
		} finally {
			if (con != null)
				con.close();
		}
		return retMap;
	}
}
