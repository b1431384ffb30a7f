package content;

/**
 * A property whose value names a file in the files directory. The hash identifies the file's
 * content, the size is its length in bytes.
 */
public class ContentResource extends ContentProperty {

	private String _hash;
	private long _size;

	public ContentResource(String name, String value, String hash, long size) {
		super(name, value);
		_hash = hash;
		_size = size;
	}

	public String getHash() {
		return _hash;
	}

	public long getSize() {
		return _size;
	}
}
