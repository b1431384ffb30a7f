package content;

/**
 * A named text value of a content container.
 */
public class ContentProperty {

	private String _name;
	private String _value;

	public ContentProperty(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}
}
