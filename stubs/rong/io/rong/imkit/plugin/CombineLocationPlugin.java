/*
 * Stand-in for RongCloud IMKit's CombineLocationPlugin: the "send location" plugin. Picking a
 * location needs a map and location service, which this device does not have, so a click does
 * nothing.
 */
package io.rong.imkit.plugin;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public class CombineLocationPlugin implements IPluginModule {

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
    }
}
