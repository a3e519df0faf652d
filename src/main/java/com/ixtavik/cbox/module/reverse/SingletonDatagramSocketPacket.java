/*
 * Lazily creates one shared UDP socket bound to local port 8186 with a 256 KiB send buffer; if
 * constructing it throws, the trace is printed and null is returned, so a later call tries again.
 */
package com.ixtavik.cbox.module.reverse;

import java.net.DatagramSocket;
import java.net.SocketException;

public class SingletonDatagramSocketPacket {
    private static DatagramSocket instance = null;

    private SingletonDatagramSocketPacket(){}

    public static synchronized DatagramSocket getInstance() {
        if (instance == null) {
            try {
                instance = new DatagramSocket(8186);
                instance.setSendBufferSize(256 * 1024);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
