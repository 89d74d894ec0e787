// Stand-in for the schedule server at request_url: GET answers with the schedule file, read afresh each time;
// POST prints the result that the agent reports, one a line. Run: java stubs/ScheduleServer.java <schedule> <port>
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ScheduleServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			byte[] body = new byte[0];
			if ("POST".equals(exchange.getRequestMethod()))
				System.out.println(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			else
				body = Files.readAllBytes(Path.of(args[0]));
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Schedule server on " + server.getAddress());
	}
}
