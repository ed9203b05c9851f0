/*
 * Writes JPEGs of a test picture with ImageIO, progressive or baseline, with restart markers and
 * 2x2 luma sampling or grey, and checks FrameDecoder.decode against ImageIO.read pixel by pixel,
 * plus isProgressive and decoding of cut-off files.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class JpegDecoderTest {
    /**
     * Name of the JPEG plugin's native metadata tree, edited below to add restarts and sampling
     * factors.
     */
    private static final String FORMAT = "javax_imageio_jpeg_image_1.0";

    /** Gradients, hard-edged tiles and some noise, 75x53 so the edge MCUs are partial. */
    private static BufferedImage picture(int type) {
        BufferedImage img = new BufferedImage(75, 53, type);
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 53; y++)
            for (int x = 0; x < 75; x++)
                img.setRGB(x, y, (x * 3 << 16) | (y * 4 << 8) | ((x / 9 + y / 7) % 2 * 180 + random.nextInt(40)));
        return img;
    }

    /** A JPEG of img; with restart > 0 it has restart markers and 2x2 chroma subsampling. */
    private static byte[] jpeg(BufferedImage img, boolean progressive, int restart) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (progressive)
            param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
        if (restart > 0) {
            // The edits need restart > 0; the grey test passes 0 and keeps the writer's defaults.
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(FORMAT);
            IIOMetadataNode markers = (IIOMetadataNode) root.getElementsByTagName("markerSequence").item(0);
            IIOMetadataNode dri = new IIOMetadataNode("dri");
            dri.setAttribute("interval", String.valueOf(restart));
            // A dri element at the head of the marker sequence makes the writer put a restart
            // marker every restart MCUs.
            markers.insertBefore(dri, markers.getFirstChild());
            NodeList components = root.getElementsByTagName("componentSpec");
            for (int i = 0; i < components.getLength(); i++) {
                IIOMetadataNode c = (IIOMetadataNode) components.item(i);
                // The first component, luma, gets 2x2 and the others 1x1, so chroma is subsampled
                // both ways.
                c.setAttribute("HsamplingFactor", i == 0 ? "2" : "1");
                c.setAttribute("VsamplingFactor", i == 0 ? "2" : "1");
            }
            meta.setFromTree(FORMAT, root);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.write(null, new IIOImage(img, null, meta), param);
        stream.close();
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, int marker) {
        for (int i = 0; i + 1 < data.length; i++)
            if (data[i] == -1 && (data[i + 1] & 255) == marker)
                return i;
        return -1;
    }

    /** Decodes data and compares it with ImageIO's decoding of the same bytes. */
    private static void assertLikeImageIO(byte[] data, boolean grey) throws IOException {
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
        RGBImage img = FrameDecoder.decode(data);
        assertEquals(ref.getWidth(), img.getWidth());
        assertEquals(ref.getHeight(), img.getHeight());
        int[] pixels = img.getPixels();
        long sum = 0;
        int max = 0;
        for (int y = 0; y < ref.getHeight(); y++)
            for (int x = 0; x < ref.getWidth(); x++) {
                int p = pixels[y * ref.getWidth() + x];
                // Every decoded pixel must be opaque.
                assertEquals(0xFF, p >>> 24);
                for (int shift = 0; shift < 24; shift += 8) {
                    // For grey the raw sample is compared with each of the decoded pixel's three
                    // channels.
                    int want = grey ? ref.getRaster().getSample(x, y, 0) : ref.getRGB(x, y) >> shift & 255;
                    int d = Math.abs((p >> shift & 255) - want);
                    sum += d;
                    max = Math.max(max, d);
                }
            }
        // Rounding in the IDCT and upsampling differs from libjpeg's by a few levels at most
        assertTrue("mean " + sum / (3.0 * pixels.length), sum <= pixels.length * 3 / 2);
        assertTrue("max " + max, max <= 4);
    }

    @Test
    public void colourWithRestartsMatchesImageIO() throws IOException {
        byte[] data = jpeg(picture(BufferedImage.TYPE_INT_RGB), true, 3);
        // 0xD0 is the first restart marker, so its presence proves the dri edit took effect.
        assertTrue(indexOf(data, 0xD0) > 0);
        assertTrue(FrameDecoder.isProgressive(data));
        assertFalse(FrameDecoder.isProgressive(jpeg(picture(BufferedImage.TYPE_INT_RGB), false, 0)));
        assertLikeImageIO(data, false);
    }

    @Test
    public void greyMatchesImageIO() throws IOException {
        assertLikeImageIO(jpeg(picture(BufferedImage.TYPE_BYTE_GRAY), true, 0), true);
    }

    /** Cut anywhere, a file ends: with IOException before its first scan, else with an image. */
    @Test(timeout = 20000)
    public void truncatedFileEnds() throws IOException {
        byte[] data = jpeg(picture(BufferedImage.TYPE_INT_RGB), true, 3);
        // Offset of the first start-of-scan marker, 0xDA.
        int scan = indexOf(data, 0xDA);
        // Cuts every 7 bytes from 0 up; the 20 s timeout bounds the many decodes.
        for (int n = 0; n < data.length; n += 7) {
            try {
                assertEquals(75, FrameDecoder.decode(Arrays.copyOf(data, n)).getWidth());
                // Returning an image is allowed only once the cut lies past the first scan marker.
                assertTrue(n > scan);
            } catch (IOException e) {
                // The first scan's header (three components) is 14 bytes long
                assertTrue("cut at " + n, n <= scan + 14);
            }
        }
    }
}
