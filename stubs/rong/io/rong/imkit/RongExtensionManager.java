/*
 * Stand-in for RongCloud IMKit's RongExtensionManager: the registered extension modules, in
 * registration order (RongIM.init registers a DefaultExtensionModule).
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {

    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** A copy, so callers may unregister while going through it. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }
}
