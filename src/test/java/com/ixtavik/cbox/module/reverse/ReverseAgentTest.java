/*
 * Feeds synthetic MotionEvents to ReverseAgent.onTouchListener and listens on UDP port 8192 of the
 * loopback address for the JSON packets it sends, one per event. Event times are offsets from t,
 * read at setup, and touch keeps the time of the last down so later events of a gesture carry it.
 */
package com.ixtavik.cbox.module.reverse;

import android.os.SystemClock;
import android.view.MotionEvent;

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
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * Touches on a 320x240 view go into the sender's agent as the view hands them on; what the sender
 * hears on its reverse port is read back as "action:x" per event.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseAgentTest {
    private ReverseAgent agent;
    private DatagramSocket sender;
    private long t;
    private long down;

    @Before
    public void setUp() throws Exception {
        // Bound before the agent starts so no packet is lost; the 5 s timeout makes a missing
        // packet fail the test.
        sender = new DatagramSocket(8192, InetAddress.getByName("127.0.0.1"));
        sender.setSoTimeout(5000);
        agent = new ReverseAgent(RuntimeEnvironment.getApplication(), "127.0.0.1");
        agent.init();
        t = SystemClock.uptimeMillis();
    }

    @After
    public void tearDown() {
        agent.unUnit();
        sender.close();
    }

    private void touch(int action, long at, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = t + at;
        }
        agent.onTouchListener(MotionEvent.obtain(down, t + at, action, x, y, 0), 320, 240);
    }

    private String heard(int count) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            sender.receive(packet);
            JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            // x is cut to a whole number; action is MotionEvent's code: 0 down, 1 up, 2 move.
            sb.append(i == 0 ? "" : " ").append(json.getInt("action")).append(':').append((int) json.getDouble("x"));
        }
        return sb.toString();
    }

    @Test
    public void aMoveWithBatchedSamplesGoesOnFromTheLastSample() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, 40, 30);
        MotionEvent move = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, 30, 0);
        // addBatch adds a later sample at x 80 and makes the 60 a historical sample of the same
        // move.
        move.addBatch(t + 120, 80, 30, 1, 1, 0);
        agent.onTouchListener(move, 320, 240);
        // down, then 40 -> 60 (the batched sample), then 60 -> 80
        assertEquals("0:40 2:40 2:60", heard(3));
    }

    @Test
    public void aDragLiftedWithoutFlingEndsWithItsUpWhenTheNextTouchComesAtOnce() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, 40, 30);
        touch(MotionEvent.ACTION_MOVE, 200, 80, 30);
        // held still before lifting, so no fling
        touch(MotionEvent.ACTION_MOVE, 1000, 80, 30);
        touch(MotionEvent.ACTION_UP, 1000, 80, 30);
        // a tap elsewhere before the 300 ms check for the drag's end has run
        touch(MotionEvent.ACTION_DOWN, 1100, 200, 100);
        touch(MotionEvent.ACTION_UP, 1150, 200, 100);
        // The move at 200 ms is sent as 2:40; the still move at 1000 ms adds no packet, so the up
        // at 80 follows it, then the tap's down and up.
        assertEquals("0:40 2:40 1:80 0:200 1:200", heard(5));
    }
}
