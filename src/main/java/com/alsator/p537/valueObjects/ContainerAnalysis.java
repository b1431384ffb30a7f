/*
 * Holds the settings for an analysis request: a start and end day, a bitmask of the kinds of
 * documentation to include, free text and the command that runs the calculation. Start and end are
 * stored as Unix seconds snapped to local midnight. Each changed property except the command is
 * reported through notify with its old and new value. Reading the end clamps it to the start, so
 * the range never reads as reversed.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

import java.util.Calendar;

public class ContainerAnalysis extends ContainerBase {
	/**
	 * Each constant is a distinct power of two, so several can be OR-combined into the int kept by
	 * setDocumentations; for example Pain and Sleep give 2 | 8 = 10, and None (0) selects nothing.
	 */
	public final static int DocumentationNone = 0;
	public final static int DocumentationHealth = 1;
	public final static int DocumentationPain = 2;
	public final static int DocumentationStool = 4;
	public final static int DocumentationSleep = 8;
	public final static int DocumentationWeight = 16;
	public final static int DocumentationDrink = 32;
	public final static int DocumentationEatingHabbits = 64;
	public final static int DocumentationMissedDays = 128;
	public final static int DocumentationSymptoms = 256;
	public final static int DocumentationNonTaking = 512;
	public final static int DocumentationNotes = 1024;
	public final static int DocumentationSymptomsOther = 2048;
	
	public final static String PropertyStartsOn = "startsOn";
	public final static String PropertyEndsOn = "endsOn";
	public final static String PropertyDocumentations = "documentations";
	public final static String PropertyText = "text";

	private ICommand _calculateCommand;
	private int _startsOn;
	private int _endsOn;
	private int _documentations;
	private String _text;
	
	public int getStartsOn() {
		return _startsOn;
	}
	/**
	 * The value is in Unix seconds and is widened to long before multiplying by 1000, so the
	 * millisecond value cannot overflow int. The default-time-zone Calendar then zeroes the time
	 * of day, so any moment within a day stores that day's local midnight.
	 */
	public void setStartsOn(final int value) {
		if (value != _startsOn) {
			final Integer oldValue = _startsOn;
			
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis((long)value * 1000);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			_startsOn = (int)(calendar.getTimeInMillis() / 1000);
			
			notify(PropertyStartsOn, oldValue, _startsOn);
		}
	}
	public int getEndsOn() {
		// An end before the start is overwritten with the start here without calling notify, so
		// the stored end can change on read without listeners hearing of it.
		if (_endsOn < _startsOn) {
			_endsOn = _startsOn;
		}
		return _endsOn;
	}
	public void setEndsOn(final int value) {
		if (value != _endsOn) {
			final Integer oldValue = _endsOn;
			
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis((long)value * 1000);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			_endsOn = (int)(calendar.getTimeInMillis() / 1000);
			
			notify(PropertyEndsOn, oldValue, _endsOn);
		}
	}
	
	public int getDocumentations() {
		return _documentations;
	}
	public void setDocumentations(final int value) {
		if (value != _documentations) {
			final Integer oldValue = _documentations;
			_documentations = value;
			notify(PropertyDocumentations, oldValue, _documentations);
		}
	}
	
	public String getText() {
		return _text;
	}
	public void setText(final String value) {
		if (value != _text) {
			final String oldValue = _text;
			_text = value;
			notify(PropertyText, oldValue, _text);
		}
	}
	
	public ICommand getCalculateCommand() {
		return _calculateCommand;
	}
	public void setCalculateCommand(final ICommand value) {
		_calculateCommand = value;
	}
}
