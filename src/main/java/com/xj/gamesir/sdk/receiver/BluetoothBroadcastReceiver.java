/*
 * Turns system Bluetooth and USB broadcasts, plus app-defined SPP and BLE actions, into calls on
 * one BluetoothEventListener or into updates of the shared static FloatWindowStatus. Classic
 * discovery, bonding, ACL and SPP events go to the listener along with the BluetoothDevice taken
 * from the intent. USB attach and detach, and the BLE actions, write FloatWindowStatus fields and
 * then call showStatus and, for connection changes, update. Each broadcast matches at most one
 * branch of the else-if chain, and actions that match none are ignored.
 */
package com.xj.gamesir.sdk.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.xj.gamesir.floatwindow.FloatWindowStatus;
import com.xj.gamesir.sdk.bluetooth.BluetoothEventListener;
import com.xj.gamesir.sdk.bluetooth.UsbConnectionManager;

/**
 * 蓝牙广播接收器
 */

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives every classic Bluetooth callback. It is public, so it can be replaced after
     * construction.
     */
    public BluetoothEventListener listener;

    public BluetoothBroadcastReceiver(BluetoothEventListener listener) {
        this.listener =  listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both extras are read up front for every action. state is -1 when the intent has no
        // EXTRA_STATE, and device is null for broadcasts without EXTRA_DEVICE, such as discovery
        // start and finish.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // STATE_ON here, and STATE_OFF further down, are matched only so those adapter changes are
        // consumed with no effect. Other ACTION_STATE_CHANGED values, such as the turning-on and
        // turning-off states, fall through every branch.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && state == BluetoothAdapter.STATE_ON) {//bluetooth turned on, nothing to do
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {//start searching
            if (listener != null) {
                listener.onSearchStart();
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {//found device
            if (device != null && listener != null) {
                listener.onDeviceFound( device);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//search over
            if (listener != null) {
                listener.onSearchOver();
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {//Binding device status changes
            // Both bond extras default to BOND_NONE, so an intent missing either extra matches
            // none of the three transitions below.
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            final int oldbondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);

            if (device != null && device.getName() != null) {

                // Only three transitions are reported: BONDING to BONDED as success, BONDING to
                // NONE as failure, and BONDED to NONE as unbonding. Any other transition, for
                // example NONE to BONDING, is ignored, and devices that report no name are skipped
                // entirely.
                if (bondState == BluetoothDevice.BOND_BONDED && oldbondState == BluetoothDevice.BOND_BONDING)
                    listener.onBondedSuccess(device);

                else if (bondState == BluetoothDevice.BOND_NONE && oldbondState == BluetoothDevice.BOND_BONDING)
                    listener.onBondedFaild(device);

                else if (bondState == BluetoothDevice.BOND_NONE && oldbondState == BluetoothDevice.BOND_BONDED)
                    listener.onUnBonded(device);

            }


        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {//连接器件
           if (device != null){
               // ACL link changes are reported as HID connections for any remote device, with no
               // filtering by profile.
               listener.onHidConnected(device);
           }

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {//断开连接
           if (device != null){
               listener.onHidDisConnected(device);
           }


        }  else if ("ACTION_SPP_CONNECTED".equals(action)) {//连接器件
            // The SPP actions are app-defined strings, so this device is only present if whoever
            // sends the broadcast puts it under BluetoothDevice.EXTRA_DEVICE.
            if (device != null){
                listener.onSPPConnected(device);
            }

        } else if ("ACTION_SPP_DISCONNECTED".equals(action)) {//断开连接
            if (device != null){
                listener.onSPPDisConnected(device);
            }

        }else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && state == BluetoothAdapter.STATE_OFF) {//bluetooth turned off, nothing to do
        }
          else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))  //插入USB设备
         {
             // Attach and detach both refresh UsbConnectionManager and then show a message built
             // from the current bleName. That name is whatever the last BLE broadcast stored, and
             // it prints as "null" if none has been stored.
             UsbConnectionManager.refresh(context);
             FloatWindowStatus.showStatus(FloatWindowStatus.bleName+" 已连接");
             FloatWindowStatus.update();
         }else if ( UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
         {
             UsbConnectionManager.refresh(context);
             FloatWindowStatus.showStatus(FloatWindowStatus.bleName+" 断开连接");
             FloatWindowStatus.update();
         }
         else if( "ACTION_BLE_CONNECTED".equals(intent.getAction()) ){
            // bleConnected is set before the status calls, and ACTION_BLE_SCAN_STOP reads it later
            // to decide whether to show its message.
            FloatWindowStatus.bleConnected = true;
            // The name comes from the BLE_DEVICE_NAME extra on both connect and disconnect. If the
            // sender omits it, the field becomes null and the messages show "null".
            FloatWindowStatus.bleName = intent.getStringExtra("BLE_DEVICE_NAME");
            FloatWindowStatus.setStatus("断开");
            FloatWindowStatus.showStatus(FloatWindowStatus.bleName+" GCM模式连接成功");
             FloatWindowStatus.update();

        } else if( "ACTION_BLE_DISCONNECTED".equals(intent.getAction()) ){

            FloatWindowStatus.bleConnected = false;
             FloatWindowStatus.bleName = intent.getStringExtra("BLE_DEVICE_NAME");
            FloatWindowStatus.setStatus("连接");
            FloatWindowStatus.showStatus(FloatWindowStatus.bleName+" GCM模式断开连接");
            FloatWindowStatus.update();
        } else if ("ACTION_BLE_SCAN_START".equals(intent.getAction()) ){
            FloatWindowStatus.showStatus("正在搜索GCM设备...");
        }else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())){
            // The end-of-scan message appears only while no BLE link is up, so it never replaces a
            // connected status.
            if(!FloatWindowStatus.bleConnected) {
                FloatWindowStatus.showStatus("搜索GCM设备结束");
            }
        }






    }
}
