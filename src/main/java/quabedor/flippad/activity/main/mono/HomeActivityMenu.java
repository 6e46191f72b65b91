/*
 * Plain data pair of a drawable resource id and a title for one menu row.
 */
package quabedor.flippad.activity.main.mono;

public class HomeActivityMenu {
    public int icon;
    public String title;

    public HomeActivityMenu(){
        super();
    }

    public HomeActivityMenu(int icon, String title) {
        super();
        this.icon = icon;
        this.title = title;
    }
}
