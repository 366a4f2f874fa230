/*
 * Stand-in for the app's two servers, https://login-a.example/ (primary) and
 * https://login-b.example/ (secondary), which can't be had here. One HTTPS server on
 * 127.0.0.1:443 answers for both names and tells them apart by the Host header; the tests point
 * the names at this machine (jdk.net.hosts.file) and trust its keystore (javax.net.ssl.trustStore),
 * both made at build time by build/prepare.sh. Its clients and vehicle makes come from
 * stub-data.txt; the hashes it issued are kept in memory and the files it received on disk under
 * the stub.server.dir folder.
 */
package stubs;

import com.ixlero.imageplus.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {

    /** One file received by uploadImage. */
    public static final class Upload {
        public final String field, value;
        public final File file;
        public final boolean completed;

        Upload(String field, String value, File file, boolean completed) {
            this.field = field;
            this.value = value;
            this.file = file;
            this.completed = completed;
        }
    }

    private static StubServer instance;

    /** client ID -> {password, server} */
    private final Map<String, String[]> clients = new HashMap<>();
    private final List<String> makes = new ArrayList<>();
    /** hash -> {client ID, server} */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final File uploadDir = new File(System.getProperty("stub.server.dir", "target/stub-server"));

    /** Starts the server once for this JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    private StubServer() throws Exception {
        File base = new File(System.getProperty("basedir", "."));
        for (String line : Files.readAllLines(new File(base, "stubs/server/stub-data.txt").toPath())) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("client")) {
                clients.put(words[1], new String[]{words[2], words[3]});
            } else if (words[0].equals("make")) {
                makes.add(words[1]);
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** What uploadImage received, oldest first. */
    public List<Upload> uploads() {
        return Collections.unmodifiableList(uploads);
    }

    /** Ends every session, as the real servers do when a login expires. */
    public void expireSessions() {
        sessions.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String server = host != null && host.startsWith("login-b.example") ? "b" : "a";
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String request = String.valueOf(query.get("request"));
            String[] session = sessions.get(String.valueOf(query.get("client_hash")));
            boolean known = session != null && session[1].equals(server);
            switch (request) {
                case "login":
                    answer = login(server, parse(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "statusCheck":
                    answer = known ? result(1, "Session active") : result(0, "Your session has expired, please log in again");
                    break;
                case "vehicleMake":
                    answer = known && "make".equals(query.get("type"))
                            ? reply(1, "Vehicle makes").put("return", new JSONArray(makes))
                            : reply(0, "Your session has expired, please log in again");
                    break;
                case "uploadImage":
                    answer = known ? upload(session[0], query, exchange.getRequestHeaders().getFirst("Content-Type"), body)
                            : result(0, "Your session has expired, please log in again");
                    break;
                default:
                    answer = reply(0, "Unknown request");
            }
        } catch (Exception e) {
            answer = reply(0, "Bad request: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject login(String server, Map<String, String> form) throws Exception {
        for (Map.Entry<String, String[]> client : clients.entrySet()) {
            if (Utils.encrypt(client.getKey()).equals(form.get("client_code"))
                    && Utils.encrypt(client.getValue()[0]).equals(form.get("password"))) {
                if (!client.getValue()[1].equals(server)) {
                    return reply(11, "This client signs in on another server");
                }
                String hash = UUID.randomUUID().toString().replace("-", "");
                sessions.put(hash, new String[]{client.getKey().toUpperCase(), server});
                return reply(1, "Login successful").put("return", new JSONObject().put("client_hash", hash));
            }
        }
        return reply(0, "Invalid client ID or password");
    }

    private JSONObject upload(String client, Map<String, String> query, String contentType, byte[] body) throws Exception {
        byte[] content = filePart(contentType, body);
        if (content == null || content.length == 0) {
            return result(0, "No file received");
        }
        File folder = new File(uploadDir, client + File.separator + query.get("field") + File.separator + query.get("value"));
        folder.mkdirs();
        String name = query.containsKey("xml") ? "JobDetails.xml" : (folder.list().length + 1) + ".jpg";
        File file = new File(folder, name);
        Files.write(file.toPath(), content);
        uploads.add(new Upload(query.get("field"), query.get("value"), file, "1".equals(query.get("completed"))));
        return result(1, "File received");
    }

    /** The content of the multipart form's part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(marker); start >= 0; ) {
            int next = text.indexOf(marker, start + marker.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + marker.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"file\"")) {
                // the part ends with CRLF before the next delimiter
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next;
        }
        return null;
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static JSONObject reply(int code, String message) {
        return new JSONObject(Map.of("code", code, "message", message));
    }

    private static JSONObject result(int result, String message) {
        return new JSONObject(Map.of("code", 1, "message", message, "result", result));
    }
}
