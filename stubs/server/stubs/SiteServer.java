// Stand-in for the two outside servers the app names by fixed host (the talk site www.ted.com and
// the translate API translation.googleapis.com): one HTTPS server on 127.0.0.1:443 serving stubs/site.
// Key store made once with: keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -storetype PKCS12 -keystore stubs/site.p12 -storepass changeit -keypass changeit -dname "CN=www.ted.com" -ext SAN=dns:www.ted.com,dns:translation.googleapis.com,dns:localhost,ip:127.0.0.1 -validity 36500
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the sample talk (page, intro duration, captions, thumbnail, media) for www.ted.com and
 * answers translate requests from stubs/site/glossary.tsv for translation.googleapis.com.
 * Runs point both names at 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts and trust stubs/site.p12.
 */
public final class SiteServer {

    /** Folder of the served files, relative to the project root. */
    private static final Path SITE = Paths.get("stubs", "site");
    private static final String TALK_ID = "4242";
    private static final String TRANSLATE_HOST = "translation.googleapis.com";

    private static HttpsServer server;
    private static ExecutorService executor;
    private static Map<String, String> glossary;

    private SiteServer() {
    }

    /** Starts the server unless it is running already. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            glossary = loadGlossary();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/site.p12")) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);

            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.createContext("/", SiteServer::handle);
            executor = Executors.newFixedThreadPool(4);
            server.setExecutor(executor);
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("Site stand-in did not start", e);
        }
    }

    /** Stops the server if it is running. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            if (host.equals(TRANSLATE_HOST)) {
                if (path.equals("/language/translate/v2")) {
                    translate(exchange);
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals("www.ted.com") || host.equals("localhost") || host.equals("127.0.0.1")) {
                talkSite(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "Unknown host".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void talkSite(HttpExchange exchange, String path) throws IOException {
        String json = "application/json; charset=utf-8";
        if (path.equals("/talks/subtitleInfo/id/" + TALK_ID)) {
            send(exchange, 200, json, "{\"introDuration\": 5000}".getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/talks/subtitles/id/" + TALK_ID + "/lang/[a-zA-Z-]+")) {
            String code = path.substring(path.lastIndexOf('/') + 1);
            sendFile(exchange, "captions_" + code + ".json", json);
        } else if (path.startsWith("/talks/") && !path.startsWith("/talks/subtitle")) {
            // /talks/<name> serves talk_<name>.html when stubs/site has it, else the sample talk.
            String page = "talk_" + path.substring("/talks/".length()) + ".html";
            sendFile(exchange, Files.isRegularFile(SITE.resolve(page)) ? page : "talk.html", "text/html; charset=utf-8");
        } else if (path.equals("/images/thumb.png")) {
            sendFile(exchange, "thumb.png", "image/png");
        } else if (path.equals("/media/sample.mp4")) {
            sendFile(exchange, "sample.mp4", "video/mp4");
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers source=en, target=code, q=word in the API's JSON shape; unknown words come back unchanged. */
    private static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // Only the URL query is read, and a repeated q keeps its last value, while the
                    // real Translate v2 API also takes a POST body and answers each q in order.
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        // The key, source and format parameters are ignored. The real API rejects a request with
        // no key and by default returns HTML-escaped text. This one looks up a single word,
        // stripped of leading and trailing non-letters, and returns the glossary text or the word
        // unchanged.
        String word = params.getOrDefault("q", "");
        String target = params.getOrDefault("target", "");
        String bare = word.trim().toLowerCase(Locale.ROOT).replaceAll("^[^\\p{L}]+|[^\\p{L}]+$", "");
        String translated = glossary.getOrDefault(bare + "\t" + target, word);
        // Only translatedText is sent; the real answer also carries detectedSourceLanguage when no
        // source is given.
        String body = "{\"data\":{\"translations\":[{\"translatedText\":\"" + jsonEscape(translated) + "\"}]}}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads "word TAB code TAB translation" lines into a map keyed by "word TAB code". */
    private static Map<String, String> loadGlossary() throws IOException {
        Map<String, String> map = new HashMap<>();
        List<String> lines = Files.readAllLines(SITE.resolve("glossary.tsv"), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols.length == 3) {
                map.put(cols[0] + "\t" + cols[1], cols[2]);
            }
        }
        return map;
    }

    private static String jsonEscape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void sendFile(HttpExchange exchange, String name, String contentType) throws IOException {
        Path file = SITE.resolve(name);
        if (Files.isRegularFile(file)) {
            send(exchange, 200, contentType, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
