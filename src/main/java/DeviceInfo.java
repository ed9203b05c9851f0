/**
 * What the device supports.
 */
public final class DeviceInfo {
	private DeviceInfo() {
	}

	/** Whether the 3D transitions can run: the device has M3G. */
	public static boolean supportsTransitions() {
		// The property is null on devices without M3G (JSR 184).
		return System.getProperty("microedition.m3g.version") != null;
	}
}
