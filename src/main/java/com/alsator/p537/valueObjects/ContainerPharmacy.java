/*
 * Adds a pharmacy's phone, mail and homepage to the inherited location data as plain fields whose
 * setters only assign, so changing them sends no change event.
 */
package com.alsator.p537.valueObjects;

/**
 * Location with contact data, filled from pharmacies.json.
 */
public class ContainerPharmacy extends ContainerLocation {
	private String _phone;
	private String _mail;
	private String _homepage;
	
	public String getPhone() {
		return _phone;
	}
	public void setPhone(final String value) {
		_phone = value;
	}
	
	public String getMail() {
		return _mail;
	}
	public void setMail(final String value) {
		_mail = value;
	}
	
	public String getHomepage() {
		return _homepage;
	}
	public void setHomepage(final String value) {
		_homepage = value;
	}
}
