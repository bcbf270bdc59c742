/*
 * Response holding two strings, edition and model, each with a plain getter and setter and null
 * when unset.
 */
package com.alvero.tm.response;

public class EditionResponse extends Response{
	private String edition;

	private String model;
	
	public void setEdition(String edition) {
		this.edition = edition;
	}
	
	public String getEdition() {
		return edition;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}
}
