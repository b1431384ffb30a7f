package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

/**
 * One glossary entry, filled from glossary.xml. Plain fields, so no setter notifies. The text is
 * HTML; its links go through the URL command.
 */
public class ContainerGlossaryEntry extends ContainerBase {
	private String _prefix;
	private String _name;
	private String _text;
	private ContainerGlossary _glossary;
	private ICommand _urlCommand;
	
	public String getPrefix() {
		return _prefix;
	}
	public void setPrefix(final String value) {
		_prefix = value;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(final String value) {
		_name = value;
	}
	
	public String getText() {
		return _text;
	}
	public void setText(final String value) {
		_text = value;
	}
	
	/**
	 * Back reference to the glossary whose entries the links are looked up in.
	 */
	public ContainerGlossary getGlossary() {
		return _glossary;
	}
	public void setGlossary(final ContainerGlossary value) {
		_glossary = value;
	}
	
	public ICommand getURLCommand() {
		return _urlCommand;
	}
	public void setURLCommand(final ICommand value) {
		_urlCommand = value;
	}
}
