package com.ixtavik.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the cast server that SocketServ registers with in PIN cast mode, on 127.0.0.1
 * only. It serves HTTPS and WSS with the key in a keystore among the test resources:
 * cast_server.p12 holds the key of the certificate shipped as assets/bijiecer.pem,
 * other_server.p12 another one. GET /cast/v1/conf?device_type=0 answers code 0 with the
 * registration period and wallpaper URLs (or 503 while refuseConf is set); /wallpaper/NAME.png is
 * a small image of one colour taken from NAME; on /ws, login gives
 * the device a token, and each reg with a known token answers the device code given to that
 * device with its activation state and expiry; notifyReg pushes notify_reg to every open socket.
 */
public class CastServerStub {
    private static final char[] PASSWORD = "stubpass".toCharArray();

    public volatile int regPeriod = 30;
    public volatile String wallpaperHengUrl;
    public volatile String wallpaperShuUrl;
    public volatile boolean refuseConf;
    private volatile int activeState = 1;
    private volatile int remainDays = 365;

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private final Map<String, String> deviceOfToken = new ConcurrentHashMap<>();
    private final Map<String, String> codeOfDevice = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    public CastServerStub(String keystore) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = CastServerStub.class.getResourceAsStream("/" + keystore)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(factory.getKeyManagers(), null, null);
        server.useHttps(sslContext.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** host:port, the form of the server address setting. */
    public String address() {
        return "127.0.0.1:" + server.getPort();
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    /** Every WebSocket text message received, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** The device code given to each device id that logged in. */
    public Map<String, String> deviceCodes() {
        return codeOfDevice;
    }

    public void setActivation(int state, int days) {
        activeState = state;
        remainDays = days;
    }

    public void notifyReg() {
        for (WebSocket socket : sockets) {
            socket.send("{\"cmd\":\"notify_reg\"}");
        }
    }

    public void closeSockets() {
        for (WebSocket socket : sockets) {
            socket.close(1000, "closed by server");
        }
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        if ("/cast/v1/conf?device_type=0".equals(path) && "GET".equals(request.getMethod())) {
            if (refuseConf) {
                return new MockResponse().setResponseCode(503);
            }
            try {
                JSONObject data = new JSONObject();
                data.put("DeviceRegPeriod", regPeriod);
                data.put("WallpaperHengUrl", wallpaperHengUrl);
                data.put("WallpaperShuUrl", wallpaperShuUrl);
                return new MockResponse().setBody(new JSONObject().put("code", 0).put("data", data).toString());
            } catch (JSONException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        if (path != null && path.startsWith("/wallpaper/")) {
            BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 9; y++) {
                    // Masking hashCode with 0xffffff keeps the low 24 bits as the RGB value, so a
                    // given path always gives the same colour.
                    image.setRGB(x, y, path.hashCode() & 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
        }
        if ("/ws".equals(path)) {
            return new MockResponse().withWebSocketUpgrade(wsListener);
        }
        return new MockResponse().setResponseCode(404);
    }

    private final WebSocketListener wsListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            sockets.add(socket);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            received.add(text);
            try {
                JSONObject req = new JSONObject(text);
                String cmd = req.getString("cmd");
                if ("login".equals(cmd)) {
                    String deviceId = req.getString("device_id");
                    String token = Long.toHexString(random.nextLong());
                    deviceOfToken.put(token, deviceId);
                    // computeIfAbsent keeps one code per device id across repeated logins, while
                    // each login still gets a new token.
                    codeOfDevice.computeIfAbsent(deviceId, id -> String.format(Locale.US, "%06d", random.nextInt(1000000)));
                    socket.send(new JSONObject().put("cmd", "login_rsp").put("code", 0).put("token", token).toString());
                } else if ("reg".equals(cmd)) {
                    String deviceId = deviceOfToken.get(req.optString("token"));
                    if (deviceId == null) {
                        socket.send(new JSONObject().put("cmd", "reg_rsp").put("code", 401).toString());
                        return;
                    }
                    String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .format(new Date(System.currentTimeMillis() + remainDays * 86400000L));
                    socket.send(new JSONObject().put("cmd", "reg_rsp").put("code", 0)
                            .put("device_code", codeOfDevice.get(deviceId))
                            .put("active_state", activeState)
                            .put("expired_date", expiry)
                            .put("remain_date", remainDays).toString());
                } else if ("unreg".equals(cmd)) {
                    deviceOfToken.remove(req.optString("token"));
                }
            } catch (JSONException e) {
                socket.close(1003, "not json");
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            sockets.remove(socket);
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            sockets.remove(socket);
        }
    };
}
