/*
 * Stand-in for RongCloud CallKit's VideoPlugin: the input bar's video call plugin; a click starts a
 * single video call with the conversation's target.
 */
package io.rong.callkit;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class VideoPlugin implements IPluginModule {

    @Override
    public String obtainTitle(Context context) {
        return "视频通话";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        RongCallKit.startSingleCall(currentFragment.getContext(), extension.getTargetId(),
                RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }
}
