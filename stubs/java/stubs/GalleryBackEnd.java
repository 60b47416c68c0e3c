/*
 * Stand-in for the online gallery's server (the setting bootanim_gallery_url, context
 * /bootanimation). It holds boot animation zips in stubs/gallery (bootanimation<id>.zip, with
 * titles.txt giving each one's title, author, categories and summary) and builds everything it
 * answers from them: the tab list and the category list (display/tab_list, display/category_list),
 * each item's resolution from its desc.txt, its icon and preview banners from its frames, its score
 * and download count from what the GameCenter back end received (dataDir/gamecenter/score_<id>.txt,
 * one score a line, averaged; download_<id>.txt, one line a download). It serves the images, and
 * the zips with Range.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request by stripping the context prefix from the path and matching it against a
 * fixed set of routes; unknown paths get 404 and JSON errors get 500. The JSON routes, the icon,
 * banner and category images all call animations(), which re-reads the held folder, titles.txt and
 * the GameCenter count files on every call, so new score or download lines show up on the next
 * request without any cache. Zip downloads skip that scan and go straight to the file by its id.
 * Item links are built from the live server's base URL. An icon or category image is the first
 * frame of part 0, and banner n is part n-1, so an item lists one banner per part that has frames.
 */
final class GalleryBackEnd implements HttpHandler {

    static final String CONTEXT = "/bootanimation";

    private final StubServer server;
    private final File held;

    GalleryBackEnd(StubServer server, File held) {
        this.server = server;
        this.held = held;
    }

