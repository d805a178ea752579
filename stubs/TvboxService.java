/*
 * Stand-in for the display service (the manifest endpoint and the video download), a server that
 * can't be had here. A display is a folder DIR/<display id>/ with a file `code` (its code) and, once
 * it has one, its video `video.mp4`; every answer is computed from those files.
 * Alone: java stubs/TvboxService.java DIR PORT (it listens on 127.0.0.1).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public final class TvboxService {

    public static HttpServer start(File dir, int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/tvbox_video_manifest.php", exchange -> {
            final Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                final String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            final String id = query.getOrDefault("display_id", "");
            final File code = new File(dir, id + "/code");
            final File video = new File(dir, id + "/video.mp4");
            final boolean ok = code.isFile()
                && new String(Files.readAllBytes(code.toPath()), StandardCharsets.UTF_8).trim().equals(query.get("code"));
            final boolean hasVideo = ok && video.isFile();
            final StringBuilder json = new StringBuilder("{\"ok\":" + ok + ",\"has_video\":" + hasVideo);
            if (hasVideo) {
                json.append(",\"revision\":\"").append(video.lastModified())
                    .append("\",\"sha256\":\"").append(sha256(video))
                    .append("\",\"download_url\":\"http://127.0.0.1:").append(server.getAddress().getPort())
                    .append("/video/").append(id).append('"');
            }
            send(exchange, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/video/", exchange -> {
            final File video = new File(dir, exchange.getRequestURI().getPath().substring(7) + "/video.mp4");
            if (video.isFile()) {
                send(exchange, Files.readAllBytes(video.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String sha256(File file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("TvboxService: http://127.0.0.1:" + args[1] + "/api/tvbox_video_manifest.php");
    }
}
