// A plain stand-in for the statistics server, which can't be had: it takes the six report paths
// that com.dalrevex.sdk.config.PLSDKConfig names, keeps each report it receives, prints its
// msgtype and sign, and answers order_report with a new order id under data.orderid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsServer {

    private static final String[] PATHS = { "/iboss/v20/init/init.php",
            "/iboss/v20/report/login_report.php", "/iboss/v20/report/order_report.php",
            "/iboss/v20/report/logout_report.php", "/iboss/v20/report/payment_report.php",
            "/iboss/v20/report/character_report.php" };

    private final Map<String, List<String>> reports = new ConcurrentHashMap<>();
    private final AtomicLong nextOrderId = new AtomicLong(System.currentTimeMillis());

    public static StatsServer start(int port) throws IOException {
        StatsServer stats = new StatsServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : PATHS) {
            stats.reports.put(name(path), new ArrayList<String>());
            server.createContext(path, stats::handle);
        }
        server.start();
        return stats;
    }

    /** The bodies received so far at the report path of this name (e.g. "order_report"), in order. */
    public List<String> reports(String name) {
        List<String> kept = reports.get(name);
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.length() - ".php".length());
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = name(ex.getRequestURI().getPath());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> kept = reports.get(name);
        synchronized (kept) {
            kept.add(body);
        }
        String answer;
        try {
            JSONObject report = new JSONObject(body);
            JSONObject head = report.optJSONObject("msghead");
            System.out.println("stats-server: " + name + " msgtype="
                    + (head == null ? null : head.opt("msgtype")) + " sign=" + report.opt("sign"));
            answer = "{\"state\":{\"code\":\"0\"}}";
            if (name.equals("order_report")) {
                answer = "{\"state\":{\"code\":\"0\"},\"data\":{\"orderid\":\""
                        + nextOrderId.incrementAndGet() + "\"}}";
            }
        } catch (JSONException e) {
            System.out.println("stats-server: " + name + " unreadable report");
            answer = "{\"state\":{\"code\":\"1\",\"msg\":\"not a report\"}}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
