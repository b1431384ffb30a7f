package content;

/**
 * A content type, named like the app's container class suffix ("Folder", "PDF", ...).
 */
public class ContentType {

	private String _name;

	public ContentType(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
