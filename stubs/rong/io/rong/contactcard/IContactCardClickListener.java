/*
 * Stand-in for RongCloud ContactCard's IContactCardClickListener: a contact card message was tapped.
 */
package io.rong.contactcard;

import android.view.View;

import io.rong.contactcard.message.ContactMessage;

public interface IContactCardClickListener {

    void onContactCardClick(View view, ContactMessage content);
}
