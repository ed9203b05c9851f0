import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Decodes each listed image into the thumbnail its cell shows.
 */
final class LoadTask implements Runnable {
    private final LoadMenuItem item;

    LoadTask(LoadMenuItem item) {
        this.item = item;
    }

    public final void run() {
        LayoutPanel images = ImageStore.getImages(LoadMenuItem.getStore(this.item));
        // The count is read on every pass, so a reload during the loop changes where it stops.
        for (int i = 0; i < images.getComponentCount(); i++) {
            ItemView cell = (ItemView) images.getComponentAt(i);
            ImageHolder style = cell.getStyle();
            // The thumbnail is fitted to the cell's content box, which is its size minus the
            // padding.
            Bitmap thumbnail = decode((String) cell.getProperty("image"), cell.getWidth() - style.getPadding(1) - style.getPadding(3),
                    cell.getHeight() - style.getPadding(0) - style.getPadding(2));
            // a file that can't be decoded loses its waiting icon and keeps only its name
            synchronized (DecoderHub.getMonitor()) {
                cell.setIcon(thumbnail);
            }
            images.repaint();
        }
    }

    /**
     * Reads the image file and scales it to fit the given size; progressive JPEGs go through
     * FrameDecoder, other files through MIDP. Null when the file can't be read or decoded.
     */
    static Bitmap decode(String url, int width, int height) {
        try {
            FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
            // The whole file is read into memory; its size is cut to an int.
            byte[] data = new byte[(int) file.fileSize()];
            DataInputStream input = file.openDataInputStream();
            input.readFully(data);
            input.close();
            file.close();
            Bitmap image = FrameDecoder.isProgressive(data) ? FrameDecoder.decode(data)
                    : new Bitmap(Image.createImage(data, 0, data.length));
            // Fits the image to the width and then, if it is too tall, to the height, keeping the
            // aspect ratio. Example: 640x480 into 100x60 gives 100x75, then 80x60. The floors of 1
            // keep the sizes positive.
            int w = Math.max(1, width);
            int h = Math.max(1, image.getHeight() * w / image.getWidth());
            if (h > height) {
                h = Math.max(1, height);
                w = Math.max(1, image.getWidth() * h / image.getHeight());
            }
            return image.scaled(w, h);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
