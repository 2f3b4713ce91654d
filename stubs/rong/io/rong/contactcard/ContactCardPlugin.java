/*
 * Stand-in for RongCloud ContactCard's card plugin: the input bar's 名片 entry. A click asks the
 * app's IContactCardInfoProvider for the contacts, lists them by name in a plain dialog and sends
 * the chosen one into the conversation as a ContactMessage.
 */
package io.rong.contactcard;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ContactCardPlugin implements IPluginModule {

    private final IContactCardInfoProvider infoProvider;

    ContactCardPlugin(IContactCardInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    @Override
    public String obtainTitle(Context context) {
        return "名片";
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        infoProvider.getContactAllInfoProvider(contacts -> {
            final List<? extends UserInfo> list = contacts;
            String[] names = new String[list.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = list.get(i).getName() != null ? list.get(i).getName() : list.get(i).getUserId();
            }
            new AlertDialog.Builder(currentFragment.getContext()).setItems(names, (dialog, which) -> {
                ContactMessage card = ContactMessage.obtain(list.get(which).getUserId(), names[which]);
                RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), card),
                        null, null, null);
            }).show();
        });
    }
}
