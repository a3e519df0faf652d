package com.ixtavik.testing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.io.okhttp.BabeOkHttp;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.stubs.ShadowBJLicenseVerifyMoudle;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part around the app under Robolectric: starts the services the app asks for
 * and lists them as running, builds the activities it starts, ends those that finish, and runs the
 * main looper. Used by the start (Launch) and by the tests.
 */
public class Device {

    /** The app's singletons and the stand-ins that keep state between runs in one process. */
    private static final String[] SINGLETONS = {
            "com.ixtavik.bjcastsdk.BJCastSdk", "com.ixtavik.bj60Box.core.CastManager",
            "com.ixtavik.dlna.mediarender.DlnaMediaRenderModule", "com.ixtavik.bjcastsdk.BJCastParams",
            "com.ixtavik.bj60Box.util.SharedPreferenceHelper", "com.ixtavik.bj60Box.websocket.GlobalData",
            "com.ixtavik.bj60Box.core.SocketServ", "com.ixtavik.bj60Box.util.UtilTool",
            "com.ixtavik.bjcast.utils.DialogUtil"};
    private static final String[] STUBS = {
            "com.ixtavik.stubs.ShadowBJCastModule", "com.ixtavik.stubs.ShadowAirplayModule",
            "com.ixtavik.stubs.ShadowDlnaMediaRenderEgine", "com.ixtavik.stubs.ShadowBJLicenseMoudle",
            "com.ixtavik.stubs.ShadowBJLicenseVerifyMoudle", "com.ixtavik.stubs.ShadowLicenseUtil"};

    private static Device current;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Activities covered by another one: stopped until the one above them ends. */
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private boolean verbose;

    public Device() {
        current = this;
    }

    /** Prints every toast as it shows (the start does). */
    public Device verbose() {
        verbose = true;
        return this;
    }

    /** Ends the previous run and clears what the app and the stand-ins keep in static fields. */
    public static void reset() {
        if (current != null) {
            current.shutdown();
            current = null;
        }
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field f : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == cls) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // not part of this build
            }
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // a new process trusts no cast server yet
        ReflectionHelpers.setStaticField(BabeOkHttp.class, "baseClient", new OkHttpClient());
        for (String name : STUBS) {
            try {
                Class.forName(name).getMethod("reset").invoke(null);
            } catch (ReflectiveOperationException ignored) {
                // this stand-in keeps nothing
            }
        }
    }

    /** Builds and shows the launcher activity, then plays the device's part until quiet. */
    public <T extends Activity> T launch(Class<T> activityClass) {
        coverTop();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        activities.add(controller);
        pump();
        return controller.get();
    }

    /**
     * Behind the licence check: the SDK's own initSdkNoLicense plus CastManager.setEnable, then
     * ScreenRenderService started as the app starts it; returns once the modules are initialised.
     */
    public void startBehindLicence(boolean bjcast, boolean airplay, boolean dlna) {
        BJCastSdk.getInstance().initSdkNoLicense(app);
        CastManager.getMgr().setEnable(bjcast, airplay, dlna, false);
        BJCastSdk.getInstance().startService(app);
        // without a licence the preparation ends by looking up the empty key (a licensed run
        // still retrying from an earlier start looks up another one)
        waitFor(15000, () -> ShadowBJLicenseVerifyMoudle.lookups("") > 0);
    }

    /** Idles the main looper and answers the app's service and activity requests until quiet. */
    public void pump() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = startServices() | stopServices() | startActivities() | endActivities();
            collectToasts();
            if (!busy) {
                return;
            }
        }
    }

    /** Runs the main looper in real time for ms milliseconds. */
    public void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs in real time until the condition holds; fails after ms milliseconds. */
    public void waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        pump();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + ms + " ms");
            }
            step();
        }
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        pump();
    }

    /** The last built activity of that class that is not destroyed, or null. */
    public <T extends Activity> T activity(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (cls.isInstance(a) && !a.isDestroyed()) {
                return cls.cast(a);
            }
        }
        return null;
    }

    /** The running service of that class, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    public List<String> toasts() {
        collectToasts();
        return toasts;
    }

    /** The text of every shown TextView of an activity, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collectText(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), sb);
            }
        }
    }

    /** Ends every activity and service this device runs. */
    public void shutdown() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                ActivityController<? extends Activity> c = activities.get(i);
                if (!c.get().isDestroyed()) {
                    end(c);
                }
            } catch (RuntimeException ignored) {
                // already ended by the app
            }
        }
        activities.clear();
        stopped.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // already ended by the app
            }
        }
        services.clear();
        listRunning();
    }

    private ShadowApplication shadowApp() {
        return shadowOf(app);
    }

    @SuppressWarnings("unchecked")
    private boolean startServices() {
        boolean busy = false;
        List<String> started = new ArrayList<>();
        // taken whole: the app may ask again in a tight loop until the service is listed
        List<Intent.FilterComparison> pending = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedServices");
        List<Intent> intents = new ArrayList<>();
        synchronized (pending) {
            for (Intent.FilterComparison f : pending) {
                intents.add(f.getIntent());
            }
            pending.clear();
        }
        for (Intent intent : intents) {
            busy = true;
            ComponentName component = intent.getComponent();
            if (component == null || started.contains(component.getClassName())) {
                continue; // the app asks again while the start is under way
            }
            started.add(component.getClassName());
            ServiceController<? extends Service> c = services.get(component.getClassName());
            try {
                if (c == null) {
                    Class<? extends Service> cls =
                            (Class<? extends Service>) Class.forName(component.getClassName());
                    c = Robolectric.buildService(cls, intent).create();
                    services.put(component.getClassName(), c);
                    listRunning();
                }
                c.withIntent(intent).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return busy;
    }

    private boolean stopServices() {
        boolean busy = false;
        Intent intent;
        while ((intent = shadowApp().getNextStoppedService()) != null) {
            busy = true;
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> c =
                    component == null ? null : services.remove(component.getClassName());
            if (c != null) {
                c.destroy();
                listRunning();
            }
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private boolean startActivities() {
        boolean busy = false;
        Intent intent;
        while ((intent = shadowApp().getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                continue;
            }
            busy = true;
            try {
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(component.getClassName());
                coverTop();
                activities.add(Robolectric.buildActivity(cls, intent).setup());
                if (verbose) {
                    System.out.println("[device] activity " + cls.getSimpleName());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return busy;
    }

    private boolean endActivities() {
        boolean busy = false;
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                busy = true;
                end(c);
            }
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && stopped.remove(top)) {
            top.restart().resume();
        }
        return busy;
    }

    private void end(ActivityController<? extends Activity> c) {
        if (!stopped.remove(c)) {
            c.pause().stop();
        }
        c.destroy();
    }

    private ActivityController<? extends Activity> top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** A new activity covers the one on top: it is paused and stopped, as on a device. */
    private void coverTop() {
        ActivityController<? extends Activity> top = top();
        if (top != null && !stopped.contains(top) && !top.get().isFinishing()) {
            top.pause().stop();
            stopped.add(top);
        }
    }

    private void listRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            info.started = true;
            running.add(info);
        }
        ShadowActivityManager am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setServices(running);
    }

    private void collectToasts() {
        List<Toast> shown = shadowApp().getShownToasts();
        for (int i = toasts.size(); i < shown.size(); i++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text");
            toasts.add(String.valueOf(text));
            if (verbose) {
                System.out.println("[toast] " + text);
            }
        }
    }
}
