/*
 * Runs the agent end to end against ScheduleServer in a child JVM on port 8099. It serves a copy
 * of stubs/schedule.json, reads the POSTed results, then changes one step's ExecTimestamp and
 * expects that step alone to be reported again.
 */
package br.com.gartenex.yantrabot.ybotagent.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.Test;

public class ControllerTest {

	@Test(timeout = 60000)
	public void agentRunsEachStepOncePerExecTimestampAndReportsIt() throws Exception {
		// Puts a step with CmdType NONE first, which is expected to be skipped and to POST
		// nothing.
		String steps = Files.readString(Path.of("stubs/schedule.json")).replaceFirst("\\[",
				"[{\"CmdType\":\"NONE\"},");
		Path schedule = Files.writeString(Files.createTempFile("schedule", ".json"), steps);
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScheduleServer.java",
				schedule.toString(), "8099").start();
		BufferedReader posts = new BufferedReader(new InputStreamReader(server.getInputStream()));
		try {
			// The first output line is the server's startup banner, so reading it waits until the
			// server is listening.
			posts.readLine();
			Controller.main(new String[] { "stubs/agent.properties" });
			Map results = new HashMap();
			// Result lists are keyed by StepId, which JSON parsing gives as a Long, hence the
			// lookups with 2L and 3L.
			for (int i = 0; i < 3; i++) {
				Map post = (Map) JSONValue.parse(posts.readLine());
				results.put(post.get("StepId"), post.get("Result"));
			}
			assertEquals(List.of(Map.of("N", "1", "CODE", "0"), Map.of("N", "2", "CODE", "0")), results.get(2L));
			assertEquals("ok", ((Map) ((List) results.get(3L)).get(0)).get("STATUS"));
			// Leaves time for scheduler cycles, so any unwanted rerun would have posted by now.
			Thread.sleep(2500);
			// Raises the ExecTimestamp of StepId 2 from 1 to 2 in the served file, so only that
			// step is due again.
			Files.writeString(schedule, steps.replace("2,\"ExecTimestamp\":1", "2,\"ExecTimestamp\":2"));
			assertEquals(2L, ((Map) JSONValue.parse(posts.readLine())).get("StepId"));
			// No further POST is buffered, so steps whose timestamps did not change were not run a
			// second time.
			assertFalse(posts.ready());
		} finally {
			server.destroy();
		}
	}
}
