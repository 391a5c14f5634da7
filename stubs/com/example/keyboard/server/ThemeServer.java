// Stand-in for the app's theme server (theme-api.example): a store whose themes are made from
// their ids when first asked for. It answers a theme's detail (title and preview URLs), draws
// each preview as a solid-colour PNG and serves the theme's package, a zip made for it, at
// /theme/<tid>.apk. A theme it has not been asked about has no previews and no package.
package com.example.keyboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ThemeServer implements HttpHandler {

    private static final Pattern PREVIEW = Pattern.compile("/theme/([^/]+)/preview/(\\d+)\\.png");
    private static final Pattern PACKAGE = Pattern.compile("/theme/([^/]+)\\.apk");

    private final Map<String, Theme> themes = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/theme/detail")) {
            String tid = StubServer.params(exchange.getRequestURI().getRawQuery()).get("tid");
            if (tid == null || tid.isEmpty() || tid.contains("/")) {
                StubServer.reply(exchange, 400, "text/plain", "bad tid");
                return;
            }
            StubServer.reply(exchange, 200, "application/json", detail(themes.computeIfAbsent(tid, Theme::new)));
            return;
        }
        Matcher preview = PREVIEW.matcher(path);
        Matcher pack = PACKAGE.matcher(path);
        Theme theme = preview.matches() ? themes.get(preview.group(1)) : pack.matches() ? themes.get(pack.group(1)) : null;
        if (theme != null && pack.matches()) {
            StubServer.reply(exchange, 200, "application/vnd.android.package-archive", theme.pack());
        } else if (theme != null && Integer.parseInt(preview.group(2)) < theme.pages) {
            StubServer.reply(exchange, 200, "image/png", theme.preview(Integer.parseInt(preview.group(2))));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no theme file " + path);
        }
    }

    private static String detail(Theme theme) {
        JsonObject item = new JsonObject();
        item.addProperty("title", theme.title);
        JsonArray urls = new JsonArray();
        for (int i = 0; i < theme.pages; i++) {
            urls.add("https://theme-api.example/theme/" + theme.id + "/preview/" + i + ".png");
        }
        item.add("previewUrls", urls);
        JsonObject data = new JsonObject();
        data.add("theme", item);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("message", "ok");
        answer.addProperty("serverTime", System.currentTimeMillis());
        answer.add("data", data);
        return answer.toString();
    }

    private static class Theme {
        final String id;
        final String title;
        final int pages;

        Theme(String id) {
            this.id = id;
            title = "Theme " + id;
            pages = 2 + Math.floorMod(id.hashCode(), 3);
        }

        byte[] preview(int page) throws IOException {
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((Math.floorMod(id.hashCode(), 360) + page * 60) / 360f, 0.5f, 0.85f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }

        byte[] pack() throws IOException {
            JsonObject manifest = new JsonObject();
            manifest.addProperty("id", id);
            manifest.addProperty("title", title);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("theme.json"));
                zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        }
    }
}
