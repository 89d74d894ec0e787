/*
 * Holds the shared "ybotagent" logger and a JSON helper. The three-argument logIt puts the code
 * before the message, for example "YB30 [SQL 1 1.2] Error reporting result...".
 */
package br.com.gartenex.yantrabot.ybotagent.util;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NEMESUtils {

	private static final Logger LOG = Logger.getLogger("ybotagent");

	public static Logger getLog() {
		return LOG;
	}

	public static void logIt(Level level, String message) {
		LOG.log(level, message);
	}

	public static void logIt(Level level, String message, String code) {
		LOG.log(level, code + " " + message);
	}

	/**
	 * Non-object JSON such as an array fails the cast with ClassCastException.
	 */
	public static Map fromStringToJson(String data) throws ParseException {
		return (Map) new JSONParser().parse(data);
	}
}
