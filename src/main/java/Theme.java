import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A theme file: an int entry count, then each entry as a type byte and a UTF name followed by
 * 0 (colours): a short count of UTF key / int 0xRRGGBB pairs, read as a Hashtable of Integers;
 * 1 (image): an int length and that many bytes of a PNG, read as a Bitmap;
 * 2 (animation): an AnimatedImage as AnimatedImage.read reads it.
 * Every theme of the file holds the file's images under their names beside its colours.
 */
public final class Theme {
	private Hashtable themes = new Hashtable();
	private Vector names = new Vector();

	public static Theme fromStream(InputStream stream) throws IOException {
		DataInputStream input = new DataInputStream(stream);
		Theme theme = new Theme();
		Hashtable images = new Hashtable();
		// Entries are read in file order until the count runs out.
		for (int count = input.readInt(); count > 0; count--) {
			// readByte is signed, so type bytes from 128 up read as negative and end in the
			// exception.
			int type = input.readByte();
			String name = input.readUTF();
			if (type == 0) {
				Hashtable values = new Hashtable();
				for (int n = input.readShort(); n > 0; n--)
					values.put(input.readUTF(), new Integer(input.readInt()));
				// Only colour entries are theme names; images are not.
				theme.names.addElement(name);
				theme.themes.put(name, values);
			} else if (type == 1) {
				byte[] data = new byte[input.readInt()];
				input.readFully(data);
				// Images are collected apart and merged into the themes once all entries are read.
				images.put(name, Bitmap.createImage(data, 0, data.length));
			} else if (type == 2) {
				images.put(name, AnimatedImage.read(input));
			} else {
				// An unknown type stops reading, as its length is unknown.
				throw new IOException("Invalid theme entry " + type);
			}
		}
		// Because merging comes last, an image entry may come before or after the themes; every
		// theme gets the same image objects, and an image named like a colour key replaces that
		// colour.
		for (Enumeration e = theme.themes.elements(); e.hasMoreElements();) {
			Hashtable values = (Hashtable) e.nextElement();
			for (Enumeration keys = images.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				values.put(key, images.get(key));
			}
		}
		return theme;
	}

	/** The names of the colour themes, in file order. */
	public String[] getNames() {
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/** A theme's colours and images by the theme's name; null when absent. */
	public Hashtable getItem(String name) {
		return (Hashtable) themes.get(name);
	}
}
