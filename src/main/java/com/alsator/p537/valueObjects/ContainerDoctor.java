/*
 * A list item describing a doctor, whose specialty, address, mail and phone are kept as strings in
 * the inherited property map.
 */
package com.alsator.p537.valueObjects;

public class ContainerDoctor extends ContainerListItemBase {
	public String getSpecialField() {
		// These keys are string literals rather than constants, so code reading the map must use
		// exactly these names.
		return getPropertyString("specialField");
	}
	public void setSpecialField(String value) {
		setPropertyString("specialField", value);
	}
	
	public String getAddress() {
		return getPropertyString("address");
	}
	public void setAddress(String value) {
		setPropertyString("address", value);
	}
	
	public String getMail() {
		return getPropertyString("mail");
	}
	public void setMail(String value) {
		setPropertyString("mail", value);
	}
	
	public String getPhone() {
		return getPropertyString("phone");
	}
	public void setPhone(String value) {
		setPropertyString("phone", value);
	}
}
