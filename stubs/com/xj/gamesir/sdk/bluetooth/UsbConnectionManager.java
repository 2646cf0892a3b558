/*
 * Stand-in for the GameSir pad SDK's USB connection manager (com.xj.gamesir.sdk.bluetooth.UsbConnectionManager):
 * the pad is a device. refresh() reads the USB devices now attached and logs how many there are.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class UsbConnectionManager {
    public static void refresh(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        int count = manager == null ? 0 : manager.getDeviceList().size();
        Log.i("UsbConnectionManager", "refresh: " + count + " USB device(s)");
    }
}
