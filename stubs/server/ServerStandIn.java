/*
 * Each request to the single context at "/" goes through handle, which parses the body into
 * fields, file sizes and file texts, records the call in received, and serves a stored profile
 * image directly. Any other request is routed under the instance lock: users() gets the first try,
 * then route() picks a handler from the path segments and the HTTP method. The handlers read and
 * change the public lists and maps, so a test can seed them before a call and inspect them
 * afterwards. Every id the server makes and every token suffix comes from the one nextId counter.
 * The unavailable flag and revokedTokens are applied after the handler has run, and they replace
 * its body. start() has to run before url() or stop(), because both read the server it creates.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the driver app's API server, which cannot be had here. It serves on a free port
 * of localhost exactly the endpoints the SDK's API managers call (shift, customers, driver
 * deposits, task notes and images, masked customer phones, scans, vehicles, emergency, push
 * registration, task inventory, inventory action configurations, runs, breaks, delivery blocks,
 * address comments, location reports, GPS and Bluetooth status, user accounts and their logins,
 * configuration, log upload, task history, device configuration, long processes, merchant texts,
 * analytics and network events), with the paths
 * and JSON keys the managers use, and keeps its state in memory so that a later call sees an
 * earlier one. A body is a success unless it says "success": false; a failure carries "message"
 * and a response code "rc". Start it with {@code new ServerStandIn(driverUserId).start()} and
 * point the SDK's selected server at {@link #url()}.
 */
public final class ServerStandIn {
    /**
     * These are the values of a failure body's "rc". RC_NOT_FOUND also covers refused credentials,
     * bad quantities, unavailability, revoked sessions and every other failure that has no code of
     * its own.
     */
    public static final int RC_SHIFT_ALREADY_ON = 1;
    public static final int RC_NOT_ON_SHIFT = 2;
    public static final int RC_NOT_FOUND = 3;
    public static final int RC_ALREADY_OWNED = 4;

    /** A shift as the server keeps it; times are epoch milliseconds, 0 when unset. */
    public static final class ShiftRecord {
        public final long id;
        public final String deviceId;
        /**
         * A pending shift keeps start at 0 until it is started. end is set either by DELETE /shift
         * or by an overriding POST /shift.
         */
        public long start;
        public long end;
        /**
         * Receives every field of the DELETE /shift body that ends this shift.
         */
        public final JsonObject endParams = new JsonObject();

        ShiftRecord(long id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
        }

        /**
         * Pending shifts (start 0) and ended shifts are off. Example: start 1000 with end 0 is on;
         * start 1000 with end 2000 is off.
         */
        boolean isOn() {
            return start > 0 && end == 0;
        }
    }

    /** A request the server received: method, path with query, its fields and its token. */
    public static final class Received {
        public final String method;
        /**
         * The raw path plus "?" and the raw query when there is one, as in /shift?device_id=a%20b.
         * Entries in scans hold a fixed path with no query instead.
         */
        public final String path;
        public final JsonObject fields;
        /**
         * The length of each file part, keyed by part name. It counts characters of the ISO-8859-1
         * text, which is one per byte.
         */
        public final Map<String, Integer> fileSizes;
        /**
         * The raw Authorization header, "Bearer " prefix included, or null. It is set after
         * construction.
         */
        public String authorization;

        Received(String method, String path, JsonObject fields, Map<String, Integer> fileSizes) {
            this.method = method;
            this.path = path;
            this.fields = fields;
            this.fileSizes = fileSizes;
        }
    }

    /**
     * This id is the owner in takeOwnership, the driver in vehicles and delivery blocks, and the
     * fallback chat author.
     */
    public final long driverUserId;
    /**
     * Kept in creation order; currentShift and shiftStatus scan it from the end.
     */
    public final List<ShiftRecord> shifts = new ArrayList<>();
    public final List<JsonObject> acks = new ArrayList<>();
    public final List<JsonObject> customers = new ArrayList<>();
    public final List<JsonObject> deposits = new ArrayList<>();
    /**
     * Notes, images, forms and answers are grouped by task id. Each task's list is created on its
     * first addition.
     */
    public final Map<Long, List<JsonObject>> notesByTask = new LinkedHashMap<>();
    public final Map<Long, List<JsonObject>> imagesByTask = new LinkedHashMap<>();
    public final Map<Long, List<JsonObject>> formsByTask = new LinkedHashMap<>();
    public final Map<Long, List<JsonObject>> answersByTask = new LinkedHashMap<>();
    public final List<JsonObject> silentEvents = new ArrayList<>();
    /** Masked customer numbers by waypoint id. */
    public final Map<Long, String> maskedPhones = new LinkedHashMap<>();
    /**
     * Scan requests are stored here again as Received objects with a fixed path, so they can be
     * checked apart from the full received log.
     */
    public final List<Received> scans = new ArrayList<>();
    /**
     * Maps each scanned item to the driver who took it; the first claim wins.
     */
    public final Map<String, Long> itemOwners = new LinkedHashMap<>();
    public final List<JsonObject> vehicles = new ArrayList<>();
    public final List<JsonObject> emergencies = new ArrayList<>();
    public final List<JsonObject> pushRegistrations = new ArrayList<>();
    public final List<JsonObject> floatingInventory = new ArrayList<>();
    public final List<JsonObject> locationReports = new ArrayList<>();
    public final List<JsonObject> locationEvents = new ArrayList<>();
    public final List<JsonObject> userStatusReports = new ArrayList<>();
    public final List<JsonObject> tasks = new ArrayList<>();
    public final List<JsonObject> taskPauses = new ArrayList<>();
    public final List<JsonObject> taskCancels = new ArrayList<>();
    public final List<JsonObject> sharedLocations = new ArrayList<>();
    /** The driver's tasks planned for later, served under "tasks/future". */
    public final List<JsonObject> futureTasks = new ArrayList<>();
    public final List<JsonObject> cashCollections = new ArrayList<>();
    public final List<JsonObject> tipCollections = new ArrayList<>();
    public final List<JsonObject> taskPricings = new ArrayList<>();
    /** Ids of the offered tasks the driver answered "not now". */
    public final List<Long> postponedTasks = new ArrayList<>();
    /**
     * Keyed by the first path segment of the driver-state endpoints; each endpoint's list is made
     * on its first report.
     */
    public final Map<String, List<JsonObject>> driverStateReports = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Written by handle outside the instance lock.
     */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> merchantLogins = new ArrayList<>();
    /** QR codes shown on the dispatcher's screen: token to "secret" and "user_id". */
    public final Map<String, JsonObject> qrCodes = new LinkedHashMap<>();
    /** OIDC tokens the identity provider issued, to the user id. */
    public final Map<String, Long> oidcTokens = new LinkedHashMap<>();
    /** Refresh tokens issued at login, to the user id. */
    public final Map<String, Long> refreshTokens = new LinkedHashMap<>();
    public final List<String> verificationCodeRequests = new ArrayList<>();
    public final List<String> passwordResetRequests = new ArrayList<>();
    public final List<Long> signOuts = new ArrayList<>();
    /** Uploaded profile images by user id, served at the image_url answered. */
    public final Map<Long, byte[]> profileImages = new java.util.concurrent.ConcurrentHashMap<>();
    /** Long processes by id: each a JSON object with "state" (2 done, 3 failed) and, once done, "result". */
    public final Map<String, JsonObject> longProcesses = new java.util.concurrent.ConcurrentHashMap<>();
    /** The merchant's texts served under "resources", and their version. */
    public JsonObject resources = new JsonObject();
    public long resourcesVersion;
    /** The merchant configuration served under "configuration". */
    public JsonObject configuration = new JsonObject();
    /** While true every request is answered 503. */
    public volatile boolean unavailable;
    /** Session tokens the server has ended: a request carrying one is answered 401. */
    public final java.util.Set<String> revokedTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Uploaded log files as text, by user id. */
    public final Map<Long, List<String>> logUploads = new LinkedHashMap<>();
    /** Finished tasks, each with its "user_id"; the history lists a user's, skipping the first "skip". */
    public final List<JsonObject> pastTasks = new ArrayList<>();
    public final List<JsonObject> deviceConfigurations = new ArrayList<>();
    public final List<JsonObject> analyticsEvents = new ArrayList<>();
    public final List<JsonObject> networkEvents = new ArrayList<>();

