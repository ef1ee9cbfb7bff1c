/*
 * Builds the fixed set of reading-menu entries and decides which menu section shows each one.
 * Entries are grouped, and each group gets a default priority from the section it is registered
 * in. The stored priority, read through getConfig, picks the section through Section.forPriority
 * and sets the order within that section. getItemsForSection builds the entries on first use,
 * filters them by section and sorts them by priority. One shared instance is kept and is replaced
 * on the next getInstance call after the e-ink option changes, so day/night placement follows that
 * option.
 */
package app.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zenvovel.common.CommonDrawables;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.IntegerRangeOption;

import app.config.EInkSettings;
import app.main.DrawableResourceIds;
import app.main.StringRes;

public class ReadingMenuManager {
    private List items;

    /**
     * Priority options are created on demand by getConfig, one per group, and reused so every
     * lookup sees the same option object.
     */
    private final Map<String, IntegerRangeOption> configCache = new HashMap<>(); // by group name
    /**
     * Number of groups already placed in each section, used by registerItem to hand out
     * consecutive priorities.
     */
    private final Map<Section, Integer> sectionCounts = new HashMap<>();
    private final Map<String, Integer> groupOrders = new HashMap<>(); // by group name
    private final Map<String, String> itemGroupIds = new HashMap<>(); // item id -> group name
    private final Map<String, Integer> itemTitleIds = new HashMap<>(); // by item id
    private final Map<String, Set<Section>> groupSections = new HashMap<>(); // by group name

    private static volatile ReadingMenuManager instance;
    private static volatile boolean invalidated;

    /**
     * Menu locations. order is the lowest priority that belongs to the section, and sections must
     * stay declared in increasing order because forPriority walks values() in declaration order.
     */
    public enum Section {
        bookMenuUpperSection(0, StringRes.sectionBookMenuUpper),
        bookMenuLowerSection(1000, StringRes.sectionBookMenuLower),
        bookMenuExtrasSection(1500, StringRes.sectionBookMenuExtras),
        toolbarOrMainMenu(2000, StringRes.sectionToolbarOrMainMenu),
        mainMenu(3000, StringRes.sectionMainMenu),
        disabled(100000, StringRes.sectionDisabled);

