/**
 * Helper holding an int value and a four-slot array.
 */
final class IntTuple {
	int tag;
	/**
	 * Starts with four zeros. The array reference itself can be replaced.
	 */
	int[] slots = new int[4];
}
