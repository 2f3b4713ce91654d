/*
 * Stand-in for RongCloud ContactCard's ContactCardExtensionModule: holds the app's card info
 * provider and card click listener (the conversation screen hands taps on a ContactMessage to the
 * listener). Choosing a contact to send needs the card picker screen, which is not emulated, so the
 * module adds no plugin.
 */
package io.rong.contactcard;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class ContactCardExtensionModule implements IExtensionModule {

    private final IContactCardInfoProvider contactCardInfoProvider;
    private final IContactCardClickListener contactCardClickListener;

    public ContactCardExtensionModule(IContactCardInfoProvider infoProvider, IContactCardClickListener clickListener) {
        this.contactCardInfoProvider = infoProvider;
        this.contactCardClickListener = clickListener;
    }

    public IContactCardInfoProvider getContactCardInfoProvider() {
        return contactCardInfoProvider;
    }

    public IContactCardClickListener getContactCardClickListener() {
        return contactCardClickListener;
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return new ArrayList<>();
    }
}
