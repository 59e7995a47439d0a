// Stand-in for the theme service: a JDK HttpServer on 127.0.0.1:3001, run from the project's
// folder. POST /promote answers {"status":200,"data":[...]}: the themes in stubs/themes.json of
// the asked tag, at most num, each titled in the asked language where the data has it, else in
// English. GET or HEAD /files/NAME serves stubs/files/NAME (the covers and the launcher APK).
package themeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeService {

	/** Starts the service, unless it already serves the port. */
	public static void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 3001), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/promote", ThemeService::promote);
		server.createContext("/files/", ThemeService::file);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	static void promote(HttpExchange exchange) throws IOException {
		String answer;
		try {
			JSONObject request = new JSONObject(read(exchange));
			JSONArray themes = new JSONArray(new String(
					Files.readAllBytes(Paths.get("stubs/themes.json")), StandardCharsets.UTF_8));
			JSONArray data = new JSONArray();
			for (int i = 0; i < themes.length() && data.length() < request.getInt("num"); i++) {
				JSONObject theme = themes.getJSONObject(i);
				if (theme.getString("tag").equals(request.getString("tag"))) {
					JSONObject titles = theme.getJSONObject("title");
					theme.put("title", titles.optString(request.getString("language"),
							titles.getString("en")));
					data.put(theme);
				}
			}
			answer = new JSONObject().put("status", 200).put("data", data).toString();
		} catch (JSONException e) {
			answer = "{\"status\":400}";
		}
		send(exchange, answer.getBytes(StandardCharsets.UTF_8));
	}

	static void file(HttpExchange exchange) throws IOException {
		Path path = Paths.get("stubs/files").resolve(
				Paths.get(exchange.getRequestURI().getPath()).getFileName());
		if (!Files.isRegularFile(path)) {
			exchange.sendResponseHeaders(404, -1);
		} else if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", "" + Files.size(path));
			exchange.sendResponseHeaders(200, -1);
		} else {
			send(exchange, Files.readAllBytes(path));
		}
		exchange.close();
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
