package com.ixtavik.testing;

import android.app.Activity;
import android.app.Application;

import com.ixtavik.bjcast.activity.MainActivity;
import com.ixtavik.bjcastsdk.BJCastParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric for a given number of seconds, with the device's part
 * played by {@link Device}, and prints what the main screen shows and every toast.
 * Usage: java -cp (test class path) com.ixtavik.testing.Launch [seconds] [pin]; with "pin" the
 * PIN cast mode is stored first, as a user would choose it, so the cloud registration runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        System.setProperty("launch.seconds", args.length > 0 ? args[0] : "30");
        System.setProperty("launch.pin", String.valueOf(args.length > 1 && "pin".equals(args[1])));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "30"));
        Device.reset();
        Application app = RuntimeEnvironment.getApplication();
        Stands.start(app);
        if (Boolean.getBoolean("launch.pin")) {
            BJCastParams.getInstance().setCastMode(app, BJCastParams.Cast_Pin_Mode);
        }
        Device device = new Device().verbose();
        device.launch(MainActivity.class);
        String shown = "";
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            device.runFor(500);
            Activity main = device.activity(MainActivity.class);
            String now = main == null ? "" : Device.screenText(main);
            if (!now.equals(shown)) {
                shown = now;
                System.out.println("[screen]\n" + now);
            }
        }
    }

    @After
    public void end() throws Exception {
        Device.reset();
        Stands.stop();
    }
}
