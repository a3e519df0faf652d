/*
 * Stores and reads the device's display name and a persisted serial number in the private "device"
 * SharedPreferences file, reopening that file on each call through the Context given at
 * construction.
 */
package com.ixtavik.bj60Box.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class DeviceName  {
    Context context;
    public DeviceName(Context c){
        context = c;
    }

    /**
     * commit writes synchronously, so the name is saved before this method returns.
     */
    public void setDeviceName(String deviceName){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPConstant.Device, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SPConstant.Device_Name,deviceName);
        editor.commit();

    }

    public String getDeviceName(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPConstant.Device, Context.MODE_PRIVATE);
        // Null is returned until a name has been stored with setDeviceName.
        String deviceName = sharedPreferences.getString(SPConstant.Device_Name,null);
        return deviceName;
    }
    /**
     * The serial is generated on the first call and the stored value is returned afterwards;
     * nextInt(9999) yields 0 to 9998, so a stored serial never equals the 9999 sentinel and is
     * never regenerated.
     */
    public int getNumber(){
        int number = 9999;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPConstant.Device, Context.MODE_PRIVATE);
        // 9999 marks that no serial number has been stored yet
        if(sharedPreferences.getInt(SPConstant.Device_SN, 9999) == 9999) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Random random = new Random();
            int r_num = random.nextInt(9999);
            editor.putInt(SPConstant.Device_SN, r_num);
            editor.commit();
            number = r_num;
        } else {
            number = sharedPreferences.getInt(SPConstant.Device_SN, 9999);
        }
        return number;
    }
}
