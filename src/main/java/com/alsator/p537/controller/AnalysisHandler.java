/*
 * Builds an analysis report for a ContainerAnalysis. When its calculate command runs,
 * calculateAnalysis has addAnalysisResult add one section per documentation flag set in the
 * container's bitmask, in a fixed order, then passes the assembled result to the inherited
 * createPDFForResult. Most sections hold one entry per calendar day of the range, filled from the
 * database. Notes and missed days instead reuse NotesHandler and DatesHandler, pushing containers
 * onto throwaway stacks so those handlers load them. A newly pushed analysis defaults to the
 * current month, and its calculate command's enabled state is refreshed whenever the range or
 * flags change.
 */
package com.alsator.p537.controller;

import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerAnalysis;
import com.alsator.p537.valueObjects.ContainerAnalysisResult;
import com.alsator.p537.valueObjects.ContainerAnalysisResultDay;
import com.alsator.p537.valueObjects.ContainerAnalysisResultSection;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerCalendar;
import com.alsator.p537.valueObjects.ContainerDataBase;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDates;
import com.alsator.p537.valueObjects.ContainerDrink;
import com.alsator.p537.valueObjects.ContainerEatingHabbits;
import com.alsator.p537.valueObjects.ContainerHealth;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ContainerNonTakings;
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.valueObjects.ContainerPain;
import com.alsator.p537.valueObjects.ContainerSleepingDisorders;
import com.alsator.p537.valueObjects.ContainerStool;
import com.alsator.p537.valueObjects.ContainerSymptoms;
import com.alsator.p537.valueObjects.ContainerSymptomsOther;
import com.alsator.p537.valueObjects.ContainerWeight;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AnalysisHandler extends AnalysisHandlerPDF
{
	//
	// Methods
	//
	
	private void calculateAnalysis (ContainerAnalysis container)
	{
		ArrayList <ContainerAnalysisResultSection> sections = new ArrayList <ContainerAnalysisResultSection> ();

		// The order of these calls is the section order in the report; flags that are not set are
		// skipped inside addAnalysisResult.
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationPain, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationHealth, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationSymptoms, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationSymptomsOther, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationStool, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationSleep, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationWeight, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationDrink, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationEatingHabbits, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationMissedDays, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationNonTaking, sections);
		this.addAnalysisResult (container, ContainerAnalysis.DocumentationNotes, sections);

		ContainerAnalysisResult analysis = new ContainerAnalysisResult ();
		analysis.setText (container.getText ());
		analysis.setStartsOn (container.getStartsOn ());
		analysis.setEndsOn (container.getEndsOn ());
		analysis.setSections (sections.toArray (new ContainerAnalysisResultSection [sections.size ()]));
		
		this.createPDFForResult (analysis);
	}
	
	private void addAnalysisResult (ContainerAnalysis container, int documentation, ArrayList <ContainerAnalysisResultSection> sections)
	{
		// Bitmask test. Example: a container with only the pain and weight flags set gets exactly
		// two sections, pain first.
		int filteredDocumentation = (container.getDocumentations () & documentation);
		
		if (filteredDocumentation != 0)
		{
			ContainerAnalysisResultSection section = new ContainerAnalysisResultSection ();
			section.setDocumentation (documentation);
			sections.add (section);
			
			if (documentation == ContainerAnalysis.DocumentationNotes)
			{
				ArrayList <ContainerAnalysisResultDay> days = new ArrayList <ContainerAnalysisResultDay> ();
																
				// NotesHandler is used as a loader: pushing a container onto a fresh, unused stack
				// makes the handler fill it, and the matching pop releases what the push set up.
				NotesHandler handler = new NotesHandler ();
				
				ContainerNotesCategories categories = new ContainerNotesCategories ();
				handler.stackDidPushObject (new ObservableStack <ContainerBase> (), categories);
				
				ContainerNotes [] allItems = categories.getCategories ();
				for (ContainerNotes item : allItems)
				{
					// Only the category with CategoryIdAll is read, so each note is seen once; the
					// loop stops after that category.
					if (item.getCategoryId () == ContainerNotesCategories.CategoryIdAll)
					{
						handler.stackDidPushObject (new ObservableStack <ContainerBase> (), item);
						
						for (ContainerListItemBase listItem : item.getItems ())
						{
							if (listItem instanceof ContainerNote)
							{
								ContainerNote note = (ContainerNote)listItem;
								
								handler.stackDidPushObject (new ObservableStack <ContainerBase> (), note);
								
								// Both bounds are exclusive, so a note dated exactly at startsOn
								// or endsOn is left out.
								if ((note.getDate () > container.getStartsOn ()) && (note.getDate () < container.getEndsOn ()))
								{
									ContainerAnalysisResultDay day = new ContainerAnalysisResultDay ();
									day.setDate (new Date (note.getDate () * 1000L));
									day.setSource (note);
									day.getSource ().setDate (note.getDate ());
									
									Double value = (Double)day.getSource ().getProperty (this.getAttributeNameForDocumentation (documentation));
									if (value != null)
									{
										day.setHasValue (true);
										day.setValue (value.doubleValue ());
									}
																		
									days.add (day);
								}
								
								handler.stackDidPopObject (new ObservableStack <ContainerBase> (), note);
							}
						}
						
						handler.stackDidPopObject (new ObservableStack <ContainerBase> (), item);
						
						break;
					}
				}
				
				handler.stackDidPopObject (new ObservableStack <ContainerBase> (), categories);
				
				// Notes and missed-day sections get no min/max bounds; only the per-day branch
				// sets them.
				section.setData (days.toArray (new ContainerAnalysisResultDay [0]));
			}
			else if (documentation == ContainerAnalysis.DocumentationMissedDays)
			{
				ArrayList <ContainerAnalysisResultDay> items = new ArrayList <ContainerAnalysisResultDay> ();
				
				// Same loader pattern with DatesHandler: pushing the calendar fills its days for
				// the month that contains its date.
				DatesHandler handler = new DatesHandler ();

				ContainerCalendar calendar = new ContainerCalendar ();
				calendar.setDate (container.getStartsOn ());

				// walk month by month until the end of the range
				do
				{
					// The calendar is pushed once per month and popped once after the loop ends.
					handler.stackDidPushObject (new ObservableStack <ContainerBase> (), calendar);

					for (ContainerDates day : calendar.getDays ())
					{
						// A day with no entries still adds a row, with an empty ContainerDate as
						// its source.
						if (day.getItems ().isEmpty ())
						{
							ContainerAnalysisResultDay item = new ContainerAnalysisResultDay ();
							item.setDate (new Date (day.getDate () * 1000L));
							item.setSource (new ContainerDate ());
							
							items.add (item);
						}
						else
						{
							for (ContainerListItemBase listItem : day.getItems ())
							{
								if (listItem instanceof ContainerDate)
								{
									ContainerDate date = (ContainerDate)listItem;

									// Only half-day and full-day missed entries are reported.
									// Other ContainerDate entries on that day add nothing.
									// Example: a day with one full-day missed entry adds one row.
									if ((date.getCategoryId () == ContainerDate.CategoryMissedDayHalf) || (date.getCategoryId () == ContainerDate.CategoryMissedDayFull))
									{
										ContainerAnalysisResultDay item = new ContainerAnalysisResultDay ();
										item.setDate (new Date (day.getDate () * 1000L));
										item.setSource ((ContainerDate)listItem);
											
										items.add (item);
									}
									
									handler.stackDidPopObject (new ObservableStack <ContainerBase> (), date);
								}
								else
								{
									// Each item that is not a ContainerDate adds its own row with
									// an empty source, so one day can yield several rows.
									ContainerAnalysisResultDay item = new ContainerAnalysisResultDay ();
									item.setDate (new Date (day.getDate () * 1000L));
									item.setSource (new ContainerDate ());
										
									items.add (item);
								}
							}
						}
						
						handler.stackDidPopObject (new ObservableStack <ContainerBase> (), day);
					}
					
					Calendar cal = Calendar.getInstance ();
					cal.setTimeInMillis (((long)calendar.getDate ()) * 1000);
					cal.add (Calendar.MONTH, 1);
					// Jumps to the first day of the following month at local midnight. Example: a
					// range starting January 15 continues with February 1 00:00, then March 1,
					// until the date reaches endsOn.
					cal.set (Calendar.DAY_OF_MONTH, 1);
					cal.set (java.util.Calendar.HOUR_OF_DAY, 0);
					cal.set (Calendar.MINUTE, 0);
					cal.set (Calendar.SECOND, 0);
					cal.set (Calendar.MILLISECOND, 0);
					
					calendar.setDate ((int)(cal.getTimeInMillis () / 1000));
				}
				while (calendar.getDate () < container.getEndsOn ());
				
				handler.stackDidPopObject (new ObservableStack <ContainerBase> (), calendar);

				section.setData (items.toArray (new ContainerAnalysisResultDay [0]));
			}
			else
			{
				ArrayList <ContainerAnalysisResultDay> days = new ArrayList <ContainerAnalysisResultDay> ();
				
				Calendar calendar = Calendar.getInstance ();
				// Stored times are Unix seconds. Multiplying by 1000L makes the product a long, so
				// the millisecond value cannot overflow int.
				calendar.setTime (new Date (container.getStartsOn () * 1000L));
				
				Date end = new Date (container.getEndsOn () * 1000L);
				
				// Both ends are inclusive, so a day equal to the end is still added. Example:
				// start January 1 00:00 and end January 31 00:00 give 31 rows.
				while (calendar.getTime ().after (end) == false)
				{
					ContainerAnalysisResultDay day = new ContainerAnalysisResultDay ();
					day.setDate (calendar.getTime ());
					// Each day gets a fresh container of the matching type, dated to that day's
					// second, which updateDataFromDataBase then fills from storage.
					day.setSource (this.createContainerForDocumentation (documentation));
					
					day.getSource ().setDate ((int)(calendar.getTime ().getTime () / 1000));
					
					this.updateDataFromDataBase (day.getSource ());
					
					// If the property is null, hasValue stays unset and the day remains in the
					// data without a value.
					Double value = (Double)day.getSource ().getProperty (this.getAttributeNameForDocumentation (documentation));
					if (value != null)
					{
						day.setHasValue (true);
						day.setValue (value.doubleValue ());
					}
					
					days.add (day);
					
					// Adding to DATE keeps the local time of day, so the steps stay on the same
					// wall-clock time across daylight-saving changes.
					calendar.add (Calendar.DATE, 1);
				}

				section.setData (days.toArray (new ContainerAnalysisResultDay [0]));
				
				this.setMinMaxValueForDocumentation (documentation, section);
			}
		}
	}
	
	
	/**
	 * Sets the value range of a per-day section. Health, pain and sleep share a fixed 0 to 4
	 * scale; stool, weight and drink take their limits from Globals. Any other flag leaves the
	 * section's bounds untouched.
	 */
	private void setMinMaxValueForDocumentation (int filteredDocumentation, ContainerAnalysisResultSection section)
	{
		switch (filteredDocumentation)
		{
			case ContainerAnalysis.DocumentationStool:
				section.setMinValue (0);
				section.setMaxValue (Globals.documentationValueMaxStool ());
				break;
				
			case ContainerAnalysis.DocumentationHealth:
			case ContainerAnalysis.DocumentationPain:
			case ContainerAnalysis.DocumentationSleep:
				
				section.setMinValue (0);
				section.setMaxValue (4);
				break;
		
			case ContainerAnalysis.DocumentationWeight:
				section.setMinValue (Globals.documentationValueMinWeight ());
				section.setMaxValue (Globals.documentationValueMaxWeight ());
				break;
				
			case ContainerAnalysis.DocumentationDrink:
				section.setMinValue (0);
				section.setMaxValue (Globals.documentationValueMaxDrink ());
				break;
		}
	}
	
	/**
	 * Maps a flag to an empty data container of the matching type; any flag not listed gives null.
	 */
	private ContainerDataBase createContainerForDocumentation (int filteredDocumentation)
	{
		ContainerDataBase container = null;
		
		switch (filteredDocumentation)
		{
			case ContainerAnalysis.DocumentationHealth:
				container = new ContainerHealth ();
				break;
				
			case ContainerAnalysis.DocumentationPain:
				container = new ContainerPain ();
				break;
				
			case ContainerAnalysis.DocumentationSleep:
				container = new ContainerSleepingDisorders ();
				break;
					
			case ContainerAnalysis.DocumentationWeight:
				container = new ContainerWeight ();
				break;
				
			case ContainerAnalysis.DocumentationDrink:
				container = new ContainerDrink ();
				break;
				
			case ContainerAnalysis.DocumentationEatingHabbits:
				container = new ContainerEatingHabbits ();
				break;
				
			case ContainerAnalysis.DocumentationNonTaking:
				container = new ContainerNonTakings ();
				break;
				
			case ContainerAnalysis.DocumentationStool:
				container = new ContainerStool ();
				break;
				
			case ContainerAnalysis.DocumentationSymptoms:
				container = new ContainerSymptoms ();
				break;					
				
			case ContainerAnalysis.DocumentationSymptomsOther:
				container = new ContainerSymptomsOther ();
				break;
				
			case ContainerAnalysis.DocumentationNotes:
				container = new ContainerNote ();
				break;
		}
		
		return (container);
	}
	
	/**
	 * Names the property that holds a day's value for each flag; symptoms-other and any unlisted
	 * flag give null.
	 */
	private String getAttributeNameForDocumentation (int filteredDocumentation)
	{
		String attributeName = null;
		
		switch (filteredDocumentation)
		{
			case ContainerAnalysis.DocumentationHealth:
			case ContainerAnalysis.DocumentationPain:
				attributeName = "value";
				break;
				
			case ContainerAnalysis.DocumentationStool:
				attributeName = "total";
				break;
					
			case ContainerAnalysis.DocumentationSleep:
				attributeName = "strongness";
				break;
				
			case ContainerAnalysis.DocumentationNonTaking:
			case ContainerAnalysis.DocumentationEatingHabbits:
				attributeName = "reason";
				break;
				
			case ContainerAnalysis.DocumentationDrink:
				attributeName = "amount";
				break;
					
			case ContainerAnalysis.DocumentationWeight:
				attributeName = "weight";
				break;
								
			case ContainerAnalysis.DocumentationSymptoms:
				attributeName = "symptom";
				break;	
		}
		
		return (attributeName);
	}
	
	//
	// IRelayCommandListener
	//

	public boolean relayCommandCanExecute (RelayCommand command, Object parameter)
	{
		boolean canExecute = false;
		
		if (command.getObject () instanceof ContainerAnalysis)
		{
			ContainerAnalysis container = (ContainerAnalysis)command.getObject ();
			
			if (command == container.getCalculateCommand ())
			{
				// Both range ends must be positive Unix seconds and at least one flag must be set.
				// Any other command or object is refused without asking the parent class.
				canExecute = ((container.getStartsOn () > 0) && (container.getEndsOn () > 0) && (container.getDocumentations () != 0));
			}
		}
		
		return (canExecute);
	}
	
	public void relayCommandExecute (RelayCommand command, Object parameter)
	{
		if (command.getObject () instanceof ContainerAnalysis)
		{
			ContainerAnalysis container = (ContainerAnalysis)command.getObject ();
			
			if (command == container.getCalculateCommand ())
			{
				this.calculateAnalysis (container);
			}
		}
	}
	
	//
	// ObservableStack
	//
	
	@Override
	public void stackDidPushObject (ObservableStack <ContainerBase> stack, ContainerBase container)
	{
		super.stackDidPushObject (stack, container);
		
		if (container instanceof ContainerAnalysis)
		{			
			java.util.Calendar cal = java.util.Calendar.getInstance ();
			// The default range is the current month, from its first day at 00:00 to its last day
			// at 00:00. Example: in a 30-day month the range runs from day 1 00:00 to day 30
			// 00:00, and the inclusive daily loop still covers all 30 days.
			cal.set (java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.getInstance ().getActualMinimum (java.util.Calendar.DAY_OF_MONTH));
			cal.set (java.util.Calendar.HOUR_OF_DAY, 0);
			cal.set (java.util.Calendar.MINUTE, 0);
			cal.set (java.util.Calendar.SECOND, 0);
			cal.set (java.util.Calendar.MILLISECOND, 0);
			
			Date start = cal.getTime ();

			cal.set (java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.getInstance ().getActualMaximum (java.util.Calendar.DAY_OF_MONTH));
			// The range is written before this handler registers as a property listener and before
			// the calculate command exists, so these initial values do not reach propertyChange.
			Date end = cal.getTime ();
			
			((ContainerAnalysis)container).setStartsOn ((int)(start.getTime () / 1000));
			((ContainerAnalysis)container).setEndsOn ((int)(end.getTime () / 1000));
			
			((ContainerAnalysis)container).addPropertyChangeListener (this);
			((ContainerAnalysis)container).setCalculateCommand (new RelayCommand (container, this));
		}
	}
	
	@Override
	public void stackDidPopObject (ObservableStack <ContainerBase> stack, ContainerBase container)
	{		
		super.stackDidPopObject (stack, container);
		
		// Undoes the push: the property listener is removed and the calculate command is disposed.
		if (container instanceof ContainerAnalysis)
		{
			((ContainerAnalysis)container).removePropertyChangeListener (this);
			((ContainerAnalysis)container).getCalculateCommand ().dispose ();
		}
	}

	
	//
	// PropertyChangeListener
	//
	
	@Override
	public void propertyChange (PropertyChangeEvent event)
	{
		super.propertyChange (event);
		
		if (event.getSource () instanceof ContainerAnalysis)
		{
			ContainerAnalysis container = (ContainerAnalysis)event.getSource ();
			
			// A change to the range or the flag mask re-evaluates relayCommandCanExecute, so the
			// command's enabled state follows its inputs.
			if ((event.getPropertyName ().equals ("startsOn")) || (event.getPropertyName ().equals ("endsOn")) || (event.getPropertyName ().equals ("documentations")))
				((RelayCommand)container.getCalculateCommand ()).triggerCanExecuteChanged ();
		}
	}
}
