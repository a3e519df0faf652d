package com.ixtavik.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the update server that UpgradeUtil.checkUpdate asks (assets conf.ota.query.url),
 * which can't be had here. It listens on 127.0.0.1:18080 and answers GET /ota/query from what it
 * is asked: code 0 with the newer version's data when the asking versionCode is below the version
 * it holds for packageName, code 9 when it is not, code 1 when versionCode is missing or no number.
 */
public class UpdateServer extends NanoHTTPD {

    public static final int PORT = 18080;

    private static UpdateServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    // packageName -> the data node it answers for that package
    private final Map<String, ObjectNode> versions = new ConcurrentHashMap<>();

    private UpdateServer() {
        super("127.0.0.1", PORT);
    }

    /** Starts the server (once) and returns it. */
    public static synchronized UpdateServer launch() throws IOException {
        if (running == null) {
            running = new UpdateServer();
            running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return running;
    }

    public static synchronized void shutdown() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    /** The newest version this server holds for a package. */
    public void putVersion(String packageName, long versionCode, String versionName, String releaseNotes) {
        ObjectNode data = mapper.createObjectNode();
        data.put("packageName", packageName);
        data.put("versionCode", versionCode);
        data.put("versionName", versionName);
        data.put("releaseNotes", releaseNotes);
        versions.put(packageName, data);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.GET || !"/ota/query".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        Map<String, String> params = session.getParms();
        ObjectNode answer = mapper.createObjectNode();
        long asking;
        try {
            asking = Long.parseLong(params.get("versionCode"));
        } catch (NumberFormatException e) {
            answer.put("code", 1);
            answer.put("msg", "versionCode missing");
            return json(answer);
        }
        ObjectNode held = params.get("packageName") == null ? null : versions.get(params.get("packageName"));
        if (held != null && asking < held.path("versionCode").asLong()) {
            answer.put("code", 0);
            answer.set("data", held);
        } else {
            answer.put("code", 9);
            answer.put("msg", "newest");
        }
        return json(answer);
    }

    private Response json(ObjectNode node) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", node.toString());
    }
}
