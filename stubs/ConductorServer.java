/*
 * Stand-in for the Conductor server, for trying the app here: an HTTP server on 127.0.0.1 (port
 * 8080 unless given) that prints each request and answers 200 to the status path that the widgets
 * check and to the intercom and alert paths, 404 to any other.
 *
 * Run: java stubs/ConductorServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;

public class ConductorServer {
    private static final Set<String> PATHS = Set.of(
            "/calypso/conductor", "/calypso/conductor/call", "/calypso/conductor/alert/Send-Help");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            exchange.sendResponseHeaders(PATHS.contains(path) ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        System.out.println("conductor server listening on 127.0.0.1:" + port);
    }
}
