/*
 * Holds a flm string and a NumItem list. getItems returns the stored list reference itself, not a
 * copy.
 */
package com.alvero.tm.bean;

import java.util.List;

public class Type {
	private String flm;
	private List<NumItem> items;

	public String getFlm() {
		return flm;
	}

	public void setFlm(String flm) {
		this.flm = flm;
	}

	public List<NumItem> getItems() {
		return items;
	}

	public void setItems(List<NumItem> items) {
		this.items = items;
	}
}
