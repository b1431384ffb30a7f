/*
 * Builds the list of diet advices from the bundled XML asset when a ContainerDietAdvices is pushed
 * onto the opened-containers stack, and releases it when that container is popped. Each Advice
 * element becomes one entry: its Title attribute gives the name, and the text of its Good and Bad
 * child elements gives the two advice texts. The select command is created before parsing, so it
 * exists even when loading fails and unload can dispose it.
 */
package com.alsator.p537.controller;

import android.content.res.AssetManager;

import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDietAdvice;
import com.alsator.p537.valueObjects.ContainerDietAdvices;
import com.alsator.p537.valueObjects.ObservableStack;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DietAdvicesHandler extends BaseHandler
{
	///////////////////////////////////////////////////////////////////////////////////////////
	// constructors & destructor
	///////////////////////////////////////////////////////////////////////////////////////////

	public DietAdvicesHandler() {
		_model.getOpenedContainers().addListener(this);
	}
	
	public void dispose() {
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// methods : load and unload
	///////////////////////////////////////////////////////////////////////////////////////////

	public void loadAdvices(ContainerDietAdvices containerDietAdvices) {
		// A null container is ignored.
		if (containerDietAdvices == null || !(containerDietAdvices instanceof ContainerDietAdvices))
			return;
		
		// initialize select command
		containerDietAdvices.setSelectCommand(new ContainerSelectCommand());

		// load advices
		ArrayList<ContainerDietAdvice> list = new ArrayList<ContainerDietAdvice>();

		AssetManager assetManager = getContext().getAssets();
		String name = "dietadvices.xml";

		Document document;

		try {
			// open
			InputStream is = assetManager.open(name);

			// parse
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(is);
			// Normalizing merges adjacent text nodes, so the first child read below holds an
			// element's whole text.
			document.getDocumentElement().normalize();
			
			is.close();
		} catch(Exception e) {
			// If the asset cannot be opened or parsed, the method returns without setting any
			// advices, and the container keeps its previous array.
			return;
		}

		// Advice elements are found at any depth, in document order, which becomes the display
		// order.
		NodeList nodeList = document.getElementsByTagName("Advice");
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			
			ContainerDietAdvice containerDietAdvice = new ContainerDietAdvice();
			
			NamedNodeMap nodeMap = node.getAttributes();

			containerDietAdvice.setName(nodeMap.getNamedItem("Title").getNodeValue());

			NodeList childNodeList = node.getChildNodes();
			// Child nodes include whitespace text, so only elements named Good or Bad are used. A
			// later element of the same name overwrites the earlier one.
			for (int jindex = 0; jindex < childNodeList.getLength(); jindex++) {
				Node childNode = childNodeList.item(jindex);

				if (childNode.getNodeName().equals("Good")) {
					// An empty element has no children and leaves that text unset.
					if (childNode.getChildNodes().getLength() > 0)
						containerDietAdvice.setGood(childNode.getFirstChild().getNodeValue());
				}
				else if (childNode.getNodeName().equals("Bad")) {
					if (childNode.getChildNodes().getLength() > 0)
						containerDietAdvice.setBad(childNode.getFirstChild().getNodeValue());
				}
			}

			list.add(containerDietAdvice);
		}
		
		containerDietAdvices.setAdvices(list.toArray(new ContainerDietAdvice[0]));
	}
	
	public void unloadAdvices(ContainerDietAdvices containerDietAdvices) {
		if (containerDietAdvices == null || !(containerDietAdvices instanceof ContainerDietAdvices))
			return;
		
		// loadAdvices sets this command before it can fail, so a container that went through a
		// push always has a command to dispose.
		containerDietAdvices.getSelectCommand().dispose();
		containerDietAdvices.setAdvices(null);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// protocols
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase item) {
		if (item instanceof ContainerDietAdvices) {
			loadAdvices((ContainerDietAdvices)item);
		} 
	}

	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase item) {
		if (item instanceof ContainerDietAdvices) {
			unloadAdvices((ContainerDietAdvices)item);
		}
	}
}
