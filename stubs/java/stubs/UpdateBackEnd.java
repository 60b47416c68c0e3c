/*
 * Stand-in for the app's update server (the setting bootanim_update_url, context /update). It holds
 * the facts of the version it offers (version.properties: versionname, versioncode, updatetime,
 * force, versiondetail) and that version's apk (apk/), copied from stubs/update into its data
 * folder when the server starts; a run publishes another version by changing them there. It builds
 * the version manifest (version.xml) from them: the apk's name tells whether one build serves every
 * channel (DDBootAnimation.apk) or each channel has its own, and the url is where it serves the
 * apk. With no apk held there is nothing to offer and no manifest.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

final class UpdateBackEnd implements HttpHandler {

    static final String CONTEXT = "/update/";

    private final StubServer server;
    private final File dir;

    UpdateBackEnd(StubServer server, File held) throws IOException {
        this.server = server;
        this.dir = new File(server.dataDir, "update");
        copy(held, dir);
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        if (path.equals("version.xml")) {
            manifest(exchange);
        } else if (path.startsWith("apk/") && !path.contains("..")) {
            StubServer.sendFile(exchange, new File(dir, path), "application/vnd.android.package-archive");
        } else {
            StubServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void manifest(HttpExchange exchange) throws IOException {
        File[] apks = new File(dir, "apk").listFiles((d, name) -> name.endsWith(".apk"));
        if (apks == null || apks.length == 0) {
            StubServer.reply(exchange, 404, "text/plain", "no version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Properties facts = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "version.properties")),
                StandardCharsets.UTF_8)) {
            facts.load(in);
        }
        boolean oneBuild = false;
        for (File apk : apks) {
            oneBuild |= apk.getName().equals("DDBootAnimation.apk");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<version>\n");
        for (String key : new String[] { "versionname", "versioncode", "force", "updatetime", "versiondetail" }) {
            element(xml, key, facts.getProperty(key, ""));
        }
        element(xml, "usedefaultchannel", String.valueOf(oneBuild));
        element(xml, "url", server.baseUrl() + CONTEXT + "apk/");
        xml.append("</version>\n");
        StubServer.reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void element(StringBuilder xml, String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append("  <").append(name).append('>').append(text).append("</").append(name).append(">\n");
    }
}
