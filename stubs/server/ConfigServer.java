// Stand-in for the app's own server (config, shop materials, house ads), which is not available
// here. It serves the files of this folder (stubs/server/) on 127.0.0.1: config.json, ads.json,
// images/*.png and materials/*.zip. In .json files "${server}" becomes this server's base URL.
// The app finds it through R.string.config_server_url; tests and AppLaunch start it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    private static final File ROOT = new File("stubs/server");
    private static HttpServer server;

    /**
     * Starts serving on 127.0.0.1:port unless it already runs. A port taken by another run of the
     * tests on this machine (serving the same files) is left to it; a later call tries again.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException taken) {
            return;
        }
        String base = "http://127.0.0.1:" + port + "/";
        server.createContext("/", exchange -> serve(exchange, base));
        server.start();
    }

    /** Stops serving. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, String base) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().getPath());
        byte[] body = null;
        if (file.isFile() && file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator)) {
            body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${server}", base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
