/*
 * Drives the periodic schedule refresh. Each cycle asks the Controller to load the scheduled
 * thread definitions, then hands them to redeployRequests. It then logs the MemoryControl state,
 * records this thread as running with value 0L and waits through performCycleHolder. The methods
 * are synchronized on the instance, so a refresh and a cycle never overlap on the same scheduler.
 */
package br.com.gartenex.yantrabot.ybotagent.threads;

import br.com.gartenex.yantrabot.ybotagent.control.Controller;
import br.com.gartenex.yantrabot.ybotagent.control.MemoryControl;
import br.com.gartenex.yantrabot.ybotagent.util.NEMESUtils;

import java.io.IOException;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.logging.Level;

import org.json.simple.parser.ParseException;

public class ThreadScheduler extends ThreadGeneric {

	/**
	 * Fixed identity for the scheduler: SchedID 0, StepId 0 and version "SCHED".
	 */
	public ThreadScheduler(Controller control, String name, int repeat) {
		super(control, name, repeat);
		setSchedID(0);
		setStepId(0);
		setVersion("SCHED");
	}

	@Override
	protected synchronized List executeContentCustom() throws Exception {
		refreshSchedule();
		NEMESUtils.getLog().log(Level.INFO, MemoryControl.dumpState());
		MemoryControl.setStepRunning(this, 0L);
		performCycleHolder();
		return null;
	}

	protected synchronized void processConversation(ThreadGeneric thr) {
		NEMESUtils.logIt(Level.INFO, getThreadInfo() + " This thread does not implement Conversation", "YB06.1");
	}

	protected synchronized void refreshSchedule()
			throws IOException, ParseException, DigestException, NoSuchAlgorithmException {
		NEMESUtils.logIt(Level.INFO, getThreadInfo() + " Executing content... ");
		NEMESUtils.logIt(Level.INFO, getThreadInfo() + " ==> " + getControl().request_url);
		// The freshly loaded definitions are passed straight to redeployRequests, so a loading
		// exception aborts the whole cycle before any redeploy.
		List genericThreadsParsed = getControl().loadSchedThreads();
		System.out.println(getThreadInfo() + " Executando rotina ... ");
		getControl().redeployRequests(genericThreadsParsed);
	}
}
