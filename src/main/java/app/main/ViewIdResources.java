/*
 * Holds view ids as public static ints for code in this package. Most are literal ids; the three
 * plugin ids are read from R.id when the class is initialized. No field is final, so none is a
 * compile-time constant.
 */
package app.main;

import org.zenvovel.R;

// View resource ids; unnamed ones are named after their values.
public abstract class ViewIdResources {

    /**
     * Each literal names its view only while the packaged resource table gives that view the same
     * number.
     */
    public static int id_7f0900f9 = 2131296505;
    public static int id_7f090107 = 2131296519;
    public static int id_7f090108 = 2131296520;
    public static int id_7f090152 = 2131296594;
    public static int id_7f0901ca = 2131296714;
    public static int id_7f090215 = 2131296789;
    public static int id_7f090216 = 2131296790;
    public static int id_7f090217 = 2131296791;
    public static int id_7f090218 = 2131296792;
    public static int id_7f090219 = 2131296793;
    public static int id_7f09021a = 2131296794;
    public static int id_7f09021b = 2131296795;
    public static int id_7f09021c = 2131296796;
    public static int id_7f09021e = 2131296798;
    public static int id_7f090220 = 2131296800;
    public static int id_7f09023d = 2131296829;
    public static int id_7f090285 = 2131296901;
    public static int id_7f0902bd = 2131296957;
    public static int id_7f0902be = 2131296958;
    public static int id_7f0902bf = 2131296959;
    /**
     * PluginInstallAdapter.getView looks up a row's icon, summary and title views by these ids.
     * The inflated plugin item layout must define all three for a row to be filled.
     */
    public static int pluginIcon = R.id.plugin_icon;
    public static int pluginSummary = R.id.plugin_summary;
    public static int pluginTitle = R.id.plugin_title;
    /**
     * A literal after the R-based group, under the same numbering precondition.
     */
    public static int id_7f090382 = 2131297154;

}
