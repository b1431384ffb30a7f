package content;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContentHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// DataHandler replaces data.xml with any download that loads with another version, so an
	// error page or a broken file must load as null.
	@Test
	public void fileThatIsNoContentDocumentLoadsAsNull() throws Exception {
		File page = folder.newFile("data.xml.download");
		Files.write(page.toPath(), "<html><body>404</body></html>".getBytes("UTF-8"));
		assertNull(new ContentHandler().loadContainerFromFile(page));
		Files.write(page.toPath(), "Not Found".getBytes("UTF-8"));
		assertNull(new ContentHandler().loadContainerFromFile(page));
	}
}
