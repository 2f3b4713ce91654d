/*
 * Stand-in for RongCloud ContactCard's ContactCardExtensionModule: holds the app's card info
 * provider and card click listener. Its plugin (ContactCardPlugin) sends a card chosen from the
 * provider's contacts; the conversation screen hands taps on a ContactMessage to the listener. Of
 * several registered modules the one registered last serves (current()).
 */
package io.rong.contactcard;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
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

    /** The module registered last, or null. */
    public static ContactCardExtensionModule current() {
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        for (int i = modules.size() - 1; i >= 0; i--) {
            if (modules.get(i) instanceof ContactCardExtensionModule) {
                return (ContactCardExtensionModule) modules.get(i);
            }
        }
        return null;
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (current() == this) {
            plugins.add(new ContactCardPlugin(contactCardInfoProvider));
        }
        return plugins;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return new ArrayList<>();
    }
}
