/*
 * Groups glossary entries into sections by prefix, orders the sections by prefix ignoring case,
 * and lists each section under a header with tappable entry names. Each name is tagged with its
 * entry's index in getEntries(); onClick uses that index to look the entry up and pass it to the
 * select command. loadSections must run before loadView, which reads _entrySections.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerGlossary;
import com.alsator.p537.valueObjects.ContainerGlossaryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContainerGlossaryTemplate extends ContainerBaseTemplate {

	private ContainerGlossary _glossaryContainer;

	/**
	 * Each section is non-empty and holds entries with an equal prefix, in their original order.
	 */
	private ArrayList<ArrayList<ContainerGlossaryEntry>> _entrySections;

	public ContainerGlossaryTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerGlossaryTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		_glossaryContainer = (ContainerGlossary)container;
	
		loadSections();
		loadView();
		viewDidLoad();
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the index set in loadView.
		ContainerGlossaryEntry entry = _glossaryContainer.getEntries()[((Integer)v.getTag()).intValue()];
		if(_glossaryContainer.getSelectCommand().canExecute(entry))
			_glossaryContainer.getSelectCommand().execute(entry);
	}
	
	protected void loadSections(){
		ArrayList<ArrayList<ContainerGlossaryEntry>> sections = new ArrayList<ArrayList<ContainerGlossaryEntry>>();
		
		for(ContainerGlossaryEntry entry : _glossaryContainer.getEntries()){
			ArrayList<ContainerGlossaryEntry> entries = null;
			// Linear search for a section whose first entry has exactly the same prefix. equals is
			// case-sensitive, so prefixes differing only in case form separate sections, while the
			// sort treats them as equal.
			for(ArrayList<ContainerGlossaryEntry> section : sections){
				ContainerGlossaryEntry firstEntry = section.get(0);
				if(firstEntry.getPrefix().equals(entry.getPrefix())){
					entries = section;
					break;
				}
			}
			if(entries == null){
				entries = new ArrayList<ContainerGlossaryEntry>();
				sections.add(entries);
			}
			
			entries.add(entry);
		}
		
		// Sections are ordered by their first entry's prefix; entries inside a section keep input
		// order.
		Collections.sort(sections, new Comparator<ArrayList<ContainerGlossaryEntry>>() {
			@Override
			public int compare(ArrayList<ContainerGlossaryEntry> section1, ArrayList<ContainerGlossaryEntry> section2) {
				ContainerGlossaryEntry entry1 = section1.get(0);
				ContainerGlossaryEntry entry2 = section2.get(0);
				
				return entry1.getPrefix().compareToIgnoreCase(entry2.getPrefix());
			}
		});
		
		_entrySections = sections;
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		for(int n = 0; n < _entrySections.size(); n++){
			ArrayList<ContainerGlossaryEntry> entries = _entrySections.get(n);
			for(int i = 0; i<entries.size(); i++){
				ContainerGlossaryEntry entry = entries.get(i);
				// A header is added before the first entry of each section.
				if(i == 0){
					addHeaderWithText(entry.getPrefix());
				}
				View button = addTextViewWithText(entry.getName());
				button.setOnClickListener(this);
				// Finds the entry's position by identity in the original array; an entry at
				// position 3 is tagged 3. The search always ends, because every listed entry came
				// from that array.
				int j = 0;
				while(entry != _glossaryContainer.getEntries()[j])
					j++;
				button.setTag(j);
			}
		}
	}
}
