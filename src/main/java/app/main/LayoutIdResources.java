package app.main;

import org.zenvovel.R;

// Layout resource ids; unnamed ones are named after their values.
public abstract class LayoutIdResources {

    public static int layout_7f0c003b = 2131492923;
    public static int layout_7f0c0054 = 2131492948;
    public static int layout_7f0c006f = 2131492975;
    public static int layout_7f0c009f = 2131493023;
    public static int layout_7f0c00d8 = 2131493080;
    /**
     * Row layout for PluginInstallAdapter. It must hold the pluginIcon, pluginTitle and
     * pluginSummary views.
     */
    public static int pluginItem = R.layout.plugin_item;
    public static int layout_7f0c0107 = 2131493127;

}
