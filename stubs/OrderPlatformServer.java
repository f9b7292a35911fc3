// Stand-in for the order platform server, which can't be had here: it answers the app's API from JSON files.
// Run: java stubs/OrderPlatformServer.java PORT DATA_DIR (PORT 0 takes a free one); prints the port it listens on.
// Serves, under /api/v2/: GET theme-config/app?tenant=T from DATA_DIR/theme-config/T.json and
// GET orders/history from DATA_DIR/orders.json; 404 where the file is missing (an unknown tenant).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class OrderPlatformServer {
    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/v2/orders/history", exchange -> answer(exchange, data.resolve("orders.json")));
        server.createContext("/api/v2/theme-config/app", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String tenant = query != null && query.startsWith("tenant=") ? query.substring("tenant=".length()) : "";
            answer(exchange, data.resolve("theme-config").resolve(tenant + ".json"));
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, Path file) throws IOException {
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
