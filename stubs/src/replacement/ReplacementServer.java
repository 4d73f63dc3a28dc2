/*
 * Replacement for the weather and CCTV sites that the app's helpers read, which can't be reached
 * here. Every answer is computed from its request:
 *   GET /radar?tm=yyyy.MM.dd.HH%3Amm     26 radar frames, 10 minutes apart, ending at tm, oldest first
 *   GET /snowrain?tm=yyyy.MM.dd.HH%3Amm  10 snow/rain frames the same way
 *   GET /temp?ge=<12-digit time>...      12 temperature frames, an hour apart, ending at that time
 *   GET /forecast?tm=<12 digits>&ef=<minutes>  the one forecast frame for that lead time
 *     (a frame page names each image URL in single quotes, one a line)
 *   GET /img/<name>.png                  a 490x476 frame made for that name, legend strip at x >= 460
 *   GET /cctv/ex, GET /cctv/jeju         JSON lists of the CCTVs in stubs/cctv.tsv (read from the
 *                                        working directory); each url points back at this server,
 *                                        where the cameras' streams (devices) are not served
 * Run alone: java -cp target/classes replacement.ReplacementServer PORT (0 = a free port).
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class ReplacementServer {
    static final int FRAME_WIDTH = 490;
    static final int FRAME_HEIGHT = 476;
    static final int LEGEND_X = 460;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/radar", framePage("radar", "tm", "yyyy.MM.dd.HH:mm", 26, Calendar.MINUTE, 10));
        server.createContext("/snowrain", framePage("snowrain", "tm", "yyyy.MM.dd.HH:mm", 10, Calendar.MINUTE, 10));
        server.createContext("/temp", framePage("temp", "ge", "yyyyMMddHHmm", 12, Calendar.HOUR, 1));
        server.createContext("/forecast", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String name = "forecast_" + query.get("tm") + "_" + query.get("ef") + ".png";
                send(exchange, 200, "text/html", page(exchange, new String[]{name}));
            }
        });
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", frame(exchange.getRequestURI().getPath()));
            }
        });
        server.createContext("/cctv/ex", cctvList("ex"));
        server.createContext("/cctv/jeju", cctvList("jeju"));
        server.start();
        return server;
    }

    /**
     * A page of count frames, step apart, ending at the time at the start of the query parameter
     * (read with the given pattern); names are the layer and the frame's 12-digit time.
     */
    static HttpHandler framePage(final String layer, final String parameter, final String pattern,
                                 final int count, final int field, final int step) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String value = query(exchange).get(parameter);
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(new SimpleDateFormat(pattern).parse(value.substring(0, pattern.length())));
                } catch (ParseException | RuntimeException e) {
                    send(exchange, 400, "text/plain", ("bad " + parameter + ": " + value).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                cal.add(field, -step * (count - 1));
                String[] names = new String[count];
                SimpleDateFormat time12 = new SimpleDateFormat("yyyyMMddHHmm");
                for (int i = 0; i < count; i++, cal.add(field, step)) {
                    names[i] = layer + "_" + time12.format(cal.getTime()) + ".png";
                }
                send(exchange, 200, "text/html", page(exchange, names));
            }
        };
    }

    static byte[] page(HttpExchange exchange, String[] names) {
        StringBuilder page = new StringBuilder("<html><script>\nvar frames = [\n");
        for (String name : names) {
            page.append("  '").append(base(exchange)).append("/img/").append(name).append("',\n");
        }
        return page.append("];\n</script></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    // A see-through wash in a colour from the name, and a legend strip from blue to red.
    static byte[] frame(String name) throws IOException {
        BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff | 0x80000000, true));
        g.fillRect(0, 0, LEGEND_X, FRAME_HEIGHT);
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            g.setColor(Color.getHSBColor(0.66f * y / FRAME_HEIGHT, 1f, 1f));
            g.drawLine(LEGEND_X, y, FRAME_WIDTH - 1, y);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static HttpHandler cctvList(final String roadType) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder json = new StringBuilder("[");
                int n = 0;
                for (String line : Files.readAllLines(Paths.get("stubs/cctv.tsv"), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\t");
                    if (!f[0].equals(roadType)) continue;
                    json.append(n == 0 ? "" : ",").append(String.format(
                            "{\"name\":\"%s\",\"url\":\"%s/stream/%s/%d\",\"longitude\":%s,\"latitude\":%s%s}",
                            f[1], base(exchange), roadType, n++, f[2], f[3],
                            f.length > 4 ? ",\"roadSectionId\":\"" + f[4] + "\"" : ""));
                }
                send(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
