/*
 * Carries the outcome of an analysis: the covered range, text, an array of sections, and a PDF
 * location with commands to open or send it. Only the PDF path raises a change notification; every
 * other setter just stores its value.
 */
package com.alsator.p537.valueObjects;

import android.net.Uri;

import com.alsator.p537.commands.ICommand;

public class ContainerAnalysisResult extends ContainerBase {
	public final static String PropertyPDFPath = "pdfPath";
	
	private int _startsOn;
	private int _endsOn;
	private String _text;
	private ContainerAnalysisResultSection[] _sections;
	private ICommand _openPDFCommand;
	private ICommand _sendPDFCommand;
	private Uri _pdfPath;
	
	public Uri getPDFPath() {
		return _pdfPath;
	}
	public void setPDFPath(final Uri value) {
		// Compares references, so a different Uri object with the same content still counts as a
		// change and notifies listeners.
		if (value != _pdfPath) {
			final Uri oldValue = _pdfPath;
			_pdfPath = value;
			notify(PropertyPDFPath, oldValue, _pdfPath);
		}
	}
	
	public int getStartsOn() {
		return _startsOn;
	}
	/**
	 * Unlike ContainerAnalysis, the range is stored as given, with no snapping to midnight and no
	 * notification.
	 */
	public void setStartsOn(final int value) {
		if (value != _startsOn) {
			_startsOn = value;
		}
	}
	
	public int getEndsOn() {
		return _endsOn;
	}
	public void setEndsOn(final int value) {
		_endsOn = value;
	}
	
	public String getText() {
		return _text;
	}
	public void setText(final String value) {
		_text = value;
	}
	
	public ContainerAnalysisResultSection[] getSections() {
		return _sections;
	}
	public void setSections(ContainerAnalysisResultSection[] value) {
		_sections = value;
	}
	
	public ICommand getOpenPDFCommand() {
		return _openPDFCommand;
	}
	public void setOpenPDFCommand(final ICommand value) {
		_openPDFCommand = value;
	}
	
	public ICommand getSendPDFCommand() {
		return _sendPDFCommand;
	}
	public void setSendPDFCommand(final ICommand value) {
		_sendPDFCommand = value;
	}
}
