/*
 * Builds the glossary from an XML asset and handles the links inside its entries. Pushing a
 * ContainerGlossary onto the model's opened-container stack parses every GlossaryEntry element
 * into an entry with its own URL command, and popping it disposes those commands and drops the
 * entries. A "?gl=" link is resolved to another entry by its title, and that entry is swapped onto
 * the stack. Any other link is handed to the system as a view intent.
 */
package com.alsator.p537.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;

import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerGlossary;
import com.alsator.p537.valueObjects.ContainerGlossaryEntry;
import com.alsator.p537.valueObjects.ObservableStack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlossaryHandler extends BaseHandler
{
	public GlossaryHandler()
	{
		_model.getOpenedContainers().addListener(this);
	}

	@Override
	public void dispose()
	{
		_model.getOpenedContainers().removeListener(this);
		
		super.dispose();
	}

	private void loadGlossary(ContainerGlossary glossary)
	{
		if (glossary != null && glossary instanceof ContainerGlossary)
		{
			// The select command is set before parsing, so it exists even when the asset fails to
			// load.
			glossary.setSelectCommand(new ContainerSelectCommand());
			ArrayList<ContainerGlossaryEntry>	entries = new ArrayList<ContainerGlossaryEntry>();
			
			AssetManager	assetManager = getContext().getAssets();
			String	name = "glossary.xml";
			InputStream	inputStream;
			Document	document;
			
			try
			{
				inputStream = assetManager.open(name);
				DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder			db = dbf.newDocumentBuilder();
				document = db.parse(inputStream);
				document.getDocumentElement().normalize();
				inputStream.close();
			}
			catch (Exception e)
			{
				// Any read or parse failure returns early, and the glossary is left without
				// entries.
				return;
			}
			
			// Entries are matched at any depth in the document, in document order.
			NodeList nodeList = document.getElementsByTagName("GlossaryEntry");
			
			for (int i = 0; i < nodeList.getLength(); i += 1)
			{
				Node	node = nodeList.item(i);
				
				ContainerGlossaryEntry	entry = new ContainerGlossaryEntry();
				// Each URL command targets this handler, and the entry's link back to its glossary
				// lets the command find sibling entries.
				entry.setURLCommand(new RelayCommand(entry, this));
				entry.setGlossary(glossary);
				
				NodeList subNodeList = node.getChildNodes();
				
				// Only direct children named Prefix, Title or Text are read, and other children
				// such as whitespace text nodes are skipped.
				for (int n = 0; n < subNodeList.getLength(); n += 1)
				{
					Node subNode = subNodeList.item(n);
					
					if (subNode.getNodeName().equals("Prefix"))
					{
						if (subNode.getChildNodes().getLength() > 0)
						{
							// Only the first child's value is used, which for plain text content
							// is the whole text. An empty element leaves the field unset.
							entry.setPrefix(subNode.getFirstChild().getNodeValue());
						}
					}
					else if (subNode.getNodeName().equals("Title"))
					{
						if (subNode.getChildNodes().getLength() > 0)
						{
							entry.setName(subNode.getFirstChild().getNodeValue());
						}
					}
					else if (subNode.getNodeName().equals("Text"))
					{
						if (subNode.getChildNodes().getLength() > 0)
						{
							entry.setText(subNode.getFirstChild().getNodeValue());
						}
					}
				}
				
				entries.add(entry);
			}
			
			glossary.setEntries(entries.toArray(new ContainerGlossaryEntry[0]));
		}
	}
	
	private void unloadGlossary(ContainerGlossary glossary)
	{
		if (glossary != null && glossary instanceof ContainerGlossary)
		{
			for (ContainerGlossaryEntry entry : glossary.getEntries())
			{
				// Clearing the link back to the glossary and disposing each command undoes what
				// loadGlossary attached.
				entry.setGlossary(null);
				
				if (entry.getURLCommand() != null)
				{
					entry.getURLCommand().dispose();
				}
			}

			glossary.getSelectCommand().dispose();
			glossary.setEntries(null);
		}
	}
	
	private ContainerGlossaryEntry getEntryWithUrl(Object url, ContainerGlossary glossary)
	{
		ContainerGlossaryEntry	retVal = null;
		
		// An internal link is "?gl=" followed by a title. For "?gl=Blood%20Pressure" the lookup
		// name is "Blood Pressure", and %20 is the only escape decoded.
		if (url != null && url.toString().startsWith("?gl="))
		{
			final String	name = url.toString().substring(4).replaceAll("%20", " ");
			
			// The first entry whose name equals the title is returned, and null is returned when
			// none matches.
			for (ContainerGlossaryEntry entry : glossary.getEntries())
			{
				if (entry.getName().equals(name))
				{
					retVal = entry;
					
					break;
				}
			}
		}
		
		return(retVal);
	}
	
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
	{
		boolean	retVal = false;

		if (command.getObject() instanceof ContainerGlossaryEntry)
		{
			ContainerGlossaryEntry	entry = (ContainerGlossaryEntry)command.getObject();

			if (command == entry.getURLCommand())
			{
				ContainerGlossaryEntry targetEntry = getEntryWithUrl(parameter, entry.getGlossary());

				// An internal link can always run, and any other link can run only when some
				// activity resolves a view intent for it.
				if (targetEntry != null)
				{
					retVal = true;
				}
				else
				{
					final String url = parameter.toString();
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					final List<ResolveInfo> handlers = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					
					retVal = (handlers.size() > 0);
				}
			}
		}

		return(retVal);
	}
	
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter)
	{
		if (command.getObject() instanceof ContainerGlossaryEntry) 
		{
			ContainerGlossaryEntry	entry = (ContainerGlossaryEntry)command.getObject();
			
			if (command == entry.getURLCommand())
			{
				ContainerGlossaryEntry targetEntry = getEntryWithUrl(parameter, entry.getGlossary());
				
				if (targetEntry == null)
				{
					final String url = parameter.toString();
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					
					getContext().startActivity(intent);
				}
				else
				{
					// The current top is replaced by the target entry, so following links does not
					// make the stack deeper.
					_model.getOpenedContainers().pop();
					_model.getOpenedContainers().push(targetEntry);
				}
			}
		}
	}
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		if (object instanceof ContainerGlossary)
		{
			loadGlossary((ContainerGlossary)object);
		}
	}
	
	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
	{
		if (object instanceof ContainerGlossary)
		{
			unloadGlossary((ContainerGlossary)object);
		}
	}
}
