/*
 * Drives the launcher through the shared Device harness, with shadow modules that record what they
 * receive. A plain launch runs the licence check, which the shadow licence module refuses, so no
 * module is created. startBehindLicence gets past the check, so the tests can see what the modules
 * are given at start, on a PIN and on a rename. Device.reset runs before and after each test so
 * harness state does not carry from one test to the next.
 */
package com.ixtavik.bjcast.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.core.ScreenRenderService;
import com.ixtavik.bj60Box.event.PastDueEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.http.HTTPService;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.stubs.ShadowAirplayModule;
import com.ixtavik.stubs.ShadowBJCastModule;
import com.ixtavik.stubs.ShadowBJLicenseMoudle;
import com.ixtavik.stubs.ShadowDlnaMediaRenderEgine;
import com.ixtavik.testing.Device;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The launcher, the licence check in force, and the path behind it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final BJCastParams params = BJCastParams.getInstance();
    private Device device;

    @Before
    public void setUp() {
        Device.reset();
        device = new Device();
    }

    @After
    public void tearDown() {
        Device.reset();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsNameAndAddressAndStartsBothServices() {
        MainActivity main = device.launch(MainActivity.class);
        // Both services must be running within 5 s of the launch before the screen text is read.
        device.waitFor(5000, () -> device.service(ScreenRenderService.class) != null
                && device.service(HTTPService.class) != null);
        assertEquals(params.getDeviceName(ctx), text(main, R.id.tv_main_name));
        // (?s) lets the dots cross line breaks, so a dotted four-number address anywhere in a
        // multi-line text matches.
        assertTrue(text(main, R.id.tv_main_ips).matches("(?s).*\\d+\\.\\d+\\.\\d+\\.\\d+.*"));
    }

    @Test
    public void licensedStartIsRefusedWithStatusStoredAndNoModule() {
        device.launch(MainActivity.class);
        // The expected status is the license_failed text with the shadow's refusal text appended,
        // and this same string must be both stored and toasted.
        String refused = ctx.getString(R.string.license_failed) + ShadowBJLicenseMoudle.REFUSED;
        device.waitFor(10000, () -> refused.equals(params.getLicenseStatus(ctx)));
        device.waitFor(1000, () -> device.toasts().contains(refused));
        // A refused check leaves all three module slots in CastManager empty.
        assertNull(CastManager.getMgr().getCastModule());
        assertNull(CastManager.getMgr().getAirplayModule());
        assertNull(CastManager.getMgr().getDlnaMediaRenderModule());
    }

    @Test
    public void behindTheCheckTheThreeModulesStartWithTheDeviceName() {
        device.startBehindLicence(true, true, true);
        String name = params.getDeviceName(ctx);
        // Each module keeps the name in its own place: a device_name property, a plain name, and a
        // name property in the DLNA init properties.
        assertEquals(name, ShadowBJCastModule.getProps().getProperty("device_name"));
        assertEquals(name, ShadowAirplayModule.name());
        assertEquals(name, ShadowDlnaMediaRenderEgine.initProps().getProperty("name"));
    }

    @Test
    public void pinOnReachesModulesAndScreen() {
        device.startBehindLicence(true, true, false);
        // the stored PIN switch is on by default, and the launcher applies it
        MainActivity main = device.launch(MainActivity.class);
        String pin = CastManager.getMgr().getPincode();
        // Passing pin as the message shows the actual value if it is not exactly four digits.
        assertTrue(pin, pin.matches("\\d{4}"));
        // The BJCast module takes the value as its PIN and the Airplay module takes it as its
        // password.
        device.waitFor(5000, () -> pin.equals(ShadowBJCastModule.getPin()) && pin.equals(ShadowAirplayModule.password()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_pin).getVisibility());
        assertEquals(ctx.getString(R.string.main_pin, pin), text(main, R.id.tv_main_pin));
    }

    @Test
    public void renameEventRenamesModulesAndScreen() {
        device.startBehindLicence(true, true, false);
        MainActivity main = device.launch(MainActivity.class);
        params.setDeviceName(ctx, "Hall TV");
        // The new name is stored first, then announced on the default EventBus; both modules and
        // the name label must take it up.
        EventBus.getDefault().post(new RenameEvent("Hall TV"));
        device.waitFor(5000, () -> "Hall TV".equals(ShadowAirplayModule.name())
                && "Hall TV".equals(ShadowBJCastModule.getProps().getProperty("device_name")));
        assertEquals("Hall TV", text(main, R.id.tv_main_name));
    }

    @Test
    public void pastDueShowsPurchaseDialogOnlyWhileNoLicenceIsVerified() {
        device.launch(MainActivity.class);
        EventBus.getDefault().post(new PastDueEvent(false));
        // pump runs the work queued by the post, so the dialog is up before it is read.
        device.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.main_trial_title),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(ctx.getString(R.string.buy), ((TextView) dialog.findViewById(R.id.tv_buy)).getText().toString());

        CastManager.getMgr().isVerifyLicense = true; // as a module init that succeeded sets it
        // Cancel closes the dialog; with the flag now true, a second past-due event must open no
        // new one.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        EventBus.getDefault().post(new PastDueEvent(false));
        device.pump();
        // The latest dialog is still the first one, so none was created for the second event.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
