/*
 * Drives the Info menu through AppTestBase's tap and header helpers, then checks what each screen
 * leaves behind: the container on top of the model's opened stack, the texts shown, or the intent
 * handed to a PDF viewer. The glossary test reads the stack depth before a link tap and compares
 * it after, and the PDF check reads the file the intent points to from the app's files directory.
 */
package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alsator.p537.globals.Globals;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerGlossary;
import com.alsator.p537.valueObjects.ContainerGlossaryEntry;
import com.alsator.p537.valueObjects.ContainerHelp;
import com.dorviza.cedapp.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The Info menu: glossary with its links, help text, library and dictionary PDFs. */
public class InfoTest extends AppTestBase
{
	@Test
	public void glossaryEntryLinksToAnotherAndBackReturnsToTheList()
	{
		tap(R.string.MainMenuInfo);
		tap(R.string.InfosGlossary);
		assertTrue(top() instanceof ContainerGlossary);
		tap("Anämie");
		assertEquals("Anämie", ((ContainerGlossaryEntry)top()).getName());
		assertShown("Blutarmut: Das Blut enthält zu wenig roten Blutfarbstoff (Hämoglobin). Typische Zeichen sind Müdigkeit, Blässe und Atemnot bei Belastung. Eine häufige Ursache bei CED ist ein Eisenmangel.");

		// the link replaces the entry on the stack
		int depth = Model.getInstance().getOpenedContainers().size();
		// Links sit inside a longer text, so the base class's tap, which matches a view's whole
		// text, cannot reach them; tapLink fires the span itself.
		tapLink("Eisenmangel");
		assertEquals("Eisenmangel", ((ContainerGlossaryEntry)top()).getName());
		assertEquals(depth, Model.getInstance().getOpenedContainers().size());
		assertShown("Zu geringe Eisenspeicher im Körper, etwa durch Blutverlust über den Darm oder eine gestörte Aufnahme. Eisenmangel kann zu einer Anämie führen. Ob Tabletten oder Infusionen sinnvoll sind, bespricht man mit der Ärztin oder dem Arzt.");

		// Since the link took the place of "Anämie", one step back leads past both entries to the
		// glossary list.
		tapHeader(2);
		assertTrue(top() instanceof ContainerGlossary);
		assertShown("Morbus Crohn");
	}

	@Test
	public void helpShowsTheHelpText()
	{
		tap(R.string.MainMenuInfo);
		tap(R.string.InfosHelp);
		assertTrue(top() instanceof ContainerHelp);
		assertShown(text(R.string.HelpText));
	}

	@Test
	public void libraryAndDictionaryOpenThePdfsInAViewer() throws Exception
	{
		tap(R.string.MainMenuInfo);
		tap(R.string.InfosLibrary);
		tap("Leben mit CED");
		assertPdfView("leben_mit_ced.pdf");

		// Back from the library's PDF list to the Info menu, where the dictionary button is shown.
		tapHeader(2);
		tap(R.string.InfosDictionary);
		assertPdfView("woerterbuch.pdf");
	}

	private void assertPdfView(String name) throws Exception
	{
		// Each call takes the next recorded start, so the dictionary check sees its own intent
		// rather than the library's.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals("content", intent.getData().getScheme());
		assertEquals("com.dorviza.cedapp.fileProvider", intent.getData().getAuthority());
		assertEquals("/ced_at/Files/" + name, intent.getData().getPath());
		// The copied file must begin with the PDF header, so an empty or truncated copy fails
		// here.
		assertTrue(new String(Files.readAllBytes(new File(Globals.directoryFiles(), name).toPath())).startsWith("%PDF"));
	}

	/** Taps the link with the given text in the shown entry text, as its clickable span does. */
	private void tapLink(String linkText)
	{
		for (TextView view : shown(TextView.class))
			if (view.getText() instanceof Spanned)
			{
				Spanned spanned = (Spanned)view.getText();
				// Every clickable span of the text is tried, and the first whose covered text
				// equals linkText exactly is fired.
				for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class))
					if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(linkText))
					{
						span.onClick(view);
						idle();
						return;
					}
			}
		throw new AssertionError("no link '" + linkText + "' shown");
	}
}
