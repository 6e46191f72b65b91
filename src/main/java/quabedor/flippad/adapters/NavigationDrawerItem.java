/*
 * Holds what one drawer row shows: the values are set once in the constructor and then only read
 * through the getters, since there are no setters.
 */
package quabedor.flippad.adapters;

/**
 * One drawer row: title, icon and an optional counter.
 */
public class NavigationDrawerItem {

    private String title;
    private int icon;
    /**
     * Tells whether count should be shown; count is kept as text, not as a number.
     */
    private boolean counterVisibility;
    private String count;

    public NavigationDrawerItem(String title, int icon, boolean counterVisibility, String count) {
        this.title = title;
        this.icon = icon;
        this.counterVisibility = counterVisibility;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getCounterVisibility() {
        return counterVisibility;
    }

    public String getCount() {
        return count;
    }
}
