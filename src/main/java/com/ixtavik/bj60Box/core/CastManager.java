/*
 * A singleton hub for a cast receiver that runs up to three protocol modules (BJCast, AirPlay and
 * DLNA). It gets a license key, then builds and starts each enabled module. It tracks live media
 * channels in three concurrent maps: sender IP to channel, sender IP to full-screen status, and
 * channel id to context. It also manages a random PIN and routes kick-outs to the module that owns
 * a channel. Callers are expected to call getMgr, initManager, setEnable, setIsNeedLicense and
 * setUserCode before prepareLicense, because license and module setup read the context, the enable
 * flags and the user code. EventBus delivers rename events and DLNA channel events to it.
 */
package com.ixtavik.bj60Box.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtavik.bj60Box.airplay.imp.AirplayAudioChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayMirrorChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayModuleImp;
import com.ixtavik.bj60Box.airplay.imp.AirplayPicViewChannel;
import com.ixtavik.bj60Box.airplay.imp.AirplayUrlPlayChannel;
import com.ixtavik.bj60Box.base.MediaChannelCtx;
import com.ixtavik.bj60Box.bjcast.imp.BJCastModuleImp;
import com.ixtavik.bj60Box.bjcast.imp.GLScreenRenderChannel;
import com.ixtavik.bj60Box.dlna.DlnaModuleImp;
import com.ixtavik.bj60Box.event.CloseChannelEvent;
import com.ixtavik.bj60Box.event.DlnaVideoChannelEvent;
import com.ixtavik.bj60Box.event.RefreshPinEvent;
import com.ixtavik.bj60Box.event.RenameEvent;
import com.ixtavik.bj60Box.event.ToastEvent;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.PropertiesUtil;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bjcastsdk.BJCastParams;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.cbox.module.AirplayModule;
import com.ixtavik.cbox.module.BJCastModule;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.UserInfo;
import com.ixtavik.cbox.util.Log;
import com.ixtavik.dlna.mediarender.DlnaMediaRenderModule;
import com.ixtavik.licensev3.apply.ApplyLicenseRetInfo;
import com.ixtavik.licensev3.apply.BJLicenseMoudle;
import com.ixtavik.licenseverify.BJLicenseVerifyMoudle;
import com.ixtavik.licenseverify.LicenseVerifyInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CastManager {
    private static final String TAG = CastManager.class.getSimpleName();

    /**
     * The counter hands out 0, 1 and 2 to the three message constants in declaration order, so a
     * constant added below them gets the next number.
     */
    private static int MSG_NO_SEED = 0;
    public static final int MSG_UI_SURFACE_CREATED = MSG_NO_SEED++;
    public static final int MSG_UI_SURFACE_DESTROYED = MSG_NO_SEED++;
    public static final int MSG_VIP_CAN_USE = MSG_NO_SEED++;

    /**
     * One guard per module: a first init failure with -106 clears its flag and triggers one more
     * license application, so a repeat failure does not recurse without end.
     */
    private boolean DLNApass = true;
    private boolean AirPlaypass = true;
    private boolean BJCastpass = true;

    private static CastManager instance = null;
    /**
     * Upper bound on channels whose mask lacks bit 0x2 for isChannelAvailable to still return
     * true; set from the stored screen setting.
     */
    private int screen_count = 0;

    public boolean isVerifyLicense = false;
    private BJCastModule castModule = null;
    private AirplayModule airplayModule = null;
    private DlnaMediaRenderModule dlnaMediaRenderModule = null;
    private boolean IsNeedLicense; //是否需要获取授权


    boolean isBjcastEnable;
    boolean isAirplayEnable;
    boolean isDlnaEnable;
    boolean isBJWcbEnable;

    protected Context context;

    /**
     * Holds four digits while the PIN is enabled and the empty string while it is disabled.
     */
    private String pincode = "";
    private boolean isEnablePin = false;
    private boolean isClickable = true;

    /**
     * Running count of license re-applications across the recursive prepareLicense calls; the
     * limits of 2 and 10 are checked against this total.
     */
    int reLincenseNum = 0;

    /**
     * Returns null when no channel is recorded for the IP.
     */
    public MediaChannel queryfromIP(String IP) {
        return map.get(IP);
    }

    /**
     * Linear scan by reference over all IPs; returns null if the channel is absent, and if one
     * channel sits under several IPs the last match in iteration order wins.
     */
    public String queryfromMediaChannel(MediaChannel channel) {
        String ip = null;
        for (String IP : map.keySet()) {
            if (map.get(IP) == channel) {
                ip = IP;
            }
        }
        return ip;
    }

    /**
     * A null IP is ignored, and a second channel from the same IP replaces the first.
     */
    public void putChannel(MediaChannel mediaChannel, UserInfo userInfo) {
        if (userInfo.ip != null) {
            map.put(userInfo.ip, mediaChannel);
        }
    }

    public void removeChannel(int Channelid) {
        // Full-screen cleanup must run first, because it finds the IP through the IP-to-channel
        // map, and close then removes that entry.
        removeFullScreen(Channelid);
        close(Channelid);
    }

    /**
     * Sender IP to channel, sender IP to full-screen status, and channel id to context; only the
     * id map is used for registration and channel masks.
     */
    private ConcurrentMap<String, MediaChannel> map = new ConcurrentHashMap<>();
    private ConcurrentMap<String, Integer> fullScreen = new ConcurrentHashMap<>();
    private final ConcurrentMap<Integer, MediaChannelCtx> channelCtxMap = new ConcurrentHashMap<>();

    /**
     * Removes only the first IP whose channel carries the given id.
     */
    private void close(int channelID) {
        for (String IP : map.keySet()) {
            if (map.get(IP).getChannelId() == channelID) {
                map.remove(IP);
                break;
            }
        }
    }

    public void setScreen_count(int count) {
        Log.d(TAG, "onConfigurationChanged: " + count);
        screen_count = count;
    }

    /**
     * The stored string maps to the available-channel bound: "1" (also the default) gives 0, "2"
     * gives 1, and anything else gives 3. For example, with "2" a new channel is allowed while at
     * most one existing channel lacks bit 0x2.
     */
    public void initScreen_count() {
        String count = context.getSharedPreferences("device", Context.MODE_PRIVATE)
                .getString("screen_count", "1");
        if (count.equals("1"))
            setScreen_count(0);
        else if (count.equals("2"))
            setScreen_count(1);
        else
            setScreen_count(3);
    }

    /**
     * The status is stored only if the channel is already recorded under an IP.
     */
    public void putFullScreen(Integer status, MediaChannel channel) {
        String ip = queryfromMediaChannel(channel);
        if (ip != null) fullScreen.put(ip, status);
    }

    /**
     * If the id is unknown, the channel and IP come out null, no key equals null, and nothing is
     * removed.
     */
    private void removeFullScreen(int channelId){
        MediaChannel channel = getChannelById(channelId);
        String ip = queryfromMediaChannel(channel);
        for (Map.Entry<String, Integer> entry : fullScreen.entrySet()) {
            if (entry.getKey().equals(ip)) {
                fullScreen.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Returns 0 for an IP with no recorded status.
     */
    public int queryFullstatue(String ip) {
        int status = 0;
        if (!fullScreen.isEmpty()) {
            if (fullScreen.get(ip) != null) {
                status = fullScreen.get(ip);
            }
        }
        return status;
    }

    public BJCastModule getCastModule() {
        return castModule;
    }

    public AirplayModule getAirplayModule() {
        return airplayModule;
    }

    public DlnaMediaRenderModule getDlnaMediaRenderModule() {
        return dlnaMediaRenderModule;
    }

    /**
     * Both lookups return null for an id that is not registered.
     */
    public MediaChannelCtx getChannelCtxById(int channelId) {
        return channelCtxMap.containsKey(channelId) ? channelCtxMap.get(channelId) : null;
    }

    public MediaChannel getChannelById(int channelId) {
        return channelCtxMap.containsKey(channelId) ? channelCtxMap.get(channelId).getChannel() : null;
    }

    /**
     * Static, so ids rise from 0 across the whole process; an id of -1 on a channel means
     * unassigned.
     */
    private static int idSeed = 0;

    private int generateChannelID() {
        return idSeed++;
    }

    /**
     * A channel that already has an id keeps it, and registering an id again replaces its context
     * with a fresh one whose mask starts as the constructor sets it.
     */
    public void registerChannel(MediaChannel channel) {
        if (channel.getChannelId() == -1) {
            int id = generateChannelID();
            channel.setChannelId(id);
        }
        MediaChannelCtx ctx = new MediaChannelCtx(channel);
        channelCtxMap.put(channel.getChannelId(), ctx);
        Log.i(TAG, "registerChannel id = " + channel.getChannelId());
    }

    /**
     * Flags are only OR-ed in, never cleared here. For example, mask 0x2 plus flag 0x8 gives 0xa,
     * which unregisters the channel. The lock on the id map keeps the read, OR and write of one
     * mask together.
     */
    public void updateChannelFlag(int channelId, int flag) {
        Log.d(TAG, "updateChannelFlag id = " + channelId + " flag=" + flag);
        synchronized (channelCtxMap) {
            if (channelCtxMap.containsKey(channelId)) {
                MediaChannelCtx ctx = channelCtxMap.get(channelId);
                if (ctx != null) {
                    int mask = ctx.getChannelMask();
                    int newMask = mask | flag;
                    ctx.setChannelMask(newMask);
                    Log.d(TAG, "updateChannelFlag id = " + channelId + " newMask=" + newMask);
                    // 标志位 0x2 与 0x8 均已置位时注销通道
                    if ((newMask & 0xa) == 0xa) {
                        unregisterChannel(ctx.getChannel());
                    }
                }
            }
        }
    }

    /**
     * Drops only the id entry; the IP map entries stay until removeChannel or close runs.
     */
    public void unregisterChannel(MediaChannel channel) {
        Log.d(TAG, "unregisterChannel id = " + channel.getChannelId());
        channelCtxMap.remove(channel.getChannelId());
    }

    private CastManager() {
        // Registering here lets the @Subscribe methods below receive events; since the instance is
        // a singleton, this happens once.
        EventBus.getDefault().register(this);
    }

    /**
     * The instance is created lazily on the first call.
     */
    public static CastManager getMgr() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    /**
     * Must run before initScreen_count, refreshPin's module updates or prepareLicense, since they
     * read this context.
     */
    public void initManager(Context context) {
        this.context = context;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public boolean isEnablePin() {
        return isEnablePin;
    }

    /**
     * Acts only on a real change: it regenerates or clears the PIN, then posts RefreshPinEvent so
     * listeners can show the new value.
     */
    public void setEnablePin(boolean enablePin) {

        if (this.isEnablePin != enablePin) {
            Log.i("CONF", "setEnablePin: " + enablePin);
            this.isEnablePin = enablePin;
            refreshPin();
            EventBus.getDefault().post(new RefreshPinEvent());
        }
    }

    /**
     * Each digit is nextInt() % 10, which lies in -9..9 and is flipped to 0..9. Appending to a
     * string keeps leading zeros, so "0371" is possible.
     */
    public void refreshPin() {
        if (isEnablePin()) {
            String pincode = "";
            SecureRandom r = new SecureRandom();
            for (int i = 0; i < 4; i++) {
                int n = r.nextInt() % 10;
                if (n < 0) n *= -1;
                pincode += n;
            }
            setPincode(pincode);
        } else {
            setPincode("");
        }

        // new Handler() binds to the calling thread's Looper. After 3000 ms it reads the current
        // PIN, so the latest value reaches the BJCast PIN and the AirPlay password even after
        // quick toggles.
        new Handler().postDelayed(() -> {
            if (isBjcastEnable && CastManager.getMgr().getCastModule() != null) {
                CastManager.getMgr().getCastModule().setPin(CastManager.getMgr().getPincode());
            }
            if (isAirplayEnable && CastManager.getMgr().getAirplayModule() != null) {
                CastManager.getMgr().getAirplayModule().setPassword(CastManager.getMgr().getPincode());
            }
        }, 3000);
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Each registered channel is handed to kickout, which picks the owning module.
     */
    public void kickOutAll() {
        for (MediaChannelCtx value : channelCtxMap.values()) {
            kickout(value.getChannel());
        }
    }

    /**
     * Counts channels whose mask lacks bit 0x2 and compares the count with screen_count; an empty
     * map is always available.
     */
    public boolean isChannelAvailable() {
        if (!channelCtxMap.isEmpty()) {
            int channelAva = 0;
            Set<Integer> keys = channelCtxMap.keySet();
            for (int k : keys) {
                MediaChannelCtx ctx = channelCtxMap.get(k);
                if (ctx != null && (ctx.getChannelMask() & 2) == 0) {
                    channelAva++;
                }
            }
            return (channelAva <= screen_count);
        } else {
            return true;
        }
    }

    public void reqIFrame(MediaChannel channel) {
        // Only GL render channels that are not AirPlay mirror channels get a key-frame request
        // from the BJCast module.
        if (channel instanceof GLScreenRenderChannel && !(channel instanceof AirplayMirrorChannel)) {
            getCastModule().reqIFrame(channel);
        }
    }

    /**
     * With no IP on eth0, eth1 or wlan0, it shows a toast and stops. Without licensing it prepares
     * with an empty key. With a stored key and code not -106 it reuses that key. Otherwise it
     * applies for a new key, and code -106 from a module forces this path. Failed applications
     * sleep 5 seconds and retry recursively, blocking the calling thread.
     */
    public void prepareLicense(String deviceName, int code) throws InterruptedException {
        if (getIP().isEmpty()) {
            Log.i(TAG, "initLicense error: get  IP  failed");
            EventBus.getDefault().post(new ToastEvent(context.getString(R.string.license_failed_net)));
        } else {
            String key = "";
            if (IsNeedLicense) {
                BJLicenseMoudle moudle = BJLicenseMoudle.getInstance();
                StringBuffer errBuf = new StringBuffer();

                if (TextUtils.isEmpty(BJCastParams.getInstance().getBJCastKey(context)) || code == -106) {
                    Log.e(TAG, "prepareLicense: ");

                    String macAdds = DataUtil.getMacAdds();
                    if ("2000".equals("20002")) {
                        macAdds = PropertiesUtil.get("ro.di.stb_sn");
                    }
                    Log.e(TAG, "prepareLicense: " + macAdds);
                    // A null or empty MAC, or the value 02:00:00:00:00:00, aborts with a toast and
                    // makes no license request.
                    if (null == macAdds || macAdds.isEmpty() || "02:00:00:00:00:00".equals(macAdds)) {
                        Log.i(TAG, "initLicense error:  get mac failed");
                        EventBus.getDefault().post(new ToastEvent(context.getString(R.string.license_failed_ID)));
                        return;
                    }
                    // Uses the user code from setUserCode together with the MAC as the device
                    // identity.
                    ApplyLicenseRetInfo info = moudle.applyLicense(mUserCode, macAdds, 0, "");

                    int errorCode = info.getRetcode();

                    if (info.getRetcode() == 0) {
                        key = (info.getLicenseKey());
                        // The new key is saved so a later call with a non -106 code takes the
                        // stored-key branch.
                        BJCastParams.getInstance().setBJCastKey(context, key);
                        Log.i(TAG, "initLicense errorCode :" + errorCode + " : " + key);
                        prepare(context, deviceName, key);
                    } else {
                        key = "BJ_TEST_KEY";
                        EventBus.getDefault().post(new ToastEvent(context.getString(R.string.license_failed) + errorCode));
                        // The general failure status is written first, then replaced by the expiry
                        // text when the code is -702.
                        BJCastParams.getInstance().setLicenseStatus(context, context.getString(R.string.license_failed) + errorCode);

                        if(info.getRetcode() == -702){
                            BJCastParams.getInstance().setLicenseStatus(context,context.getString(R.string.Authorization_expires));
                        }

                        Log.e(TAG, "initLicense limit node errorCode :" + errorCode + " : " + key);

                        if (info.getRetcode() > -711 && info.getRetcode() < -701 || info.getRetcode() == -106) {//-710 ~ -702 或 -106：最多再申请两次

                            // The counter rises before the check, so this branch re-applies at
                            // counts 1 and 2; the other branch goes up to 10. Both share one
                            // counter, so earlier failures use up later retries.
                            Thread.sleep(5000);
                            reLincenseNum++;

                            prepareLicenseInfo(key);

                            if (reLincenseNum <= 2) {
                                prepareLicense(deviceName, code);
                            }

                        } else {//其他错误 重新尝试申请，最多十次
                            Thread.sleep(5000);
                            reLincenseNum++;
                            if (reLincenseNum <= 10) {
                                prepareLicense(deviceName, code);
                            }
                        }
                    }
                } else {
                    key = BJCastParams.getInstance().getBJCastKey(context);
                    prepare(context, deviceName, key);
                }
            } else {
                prepare(context, deviceName, key);
            }
        }
    }

    /**
     * The success status is set before any module starts. Enabled modules start in the order
     * BJCast, AirPlay, DLNA. A module failing with -106 can re-enter prepareLicense and then
     * prepare, which the per-module pass flags limit to once each.
     */
    private void prepare(Context context, String deviceName, String key) throws InterruptedException {
        BJCastParams.getInstance().setLicenseStatus(context, context.getString(R.string.license_success));
        if (isBjcastEnable) {
            CastManager.getMgr().prepareBJCastModule(context, deviceName, key);
        }

        if (isAirplayEnable) {
            CastManager.getMgr().prepareAirplayModule(context, deviceName, key);
        }

        if (isDlnaEnable) {
            CastManager.getMgr().prepareDlnaMediaRender(context, deviceName, key);
        }

        prepareLicenseInfo(key);
    }

    /**
     * 检查wifi是否开启
     */
    private boolean checkWifiIsEnable(Context context) {
        boolean isEnable = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            isEnable = wifiManager.isWifiEnabled();
        }
        return isEnable;
    }

    /**
     * Copies the key's deadline and licensed device id into the params; any exception is printed
     * and leaves the stored values unchanged.
     */
    private void prepareLicenseInfo(String key) {
        Log.i(TAG, "prepareLicenseInfo: " + key);
        try {
            BJLicenseVerifyMoudle verifymoudle = BJLicenseVerifyMoudle.getInstance();
            LicenseVerifyInfo licenseVerifyInfo = verifymoudle.getLicenseVerifyInfo(key);

            BJCastParams.getInstance().setDeadLine(context, licenseVerifyInfo.getDeadLine());
            BJCastParams.getInstance().setMacAddress(context, licenseVerifyInfo.getLicensedeviceId());
            Log.i(TAG, "prepareLicenseInfo: " + licenseVerifyInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the BJCast properties: a heartbeat of 3 attempts at interval 3, the device name, a
     * license key only when licensing is on, and a buffer size from preferences defaulting to "0".
     */
    protected void prepareBJCastModule(Context context, String deviceName, String secretKey) throws InterruptedException {
        Properties props = new Properties();
        props.setProperty("support_mac_mbnaul", "0");

        props.setProperty("heartbeat_attemps", "3");
        props.setProperty("heartbeat_interval", "3");

        props.setProperty("device_name", deviceName);
        if (IsNeedLicense) {
            props.setProperty("license_key", secretKey);
        }

        castModule = new BJCastModule();
        castModule.setImp(new BJCastModuleImp());

        SharedPreferences sharedPreferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String buffer = sharedPreferences.getString("buffer_size", "0");
        props.put("buffer_size", buffer);

        // Mode 1 turns discovery on and mode 0 turns it off; any other value leaves the property
        // unset for the module to decide.
        int modeInt = sharedPreferences.getInt("cast_mode_key", 0);
        if (modeInt == 1) {
            props.setProperty("enable_discoverable", "1");
        } else if (modeInt == 0) {
            props.setProperty("enable_discoverable", "0");
        }

        int code = castModule.initModule(context, props);
        // Success sets isVerifyLicense; a failure shows a toast with the code.
        if (code == 0) {
            Log.i(TAG, "BJCastModule init success");
            isVerifyLicense = true;
        } else {
            Log.e(TAG, "BJCastModule init failed" + code);
            EventBus.getDefault().post(new ToastEvent("BJCast " + context.getString(R.string.init_failed) + "，" + code));
            if (code == -106 && BJCastpass) {
                BJCastpass = false;
                prepareLicense(deviceName, code);
            }
        }
    }

    /**
     * Reuses the shared DLNA module instance and gives it a fresh implementation before init; the
     * uuid comes from UtilTool for this context.
     */
    protected void prepareDlnaMediaRender(Context context, String deviceName, String secretKey) throws InterruptedException {
        dlnaMediaRenderModule = DlnaMediaRenderModule.getInstance();
        dlnaMediaRenderModule.setImp(new DlnaModuleImp());

        Properties prop = new Properties();
        prop.put("name", deviceName);
        prop.put("uuid", UtilTool.getInstance().get32UUID(context));
        prop.put("manufacturer", "Acme Co.,Ltd");
        prop.put("manufacturerurl", "https://www.acme.example/");
        prop.put("modeldescription", "Acme Media Renderer Device");
        prop.put("model_name", "Acme MediaRenderer Device");
        prop.put("model_url", "https://www.acme.example/");
        prop.put("enable_cast_whitelist","1");
        if ("2000".equals("20002")) {
            prop.put("license_check_type", "10001");
        }

        // The DLNA key property is named secretkey, while BJCast uses license_key.
        if (IsNeedLicense) {
            prop.put("secretkey", secretKey);
        }

        int code = dlnaMediaRenderModule.init(context, prop);
        if (code == 0) {
            Log.i(TAG, "dlnaMediaRenderModule init success");
        } else {
            Log.d(TAG, "dlnaMediaRenderModule init failed " + code);
            EventBus.getDefault().post(new ToastEvent("Dlna 初始化失败，错误码：" + code));
            if (code == -106 && DLNApass) {
                DLNApass = false;
                prepareLicense(deviceName, code);
            }
        }
    }

    /**
     * Creates a new AirPlay module on every call; max_session_nums follows the configured screen
     * count.
     */
    protected void prepareAirplayModule(Context context, String deviceName, String secretKey) throws InterruptedException {
        airplayModule = new AirplayModule();
        airplayModule.setImp(new AirplayModuleImp());

        Properties paras = new Properties();
        paras.setProperty("disable_mbnaul", "1");
        paras.setProperty("name", deviceName);
        paras.setProperty("framerate", Integer.toString(60));
        paras.setProperty("resolution", Integer.toString(0));
        paras.setProperty("rotation", "0");
        paras.setProperty("enable_spsppsnaul", "0");
        paras.setProperty("max_session_nums", String.valueOf(BJCastParams.getInstance().getScreenCount(context)));

        if (IsNeedLicense) {
            paras.setProperty("secretkey", secretKey);
        }

        // The mode comes from SharedPreferenceHelper rather than the raw preference used for
        // BJCast, but it uses the same mapping of 1 to on and 0 to off.
        int modeInt = SharedPreferenceHelper.getInstance().getAPPMode(context);
        if (modeInt == 1) {
            paras.setProperty("enable_discoverable", "1");
        } else if (modeInt == 0) {
            paras.setProperty("enable_discoverable", "0");
        }

        paras.setProperty("force_republish", "1");
        paras.setProperty("disable_mbnaul", "1");
        paras.setProperty("enable_cast_whitelist","1");

        // Each port is set only when the assets config gives a non-empty value; otherwise the
        // module keeps its own default.
        if (!UtilTool.getAssetsValue(context, "conf.airplay.airplay_port").equals("")){
            paras.setProperty("airplay_port",UtilTool.getAssetsValue(context,"conf.airplay.airplay_port"));
        }
        if (!UtilTool.getAssetsValue(context,"conf.airplay.mirror_port").equals("")){
            paras.setProperty("mirror_port",UtilTool.getAssetsValue(context,"conf.airplay.mirror_port"));
        }
        if (!UtilTool.getAssetsValue(context,"conf.airplay.airtunes_port").equals("")){
            paras.setProperty("airtunes_port",UtilTool.getAssetsValue(context,"conf.airplay.airtunes_port"));
        }
        if ("2000".equals("20002")) {
            paras.setProperty("license_check_type", "10001");
            Log.i(TAG, "20002 license_check_type");
        }

        int code = airplayModule.init(paras);
        if (code == 0) {
            Log.i(TAG, "airplayModule init success");
            EventBus.getDefault().post(new ToastEvent(""));
            isVerifyLicense = true;
        } else {
            Log.e(TAG, "airplayModule init failed" + code);
            EventBus.getDefault().post(new ToastEvent("Airplay 初始化失败，错误码：" + code));
            if (code == -106 && AirPlaypass) {
                AirPlaypass = false;
                prepareLicense(deviceName, code);
            }
        }
    }

    /**
     * Runs on an EventBus background thread; the new name goes to AirPlay and BJCast when they
     * exist, and DLNA is not renamed here.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRenameEvent(RenameEvent e) {
        Log.i("Rename", "onRenameEvent: name:" + e.getName());
        if (airplayModule != null)
            airplayModule.rename(e.getName());
        if (castModule != null)
            castModule.updateProp("device_name", e.getName());
    }

    /**
     * BJCast GL channels go to the BJCast module and the four AirPlay channel types to the AirPlay
     * module. Any other channel, such as a DLNA one, is closed directly and announced with
     * CloseChannelEvent carrying its id.
     */
    public void kickout(MediaChannel channel) {
        if (channel instanceof GLScreenRenderChannel && !(channel instanceof AirplayMirrorChannel)) {
            CastManager.getMgr().getCastModule().kickOut(channel);
        } else if (channel instanceof AirplayMirrorChannel) {
            CastManager.getMgr().getAirplayModule().kickOut(channel);
        } else if (channel instanceof AirplayAudioChannel) {
            CastManager.getMgr().getAirplayModule().kickOut(channel);
        } else if (channel instanceof AirplayPicViewChannel) {
            CastManager.getMgr().getAirplayModule().kickOut(channel);
        } else if (channel instanceof AirplayUrlPlayChannel) {
            CastManager.getMgr().getAirplayModule().kickOut(channel);
        } else {
            channel.close();
            EventBus.getDefault().post(new CloseChannelEvent(channel.getChannelId()));
        }
    }

    /**
     * Delivered on the main thread; it records the DLNA channel under its sender IP and replaces
     * any earlier entry for that IP.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlnaVideoChannelEvent(DlnaVideoChannelEvent event) {
        map.put(event.userInfo.ip, event.mediaChannel);
    }

    public void setUserCode(String mUserCode) {
        this.mUserCode = mUserCode;
    }

    /**
     * prepare and refreshPin read these flags, so they must be set before prepareLicense.
     */
    public void setEnable(boolean isBjcastEnable, boolean isAirplayEnable, boolean isDlnaEnable, boolean isBJWcbEnable) {
        this.isBjcastEnable = isBjcastEnable;
        this.isAirplayEnable = isAirplayEnable;
        this.isDlnaEnable = isDlnaEnable;
        this.isBJWcbEnable = isBJWcbEnable;
    }

    private String mUserCode;

    /**
     * When false, modules start without any key property and no license is applied for.
     */
    public void setIsNeedLicense(boolean isneed) {
        IsNeedLicense = isneed;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Tries eth0, then eth1, then wlan0 and returns the first non-empty IPv4 address. It returns
     * "" when none has one or a SocketException occurs, which prepareLicense treats as no network.
     */
    private String getIP() {
        try {

            String ipAddress = "";

            ipAddress = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("eth0"));
            if (!TextUtils.isEmpty(ipAddress)) return ipAddress;

            ipAddress = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("eth1"));
            if (!TextUtils.isEmpty(ipAddress)) return ipAddress;

            ipAddress = DataUtil.getIP4NetworkInterface(NetworkInterface.getByName("wlan0"));
            if (!TextUtils.isEmpty(ipAddress)) return ipAddress;

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
