/*
 * Turns a contact picked by the user into a text block for an SMS. The picker's result URI is
 * queried for the contact's display name and _ID. The phone table is then queried for every number
 * stored under that _ID. The name and each number are joined through the str_name_tag and
 * str_phone_tag format strings.
 */
package com.calriza.callsupad.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.calriza.callsupad.R;

import java.util.ArrayList;
import java.util.List;

public class MsgSendUtils {

    /**
     * Returns null when the intent is null, when the first query gives no cursor, or when any step
     * in the try block throws.
     */
    public static String handlerSmsAddContact(Activity context, Intent intent) {
        if (intent == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = context.managedQuery(intent.getData(), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // Only the first row is read, and both the name and the _ID come from it.
        cursor.moveToFirst();

        try {
            String name = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = " + contactId, null, null);

            List<String> numberList = new ArrayList<>();
            while (phone.moveToNext()) {
                String strPhoneNumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                numberList.add(strPhoneNumber);
            }
            phone.close();

            // The name part comes first, and then one phone part is appended per number in query
            // order. A contact with no numbers gives only the name part.
            String resultStr = String.format(context.getString(R.string.str_name_tag), name);
            for (String s : numberList) {
                resultStr += String.format(context.getString(R.string.str_phone_tag), s);
            }
            return resultStr;

        } catch (Exception e) {
        }

        return null;
    }
}
