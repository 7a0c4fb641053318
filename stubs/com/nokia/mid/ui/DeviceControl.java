/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), which no
 * registry serves. The vibrator is a device: here it does nothing.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
	private DeviceControl() { }

	public static void startVibra(int frequency, long duration) {
	}
}
