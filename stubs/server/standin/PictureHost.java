// Stands in for the brochure picture hosts (catalog-host.example, flyers.example, files.example,
// images.example): the JDK's own HTTP server hands out the files under stubs/images on 127.0.0.1:80.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class PictureHost {
    // Started once per JVM: Robolectric loads this class anew in each of its sandbox class loaders.
    private static final String STARTED = "standin.picturehost.started";

    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) return;
        System.setProperty(STARTED, "1");
        final Path root = Paths.get(System.getProperty("resimler", "stubs/images")).toAbsolutePath().normalize();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (java.net.BindException e) {
            return; // one started alone (main) already serves on port 80
        }
        server.createContext("/", ex -> {
            Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (!Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
                ex.getResponseHeaders().set("Content-Type", type != null ? type : "image/jpeg");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(body); }
            }
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "PictureHost");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // the dispatcher thread takes its daemon flag from here
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public static void main(String[] a) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
