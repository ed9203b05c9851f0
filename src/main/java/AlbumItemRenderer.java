/**
 * Shows album rows by reusing one shared label, setting its text to title, a space and subtitle,
 * and its icon. The empty component is a new label that is focused but hidden.
 */
final class AlbumItemRenderer implements Selectable {
	private RendererLabel component = new RendererLabel();

	AlbumItemRenderer(AddressBookScreen screen) {
	}

	public final Item getRendererComponent(ItemList list, Object value,
			int index, boolean selected) {
		component.getStyle().setBgTransparency(0, false);
		// A null value leaves the shared label with whatever text and icon the previous row set.
		if (value != null) {
			AlbumInfo info = (AlbumInfo) value;
			component.setText(info.title + " " + info.subtitle);
			component.setIcon(info.icon);
		}
		return component;
	}

	public final Item getEmptyComponent() {
		RendererLabel defaultRenderer = new RendererLabel();
		defaultRenderer.setFocus(true);
		defaultRenderer.setVisible(false);
		return defaultRenderer;
	}

}
