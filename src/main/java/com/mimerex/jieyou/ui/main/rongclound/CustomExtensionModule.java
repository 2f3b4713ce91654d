/*
 * Reshapes the list of plugins the IM input panel offers for a conversation. It takes the parent's
 * list and drops every video-call plugin. It then moves a location plugin and a voice-call plugin
 * to the end in that order, creating new ones when the parent supplied none. Emoticon tabs pass
 * through from the parent unchanged.
 */
package com.mimerex.jieyou.ui.main.rongclound;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.Iterator;
import java.util.List;

public class CustomExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // 视频通话
        Iterator<IPluginModule> iterator = pluginModules.iterator();
        while (iterator.hasNext()) {
            IPluginModule pluginModule = iterator.next();
            if (pluginModule instanceof VideoPlugin) { //删除视频通话插件
                iterator.remove();
            }
        }
        CombineLocationPlugin locationPlugin = null;
        AudioPlugin audioPlugin = null;
        // When several instances of a type are present, the later one in the list is the one kept
        // in the variable and moved.
        for (IPluginModule m : pluginModules) {
            if (m instanceof AudioPlugin) {
                audioPlugin = (AudioPlugin) m;
            }
            if (m instanceof CombineLocationPlugin) {
                locationPlugin = (CombineLocationPlugin) m;
            }
        }
        // Example: after video removal [A, Audio, Loc, B] becomes [A, Audio, B, Loc] here, then
        // [A, B, Loc, Audio] after the audio step, so the voice-call plugin always ends up last.
        if (locationPlugin != null) { //如果存在位置插件
            if (pluginModules.remove(locationPlugin)) { //把它删掉添加到最后
                pluginModules.add(locationPlugin);
            }
        } else { //如果不存在就新加一个
            locationPlugin = new CombineLocationPlugin();
            pluginModules.add(locationPlugin);
        }
        if (audioPlugin != null) { //如果存在语音通话插件
            if (pluginModules.remove(audioPlugin)) { //把它删掉添加到最后
                pluginModules.add(audioPlugin);
            }
        } else { //如果不存在就新加一个
            audioPlugin = new AudioPlugin();
            pluginModules.add(audioPlugin);
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return super.getEmoticonTabs();
    }
}
