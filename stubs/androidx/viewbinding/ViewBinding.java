// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, published on Google's
// Maven repository, not on Maven Central): the interface every generated binding implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
