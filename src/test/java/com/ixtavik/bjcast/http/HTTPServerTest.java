/*
 * Starts the whitelist web server through HTTPService behind the licence check and asks it over
 * loopback, as a browser on the same machine would. A request for the root must answer a page with
 * an inline base64 PNG, add the caller's address to the Airplay and DLNA whitelists and set
 * MainActivity.sweep; other paths get a short answer or a 404 page.
 */
package com.ixtavik.bjcast.http;

import android.app.Application;
import android.content.Intent;

import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcast.activity.MainActivity;
import com.ixtavik.stubs.ShadowAirplayModule;
import com.ixtavik.stubs.ShadowDlnaMediaRenderEgine;
import com.ixtavik.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The whitelist web server, asked as a phone's browser on this machine would. */
@RunWith(RobolectricTestRunner.class)
public class HTTPServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.reset();
        Device d = new Device();
        d.startBehindLicence(false, true, true);
        app.startService(new Intent(app, HTTPService.class));
        d.pump();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    private String get(String path) throws Exception {
        // The port comes from the conf.http.server.port asset, so the test follows whatever port
        // is configured.
        String port = UtilTool.getAssetsValue(app, "conf.http.server.port");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // A 5 s read timeout makes a server that never answers fail the test instead of hanging
        // it.
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rootWhitelistsTheCallerAndAnswersTheImagePage() throws Exception {
        // Cleared first, so finding it true afterwards proves the request set it.
        MainActivity.sweep = false;
        String page = get("/");
        assertTrue(page.contains("src='data:image/png;base64,"));
        assertTrue(ShadowAirplayModule.whitelist().contains("127.0.0.1"));
        assertTrue(ShadowDlnaMediaRenderEgine.whitelist().contains("127.0.0.1"));
        assertTrue(MainActivity.sweep);
    }

    @Test
    public void otherPathsAnswerNoIconOr404() throws Exception {
        assertEquals("no icon", get("/favicon.ico"));
        // The 404 page names the requested path.
        assertTrue(get("/nothing").contains("404 -- Sorry, Can't Found /nothing !"));
    }
}
