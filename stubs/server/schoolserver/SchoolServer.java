// SchoolServer: a stand-in for the school's web API (/API/*.php and /Uploads/*), because the
// real host cannot be reached here. Every answer comes from school.json beside it (students and
// rows of each kind) and from what clients sent earlier (votes, chat, seen records, reg ids),
// kept in memory. Run: java -cp <classes>:gson.jar schoolserver.SchoolServer [port] [dir]
package schoolserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {
    private static final List<String> FOLDERS = List.of("News", "Advice", "Note", "Private_MSG");
    private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyy/M/d - H:m");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Path dir;
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;

    // In-memory state, guarded by synchronized methods.
    private final Map<String, Map<String, Set<String>>> answers = new HashMap<>(); // GUID -> question -> answers
    private final Map<String, Integer> voteCounts = new HashMap<>();                // answer id -> votes
    private final Map<String, List<JsonObject>> sentChat = new HashMap<>();        // GUID -> sent messages
    private final Set<String> seen = new HashSet<>();                               // "UID|IntentID|RID"
    private final Map<String, String> regIds = new HashMap<>();                     // GUID -> RegID

    private SchoolServer(int port, Path dir) throws IOException {
        this.dir = dir;
        this.data = JsonParser.parseString(Files.readString(dir.resolve("school.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static SchoolServer start(int port, Path dir) {
        try {
            SchoolServer s = new SchoolServer(port, dir);
            // Started from a daemon thread, the JDK's dispatcher thread is a daemon too,
            // so a test JVM can exit even if stop() is never called.
            Thread starter = new Thread(s.server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Cannot start the school server stand-in", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server");
        SchoolServer s = start(port, dir);
        System.out.println("School server stand-in on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Uploads/")) {
                sendFile(ex, path);
                return;
            }
            String name = path.startsWith("/API/") ? path.substring(5) : "";
            if (!List.of("Login.php", "GetRequest.php", "Voting.php", "Chat.php", "Seen.php", "SetRegID.php").contains(name)) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> f = readForm(ex.getRequestBody());
            JsonObject answer;
            switch (name) {
                case "Login.php": answer = login(f.get("username"), f.get("password")); break;
                case "GetRequest.php": answer = getRequest(f.get("GUID"), f.get("Req_ID")); break;
                case "Voting.php": answer = voting(f.get("GUID"), f.get("Req_ID"), f.get("Question_ID"), f.get("Answer_ID")); break;
                case "Chat.php": answer = chat(f.get("Chat_From"), f.get("Chat_Text")); break;
                case "Seen.php": answer = seen(f.get("UID"), f.get("IntentID"), f.get("RID")); break;
                default: answer = setRegId(f.get("GUID"), f.get("RegID")); break;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException badForm) { // e.g. a broken %-escape in the body
            send(ex, 400, "application/json; charset=utf-8", "{\"status\":false}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private JsonObject student(String guid) {
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("GUID").getAsString().equals(guid)) return s;
        }
        return null;
    }

    private static JsonObject status(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        return o;
    }

    private static JsonObject withData(JsonArray rows) {
        JsonObject o = status(true);
        o.add("data", rows);
        return o;
    }

    private JsonObject login(String username, String password) {
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("username").getAsString().equals(username) && s.get("password").getAsString().equals(password)) {
                JsonObject row = new JsonObject();
                row.add("FullName", s.get("FullName"));
                row.add("GUID", s.get("GUID"));
                row.add("Gender", s.get("Gender"));
                JsonArray rows = new JsonArray();
                rows.add(row);
                return withData(rows);
            }
        }
        return status(false);
    }

    private synchronized JsonObject getRequest(String guid, String reqId) {
        JsonObject kinds = data.getAsJsonObject("rows");
        if (student(guid) == null || reqId == null || !kinds.has(reqId)) return status(false);
        JsonArray rows = new JsonArray();
        for (JsonElement e : kinds.getAsJsonArray(reqId)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String whom = row.remove("for").getAsString();
            if (whom.equals("all") || whom.equals(guid)) rows.add(row);
        }
        if (reqId.equals("12")) {
            for (JsonObject msg : sentChat.getOrDefault(guid, List.of())) rows.add(msg.deepCopy());
        }
        return withData(rows);
    }

    private synchronized JsonObject voting(String guid, String reqId, String questionId, String answerId) {
        if (student(guid) == null || reqId == null) return status(false);
        switch (reqId) {
            case "3": {
                JsonArray rows = new JsonArray();
                for (String a : answers.getOrDefault(guid, Map.of()).getOrDefault(questionId, Set.of())) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Answer_ID", a);
                    rows.add(row);
                }
                return withData(rows);
            }
            case "2":
                if (questionId == null || answerId == null) return status(false);
                answers.computeIfAbsent(guid, g -> new HashMap<>()).computeIfAbsent(questionId, q -> new LinkedHashSet<>()).add(answerId);
                return status(true);
            case "1":
                if (answerId == null) return status(false);
                voteCounts.merge(answerId, 1, Integer::sum);
                return status(true);
            default:
                return status(false);
        }
    }

    private synchronized JsonObject chat(String guid, String text) {
        if (student(guid) == null || text == null) return status(false);
        JsonObject row = new JsonObject();
        row.addProperty("ChatText", text);
        row.addProperty("ChatSend", LocalDateTime.now().format(CHAT_TIME));
        row.addProperty("ChatFrom", guid);
        row.add("ChatTo", JsonNull.INSTANCE);
        sentChat.computeIfAbsent(guid, g -> new ArrayList<>()).add(row);
        return status(true);
    }

    private synchronized JsonObject seen(String uid, String intentId, String rid) {
        if (student(uid) == null) return status(false);
        seen.add(uid + "|" + intentId + "|" + rid);
        return status(true);
    }

    private synchronized JsonObject setRegId(String guid, String regId) {
        if (student(guid) == null || regId == null) return status(false);
        regIds.put(guid, regId);
        return status(true);
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        if (!ex.getRequestMethod().equals("GET")) {
            send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] parts = path.substring("/Uploads/".length()).split("/", 2);
        Path file = null;
        if (!path.contains("..") && !ex.getRequestURI().getRawPath().contains("..") && parts.length == 2
                && FOLDERS.contains(parts[0]) && !parts[1].isEmpty() && !parts[1].contains("/") && !parts[1].contains("\\")) {
            file = dir.resolve("Uploads").resolve(parts[0]).resolve(parts[1]);
        }
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = parts[1].toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".webp") ? "image/webp" : "image/png";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
