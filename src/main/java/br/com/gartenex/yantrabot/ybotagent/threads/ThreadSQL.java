/*
 * Runs one SQL command against an Oracle database over a JDBC thin connection and turns the
 * outcome into a list of string-valued maps for the caller. Rows from a query become one map each,
 * tagged with CODE "0". An update becomes a single COUNT registry. Any failure becomes an error
 * response. The driver class name is read once from the shared Controller, and the connection is
 * opened and closed within each execution.
 */
package br.com.gartenex.yantrabot.ybotagent.threads;

import br.com.gartenex.yantrabot.ybotagent.control.Controller;
import br.com.gartenex.yantrabot.ybotagent.util.NEMESUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ThreadSQL extends ThreadGeneric {

	/**
	 * Holds the JDBC driver class name; it is copied from control.SQLClass on the first execution
	 * only, then reused by later runs of this instance.
	 */
	private String SQL_CLASS;

	public ThreadSQL(Controller control, Integer repeat, Integer SchedID, Integer ClientID, Integer StepId,
			Long StepTimestamp, Long ExecTimestamp, String Version, String CmdType, String Cmd, String Connection,
			List Result) {
		super(control, repeat, SchedID, ClientID, StepId, StepTimestamp, ExecTimestamp, Version, CmdType, Cmd,
				Connection, Result);
		NEMESUtils.logIt(Level.INFO, getThreadInfo() + " Query Request built!");
	}

	public ThreadSQL(Controller control) {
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
						getThreadInfo() + "Error instantiating SQLThread! ... " + e.getMessage(), "YB40");
				e.printStackTrace();
			}
		try {
			Class.forName(this.SQL_CLASS);
			// getConnection() supplies everything after the thin prefix, so it must hold the
			// Oracle host/service part of the URL (and any credentials it carries).
			con = DriverManager.getConnection("jdbc:oracle:thin:" + getConnection());
			NEMESUtils.logIt(Level.INFO, getThreadInfo() + " Database connection made!");
			Statement stmt = con.createStatement();
			stmt.execute(getCmd());
			ResultSet rs = stmt.getResultSet();
			// For a query, JDBC reports an update count of -1 and a ResultSet; rs.next() here
			// already moves to the first row, which is why the loop below is a do-while.
			if (stmt.getUpdateCount() < 1 && rs != null && rs.next()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				do {
					Map retM = new HashMap();
					// Column values are keyed by column name, so two columns with the same name
					// leave only the later value in the map.
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						String col = rsmd.getColumnName(i);
						NEMESUtils.logIt(Level.FINE,
								getThreadInfo() + " COL " + col + " obtained:  " + rs.getObject(col));
						// SQL NULL is stored as an empty string; all other values as their
						// toString() form.
						retM.put(col, (rs.getObject(col) == null) ? "" : rs.getObject(col).toString());
					}
					retM.put("CODE", "0");
					retMap.add(retM);
				} while (rs.next());
			} else if (stmt.getUpdateCount() > 0) {
				NEMESUtils.logIt(Level.INFO, getThreadInfo() + " " + stmt.getUpdateCount() + " Registries changed!");
				retMap = buildResultRegistry(retMap, "COUNT", stmt.getUpdateCount());
			} else if (getStepId() != null && getStepId() <= 0) {
				NEMESUtils.logIt(Level.INFO, getThreadInfo() + " Performing sleep routine, no value found!");
				performCycleHolder();
			} else {
				NEMESUtils.logIt(Level.INFO, getThreadInfo() + " SQL - No data retrieved!");
				retMap = buildResultRegistry(retMap, "COUNT", "0");
			}
			NEMESUtils.logIt(Level.INFO, getThreadInfo() + " SQL Executed successfully!");
		} catch (Exception e) {
			NEMESUtils.logIt(Level.SEVERE,
					getThreadInfo() + "Error execution SQL Statement... " + e.getMessage(), "YB41");
			// The error response starts from a new list, so rows already mapped before the failure
			// are not returned.
			retMap = buildErrorResponse(new ArrayList(), "" + e.getMessage());
			e.printStackTrace();
			return retMap;
		} finally {
			// Runs on success and on error, so the connection is closed on every path.
			if (con != null)
				con.close();
		}
		return retMap;
	}
}
