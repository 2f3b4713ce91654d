/*
 * Stand-in for RongCloud CallKit's AudioPlugin: the input bar's audio call plugin; a click starts an
 * audio call with the conversation's target: a single call in a private chat, a group call in a group.
 */
package io.rong.callkit;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class AudioPlugin implements IPluginModule {

    @Override
    public String obtainTitle(Context context) {
        return "语音通话";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        if (extension.getConversationType() == Conversation.ConversationType.GROUP) {
            RongCallKit.startMultiCall(currentFragment.getContext(), Conversation.ConversationType.GROUP,
                    extension.getTargetId(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
        } else {
            RongCallKit.startSingleCall(currentFragment.getContext(), extension.getTargetId(),
                    RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
        }
    }
}
