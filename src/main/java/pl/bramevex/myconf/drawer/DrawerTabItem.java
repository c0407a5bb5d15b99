/*
 * Describes one drawer entry as an immutable value. Its tab number decides only its place when
 * items are sorted and plays no part in what is shown or opened.
 */
package pl.bramevex.myconf.drawer;

/** A drawer entry: title, icon and the screen it opens, ordered by its tab number. */
public class DrawerTabItem implements Comparable<DrawerTabItem> {

    private final String title;
    private final int iconResId;
    private final Class<?> activityClass;
    private final int tabNumber;

    public DrawerTabItem(String title, int iconResId, Class<?> activityClass, int tabNumber) {
        this.title = title;
        this.iconResId = iconResId;
        this.activityClass = activityClass;
        this.tabNumber = tabNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    @Override
    public int compareTo(DrawerTabItem other) {
        // Orders by ascending tab number, and equal numbers compare as equal. Integer.compare
        // avoids the overflow that subtracting extreme values could give.
        return Integer.compare(tabNumber, other.tabNumber);
    }
}
