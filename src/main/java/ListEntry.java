import java.io.DataInputStream;
import java.io.IOException;

// An album of the web service, as the albums answer sends it: id, title, subtitle.
final class ListEntry extends AlbumInfo {
	String id;

	void read(DataInputStream dis) throws IOException {
		// Fields are read in the order the answer sends them, each as readUTF.
		id = dis.readUTF();
		title = dis.readUTF();
		subtitle = dis.readUTF();
	}
}
