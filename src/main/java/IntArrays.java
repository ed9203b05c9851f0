/**
 * Groups a count with four int arrays as plain package-private fields.
 */
final class IntArrays {
	int count;
	int[] first;
	int[] second;
	int[] third;
	int[] fourth;
}
