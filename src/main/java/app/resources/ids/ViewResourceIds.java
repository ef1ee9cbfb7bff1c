/*
 * Holds view ids as public static ints: two runs of literal ids and one id read from R.id when the
 * class is initialized. No field is final, so none is a compile-time constant or usable as a
 * switch case label.
 */
package app.resources.ids;

import org.zenvovel.R;

// View resource ids, named after their values.
public abstract class ViewResourceIds {

    /**
     * Each literal names its view only while the packaged resource table gives that view the same
     * number.
     */
    public static int id_7f09024e = 2131296846;
    public static int id_7f090253 = 2131296851;
    public static int id_7f0902eb = 2131297003;
    public static int id_7f09033f = 2131297087;
    public static int id_7f090340 = 2131297088;
    public static int id_7f090341 = 2131297089;
    public static int id_7f090342 = 2131297090;
    public static int id_7f090379 = 2131297145;
    public static int id_7f09037a = 2131297146;
    public static int id_7f09037b = 2131297147;
    public static int id_7f09037c = 2131297148;
    public static int id_7f09037d = 2131297149;
    public static int id_7f09037e = 2131297150;
    public static int id_7f0903d0 = 2131297232;
    public static int id_7f0903d2 = 2131297234;
    public static int id_7f0903d3 = 2131297235;
    public static int id_7f0903d4 = 2131297236;
    public static int id_7f0903d5 = 2131297237;
    public static int id_7f0903d6 = 2131297238;
    public static int id_7f0903d8 = 2131297240;
    public static int id_7f0903d9 = 2131297241;

    /**
     * A second run of literals, under the same numbering precondition.
     */
    public static int id_7f0900e2 = 2131296482;
    public static int id_7f0900e3 = 2131296483;
    public static int id_7f0900ed = 2131296493;
    public static int id_7f0900ee = 2131296494;
    public static int id_7f0900ef = 2131296495;
    public static int id_7f0900f0 = 2131296496;
    public static int id_7f0900f1 = 2131296497;
    public static int id_7f0900f2 = 2131296498;
    public static int id_7f0900f3 = 2131296499;
    public static int id_7f0900f4 = 2131296500;
    public static int id_7f0900f5 = 2131296501;
    public static int id_7f0900f6 = 2131296502;
    public static int id_7f090151 = 2131296593;
    public static int id_7f09016f = 2131296623;
    public static int id_7f090170 = 2131296624;
    public static int id_7f090171 = 2131296625;
    public static int id_7f090172 = 2131296626;
    public static int id_7f090173 = 2131296627;
    public static int id_7f0901d8 = 2131296728;
    public static int id_7f0901d9 = 2131296729;
    public static int id_7f0901e1 = 2131296737;
    public static int id_7f09021d = 2131296797;
    public static int id_7f09021f = 2131296799;
    /**
     * Has the same name and value as ViewIdResources.id_7f090220 in app.main. The two are
     * independent fields, so reassigning one leaves the other unchanged.
     */
    public static int id_7f090220 = 2131296800;
    public static int id_7f09024c = 2131296844;
    public static int id_7f09024d = 2131296845;

    // The text reading view in textActivity.
    public static int textWidget = R.id.text_widget;
}
