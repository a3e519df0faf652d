/*
 * Runs a background UDP responder on port 8185 that answers status and discovery requests from
 * casting senders and passes stop and control commands on to the cast manager. Each datagram is
 * decoded as a JSON object whose "cmd" picks the action, and its optional "SenderIp" is mapped to
 * an open MediaChannel through CastManager. Replies go back to the datagram's source address
 * through the same channel. start() and interrupt() set the shared volatile running flag that ends
 * the receive loop, after which the selector and channel are closed.
 */
package com.ixtavik.bj60Box.base;

import android.content.Context;

import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.FullScreenEvent;
import com.ixtavik.bj60Box.util.DataUtil;
import com.ixtavik.bj60Box.util.SharedPreferenceHelper;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryStatusService extends Thread {
    private static final String TAG = "QueryStatusService";
    private Context context;
    /**
     * Volatile so that a value written by interrupt() on another thread is seen by the receive
     * loop.
     */
    private volatile boolean running = true;
    public QueryStatusService(Context context){
        this.context = context;
    }
    @Override
    public synchronized void start() {
        // Setting the flag before super.start() means it is already true when run begins.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        int port = 8185;
        // A datagram longer than MAX_SIZE bytes is cut to the buffer's capacity by receive and the
        // extra bytes are lost.
        int MAX_SIZE = 1024;
        Selector selector = null;
        DatagramChannel datagramChannel = null;
        try {
            DatagramChannel channel=DatagramChannel.open();
            datagramChannel = channel;
            DatagramSocket socket=channel.socket();
            // Non-blocking mode is required before the channel can be registered with a selector;
            // register throws otherwise.
            channel.configureBlocking(false);
            socket.bind(new InetSocketAddress(port));
            Log.d(TAG, "run: QueryStatusService !");
            selector=Selector.open();//Opens a selector
            channel.register(selector, SelectionKey.OP_READ);
        } catch (Exception e) {
            Log.d(TAG, "run: QueryStatusService error!");
            e.printStackTrace();
        }
        while (running){
            try {
                int num = 0;
                // If setup failed, selector stays null, select is skipped and num stays 0, so no
                // datagram is handled.
                if (selector != null){
                    // select blocks until the channel is readable; a thread interrupt makes it
                    // return, so the loop can recheck running.
                    num=selector.select();
                }
                if(num>0){
                    Set keys = selector.selectedKeys();
                    Iterator iter = keys.iterator();
                    while (iter.hasNext()) {
                        SelectionKey sk = (SelectionKey) iter.next();
                        // The selector never removes handled keys from its selected set, so each
                        // key is removed here before it is processed.
                        iter.remove();
                        if (sk.isReadable()) {
                            //allocate a byteBuffer with MAX_SIZE--capacity
                            ByteBuffer rcvbuf = ByteBuffer.allocate(MAX_SIZE);
                            DatagramChannel server = (DatagramChannel) sk.channel();
                            rcvbuf.clear();
                            // sa is the sender's address and is the destination of any reply
                            // below.
                            SocketAddress sa = server.receive(rcvbuf);
                            //flip rcvbuf so the received content can be read
                            rcvbuf.flip();
                            //decode a input buffer sequence of bytes into a sequence of characters and return
                            CharBuffer charBuffer = Charset.defaultCharset().decode(rcvbuf);
                            // Malformed JSON or a missing "cmd" throws JSONException, which the
                            // outer catch logs, so that datagram is dropped and the loop
                            // continues.
                            JSONObject jsonObject = new JSONObject(charBuffer.toString());
                            String cmd = jsonObject.getString("cmd");
                            MediaChannel channel = null;
                            String IP = null;
                            // channel stays null when SenderIp is absent or no open channel
                            // matches it; stop_cast and ctrl_cast then do nothing.
                            if (!jsonObject.isNull("SenderIp")){
                                IP = jsonObject.getString("SenderIp");
                                channel = CastManager.getMgr().queryfromIP(jsonObject.getString("SenderIp"));
                            }
                            Log.i(TAG, "get some :" + cmd + " IP :" + IP);
                            // A cmd value matching no case is ignored without a reply.
                            switch (cmd){
                                case "query_cast_status":
                                    JSONObject query_castJsonObject=new JSONObject();
                                    // status is "1" when the sender has no open channel and "0"
                                    // when it has one; get throws if SenderIp or SessionType is
                                    // missing, so no reply is sent then.
                                    if(null == channel){
                                        query_castJsonObject.put("cmd","query_cast_status_rsp");
                                        query_castJsonObject.put("SenderIp",jsonObject.get("SenderIp"));
                                        query_castJsonObject.put("SessionType",jsonObject.get("SessionType"));
                                        query_castJsonObject.put("status","1");
                                        // ScreenStatus is sent as a string by concatenating
                                        // queryFullstatue's result with "".
                                        query_castJsonObject.put("ScreenStatus",CastManager.getMgr().queryFullstatue(IP) + "");
                                    }else{
                                        query_castJsonObject.put("cmd","query_cast_status_rsp");
                                        query_castJsonObject.put("SenderIp",jsonObject.get("SenderIp"));
                                        query_castJsonObject.put("SessionType",jsonObject.get("SessionType"));
                                        query_castJsonObject.put("status","0");
                                        query_castJsonObject.put("ScreenStatus",CastManager.getMgr().queryFullstatue(IP) + "");
                                    }
                                    //encode a character sequence into a sequence of bytes.
                                    ByteBuffer buffer2=Charset.defaultCharset().encode(query_castJsonObject.toString());
                                    //sending the response to the Client site
                                    server.send(buffer2, sa);
                                    break;
                                case "probe":
                                    JSONObject probe_castJsonObject=new JSONObject();
                                    JSONArray probe_castJsonArray = new JSONArray();
                                    String deviceName = SharedPreferenceHelper.getInstance().getDeviceName(context);
                                    String[] ipAdds = UtilTool.getInstance().checkNetworkConnection(context);
                                    // checkNetworkConnection must return at least two entries,
                                    // otherwise indexing throws and the probe goes unanswered.
                                    String ip = ipAdds[0];
                                    String ip2 = ipAdds[1];
                                    // If only the second address is non-null it is put at index 0,
                                    // so the list has no null gaps and holds zero, one or two
                                    // addresses.
                                    if(ip != null){
                                        probe_castJsonArray.put(0,ip);
                                        if(ip2 != null){
                                            probe_castJsonArray.put(1,ip2);
                                        }
                                    } else if(ip2 != null){
                                        probe_castJsonArray.put(0,ip2);
                                    }
                                    probe_castJsonObject.put("cmd","probe_rsp");
                                    probe_castJsonObject.put("DeviceId",DataUtil.getMacAdds());
                                    probe_castJsonObject.put("DeviceName",deviceName);
                                    int ft = 3;
                                    probe_castJsonObject.put("ft",ft);
                                    probe_castJsonObject.put("DeviceIPList",probe_castJsonArray);
                                    //encode a character sequence into a sequence of bytes.
                                    ByteBuffer buffer_probe=Charset.defaultCharset().encode(probe_castJsonObject.toString());
                                    //sending the response to the Client site
                                    server.send(buffer_probe, sa);
                                    break;
                                case "stop_cast":
                                    if(null != channel) {
                                        // Ends the cast session of the channel found for SenderIp.
                                        CastManager.getMgr().kickout(channel);
                                    }
                                    break;
                                case "ctrl_cast":
                                    if(null != channel) {
                                        // CtrlType must be readable as an int, otherwise getInt
                                        // throws and no event is posted.
                                        EventBus.getDefault().post(new FullScreenEvent(channel.getChannelId(),jsonObject.getInt("CtrlType")));
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closing after the loop ends releases the UDP port.
        try {
            if (selector != null) selector.close();
            if (datagramChannel != null) datagramChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        // The flag is cleared before interrupting, so when select returns the while test already
        // sees false.
        running = false;
        super.interrupt();
    }

    private static final String wlan0AddressMac ="/sys/class/net/wlan0/address";
    private static final int SUPPORT_BJCASTV2_HEARTFLAG         = 0x0001;
    private static final int SUPPORT_BJCASTV2_SUPPORT_MACIFAMEREQ    = 0x0002;
}
