/*
 * Queries the phone-number rows of the system contacts provider through the application's content
 * resolver and turns each row that has a number into a PhoneContact. When the name is missing, the
 * number is used as the name. Any failure during the query is logged, and the contacts collected
 * so far are returned. Callers always receive a list, possibly empty.
 */
package com.calriza.callsupad.utils;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.calriza.callsupad.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (one entry per phone number).
 */
public class ContactsUtils {

    public static List<PhoneContact> getContacts() {
        List<PhoneContact> contacts = new ArrayList<>();
        // The column order here fixes the indexes read below: 0 is the contact id, 1 the display
        // name and 2 the number.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = App.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            // A null cursor ends the loop at once, leaving the list empty.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (number == null) continue;
                String name = cursor.getString(1);
                // A contact with several numbers yields several entries that share the same id.
                contacts.add(new PhoneContact(cursor.getString(0), name == null ? number : name, number));
            }
        } catch (Exception e) {
            LogUtils.e("ContactsUtils", "getContacts " + e);
        }
        return contacts;
    }

    public static class PhoneContact {
        private final String id;
        private final String name;
        private final String number;

        public PhoneContact(String id, String name, String number) {
            // A null id becomes an empty string, so getId never returns null; name and number are
            // stored as given.
            this.id = id == null ? "" : id;
            this.name = name;
            this.number = number;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }
    }
}