        /**
         * allSections, nonDisabledSections and menuSections are the sets of sections a group may
         * be placed in, as returned by getSections.
         */
        static final Set<Section> allSections = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values())));
        static final Set<Section> nonDisabledSections;
        static final Set<Section> menuSections;

        static {
            Set<Section> hashSet = new HashSet<>(allSections);
            hashSet.remove(disabled);
            nonDisabledSections = Collections.unmodifiableSet(hashSet);
            menuSections = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(mainMenu, disabled)));
        }

        public int order;
        public  int titleRes;
        Section(int order, int itemResId) {
            this.order = order;
            titleRes = itemResId;
        }

        // Maps a stored priority value to the section whose range contains it
        static Section forPriority(int i) {
            // Returns the last section whose order is not above i. Example: 1200 passes upper (0)
            // and lower (1000), then stops at extras (1500), giving bookMenuLowerSection. A
            // negative value gives disabled because found starts there, and any value from 100000
            // up also ends in disabled.
            Section found = Section.disabled;
            for (Section section : values()) {
                if (i < section.order) {
                    return found;
                }
                found = section;
            }
            return Section.disabled;
        }
    }

    /**
     * Records the item's group and title. On the first item of a group it fixes the group's
     * priority as the section's order plus the number of groups already in that section, and later
     * items of the same group share that priority. Example: bookInfo, toc and bookmarks get 0, 1
     * and 2 in bookMenuUpperSection. Each registration overwrites the allowed-section set, so the
     * last item of a group decides it.
     */
    private  void registerItem(ReadingMenuItem menuItem, String group, int titleResId, Section section, Set<Section> set) {
        itemGroupIds.put(menuItem.id, group);
        itemTitleIds.put(menuItem.id, titleResId);
        if (!groupOrders.containsKey(group)) {
            Integer count = sectionCounts.get(section);
            if (count == null) {
                count = 0;
            }
            groupOrders.put(group, section.order + count.intValue());
            sectionCounts.put(section, count.intValue() + 1);
        }
        items.add(menuItem);
        groupSections.put(group, set);
    }

    /**
     * Registers a single-item group: the item id doubles as the group name, and any section is
     * allowed.
     */
    private void addItem(ReadingMenuItem menuItem, Section section) {
        registerItem(menuItem, menuItem.id, menuItem.titleRes, section, Section.allSections);
    }

    /**
     * Fills the list once per manager. The registration order fixes the priorities that
     * registerItem hands out, so moving a line changes the default positions.
     */
    private synchronized List buildItems(Context context) {
        if (items == null) {
            items = new ArrayList();
            EInkSettings settings = EInkSettings.getInstance(context);
            // With the e-ink option on, the day and night pair starts out disabled at priority
            // 100000 instead of in toolbarOrMainMenu. cancelMenu then becomes the second disabled
            // group, at 100001.
            boolean enabled = settings.einkOption.getBoolean();
            // Day and night both belong to dayNight, so they share one priority and land in the
            // same section.
            registerItem(new ReadingMenuItem.MenuAction("night", StringRes.menuNight, DrawableResourceIds.iconNight), "dayNight", StringRes.menuDayNight, enabled ? Section.disabled : Section.toolbarOrMainMenu, Section.allSections);
            registerItem(new ReadingMenuItem.MenuAction("day", StringRes.menuDay, DrawableResourceIds.iconDay), "dayNight", StringRes.menuDayNight, enabled ? Section.disabled : Section.toolbarOrMainMenu, Section.allSections);
            addItem(new  ReadingMenuItem.MenuAction("search", StringRes.menuSearch, CommonDrawables.iconSearch), Section.toolbarOrMainMenu);
            addItem(new ReadingMenuItem.MenuAction("bookInfo", StringRes.menuBookInfo, DrawableResourceIds.iconBookInfo), Section.bookMenuUpperSection);
             addItem(new ReadingMenuItem.MenuAction("toc", StringRes.menuToc, DrawableResourceIds.iconToc), Section.bookMenuUpperSection);
            addItem(new ReadingMenuItem.MenuAction("bookmarks", StringRes.menuBookmarks, DrawableResourceIds.iconBookmarks), Section.bookMenuUpperSection);
            addItem(new ReadingMenuItem.MenuAction("shareBook", StringRes.menuShareBook, DrawableResourceIds.iconShareBook), Section.bookMenuUpperSection);
            addItem(new ReadingMenuItem.MenuAction("gotoPageNumber", StringRes.menuGotoPageNumber, DrawableResourceIds.iconGotoPage), Section.bookMenuUpperSection);
            addItem(new ReadingMenuItem.MenuAction("readAloud", StringRes.menuReadAloud, DrawableResourceIds.iconReadAloud), Section.bookMenuUpperSection);
            addItem(new ReadingMenuItem.MenuAction("library", StringRes.menuLibrary, DrawableResourceIds.iconLibrary), Section.bookMenuLowerSection);
            addItem(new ReadingMenuItem.MenuAction("networkLibrary", StringRes.menuNetworkLibrary, DrawableResourceIds.iconNetworkLibrary), Section.bookMenuLowerSection);
            addItem(new ReadingMenuItem.MenuAction("openReadino", StringRes.menuOpenReadino, DrawableResourceIds.iconOpenReadino, false, true), Section.bookMenuLowerSection);
            addItem(new ReadingMenuItem.MenuAction("pickFile", StringRes.menuPickFile, DrawableResourceIds.iconPickFile), Section.bookMenuExtrasSection);
            // The orientation group may only be placed in mainMenu or disabled.
            ReadingMenuItem.MenuGroup orientationGroup = new ReadingMenuItem.MenuGroup("screenOrientation", StringRes.menuScreenOrientation, DrawableResourceIds.iconScreenOrientation);
            orientationGroup.children.add(new ReadingMenuItem.MenuAction("screenOrientationSystem", StringRes.menuScreenOrientationSystem));
            orientationGroup.children.add(new ReadingMenuItem.MenuAction("screenOrientationSensor", StringRes.menuScreenOrientationSensor));
            orientationGroup.children.add(new ReadingMenuItem.MenuAction("screenOrientationPortrait", StringRes.menuScreenOrientationPortrait));
            orientationGroup.children.add(new ReadingMenuItem.MenuAction("screenOrientationLandscape", StringRes.menuScreenOrientationLandscape));
            orientationGroup.children.add(new ReadingMenuItem.MenuAction("screenOrientationReversePortrait", StringRes.menuScreenOrientationReversePortrait));
            orientationGroup.children.add( new ReadingMenuItem.MenuAction("screenOrientationReverseLandscape", StringRes.menuScreenOrientationReverseLandscape));
            registerItem(orientationGroup, orientationGroup.id, StringRes.menuScreenOrientation, Section.mainMenu, Section.menuSections);
            registerItem(new ReadingMenuItem.MenuAction("increaseFont", StringRes.menuIncreaseFont, DrawableResourceIds.iconIncreaseFont), "changeFontSize", StringRes.menuChangeFontSize, Section.mainMenu, Section.allSections);
            registerItem(new ReadingMenuItem.MenuAction("decreaseFont", StringRes.menuDecreaseFont, DrawableResourceIds.iconDecreaseFont), "changeFontSize", StringRes.menuChangeFontSize, Section.mainMenu, Section.allSections);
            // preferences may not be disabled, only moved between the other sections.
            registerItem(new ReadingMenuItem.MenuAction("preferences", StringRes.menuPreferences, DrawableResourceIds.iconPreferences), "preferences", StringRes.menuPreferences, Section.mainMenu, Section.nonDisabledSections);
            addItem(new ReadingMenuItem.MenuAction("plugins", StringRes.menuPlugins, DrawableResourceIds.iconPlugins), Section.mainMenu);
            addItem(new  ReadingMenuItem.MenuAction("whatsnew", StringRes.menuWhatsNew, DrawableResourceIds.iconWhatsNew), Section.mainMenu);
            addItem(new ReadingMenuItem.MenuAction("cancelMenu", StringRes.menuCancel, CommonDrawables.iconCancel), Section.disabled);
            addItem(new ReadingMenuItem.MenuAction("help", StringRes.menuHelp, CommonDrawables.iconHelp, false, true), Section.mainMenu);
            addItem(new ReadingMenuItem.MenuAction("ttsPlus", StringRes.menuTtsPlus, DrawableResourceIds.iconReadAloud), Section.mainMenu);
            // The list is wrapped as unmodifiable, so callers cannot change the shared list.
            items = Collections.unmodifiableList(items);
        }
        return items;
    }

    public static ReadingMenuManager getInstance(Context context) {
        // The change listener is added only when the first instance is created. It only raises
        // invalidated, and the rebuild happens on the following call.
        if (instance == null) {
            EInkSettings.getInstance(context).einkOption.addChangeListener(() -> {
                  onInvalidated();
                 });
            instance = new ReadingMenuManager(context);
        }
        // A fresh manager has empty maps, so buildItems and getConfig recompute the defaults with
        // the current e-ink value.
        if (invalidated) {
            instance = new ReadingMenuManager(context);
            invalidated = false;
        }
        return instance;
    }

    private static void onInvalidated() {
        invalidated = true;
    }

    public String getGroupId(ReadingMenuItem menuItem) {
        return itemGroupIds.get(menuItem.id);
    }

    /**
     * A group that was never registered reports only disabled as allowed.
     */
    public Set<Section> getSections(String  groupName) {
        Set<Section> set = groupSections.get(groupName);
        if (set == null) {
            set = Collections.singleton(Section.disabled);
        }
        return set;
    }

    /**
     * On first request, creates the group's stored priority option under the "ReadingModeMenu"
     * group. It passes the group's computed priority, or disabled.order when the group is unknown.
     * buildItems fills groupOrders, so calling this before the items are built passes 100000 for
     * every group and caches that option.
     */
    public IntegerRangeOption getConfig(Context context,  String groupName) {
        IntegerRangeOption config;
        synchronized (configCache) {
            config = configCache.get(groupName);
            if (config == null) {
                Integer  order = groupOrders.get(groupName);
                int index = order != null ? order.intValue() : Section.disabled.order;
                ConfigManager configManager = ConfigManager.getInstance(context);
                config = configManager.getIntegerOption("ReadingModeMenu", groupName, index);
                configCache.put(groupName, config);
            }
        }
        return  config;
    }

    /**
     * The stored id is unboxed, so an item that was never registered throws NullPointerException.
     */
    public int getTitleId(ReadingMenuItem menuItem) {
        return itemTitleIds.get(menuItem.id);
    }

    /**
     * Keeps the entries whose stored priority maps to section, then sorts them by priority.
     * Collections.sort is stable, so entries of one group, such as night and day, keep their
     * registration order.
     */
    public synchronized List getItemsForSection(Context context, Section section) {
        List arrayList = new ArrayList();
        for (Object next : buildItems(context)) {
            if (Section.forPriority(getConfig(context, getGroupId((ReadingMenuItem) next)).getValue()) == section) {
                arrayList.add(next);
            }
        }
        Collections.sort(arrayList, new ItemOrderComparator(context));
        return arrayList;
    }

    /**
     * Orders entries by the ascending stored priority of their groups.
     */
    private class ItemOrderComparator implements Comparator {
        private final Context context;

        ItemOrderComparator(Context context) {
            this.context = context;
        }

        public int compareItems(ReadingMenuItem first, ReadingMenuItem second) {
            return getConfig(context, getGroupId(first)).getValue() - getConfig(context, getGroupId(second)).getValue();
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareItems((ReadingMenuItem)obj,(ReadingMenuItem) obj2);
        }
    }

    /**
     * Does nothing; buildItems and getConfig fill all state lazily.
     */
    private ReadingMenuManager(Context context) {
    }

}
