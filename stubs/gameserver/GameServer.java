// Stand-in for the game's server (a game's server is not rebuilt): it serves getJSON.php alone, the TOP10 boards.
// Each request records its score (sc) under its name (ID) on the board that id names, one entry a name,
// and answers with that board, best first, as [{"X":score,"Jmeno":"name"},...]. Nothing else is kept.
// Start it with: java stubs/gameserver/GameServer.java PORT
// and point the app at it with the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
    private final Map<String, Map<String, Double>> boards = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getJSON.php", game::board);
        server.start();
        return server;
    }

    private synchronized void board(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", UTF_8));
        }
        Map<String, Double> board = boards.computeIfAbsent(query.get("id"), id -> new HashMap<>());
        board.put(query.get("ID"), Double.valueOf(query.get("sc")));

        String json = board.entrySet().stream()
                .sorted(Map.Entry.<String, Double>comparingByValue().reversed())
                .map(entry -> "{\"X\":" + entry.getValue() + ",\"Jmeno\":\""
                        + entry.getKey().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .collect(Collectors.joining(",", "[", "]"));
        byte[] body = json.getBytes(UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
