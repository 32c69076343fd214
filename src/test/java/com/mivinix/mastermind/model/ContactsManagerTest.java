package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.R;
import com.mivinix.mastermind.ui.ModelTesterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest extends AppTestSupport {

    /** The phone's contacts: Ann, whose mobile number is stored as 5125550199, and her work number. */
    public static class PhoneContacts extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[] {"7", "Ann Example", 3, 1000L, 1});
            } else if (uri.equals(Phone.CONTENT_URI)) {
                cursor.addRow(new Object[] {"7", "5125550199", Phone.TYPE_MOBILE});
                cursor.addRow(new Object[] {"7", "512-555-0142", Phone.TYPE_WORK});
            } else if (uri.equals(Email.CONTENT_URI)) {
                cursor.addRow(new Object[] {"7", "ann@example.com"});
            }
            return cursor;
        }
    }

    /**
     * The test screen's lookup: a stored contact's numbers, in another spelling, find the contact
     * once the contacts may be read; before that, and for an unknown number, the number is kept.
     */
    @Test
    public void lookupByNumberFindsTheStoredContact() {
        signIn();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ModelTesterActivity activity = Robolectric.buildActivity(ModelTesterActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.edit_lookup_phone);
        View lookup = activity.findViewById(R.id.button_lookup_phone);

        input.setText("+1 (512) 555-0199");
        lookup.performClick();
        assertEquals("+1 (512) 555-0199 (+1 (512) 555-0199)", input.getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        input.setText("+1 (512) 555-0199");
        lookup.performClick();
        assertEquals("Ann Example (5125550199)", input.getText().toString());
        input.setText("(512) 555-0142");
        lookup.performClick();
        assertEquals("Ann Example (5125550199)", input.getText().toString());

        input.setText("512 555 0100");
        lookup.performClick();
        assertEquals("512 555 0100 (512 555 0100)", input.getText().toString());
    }
}
