/*
 * Response holding the contact list as ContactList beans; getContactList returns null when none
 * was set.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.ContactList;

import java.util.List;

public class GetMailResponse extends Response {

	private List<ContactList> contactList;

	public void setContactList(List<ContactList> contactList) {
		this.contactList = contactList;
	}

	public List<ContactList> getContactList() {
		return contactList;
	}
}
