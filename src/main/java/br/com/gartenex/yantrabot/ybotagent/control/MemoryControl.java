/*
 * Keeps a record for the whole process, mapping "SchedID.StepId" to the ExecTimestamp last
 * started. Controller.redeployRequests uses it to start each step once per timestamp. The shown
 * code never removes an entry.
 */
package br.com.gartenex.yantrabot.ybotagent.control;

import br.com.gartenex.yantrabot.ybotagent.threads.ThreadGeneric;

import java.util.Hashtable;
import java.util.Map;

public class MemoryControl {

	private static final Map steps = new Hashtable();

	private static String key(ThreadGeneric thread) {
		return thread.getSchedID() + "." + thread.getStepId();
	}

	public static void setStepRunning(ThreadGeneric thread, Long timestamp) {
		steps.put(key(thread), timestamp);
	}

	/**
	 * timestamp must not be null. The check is true only for an exact match, so an unknown key or
	 * a different timestamp gives false.
	 */
	public static boolean isStepRunning(ThreadGeneric thread, Long timestamp) {
		return timestamp.equals(steps.get(key(thread)));
	}

	public static String dumpState() {
		return "Steps running (SchedID.StepId=ExecTimestamp): " + steps;
	}
}
