/*
 * Serves a small HTTP endpoint that whitelists the caller's IP for casting. A request to the root
 * or /redirect sends the remote address to CastManager's DLNA and AirPlay modules and sets
 * MainActivity.sweep. The boolean from the AirPlay update then picks the outcome: either a
 * DisplayEvent is posted on EventBus and a page with an embedded success image is returned, or the
 * not-found page is returned. /favicon.ico gets a plain text reply, and every other path gets the
 * not-found page. The success image is decoded from a mipmap resource, compressed to PNG and
 * inlined as a base64 data URI.
 */
package com.ixtavik.bjcast.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.activity.MainActivity;
import com.ixtavik.bjcast.event.DisplayEvent;
import com.ixtavik.bjcastsdk.BJCastSdk;
import com.ixtavik.cbox.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;

public class HTTPServer extends NanoHTTPD {

    private static final String TAG = HTTPServer.class.getSimpleName();

    /**
     * Holds the last DisplayEvent posted; it is replaced on every whitelisting request.
     */
    private DisplayEvent displayEvent;

    public HTTPServer(int port) {
        super(port);
    }

    public HTTPServer(String host, int port) {
        super(host, port);
    }

    /**
     * Called by NanoHTTPD for each request. The switch matches the URI exactly, and NanoHTTPD
     * keeps the query string out of getUri, so "/?a=1" still lands on the whitelist branch.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Response response = null;
        String browser = session.getHeaders().get("user-agent");
        String requestedUrl = session.getUri();
        switch (requestedUrl) {
            case "/redirect":
            case "":
            case "/":
                //处理白名单(IP)
                CastManager.getMgr().getDlnaMediaRenderModule().updateProp("cast_whiteip", session.getRemoteIpAddress());
                boolean resultOfAirPlay = CastManager.getMgr().getAirplayModule().updateProp("cast_whiteip", session.getRemoteIpAddress());
                // Set before the result check, so it is set on both outcomes.
                MainActivity.sweep = true;
                // A false result from the AirPlay update posts the display event and returns the
                // image page; true returns the not-found page.
                if (!resultOfAirPlay) {
                    Log.i(TAG, "Update whitelist success, IP:" + session.getRemoteIpAddress());
                    //通过EventBus发送显示事件
                    displayEvent = new DisplayEvent(true);
                    EventBus.getDefault().post(displayEvent);
                    response = response202();
                } else {
                    Log.i(TAG, "Update whitelist failed, IP:" + session.getRemoteIpAddress());
                    response = response404(session);
                }
                break;
            case "/favicon.ico":
                response = newFixedLengthResponse("no icon");
                break;
            default:
                response = this.response404(session);
                break;
        }
        return response;
    }

    /**
     * newFixedLengthResponse(String) sends status 200 as text/html. The image is decoded,
     * compressed and encoded again on every call.
     */
    public Response response202() {
        String html = "<!DOCTYPER html>" +
                "<html>" +
                "<body>" +
                "<div align='center'><image style='width:auto;height:100%' src='" + encodeToBase64(getBytesFromBitmap(getBitmapFromResource(R.mipmap.success))) + "' /></div>" +
                "</body>" +
                "</html>";
        return newFixedLengthResponse(html);
    }

    public Response responseWeiXin() {
        String html = "<!DOCTYPER html>" +
                "<html>" +
                "<body>" +
                "<div align='center'><h1>" + "绑定成功" + "</h1></div>" +
                "</body>" +
                "</html>";
        return newFixedLengthResponse(html);
    }

    /**
     * The requested URI is inserted into the body as it stands. The status is still 200, because
     * the same String overload is used.
     */
    public Response response404(IHTTPSession session) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");
        builder.append("<body>");
        builder.append("404 -- Sorry, Can't Found " + session.getUri() + " !");
        builder.append("</body>");
        builder.append("</html>");
        return newFixedLengthResponse(builder.toString());
    }

    /**
     * 简单方法，直接从资源ID获取bitmap
     *
     * @param resId bitmap资源ID
     * @return bitmap对象
     */
    private Bitmap getBitmapFromResource(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and no alpha, so any transparency in the resource is
        // lost before PNG encoding.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // Resources come from the BJCastSdk singleton's context, so the SDK must be initialised
        // before the first request reaches this path.
        return BitmapFactory.decodeResource(BJCastSdk.getInstance().getContext().getResources(), resId, opt);
    }

    /**
     * 简单将图片bitmap转为byte
     *
     * @param bitmap bitmap对象
     * @return 字节数组
     */
    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * 将字节数组转为base64格式字符串
     *
     * @param bytes 字节数组
     * @return base64格式字符串
     */
    private String encodeToBase64(byte[] bytes) {
        // The prefix declares PNG to match the compress format above. Base64.DEFAULT wraps the
        // output with line breaks.
        return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
