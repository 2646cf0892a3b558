/*
 * Stand-in for the GameSir pad SDK's Bluetooth event callbacks (com.xj.gamesir.sdk.bluetooth.BluetoothEventListener):
 * the pad is a device and its SDK is not rebuilt. Only the callbacks BluetoothBroadcastReceiver makes.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothEventListener {
    void onSearchStart();

    void onDeviceFound(BluetoothDevice device);

    void onSearchOver();

    void onBondedSuccess(BluetoothDevice device);

    void onBondedFaild(BluetoothDevice device);

    void onUnBonded(BluetoothDevice device);

    void onHidConnected(BluetoothDevice device);

    void onHidDisConnected(BluetoothDevice device);

    void onSPPConnected(BluetoothDevice device);

    void onSPPDisConnected(BluetoothDevice device);
}
