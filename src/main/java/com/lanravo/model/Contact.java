/*
 * Holds one address-book entry and converts it into React Native bridge maps. createContact routes
 * every value through private setters that replace a null string with "" and a null array with a
 * one-element array holding "". Contacts built that way therefore never carry nulls.
 */
package com.lanravo.model;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;

public class Contact
{
	private String fullName;
	private String firstName;
	private String lastName;
	private String[] phoneNumbers;
	private String[] emails;
	private String contactId;
	
	public static Contact createContact(String fullName, String firstName, String lastName, String[] phoneNumbers, String[] emails, String contactId)
	{
		Contact contact = new Contact();
		contact.setFullName(fullName);
		contact.setFirstName(firstName);
		contact.setLastName(lastName);
		contact.setPhoneNumbers(phoneNumbers);
		contact.setEmails(emails);
		contact.setContactId(contactId);
		return contact;
	}
	
	private void setFullName(String fullName)
	{
		if (fullName != null)
		{
			this.fullName = fullName;
		}
		else
		{
			this.fullName = "";
		}
	}
	
	private void setFirstName(String firstName)
	{
		if (firstName != null)
		{
			this.firstName = firstName;
		}
		else
		{
			this.firstName = "";
		}
	}
	
	private void setLastName(String lastName)
	{
		if (lastName != null)
		{
			this.lastName = lastName;
		}
		else
		{
			this.lastName = "";
		}
	}
	
	/**
	 * A null list becomes {""}, not an empty array, so the bridge output still shows one blank
	 * entry. A non-null array is kept by reference, and getPhoneNumbers returns that same array.
	 */
	private void setPhoneNumbers(String[] phoneNumbers)
	{
		if (phoneNumbers != null)
		{
			this.phoneNumbers = phoneNumbers;
		}
		else
		{
			this.phoneNumbers = new String[]{""};
		}
	}
	
	private void setEmails(String[] emails)
	{
		if (emails != null)
		{
			this.emails = emails;
		}
		else
		{
			this.emails = new String[]{""};
		}
	}
	
	private void setContactId(String contactId)
	{
		if (contactId != null)
		{
			this.contactId = contactId;
		}
		else
		{
			this.contactId = "";
		}
	}
	
	public String getFullName()
	{
		return fullName;
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public String getLastName()
	{
		return lastName;
	}
	
	public String[] getPhoneNumbers()
	{
		return phoneNumbers;
	}
	
	public String[] getEmails()
	{
		return emails;
	}
	
	public String getContactId()
	{
		return contactId;
	}
	
	/**
	 * The null checks matter for a Contact made with the implicit constructor, whose fields stay
	 * null. Null strings become "", null arrays leave their key out of the map, and null elements
	 * inside an array are dropped: emails {"one", null} yields ["one"].
	 */
	public WritableMap asWritableMap()
	{
		WritableMap contactToMap = new WritableNativeMap();
		contactToMap.putString("full_name", (fullName == null) ? "" : fullName);
		contactToMap.putString("first_name", (firstName == null) ? "" : firstName);
		contactToMap.putString("last_name", (lastName == null) ? "" : lastName);
		contactToMap.putString("contact_id", (contactId == null) ? "" : contactId);
		if (phoneNumbers != null)
		{
			WritableArray numbersArray = new WritableNativeArray();
			for (String number : phoneNumbers)
			{
				if (number != null)
				{
					numbersArray.pushString(number);
				}
			}
			contactToMap.putArray("phone_numbers", numbersArray);
		}
		if (emails != null)
		{
			WritableArray emailsArray = new WritableNativeArray();
			for (String email : emails)
			{
				if (email != null)
				{
					emailsArray.pushString(email);
				}
			}
			contactToMap.putArray("emails", emailsArray);
		}
		return contactToMap;
	}
	
	/**
	 * Keeps the list's order and converts each element through asWritableMap, so neither the list
	 * nor any element may be null.
	 */
	public static WritableArray asWritableArray(ArrayList<Contact> contacts)
	{
		WritableArray contactsArray = new WritableNativeArray();
		for (Contact contact : contacts)
		{
			contactsArray.pushMap(contact.asWritableMap());
		}
		return contactsArray;
	}
				 
}
