/*
 * Checks, under Robolectric, which listener callbacks and log lines BluetoothBroadcastReceiver
 * produces for each broadcast it is registered for. Before each test, register() hooks a receiver
 * to a listener that records every callback in calls as "<event> <address>". The tests then send
 * broadcasts that all carry the same device, pad, and compare calls and the FloatWindowStatus and
 * UsbConnectionManager log lines with fixed expected lists. send drains the main looper after
 * every broadcast, so callbacks and log lines come out in the order the broadcasts were sent.
 * register() also resets the static BLE flag and the captured log, which would otherwise carry
 * over between tests.
 */
package com.xj.gamesir.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.xj.gamesir.floatwindow.FloatWindowStatus;
import com.xj.gamesir.sdk.bluetooth.BluetoothEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothBroadcastReceiverTest {
	/**
	 * The filter is built from this list, so an action left out here never reaches the receiver
	 * and its expected entries would be missing. The quoted names are plain action strings and
	 * must match the sent ones exactly.
	 */
	private static final String[] ACTIONS = {BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.ACTION_DISCOVERY_STARTED,
			BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothDevice.ACTION_BOND_STATE_CHANGED,
			BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED, "ACTION_SPP_CONNECTED",
			"ACTION_SPP_DISCONNECTED", UsbManager.ACTION_USB_DEVICE_ATTACHED, UsbManager.ACTION_USB_DEVICE_DETACHED,
			"ACTION_BLE_CONNECTED", "ACTION_BLE_DISCONNECTED", "ACTION_BLE_SCAN_START", "ACTION_BLE_SCAN_STOP"};

	/**
	 * Filled in arrival order; the assertions compare the whole list, so an extra, missing or
	 * reordered callback fails the test.
	 */
	private final List<String> calls = new ArrayList<>();
	private Context context;
	private BluetoothDevice pad;

	@Before
	public void register() {
		context = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS)
			filter.addAction(action);
		// The callbacks record only the event and the device address, so the expected strings
		// depend on pad's address and not on its name.
		context.registerReceiver(new BluetoothBroadcastReceiver(new BluetoothEventListener() {
			public void onSearchStart() { calls.add("searchStart"); }
			public void onDeviceFound(BluetoothDevice d) { calls.add("found " + d.getAddress()); }
			public void onSearchOver() { calls.add("searchOver"); }
			public void onBondedSuccess(BluetoothDevice d) { calls.add("bonded " + d.getAddress()); }
			public void onBondedFaild(BluetoothDevice d) { calls.add("bondFailed " + d.getAddress()); }
			public void onUnBonded(BluetoothDevice d) { calls.add("unbonded " + d.getAddress()); }
			public void onHidConnected(BluetoothDevice d) { calls.add("hid " + d.getAddress()); }
			public void onHidDisConnected(BluetoothDevice d) { calls.add("hidGone " + d.getAddress()); }
			public void onSPPConnected(BluetoothDevice d) { calls.add("spp " + d.getAddress()); }
			public void onSPPDisConnected(BluetoothDevice d) { calls.add("sppGone " + d.getAddress()); }
		}), filter, Context.RECEIVER_EXPORTED);
		// Every intent from send carries this device as EXTRA_DEVICE, which is where the address
		// in each expected entry comes from. The name is set so that messages built from the
		// device can include it.
		pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pad).setName("Pad-G3");
		// bleConnected is static and outlives a test, so it is reset here; the log is cleared so
		// that windowLog and the UsbConnectionManager count see only lines from the current test.
		FloatWindowStatus.bleConnected = false;
		ShadowLog.clear();
	}

	/**
	 * extras holds name/value pairs, for example (EXTRA_PREVIOUS_BOND_STATE, BOND_BONDING,
	 * EXTRA_BOND_STATE, BOND_BONDED), which becomes two int extras. An odd count throws
	 * ArrayIndexOutOfBoundsException, and a value that is neither Integer nor String throws
	 * ClassCastException.
	 */
	private void send(String action, Object... extras) {
		Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, pad);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		context.sendBroadcast(intent);
		// sendBroadcast only queues delivery on the main looper; idling it runs the receiver now,
		// so each send is fully handled before the next one starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the message text is kept, in logging order, so the assertion compares exact messages.
	 */
	private static List<String> windowLog() {
		return ShadowLog.getLogsForTag("FloatWindowStatus").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void padEventsReachListenerAndFloatWindow() {
		// Each system Bluetooth action maps to exactly one listener call; a bond change from
		// BONDING to BONDED is reported as "bonded".
		send(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		send(BluetoothDevice.ACTION_FOUND);
		send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING,
				BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		send("ACTION_SPP_CONNECTED");
		send("ACTION_SPP_DISCONNECTED");
		assertEquals(Arrays.asList("searchStart", "found 00:11:22:33:44:55", "searchOver", "bonded 00:11:22:33:44:55",
				"hid 00:11:22:33:44:55", "hidGone 00:11:22:33:44:55", "spp 00:11:22:33:44:55", "sppGone 00:11:22:33:44:55"), calls);

		// The BLE and USB actions are checked only through the log lines they produce; calls is
		// not compared again after this point.
		send("ACTION_BLE_SCAN_START");
		send("ACTION_BLE_CONNECTED", "BLE_DEVICE_NAME", "Pad-G3");
		send(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		send("ACTION_BLE_SCAN_STOP");
		send("ACTION_BLE_DISCONNECTED", "BLE_DEVICE_NAME", "Pad-G3");
		send(UsbManager.ACTION_USB_DEVICE_DETACHED);
		send("ACTION_BLE_SCAN_STOP");
		// Scan start and scan stop each give one status line, and each connect or disconnect gives
		// a status line followed by an update line. The first ACTION_BLE_SCAN_STOP, sent while BLE
		// is connected, logs nothing, so only the second one shows up as the last line.
		assertEquals(Arrays.asList("status: 正在搜索GCM设备...",
				"status: Pad-G3 GCM模式连接成功", "update: [断开] Pad-G3 GCM模式连接成功",
				"status: Pad-G3 已连接", "update: [断开] Pad-G3 已连接",
				"status: Pad-G3 GCM模式断开连接", "update: [连接] Pad-G3 GCM模式断开连接",
				"status: Pad-G3 断开连接", "update: [连接] Pad-G3 断开连接",
				"status: 搜索GCM设备结束"), windowLog());
		// Exactly two lines, one each for the USB attach and detach; any other line under this tag
		// would fail the test.
		assertEquals(2, ShadowLog.getLogsForTag("UsbConnectionManager").size());
	}

	@Test
	public void bondTransitionsAndUnnamedDevices() {
		// Going from BONDING to NONE is reported as bondFailed.
		send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING,
				BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		// Going from BONDED to NONE is reported as unbonded.
		send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED,
				BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		// Going from NONE to BONDING gives no callback, as the final list shows.
		send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE,
				BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING);
		// With the name cleared, the same BONDING to BONDED change that gave "bonded" in the other
		// test gives no callback.
		shadowOf(pad).setName(null);
		send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING,
				BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		// The adapter turning on reaches no listener method, so the list ends with the two unbond
		// events.
		send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
		assertEquals(Arrays.asList("bondFailed 00:11:22:33:44:55", "unbonded 00:11:22:33:44:55"), calls);
	}
}
