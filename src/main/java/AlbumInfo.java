// An entry of a list drawn by AlbumItemRenderer: an album, or a contact (name, number).
class AlbumInfo {
	/**
	 * Plain holder: fields are set and read directly, and none is required.
	 */
	String title;
	String subtitle;
	Bitmap icon;
}
