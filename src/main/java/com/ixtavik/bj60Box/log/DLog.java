/*
 * Forwards debug, info, warning and error messages to Log with the same tag and with Prefix put in
 * front.
 */
package com.ixtavik.bj60Box.log;

import com.ixtavik.cbox.util.Log;

public class DLog {
    /**
     * Public, mutable and static, so one assignment changes the prefix for every later message
     * from all callers; the empty default leaves messages unchanged.
     */
    public static String Prefix = "";
    public final static void d(String TAG,String msg)
    {
          Log.d(TAG, Prefix + msg);
    }
    public final static void i(String TAG,String msg)
    {
        Log.i(TAG,Prefix + msg);
    }
    public final static void w(String TAG,String msg)
    {
        Log.w(TAG,Prefix + msg);
    }
    public final static void e(String TAG,String msg)
    {
        Log.e(TAG,Prefix + msg);
    }
}