    /**
     * Null until start().
     */
    private HttpServer server;
    /**
     * Read and increased only under the instance lock, either through the synchronized methods or
     * inside handle's synchronized block.
     */
    private long nextId = 1;

    public ServerStandIn(long driverUserId) {
        this.driverUserId = driverUserId;
    }

    public ServerStandIn start() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0 asks
        // for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        // Stops at once, with no delay for exchanges still in progress.
        server.stop(0);
    }

    public String url() {
        // Reads the port the server was bound to, so it is only valid after start().
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Data the server holds before the app asks: the fleet and the cash a driver collected

    public synchronized void addVehicle(long id, String name, String licensePlate, Long userId) {
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", id);
        vehicle.addProperty("name", name);
        vehicle.addProperty("license_plate", licensePlate);
        // assignVehicle reads this property on every vehicle, and addVehicle always sets it, to
        // JSON null when userId is null.
        vehicle.addProperty("user_id", userId);
        vehicles.add(vehicle);
    }

    /**
     * Example: open deposits of 12.5 and 7.5 make next_deposit_amounts answer 20.0 until one of
     * them is submitted.
     */
    public synchronized void addOpenDeposit(long id, double amount, long... taskIds) {
        JsonObject deposit = new JsonObject();
        deposit.addProperty("id", id);
        deposit.addProperty("amount", amount);
        deposit.addProperty("status", "open");
        JsonArray tasks = new JsonArray();
        for (long taskId : taskIds) {
            tasks.add(taskId);
        }
        deposit.add("task_ids", tasks);
        deposits.add(deposit);
    }

    /** An account that logs in by phone and code or by email and password. */
    public synchronized void addUser(long id, String name, String email, String phone, String code, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("phone", phone);
        // The code and password stay on the stored object for the sign-in checks; publicUser
        // strips both from answers.
        user.addProperty("code", code);
        user.addProperty("password", password);
        users.add(user);
    }

    public synchronized void addMerchantLogin(String unionKey, String epin, long merchantId, long userId) {
        JsonObject login = new JsonObject();
        login.addProperty("union_key", unionKey);
        login.addProperty("epin", epin);
        // merchant_id is stored as a number but compared by its string form, so a request field
        // "42" matches 42.
        login.addProperty("merchant_id", merchantId);
        login.addProperty("user_id", userId);
        merchantLogins.add(login);
    }

    public synchronized void addQrCode(String token, String secret, long userId) {
        JsonObject code = new JsonObject();
        code.addProperty("secret", secret);
        code.addProperty("user_id", userId);
        // The token is the lookup key; qr_sign_in must send both the token and the matching
        // secret.
        qrCodes.put(token, code);
    }

    // Routing

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // The raw path is used, so percent escapes in segments are not decoded before the split
        // below.
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, Integer> files = new LinkedHashMap<>();
        Map<String, String> fileTexts = new LinkedHashMap<>();
        // Reads the whole body before anything is answered. route gets the file sizes and users()
        // gets the file texts.
        JsonObject fields = readFields(exchange, files, fileTexts);
        Map<String, String> params = parseQuery(query);
        Received request = new Received(method, query == null ? path : path + "?" + query, fields, files);
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Recorded before any routing, so unknown endpoints and requests answered 401 or 503
        // appear here too.
        received.add(request);
        // Leading and trailing slashes are dropped before the split. "/tasks/5/notes/" gives
        // [tasks, 5, notes], and "/" gives a single empty segment that no case matches.
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        // Profile images are served outside the lock, as raw bytes with no content type. For a
        // user with no uploaded image, the request falls through to routing, where nothing
        // matches, so the answer is 404.
        byte[] image = path.startsWith("/images/users/") ? profileImages.get(Long.parseLong(segments[2])) : null;
        if (image != null) {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        JsonObject answer;
        // One lock covers all handlers, so the lists, the maps and nextId change for one request
        // at a time.
        synchronized (this) {
            // users() returns null for anything it does not handle, such as users/{id}/push_token,
            // and route then takes that request.
            answer = segments[0].equals("users") ? users(method, segments, params, fields, fileTexts, request.authorization) : null;
            answer = answer != null ? answer : route(method, segments, params, fields, files);
        }
        // The "Bearer " prefix is removed before the check, so the set holds bare tokens.
        boolean revoked = request.authorization != null && revokedTokens.contains(request.authorization.replace("Bearer ", ""));
        // This check runs after the handler, so a request answered 503 or 401 has still changed
        // the state. Only its body is replaced by a failure.
        if (unavailable || revoked) {
            answer = failure(revoked ? "session ended" : "service unavailable", RC_NOT_FOUND);
        }
        // 503 takes precedence over 401, and 401 over 404. A handler's failure body, such as
        // "customer not found", is still sent with status 200.
        int status = unavailable ? 503 : revoked ? 401 : answer == null ? 404 : 200;
        // A null answer means no endpoint matched.
        byte[] body = (answer == null ? failure("no such endpoint " + method + " " + path, RC_NOT_FOUND) : answer)
                .toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Picks a handler by the first segment, then by the segment count n, the later segments and
     * the method. Within a case the tests run in order and the first match wins. A null result
     * means no match.
     */
    private JsonObject route(String method, String[] s, Map<String, String> params, JsonObject fields,
                             Map<String, Integer> files) {
        String first = s[0];
        int n = s.length;
        switch (first) {
            case "shift":
                if (n == 1 && method.equals("POST")) return startNewShift(fields);
                if (n == 1 && method.equals("DELETE")) return endShift(fields);
                // The asking device comes from the query string and feeds different_device_id.
                if (n == 1 && method.equals("GET")) return shiftStatus(params.get("device_id"));
                if (n == 2 && s[1].equals("pending") && method.equals("POST")) return pendingShift(fields);
                if (n == 2 && s[1].equals("ack") && method.equals("POST")) return ack(fields);
                return null;
            case "shifts":
                if (n == 1 && method.equals("GET")) return history();
                // PUT /shifts/{id}/start starts a shift created by POST /shift/pending.
                if (n == 3 && s[2].equals("start") && method.equals("PUT")) return startPendingShift(Long.parseLong(s[1]), fields);
                return null;
            case "customers":
                if (n == 1 && method.equals("POST")) return createCustomer(fields);
                // Looks up by the id's string form, so /customers/12 matches a stored 12.
                if (n == 2 && method.equals("GET")) return customerBy("id", s[1]);
                return null;
            case "customer":
                if (n == 2 && s[1].equals("search") && method.equals("GET")) {
                    // email wins when both query parameters are given. With neither, the lookup
                    // value is null, so no customer is found.
                    return params.containsKey("email") ? customerBy("email", params.get("email"))
                            : customerBy("phone", params.get("phone"));
                }
                return null;
            case "driver_deposits":
                if (n == 1 && method.equals("POST")) return submitDeposit(fields, files);
                if (n == 2 && method.equals("GET") && (s[1].equals("open") || s[1].equals("done"))) return depositsWithStatus(s[1]);
                if (n == 2 && method.equals("GET") && s[1].equals("next_deposit_amounts")) return nextDepositAmounts();
                return null;
            case "tasks":
                if (n == 1 && method.equals("GET")) return success("tasks", listOf(tasks));
                // This test must stay before the n == 2 GET below, which parses the second segment
                // as a task id.
                if (n == 2 && s[1].equals("future") && method.equals("GET")) return success("tasks", listOf(futureTasks));
                if (n == 2 && s[1].equals("group") && method.equals("POST")) return groupTasks(fields.getAsJsonArray("task_ids"));
                if (n == 2 && method.equals("GET")) return taskById(Long.parseLong(s[1]));
                // The path's task id is added to the recorded fields. Pricing and pause do not
                // check that the task exists.
                if (n == 3 && s[2].equals("pricing") && method.equals("PUT")) { fields.addProperty("task_id", Long.parseLong(s[1])); return recordIn(taskPricings, fields); }
                if (n == 3 && s[2].equals("pause") && method.equals("POST")) { fields.addProperty("task_id", Long.parseLong(s[1])); return recordIn(taskPauses, fields); }
                if (n == 3 && s[2].equals("notes") && method.equals("POST")) return addNote(Long.parseLong(s[1]), fields);
                if (n == 4 && s[2].equals("notes") && method.equals("GET")) return note(Long.parseLong(s[1]), Long.parseLong(s[3]));
                // Any other three-segment POST that carries a file is an image upload, with the
                // third segment as its kind. Because this test comes before accept, start and the
                // rest, those calls must be sent without files.
                if (n == 3 && method.equals("POST") && !files.isEmpty()) return addImage(Long.parseLong(s[1]), s[2], fields, files);
                if (n == 5 && s[2].equals("way_points") && s[4].equals("masked_phone") && method.equals("GET")) return maskedPhone(Long.parseLong(s[3]));
                // Four segments update an existing item given by the last one, three segments
                // create a new item, and five segments ending in details change its values.
                if (n == 4 && s[2].equals("task_inventories") && method.equals("POST")) return updateTaskInventory(Long.parseLong(s[1]), Long.parseLong(s[3]), fields);
                if (n == 3 && s[2].equals("task_inventories") && method.equals("POST")) return createTaskInventory(Long.parseLong(s[1]), fields);
                if (n == 5 && s[2].equals("task_inventories") && s[4].equals("details") && method.equals("POST")) return updateTaskInventoryDetails(Long.parseLong(s[1]), Long.parseLong(s[3]), fields);
                if (n == 5 && s[2].equals("way_points") && s[4].equals("address_comments") && method.equals("POST")) {
                    fields.addProperty("task_id", Long.parseLong(s[1]));
                    fields.addProperty("way_point_id", Long.parseLong(s[3]));
                    return recordIn(addressComments, fields);
                }
                // Recorded only when the task exists. For an unknown task no later test matches
                // either, so the answer is 404.
                if (n == 5 && s[2].equals("way_points") && s[4].equals("share_location") && method.equals("POST") && taskById(Long.parseLong(s[1])) != null) {
                    fields.addProperty("way_point_id", Long.parseLong(s[3]));
                    return recordIn(sharedLocations, fields);
                }
                if (n == 5 && s[2].equals("way_points") && s[4].equals("forms") && method.equals("POST")) return addForm(Long.parseLong(s[1]), Long.parseLong(s[3]), fields);
                // accept sets status 6 on the stored task, and start sets 2.
                if (n == 3 && method.equals("POST") && (s[2].equals("accept") || s[2].equals("start"))) return taskState(Long.parseLong(s[1]), s[2].equals("accept") ? 6 : 2);
                if (n == 3 && method.equals("POST") && s[2].equals("reject")) return rejectTask(Long.parseLong(s[1]));
                if (n == 3 && method.equals("POST") && s[2].equals("not_now")) return postponeTask(Long.parseLong(s[1]));
                // cancel keeps its fields and then removes the task as reject does. ungroup,
                // below, only removes and returns the task.
                if (n == 3 && method.equals("POST") && s[2].equals("cancel")) { fields.addProperty("task_id", Long.parseLong(s[1])); taskCancels.add(fields); return rejectTask(Long.parseLong(s[1])); }
                if (n == 3 && method.equals("POST") && s[2].equals("ungroup")) return rejectTask(Long.parseLong(s[1]));
                // checkin sets the waypoint's status to 2, and checkout sets 3.
                if (n == 5 && s[2].equals("way_points") && method.equals("POST") && (s[4].equals("checkin") || s[4].equals("checkout"))) return waypointState(Long.parseLong(s[1]), Long.parseLong(s[3]), s[4].equals("checkin") ? 2 : 3);
                if (n == 3 && s[2].equals("silent_events") && method.equals("POST")) { fields.addProperty("task_id", Long.parseLong(s[1])); return recordIn(silentEvents, fields); }
                if (n == 5 && s[2].equals("way_points") && s[4].equals("answers") && method.equals("POST")) return addAnswers(Long.parseLong(s[1]), Long.parseLong(s[3]), fields);
                return null;
            case "scan":
                if (n == 1 && method.equals("POST")) return recordScan(method, "/scan", fields, files);
                if (n == 2 && s[1].equals("assign_serial") && method.equals("POST")) return recordScan(method, "/scan/assign_serial", fields, files);
                if (n == 2 && s[1].equals("take_ownership") && method.equals("POST")) return takeOwnership(fields);
                return null;
            case "floating_inventories":
                if (n == 1 && method.equals("GET")) return floatingInventory(params.get("serial"));
                return null;
            case "inventory_actions_configurations":
                if (n == 2 && method.equals("GET")) return byId(inventoryActionsConfigurations, Long.parseLong(s[1]), "actions_configuration");
                return null;
            case "runs":
                if (n == 2 && method.equals("GET")) return byId(runs, Long.parseLong(s[1]), "run");
                // POST /runs/{id}/{action} stamps start_time or end_time. Breaks use started_at
                // and ended_at instead.
                if (n == 3 && method.equals("POST")) return stamp(runs, Long.parseLong(s[1]), s[2], "run", "start_time", "end_time");
                return null;
            case "breaks":
                if (n == 3 && method.equals("POST")) return stamp(breaks, Long.parseLong(s[1]), s[2], "break", "started_at", "ended_at");
                return null;
            case "delivery_blocks":
                if (n == 1 && method.equals("GET")) return success("delivery_blocks", listOf(deliveryBlocks));
                if (n == 3 && s[2].equals("invite") && method.equals("POST")) {
                    fields.addProperty("delivery_block_id", Long.parseLong(s[1]));
                    return recordIn(deliveryBlockInvites, fields);
                }
                // Any third segment other than invite or assign takes the driver out of the block.
                if (n == 3 && method.equals("POST")) return assignDeliveryBlock(Long.parseLong(s[1]), s[2].equals("assign"));
                return null;
            case "way_points":
                if (n == 3 && s[2].equals("collect_cash") && method.equals("POST")) { fields.addProperty("way_point_id", Long.parseLong(s[1])); return recordIn(cashCollections, fields); }
                if (n == 3 && s[2].equals("collect_tip") && method.equals("POST")) { fields.addProperty("way_point_id", Long.parseLong(s[1])); return recordIn(tipCollections, fields); }
                return null;
            case "vehicles":
                if (n == 1 && method.equals("GET")) return listVehicles();
                if (n == 3 && s[2].equals("assign") && method.equals("POST")) return assignVehicle(Long.parseLong(s[1]));
                return null;
            case "emergency":
                if (n == 1 && method.equals("POST")) return recordIn(emergencies, fields);
                return null;
            case "chat":
                if (n == 2 && s[1].equals("conversations") && method.equals("GET")) return success("conversations", listOf(chatConversations));
                if (n == 2 && s[1].equals("conversations") && method.equals("POST")) return taskConversation(fields);
                // The conversation id is the third segment of /chat/conversations/{id}/messages. A
                // GET for an unknown id creates its empty list, after which posts to it are
                // accepted.
                if (n == 4 && s[3].equals("messages") && method.equals("GET")) return success("messages", listOf(chatMessages(Long.parseLong(s[2]))));
                if (n == 4 && s[3].equals("messages") && method.equals("POST")) return postChatMessage(Long.parseLong(s[2]), fields);
                return null;
            case "locations":
                if (n == 1 && method.equals("POST")) return recordIn(locationReports, fields);
                return null;
            case "location_events":
                if (n == 1 && method.equals("POST")) return recordIn(locationEvents, fields);
                return null;
            case "configuration":
                if (n == 1 && method.equals("GET")) return success("configuration", configuration);
                return null;
            case "analytics_events":
                if (n == 1 && method.equals("POST")) return recordIn(analyticsEvents, fields);
                return null;
            case "network_events":
                if (n == 1 && method.equals("POST")) return recordIn(networkEvents, fields);
                return null;
            case "long_process_requests":
                // The stored object itself is the body, with no success wrapper. An unknown id
                // gives 404.
                if (n == 2 && method.equals("GET")) return longProcesses.get(s[1]);
                return null;
            case "resources":
                if (n == 1 && method.equals("GET")) {
                    // The version sits beside "resources" at the top level of the answer.
                    JsonObject answer = success("resources", resources);
                    answer.addProperty("version", resourcesVersion);
                    return answer;
                }
                return null;
            case "device_configuration":
                if (n == 1 && method.equals("POST")) return recordIn(deviceConfigurations, fields);
                return null;
            case "user_status":
                if (n == 1 && method.equals("POST")) return recordIn(userStatusReports, fields);
                return null;
            case "activity_events":
            case "parking":
            case "traffic_status":
            case "home_events":
            case "eta_to_home":
                // The endpoint name is the map key, so each kind of driver-state report is kept in
                // its own list.
                if (n == 1 && method.equals("POST")) return recordIn(driverStateReports.computeIfAbsent(first, k -> new CopyOnWriteArrayList<>()), fields);
                return null;
            case "users":
                if (n == 3 && s[2].equals("push_token") && method.equals("POST")) {
                    // The path's user id is added to the recorded fields.
                    fields.addProperty("user_id", Long.parseLong(s[1]));
                    return recordIn(pushRegistrations, fields);
                }
                return null;
            default:
                return null;
        }
    }

    // Chat

    public final List<JsonObject> chatConversations = new ArrayList<>();
    /**
     * A key in this map is what postChatMessage accepts as a known conversation.
     */
    public final Map<Long, List<JsonObject>> chatMessagesByConversation = new LinkedHashMap<>();

    /** A conversation dispatch opened with the driver; taskId 0 for a general one. */
    public synchronized JsonObject addChatConversation(long id, long taskId, String title, long dispatcherId, String dispatcherName) {
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", id);
        conversation.addProperty("task_id", taskId);
        conversation.addProperty("title", title);
        JsonArray participants = new JsonArray();
        participants.add(chatUser(driverUserId, "driver"));
        participants.add(chatUser(dispatcherId, dispatcherName));
        conversation.add("participants", participants);
        chatConversations.add(conversation);
        // Creates the empty message list, so messages can be posted to the new conversation at
        // once. The driver always appears among the participants under the name "driver".
        chatMessages(id);
        return conversation;
    }

    /** A message of another participant arriving in a conversation. */
    public synchronized JsonObject addChatMessage(long conversationId, long authorId, String authorName, String text) {
        JsonObject message = new JsonObject();
        // Message ids come from the shared nextId, so they are unique across the server but not
        // consecutive within one conversation.
        message.addProperty("id", nextId++);
        message.add("author", chatUser(authorId, authorName));
        message.addProperty("text", text);
        // Stored as epoch milliseconds, not as the date string that shifts use.
        message.addProperty("created_at", System.currentTimeMillis());
        chatMessages(conversationId).add(message);
        return message;
    }

    private List<JsonObject> chatMessages(long conversationId) {
        return chatMessagesByConversation.computeIfAbsent(conversationId, k -> new ArrayList<>());
    }

    private static JsonObject chatUser(long id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        return user;
    }

    private JsonObject postChatMessage(long conversationId, JsonObject fields) {
        if (!chatMessagesByConversation.containsKey(conversationId)) {
            return failure("no such conversation", RC_NOT_FOUND);
        }
        // A resend with the same local_id gets the first message back and nothing is added.
        for (JsonObject sent : chatMessages(conversationId)) {
            if (sent.has("local_id") && sent.get("local_id").getAsString().equals(string(fields, "local_id"))) {
                return success("message", sent);
            }
        }
        // The author comes from the Authorization header of the newest entry in received. With no
        // token, or no user holding it, the author is the driver.
        String token = received.get(received.size() - 1).authorization;
        JsonObject sender = token == null ? null : userBy("authentication_token", token.replace("Bearer ", ""));
        JsonObject message = addChatMessage(conversationId, sender == null ? driverUserId : sender.get("id").getAsLong(),
                sender == null ? "driver" : string(sender, "name"), string(fields, "text"));
        // Kept on the stored message for the duplicate check above.
        message.addProperty("local_id", string(fields, "local_id"));
        return success("message", message);
    }

    private JsonObject taskConversation(JsonObject fields) {
        // One conversation per task: the first conversation with this task_id is answered.
        // Otherwise a new one titled "Task <id>" is made, with dispatcher id 0 named "dispatch".
        long taskId = fields.get("task_id").getAsLong();
        for (JsonObject conversation : chatConversations) {
            if (conversation.get("task_id").getAsLong() == taskId) {
                return success("conversation", conversation);
            }
        }
        JsonObject conversation = addChatConversation(nextId++, taskId, "Task " + taskId, 0, "dispatch");
        return success("conversation", conversation);
    }

    // Accounts

    private JsonObject users(String method, String[] s, Map<String, String> params, JsonObject fields,
                             Map<String, String> files, String authorization) {
        // The part's ISO-8859-1 text is turned back into bytes and decoded as UTF-8, so the log is
        // stored as it was written.
        if (s.length == 3 && s[2].equals("logs") && method.equals("POST") && files.containsKey("log_file")) {
            logUploads.computeIfAbsent(Long.parseLong(s[1]), k -> new ArrayList<>())
                    .add(new String(files.get("log_file").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            return answer;
        }
        if (s.length == 3 && s[2].equals("task_history") && method.equals("GET")) {
            JsonArray page = new JsonArray();
            int skip = params.containsKey("skip") ? Integer.parseInt(params.get("skip")) : 0;
            for (JsonObject task : pastTasks) {
                // skip counts down only over this user's tasks, because of the short-circuit.
                // Example: skip=2 with five matching tasks returns the last three. The page has no
                // size limit.
                if (task.get("user_id").getAsString().equals(s[1]) && skip-- <= 0) {
                    page.add(task);
                }
            }
            return success("tasks", page);
        }
        if (s.length == 3 && s[2].equals("image") && method.equals("POST") && files.containsKey("image")) {
            long id = Long.parseLong(s[1]);
            // The raw image bytes are recovered from the part's ISO-8859-1 text.
            profileImages.put(id, files.get("image").getBytes(StandardCharsets.ISO_8859_1));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            // The URL points back at this server, and handle serves it before routing.
            answer.addProperty("image_url", url() + "/images/users/" + id);
            return answer;
        }
        // Any other shape goes back to handle as null, so route can try it.
        if (s.length != 2) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        switch (s[1]) {
            case "sign_in":
                return signIn(fields);
            case "oidc_sign_in":
                // An unknown OIDC token leads to userById(null) and so to invalid credentials.
                // Only this login passes a region; the other logins answer it as JSON null.
                return loggedIn(userById(oidcTokens.get(string(fields, "oidc_token"))), string(fields, "region"));
            case "qr_sign_in": {
                JsonObject code = qrCodes.get(string(fields, "token"));
                // Both the token and its secret must match.
                boolean match = code != null && code.get("secret").getAsString().equals(string(fields, "secret"));
                return loggedIn(match ? userById(code.get("user_id").getAsLong()) : null, null);
            }
            case "refresh_tokens":
                // Refresh tokens are not used up, so the same one can log in again.
                return loggedIn(userById(refreshTokens.get(string(fields, "refresh_token"))), null);
            case "verification_code":
                // Refused for a phone that no user has; otherwise the request is only recorded.
                if (userBy("phone", string(fields, "phone")) == null) return failure("unknown phone", RC_NOT_FOUND);
                verificationCodeRequests.add(string(fields, "phone"));
                return answer;
            case "password_reset":
                if (userBy("email", string(fields, "email")) == null) return failure("unknown email", RC_NOT_FOUND);
                passwordResetRequests.add(string(fields, "email"));
                return answer;
            case "me": {
                // Finds the user whose current authentication_token equals the bearer token. A
                // token replaced by a later login no longer matches.
                JsonObject user = authorization == null ? null : userBy("authentication_token", authorization.replace("Bearer ", ""));
                return user == null ? failure("not signed in", RC_NOT_FOUND) : success("user", publicUser(user));
            }
            case "sign_out": {
                JsonObject user = authorization == null ? null : userBy("authentication_token", authorization.replace("Bearer ", ""));
                // Records the signed-out user's id, or 0 for a missing or unknown token. The token
                // itself stays valid.
                signOuts.add(user == null ? 0 : user.get("id").getAsLong());
                return answer;
            }
            default:
                return null;
        }
    }

    private JsonObject signIn(JsonObject fields) {
        // union_key selects a merchant login, where union_key, epin and merchant_id must all match
        // as strings. Otherwise phone, when present, is checked against the user's code using
        // verification_code; if not, email is checked against password.
        if (fields.has("union_key")) {
            for (JsonObject login : merchantLogins) {
                if (login.get("union_key").getAsString().equals(string(fields, "union_key"))
                        && login.get("epin").getAsString().equals(string(fields, "epin"))
                        && login.get("merchant_id").getAsString().equals(string(fields, "merchant_id"))) {
                    return loggedIn(userById(login.get("user_id").getAsLong()), null);
                }
            }
            return loggedIn(null, null);
        }
        JsonObject user = fields.has("phone") ? userBy("phone", string(fields, "phone")) : userBy("email", string(fields, "email"));
        boolean match = user != null && (fields.has("phone")
                ? user.get("code").getAsString().equals(string(fields, "verification_code"))
                : user.get("password").getAsString().equals(string(fields, "password")));
        return loggedIn(match ? user : null, null);
    }

    /** Issues the user a new token and refresh token; refuses the credentials when there is no user. */
    private JsonObject loggedIn(JsonObject user, String region) {
        if (user == null) {
            return failure("invalid credentials", RC_NOT_FOUND);
        }
        long id = user.get("id").getAsLong();
        // Each login replaces the user's authentication_token, so the previous token stops
        // matching in userBy. Example: user 7 with nextId 3 gets tok-7-3 and refresh-7-4, and
        // nextId becomes 5.
        user.addProperty("authentication_token", "tok-" + id + "-" + nextId++);
        String refresh = "refresh-" + id + "-" + nextId++;
        // Earlier refresh tokens stay in the map.
        refreshTokens.put(refresh, id);
        JsonObject answer = success("user", publicUser(user));
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("region", region);
        return answer;
    }

    private static JsonObject publicUser(JsonObject user) {
        // Works on a copy, so removing the code and password leaves the stored user intact.
        // authentication_token stays in the answer.
        JsonObject json = user.deepCopy();
        json.remove("code");
        json.remove("password");
        return json;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject user : users) {
            // Compares string forms, so a numeric id matches its decimal text. A null value never
            // matches.
            if (value != null && user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userById(Long id) {
        return id == null ? null : userBy("id", String.valueOf(id));
    }

    // Shifts

    private ShiftRecord currentShift() {
        // Scans newest first, so the result is the last shift that started and has not ended.
        for (int i = shifts.size() - 1; i >= 0; i--) {
            if (shifts.get(i).isOn()) {
                return shifts.get(i);
            }
        }
        return null;
    }

    private JsonObject startNewShift(JsonObject fields) {
        ShiftRecord on = currentShift();
        if (on != null) {
            // With override, the running shift ends now and the new one starts. Without it, the
            // call fails with RC_SHIFT_ALREADY_ON.
            if (!bool(fields, "override")) {
                return failure("driver is already on shift", RC_SHIFT_ALREADY_ON);
            }
            on.end = System.currentTimeMillis();
        }
        ShiftRecord shift = new ShiftRecord(nextId++, string(fields, "device_id"));
        shift.start = System.currentTimeMillis();
        shifts.add(shift);
        return success("shift", shiftJson(shift, shift.deviceId));
    }

    private JsonObject pendingShift(JsonObject fields) {
        // With override, the pending shift is created but the running shift stays on.
        if (currentShift() != null && !bool(fields, "override")) {
            return failure("driver is already on shift", RC_SHIFT_ALREADY_ON);
        }
        ShiftRecord shift = new ShiftRecord(nextId++, string(fields, "device_id"));
        shifts.add(shift);
        return success("shift", shiftJson(shift, shift.deviceId));
    }

    private JsonObject startPendingShift(long id, JsonObject fields) {
        for (ShiftRecord shift : shifts) {
            // Only a shift that was never started counts as pending. An id that has already
            // started gives RC_NOT_FOUND.
            if (shift.id == id && shift.start == 0) {
                if (currentShift() != null && !bool(fields, "override")) {
                    return failure("driver is already on shift", RC_SHIFT_ALREADY_ON);
                }
                shift.start = System.currentTimeMillis();
                // different_device_id compares the device that created the shift with the
                // device_id sent now.
                return success("shift", shiftJson(shift, string(fields, "device_id")));
            }
        }
        return failure("no pending shift " + id, RC_NOT_FOUND);
    }

    private JsonObject endShift(JsonObject fields) {
        ShiftRecord on = currentShift();
        if (on == null) {
            return failure("driver is not on shift", RC_NOT_ON_SHIFT);
        }
        on.end = System.currentTimeMillis();
        // Every body field is kept on the shift; a later end overwrites keys of the same name.
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            on.endParams.add(entry.getKey(), entry.getValue());
        }
        return success("shift", shiftJson(on, on.deviceId));
    }

    private JsonObject shiftStatus(String deviceId) {
        ShiftRecord shift = currentShift();
        // When no shift is on, the newest shift of any kind is answered, which may be pending or
        // ended. With no shifts at all, the answer is a shift with id 0.
        if (shift == null && !shifts.isEmpty()) {
            shift = shifts.get(shifts.size() - 1);
        }
        if (shift == null) {
            JsonObject none = new JsonObject();
            none.addProperty("id", 0);
            return success("shift", none);
        }
        return success("shift", shiftJson(shift, deviceId));
    }

    private JsonObject ack(JsonObject fields) {
        acks.add(fields);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private JsonObject history() {
        JsonArray list = new JsonArray();
        for (ShiftRecord shift : shifts) {
            // Pending shifts, which were never started, are left out.
            if (shift.start > 0) {
                list.add(shiftJson(shift, shift.deviceId));
            }
        }
        return success("shifts", list);
    }

    private static JsonObject shiftJson(ShiftRecord shift, String askingDevice) {
        JsonObject json = new JsonObject();
        json.addProperty("id", shift.id);
        // Unset times are sent as JSON null, set ones as UTC strings from date().
        json.addProperty("start_shift", shift.start > 0 ? date(shift.start) : null);
        json.addProperty("end_shift", shift.end > 0 ? date(shift.end) : null);
        json.add("tasks", new JsonArray());
        // True only when both device ids are known and they differ.
        json.addProperty("different_device_id", askingDevice != null && shift.deviceId != null
                && !askingDevice.equals(shift.deviceId));
        return json;
    }

    // Customers

    private JsonObject createCustomer(JsonObject fields) {
        // A copy of the body becomes the customer, with a fresh id from nextId.
        JsonObject customer = fields.deepCopy();
        customer.addProperty("id", nextId++);
        customers.add(customer);
        return success("customer", customer);
    }

    private JsonObject customerBy(String key, String value) {
        for (JsonObject customer : customers) {
            // Returns the first match by string form. A null value never equals a stored one, so
            // it gives "not found".
            if (customer.has(key) && customer.get(key).getAsString().equals(value)) {
                return success("customer", customer);
            }
        }
        return failure("customer not found", RC_NOT_FOUND);
    }

    // Deposits

    private JsonObject depositsWithStatus(String status) {
        JsonArray list = new JsonArray();
        for (JsonObject deposit : deposits) {
            // A status is "open" or "done"; submitDeposit moves a deposit from open to done.
            if (deposit.get("status").getAsString().equals(status)) {
                list.add(deposit);
            }
        }
        return success("driver_deposits", list);
    }

    private JsonObject nextDepositAmounts() {
        double total = 0;
        for (JsonObject deposit : deposits) {
            if (deposit.get("status").getAsString().equals("open")) {
                total += deposit.get("amount").getAsDouble();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("next_deposit_amount", total);
        return answer;
    }

    private JsonObject submitDeposit(JsonObject fields, Map<String, Integer> files) {
        // The slip must come as a file part named slip; without it nothing changes.
        if (!files.containsKey("slip")) {
            return failure("deposit slip missing", RC_NOT_FOUND);
        }
        // deposit_id and deposit_amount arrive as text fields and are parsed here. slip_size below
        // is the slip part's length.
        long id = Long.parseLong(string(fields, "deposit_id"));
        for (JsonObject deposit : deposits) {
            if (deposit.get("id").getAsLong() == id && deposit.get("status").getAsString().equals("open")) {
                deposit.addProperty("status", "done");
                deposit.addProperty("deposit_amount", Double.parseDouble(string(fields, "deposit_amount")));
                deposit.addProperty("slip_size", files.get("slip"));
                return success("driver_deposit", deposit);
            }
        }
        return failure("no open deposit " + id, RC_NOT_FOUND);
    }

    // Notes and images

    private JsonObject addNote(long taskId, JsonObject fields) {
        JsonObject note = fields.deepCopy();
        note.addProperty("id", nextId++);
        note.addProperty("task_id", taskId);
        notesByTask.computeIfAbsent(taskId, k -> new ArrayList<>()).add(note);
        return success("task_note", note);
    }

    private JsonObject addForm(long taskId, long waypointId, JsonObject fields) {
        JsonObject form = fields.deepCopy();
        form.addProperty("id", nextId++);
        form.addProperty("task_id", taskId);
        form.addProperty("way_point_id", waypointId);
        formsByTask.computeIfAbsent(taskId, k -> new ArrayList<>()).add(form);
        return success("form", form);
    }

    private JsonObject addAnswers(long taskId, long waypointId, JsonObject fields) {
        JsonObject answers = fields.deepCopy();
        // Answers carry the waypoint id but no id of their own, and they are grouped by task.
        answers.addProperty("way_point_id", waypointId);
        answersByTask.computeIfAbsent(taskId, k -> new ArrayList<>()).add(answers);
        return success("answers", answers);
    }

    private JsonObject maskedPhone(long waypointId) {
        String phone = maskedPhones.get(waypointId);
        if (phone == null) {
            return failure("no masked phone", RC_NOT_FOUND);
        }
        // The phone is answered as a bare string under "phone".
        return success("phone", new JsonPrimitive(phone));
    }

    private JsonObject note(long taskId, long noteId) {
        // The note is answered under the key "task". An unknown task gives an empty list and so
        // "note not found".
        for (JsonObject note : notesByTask.getOrDefault(taskId, new ArrayList<>())) {
            if (note.get("id").getAsLong() == noteId) {
                return success("task", note);
            }
        }
        return failure("note not found", RC_NOT_FOUND);
    }

    private JsonObject addImage(long taskId, String kind, JsonObject fields, Map<String, Integer> files) {
        JsonObject image = fields.deepCopy();
        image.addProperty("id", nextId++);
        image.addProperty("task_id", taskId);
        // With several file parts, each one overwrites field, size and url, so the last part's
        // values remain.
        for (Map.Entry<String, Integer> file : files.entrySet()) {
            image.addProperty("field", file.getKey());
            image.addProperty("size", file.getValue());
            image.addProperty("url", "/images/" + taskId + "/" + image.get("id").getAsLong());
        }
        imagesByTask.computeIfAbsent(taskId, k -> new ArrayList<>()).add(image);
        // A kind of signature answers under task_signature; every other kind answers under
        // task_photo.
        return success(kind.equals("signature") ? "task_signature" : "task_photo", image);
    }

    // Scans, vehicles, emergency, push

    private JsonObject recordScan(String method, String path, JsonObject fields, Map<String, Integer> files) {
        // Stored with the fixed path passed in and with the request's own fields object; the
        // answer below uses a copy.
        scans.add(new Received(method, path, fields, files));
        JsonObject scan = fields.deepCopy();
        scan.addProperty("id", nextId++);
        return success("scan", scan);
    }

    private JsonObject takeOwnership(JsonObject fields) {
        String item = string(fields, "scan_string");
        // The first claim wins. Any later claim fails with RC_ALREADY_OWNED, even one by the same
        // driver.
        if (itemOwners.containsKey(item)) {
            return failure("item " + item + " is already owned", RC_ALREADY_OWNED);
        }
        itemOwners.put(item, driverUserId);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "item " + item + " is yours");
        return answer;
    }

    private static JsonArray listOf(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        return list;
    }

    /** Task statuses: 2 started, 6 accepted; waypoint statuses: 2 checked in, 3 done. */
    private JsonObject taskState(long id, int status) {
        JsonObject answer = taskById(id);
        if (answer == null) {
            return failure("task not found", RC_NOT_FOUND);
        }
        // taskById wraps the stored task itself, not a copy, so the status lands on the task in
        // the list.
        answer.getAsJsonObject("task").addProperty("status", status);
        return answer;
    }

    /** The orders leave the driver's tasks for one new group task that holds all their waypoints. */
    private JsonObject groupTasks(JsonArray ids) {
        JsonObject group = null;
        JsonArray wayPoints = new JsonArray();
        // Every id is checked before anything changes, so an unknown id fails with the tasks
        // untouched. An empty array ends in "no tasks to group".
        for (JsonElement id : ids) {
            JsonObject answer = taskById(id.getAsLong());
            if (answer == null) {
                return failure("task not found", RC_NOT_FOUND);
            }
            JsonObject task = answer.getAsJsonObject("task");
            // A copy of the first task is the base of the group and keeps its other fields. The
            // waypoints of all the tasks are appended in the given order.
            group = group == null ? task.deepCopy() : group;
            wayPoints.addAll(task.getAsJsonArray("way_points"));
        }
        if (group == null) {
            return failure("no tasks to group", RC_NOT_FOUND);
        }
        for (JsonElement id : ids) {
            tasks.remove(taskById(id.getAsLong()).getAsJsonObject("task"));
        }
        // The group gets a fresh id, and the combined waypoints replace the copy's own.
        group.addProperty("id", nextId++);
        group.add("way_points", wayPoints);
        tasks.add(group);
        return success("task", group);
    }

    /** The rejected task leaves the driver's tasks. */
    private JsonObject rejectTask(long id) {
        JsonObject answer = taskById(id);
        if (answer == null) {
            return failure("task not found", RC_NOT_FOUND);
        }
        // JsonObject equality compares content, so remove takes out the first task that equals
        // this one.
        tasks.remove(answer.getAsJsonObject("task"));
        return answer;
    }

    /** The task stays offered; the driver's "not now" is kept. */
    private JsonObject postponeTask(long id) {
        JsonObject answer = taskById(id);
        if (answer == null) {
            return failure("task not found", RC_NOT_FOUND);
        }
        // The id is added on every call, even when it is already in the list.
        postponedTasks.add(id);
        return answer;
    }

    private JsonObject waypointState(long taskId, long waypointId, int status) {
        JsonObject answer = taskById(taskId);
        // For an unknown task, wayPoints stays null, so the loop never runs and the answer is
        // "waypoint not found".
        JsonArray wayPoints = answer == null ? null : answer.getAsJsonObject("task").getAsJsonArray("way_points");
        for (int i = 0; wayPoints != null && i < wayPoints.size(); i++) {
            JsonObject wayPoint = wayPoints.get(i).getAsJsonObject();
            if (wayPoint.get("id").getAsLong() == waypointId) {
                wayPoint.addProperty("status", status);
                return success("way_point", wayPoint);
            }
        }
        return failure("waypoint not found", RC_NOT_FOUND);
    }

    private JsonObject taskById(long id) {
        for (JsonObject task : tasks) {
            if (task.get("id").getAsLong() == id) {
                // The wrapper holds the live task; callers change it in place or take it out of
                // the list.
                return success("task", task);
            }
        }
        return null;
    }

    private JsonObject floatingInventory(String serial) {
        JsonArray list = new JsonArray();
        for (JsonObject item : floatingInventory) {
            // Without a serial query parameter, every item is listed.
            if (serial == null || serial.equals(string(item, "serial"))) {
                list.add(item);
            }
        }
        return success("floating_inventories", list);
    }

    /**
     * Seeded by the test and served as they stand; stamp changes runs and breaks in place.
     */
    public final List<JsonObject> inventoryActionsConfigurations = new ArrayList<>();
    public final List<JsonObject> runs = new ArrayList<>();
    public final List<JsonObject> breaks = new ArrayList<>();
    public final List<JsonObject> deliveryBlocks = new ArrayList<>();
    public final List<JsonObject> deliveryBlockInvites = new ArrayList<>();
    public final List<JsonObject> addressComments = new ArrayList<>();

    /** The task's items at every level, each with its "task_id" and "way_point_id". */
    private List<JsonObject> taskItems(long taskId) {
        List<JsonObject> items = new ArrayList<>();
        // Walks the live items, so changes made through the returned list modify the task itself.
        JsonObject task = taskById(taskId) == null ? null : taskById(taskId).getAsJsonObject("task");
        if (task == null || !task.has("way_points")) {
            return items;
        }
        for (JsonElement wayPoint : task.getAsJsonArray("way_points")) {
            JsonObject point = wayPoint.getAsJsonObject();
            if (point.has("inventory")) {
                addItems(items, point.getAsJsonArray("inventory"), taskId, point.get("id").getAsLong());
            }
        }
        return items;
    }

    private static void addItems(List<JsonObject> items, JsonArray level, long taskId, long wayPointId) {
        for (JsonElement element : level) {
            JsonObject item = element.getAsJsonObject();
            // Writes the task and waypoint ids onto the stored items. sub_inventory levels are
            // walked depth first and flattened into one list.
            item.addProperty("task_id", taskId);
            item.addProperty("way_point_id", wayPointId);
            items.add(item);
            if (item.has("sub_inventory")) {
                addItems(items, item.getAsJsonArray("sub_inventory"), taskId, wayPointId);
            }
        }
    }

    private JsonObject updateTaskInventory(long taskId, long itemId, JsonObject fields) {
        for (JsonObject item : taskItems(taskId)) {
            if (item.get("id").getAsLong() != itemId) {
                continue;
            }
            // The first update records the item's quantity as original_quantity, and later updates
            // are checked against that, not against the current quantity. Example: with an
            // original of 5, 3 + 2 is accepted and 4 + 2 is refused.
            int original = item.has("original_quantity") ? item.get("original_quantity").getAsInt() : item.get("quantity").getAsInt();
            int quantity = Integer.parseInt(string(fields, "quantity"));
            int rejected = Integer.parseInt(string(fields, "rejected_quantity"));
            if (quantity < 0 || rejected < 0 || quantity + rejected > original) {
                return failure("quantities " + quantity + "+" + rejected + " over " + original, RC_NOT_FOUND);
            }
            item.addProperty("original_quantity", original);
            item.addProperty("quantity", quantity);
            item.addProperty("rejected_quantity", rejected);
            return success("task_inventory", item);
        }
        return failure("no item " + itemId + " in task " + taskId, RC_NOT_FOUND);
    }

    private JsonObject createTaskInventory(long taskId, JsonObject fields) {
        JsonObject task = taskById(taskId) == null ? null : taskById(taskId).getAsJsonObject("task");
        if (task == null || !task.has("way_points")) {
            return failure("no task " + taskId, RC_NOT_FOUND);
        }
        for (JsonElement wayPoint : task.getAsJsonArray("way_points")) {
            JsonObject point = wayPoint.getAsJsonObject();
            // The waypoint is matched by the string form of its id. A waypoint with no inventory
            // gets an empty array before the new item is added.
            if (point.get("id").getAsString().equals(string(fields, "way_point_id"))) {
                JsonObject item = fields.deepCopy();
                item.addProperty("id", nextId++);
                if (!point.has("inventory")) {
                    point.add("inventory", new JsonArray());
                }
                point.getAsJsonArray("inventory").add(item);
                return success("task_inventory", item);
            }
        }
        return failure("no waypoint " + string(fields, "way_point_id") + " in task " + taskId, RC_NOT_FOUND);
    }

    /** Sets the given values on the item; "changed" tells whether any differed. */
    private JsonObject updateTaskInventoryDetails(long taskId, long itemId, JsonObject fields) {
        for (JsonObject item : taskItems(taskId)) {
            if (item.get("id").getAsLong() != itemId) {
                continue;
            }
            boolean changed = false;
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                // The id is never overwritten. A key the item lacks, or a value that differs by
                // Gson's equality, counts as a change. Example: sending note "x" for an item whose
                // note is already "x" answers changed false.
                if (!field.getKey().equals("id") && !field.getValue().equals(item.get(field.getKey()))) {
                    item.add(field.getKey(), field.getValue());
                    changed = true;
                }
            }
            JsonObject answer = success("task_inventory", item);
            answer.addProperty("changed", changed);
            return answer;
        }
        return failure("no item " + itemId + " in task " + taskId, RC_NOT_FOUND);
    }

    /**
     * Wraps the found element under key; an unknown id fails with "no <key> <id>".
     */
    private static JsonObject byId(List<JsonObject> list, long id, String key) {
        for (JsonObject element : list) {
            if (element.get("id").getAsLong() == id) {
                return success(key, element);
            }
        }
        return failure("no " + key + " " + id, RC_NOT_FOUND);
    }

    /** "start" sets the start field once, "end" the end field once the start is set. */
    private static JsonObject stamp(List<JsonObject> list, long id, String action, String key, String startKey, String endKey) {
        for (JsonObject element : list) {
            if (element.get("id").getAsLong() != id) {
                continue;
            }
            // A key that is present but JSON null counts as unset, so seeded items may carry the
            // keys as null.
            boolean started = element.has(startKey) && !element.get(startKey).isJsonNull();
            boolean ended = element.has(endKey) && !element.get(endKey).isJsonNull();
            if (action.equals("start") && !started) {
                element.addProperty(startKey, date(System.currentTimeMillis()));
            } else if (action.equals("end") && started && !ended) {
                element.addProperty(endKey, date(System.currentTimeMillis()));
            } else {
                // Example: run 4 with no start_time accepts "start" once. A second "start", an
                // "end" before the start, a second "end" or any other action all fail.
                return failure(key + " " + id + " cannot " + action, RC_NOT_FOUND);
            }
            return success(key, element);
        }
        return failure("no " + key + " " + id, RC_NOT_FOUND);
    }

    private JsonObject assignDeliveryBlock(long id, boolean join) {
        for (JsonObject block : deliveryBlocks) {
            if (block.get("id").getAsLong() != id) {
                continue;
            }
            // A block without user_ids gets the array once the driver joins. contains and remove
            // compare by value, so a seeded 9 equals the driver's 9.
            JsonArray users = block.has("user_ids") ? block.getAsJsonArray("user_ids") : new JsonArray();
            JsonPrimitive driver = new JsonPrimitive(driverUserId);
            // Joining twice still leaves one entry; leaving when not a member fails.
            if (join && !users.contains(driver)) {
                users.add(driver);
            } else if (!join && !users.remove(driver)) {
                return failure("driver not in delivery block " + id, RC_NOT_FOUND);
            }
            block.add("user_ids", users);
            return success("delivery_block", block);
        }
        return failure("no delivery block " + id, RC_NOT_FOUND);
    }

    private JsonObject listVehicles() {
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : vehicles) {
            list.add(vehicle);
        }
        return success("vehicles", list);
    }

    private JsonObject assignVehicle(long id) {
        JsonObject chosen = null;
        // The loop does not break, so with duplicate ids the last match is chosen.
        for (JsonObject vehicle : vehicles) {
            if (vehicle.get("id").getAsLong() == id) {
                chosen = vehicle;
            }
        }
        if (chosen == null) {
            return failure("no vehicle " + id, RC_NOT_FOUND);
        }
        // Any vehicle the driver held is first set back to JSON null, so only the chosen vehicle
        // names the driver afterwards.
        for (JsonObject vehicle : vehicles) {
            if (!vehicle.get("user_id").isJsonNull() && vehicle.get("user_id").getAsLong() == driverUserId) {
                vehicle.add("user_id", null);
            }
        }
        chosen.addProperty("user_id", driverUserId);
        return success("vehicle", chosen);
    }

    private JsonObject recordIn(List<JsonObject> list, JsonObject fields) {
        // Keeps the request's own fields object, not a copy, and answers a bare success.
        list.add(fields);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    // Bodies

    private static JsonObject success(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add(key, value);
        return answer;
    }

    /**
     * The failure shape the SDK reads: success false, a message and rc.
     */
    private static JsonObject failure(String message, int responseCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        answer.addProperty("rc", responseCode);
        return answer;
    }

    private static String string(JsonObject fields, String key) {
        // Gives null for an absent key or a JSON null. Numbers and booleans come back as their
        // text.
        return fields.has(key) && !fields.get(key).isJsonNull() ? fields.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject fields, String key) {
        // True only for a value whose text is "true", so both a JSON true and a multipart "true"
        // count.
        return fields.has(key) && fields.get(key).getAsString().equals("true");
    }

    private static String date(long millis) {
        // UTC with milliseconds; for example, 0 gives 1970-01-01T00:00:00.000Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The request's fields: a JSON body as is, or a multipart body's text parts (files measured and kept as text). */
    private static JsonObject readFields(HttpExchange exchange, Map<String, Integer> files, Map<String, String> fileTexts)
            throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject fields = new JsonObject();
        // An empty body gives empty fields, whatever the content type.
        if (body.length == 0) {
            return fields;
        }
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            // The delimiter is "--" plus the boundary parameter, taken to the end of the header.
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            // ISO-8859-1 maps each byte to one char, so the exact bytes can be recovered from the
            // text later.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                // The preamble and the closing "--" piece have no blank line after headers, so
                // they are skipped.
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                // Drops the CRLF that comes before the next delimiter.
                String content = part.substring(headerEnd + 4, part.length() - 2);
                String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    // File parts become a size and a text, never fields.
                    files.put(name, content.length());
                    fileTexts.put(name, content);
                } else if (name.endsWith("[]")) {
                    // A name ending in [] collects its parts, in order, into an array under the
                    // name without the brackets.
                    String key = name.substring(0, name.length() - 2);
                    if (!fields.has(key)) {
                        fields.add(key, new JsonArray());
                    }
                    fields.getAsJsonArray(key).add(content);
                } else {
                    // Text fields are decoded as UTF-8 from their raw bytes.
                    fields.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
        JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        // A JSON body that is not an object, such as an array, gives empty fields.
        return json.isJsonObject() ? json.getAsJsonObject() : fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads to the end of the stream in chunks of 8192 bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
