/*
 * Stand-in for the GameCenter server (the setting bootanim_gamecenter_url, context /gamecenter)
 * that takes the app's feedback, shared animations, scores and download counts, and keeps all it
 * receives in dataDir/gamecenter:
 * - feedback (form): one JSON line a feedback in feedback.txt;
 * - upload_file (multipart): the file, if its md5 field matches, in files/<md5>/<file name>,
 *   answered with the url at which it serves that file (files/...);
 * - upload_info (form): the animation's info, if its path is the url of a file it holds, one JSON
 *   line in animations.txt, with the id it gives it;
 * - score (form id, score): the score, one line in score_<id>.txt;
 * - download_times (form id): one line in download_<id>.txt.
 * (The gallery back end reads the last two.) Each answer is JSON: status 0, or an error status with
 * its msg.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class GameCenterBackEnd implements HttpHandler {

    static final String CONTEXT = "/gamecenter/";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PARAM = Pattern.compile("\\b(name|filename)=\"([^\"]*)\"");

    private final StubServer server;
    private final File dir;

    GameCenterBackEnd(StubServer server) {
        this.server = server;
        this.dir = new File(server.dataDir, "gamecenter");
        dir.mkdirs();
    }

    /** One field of a multipart form. */
    private static final class Part {
        String filename;
        byte[] data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        if (op.startsWith("files/") && !op.contains("..")) {
            StubServer.sendFile(exchange, new File(dir, op), "application/zip");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        JSONObject answer;
        try {
            synchronized (this) {
                switch (op) {
                case "feedback":
                    answer = feedback(form(body));
                    break;
                case "upload_file":
                    answer = uploadFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    break;
                case "upload_info":
                    answer = uploadInfo(form(body));
                    break;
                case "score":
                    answer = score(form(body));
                    break;
                case "download_times":
                    answer = downloadTimes(form(body));
                    break;
                default:
                    StubServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject feedback(Map<String, String> form) throws IOException, JSONException {
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return error(1, "no content");
        }
        append("feedback.txt", new JSONObject(form).toString());
        return ok();
    }

    private JSONObject uploadFile(String contentType, byte[] body) throws IOException, JSONException {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return error(1, "not a multipart form");
        }
        Map<String, Part> parts = multipart(body, m.group(1));
        Part file = parts.get("userfile");
        Part md5 = parts.get("md5");
        if (file == null || file.filename == null || file.filename.isEmpty() || md5 == null) {
            return error(1, "no file");
        }
        String digest = md5(file.data);
        if (!digest.equalsIgnoreCase(new String(md5.data, StandardCharsets.UTF_8).trim())) {
            return error(2, "md5 mismatch");
        }
        String name = new File(file.filename).getName();
        File stored = new File(dir, "files/" + digest + "/" + name);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), file.data);
        return ok().put("url", fileUrl(digest, name));
    }

    private JSONObject uploadInfo(Map<String, String> form) throws IOException, JSONException {
        String path = form.getOrDefault("path", "");
        String prefix = server.baseUrl() + CONTEXT + "files/";
        File file = null;
        if (path.startsWith(prefix)) {
            String[] dirAndName = path.substring(prefix.length()).split("/", 2);
            if (dirAndName.length == 2) {
                String name = URLDecoder.decode(dirAndName[1], "UTF-8");
                if (fileUrl(dirAndName[0], name).equals(path)) {
                    file = new File(dir, "files/" + dirAndName[0] + "/" + name);
                }
            }
        }
        if (file == null || !file.isFile()) {
            return error(3, "unknown file");
        }
        int id = lines("animations.txt") + 1;
        JSONObject info = new JSONObject(form).put("id", id);
        append("animations.txt", info.toString());
        return ok().put("id", id);
    }

    private JSONObject score(Map<String, String> form) throws IOException, JSONException {
        try {
            int id = Integer.parseInt(form.getOrDefault("id", ""));
            int score = Integer.parseInt(form.getOrDefault("score", ""));
            append("score_" + id + ".txt", String.valueOf(score));
            return ok();
        } catch (NumberFormatException e) {
            return error(1, "bad id or score");
        }
    }

    private JSONObject downloadTimes(Map<String, String> form) throws IOException, JSONException {
        try {
            int id = Integer.parseInt(form.getOrDefault("id", ""));
            append("download_" + id + ".txt", String.valueOf(System.currentTimeMillis()));
            return ok();
        } catch (NumberFormatException e) {
            return error(1, "bad id");
        }
    }

    private String fileUrl(String digest, String name) throws UnsupportedEncodingException {
        return server.baseUrl() + CONTEXT + "files/" + digest + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0);
    }

    private static JSONObject error(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private void append(String file, String line) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, file), true), StandardCharsets.UTF_8)) {
            out.write(line + "\n");
        }
    }

    private int lines(String file) throws IOException {
        File f = new File(dir, file);
        return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).size() : 0;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An application/x-www-form-urlencoded body, UTF-8. */
    private static Map<String, String> form(byte[] body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /**
     * A multipart/form-data body: each part's name and file name (the first given, UTF-8) from its
     * Content-Disposition, and its bytes.
     */
    private static Map<String, Part> multipart(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = null;
            Part part = new Part();
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    Matcher m = PARAM.matcher(header);
                    while (m.find()) {
                        if (m.group(1).equals("name") && name == null) {
                            name = m.group(2);
                        } else if (m.group(1).equals("filename")) {
                            part.filename = m.group(2); // a repeated filename: the last one counts
                        }
                    }
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null) {
                parts.put(name, part);
            }
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
