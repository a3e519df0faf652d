package com.ixtavik.bj60Box.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bjcast.event.ShowUpdateDialogEvent;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.bjcastsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every screen: onCreate sets layoutId() as the content and then calls initViews(). The screen is
 * on the EventBus while it is started, so the @Subscribe methods of it and its subclasses receive
 * events only while it is shown.
 */
public abstract class BaseActivity extends Activity {

    // Field initialisers of this class run before those of a subclass, so a subclass may use
    // bjSdk in its own field initialisers.
    protected BJCastSdk bjSdk = BJCastSdk.getInstance();
    protected BJCastParams bjParams = BJCastParams.getInstance();

    protected abstract int layoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        // Empty text is posted too (a module init that succeeded); it shows nothing.
        if (!TextUtils.isEmpty(event.info)) {
            Toast.makeText(this, event.info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The update check's result, shown only by the screen that asked for it: 0 the new version's
     * name and notes, 1 already the newest, 2 the check failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowUpdateDialogEvent(ShowUpdateDialogEvent event) {
        if (event.getContext() != this) {
            return;
        }
        if (event.getStatus() == 0) {
            JsonNode data = event.getJsonNode();
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.update_new_version, data.path("versionName").asText()))
                    .setMessage(data.path("releaseNotes").asText())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(this, event.getStatus() == 1 ? R.string.update_newest : R.string.update_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
