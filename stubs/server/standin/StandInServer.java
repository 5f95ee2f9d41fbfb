package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the two outside servers the app calls, which can't be reached here: the AQI web
 * API (http://203.0.113.10/air_quality_indicator/api/...) and the OpenWeatherMap current-weather
 * API. The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort), so each
 * request arrives with its absolute URI. Every reply is computed from data.tsv beside this file.
 * Run alone from the project folder: java stubs/server/standin/StandInServer.java [port]
 */
public class StandInServer {

    private static final String AQI_API = "/air_quality_indicator/api/";

    private final List<String[]> rows = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 47311);
        start(port);
        System.out.println("Stand-in server listening on 127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1:port; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        StandInServer data = new StandInServer();
        for (String line : Files.readAllLines(Paths.get("stubs/server/standin/data.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                data.rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", data::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        int status = 200;
        String body;
        if (path.equals(AQI_API + "cities")) {
            body = success(list("city", null, 1));
        } else if (path.startsWith(AQI_API + "get_location_by_city/")) {
            String locations = list("location", path.substring(path.lastIndexOf('/') + 1), 2);
            body = locations.equals("[]") ? failure("No record found") : success(locations);
        } else if (path.startsWith(AQI_API + "indicators_by_city/")) {
            String[] row = find("indicators", path.substring((AQI_API + "indicators_by_city/").length()));
            body = row == null ? failure("No indicators found for this place")
                    : success("[{\"aqi_value\":" + quote(row[2]) + ",\"aqi_status\":" + quote(row[3])
                    + ",\"wind_direction\":" + quote(row[4]) + ",\"no\":" + quote(row[5])
                    + ",\"no2\":" + quote(row[6]) + ",\"so2\":" + quote(row[7]) + "}]");
        } else if (path.equals("/data/2.5/weather")) {
            String[] city = null;
            // Only the text before the first comma of q is matched, ignoring case. The appid
            // parameter is never checked, whereas OpenWeatherMap answers 401 to a missing or
            // invalid key.
            String place = param(uri, "q").split(",")[0].trim();
            for (String[] row : rows) {
                if (row[0].equals("city") && row.length > 4 && place.equalsIgnoreCase(row[2])) {
                    city = row;
                }
            }
            if (city == null) {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            } else {
                double celsius = Double.parseDouble(city[4]);
                // The reply holds only name, sys.country, sunrise, sunset, a weather id, main.temp
                // and cod, far fewer fields than OpenWeatherMap sends. Sunrise and sunset are
                // fixed clock times from data.tsv placed on today's date in the local zone, not
                // the place's real sun times.
                body = "{\"name\":" + quote(city[2]) + ",\"sys\":{\"country\":" + quote(city[5])
                        + ",\"sunrise\":" + today(city[6]) + ",\"sunset\":" + today(city[7])
                        + "},\"weather\":[{\"id\":" + city[3] + "}],\"main\":{\"temp\":"
                        + ("metric".equals(param(uri, "units")) ? celsius : celsius + 273.15) + "},\"cod\":200}";
            }
        } else {
            status = 404;
            body = failure("Not found");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The rows of a kind whose second column is key (all when key is null), as [{id, title}]. */
    private String list(String kind, String key, int idColumn) {
        StringBuilder json = new StringBuilder();
        for (String[] row : rows) {
            if (row[0].equals(kind) && (key == null || row[1].equals(key))) {
                json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(quote(row[idColumn]))
                        .append(",\"title\":").append(quote(row[idColumn + 1])).append('}');
            }
        }
        return "[" + json + "]";
    }

    private String[] find(String kind, String key) {
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[1].equals(key)) {
                return row;
            }
        }
        return null;
    }

    private static String success(String data) {
        return "{\"status\":\"success\",\"data\":" + data + "}";
    }

    private static String failure(String message) {
        return "{\"status\":\"error\",\"message\":" + quote(message) + "}";
    }

    private static String param(URI uri, String name) throws IOException {
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** Seconds since the epoch of today's hh:mm in this machine's time zone. */
    private static long today(String time) {
        return LocalDate.now().atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
