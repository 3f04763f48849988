// Replacement for the app's content API, which can't be had here. Every answer is computed from the
// request and the data files under stubs/server/data; the same HttpServer also hosts the SimpleDB
// replacement (SimpleDbServer) under /sdb.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class ApiServer {

    /** Selects the geocoder row by caller address instead of the real one (e.g. a blocked country's row). */
    public static final String GEOCODER_CALLER = "stubs.geocoder.caller";
    /** Selects a block of update-apps.json as the settings' updateApp (a name there with null: no block). */
    public static final String UPDATE_APP = "stubs.updateApp";
    private static final String API = "/format=json/apps/";
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)\\.\\w+$");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int port;
    public final String baseUrl;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Path data = Path.of(System.getProperty("stubs.data", "stubs/server/data"));

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + this.port;
        server.createContext("/", this::handle);
        server.createContext("/sdb", new SimpleDbServer(load("config.json").getAsJsonObject().getAsJsonArray("simpleDbDomains")));
        server.setExecutor(executor);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public String simpleDbEndpoint() {
        return baseUrl + "/sdb";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl);
        System.out.println("SimpleDB endpoint: " + server.simpleDbEndpoint());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A request with an empty key segment ("//format=json/...") parses as an authority.
            URI uri = exchange.getRequestURI();
            String path = (uri.getAuthority() == null ? "" : "//" + uri.getAuthority()) + uri.getPath();
            int api = path.indexOf(API);
            if (api >= 0) {
                route(exchange, path.substring(api + API.length()));
            } else if (path.equals("/json")) {
                String caller = System.getProperty(GEOCODER_CALLER, exchange.getRemoteAddress().getAddress().getHostAddress());
                JsonObject table = load("geocoder.json").getAsJsonObject();
                JsonElement country = table.getAsJsonObject("callers").get(caller);
                JsonObject answer = new JsonObject();
                answer.addProperty("countryCode", (country != null ? country : table.get("default")).getAsString());
                json(exchange, 200, answer);
            } else if (path.startsWith("/brightcove/videos/")) {
                JsonObject video = find(load("brightcove.json").getAsJsonArray(), "id", path.substring(19));
                json(exchange, video != null ? 200 : 404, video != null ? video : error("No video " + path.substring(19)));
            } else if (path.startsWith("/images/")) {
                Matcher size = SIZE.matcher(path);
                boolean sized = size.find();
                int width = sized ? Math.min(Integer.parseInt(size.group(1)), 1280) : 320;
                int height = sized ? Math.min(Integer.parseInt(size.group(2)), 1280) : 180;
                send(exchange, 200, "image/png", png(Math.max(width, 1), Math.max(height, 1), path.split("/")[2].hashCode()));
            } else if (path.startsWith("/media/") && path.endsWith(".m3u8")) {
                String name = path.substring(7, path.length() - 5);
                String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + "#EXTINF:2.0,\n" + name + "-0.ts\n#EXT-X-ENDLIST\n";
                send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") && path.endsWith(".ts")) {
                // Segment names are ignored, so every segment is the same ten packets. Each packet
                // is on the null PID 0x1FFF, which MPEG-TS receivers discard. A real media segment
                // carries a PAT, a PMT and audio and video packets; these segments carry none of
                // them.
                send(exchange, 200, "video/mp2t", nullPackets(10));
            } else if (path.startsWith("/pages/") && load("pages.json").getAsJsonObject().has(path.substring(7))) {
                JsonObject page = load("pages.json").getAsJsonObject().getAsJsonObject(path.substring(7));
                html(exchange, page.get("title").getAsString(), page.get("text").getAsString());
            } else if (path.startsWith("/articles/") && articles().containsKey(path.substring(10))) {
                JsonObject article = articles().get(path.substring(10));
                html(exchange, article.get("title").getAsString(), article.get("summary").getAsString());
            } else {
                json(exchange, 404, error("No such resource " + path));
            }
        } catch (Exception e) {
            json(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** The API paths, after ".../format=json/apps/"; the key segment before it is not checked. */
    private void route(HttpExchange exchange, String route) throws Exception {
        Map<String, JsonObject> articles = articles();
        JsonObject answer = new JsonObject();
        if (route.equals("appv2/aja/v2configandroid/list")) {
            JsonObject settings = load("settings.json").getAsJsonObject();
            String updateApp = System.getProperty(UPDATE_APP);
            if (updateApp != null) {
                settings.getAsJsonObject("data").add("updateApp", load("update-apps.json").getAsJsonObject().get(updateApp));
            }
            json(exchange, 200, settings);
            return;
        } else if (route.equals("appv2/aja/keysAndroid/1")) {
            String password = load("config.json").getAsJsonObject().get("servicesPassword").getAsString();
            answer.addProperty("data", encrypt(password, GSON.toJson(load("services.json"))));
            json(exchange, 200, answer);
            return;
        } else if (route.equals("vendor/aja/storiesv2/home")) {
            JsonObject feed = load("feed.json").getAsJsonObject();
            for (JsonElement block : feed.getAsJsonArray("blocks")) {
                JsonArray content = new JsonArray();
                for (JsonElement guid : block.getAsJsonObject().remove("articles").getAsJsonArray()) {
                    if (articles.containsKey(guid.getAsString())) content.add(blockContent(articles.get(guid.getAsString())));
                }
                block.getAsJsonObject().add("content", content);
            }
            answer.add("data", feed);
        } else if (route.startsWith("vendor/aja/articledetailsv2/")) {
            JsonObject article = articles.get(route.substring(28));
            if (article == null) {
                json(exchange, 404, error("No article " + route.substring(28)));
                return;
            }
            JsonObject data = new JsonObject();
            data.add("article", articleDetail(article, articles));
            answer.add("data", data);
        } else if (route.equals("vendor/aja/browse/list") || route.equals("vendor/aja/watch/list")) {
            JsonObject collections = load("collections.json").getAsJsonObject();
            JsonArray categories = new JsonArray();
            for (JsonElement element : load("categories.json").getAsJsonObject().getAsJsonArray(route.split("/")[2])) {
                JsonObject category = element.getAsJsonObject();
                JsonArray content = new JsonArray();
                for (JsonElement id : category.remove("items").getAsJsonArray()) {
                    if (articles.containsKey(id.getAsString())) content.add(newsItem(articles.get(id.getAsString())));
                    else if (collections.has(id.getAsString())) content.add(collectionItem(id.getAsString(), collections.getAsJsonObject(id.getAsString())));
                }
                category.add("content", content);
                categories.add(category);
            }
            JsonObject data = new JsonObject();
            data.add("categories", categories);
            answer.add("data", data);
        } else if (route.equals("vendor/aja/epg/schedule")) {
            answer.add("data", schedule(load("schedule.json").getAsJsonObject().getAsJsonArray("programmes")));
        } else if (route.startsWith("vendor/aja/search/")) {
            String query = route.substring(18).trim().toLowerCase(Locale.ROOT);
            JsonArray news = new JsonArray();
            for (JsonObject article : articles.values()) {
                if ((article.get("title").getAsString() + "\n" + article.get("summary").getAsString()).toLowerCase(Locale.ROOT).contains(query)) {
                    news.add(newsItem(article));
                }
            }
            JsonObject data = new JsonObject();
            data.add("news", news);
            // No match is answered without data, which the app shows as "no results".
            if (news.size() > 0) answer.add("data", data);
        } else {
            // A collection by id, or an alternative watch list by the rest of its path.
            boolean collection = route.startsWith("vendor/aja/collection/");
            String id = route.substring(collection ? 22 : 7);
            JsonObject section = load(collection ? "collections.json" : "alternative.json").getAsJsonObject().getAsJsonObject(id);
            if (section == null) {
                json(exchange, 404, error("No collection " + id));
                return;
            }
            JsonObject header = new JsonObject();
            header.add("imageURL", section.get("image"));
            JsonArray news = new JsonArray();
            for (JsonElement guid : section.getAsJsonArray("articles")) {
                if (articles.containsKey(guid.getAsString())) news.add(newsItem(articles.get(guid.getAsString())));
            }
            JsonObject data = new JsonObject();
            data.add("header", header);
            data.add("news", news);
            answer.add("data", data);
        }
        json(exchange, 200, answer);
    }

    private JsonObject blockContent(JsonObject article) {
        JsonObject header = article.getAsJsonObject("header");
        JsonObject content = new JsonObject();
        content.add("guid", article.get("guid"));
        content.add("title", cdata(article.get("title").getAsString()));
        content.add("summary", cdata(article.get("summary").getAsString()));
        content.addProperty("HasSummary", !article.get("summary").getAsString().isEmpty());
        content.add("image", article.get("image"));
        content.addProperty("url", baseUrl + "/articles/" + article.get("guid").getAsString());
        content.addProperty("shareURL", baseUrl + "/articles/" + article.get("guid").getAsString());
        content.add("pubdate", article.get("pubDate"));
        content.add("lastupdateddate", article.get("lastupdateddate"));
        for (String key : new String[]{"topic", "section", "storyType", "storyMode", "layoutType"}) content.add(key, article.get(key));
        if (article.has("author")) {
            content.add("authorName", article.getAsJsonObject("author").get("name"));
            content.add("authorImage", article.getAsJsonObject("author").get("picture"));
        }
        if (header.get("type").getAsString().equals("gallery")) {
            JsonArray images = new JsonArray();
            for (JsonElement image : header.getAsJsonArray("images")) {
                JsonObject galleryImage = new JsonObject();
                galleryImage.add("url", image.getAsJsonObject().get("url"));
                galleryImage.add("caption", image.getAsJsonObject().getAsJsonObject("caption").get("#cdata-section"));
                images.add(galleryImage);
            }
            content.add("galleryImages", images);
        }
        if (header.get("type").getAsString().equals("video")) {
            content.add("VideoImage", header.get("thumbnail"));
            if (header.has("videoId")) content.add("brightcoveID", header.get("videoId"));
        }
        return content;
    }

    private JsonObject articleDetail(JsonObject article, Map<String, JsonObject> articles) {
        JsonObject detail = new JsonObject();
        detail.add("guid", article.get("guid"));
        detail.add("type", article.get("type"));
        detail.addProperty("pubDate", article.get("pubDate").getAsString());
        detail.add("lastupdateddate", article.get("lastupdateddate"));
        detail.add("section", article.get("section"));
        detail.addProperty("shareURL", baseUrl + "/articles/" + article.get("guid").getAsString());
        detail.addProperty("fullURL", baseUrl + "/articles/" + article.get("guid").getAsString());
        detail.add("title", cdata(article.get("title").getAsString()));
        detail.add("summary", cdata(article.get("summary").getAsString()));
        for (String key : new String[]{"author", "header", "body", "keywords", "otherTopics"}) {
            if (article.has(key)) detail.add(key, article.get(key));
        }
        JsonArray suggested = new JsonArray();
        for (JsonElement guid : article.getAsJsonArray("related")) {
            JsonObject related = articles.get(guid.getAsString());
            if (related == null) continue;
            JsonObject item = new JsonObject();
            item.add("guid", related.get("guid"));
            item.add("section", related.get("section"));
            item.add("imageURL", related.get("image"));
            item.add("pubDateTimestamp", related.get("pubDate"));
            item.add("title", cdata(related.get("title").getAsString()));
            suggested.add(item);
        }
        detail.add("suggestedArticles", suggested);
        return detail;
    }

    private JsonObject newsItem(JsonObject article) {
        JsonObject header = article.getAsJsonObject("header");
        JsonObject item = new JsonObject();
        item.add("guid", article.get("guid"));
        item.add("name", cdata(article.get("title").getAsString()));
        item.add("title", cdata(article.get("title").getAsString()));
        item.add("summary", cdata(article.get("summary").getAsString()));
        item.add("imageURL", article.get("image"));
        item.add("category", article.get("section"));
        item.add("section", article.get("section"));
        item.add("type", article.get("storyType"));
        item.add("pubDate", article.get("pubDate"));
        item.addProperty("shareURL", baseUrl + "/articles/" + article.get("guid").getAsString());
        item.addProperty("fullURL", baseUrl + "/articles/" + article.get("guid").getAsString());
        if (article.has("author")) item.add("author", article.get("author"));
        if (header.get("type").getAsString().equals("video")) {
            item.add("videoURL", header.get("url"));
            if (header.has("blocked")) item.add("blocked", header.get("blocked"));
        }
        return item;
    }

    private static JsonObject collectionItem(String id, JsonObject collection) {
        JsonObject item = new JsonObject();
        item.addProperty("guid", id);
        item.add("name", cdata(collection.get("title").getAsString()));
        item.add("title", cdata(collection.get("title").getAsString()));
        item.add("imageURL", collection.get("image"));
        item.add("category", collection.get("title"));
        item.add("datasource", collection.get("datasource"));
        return item;
    }

    /**
     * The programme templates are laid end to end from the hour before the current one until past
     * the next UTC midnight, so one is on now, one is next and the last day's date is the next
     * refresh time.
     */
    private static JsonObject schedule(JsonArray templates) {
        long now = Instant.now().getEpochSecond();
        long time = now - now % 3600 - 3600;
        long nextMidnight = now - now % 86400 + 86400;
        Map<Long, JsonArray> days = new LinkedHashMap<>();
        for (int i = 0; time <= nextMidnight; i++) {
            JsonObject template = templates.get(i % templates.size()).getAsJsonObject();
            long minutes = template.get("minutes").getAsLong();
            long day = time - time % 86400;
            ZonedDateTime start = Instant.ofEpochSecond(time).atZone(ZoneOffset.UTC);
            JsonObject programme = new JsonObject();
            programme.addProperty("id", (int) (time / 60));
            programme.addProperty("startDate", String.valueOf(day));
            programme.addProperty("startTime", start.format(DateTimeFormatter.ofPattern("HH:mm:ss:SSS")));
            programme.addProperty("Duration", String.format("%02d:%02d:00:000", minutes / 60, minutes % 60));
            programme.addProperty("eventID", "event-" + time);
            programme.addProperty("dayEventId", day + "-" + i);
            programme.addProperty("tvGuideDate", start.format(DateTimeFormatter.ISO_LOCAL_DATE));
            programme.addProperty("tvGuideTime", start.format(DateTimeFormatter.ofPattern("HH:mm")));
            programme.add("title", cdata(template.get("title").getAsString()));
            programme.add("seriesTitle", cdata(template.get("seriesTitle").getAsString()));
            programme.add("synopsis", cdata(template.get("synopsis").getAsString()));
            days.computeIfAbsent(day, d -> new JsonArray()).add(programme);
            time += minutes * 60;
        }
        JsonArray dayList = new JsonArray();
        days.forEach((day, programmes) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("date", String.valueOf(day));
            entry.add("programmes", programmes);
            dayList.add(entry);
        });
        JsonObject station = new JsonObject();
        station.add("days", dayList);
        JsonObject data = new JsonObject();
        data.add("station", station);
        return data;
    }

    /** AES/CBC/PKCS5Padding, key = SHA-256 of the UTF-8 password, IV = 16 zero bytes, Base64 out. */
    static String encrypt(String password, String plain) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private Map<String, JsonObject> articles() throws IOException {
        Map<String, JsonObject> articles = new LinkedHashMap<>();
        for (JsonElement article : load("articles.json").getAsJsonArray()) {
            articles.put(article.getAsJsonObject().get("guid").getAsString(), article.getAsJsonObject());
        }
        return articles;
    }

    /** A data file with {base} replaced by this server's base URL. */
    private JsonElement load(String file) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(file)).replace("{base}", baseUrl));
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) return row.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject cdata(String text) {
        JsonObject cdata = new JsonObject();
        cdata.addProperty("#cdata-section", text);
        return cdata;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** The app URL-decodes every body before parsing it, so each '%' goes out as "%25". */
    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).replace("%", "%25").getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid placeholder, its colour taken from the image name. */
    private static byte[] png(int width, int height, int seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color((seed & 0x7f7f7f) | 0x404040).getRGB();
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** MPEG-TS null packets: a valid, empty transport stream segment. */
    private static byte[] nullPackets(int count) {
        byte[] stream = new byte[188 * count];
        Arrays.fill(stream, (byte) 0xFF);
        for (int i = 0; i < count; i++) {
            stream[i * 188] = 0x47;
            stream[i * 188 + 1] = 0x1F;
            stream[i * 188 + 2] = (byte) 0xFF;
            stream[i * 188 + 3] = 0x10;
        }
        return stream;
    }
}
