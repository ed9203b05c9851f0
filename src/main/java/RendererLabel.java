/**
 * The label a list renderer returns to draw one row of an ItemList.
 */
public class RendererLabel extends ItemView {
	public RendererLabel() {
		// The cast picks the String constructor; the text is set per row by the renderer.
		super((String) null);
	}
}
