package model;

import android.content.pm.ApplicationInfo;

import java.util.List;
import java.util.Objects;

/**
 * One app row of the hide-apps list: the main or the dual (clone) entry of a package. It is also
 * the Glide model that HiddenAppImgFactory turns into the app's icon.
 */
public class AppItem {
    public String packageName;
    public String label;
    /** Lower-case spelling of the whole label, used for the index bar and the search. */
    public String fullSpell;
    /** Lower-case spelling of each character of the label, used for the search. */
    public List<String> spellList;
    /** The dual (clone) app's entry. */
    public boolean dual;
    /** The app is hidden, that is moved into the space; the row's switch shows it. */
    public boolean hidden;
    public ApplicationInfo appInfo;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppItem)) {
            return false;
        }
        AppItem other = (AppItem) o;
        return dual == other.dual && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, dual);
    }
}
