/*
 * Stand-in for the congress servers (master and delta3 hosts) that the app talks to: a small HTTP
 * server on this machine's loopback. It answers from its own data in stubs/server: the congress list
 * in congresses.json, with dates counted from today, each congress's database, built with
 * congress-schema.sql and data/<name>.sql and served zipped, the images in images/, stand votes
 * (recorded), and the socials proxy's pages and configs from socials.json.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CongressServer {

    public static final int PORT = Integer.getInteger("stub.port", 80);
    private static final Path HOME = Paths.get("stubs/server");
    private static CongressServer running;

    /** The congresses served, as in congresses.json; tests may change a version. */
    public final List<JsonObject> congresses = new ArrayList<>();
    /** Accepted stand votes, as decoded: "code,eventId;exhibitionId;standId[;b2matchId]". */
    public final List<String> votes = new ArrayList<>();
    /** Submitted socials surveys as "congressId/surveyId". */
    public final List<String> submitted = new ArrayList<>();
    /** Ratings per "congressId/itemId": the votes given (1-5). */
    public final java.util.Map<String, List<Integer>> ratings = new java.util.HashMap<>();
    /** Posted statistics and planners, as "path body". */
    public final List<String> posted = new ArrayList<>();
    /** Chat keys per nickname, and messages per room ("congress/type/id"). */
    private final java.util.Map<String, String> chatKeys = new java.util.HashMap<>();
    private final java.util.Map<String, List<String>> chatRooms = new java.util.HashMap<>();
    private final JsonObject socials;
    private final HttpServer server;

    private CongressServer(int port) throws IOException {
        for (JsonElement e : new Gson().fromJson(read("congresses.json"), JsonArray.class))
            congresses.add(e.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/availableCon2/resources/entities.tcongresses/", this::list);
        server.createContext("/sqlites/", this::sqlite);
        server.createContext("/images/", this::image);
        server.createContext("/standvote/resources/vote", this::vote);
        server.createContext("/SocialProxy/resources/social/", this::social);
        server.createContext("/ratings/resources/", this::ratings);
        server.createContext("/chat/resources/", this::chat);
        server.createContext("/keywords/resources/check/", e -> send(e, 200, "refused".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/stats/resources/", this::record);
        server.createContext("/planner/resources/", this::record);
        server.createContext("/surveys/resources/", this::surveys);
        server.createContext("/b2match/resources/meetings/", this::meetings);
        socials = new Gson().fromJson(read("socials.json"), JsonObject.class);
        server.start();
    }

    /** Starts the server once per process and hands it out. */
    public static synchronized CongressServer start() throws IOException {
        if (running == null)
            running = new CongressServer(PORT);
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub congress server on http://localhost:" + PORT);
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(HOME.resolve(file)), StandardCharsets.UTF_8);
    }

    private static Calendar day(JsonObject c, int extraDays) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, c.get("startInDays").getAsInt() + extraDays);
        return cal;
    }

    private static long startSeconds(JsonObject c) {
        return day(c, 0).getTimeInMillis() / 1000;
    }

    private static long endSeconds(JsonObject c) {
        Calendar end = day(c, c.get("days").getAsInt() - 1);
        end.set(Calendar.HOUR_OF_DAY, 18);
        return end.getTimeInMillis() / 1000;
    }

    /** A congress as the list answers carry it. */
    private JsonObject entry(JsonObject c) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        JsonObject o = new JsonObject();
        for (String key : Arrays.asList("id", "localId", "name", "longname", "place"))
            o.add(key, c.get(key));
        o.addProperty("path", c.get("name").getAsString());
        o.addProperty("startDate", format.format(day(c, 0).getTime()));
        o.addProperty("endDate", format.format(endSeconds(c) * 1000));
        // "ver": the app version the congress needs, when it names one (its database's version is served apart)
        if (c.has("appVersion")) {
            JsonArray ver = new JsonArray();
            JsonObject version = new JsonObject();
            version.add("version", c.get("appVersion"));
            ver.add(version);
            o.add("ver", ver);
        }
        o.add("and_p", c.get("and_p"));
        if (Files.exists(HOME.resolve("images/logo-" + c.get("id").getAsString() + ".png")))
            o.addProperty("icon", "http://localhost:" + PORT + "/images/logo-" + c.get("id").getAsString() + ".png");
        return o;
    }

    /** date/from/to/page/size (running in the span, newest first), dates-asc/from/to/page/size (beginning in the span, earliest
     *  first), pname/text/page/size, ids/a,b,c */
    private void list(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getRawPath()
                .substring("/availableCon2/resources/entities.tcongresses/".length()).split("/");
        Predicate<JsonObject> filter;
        Comparator<JsonObject> order = Comparator.comparingLong(CongressServer::startSeconds);
        int page = 0, size = Integer.MAX_VALUE;
        switch (p[0]) {
            case "date":
            case "dates-asc":
                long from = Long.parseLong(p[1]), to = Long.parseLong(p[2]);
                if (p[0].equals("date")) {
                    filter = c -> startSeconds(c) <= to && endSeconds(c) >= from;
                    order = order.reversed();
                } else {
                    filter = c -> startSeconds(c) >= from && startSeconds(c) <= to;
                }
                page = Integer.parseInt(p[3]);
                size = Integer.parseInt(p[4]);
                break;
            case "pname":
                String text = URLDecoder.decode(p[1], "UTF-8").toLowerCase(Locale.ROOT);
                filter = c -> (c.get("name").getAsString() + " " + c.get("longname").getAsString())
                        .toLowerCase(Locale.ROOT).contains(text);
                page = Integer.parseInt(p[2]);
                size = Integer.parseInt(p[3]);
                break;
            case "ids":
                List<String> ids = Arrays.asList(p[1].split(","));
                filter = c -> ids.contains(c.get("id").getAsString());
                break;
            default:
                send(exchange, 404, "unknown list".getBytes(StandardCharsets.UTF_8));
                return;
        }
        JsonArray found = new JsonArray();
        congresses.stream().filter(filter).sorted(order).skip((long) page * size).limit(size)
                .forEach(c -> found.add(entry(c)));
        JsonObject answer = new JsonObject();
        answer.add("tCongresses", found);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** /sqlites/<name>/version and /sqlites/<name>/<version>/sqlite.zip */
    private void sqlite(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/sqlites/".length()).split("/");
        JsonObject congress = congresses.stream().filter(c -> c.get("name").getAsString().equals(p[0]))
                .findFirst().orElse(null);
        if (congress == null) {
            send(exchange, 404, "no such congress".getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 2 && p[1].equals("version")) {
            send(exchange, 200, congress.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 3 && p[2].equals("sqlite.zip")) {
            send(exchange, 200, zippedDatabase(p[0]));
        } else {
            send(exchange, 404, "unknown file".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = HOME.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.exists(file))
            send(exchange, 200, Files.readAllBytes(file));
        else
            send(exchange, 404, "no such image".getBytes(StandardCharsets.UTF_8));
    }

    /** The ten digits of a vote or salt code followed by their weighted sum in four digits. */
    static boolean validCode(String code) {
        int[] weights = {93, 7, 12, 9, 4, 2, 5, 3, 1, 8};
        if (!code.matches("[0-9]{14}"))
            return false;
        long sum = 0;
        for (int i = 0; i < 10; i++)
            sum += weights[i] * (code.charAt(i) - '0');
        return sum == Long.parseLong(code.substring(10));
    }

    /** ?vote=base64url("code,eventId;exhibitionId;standId[;b2matchId]"): "ok" and recorded, else "invalid". */
    private void vote(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String vote = null;
        try {
            vote = new String(Base64.getUrlDecoder().decode(query.substring("vote=".length())), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // not a vote
        }
        if (vote != null && vote.matches("[0-9]{14},[0-9]+;[0-9]+;[0-9]+(;.+)?") && validCode(vote.substring(0, 14))) {
            synchronized (votes) {
                votes.add(vote);
            }
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 400, "invalid".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * <id>/config: the surveys' JSON; <id>: the list page (hide(surveyId) hides one); <id>/<survey>: the form
     * (setSalt(salt) fills its salt); <id>/<survey>/done, posted with the salt: records the submission.
     */
    private void social(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/SocialProxy/resources/social/".length()).split("/");
        JsonArray surveys = socials.has(p[0]) ? socials.getAsJsonArray(p[0]) : new JsonArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        StringBuilder html = new StringBuilder("<html><head><script>");
        if (p.length == 2 && p[1].equals("config")) {
            JsonArray config = new JsonArray();
            for (JsonElement e : surveys) {
                JsonObject survey = e.getAsJsonObject(), item = new JsonObject();
                item.add("id", survey.get("id"));
                item.add("active", survey.get("active"));
                item.addProperty("start_s", day.format(daysFromToday(survey.get("startInDays").getAsInt())));
                item.addProperty("notify_s", day.format(daysFromToday(survey.get("notifyInDays").getAsInt())));
                config.add(item);
            }
            send(exchange, 200, config.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (p.length == 1) {
            html.append("function hide(id){document.getElementById('s'+id).style.display='none';}</script></head><body>");
            for (JsonElement e : surveys) {
                JsonObject survey = e.getAsJsonObject();
                if (survey.get("active").getAsInt() == 1)
                    html.append("<p id='s").append(survey.get("id")).append("'><a href='").append(p[0]).append('/')
                            .append(survey.get("id")).append("'>").append(survey.get("name").getAsString()).append("</a></p>");
            }
        } else if (p.length == 2) {
            html.append("function setSalt(s){document.getElementById('salt').value=s;}</script></head><body>")
                    .append("<form method='post' action='").append(p[1]).append("/done'><input type='hidden' id='salt' name='salt'/>")
                    .append("<input name='answer'/><input type='submit'/></form>");
        } else if (p.length == 3 && p[2].equals("done")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            java.util.regex.Matcher salt = java.util.regex.Pattern.compile("(^|&)salt=([0-9]*)").matcher(form);
            if (!salt.find() || !validCode(salt.group(2))) {
                send(exchange, 400, "invalid salt".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (submitted) {
                submitted.add(p[0] + "/" + p[1]);
            }
            html.append("</script></head><body>Thank you");
        }
        send(exchange, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** stats/<congress>: {"<item>": {"nov", "avg"}} from the votes; rate/<congress>/<type>/<item>, posted {"rate": 1-5}. */
    private void ratings(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/ratings/resources/".length()).split("/");
        synchronized (ratings) {
            if (p[0].equals("rate") && p.length == 4) {
                int rate = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                        .get("rate").getAsInt();
                if (rate < 1 || rate > 5) {
                    send(exchange, 400, "invalid".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                ratings.computeIfAbsent(p[1] + "/" + p[3], k -> new ArrayList<>()).add(rate);
                send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject stats = new JsonObject();
            for (java.util.Map.Entry<String, List<Integer>> e : ratings.entrySet())
                if (p.length == 2 && e.getKey().startsWith(p[1] + "/")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("nov", e.getValue().size());
                    item.addProperty("avg", e.getValue().stream().mapToInt(Integer::intValue).average().orElse(0));
                    stats.add(e.getKey().substring(p[1].length() + 1), item);
                }
            send(exchange, 200, stats.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** register/<nick>: the nickname's key; room/<congress>/<type>/<id>?nick=&key=: the room's messages, a posted "text" adds one. */
    private void chat(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/chat/resources/".length());
        synchronized (chatKeys) {
            if (path.startsWith("register/")) {
                String nick = path.substring("register/".length());
                send(exchange, 200, chatKeys.computeIfAbsent(nick, n -> java.util.UUID.randomUUID().toString()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            java.util.Map<String, String> query = new java.util.HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&"))
                query.put(pair.split("=")[0], pair.contains("=") ? java.net.URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8) : "");
            String nick = query.get("nick");
            if (nick == null || !chatKeys.containsKey(nick) || !chatKeys.get(nick).equals(query.get("key"))) {
                send(exchange, 403, "unknown nickname".getBytes(StandardCharsets.UTF_8));
                return;
            }
            List<String> room = chatRooms.computeIfAbsent(path, k -> new ArrayList<>());
            if (exchange.getRequestMethod().equals("POST")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                room.add(nick + ": " + java.net.URLDecoder.decode(form.replaceFirst("^text=", ""), StandardCharsets.UTF_8));
            }
            StringBuilder html = new StringBuilder("<html><body>");
            for (String message : room)
                html.append("<p>").append(message.replace("<", "&lt;")).append("</p>");
            html.append("<form method='post'><input name='text'/><input type='submit'/></form></body></html>");
            send(exchange, 200, html.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Statistics and planners posted by the app, recorded. */
    private void record(HttpExchange exchange) throws IOException {
        synchronized (posted) {
            posted.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** <congress id>: the congress's surveys (those of its socials config) with their forms' addresses. */
    private void surveys(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/surveys/resources/".length());
        JsonArray list = new JsonArray();
        for (JsonElement e : socials.has(id) ? socials.getAsJsonArray(id) : new JsonArray()) {
            JsonObject survey = new JsonObject();
            survey.add("id", e.getAsJsonObject().get("id"));
            survey.add("title", e.getAsJsonObject().get("name"));
            survey.addProperty("url", "http://localhost/SocialProxy/resources/social/" + id + "/" + e.getAsJsonObject().get("id").getAsString());
            list.add(survey);
        }
        send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** <congress id>/<user>: the user's B2Match meetings from b2match.json, with start and end (ms) counted from now. */
    private void meetings(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/b2match/resources/meetings/".length()).split("/");
        JsonObject all = new Gson().fromJson(read("b2match.json"), JsonObject.class);
        JsonObject users = all.has(p[0]) ? all.getAsJsonObject(p[0]) : new JsonObject();
        JsonArray meetings = new JsonArray();
        for (JsonElement e : users.has(p[1]) ? users.getAsJsonArray(p[1]) : new JsonArray()) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            long start = System.currentTimeMillis() / 60000 * 60000 + m.remove("inHours").getAsLong() * 3600000L;
            m.addProperty("start", start);
            m.addProperty("end", start + m.remove("minutes").getAsLong() * 60000L);
            meetings.add(m);
        }
        send(exchange, 200, meetings.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static java.util.Date daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** The congress's database built from the schema and its data, as a zip with one entry. */
    static byte[] zippedDatabase(String name) throws IOException {
        File db = File.createTempFile(name, ".sqlite");
        try {
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
                 Statement statement = connection.createStatement()) {
                for (String sql : (read("congress-schema.sql") + read("data/" + name + ".sql")).split(";\\s*\n"))
                    if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty())
                        statement.executeUpdate(sql);
            } catch (Exception e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(name + ".sqlite"));
                zip.write(Files.readAllBytes(db.toPath()));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } finally {
            db.delete();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
