/*
 * Builds the recipe list from the bundled recipes.xml asset each time a recipes container is
 * pushed onto the opened-container stack, and releases it when that container is popped. Each
 * Recipe element becomes one ContainerRecipe: its Title attribute gives the title, and the text of
 * known child elements fills the other fields.
 */
package com.alsator.p537.controller;

import android.content.res.AssetManager;

import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerRecipe;
import com.alsator.p537.valueObjects.ContainerRecipes;
import com.alsator.p537.valueObjects.ObservableStack;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecipesHandler extends BaseHandler {

	public RecipesHandler()
	{
		super();
		
		// Listening to the opened-container stack is what triggers loading and unloading; dispose
		// must be called to unregister.
		_model.getOpenedContainers().addListener(this);
	}
	
	public void dispose()
	{
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}
	
	private void loadRecipes(ContainerRecipes recipes)
	{
		if(recipes == null || !(recipes instanceof ContainerRecipes)){
			return;
		}
		
		// The select command is set before parsing, so it exists even when the asset cannot be
		// read.
		recipes.setSelectCommand(new ContainerSelectCommand());
		
		ArrayList<ContainerRecipe> recipesArray = new ArrayList<ContainerRecipe>();
		AssetManager assetManager = getContext().getAssets();

		String assetFileName = "recipes.xml";
        Document doc;
		try {
	        InputStream inputStream = assetManager.open(assetFileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(inputStream);
		    // Normalising merges adjacent text nodes, so getFirstChild below returns each
		    // element's whole text in one node.
		    doc.getDocumentElement().normalize();
	        inputStream.close();
		}
		catch (Exception e) {
			// On any read or parse failure, the recipes keep whatever they held before.
			return;
		}
		    
		NodeList nodeList = doc.getElementsByTagName("Recipe");
		for (int i = 0; i < nodeList.getLength(); i++){
			 Node node = nodeList.item(i);
			 ContainerRecipe recipe = new ContainerRecipe();
			 NamedNodeMap namedNodeMap = node.getAttributes();
			 // Every Recipe element needs a Title attribute, since getNamedItem returns null
			 // without one.
			 recipe.setTitle(namedNodeMap.getNamedItem("Title").getNodeValue());
			 NodeList childNodeList = node.getChildNodes();
			 // Child nodes with other names, such as whitespace text between elements, are
			 // skipped. An empty element leaves its field unset, and a repeated element overwrites
			 // the earlier value.
			 for (int j = 0; j < childNodeList.getLength(); j++){
				 Node childNode = childNodeList.item(j);
				 if(childNode.getNodeName().equals("Prefix")){
					 if(childNode.getChildNodes().getLength() > 0)  {
						 recipe.setPrefix(childNode.getFirstChild().getNodeValue());
					 }
				 }
				 else if(childNode.getNodeName().equals("Subtitle")){
					 if(childNode.getChildNodes().getLength() > 0)  {
						 recipe.setSubtitle(childNode.getFirstChild().getNodeValue());
					 }
				 }
				 else if(childNode.getNodeName().equals("IngredientsTitle")){
					 if(childNode.getChildNodes().getLength() > 0)  {
						 recipe.setIngredientsTitle(childNode.getFirstChild().getNodeValue());
					 }
				 }
				 else if(childNode.getNodeName().equals("Ingredients")){
					 if(childNode.getChildNodes().getLength() > 0)  {
						 recipe.setIngredients(childNode.getFirstChild().getNodeValue());
					 }
				 }
				 else if(childNode.getNodeName().equals("Preparation")){
					 if(childNode.getChildNodes().getLength() > 0)  {
						 recipe.setPreparation(childNode.getFirstChild().getNodeValue());
					 }
				 }
				 else if(childNode.getNodeName().equals("Image")){
					 if(childNode.getChildNodes().getLength() > 0)  {
						 recipe.setImageFile(childNode.getFirstChild().getNodeValue());
					 }
				 }
			 }
			 recipesArray.add(recipe);
		}
		// The array keeps document order.
		recipes.setRecipes(recipesArray.toArray(new ContainerRecipe[0]));
	}
	
	private void unloadRecipes(ContainerRecipes recipes)
	{
		if(recipes == null || !(recipes instanceof ContainerRecipes)){
			return;
		}
		// Relies on loadRecipes having set the select command during the earlier push.
		recipes.getSelectCommand().dispose();
		recipes.setRecipes(null);
	}

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		if(object instanceof ContainerRecipes){
			loadRecipes((ContainerRecipes)object);
		}
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		if(object instanceof ContainerRecipes){
			unloadRecipes((ContainerRecipes)object);
		}
	}

}
