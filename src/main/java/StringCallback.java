/**
 * Receives one String result through a single callback method.
 */
public interface StringCallback {
	void onResult(String result);

}
