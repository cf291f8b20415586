package model;

/**
 * Title, icon and message resources of an information dialog.
 */
public class DialogInfo {
    public final int title;
    public final int icon;
    public int message;

    public DialogInfo(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public DialogInfo withMessage(int message) {
        this.message = message;
        return this;
    }
}
