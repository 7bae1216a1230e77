/*
 * Replacement for the two backends the app calls (not the real services), on the JDK's HTTP server:
 * the input API (net/PIApi.kt: /config, /search, /file, /feedback, /chosenWord; envelope
 * {code, message, data}, code 0 = success) and the coupon API (net/yhj/YhjApi.kt: /mall/...;
 * envelope {code, msg, data}, code 200 = success). Answers are computed from the request and the data
 * files in stubs/server/data (system property stub.data); pictures are placeholders made under /img/.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class StubServer {
    private final HttpServer server;
    private final File data = new File(System.getProperty("stub.data", "stubs/server/data"));
    private final File storage;
    private final List<String> feedbacks = new CopyOnWriteArrayList<>();
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> chosenWords = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        storage = Files.createTempDirectory("stub-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    public List<String> feedbacks() { return feedbacks; }

    public List<String> uploads() { return uploads; }

    public Map<String, Integer> chosenWords() { return chosenWords; }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        if (path.startsWith("/img/")) {
            send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", image(path.substring(5)));
            return;
        }
        Object out;
        int status = 200;
        try {
            out = answer(path, q, ex);
        } catch (Exception e) {
            out = map("code", 500, "message", String.valueOf(e), "msg", String.valueOf(e));
        }
        if (out == null) {
            status = 404;
            out = map("code", 404, "message", "no such path " + path, "msg", "no such path " + path);
        }
        send(ex, status, "application/json;charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String path, Map<String, String> q, HttpExchange ex) throws IOException {
        String key = q.containsKey("key") ? q.get("key").trim() : "";
        switch (path) {
            case "/config":
                return pi(0, "ok", JSON.parseObject(read("config.json")));
            case "/search": {
                String content = q.containsKey("content") ? q.get("content").trim() : "";
                List<Object> hits = new ArrayList<>();
                for (Object o : JSON.parseArray(read("pictures.json"))) {
                    String text = ((JSONObject) o).getString("text");
                    if (!content.isEmpty() && (content.contains(text) || text.contains(content))) {
                        hits.add(map("url", baseUrl() + "/img/" + ((JSONObject) o).getString("file"), "text", text));
                    }
                }
                return pi(0, "ok", page(hits, q.get("pageNo"), q.get("limit")));
            }
            case "/file":
                return upload(ex, q.get("content"));
            case "/feedback": {
                String body = new String(bytes(ex.getRequestBody()), StandardCharsets.UTF_8);
                String content = JSON.parseObject(body).getString("content");
                if (content == null || content.trim().isEmpty()) return pi(1, "反馈内容不能为空", null);
                feedbacks.add(body);
                return pi(0, "ok", null);
            }
            case "/chosenWord": {
                String content = JSON.parseObject(new String(bytes(ex.getRequestBody()), StandardCharsets.UTF_8)).getString("content");
                if (content == null || content.isEmpty()) return pi(1, "content is empty", null);
                return pi(0, "chosen " + chosenWords.merge(content, 1, Integer::sum) + " times", null);
            }
            case "/mall/suggest": {
                if (key.isEmpty()) return yhj(400, "搜索词不能为空", null);
                List<Object> words = new ArrayList<>();
                int size = Integer.parseInt(q.getOrDefault("size", "10"));
                for (Object w : JSON.parseArray(read("keywords.json"))) {
                    if (words.size() < size && w.toString().contains(key)) words.add(Collections.singletonList(w));
                }
                return yhj(200, "ok", words);
            }
            case "/mall/taobao/search":
            case "/mall/pdd/search": {
                if (key.isEmpty()) return yhj(400, "请输入搜索内容", null);
                String sort = q.getOrDefault("sort", "");
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject g : goods()) if (g.getString("title").contains(key)) hits.add(g);
                Comparator<JSONObject> by = sort.startsWith("price") || sort.equals("3") || sort.equals("4") ? Comparator.comparingInt(g -> g.getIntValue("price"))
                        : sort.startsWith("total_sales") || sort.equals("5") || sort.equals("6") ? Comparator.comparingInt(g -> g.getIntValue("sales")) : null;
                if (by != null) hits.sort(sort.endsWith("_des") || sort.equals("4") || sort.equals("6") ? by.reversed() : by);
                String searchId = Integer.toHexString((key + "|" + sort).hashCode());
                List<Object> items = new ArrayList<>();
                for (JSONObject g : hits) {
                    String id = g.getString("id"), pic = baseUrl() + "/img/goods" + id + ".png";
                    int price = g.getIntValue("price"), coupon = g.getIntValue("coupon");
                    items.add(path.contains("pdd")
                            ? map("goodsId", id, "goodsName", g.getString("title"), "minGroupPrice", price, "couponDiscount", coupon,
                                "goodsThumbnailUrl", pic, "searchId", searchId)
                            : map("shortTitle", g.getString("title"), "zkFinalPrice", BigDecimal.valueOf(price, 2).toPlainString(),
                                "couponAmount", BigDecimal.valueOf(coupon, 2).stripTrailingZeros().toPlainString(), "pictUrl", pic,
                                "couponShareUrl", "//uland.taobao.example/coupon/edetail?itemId=" + id));
                }
                return yhj(200, "ok", page(items, q.get("page"), q.get("size")));
            }
            case "/mall/pdd/urlgenerate":
                for (JSONObject g : goods()) {
                    if (g.getString("id").equals(q.get("goodsId"))) {
                        return yhj(200, "ok", map("goodsPromotionUrlList", Collections.singletonList(map("mobileUrl",
                                "https://mobile.yangkeduo.example/duo_coupon_landing.html?goods_id=" + g.getString("id") + "&search_id=" + q.get("searchId")))));
                    }
                }
                return yhj(404, "未查询到商品", null);
            case "/mall/taobao/ju/search": {
                List<JSONObject> rank = goods();
                rank.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed());
                List<Object> items = new ArrayList<>();
                for (JSONObject g : rank) items.add(map("title", g.getString("title"), "wapUrl", "ju.taobao.example/home.htm?item_id=" + g.getString("id")));
                return yhj(200, "ok", page(items, q.get("page"), q.get("size")));
            }
            default:
                return null;
        }
    }

    /** Stores the multipart part named "file" in the storage dir and its content in uploads(). */
    private Object upload(HttpExchange ex, String content) throws IOException {
        byte[] in = bytes(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] sep = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        for (int s = indexOf(in, Arrays.copyOfRange(sep, 2, sep.length), 0), e; s >= 0; s = e) {
            if ((e = indexOf(in, sep, s)) < 0) break;
            int h = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s) + 4;
            String head = new String(in, s, h - s, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                String name = new File(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")).getName();
                Files.write(new File(storage, uploads.size() + "-" + name).toPath(), Arrays.copyOfRange(in, h, e));
                uploads.add(content == null ? "" : content);
                return pi(0, "ok", null);
            }
        }
        return pi(1, "no file part", null);
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 240x240 solid-colour PNG, or a two-frame GIF, its colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        int rgb = 0x808080 | name.hashCode() & 0x7f7f7f;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!name.endsWith(".gif")) {
            ImageIO.write(solid(rgb), "png", out);
            return out.toByteArray();
        }
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            w.setOutput(ios);
            w.prepareWriteSequence(null);
            for (int c : new int[]{rgb, rgb ^ 0x7f7f7f}) {
                BufferedImage img = solid(c);
                IIOMetadata meta = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                gce.setAttribute("delayTime", "50");
                meta.setFromTree(format, root);
                w.writeToSequence(new IIOImage(img, null, meta), null);
            }
            w.endWriteSequence();
        }
        return out.toByteArray();
    }

    private static BufferedImage solid(int rgb) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, rgb);
        return img;
    }

    private static Map<String, Object> page(List<Object> all, String page, String size) {
        int n = size == null ? 20 : Integer.parseInt(size), from = Math.max(0, (page == null ? 0 : Integer.parseInt(page) - 1) * n);
        return map("list", all.subList(Math.min(from, all.size()), Math.min(from + n, all.size())), "total", all.size());
    }

    private List<JSONObject> goods() throws IOException {
        return JSON.parseArray(read("goods.json"), JSONObject.class);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> pi(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> yhj(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
