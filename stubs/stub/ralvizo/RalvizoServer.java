/*
 * Stand-in for the Ralvizo web service (a remote server, not to be had here), written from what
 * the add-on's requests send and what its parsers read. It serves HTTPS on this machine, with
 * the key in the key store that javax.net.ssl.keyStore names. Sign-in is plain: configured
 * accounts, and the app id and token that the add-on signs its requests with. The data is kept
 * in memory: tasks with ids, modified stamps and paging, deleted tasks with their stamps,
 * folders, contexts, goals, locations and the account's last edit times. Errors come back as
 * <error id="N">text</error>.
 *
 * As a program: RalvizoServer PORT APP_ID APP_TOKEN EMAIL:PASSWORD...
 */
package stub.ralvizo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.SSLServerSocketFactory;

public class RalvizoServer {

    /** The task fields besides id, title, modified and completed, which every reply carries. */
    private static final List<String> FIELDS = Arrays.asList("folder", "context", "goal", "location", "tag",
            "startdate", "duedate", "duedatemod", "starttime", "duetime", "remind", "repeat", "repeatfrom", "status",
            "star", "priority", "length", "timer", "added", "note", "parent", "children", "order", "meta", "timeron");
    private static final List<String> TEXT_FIELDS = Arrays.asList("title", "tag", "repeat", "note", "meta");
    private static final String[] LISTS = {"folder", "context", "goal", "location"};

    /** One user's data. */
    public static class Account {
        public final String userId;
        final String email;
        final String password;
        public final Map<Integer, Map<String, String>> tasks = new TreeMap<>();
        public final Map<Integer, Long> deleted = new TreeMap<>();
        public final Map<String, Map<Integer, String>> lists = new HashMap<>();
        final Map<String, Long> lastEdit = new HashMap<>();

