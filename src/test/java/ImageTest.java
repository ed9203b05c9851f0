/*
 * Paints bitmaps, animations and transitions onto lcdui Images through Painter and compares the
 * result as strings of white and non-white pixels.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageTest {
	@BeforeClass
	public static void device() {
		TestSupport.device();
	}

	/** The bitmap's pixels as drawn, a row of 1 (white) and 0 (other) per pixel, rows split by /. */
	private static String draw(Bitmap bitmap) {
		int w = bitmap.getWidth();
		// The image has the bitmap's size, so a 6x4 bitmap gives four rows of six digits.
		Image image = Image.createImage(w, bitmap.getHeight());
		bitmap.draw(new Painter(image.getGraphics()), 0, 0);
		return pixels(image);
	}

	private static String pixels(Image image) {
		int w = image.getWidth();
		int[] rgb = new int[w * image.getHeight()];
		image.getRGB(rgb, 0, w, 0, 0, w, image.getHeight());
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rgb.length; i++)
			s.append(i > 0 && i % w == 0 ? "/" : "").append(rgb[i] == -1 ? '1' : '0');
		return s.toString();
	}

	private static Image filled(int color) {
		Image image = Image.createImage(4, 1);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 4, 1);
		return image;
	}

	@Test
	public void animationPlaysChangedRowsAndFullFramesScaled() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2);
		out.writeInt(0xff000000);
		out.writeInt(0xffffffff);
		out.writeShort(3);
		out.writeShort(2);
		out.writeByte(3);
		out.writeInt(60000);
		out.writeBoolean(false);
		out.write(new byte[6]);
		// at 1 ms row 1 turns white; at 2 ms a full frame
		out.writeInt(1);
		out.writeBoolean(false);
		out.writeBoolean(true);
		out.writeShort(1);
		out.write(new byte[] {1, 1, 1});
		out.writeShort(-1);
		out.writeInt(1);
		out.writeBoolean(true);
		out.write(new byte[] {1, 0, 0, 0, 0, 1});
		AnimatedImage image = AnimatedImage.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		// Right after reading, advanceFrame is false; after a 5 ms sleep it is true and shows the
		// row change.
		assertEquals("000/000", draw(image));
		assertFalse(image.advanceFrame());
		Thread.sleep(5);
		assertTrue(image.advanceFrame());
		assertEquals("000/111", draw(image));
		// scaled(6, 4) doubles each of the 3x2 pixels both ways and leaves the animation itself
		// 3x2.
		assertEquals("000000/000000/111111/111111", draw(image.scaled(6, 4)));
		assertTrue(image.advanceFrame());
		assertEquals("100/001", draw(image));
		// resize changes the animation itself, so the full frame 100/001 now draws at 6x4.
		image.resize(6, 4);
		assertEquals("110000/110000/000011/000011", draw(image));
	}

	@Test
	public void rgbImageScales() {
		RGBImage image = new RGBImage(new int[] {1, 2, 3, 4}, 2, 2);
		// Each output pixel copies one source pixel: columns 0, 0, 1 and rows 0, 0, 1, 1, as the
		// expected array reads.
		assertArrayEquals(new int[] {1, 1, 2, 1, 1, 2, 3, 3, 4, 3, 3, 4}, ((RGBImage) image.scaled(3, 4)).getPixels());
	}

	@Test
	public void menuTransitionsSlideAndFade() {
		Image from = filled(0xffffff);
		Image to = filled(0xff0000);
		Image screen = Image.createImage(4, 1);
		ItemFactory.create(1, true, 300, false).paint(new Painter(screen.getGraphics()), from, to, 500);
		// The two left columns still show the white image and the two right ones do not.
		assertEquals("1100", pixels(screen));
		ItemFactory.createDefault(300).paint(new Painter(screen.getGraphics()), from, to, 500);
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// Green is 0xff in white and 0 in red, so about 0x80, within 2, means the fade mixes them
		// half and half.
		assertEquals(0x80, rgb[0] >> 8 & 0xff, 2);
	}
}
