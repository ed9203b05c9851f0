/**
 * Stand-in for the 3D transitions (swing in, cube, rotate, fly in), which need M3G (JSR 184), a
 * device API this host lacks (DeviceInfo.supportsTransitions() is false here): each one fades.
 */
public final class Transitions {
	private Transitions() {
	}

	/**
	 * reverse has no effect; every method here returns ItemFactory.createDefault's page for the
	 * duration.
	 */
	public static Page createSwingIn(int duration, boolean reverse) {
		return ItemFactory.createDefault(duration);
	}

	public static Page createCube(int duration, boolean reverse) {
		return ItemFactory.createDefault(duration);
	}

	public static Page createRotate(int duration, boolean reverse) {
		return ItemFactory.createDefault(duration);
	}

	/**
	 * Same as the others: createDefault with the given duration.
	 */
	public static Page createFlyIn(int duration) {
		return ItemFactory.createDefault(duration);
	}
}
