/*
 * Base class for step threads. A subclass supplies executeContentCustom. run keeps calling it
 * until it returns a non-empty list, sleeping repeat seconds after each exception, and then passes
 * the list to Controller.reportResult. Result rows are maps with CODE "0" for success or "1" for
 * an error. The thread is named after CmdType.
 */
package br.com.gartenex.yantrabot.ybotagent.threads;

import br.com.gartenex.yantrabot.ybotagent.control.Controller;
import br.com.gartenex.yantrabot.ybotagent.util.NEMESUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public abstract class ThreadGeneric extends Thread {

	protected Controller control;
	private Integer repeat;
	private Integer SchedID;
	private Integer StepId;
	private Long ExecTimestamp;
	private String Version;
	private String Cmd;
	private String Connection;

	/**
	 * The parameter order must match Controller.STEP_KEYS for the reflective lookup. ClientID,
	 * StepTimestamp and Result are accepted but not stored.
	 */
	public ThreadGeneric(Controller control, Integer repeat, Integer SchedID, Integer ClientID, Integer StepId,
			Long StepTimestamp, Long ExecTimestamp, String Version, String CmdType, String Cmd, String Connection,
			List Result) {
		super(CmdType);
		this.control = control;
		this.repeat = repeat;
		this.SchedID = SchedID;
		this.StepId = StepId;
		this.ExecTimestamp = ExecTimestamp;
		this.Version = Version;
		this.Cmd = Cmd;
		this.Connection = Connection;
	}

	/**
	 * Leaves the step fields null, so getThreadInfo shows "null.null" for such a thread.
	 */
	public ThreadGeneric(Controller control, String name, int repeat) {
		super(name);
		this.control = control;
		this.repeat = repeat;
	}

	protected abstract List executeContentCustom() throws Exception;

	@Override
	public void run() {
		List result = null;
		// Only an exception leads to a sleep. A null or empty result calls executeContentCustom
		// again at once.
		while (result == null || result.isEmpty())
			try {
				result = executeContentCustom();
			} catch (Exception e) {
				NEMESUtils.logIt(Level.SEVERE, getThreadInfo() + " Error executing content... " + e, "YB01");
				performCycleHolder();
			}
		control.reportResult(this, result);
	}

	protected void performCycleHolder() {
		try {
			// repeat is in seconds, so 5 gives 5000 ms; a null repeat throws on unboxing. An
			// interrupt ends the wait early and is otherwise ignored.
			sleep(repeat * 1000L);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Appends one row to the given list and returns that same list. A null key gives a row holding
	 * only CODE "0".
	 */
	protected List buildResultRegistry(List list, String key, Object value) {
		Map registry = new HashMap();
		registry.put("CODE", "0");
		if (key != null)
			registry.put(key, value);
		list.add(registry);
		return list;
	}

	/**
	 * Reuses buildResultRegistry and then overwrites CODE on the row just added, giving for
	 * example {MESSAGE: msg, CODE: "1"}.
	 */
	protected List buildErrorResponse(List list, String message) {
		buildResultRegistry(list, "MESSAGE", message);
		((Map) list.get(list.size() - 1)).put("CODE", "1");
		return list;
	}

	public String getThreadInfo() {
		return "[" + getName() + " " + Version + " " + SchedID + "." + StepId + "]";
	}

	public Controller getControl() {
		return control;
	}

	public String getCmd() {
		return Cmd;
	}

	public String getConnection() {
		return Connection;
	}

	public Integer getSchedID() {
		return SchedID;
	}

	public Integer getStepId() {
		return StepId;
	}

	public Long getExecTimestamp() {
		return ExecTimestamp;
	}

	public void setSchedID(Integer SchedID) {
		this.SchedID = SchedID;
	}

	public void setStepId(Integer StepId) {
		this.StepId = StepId;
	}

	public void setVersion(String Version) {
		this.Version = Version;
	}
}