    /** One animation the gallery holds. */
    private static final class Anim {
        int id;
        File zip;
        String title = "";
        String author = "";
        String summary = "";
        Map<String, String> categories = new LinkedHashMap<>();
        String resolution = "";
        /** The first frame of each part, in desc.txt's order. */
        List<String> partFrames = new ArrayList<>();
        int score;
        int downloads;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            Matcher m;
            if (path.equals("/display/tab_list")) {
                json(exchange, tabList());
            } else if (path.equals("/display/category_list")) {
                json(exchange, categoryList());
            } else if ((m = Pattern.compile("/zip/bootanimation(\\d+)\\.zip").matcher(path)).matches()) {
                StubServer.sendFile(exchange, new File(held, "bootanimation" + m.group(1) + ".zip"), "application/zip");
            } else if ((m = Pattern.compile("/icon/icon_(\\d+)\\.png").matcher(path)).matches()) {
                Anim anim = find(Integer.parseInt(m.group(1)));
                image(exchange, anim, 0);
            } else if ((m = Pattern.compile("/banner/banner_(\\d+)_(\\d+)\\.png").matcher(path)).matches()) {
                Anim anim = find(Integer.parseInt(m.group(1)));
                image(exchange, anim, Integer.parseInt(m.group(2)) - 1);
            } else if ((m = Pattern.compile("/category/category_(\\w+)\\.png").matcher(path)).matches()) {
                Anim first = null;
                for (Anim anim : animations()) {
                    if (first == null && anim.categories.containsKey(m.group(1))) {
                        first = anim;
                    }
                }
                image(exchange, first, 0);
            } else {
                StubServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            StubServer.reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray tabList() throws IOException, JSONException {
        List<Anim> all = animations();
        JSONArray tabs = new JSONArray();
        // recommend: the best rated first; hot: the most downloaded first; new: the newest (highest id) first
        tabs.put(tab("recommend", all, Comparator.comparingInt((Anim a) -> -a.score).thenComparingInt(a -> a.id)));
        tabs.put(tab("hot", all, Comparator.comparingInt((Anim a) -> -a.downloads).thenComparingInt(a -> a.id)));
        tabs.put(tab("new", all, Comparator.comparingInt((Anim a) -> -a.id)));
        return tabs;
    }

    private JSONObject tab(String name, List<Anim> all, Comparator<Anim> order) throws JSONException {
        List<Anim> sorted = new ArrayList<>(all);
        sorted.sort(order);
        JSONArray items = new JSONArray();
        for (Anim anim : sorted) {
            items.put(item(anim));
        }
        return new JSONObject().put("tab_name", name).put("resource_list", items);
    }

    private JSONArray categoryList() throws IOException, JSONException {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, JSONArray> lists = new LinkedHashMap<>();
        for (Anim anim : animations()) {
            for (Map.Entry<String, String> category : anim.categories.entrySet()) {
                names.put(category.getKey(), category.getValue());
                lists.computeIfAbsent(category.getKey(), k -> new JSONArray()).put(item(anim));
            }
        }
        JSONArray categories = new JSONArray();
        for (String key : names.keySet()) {
            categories.put(new JSONObject().put("category_name", names.get(key))
                    .put("category_icon", base() + "/category/category_" + key + ".png")
                    .put("resource_list", lists.get(key)));
        }
        return categories;
    }

    private JSONObject item(Anim anim) throws JSONException {
        JSONArray banners = new JSONArray();
        for (int n = 1; n <= anim.partFrames.size(); n++) {
            banners.put(new JSONObject().put("anim_rebooton_banner_url", base() + "/banner/banner_" + anim.id + "_" + n + ".png"));
        }
        return new JSONObject()
                .put("anim_rebooton_id", anim.id)
                .put("anim_rebooton_title", anim.title)
                .put("anim_rebooton_summary", anim.summary)
                .put("anim_rebooton_author", anim.author)
                .put("anim_rebooton_icon", base() + "/icon/icon_" + anim.id + ".png")
                .put("anim_rebooton_url", base() + "/zip/bootanimation" + anim.id + ".zip")
                .put("anim_rebooton_downloadtimes", anim.downloads)
                .put("anim_rebooton_score", anim.score)
                .put("anim_rebooton_resolution", anim.resolution)
                .put("anim_rebooton_banners", banners);
    }

    private String base() {
        return server.baseUrl() + CONTEXT;
    }

    private Anim find(int id) throws IOException {
        for (Anim anim : animations()) {
            if (anim.id == id) {
                return anim;
            }
        }
        return null;
    }

    /** The zips held, each read with its line of titles.txt and its GameCenter counts. */
    private List<Anim> animations() throws IOException {
        Map<Integer, String[]> titles = new LinkedHashMap<>();
        File titleFile = new File(held, "titles.txt");
        if (titleFile.isFile()) {
            for (String line : Files.readAllLines(titleFile.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (!line.startsWith("#") && fields.length >= 5) {
                    titles.put(Integer.valueOf(fields[0].trim()), fields);
                }
            }
        }
        List<Anim> all = new ArrayList<>();
        File[] zips = held.listFiles((dir, name) -> name.matches("bootanimation\\d+\\.zip"));
        if (zips == null) {
            return all;
        }
        for (File zip : zips) {
            Anim anim = new Anim();
            anim.zip = zip;
            anim.id = Integer.parseInt(zip.getName().replaceAll("\\D", ""));
            String[] fields = titles.get(anim.id);
            if (fields != null) {
                anim.title = fields[1];
                anim.author = fields[2];
                for (String category : fields[3].split(",")) {
                    String[] keyName = category.split(":", 2);
                    anim.categories.put(keyName[0].trim(), keyName.length > 1 ? keyName[1].trim() : keyName[0].trim());
                }
                anim.summary = fields[4];
            } else {
                anim.title = zip.getName().replace(".zip", "");
            }
            readZip(anim);
            List<Integer> scores = numbers("score_" + anim.id + ".txt");
            int sum = 0;
            for (int score : scores) {
                sum += score;
            }
            anim.score = scores.isEmpty() ? 0 : Math.round((float) sum / scores.size());
            anim.downloads = numbers("download_" + anim.id + ".txt").size();
            all.add(anim);
        }
        all.sort(Comparator.comparingInt(a -> a.id));
        return all;
    }

    /** desc.txt's first line gives the size; each part line names a folder of frames. */
    private static void readZip(Anim anim) throws IOException {
        try (ZipFile zip = new ZipFile(anim.zip)) {
            ZipEntry desc = zip.getEntry("desc.txt");
            if (desc == null) {
                return;
            }
            String[] lines;
            try (InputStream in = zip.getInputStream(desc)) {
                lines = new String(StubServer.readAll(in), StandardCharsets.UTF_8).split("\r?\n");
            }
            String[] size = lines[0].trim().split("\\s+");
            if (size.length >= 2) {
                anim.resolution = size[0] + "x" + size[1];
            }
            for (int i = 1; i < lines.length; i++) {
                String[] part = lines[i].trim().split("\\s+");
                if (part.length >= 4) {
                    String first = null;
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        String name = entry.getName();
                        if (name.startsWith(part[3] + "/") && name.endsWith(".png")
                                && (first == null || name.compareTo(first) < 0)) {
                            first = name;
                        }
                    }
                    if (first != null) {
                        anim.partFrames.add(first);
                    }
                }
            }
        }
    }

    /** The integers of a GameCenter file, one a line; none when it is missing. */
    private List<Integer> numbers(String name) throws IOException {
        List<Integer> numbers = new ArrayList<>();
        File file = new File(new File(server.dataDir, "gamecenter"), name);
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                try {
                    numbers.add(Integer.valueOf(line.trim()));
                } catch (NumberFormatException e) {
                    numbers.add(0);
                }
            }
        }
        return numbers;
    }

    /** Serves the first frame of the animation's part, read out of its zip. */
    private void image(HttpExchange exchange, Anim anim, int part) throws IOException {
        if (anim != null && part >= 0 && part < anim.partFrames.size()) {
            try (ZipFile zip = new ZipFile(anim.zip); InputStream in = zip.getInputStream(zip.getEntry(anim.partFrames.get(part)))) {
                StubServer.reply(exchange, 200, "image/png", StubServer.readAll(in));
            }
        } else {
            StubServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange exchange, JSONArray body) throws IOException {
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
