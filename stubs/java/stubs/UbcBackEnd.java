/*
 * Stand-in for the statistics back end of the SDK com.baidu.yi.sdk.ubc (setting
 * com.baidu.yi.sdk.ubc.url). One URL takes both of the SDK's POSTs, each with a gzipped body:
 * - a check-in (text/plain): the <Request> XML with the client's ProfileVersion. It answers with
 *   the profile it holds (stubs/ubc/profile.xml) when that one is newer, else with no task.
 * - an upload (application/octet-stream): the records [int uploadId][int length][payload] in the
 *   phone's byte order (little-endian). It checks CurrentLength and MD5, keeps each record as a
 *   line "appid=<appid> id=<uploadId hex> <payload hex>" in ubc/records.txt, and answers success.
 * Answers are gzipped XML, as the SDK reads them. Check-ins are kept in ubc/checkins.txt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class UbcBackEnd implements HttpHandler {

    private static final Pattern VERSION = Pattern.compile("<ProfileVersion>\\s*(\\d+)\\s*</ProfileVersion>");
    private static final Pattern PROFILE_BODY = Pattern.compile("<Profile>(.*)</Profile>", Pattern.DOTALL);

    private final File profile;
    private final File dir;

    UbcBackEnd(File profile, File dataDir) {
        this.profile = profile;
        this.dir = new File(dataDir, "ubc");
        dir.mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String answer;
            if ("application/octet-stream".equals(type)) {
                answer = upload(query, body);
            } else {
                answer = checkin(new String(gunzip(body), StandardCharsets.UTF_8));
            }
            StubServer.reply(exchange, 200, "application/octet-stream", gzip(answer.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException e) {
            StubServer.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String checkin(String request) throws IOException {
        Matcher sent = VERSION.matcher(request);
        if (!sent.find()) {
            throw new IOException("no ProfileVersion in the check-in");
        }
        int clientVersion = Integer.parseInt(sent.group(1));
        String held = new String(Files.readAllBytes(profile.toPath()), StandardCharsets.UTF_8);
        Matcher version = VERSION.matcher(held);
        Matcher content = PROFILE_BODY.matcher(held);
        int heldVersion = version.find() ? Integer.parseInt(version.group(1)) : 0;
        boolean newer = heldVersion > clientVersion && content.find();
        append("checkins.txt", "pv=" + clientVersion + " answered=" + (newer ? heldVersion : "none"));
        if (!newer) {
            return "<Response/>";
        }
        return "<Response><GlobalSettings><Register>1</Register></GlobalSettings>"
                + "<Task><Header><ResponseType>3</ResponseType></Header><Body>" + content.group(1)
                + "</Body></Task></Response>";
    }

    private String upload(Map<String, String> query, byte[] body) throws IOException {
        String status = "1";
        if (!String.valueOf(body.length).equals(query.get("CurrentLength"))
                || !md5(body).equalsIgnoreCase(String.valueOf(query.get("MD5")))) {
            status = "2"; // not what was announced: send again
        } else {
            ByteBuffer records = ByteBuffer.wrap(gunzip(body)).order(ByteOrder.LITTLE_ENDIAN);
            StringBuilder lines = new StringBuilder();
            while (records.remaining() >= 8) {
                int id = records.getInt();
                byte[] payload = new byte[records.getInt()];
                records.get(payload);
                lines.append(lines.length() == 0 ? "" : "\n").append("appid=").append(query.get("appid"))
                        .append(" id=").append(String.format("%08x", id)).append(' ').append(hex(payload));
            }
            if (records.hasRemaining()) {
                throw new IOException("a record is cut short");
            }
            append("records.txt", lines.toString());
        }
        return "<Response><Header><ResponseType>6</ResponseType></Header><Body><TotalChunk>1</TotalChunk><Status>"
                + status + "</Status></Body></Response>";
    }

    private synchronized void append(String name, String lines) throws IOException {
        if (lines.isEmpty()) {
            return;
        }
        try (Writer out = new FileWriter(new File(dir, name), true)) {
            out.write(lines + "\n");
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return StubServer.readAll(exchange.getRequestBody());
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
