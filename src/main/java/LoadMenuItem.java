/**
 * Menu action that does nothing while the store holds no image components, and otherwise starts a
 * LoadTask for this item on a new thread.
 */
final class LoadMenuItem extends MenuItem
{
    private final ImageStore store;

    LoadMenuItem(final ImageStore store, final String s, final Bitmap bitmap)
    {
	super(s, bitmap);
	this.store = store;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
	if (ImageStore.getImages(this.store).getComponentCount() == 0)
	{
	    return;
	}
	new Thread(new LoadTask(this)).start();
    }

    static ImageStore getStore(final LoadMenuItem item)
    {
	return item.store;
    }
}
