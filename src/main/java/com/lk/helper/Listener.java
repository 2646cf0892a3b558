/*
 * Holds only the GameListener callback interface for QR-scan results, inside a container class
 * with no members of its own.
 */
package com.lk.helper;

public class Listener {

	// Callbacks of a QR scan started through Scan.startScan
	public interface GameListener {

		// the server reported the scan, or the login/pay that followed it ended
		void onActionFinish();

		// the text read from the QR code (empty when the scan was cancelled)
		void onScanFinish(String scanInfo);
	}
}
