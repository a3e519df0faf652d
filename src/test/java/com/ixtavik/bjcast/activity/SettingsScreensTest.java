/*
 * Walks the settings screens as a user would: the launcher's settings button opens
 * SettingsActivity, and helpers click a row by its model, type into the edit dialog or pick from
 * the choice list. Each test then checks where the value went: the stored parameters, the row's
 * text, or what the shadow modules were given. Further tests cover About, Licence and Advance, the
 * update check against a local UpdateServer, the web screen's progress, the language switch and
 * BoxDialog's input checks.
 */
package com.ixtavik.bjcast.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavik.bj60Box.activity.CastDisplayActivity;
import com.ixtavik.bj60Box.util.ChangeLan;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.utils.PackageUtil;
import com.ixtavik.bjcast.view.BoxDialog;
import com.ixtavik.bjcast.view.listitem.BaseListItem;
import com.ixtavik.bjcast.view.listitem.model.ContainerTable;
import com.ixtavik.bjcast.view.listitem.model.ListItemModel;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.stubs.ShadowAirplayModule;
import com.ixtavik.stubs.ShadowBJCastModule;
import com.ixtavik.stubs.ShadowDlnaMediaRenderEgine;
import com.ixtavik.stubs.UpdateServer;
import com.ixtavik.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows, Advance, About, Licence, web page, dialogs, update check, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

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
        // The update server is stopped after every test, including ones that never started it.
        UpdateServer.shutdown();
    }

    /** Behind the licence check, the launcher's settings button, as a user reaches the list. */
    private SettingsActivity openSettings() {
        // The modules are started behind the check first, so changes made in settings have modules
        // to reach.
        device.startBehindLicence(true, true, true);
        device.launch(MainActivity.class).findViewById(R.id.btn_main_settings).performClick();
        device.pump();
        return device.activity(SettingsActivity.class);
    }

    private static BaseListItem row(ListItemActivity screen, ListItemModel model) {
        // Rows sit in llContainer in the order of the table's models, so a model's index in
        // getModels() is its row's child position.
        return (BaseListItem) screen.llContainer.getChildAt(Arrays.asList(screen.table.getModels()).indexOf(model));
    }

    private Dialog clickRow(ListItemActivity screen, ListItemModel model) {
        row(screen, model).parent().performClick();
        device.pump();
        // The most recently created dialog is the one the row opened; callers whose row opens a
        // screen instead ignore it.
        return ShadowDialog.getLatestDialog();
    }

    private void enter(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_dialog_edit)).setText(text);
        // Confirm, then pump so whatever the confirm queued has run before the caller checks the
        // result.
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        device.pump();
    }

    private String choose(ListItemActivity screen, ListItemModel model, int which) {
        ListView list = clickRow(screen, model).findViewById(R.id.lv_dialog_choice);
        // Clicks the item at position which, with which also used as its id and no item view.
        list.performItemClick(null, which, which);
        device.pump();
        return ((TextView) row(screen, model).findViewById(R.id.tv_item_value)).getText().toString();
    }

    @Test
    public void renamingThroughTheDialogReachesTheModules() {
        SettingsActivity settings = openSettings();
        String old = params.getDeviceName(ctx);
        Dialog dialog = clickRow(settings, ListItemModel.DeviceName);
        assertEquals(old, ((EditText) dialog.findViewById(R.id.et_dialog_edit)).getText().toString());
        // A lone space is refused: the name is unchanged and no renamed toast appears.
        enter(dialog, " ");
        assertEquals(old, params.getDeviceName(ctx));
        assertFalse(device.toasts().contains(ctx.getString(R.string.d_name_modified)));

        enter(clickRow(settings, ListItemModel.DeviceName), "Living Room 2"); // ten characters at most
        // "Living Room 2" has 13 characters; the stored name keeps the first ten, and the modules
        // get that cut name too.
        assertEquals("Living Roo", params.getDeviceName(ctx));
        assertTrue(device.toasts().contains(ctx.getString(R.string.d_name_modified)));
        device.waitFor(5000, () -> "Living Roo".equals(ShadowAirplayModule.name())
                && "Living Roo".equals(ShadowBJCastModule.getProps().getProperty("device_name")));
    }

    @Test
    public void whitelistTimeoutReachesBothModulesInSeconds() {
        SettingsActivity settings = openSettings();
        enter(clickRow(settings, ListItemModel.WhiteListTimeout), "3");
        assertEquals(3, params.getWhitelistTimeout(ctx));
        // The stored value stays 3 while both modules get 3 × 60 = 180 seconds, the DLNA one as
        // the text of its whiteip_timeout_sec property.
        assertEquals(180, ShadowAirplayModule.whitelistTimeoutSec());
        assertEquals("180", ShadowDlnaMediaRenderEgine.prop("whiteip_timeout_sec"));
    }

    @Test
    public void networkAndPlayerChoicesAreStoredAndShown() {
        SettingsActivity settings = openSettings();
        // Each pick shows the array entry at that position on its row and stores the position
        // itself, 1 for both.
        assertEquals(ctx.getResources().getStringArray(R.array.network_set)[1], choose(settings, ListItemModel.Network, 1));
        assertEquals(ctx.getResources().getStringArray(R.array.player_set)[1], choose(settings, ListItemModel.Player, 1));
        assertEquals(1, params.getNetworkMode(ctx));
        assertEquals(1, params.getPlayer(ctx));
    }

    @Test
    public void aRowViewShownAgainAtAnotherPositionSelectsThatPosition() {
        SettingsActivity settings = openSettings();
        ListView list = clickRow(settings, ListItemModel.Player).findViewById(R.id.lv_dialog_choice);
        // the list hands a row made for the first choice back to show the second, as on scrolling
        View row = list.getAdapter().getView(0, null, list);
        // The row built for position 0 is rebound to position 1; clicking it must store 1, not the
        // 0 it was first made for.
        list.getAdapter().getView(1, row, list).performClick();
        device.pump();
        assertEquals(1, params.getPlayer(ctx));
    }

    @Test
    public void aboutAndLicenceShowTheStoredValues() {
        SettingsActivity settings = openSettings();
        // The values are set after settings opened; About and Licence must show them when they are
        // opened afterwards.
        params.setLicenseStatus(ctx, "Licensed here");
        params.setDeadLine(ctx, "2031-12-31");
        params.setMacAddress(ctx, "AA:BB:CC:00:11:22");

        clickRow(settings, ListItemModel.About);
        String about = Device.screenText(device.activity(AboutActivity.class));
        assertTrue(about, about.contains(PackageUtil.getInstance().getVersionName()));
        assertTrue(about, about.contains(params.getDeviceName(ctx)));
        assertTrue(about, about.contains(params.getDeviceId()));

        clickRow(settings, ListItemModel.License);
        String licence = Device.screenText(device.activity(LicenseActivity.class));
        assertTrue(licence, licence.contains("Licensed here") && licence.contains("2031-12-31")
                && licence.contains("AA:BB:CC:00:11:22"));
    }

    @Test
    public void advanceStoresTheCacheChoiceForTheBJCastModule() {
        // as SettingsActivity's Advance row opens it
        Intent intent = new Intent(ctx, AdvanceActivity.class).putExtra(ListItemActivity.Arg_Table_Key, ContainerTable.Advance);
        AdvanceActivity advance = Robolectric.buildActivity(AdvanceActivity.class, intent).setup().get();
        assertEquals(ctx.getResources().getStringArray(R.array.cache_set)[2], choose(advance, ListItemModel.Cache, 2));
        assertEquals("2", params.getCacheSize(ctx));
        // The BJCast module is started after the choice, with only the first flag set, and gets
        // the stored value as its buffer_size property.
        device.startBehindLicence(true, false, false);
        assertEquals("2", ShadowBJCastModule.getProps().getProperty("buffer_size"));
    }

    @Test
    public void updateCheckShowsEachOfItsResults() throws Exception {
        SettingsActivity settings = openSettings();
        UpdateServer server = UpdateServer.launch();
        // The server offers a version code one above the installed one, named 9.9.9 with its
        // notes, so the check must report an update.
        server.putVersion(ctx.getPackageName(), PackageUtil.getInstance().getVersionCode() + 1, "9.9.9", "Faster casting");
        clickRow(settings, ListItemModel.CheckUpdate);
        device.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's title is the update_new_version text formatted with the offered name, and
        // its message is the notes.
        assertEquals(ctx.getString(R.string.update_new_version, "9.9.9"), shadowOf(dialog).getTitle().toString());
        assertEquals("Faster casting", shadowOf(dialog).getMessage().toString());

        // An offer equal to the installed version code gives the up-to-date toast instead.
        server.putVersion(ctx.getPackageName(), PackageUtil.getInstance().getVersionCode(), "1.0.0", "");
        clickRow(settings, ListItemModel.CheckUpdate);
        device.waitFor(5000, () -> device.toasts().contains(ctx.getString(R.string.update_newest)));

        // With the server down the check gets no answer and must show the failure toast.
        UpdateServer.shutdown();
        clickRow(settings, ListItemModel.CheckUpdate);
        device.waitFor(5000, () -> device.toasts().contains(ctx.getString(R.string.update_failed)));
    }

    @Test
    public void webScreenLoadsItsUrl() {
        // Robolectric's WebView records the requested URL rather than fetching it, so nothing need
        // answer at this address.
        String url = "http://127.0.0.1:18080/help";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(ctx, WebActivity.class).putExtra(WebActivity.Extra_Web_Url, url)).setup().get();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        // The progress dialog stays up until the chrome client reports 100 percent, which
        // dismisses it and hides the progress bar.
        assertTrue(web.progressDialog.isShowing());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertFalse(web.progressDialog.isShowing());
        assertEquals(View.GONE, web.progressBar.getVisibility());
    }

    @Test
    public void languageSwitchChangesAShownString() {
        // Without a licence the display screen's watermark holds the trial text, and its language
        // shows which resources are in force.
        BJCastSdk.getInstance().initSdkNoLicense(ctx);
        // change(false) gives the Chinese text and change(true) the English one; the screen is
        // looked up again after each switch.
        new ChangeLan(ctx).change(false);
        device.pump();
        TextView watermark = device.activity(CastDisplayActivity.class).findViewById(R.id.watermark);
        assertEquals("试用版", watermark.getText().toString());

        new ChangeLan(ctx).change(true);
        device.pump();
        watermark = device.activity(CastDisplayActivity.class).findViewById(R.id.watermark);
        assertEquals("Trial version", watermark.getText().toString());
    }

    @Test
    public void emptyHintAndInterceptorKeepTheDialogOpen() {
        List<String> confirmed = new ArrayList<>();
        // The dialog toasts the empty hint for blank input, lets the interceptor refuse text
        // longer than four characters, and gives accepted text to the listener.
        BoxDialog dialog = new BoxDialog.Builder(device.launch(LicenseActivity.class)).setEditEnable(true)
                .setEmptyHint("Enter a name").setEditInterceptor(text -> text.length() <= 4)
                .setEditListener(confirmed::add).create();
        dialog.show();
        // Two spaces count as empty: the hint is toasted and the dialog stays open.
        enter(dialog, "  ");
        assertTrue(dialog.isShowing());
        assertTrue(device.toasts().contains("Enter a name"));
        // Kitchen has seven characters, so the interceptor refuses it; the dialog stays open and
        // the listener is not called.
        enter(dialog, "Kitchen");
        assertTrue(dialog.isShowing());
        assertTrue(confirmed.isEmpty());
        // " Den " is trimmed to "Den", three characters, so it passes, the dialog closes and the
        // listener gets the trimmed text.
        enter(dialog, " Den ");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Den"), confirmed);
    }
}