        Account(String userId, String email, String password) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            for (String list : LISTS) {
                lists.put(list, new TreeMap<Integer, String>());
                lastEdit.put(list, 0L);
            }
            lastEdit.put("task", 0L);
            lastEdit.put("delete_task", 0L);
        }
    }

    private final String appId;
    private final String appToken;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session tokens, with the account each was given to. */
    private final Map<String, Account> tokens = new HashMap<>();
    private int nextId = 1000;
    private final ServerSocket serverSocket;

    public RalvizoServer(int port, String appId, String appToken) throws IOException {
        this.appId = appId;
        this.appToken = appToken;
        serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(String.valueOf(accounts.size() + 1) + "u" + md5(email).substring(0, 6), email, password);
        accounts.put(email, account);
        return account;
    }

    /** Serves requests on a background thread until stop. */
    public RalvizoServer start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try (Socket socket = serverSocket.accept()) {
                        // accept can still return one connection after stop; it is dropped unserved.
                        if (!serverSocket.isClosed()) {
                            serve(socket);
                        }
                    } catch (IOException e) {
                        // A closed server socket ends the loop; a broken connection drops that request.
                    }
                }
            }
        }, "RalvizoServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---------------------------------------------------------------- HTTP

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return (c == -1 && line.size() == 0) ? null : line.toString("ISO-8859-1");
    }

    /** Reads past n bytes of the body, waiting for those that have not arrived yet. */
    private static void skip(InputStream in, int n) throws IOException {
        for (; n > 0 && in.read() != -1; n--) {
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        boolean chunked = false;
        int length = 0;
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            String lower = header.toLowerCase();
            chunked |= lower.startsWith("transfer-encoding:") && lower.contains("chunked");
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        // The body repeats the query of the URL; it is read and the URL's query is used.
        if (chunked) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                skip(in, size);
                readLine(in);
            }
            readLine(in);
        } else {
            skip(in, length);
        }
        String target = requestLine.split(" ")[1];
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        Map<String, String> params = new HashMap<>();
        if (question >= 0) {
            for (String pair : target.substring(question + 1).split("[;&]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String reply;
        synchronized (this) {
            reply = handle(path, params);
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    // ---------------------------------------------------------------- API

    static class ApiError extends Exception {
        final int id;

        ApiError(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    private static String error(int id, String message) {
        return "<error id=\"" + id + "\">" + escape(message) + "</error>";
    }

    /** XML text, with characters beyond ASCII as character references. */
    static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().forEach(c -> {
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c > 126 || (c < 32 && c != '\n' && c != '\t')) sb.append("&#").append(c).append(';');
            else sb.append((char) c);
        });
        return sb.toString();
    }

    String handle(String path, Map<String, String> params) {
        try {
            switch (path) {
                case "/2/account/lookup.php":
                    return lookup(params);
                case "/2/account/token.php":
                    return token(params);
                default:
                    break;
            }
            Account account = signedIn(params);
            String[] parts = path.split("/");
            if (parts.length != 4 || !parts[3].endsWith(".php")) {
                throw new ApiError(404, "Unknown call " + path);
            }
            String list = parts[2];
            String call = parts[3].substring(0, parts[3].length() - 4);
            if (list.equals("account") && call.equals("get")) {
                return accountInfo(account);
            }
            if (list.equals("tasks")) {
                switch (call) {
                    case "get": return getTasks(account, params);
                    case "add": return addTasks(account, params);
                    case "edit": return editTasks(account, params);
                    case "delete": return deleteTasks(account, params);
                    case "deleted": return deletedTasks(account, params);
                    default: break;
                }
            }
            for (String kind : LISTS) {
                if (list.equals(kind + "s") && call.equals("get")) {
                    return items(kind, account.lists.get(kind));
                }
                if (list.equals(kind + "s") && call.equals("add")) {
                    return addNamedItem(account, kind, params.get("name"));
                }
            }
            throw new ApiError(404, "Unknown call " + path);
        } catch (ApiError e) {
            return error(e.id, e.getMessage());
        }
    }

    private String lookup(Map<String, String> params) throws ApiError {
        String email = params.get("email");
        if (email == null || params.get("pass") == null) {
            throw new ApiError(101, "An email and a password are required");
        }
        checkApp(params, email);
        Account account = accounts.get(email);
        if (account == null || !account.password.equals(params.get("pass"))) {
            throw new ApiError(102, "Incorrect email or password");
        }
        return "<userid>" + account.userId + "</userid>";
    }

    private String token(Map<String, String> params) throws ApiError {
        String userId = params.get("userid");
        checkApp(params, userId);
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, account);
                return "<token>" + token + "</token>";
            }
        }
        throw new ApiError(103, "Unknown user id");
    }

    /** The app id must be this server's, and sig the md5 of the value and the app token. */
    private void checkApp(Map<String, String> params, String signed) throws ApiError {
        if (!appId.equals(params.get("appid"))) {
            throw new ApiError(100, "Unknown app id");
        }
        if (!md5(signed + appToken).equals(params.get("sig"))) {
            throw new ApiError(100, "Incorrect signature");
        }
    }

    /** The key is md5(md5(password) + app token + session token). */
    private Account signedIn(Map<String, String> params) throws ApiError {
        String key = params.get("key");
        if (key == null || key.isEmpty()) {
            throw new ApiError(1, "No key specified");
        }
        for (Map.Entry<String, Account> entry : tokens.entrySet()) {
            if (md5(md5(entry.getValue().password) + appToken + entry.getKey()).equals(key)) {
                return entry.getValue();
            }
        }
        throw new ApiError(2, "Invalid key");
    }

    private String accountInfo(Account account) {
        StringBuilder sb = new StringBuilder("<account><userid>" + account.userId + "</userid><alias>"
                + escape(account.email) + "</alias><pro>1</pro><dateformat>0</dateformat><timezone>0</timezone>"
                + "<hidemonths>2</hidemonths><hotlistpriority>3</hotlistpriority><hotlistduedate>2</hotlistduedate>"
                + "<hotliststar>1</hotliststar><hotliststatus>0</hotliststatus><showtabnums>1</showtabnums>");
        for (String list : LISTS) {
            sb.append("<lastedit_").append(list).append('>').append(account.lastEdit.get(list)).append("</lastedit_").append(list).append('>');
        }
        sb.append("<lastedit_task>").append(account.lastEdit.get("task")).append("</lastedit_task>");
        sb.append("<lastdelete_task>").append(account.lastEdit.get("delete_task")).append("</lastdelete_task>");
        sb.append("<lastedit_notebook>0</lastedit_notebook><lastdelete_notebook>0</lastdelete_notebook></account>");
        return sb.toString();
    }

    // ---------------------------------------------------------------- tasks

    private static long number(Map<String, String> params, String name, long fallback) {
        try {
            return Long.parseLong(params.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String taskXml(Map<String, String> task, List<String> fields) {
        StringBuilder sb = new StringBuilder("<task>");
        for (String field : Arrays.asList("id", "title", "modified", "completed")) {
            sb.append(element(task, field));
        }
        for (String field : fields) {
            if (FIELDS.contains(field)) {
                sb.append(element(task, field));
            }
        }
        return sb.append("</task>").toString();
    }

    private static String element(Map<String, String> task, String field) {
        String value = task.get(field);
        if (value == null || (value.isEmpty() && !TEXT_FIELDS.contains(field))) {
            value = TEXT_FIELDS.contains(field) ? "" : "0";
        }
        return "<" + field + ">" + escape(value) + "</" + field + ">";
    }

    private static List<String> fields(Map<String, String> params) {
        return params.get("fields") == null ? new ArrayList<String>() : Arrays.asList(params.get("fields").split(","));
    }

    private String getTasks(Account account, Map<String, String> params) {
        long modAfter = number(params, "modafter", 0);
        long modBefore = number(params, "modbefore", 0);
        long comp = number(params, "comp", -1);
        long id = number(params, "id", 0);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> task : account.tasks.values()) {
            long modified = Long.parseLong(task.get("modified"));
            boolean completed = !task.get("completed").equals("0");
            if ((modAfter <= 0 || modified > modAfter) && (modBefore <= 0 || modified < modBefore)
                    && (comp < 0 || completed == (comp == 1)) && (id <= 0 || task.get("id").equals(String.valueOf(id)))) {
                found.add(task);
            }
        }
        int start = (int) Math.min(found.size(), number(params, "start", 0));
        int end = (int) Math.min(found.size(), start + number(params, "num", 1000));
        StringBuilder sb = new StringBuilder("<tasks num=\"" + (end - start) + "\" total=\"" + found.size() + "\">");
        for (Map<String, String> task : found.subList(start, end)) {
            sb.append(taskXml(task, fields(params)));
        }
        return sb.append("</tasks>").toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> json(String value) throws ApiError {
        if (value == null) {
            throw new ApiError(4, "No tasks specified");
        }
        try {
            Object parsed = new Json(value).value();
            return (List<Object>) parsed;
        } catch (RuntimeException e) {
            throw new ApiError(4, "Malformed tasks: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private String addTasks(Account account, Map<String, String> params) throws ApiError {
        StringBuilder sb = new StringBuilder("<tasks>");
        for (Object item : json(params.get("tasks"))) {
            Map<String, String> values = (Map<String, String>) item;
            if (values.get("title") == null || values.get("title").trim().isEmpty()) {
                sb.append(error(601, "Your task must have a title."));
                continue;
            }
            sb.append(taskXml(storeTask(account, values), fields(params)));
        }
        return sb.append("</tasks>").toString();
    }

    @SuppressWarnings("unchecked")
    private String editTasks(Account account, Map<String, String> params) throws ApiError {
        StringBuilder sb = new StringBuilder("<tasks>");
        for (Object item : json(params.get("tasks"))) {
            Map<String, String> values = (Map<String, String>) item;
            Map<String, String> task = null;
            try {
                task = account.tasks.get(Integer.valueOf(values.get("id")));
            } catch (NumberFormatException e) {
                // An id that is no number is no task.
            }
            if (task == null) {
                sb.append(error(605, "Invalid task id " + values.get("id")));
                continue;
            }
            sb.append(taskXml(updateTask(account, task, values), fields(params)));
        }
        return sb.append("</tasks>").toString();
    }

    private String deleteTasks(Account account, Map<String, String> params) throws ApiError {
        StringBuilder sb = new StringBuilder("<deleted>");
        for (Object id : json(params.get("tasks"))) {
            try {
                Integer key = Integer.valueOf(String.valueOf(id));
                if (removeTask(account, key)) {
                    sb.append("<id>").append(key).append("</id>");
                    continue;
                }
            } catch (NumberFormatException e) {
                // An id that is no number is no task.
            }
            sb.append(error(605, "Invalid task id " + id));
        }
        return sb.append("</deleted>").toString();
    }

    private String deletedTasks(Account account, Map<String, String> params) {
        long after = number(params, "after", 0);
        StringBuilder tasks = new StringBuilder();
        int num = 0;
        for (Map.Entry<Integer, Long> entry : account.deleted.entrySet()) {
            if (after <= 0 || entry.getValue() > after) {
                tasks.append("<task><id>").append(entry.getKey()).append("</id><stamp>").append(entry.getValue()).append("</stamp></task>");
                num++;
            }
        }
        return "<deleted num=\"" + num + "\">" + tasks + "</deleted>";
    }

    // ---------------------------------------------------------------- folders, contexts, goals, locations

    private static String items(String kind, Map<Integer, String> items) {
        StringBuilder sb = new StringBuilder("<" + kind + "s>");
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            sb.append(itemXml(kind, item.getKey(), item.getValue()));
        }
        return sb.append("</").append(kind).append("s>").toString();
    }

    private static String itemXml(String kind, int id, String name) {
        String extra = kind.equals("folder") ? "<private>0</private><archived>0</archived><order>" + id + "</order>"
                : kind.equals("goal") ? "<level>0</level><contributes>0</contributes><archived>0</archived>" : "";
        return "<" + kind + "><id>" + id + "</id><name>" + escape(name) + "</name>" + extra + "</" + kind + ">";
    }

    /** Adds the item, or answers with the one that already has this name. */
    private String addNamedItem(Account account, String kind, String name) throws ApiError {
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(5, "A " + kind + " needs a name");
        }
        Map<Integer, String> items = account.lists.get(kind);
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            if (item.getValue().equalsIgnoreCase(name.trim())) {
                return "<" + kind + "s>" + itemXml(kind, item.getKey(), item.getValue()) + "</" + kind + "s>";
            }
        }
        return "<" + kind + "s>" + itemXml(kind, addItem(account, kind, name.trim()), name.trim()) + "</" + kind + "s>";
    }

    // ---------------------------------------------------------------- data set by hand

    /** Adds a task, as a call or the web site does; values are its fields, by their API names. */
    public synchronized Map<String, String> storeTask(Account account, Map<String, String> values) {
        Map<String, String> task = new HashMap<>(values);
        task.put("id", String.valueOf(nextId++));
        task.putIfAbsent("completed", "0");
        task.put("added", String.valueOf(now()));
        task.put("modified", String.valueOf(now()));
        account.tasks.put(Integer.valueOf(task.get("id")), task);
        account.lastEdit.put("task", now());
        return task;
    }

    /** Edits a task, as a call or the web site does. */
    public synchronized Map<String, String> updateTask(Account account, Map<String, String> task, Map<String, String> values) {
        task.putAll(values);
        task.put("modified", String.valueOf(now()));
        account.lastEdit.put("task", now());
        return task;
    }

    /** Deletes a task, as a call or the web site does; false when there is none with this id. */
    public synchronized boolean removeTask(Account account, int id) {
        if (account.tasks.remove(id) == null) {
            return false;
        }
        account.deleted.put(id, now());
        account.lastEdit.put("delete_task", now());
        return true;
    }

    /** Adds a folder, context, goal or location ("folder", ...), as a call or the web site does. */
    public synchronized int addItem(Account account, String kind, String name) {
        int id = nextId++;
        account.lists.get(kind).put(id, name);
        account.lastEdit.put(kind, now());
        return id;
    }

    /** A JSON reader for what the add-on sends: arrays, objects and strings; other values as text. */
    static final class Json {
        private final String text;
        private int pos = 0;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                for (skip(); text.charAt(pos) != ']'; skip()) {
                    list.add(value());
                    skip();
                    if (text.charAt(pos) == ',') pos++;
                }
                pos++;
                return list;
            }
            if (c == '{') {
                Map<String, String> object = new LinkedHashMap<>();
                pos++;
                for (skip(); text.charAt(pos) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    expect(':');
                    object.put(key, String.valueOf(value()));
                    skip();
                    if (text.charAt(pos) == ',') pos++;
                }
                pos++;
                return object;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    char ch = text.charAt(pos);
                    if (ch == '\\') {
                        ch = text.charAt(++pos);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                pos++;
                return sb.toString();
            }
            int start = pos;
            while (pos < text.length() && ",]}".indexOf(text.charAt(pos)) < 0) pos++;
            return text.substring(start, pos).trim();
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        private void expect(char c) {
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + (pos - 1));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        RalvizoServer server = new RalvizoServer(Integer.parseInt(args[0]), args[1], args[2]);
        for (int i = 3; i < args.length; i++) {
            String[] account = args[i].split(":", 2);
            System.out.println("account " + account[0] + " user id " + server.addAccount(account[0], account[1]).userId);
        }
        server.start();
        System.out.println("Ralvizo stand-in on https://localhost:" + server.getPort() + "/2/");
        Thread.currentThread().join();
    }
}
