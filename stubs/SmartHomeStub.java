/*
 * Stand-in for the two outside parts that the app talks to, which can't be had here:
 * - the maker's server (HttpURLRequest.HTTP_URL_PORT): /NewSmartHomeServer/GenericActionServlet?action=NAME
 *   answers the JSON that server.json beside this file holds under NAME (get_recent_notice, get_max_version);
 * - the I/O board (HttpURLRequest.DEFAULT_URL_PORT): /AlarmIOStatus.cgi with Basic authorization user:pass;
 *   iN=1 and iN=0 (N = 0..7, joined by &) switch its eight outputs, kept in memory, and the reply page (GBK)
 *   shows each output N as `checked  id="oN"` when on; a wrong or missing authorization is refused.
 * It listens on 127.0.0.1 on the port that it is given (0: any free one).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeStub {
	private static final String BOARD_ACCOUNT = "user:pass";

	private final HttpServer server;
	private final boolean[] outputs = new boolean[8];

	public SmartHomeStub(int port, File data) throws IOException {
		final String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/NewSmartHomeServer/GenericActionServlet", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String action = query != null && query.startsWith("action=") ? query.substring(7) : "";
			try {
				Object answer = new JSONObject(json).opt(action);
				if (answer == null) {
					reply(exchange, 404, "no such action", StandardCharsets.UTF_8);
				} else {
					reply(exchange, 200, answer.toString(), StandardCharsets.UTF_8);
				}
			} catch (JSONException e) {
				reply(exchange, 500, e.toString(), StandardCharsets.UTF_8);
			}
		});
		server.createContext("/AlarmIOStatus.cgi", exchange -> {
			if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
				reply(exchange, 401, "unauthorized", StandardCharsets.UTF_8);
				return;
			}
			String query = exchange.getRequestURI().getQuery();
			StringBuilder page = new StringBuilder("<html><body><form>\n");
			synchronized (outputs) {
				for (String pair : query == null ? new String[0] : query.split("&")) {
					if (pair.matches("i[0-7]=[01]")) {
						outputs[pair.charAt(1) - '0'] = pair.charAt(3) == '1';
					}
				}
				for (int i = 0; i < outputs.length; i++) {
					page.append("<input type=\"checkbox\" name=\"o").append(i).append('"')
							.append(outputs[i] ? " checked" : "").append("  id=\"o").append(i).append("\">输出")
							.append(i).append("\n");
				}
			}
			reply(exchange, 200, page.append("</form></body></html>").toString(), Charset.forName("GBK"));
		});
		server.start();
	}

	private static boolean authorized(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		try {
			return BOARD_ACCOUNT.equals(new String(Base64.getDecoder().decode(header.substring(6).trim()),
					StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static void reply(HttpExchange exchange, int status, String body, Charset charset) throws IOException {
		byte[] bytes = body.getBytes(charset);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The outputs that are on, as the board's page shows them: "1" or "0" for each of 0..7. */
	public String getOutputs() {
		StringBuilder states = new StringBuilder();
		synchronized (outputs) {
			for (boolean on : outputs) {
				states.append(on ? '1' : '0');
			}
		}
		return states.toString();
	}

	public void stop() {
		server.stop(0);
	}
}
