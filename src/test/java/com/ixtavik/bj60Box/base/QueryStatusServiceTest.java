/*
 * Talks to the device's UDP status service over a real DatagramSocket, as a sender on the same
 * host would, and checks its JSON answers. ask resends a request until a reply arrives, while send
 * fires a datagram without waiting. connectSender opens a BJCast channel for the sender's IP, so
 * the cast status turns from idle to casting. ctrl_cast and stop_cast then act on that channel.
 */
package com.ixtavik.bj60Box.base;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.cbox.module.AudioTrackInfo;
import com.ixtavik.cbox.module.BJCastModule;
import com.ixtavik.cbox.module.MediaChannelInfo;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.module.VideoTrackInfo;
import com.ixtavik.testing.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The UDP status service on port 8185, asked over a real socket as a sender would. */
@RunWith(RobolectricTestRunner.class)
public class QueryStatusServiceTest {
    /**
     * Requests carry this IP as SenderIp, and connectSender registers its channel under it, so the
     * service can find the channel from the request.
     */
    private static final String SENDER = "127.0.0.1";
    private Device d;
    private DatagramSocket socket;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        d = new Device();
        d.startBehindLicence(true, false, false);
        socket = new DatagramSocket();
        // Each receive waits at most 3000 ms, so ask tries for a little over 30 seconds in all
        // before failing.
        socket.setSoTimeout(3000);
    }

    @After
    public void tearDown() {
        socket.close();
        Device.reset();
    }

    private void send(String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SENDER), 8185));
    }

    private JSONObject ask(String json) throws Exception {
        for (int i = 0; i < 10; i++) { // the service may still be binding its port
            send(json);
            try {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                socket.receive(p);
                return new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            } catch (java.net.SocketTimeoutException e) {
                // Lets 100 ms pass on the device before the request is sent again.
                d.runFor(100);
            }
        }
        throw new AssertionError("no answer to " + json);
    }

    private void connectSender() {
        BJCastModule module = CastManager.getMgr().getCastModule();
        UserInfo sender = new UserInfo(UserInfo.CALL_DEVICE_ANDROID_APP, "Phone", SENDER);
        MediaChannelInfo info = new MediaChannelInfo(1);
        // The channel uses whatever mediaNegotiation answers to a 1280x720 offer, as a sender
        // would.
        info.setVideoTrack(module.mediaNegotiation(new VideoTrackInfo[]{new VideoTrackInfo(1280, 720, 1, 30, 4000)}, sender));
        info.setAudioTrack(new AudioTrackInfo(101, 48000));
        assertNotNull(module.reqMediaChannel(info, sender));
    }

    @Test
    public void probeAndCastStatusAreAnswered() throws Exception {
        JSONObject probe = ask("{\"cmd\":\"probe\"}");
        assertEquals("probe_rsp", probe.getString("cmd"));
        StringBuilder mac = new StringBuilder();
        for (byte b : NetworkInterface.getByName(UtilTool.getAssetsValue(RuntimeEnvironment.getApplication(), "conf.license.interface")).getHardwareAddress()) {
            // Formats the MAC as lowercase hex pairs joined by colons, so bytes 0x02 and 0xAB give
            // 02:ab. The interface name comes from the assets config key conf.license.interface.
            mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
        }
        assertEquals(mac.toString(), probe.getString("DeviceId"));
        assertEquals(BJCastParams.getInstance().getDeviceName(RuntimeEnvironment.getApplication()),
                probe.getString("DeviceName"));
        assertEquals(3, probe.getInt("ft"));
        assertTrue(probe.getJSONArray("DeviceIPList").length() > 0);

        String query = "{\"cmd\":\"query_cast_status\",\"SenderIp\":\"" + SENDER + "\",\"SessionType\":2}";
        JSONObject idle = ask(query);
        // Status is "1" while no channel exists and "0" once the sender casts; SessionType is
        // echoed back.
        assertEquals("1", idle.getString("status"));
        assertEquals(2, idle.getInt("SessionType"));

        connectSender();
        JSONObject casting = ask(query);
        assertEquals("0", casting.getString("status"));
        assertEquals("0", casting.getString("ScreenStatus"));

        d.waitFor(10000, () -> d.activity(CastDisplayActivity.class) != null);
        d.runFor(1500); // the channel's view is added a second later
        // ctrl_cast gets no reply, so the test waits until queryFullstatue reports 1 for the
        // sender. The next status answer must then show ScreenStatus "1".
        send("{\"cmd\":\"ctrl_cast\",\"SenderIp\":\"" + SENDER + "\",\"CtrlType\":0}");
        d.waitFor(5000, () -> CastManager.getMgr().queryFullstatue(SENDER) == 1);
        assertEquals("1", ask(query).getString("ScreenStatus"));
    }

    @Test
    public void stopCastKicksOutAfterADatagramThatIsNotJson() throws Exception {
        ask("{\"cmd\":\"probe\"}");
        connectSender();
        // A datagram that is not JSON must not stop the service: the stop_cast after it still
        // kicks the sender out.
        send("not json");
        send("{\"cmd\":\"stop_cast\",\"SenderIp\":\"" + SENDER + "\"}");
        d.waitFor(5000, () -> CastManager.getMgr().queryfromIP(SENDER) == null);
        assertNull(CastManager.getMgr().queryfromIP(SENDER));
    }
}
