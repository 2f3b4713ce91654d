/*
 * Stand-in for RongCloud IMKit's DefaultExtensionModule: the module registered by RongIM.init.
 * Its plugins: location for every conversation, plus audio and video call for private ones (the
 * call kit's plugins). Each call returns a new, modifiable list. No emoticon tabs.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new CombineLocationPlugin());
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            plugins.add(new AudioPlugin());
            plugins.add(new VideoPlugin());
        }
        return plugins;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // This stub gives no tabs, unlike IMKit's default module, which supplies the emoji tab.
        return new ArrayList<>();
    }
}
