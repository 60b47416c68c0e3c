/*
 * Stand-in for the app's back-end servers: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on a free loopback port, with one handler a back end. The start and the
 * tests start it and point the app's server settings at it. Each back end does the real work from
 * what it receives and from the files it holds under its data folder.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {

    private static StubServer running;

    private final HttpServer server;
    /** Where the back ends keep what they hold and what they receive. */
    public final File dataDir;

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // the back ends, one context each
        // - shell: update manifest and apk, root helper apk, GameCenter
        server.createContext(UpdateBackEnd.CONTEXT, new UpdateBackEnd(this, new File("stubs/update")));
        server.createContext(RootAppBackEnd.CONTEXT, new RootAppBackEnd(new File("stubs/rootapp")));
        server.createContext(GameCenterBackEnd.CONTEXT, new GameCenterBackEnd(this));
        // - online: gallery
        server.createContext(GalleryBackEnd.CONTEXT, new GalleryBackEnd(this, new File("stubs/gallery")));
        // - ubc: statistics
        server.createContext("/UBC.php", new UbcBackEnd(new File("stubs/ubc/profile.xml"), dataDir));
        // - appdelivery: web store page and apks
        server.createContext("/appwebview/", new AppStoreBackEnd(new File("stubs/appdelivery"), dataDir));
        server.start();
    }

    /** Starts the server once per process, keeping its files in dataDir. */
    public static synchronized StubServer start(File dataDir) throws IOException {
        if (running == null) {
            running = new StubServer(dataDir);
        }
        return running;
    }

    public static synchronized StubServer get() {
        return running;
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a file, or the part that a "Range: bytes=n-" header asks for; 404 if it is missing. */
    static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
        if (!file.isFile()) {
            reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String from = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            start = Math.min(Long.parseLong(from.trim()), length);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int code = 200;
        if (range != null) {
            code = 206;
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        long count = length - start;
        exchange.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
