/*
 * Stand-in for the weather server behind http://weather.example/, which cannot be had. A small
 * working replacement on the JDK's HTTP server, answering what the app asks:
 *   GET /town.php?t=NAME          the town's 5-character code ("00000" for an unknown name);
 *                                 NAME is percent-encoded windows-1251, looked up in towns.txt
 *   GET /mob<version>/<code>/<n>.txt  the forecast: "dd.mm.yyyy", the quarter of the day (0-3),
 *                                 26-character records from data/<code>.txt for n, one status
 *                                 character ("X" raises the app's warning)
 * The date and quarter come from this server's clock; records reach no further than three days
 * ahead. The app reaches it through the JVM settings http.proxyHost/http.proxyPort, so request
 * lines hold absolute URLs.
 * Run: java stubs/weather/WeatherServer.java PORT [DATA_DIR]   (DATA_DIR defaults to stubs/weather)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

    static final Charset CP1251 = Charset.forName("windows-1251");
    static final Pattern FORECAST = Pattern.compile("/mob[^/]+/(\\d{5})/([123])\\.txt");

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/weather");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dir);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply(exchange, 500, "error");
            }
        });
        server.start();
        System.out.println("weather stand-in listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/town.php") && query != null && query.startsWith("t=")) {
            String name = URLDecoder.decode(query.substring(2), "windows-1251");
            reply(exchange, 200, townCode(dir, name));
            return;
        }
        Matcher m = FORECAST.matcher(path);
        Path data = m.matches() ? dir.resolve("data").resolve(m.group(1) + ".txt") : null;
        if (data == null || !Files.exists(data)) {
            reply(exchange, 404, "not found");
            return;
        }
        reply(exchange, 200, forecast(Files.readAllLines(data, StandardCharsets.UTF_8), m.group(2), LocalDateTime.now()));
    }

    /** towns.txt lines: name;code */
    static String townCode(Path dir, String name) throws IOException {
        for (String line : Files.readAllLines(dir.resolve("towns.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f.length == 2 && f[0].trim().toLowerCase(Locale.ROOT).equals(name.trim().toLowerCase(Locale.ROOT))) {
                return f[1].trim();
            }
        }
        return "00000";
    }

    /**
     * Data lines: "status;S" and n;icon;temperature;pressure;wind direction;wind speed;humidity.
     * The first record is the current quarter of today.
     */
    static String forecast(List<String> lines, String n, LocalDateTime now) {
        int quarter = now.getHour() / 6;
        StringBuilder sb = new StringBuilder(String.format("%02d.%02d.%04d%d",
                now.getDayOfMonth(), now.getMonthValue(), now.getYear(), quarter));
        String status = "0";
        int records = 0;
        for (String line : lines) {
            String[] f = line.split(";");
            if (f[0].equals("status")) {
                status = f[1];
            } else if (f[0].equals(n) && f.length == 7 && quarter + records < 16) {
                sb.append(pad(f[1], 1)).append(pad(f[2], 8)).append(pad(f[3], 8))
                  .append(pad(f[4], 1)).append(pad(f[5], 2)).append(pad(f[6], 6));
                records++;
            }
        }
        return sb.append(status).toString();
    }

    /** Right-aligns s in a field of the given width */
    static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) sb.insert(0, ' ');
        return sb.substring(0, width);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(CP1251);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=windows-1251");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
