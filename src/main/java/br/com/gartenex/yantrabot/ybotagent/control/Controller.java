/*
 * Runs the agent. main loads the properties file named in args[0], builds a Controller, and starts
 * a ThreadScheduler with the "cycle" setting. loadSchedThreads fetches the step list as a JSON
 * array from request_url and builds one ThreadGeneric subclass per step by reflection.
 * redeployRequests starts only steps that MemoryControl has not already marked for their
 * ExecTimestamp. Each thread calls reportResult when its run ends, which POSTs the result back to
 * the same request_url.
 */
package br.com.gartenex.yantrabot.ybotagent.control;

import br.com.gartenex.yantrabot.ybotagent.threads.ThreadGeneric;
import br.com.gartenex.yantrabot.ybotagent.threads.ThreadScheduler;
import br.com.gartenex.yantrabot.ybotagent.util.NEMESUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Controller {

	/**
	 * The order of these keys matches the reflective constructor's parameters after the
	 * Controller, so key i-1 fills argument i; for example args[3] takes step.get("ClientID").
	 */
	private static final String[] STEP_KEYS = { "repeat", "SchedID", "ClientID", "StepId", "StepTimestamp",
			"ExecTimestamp", "Version", "CmdType", "Cmd", "Connection", "Result" };

	public String request_url;
	public String SQLClass;

	public Controller(Properties settings) {
		request_url = settings.getProperty("request_url");
		SQLClass = settings.getProperty("SQLClass");
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		settings.load(new FileReader(args[0]));
		new ThreadScheduler(new Controller(settings), "Scheduler", Integer.parseInt(settings.getProperty("cycle")))
				.start();
	}

	/**
	 * A step whose "Thread"+CmdType class or 12-argument constructor cannot be found is logged as
	 * YB20 and left out. Parse failures of the whole response propagate as ParseException.
	 */
	public List loadSchedThreads() throws IOException, ParseException {
		List threads = new ArrayList();
		List steps = (List) new JSONParser().parse(new InputStreamReader(new URL(request_url).openStream(), "UTF-8"));
		for (Object o : steps) {
			Map step = (Map) o;
			try {
				Constructor c = Class.forName(ThreadGeneric.class.getPackageName() + ".Thread" + step.get("CmdType"))
						.getConstructor(Controller.class, Integer.class, Integer.class, Integer.class, Integer.class,
								Long.class, Long.class, String.class, String.class, String.class, String.class,
								List.class);
				Object[] args = new Object[12];
				args[0] = this;
				for (int i = 1; i < 12; i++) {
					Object value = step.get(STEP_KEYS[i - 1]);
					// json-simple gives every integer as a Long, so values for Integer parameters
					// are narrowed; for example "StepId":2 becomes Integer 2. Timestamps stay
					// Long, and nulls pass through unchanged.
					args[i] = value != null && c.getParameterTypes()[i] == Integer.class
							? ((Long) value).intValue() : value;
				}
				threads.add(c.newInstance(args));
			} catch (ReflectiveOperationException e) {
				NEMESUtils.logIt(Level.WARNING, "Step skipped, unknown CmdType: " + step, "YB20");
			}
		}
		return threads;
	}

	/**
	 * The step is marked in MemoryControl before start. A later list with the same SchedID.StepId
	 * and the same ExecTimestamp is therefore skipped, while a new ExecTimestamp runs the step
	 * again.
	 */
	public void redeployRequests(List threads) {
		for (Object o : threads) {
			ThreadGeneric thread = (ThreadGeneric) o;
			if (!MemoryControl.isStepRunning(thread, thread.getExecTimestamp())) {
				MemoryControl.setStepRunning(thread, thread.getExecTimestamp());
				thread.start();
			}
		}
	}

	/**
	 * The report carries only SchedID, StepId, ExecTimestamp and Result. getResponseCode is what
	 * sends the request and waits for the reply. An IOException is logged as YB30 and not
	 * rethrown, so the result is then lost.
	 */
	public void reportResult(ThreadGeneric thread, List result) {
		Map report = new HashMap();
		report.put("SchedID", thread.getSchedID());
		report.put("StepId", thread.getStepId());
		report.put("ExecTimestamp", thread.getExecTimestamp());
		report.put("Result", result);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(request_url).openConnection();
			con.setDoOutput(true);
			con.getOutputStream().write(JSONValue.toJSONString(report).getBytes("UTF-8"));
			NEMESUtils.logIt(Level.INFO, thread.getThreadInfo() + " Result reported: " + con.getResponseCode());
		} catch (IOException e) {
			NEMESUtils.logIt(Level.SEVERE, thread.getThreadInfo() + " Error reporting result... " + e, "YB30");
		}
	}
}
