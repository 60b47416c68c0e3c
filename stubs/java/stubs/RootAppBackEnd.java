/*
 * Stand-in for the server of the root helper app (the setting bootanim_rootapp_url, context
 * /rootapp): it serves the apks it holds in stubs/rootapp, with Range.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

final class RootAppBackEnd implements HttpHandler {

    static final String CONTEXT = "/rootapp/";

    private final File held;

    RootAppBackEnd(File held) {
        this.held = held;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        File apk = name.contains("/") ? new File(held, "none") : new File(held, name);
        StubServer.sendFile(exchange, apk, "application/vnd.android.package-archive");
    }
}
