package content;

import java.util.ArrayList;

/**
 * A node of the content tree: its type, title, properties and children in document order.
 * The version is set on the document's root.
 */
public class ContentContainer {

	private ContentType _contentType;
	private String _title;
	private double _version;
	private ArrayList<ContentProperty> _properties = new ArrayList<ContentProperty>();
	private ArrayList<ContentContainer> _children = new ArrayList<ContentContainer>();

	public ContentContainer(ContentType contentType, String title, double version) {
		_contentType = contentType;
		_title = title;
		_version = version;
	}

	public ContentType getContentType() {
		return _contentType;
	}

	public String getTitle() {
		return _title;
	}

	public double getVersion() {
		return _version;
	}

	public ArrayList<ContentProperty> getProperties() {
		return _properties;
	}

	public ArrayList<ContentContainer> getChildren() {
		return _children;
	}
}
