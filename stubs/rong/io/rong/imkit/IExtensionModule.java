/*
 * Stand-in for RongCloud IMKit's IExtensionModule: a module that adds input plugins and emoticon
 * tabs to the conversation screen's input bar (RongExtension).
 */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();
}
