/*
 * Decodes and plays a palette-indexed animation whose later frames can store only changed rows
 * over a base frame. read() parses the stream into base pixels plus AnimationFrame entries with
 * cumulative times. advanceFrame() moves currentIndex forward by elapsed time, paintFrame() draws
 * the frame that index selects, and getDirtyRegion() reports the rows to repaint. scaled() and
 * resize() rebuild every frame at a new size while keeping playback state.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class AnimatedImage extends IndexedImage implements Animated {

    /**
     * Frames after the base image: frames[i] is shown when currentIndex is i + 1, and index 0
     * means the base pixels.
     */
    private AnimationFrame[]  frames;
    private int   currentIndex;
    private long startTime;
    /**
     * Length of a whole cycle in ms, compared with the cumulative frame times; read() forces it to
     * at least 1, so the modulo in advanceFrame never divides by zero.
     */
    private int   frameDuration;
    private boolean loops;

    private AnimatedImage(int width, int height, int[] palette, byte[] data) {
        super(width, height, palette, data);
    }

    public static AnimatedImage read(DataInputStream input) throws IOException {
        int[] palette = new int[input.readByte() & 0xff];
        for(int i = 0; i < palette.length; i++)
            palette[i] = input.readInt();
        int width = input.readShort();
        int height = input.readShort();
        int frameCount = input.readByte() & 0xff;
        if(width < 0 || height < 0 || frameCount < 1)
            throw new IOException("Invalid image header");
        int frameDuration = Math.max(1, input.readInt());
        boolean loops = input.readBoolean();
        byte[] initialFrame = new byte[width * height];
        input.readFully(initialFrame);
        AnimatedImage image = new AnimatedImage(width, height, palette, initialFrame);
        image.frames = new AnimationFrame[frameCount - 1];
        image.frameDuration = frameDuration;
        image.loops = loops;
        byte[] lastFrame = initialFrame;
        int timeCheckpoint = 0;
        Vector changedRows = new Vector();
        Vector changedPixels = new Vector();
        for(int j = 1; j < frameCount; j++) {
            // Each frame stores a delta, and summing gives absolute times; for example, deltas 100
            // and 50 give 100 and 150.
            timeCheckpoint += input.readInt();
            // a full frame replaces the base pixels; otherwise changed rows follow until -1
            if(input.readBoolean()) {
                lastFrame = new byte[width * height];
                input.readFully(lastFrame);
                image.frames[j - 1] = new AnimationFrame(timeCheckpoint, lastFrame);
                // The changed-row lists restart after a full frame, because later deltas apply to
                // the new base.
                changedRows.removeAllElements();
                changedPixels.removeAllElements();
                continue;
            }
            boolean changed = input.readBoolean();
            short id;
            for(id = input.readShort(); id != -1; id = input.readShort()) {
                if(id < 0 || id >= height)
                    throw new IOException("Invalid row index");
                byte[] data = new byte[width];
                input.readFully(data);
                Integer key = new Integer(id);
                int idIndex;
                // A row changed again replaces its earlier entry, so each row appears once with
                // its latest data, ordered by most recent change.
                if((idIndex = changedRows.indexOf(key)) > -1) {
                    changedRows.removeElementAt(idIndex);
                    changedPixels.removeElementAt(idIndex);
                }
                changedRows.addElement(key);
                changedPixels.addElement(data);
            }

            image.frames[j - 1] = new AnimationFrame(timeCheckpoint, lastFrame, changedRows, changedPixels, changed);
        }

        return image;
    }

    /**
     * Returns true only when the shown frame changes, and moves at most one frame per call. With
     * duration 300 and frame times 100 and 150, index goes from 0 to 1 at 120 ms and to 2 at 160
     * ms. At 310 ms a looping image wraps to time 10, which is below 150, so index returns to 0.
     */
    public final boolean advanceFrame() {
        if(startTime == 0L) {
            startTime = System.currentTimeMillis();
            return false;
        }
        int time = (int)(System.currentTimeMillis() - startTime);
        if(loops)
            time %= frameDuration;
        else
        if(time > frameDuration)
            return false;
        // On the last frame, a reset needs the clock to have wrapped below that frame's time or to
        // have reached the full duration.
        if(currentIndex == frames.length) {
            if(time >= frameDuration || time < frames[frames.length - 1].getTime()) {
                currentIndex = 0;
                return true;
            }
        } else
        if(time >= frames[currentIndex].getTime()) {
            currentIndex++;
            if(currentIndex > frames.length + 1)
                currentIndex = 0;
            return true;
        }
        return false;
    }

    public final void draw(Painter painter) {
        paintFrame(painter, painter.getTarget(), 0, 0);
    }

    protected final void paintFrame(Painter painter, Object view, int x, int y) {
        if(currentIndex == 0) {
            super.paintFrame(painter, view, x, y);
            return;
        }
        int width = getWidth();
        // rowBuffer is reused between paints and grown only when it is too narrow.
        if(rowBuffer == null || rowBuffer.length < width)
            rowBuffer = new int[width];
        int wy = painter.getClipY();
        int height = painter.getClipHeight() + wy;
        // z and w bound the image rows inside the vertical clip; a 40-row image at y 5 with clip
        // rows 10 to 29 draws rows 5 to 24. Columns are not clipped.
        int z = 0;
        int w = getHeight();
        if(wy > y)
            z = wy - y;
        if(height < y + getHeight())
            w = height - y;
        AnimationFrame frame = frames[currentIndex - 1];
        byte[] basePixels = AnimationFrame.getPixels(frame);
        int[] colors = palette;
        for(int k = z; k < w; k++) {
            byte[] rowPixels;
            if((rowPixels = AnimationFrame.getRow(frame, k)) != null) {
                for(int col = 0; col < width; col++) {
                    int colorIndex = rowPixels[col] & 0xff;
                    rowBuffer[col] = colors[colorIndex];
                }

            } else {
                int offset = k * width;
                for(int col = 0; col < width; col++) {
                    int colorIndex = basePixels[col + offset] & 0xff;
                    rowBuffer[col] = colors[colorIndex];
                }

            }
            painter.drawRGB(rowBuffer, 0, x, y + k, width, 1, true);
        }

    }

    public final void resize(int width, int height) {
        AnimatedImage newImage = (AnimatedImage)scaled(width, height);
        // scaled() is taken first, while the size still reads as the old one; it returns this when
        // the sizes already match.
        super.resize(width, height);
        frames = newImage.frames;
    }

    public final Bitmap scaled(int width, int height) {
        int srcW = getWidth();
        int srcH = getHeight();
        if(srcW == width && srcH == height)
            return this;
        byte srcPixels[] = pixels;
        AnimatedImage newImage = new AnimatedImage(width, height, palette, scalePixels(srcPixels, width, height));
        newImage.loops = loops;
        newImage.frameDuration = frameDuration;
        newImage.startTime = startTime;
        newImage.currentIndex = currentIndex;
        newImage.frames = new AnimationFrame[frames.length];
        byte dstPixels[] = newImage.pixels;
        // 16.16 fixed-point source step per target pixel
        int dy = (srcH << 16) / height;
        // Scaling 100 source pixels to 50 gives dx = 131072, which is two source pixels per target
        // pixel.
        int dx = (srcW << 16) / width;
        for(int index = 0; index < frames.length; index++) {
            byte framePixels[];
            // Base arrays are compared by reference, so frames that share one array, including the
            // initial pixels, reuse one scaled copy.
            if((framePixels = AnimationFrame.getPixels(frames[index])) != srcPixels) {
                srcPixels = framePixels;
                dstPixels = scalePixels(framePixels, width, height);
            }
            newImage.frames[index] = new AnimationFrame(frames[index].getTime(), dstPixels, frames[index], dx, dy, width, height);
        }

        return newImage;
    }

    public final boolean isAnimated() {
        return true;
    }

    final Rectangle getDirtyRegion() {
        int currentFrame = currentIndex;
        if(currentFrame == 0)
            return null;
        // The rectangle spans the full width and the rows from top to bottom of
        // frames[currentIndex], taking frames[0] when the last frame is shown; the base frame
        // gives null.
        if(currentFrame == frames.length)
            currentFrame = 0;
        return new Rectangle(0, frames[currentFrame].top, new Dimension(getWidth(), frames[currentFrame].bottom - frames[currentFrame].top));
    }

}
