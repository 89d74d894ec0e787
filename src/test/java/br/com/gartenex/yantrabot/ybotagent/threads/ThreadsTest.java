/*
 * Calls ThreadSQL.executeContentCustom directly, without starting a thread. It names
 * OracleStubDriver in SQLClass, so the step runs on in-memory H2 and the tests can check the rows
 * it returns.
 */
package br.com.gartenex.yantrabot.ybotagent.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.gartenex.yantrabot.ybotagent.control.Controller;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class ThreadsTest {

	private List execute(String cmd) throws Exception {
		Controller control = new Controller(new Properties());
		control.SQLClass = "OracleStubDriver";
		// The connection string creates table T when it opens. The positional arguments follow the
		// reflective constructor order, with CmdType "SQL" and cmd as Cmd.
		return new ThreadSQL(control, 1, 1, 1, 1, 0L, 0L, "1", "SQL", cmd, "mem:t;INIT=create table T(N int)", null)
				.executeContentCustom();
	}

	@Test
	public void sqlStepWithoutRowsCountsZeroAndAFailingOneCarriesTheDriversError() throws Exception {
		// A query with no rows gives COUNT as the string "0". A failing statement gives one row
		// with CODE "1" and a MESSAGE holding the driver's error, which names the missing table.
		assertEquals(List.of(Map.of("COUNT", "0", "CODE", "0")), execute("select 1 from dual where 1 = 0"));
		Map error = (Map) execute("select X from NOWHERE").get(0);
		assertEquals("1", error.get("CODE"));
		assertTrue(error.get("MESSAGE").toString().contains("NOWHERE"));
	}

	@Test
	public void sqlStepWithDmlReportsTheChangedRowCount() throws Exception {
		// For DML, COUNT is the Integer 1 rather than a string, and Map equality is sensitive to
		// that type.
		assertEquals(List.of(Map.of("COUNT", 1, "CODE", "0")), execute("insert into T values (1)"));
	}
}
