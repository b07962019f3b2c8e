// Stands in for the app's HTTP API server: answers the meditation JSON lists from stubs/data/catalogue.tsv and serves the images and mp3s in stubs/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loopback HTTP server for the app's API. Utils.URI is url() + "/api/". Every JSON answer is
 * {"data":[...]} with string values:
 * <ul>
 * <li>GET /api/meditation/getbanner: all categories {mt_id, mt_name, banner}</li>
 * <li>GET /api/meditation/getslider: all slider pages {pg_id, pg_name, pg_image}</li>
 * <li>GET /api/meditation/getmeditationsubtype?mt_id=X: the tracks of category X</li>
 * <li>GET /api/meditation/getslideritems?pg_id=X: the tracks of slider page X</li>
 * <li>GET /api/meditation/getName?mp3_name=F: the tracks whose mp3_name is F</li>
 * <li>GET /api/meditation_images/NAME: a file of stubs/data/meditation_images</li>
 * <li>GET /mp3/NAME: a file of stubs/data/mp3</li>
 * </ul>
 * Tracks are {sub_id, Name, mp3_name, time, image, bg_image}, in catalogue order (slider pages:
 * in the page's order). An unknown or missing id or mp3_name gives 200 with an empty data array;
 * an unknown path or file gives 404; methods other than GET and HEAD give 405. HEAD answers like
 * GET, with Content-Length but no body.
 */
public final class ApiServer {

    private static final int CHUNK_SIZE = 4096;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final List<String[]> categories = new ArrayList<String[]>();
    private final List<String[]> sliders = new ArrayList<String[]>();
    private final List<String[]> tracks = new ArrayList<String[]>();
    private volatile int chunkDelayMillis;

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        readCatalogue(new File(dataDir, "catalogue.tsv"));
        server = HttpServer.create(new InetSocketAddress(
                InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    answer(exchange);
                } catch (IOException e) {
                    // The client went away (for example a paused download); nothing to do.
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /**
     * Starts serving stubs/data (relative to the working directory) on 127.0.0.1:port; 0 picks
     * a free port. Throws UncheckedIOException if the port or the catalogue cannot be used.
     */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port, new File("stubs/data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Closes the socket at once and interrupts any transfer still running. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * When above 0, file bodies (images and mp3s) go out in 4 KB chunks with this pause after
     * each chunk. Read before every chunk, so a change also affects transfers already running.
     */
    public void setChunkDelayMillis(int ms) {
        chunkDelayMillis = ms;
    }

    private void readCatalogue(File file) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                if (f[0].equals("category") && f.length == 4) {
                    categories.add(f);
                } else if (f[0].equals("slider") && f.length == 5) {
                    sliders.add(f);
                } else if (f[0].equals("track") && f.length == 8) {
                    tracks.add(f);
                } else {
                    throw new IOException("Bad catalogue line: " + line);
                }
            }
        } finally {
            reader.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = method.equals("HEAD");
        if (!head && !method.equals("GET")) {
            sendText(exchange, false, 405, "Method not allowed");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (path.equals("/api/meditation/getbanner")) {
            List<String> items = new ArrayList<String>();
            for (String[] c : categories) {
                items.add(object("mt_id", c[1], "mt_name", c[2], "banner", c[3]));
            }
            sendJson(exchange, head, items);
        } else if (path.equals("/api/meditation/getslider")) {
            List<String> items = new ArrayList<String>();
            for (String[] s : sliders) {
                items.add(object("pg_id", s[1], "pg_name", s[2], "pg_image", s[3]));
            }
            sendJson(exchange, head, items);
        } else if (path.equals("/api/meditation/getmeditationsubtype")) {
            sendJson(exchange, head, tracksWhere(2, query.get("mt_id")));
        } else if (path.equals("/api/meditation/getslideritems")) {
            List<String> items = new ArrayList<String>();
            for (String[] s : sliders) {
                if (s[1].equals(query.get("pg_id"))) {
                    for (String subId : s[4].split(",")) {
                        for (String[] t : tracks) {
                            if (t[1].equals(subId)) {
                                items.add(track(t));
                            }
                        }
                    }
                }
            }
            sendJson(exchange, head, items);
        } else if (path.equals("/api/meditation/getName")) {
            sendJson(exchange, head, tracksWhere(4, query.get("mp3_name")));
        } else if (path.startsWith("/api/meditation_images/")) {
            sendFile(exchange, head, "meditation_images",
                    path.substring("/api/meditation_images/".length()), "image/png");
        } else if (path.startsWith("/mp3/")) {
            sendFile(exchange, head, "mp3", path.substring("/mp3/".length()), "audio/mpeg");
        } else {
            sendText(exchange, head, 404, "Not found");
        }
    }

    /** The tracks whose catalogue column equals value, as JSON objects. */
    private List<String> tracksWhere(int column, String value) {
        List<String> items = new ArrayList<String>();
        for (String[] t : tracks) {
            if (t[column].equals(value)) {
                items.add(track(t));
            }
        }
        return items;
    }

    private static String track(String[] t) {
        return object("sub_id", t[1], "Name", t[3], "mp3_name", t[4], "time", t[5],
                "image", t[6], "bg_image", t[7]);
    }

    /** The first value wins when a name repeats. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            name = URLDecoder.decode(name, "UTF-8");
            if (!query.containsKey(name)) {
                query.put(name, URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    /** A JSON object of string values from name, value, name, value, ... */
    private static String object(String... namesAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            quote(sb, namesAndValues[i]);
            sb.append(':');
            quote(sb, namesAndValues[i + 1]);
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private static void sendJson(HttpExchange exchange, boolean head, List<String> items)
            throws IOException {
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i));
        }
        sb.append("]}");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, head, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, boolean head, int code, String text)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        sendBytes(exchange, head, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, boolean head, int code, byte[] body)
            throws IOException {
        if (head) {
            // HttpServer sends no body for HEAD; the length has to go in as a header.
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void sendFile(HttpExchange exchange, boolean head, String folder, String name,
            String contentType) throws IOException {
        File file = new File(new File(dataDir, folder), name);
        if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")
                || !file.isFile()) {
            sendText(exchange, head, 404, "Not found");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (head) {
            sendBytes(exchange, true, 200, body);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        for (int offset = 0; offset < body.length; offset += CHUNK_SIZE) {
            out.write(body, offset, Math.min(CHUNK_SIZE, body.length - offset));
            int delay = chunkDelayMillis;
            if (delay > 0 && offset + CHUNK_SIZE < body.length) {
                out.flush();
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // stop() was called; drop the rest of the transfer.
                    return;
                }
            }
        }
        out.close();
    }
}
