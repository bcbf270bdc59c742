/*
 * Immutable label and drawable resource ID for one tile on the management page, both fixed by the
 * constructor.
 */
package com.alvero.tm.bean;

/**
 * 管理页面的一个功能格子: 名称和图标
 */
public class ManageItem {
	private String itemName;
	private int img;// drawable 资源ID

	public ManageItem(String itemName, int img) {
		this.itemName = itemName;
		this.img = img;
	}

	public String getItemName() {
		return itemName;
	}

	public int getImg() {
		return img;
	}
}
