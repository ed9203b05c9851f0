import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class DeleteImageMenuItem extends MenuItem
{
    private final ImageStore store;

    DeleteImageMenuItem(final ImageStore store, final String s, final Bitmap bitmap)
    {
	super(s, bitmap);
	this.store = store;
    }

    public final void actionPerformed(final ActionEvent actionEvent)
    {
	try
	{
	    // Does nothing when the list is empty or no image is selected.
	    if (ImageStore.getImages(this.store).getComponentCount() == 0 || ImageStore.getSelected(this.store) == null)
	    {
		return;
	    }
	    final String path = (String) ImageStore.getSelected(this.store).getProperty("image");
	    // Opened in read-write mode and deleted before the component is removed, so a failure
	    // leaves the list untouched.
	    final FileConnection fileConnection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
	    try
	    {
		fileConnection.delete();
	    }
	    finally
	    {
		fileConnection.close();
	    }
	    final int index = ImageStore.getImages(this.store).getComponentIndex(ImageStore.getSelected(this.store));
	    ImageStore.getImages(this.store).removeComponent(ImageStore.getSelected(this.store));
	    // Move the focus to the neighbouring image; none is left when the only one was deleted
	    if (index >= ImageStore.getImages(this.store).getComponentCount())
	    {
		if (index > 0)
		{
		    ImageStore.getImages(this.store).getComponentAt(ImageStore.getImages(this.store).getComponentCount() - 1).requestFocus();
		}
	    }
	    else
	    {
		ImageStore.getImages(this.store).getComponentAt(index).requestFocus();
	    }
	    ImageStore.getImages(this.store).revalidate();
	}
	catch (final IOException ioException)
	{
	    ioException.printStackTrace();
	}
    }
}
