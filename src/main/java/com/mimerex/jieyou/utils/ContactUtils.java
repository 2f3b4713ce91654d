/*
 * Reads every phone number from the contacts provider and turns each row into a MyContacts holding
 * a name and a phone, ordered by display name. One query over the phone data table is walked row
 * by row. Rows without a number are skipped, and the cursor is closed however the loop ends.
 */
package com.mimerex.jieyou.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mimerex.jieyou.model.databean.MyContacts;

import java.util.ArrayList;

/**
 * 读取手机通讯录（需要 READ_CONTACTS 权限）
 */
public class ContactUtils {

    /**
     * 读取通讯录中的所有电话号码：每个号码一条，带联系人姓名。The number is kept as stored in the
     * phone book (spaces and dashes included). A contact without a name uses the number as name.
     * Runs a provider query, so callers use a worker thread.
     */
    public static ArrayList<MyContacts> getAllContacts(Context context) {
        ArrayList<MyContacts> contacts = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try {
            // The phone data table has one row per number, so a contact with two numbers yields
            // two entries with the same name; the provider does the sorting.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor yields an empty list, never null.
            if (cursor == null) {
                return contacts;
            }
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for a missing column, and the guard turns that into a
                // skipped row instead of a read error.
                String number = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                MyContacts myContacts = new MyContacts();
                // Each entry always has a non-empty name: the number stands in when the display
                // name is empty.
                myContacts.setName(TextUtils.isEmpty(name) ? number : name);
                myContacts.setPhone(number);
                contacts.add(myContacts);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
