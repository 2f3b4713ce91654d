/*
 * Stand-in for RongCloud IMKit's IPluginModule: one entry of the input bar's plugin row.
 */
package io.rong.imkit.plugin;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);
}
