/* Stand-in for the app's sync REST server (pl.torvitec.colorharmony.synchronization.api.SynchronizationApi),
 * reached through the app's "apiBaseUrl" (Retrofit base URL, ending in "/"): GET colorharmony/health and, with
 * "Authorization: Bearer <token issued by the OpenIdServer>", under colorharmony/v1/synchronization/
 * {collections,palettes,images}: POST .../state, POST (push new), PUT .../{id} (push update), GET .../{id}
 * (pull; palettes take imagesMetadata / imagesContent). It keeps, per user, each item as the JSON the app sent
 * (dates as the app's ObjectMapper writes them) plus its stateTimestamp (the state time the pushing client sent,
 * or the time of the change) and deletedAt.
 * The state call compares the client's localState with what it holds: newItemsToPush (the server never had
 * it), updatedItemsToPush / updatedItemsToPull (whose updatedAt is newer), itemsToDelete (deleted here, or
 * missing from the client although it was here by the client's lastSynchronizationAt: the client deleted it,
 * and the deletion is recorded), newItemsToPull (the rest of what is here and not deleted). */
package local.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SyncServer extends LocalServer {

    private static final String PREFIX = "/colorharmony/";
    private static final List<String> KINDS = List.of("collections", "palettes", "images");

    private final OpenIdServer openId;
    private volatile String health = "ok";
    /** user id -> kind -> item id -> item */
    private final Map<String, Map<String, Map<UUID, ObjectNode>>> store = new HashMap<>();
    private long lastStamp;

    public SyncServer(OpenIdServer openId) {
        this.openId = openId;
    }

    /** The status the health endpoint reports ("ok" unless a test sets another). */
    public SyncServer setHealth(String status) {
        health = status;
        return this;
    }

    /** The palettes a user has here and that are not deleted (copies). */
    public List<JsonNode> palettesOf(String userId) {
        return live(userId, "palettes");
    }

    public List<JsonNode> collectionsOf(String userId) {
        return live(userId, "collections");
    }

    public List<JsonNode> imagesOf(String userId) {
        return live(userId, "images");
    }

    /** Every item of a kind ("collections", "palettes", "images") a user has here, deleted ones too (copies). */
    public synchronized List<JsonNode> itemsOf(String userId, String kind) {
        List<JsonNode> result = new ArrayList<>();
        items(userId, kind).values().forEach(item -> result.add(item.deepCopy()));
        return result;
    }

    private List<JsonNode> live(String userId, String kind) {
        List<JsonNode> result = itemsOf(userId, kind);
        result.removeIf(item -> item.hasNonNull("deletedAt"));
        return result;
    }

    @Override
    protected void mount(HttpServer server) {
        server.createContext(PREFIX, guarded(this::handle));
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        if (path.length == 1 && path[0].equals("health")) {
            send(exchange, 200, Map.of("status", health));
            return;
        }
        if (path.length < 3 || path.length > 4 || !path[0].equals("v1") || !path[1].equals("synchronization")
                || !KINDS.contains(path[2])) {
            error(exchange, 404, "not_found");
            return;
        }
        String kind = path[2];
        String userId = openId.userIdFor(bearer(exchange));
        if (userId == null) {
            error(exchange, 401, "unauthorized");
            return;
        }
        if (path.length == 3 && method.equals("POST")) {
            JsonNode body = jsonBody(exchange);
            UUID id = body.hasNonNull("id") ? UUID.fromString(body.get("id").asText()) : null;
            if (id == null) {
                error(exchange, 400, "id_missing");
            } else {
                send(exchange, 200, push(userId, kind, id, (ObjectNode) body, false));
            }
        } else if (path.length == 4 && path[3].equals("state") && method.equals("POST")) {
            boolean enumNumbers = "number".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Accept-Enum-Type"));
            send(exchange, 200, state(userId, kind, jsonBody(exchange), enumNumbers));
        } else if (path.length == 4 && (method.equals("PUT") || method.equals("GET"))) {
            UUID id;
            try {
                id = UUID.fromString(path[3]);
            } catch (IllegalArgumentException e) {
                error(exchange, 400, "bad_id");
                return;
            }
            ObjectNode result = method.equals("PUT")
                    ? push(userId, kind, id, (ObjectNode) jsonBody(exchange), true)
                    : pull(userId, kind, id, query(exchange));
            if (result == null) {
                error(exchange, 404, "not_found");
            } else {
                send(exchange, 200, result);
            }
        } else {
            error(exchange, 405, "method_not_allowed");
        }
    }

    private synchronized ObjectNode state(String userId, String kind, JsonNode request, boolean enumNumbers) {
        Map<UUID, ObjectNode> items = items(userId, kind);
        Date now = now();
        Long lastSync = millis(request.get("lastSynchronizationAt"));
        // No localState (null) says nothing of the client's items: then nothing counts as deleted by it.
        JsonNode local = request.hasNonNull("localState") ? request.get("localState") : null;
        Set<UUID> newToPush = new LinkedHashSet<>(), updatedToPush = new LinkedHashSet<>(),
                newToPull = new LinkedHashSet<>(), updatedToPull = new LinkedHashSet<>(), toDelete = new LinkedHashSet<>();
        Set<UUID> seen = new LinkedHashSet<>();
        if (local != null) {
            for (JsonNode entry : local) {
                if (!entry.hasNonNull("id")) {
                    continue;
                }
                UUID id = UUID.fromString(entry.get("id").asText());
                seen.add(id);
                ObjectNode item = items.get(id);
                if (item == null) {
                    newToPush.add(id);
                } else if (item.hasNonNull("deletedAt")) {
                    toDelete.add(id);
                } else if (changedAt(entry) > changedAt(item)) {
                    updatedToPush.add(id);
                } else if (changedAt(entry) < changedAt(item)) {
                    updatedToPull.add(id);
                }
            }
        }
        for (Map.Entry<UUID, ObjectNode> e : items.entrySet()) {
            ObjectNode item = e.getValue();
            if (seen.contains(e.getKey()) || item.hasNonNull("deletedAt")) {
                continue;
            }
            Long stamp = millis(item.get("stateTimestamp"));
            if (local != null && lastSync != null && stamp != null && stamp <= lastSync) {
                item.set("deletedAt", MAPPER.valueToTree(now));
                item.set("stateTimestamp", MAPPER.valueToTree(now));
                toDelete.add(e.getKey());
            } else {
                newToPull.add(e.getKey());
            }
        }
        boolean inSync = newToPush.isEmpty() && updatedToPush.isEmpty() && newToPull.isEmpty()
                && updatedToPull.isEmpty() && toDelete.isEmpty();
        ObjectNode response = MAPPER.createObjectNode();
        if (enumNumbers) {
            response.put("status", inSync ? 1 : 0); // SyncStatus: OUT_OF_SYNC(0), IN_SYNC(1)
        } else {
            response.put("status", inSync ? "IN_SYNC" : "OUT_OF_SYNC");
        }
        response.set("stateTimestamp", MAPPER.valueToTree(now));
        response.set("newItemsToPull", MAPPER.valueToTree(newToPull));
        response.set("newItemsToPush", MAPPER.valueToTree(newToPush));
        response.set("updatedItemsToPull", MAPPER.valueToTree(updatedToPull));
        response.set("updatedItemsToPush", MAPPER.valueToTree(updatedToPush));
        response.set("itemsToDelete", MAPPER.valueToTree(toDelete));
        return response;
    }

    /** Stores a pushed item (an update only of an item held here: null otherwise); returns what is stored. */
    private synchronized ObjectNode push(String userId, String kind, UUID id, ObjectNode body, boolean update) {
        Map<UUID, ObjectNode> items = items(userId, kind);
        if (update && !items.containsKey(id)) {
            return null;
        }
        Date now = now();
        Long sent = millis(body.get("stateTimestamp"));
        ObjectNode item = body.deepCopy();
        item.put("id", id.toString());
        item.set("stateTimestamp", MAPPER.valueToTree(sent != null && sent <= now.getTime() ? new Date(sent) : now));
        item.putNull("deletedAt");
        items.put(id, item);
        return item.deepCopy();
    }

    private synchronized ObjectNode pull(String userId, String kind, UUID id, Map<String, String> query) {
        ObjectNode item = items(userId, kind).get(id);
        if (item == null) {
            return null;
        }
        ObjectNode result = item.deepCopy();
        if (kind.equals("palettes")) {
            if (!Boolean.parseBoolean(query.getOrDefault("imagesMetadata", "true"))) {
                result.putArray("images");
            } else if (Boolean.parseBoolean(query.getOrDefault("imagesContent", "false"))) {
                for (JsonNode image : result.path("images")) {
                    ObjectNode stored = image.hasNonNull("id")
                            ? items(userId, "images").get(UUID.fromString(image.get("id").asText())) : null;
                    if (stored != null && image instanceof ObjectNode) {
                        ((ObjectNode) image).set("content", stored.get("content"));
                    }
                }
            }
        }
        return result;
    }

    private Map<UUID, ObjectNode> items(String userId, String kind) {
        return store.computeIfAbsent(userId, u -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** Strictly increasing, so no two changes share a state time. */
    private Date now() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return new Date(lastStamp);
    }

    private static long changedAt(JsonNode item) {
        Long updated = millis(item.get("updatedAt"));
        Long created = millis(item.get("createdAt"));
        return updated != null ? updated : created != null ? created : 0L;
    }

    private static Long millis(JsonNode date) {
        return date == null || date.isNull() ? null : MAPPER.convertValue(date, Date.class).getTime();
    }
}
