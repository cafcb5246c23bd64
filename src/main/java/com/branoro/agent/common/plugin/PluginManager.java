/*
 * Process-wide static registry of plugins held in a HashSet, with lookup by PluginTag.
 */
package com.branoro.agent.common.plugin;

import java.util.HashSet;
import java.util.Set;

public class PluginManager {
    public static final Set<Plugin> plugins = new HashSet<>();

    /**
     * The set does not add a plugin that it already contains.
     */
    public static void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public static void removePlugin(Plugin plugin) {
        if(plugins.contains(plugin)){
            plugins.remove(plugin);
        }
    }

    /**
     * Linear scan that returns the first plugin whose tag matches by identity, or null. If several
     * plugins share a tag, HashSet iteration order decides which one is returned.
     */
    public static Plugin getPluginByTag(PluginTag pluginTag){

        for (Plugin plugin : plugins) {
           if(plugin.getPluginTag() == pluginTag){
                return plugin;
           }
        }

        return null;
    }
    public enum PluginTag {
        PLUGIN_CRASH,
        OOM_CRASH,
        PLUGIN_REPORT,
        PLUGIN_NETWORK,
        PLUGIN_TRACE
    }
}
