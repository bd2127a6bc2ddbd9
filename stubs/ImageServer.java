/*
 * Stand-in for the app's image server (not the real one): serves the pictures of one folder.
 * filecount2.php answers how many .jpg files the folder holds, counted at each request;
 * a path ending in N.jpg answers that file; anything else is 404.
 * Alone: java stubs/ImageServer.java PORT DIR
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ImageServer {

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            byte[] body = null;
            if (path.endsWith("/filecount2.php")) {
                body = String.valueOf(dir.list((folder, name) -> name.endsWith(".jpg")).length).getBytes();
            } else if (path.matches(".*/\\d+\\.jpg") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
