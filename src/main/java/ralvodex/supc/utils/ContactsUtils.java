/*
 * Hands a street and a postal code to the device's contacts app through intents. One method opens
 * the editor for a new contact, and another opens an existing contact by id for editing. Each
 * intent carries one structured-postal row built by getRow. The pick path starts ACTION_PICK with
 * no extras, so it stores the street and postal code in the public static fields SELECTED_STREET
 * and SELECTED_POSTAL before starting it.
 */
package ralvodex.supc.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.postalcode.R;

import java.util.ArrayList;

public class ContactsUtils {



    /*For Captuing the Contact from contact Picker*/

    static final public int CONTACT_PICKER_RESULT = 1001;
    /**
     * Process-wide values written by doLaunchContactPicker. They keep the last values until its
     * next call.
     */
    public static String SELECTED_STREET = "";
    public static String SELECTED_POSTAL = "";

    /*****For opening the contact editor to insert a new contact with the address*****/

    public static void addAsContactConfirmed(final Context context, final String selectedStreet, final String selectedPostal){
        // Insert.DATA expects an ArrayList of ContentValues, each tagged with a MIMETYPE. The
        // contacts editor opens pre-filled with these rows, and the user still chooses whether to
        // save.
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        data.add(getRow(selectedStreet, selectedPostal,context));
        Intent addPlaceToContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        addPlaceToContact.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        context.startActivity(addPlaceToContact);
    }

    /*****For launching Contact in Edit mode*****/
    public static void launchContactDetailsWithExtra(Context ctx, String contactID, String selectedStreet, String selectedPostal) {
        // contactID must be a decimal number. Long.parseLong throws NumberFormatException for null
        // or other text, before any intent is built.
        Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID));
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        data.add(getRow(selectedStreet,selectedPostal, ctx));

        // ACTION_EDIT on the contact's URI, with the same Insert.DATA extra, adds the postal row
        // to that contact's editor.
        Intent updateAddressIntent = new Intent(Intent.ACTION_EDIT,personUri);
        updateAddressIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        ctx.startActivity(updateAddressIntent);
    }

    /**
     * Builds one structured postal row, with city and country always set to the Sharjah and UAE
     * strings. For example, postalCode "12345" and street "Street 5" give "12345, Street 5, " followed
     * by those two strings, separated by commas.
     */
    private static ContentValues getRow(String street, String postalCode, Context ctx) {
        ContentValues row = new ContentValues();
        // The MIMETYPE marks the row as a StructuredPostal entry, so the contacts app reads the
        // STREET, POSTCODE, CITY and COUNTRY columns that follow.
        row.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET,street);
        row.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,postalCode);
        // String concatenation writes a null street or postal code as the text "null" in the
        // formatted address.
        row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,postalCode+", "+street+", "+ctx.getString(R.string.sharjah_txt)+", "+ctx.getString(R.string.uae_txt));
        row.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY,ctx.getString(R.string.sharjah_txt));
        row.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,ctx.getString(R.string.uae_txt));
        return row;
    }


    public static void doLaunchContactPicker(Fragment context, String street, String postal) {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        SELECTED_POSTAL = postal;
        SELECTED_STREET = street;
        // Because it uses Fragment.startActivityForResult, the result reaches that fragment's
        // onActivityResult with request code CONTACT_PICKER_RESULT.
        context.startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

}
