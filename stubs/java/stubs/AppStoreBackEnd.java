/*
 * Stand-in for the web store of the app-delivery SDK com.calvilor.appdeliversdk (setting
 * app_dev_web_server). It holds apks (stubs/appdelivery/*.apk, each a manifest made with aapt)
 * and serves:
 * - .../getTabs: the store page, built from the apks it holds: each app's name, package, version
 *   and download link, a button that calls android.onAppBtnClicked(...), a script that asks
 *   android.getAppState(pkgs, versions) on load and takes the answer in setState(pkgs, states),
 *   and a back link that calls android.onBack(). The device's query is kept in
 *   appdelivery/visits.txt.
 * - .../apk/<file>: the apk files themselves.
 * Name, package and version are read from each apk's manifest with Debian's aapt (dump xmltree).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AppStoreBackEnd implements HttpHandler {

    private static final String[] STATE_LABELS =
            {"Open", "Downloading", "Install", "Retry", "Download", "Installing", "Paused", "Waiting"};

    private final File apks;
    private final File dir;

    AppStoreBackEnd(File apks, File dataDir) {
        this.apks = apks;
        this.dir = new File(dataDir, "appdelivery");
        dir.mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int apk = path.indexOf("/apk/");
        if (apk >= 0) {
            File file = new File(apks, new File(path.substring(apk + 5)).getName());
            StubServer.sendFile(exchange, file, "application/vnd.android.package-archive");
            return;
        }
        synchronized (this) {
            try (Writer out = new FileWriter(new File(dir, "visits.txt"), true)) {
                out.write(exchange.getRequestURI().getRawQuery() + "\n");
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + path.substring(0, path.indexOf('/', 1)) + "/apk/";
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", page(base).getBytes(StandardCharsets.UTF_8));
    }

    private String page(String base) throws IOException {
        StringBuilder items = new StringBuilder();
        StringBuilder pkgs = new StringBuilder();
        StringBuilder versions = new StringBuilder();
        File[] files = apks.listFiles((d, n) -> n.endsWith(".apk"));
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String[] app = manifest(files[i]); // name, package, versionCode, versionName
            String url = base + files[i].getName();
            pkgs.append(i == 0 ? "" : ";").append(app[1]);
            versions.append(i == 0 ? "" : ";").append(app[2]);
            items.append("<li><b>").append(html(app[0])).append("</b> ").append(app[1]).append(" ")
                    .append(html(app[3])).append(" (").append(app[2]).append(") <a href=\"").append(url)
                    .append("\">apk</a>\n<button id=\"").append(app[1]).append("\" onclick=\"android.onAppBtnClicked(")
                    .append(js(app[0])).append(',').append(js(app[1])).append(',').append(js(app[2])).append(',')
                    .append(js(url)).append(',').append(js(String.valueOf(i + 1))).append(",'0',")
                    .append(js(String.valueOf(i))).append(",'store')\">Download</button></li>\n");
        }
        StringBuilder labels = new StringBuilder();
        for (String label : STATE_LABELS) {
            labels.append(labels.length() == 0 ? "" : ",").append(js(label));
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>More apps</title>\n<script>\n"
                + "var LABELS = [" + labels + "];\n"
                + "function setState(pkgs, states) {\n"
                + "  var p = pkgs.split(';'), s = states.split(';');\n"
                + "  for (var i = 0; i < p.length; i++) {\n"
                + "    var b = document.getElementById(p[i]);\n"
                + "    if (b && s[i] !== '') b.innerHTML = LABELS[+s[i]];\n"
                + "  }\n"
                + "}\n"
                + "function load() { android.getAppState(" + js(pkgs.toString()) + ", " + js(versions.toString()) + "); }\n"
                + "</script></head>\n<body onload=\"load()\">\n"
                + "<a href=\"javascript:android.onBack()\">Back</a>\n<ul>\n" + items + "</ul>\n</body></html>\n";
    }

    /** The application label, package, versionCode and versionName of an apk's manifest. */
    private static String[] manifest(File apk) throws IOException {
        Process aapt = new ProcessBuilder("aapt", "dump", "xmltree", apk.getPath(), "AndroidManifest.xml")
                .redirectErrorStream(true).start();
        String tree = new String(StubServer.readAll(aapt.getInputStream()), StandardCharsets.UTF_8);
        return new String[] {
                attribute(tree, "android:label\\(0x[0-9a-f]+\\)=\"([^\"]*)\""),
                attribute(tree, " package=\"([^\"]*)\""),
                String.valueOf(Integer.decode(attribute(tree, "android:versionCode\\(0x[0-9a-f]+\\)=\\(type 0x10\\)(0x[0-9a-f]+)"))),
                attribute(tree, "android:versionName\\(0x[0-9a-f]+\\)=\"([^\"]*)\"")};
    }

    private static String attribute(String tree, String regex) throws IOException {
        Matcher m = Pattern.compile(regex).matcher(tree);
        if (!m.find()) {
            throw new IOException("not in the manifest: " + regex + "\n" + tree);
        }
        return m.group(1);
    }

    /** A single-quoted JavaScript string, inside a double-quoted HTML attribute. */
    private static String js(String value) {
        return "'" + html(value.replace("\\", "\\\\").replace("'", "\\'")) + "'";
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
