package content;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a content project: system.xml declares the content types, data.xml holds the tree.
 * <pre>
 * system.xml: &lt;System&gt;&lt;ContentType name="PDF"/&gt;...&lt;/System&gt;
 * data.xml:   &lt;Container type="Folder" title="..." version="1"&gt;
 *                 &lt;Property name="Subheader"&gt;text&lt;/Property&gt;
 *                 &lt;Resource name="FileHash" hash="md5" size="bytes"&gt;file.pdf&lt;/Resource&gt;
 *                 &lt;Container ...&gt;...&lt;/Container&gt;
 *             &lt;/Container&gt;
 * </pre>
 * A file that can't be read or parsed loads as null; nothing is thrown.
 */
public class ContentHandler {

	private HashMap<String, ContentType> _contentTypes = new HashMap<String, ContentType>();

	public ContentHandler() {
	}

	/**
	 * Loads dir/data.xml with the types of dir/system.xml. A missing or broken system.xml does not
	 * stop the load: types named only in data.xml are added as they are met.
	 */
	public ContentContainer loadProjectFromDirectory(File directory) {
		Element system = loadRootElement(new File(directory, "system.xml"), "System");
		if (system != null) {
			for (Element element : getChildElements(system, "ContentType")) {
				getContentType(element.getAttribute("name"));
			}
		}
		return loadContainerFromFile(new File(directory, "data.xml"));
	}

	/**
	 * Loads one data file of any name, or returns null if it is not a content document.
	 */
	public ContentContainer loadContainerFromFile(File file) {
		Element root = loadRootElement(file, "Container");
		if (root == null) {
			return null;
		}
		try {
			return readContainer(root);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Returns the parent and all containers below it, in document order, that are of the given class.
	 */
	public static <T extends ContentContainer> ArrayList<T> getAllContainerFromParent(ContentContainer parent, Class<T> type) {
		ArrayList<T> result = new ArrayList<T>();
		if (parent != null) {
			if (type.isInstance(parent)) {
				result.add(type.cast(parent));
			}
			for (ContentContainer child : parent.getChildren()) {
				result.addAll(getAllContainerFromParent(child, type));
			}
		}
		return result;
	}

	private ContentContainer readContainer(Element element) {
		ContentContainer container = new ContentContainer(getContentType(element.getAttribute("type")), element.getAttribute("title"), parseNumber(element.getAttribute("version")));
		for (Element child : getChildElements(element, null)) {
			String tag = child.getTagName();
			if (tag.equals("Property")) {
				container.getProperties().add(new ContentProperty(child.getAttribute("name"), child.getTextContent().trim()));
			}
			else if (tag.equals("Resource")) {
				container.getProperties().add(new ContentResource(child.getAttribute("name"), child.getTextContent().trim(), child.getAttribute("hash"), (long)parseNumber(child.getAttribute("size"))));
			}
			else if (tag.equals("Container")) {
				container.getChildren().add(readContainer(child));
			}
		}
		return container;
	}

	private ContentType getContentType(String name) {
		ContentType type = _contentTypes.get(name);
		if (type == null) {
			type = new ContentType(name);
			_contentTypes.put(name, type);
		}
		return type;
	}

	private static double parseNumber(String value) {
		return value.length() == 0 ? 0 : Double.parseDouble(value);
	}

	private static Element loadRootElement(File file, String tagName) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			return root.getTagName().equals(tagName) ? root : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static ArrayList<Element> getChildElements(Element parent, String tagName) {
		ArrayList<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (tagName == null || ((Element)node).getTagName().equals(tagName))) {
				result.add((Element)node);
			}
		}
		return result;
	}
}
