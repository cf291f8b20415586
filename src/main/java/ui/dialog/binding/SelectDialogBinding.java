/*
 * Binds R.layout.select_dialog into typed fields: the root and content ConstraintLayouts, a
 * LinearLayout container, and two matching groups of layout, XSpaceRadioButton, title and
 * subtitle, one group's IDs carrying a SafeBox suffix. inflate and inflateWithParent inflate the
 * layout and hand the view to bind. bind resolves each child by ID in a fixed order and throws
 * NullPointerException for the first ID not found, so it never returns a partly filled binding.
 * getRoot returns the view that bind received, cast to ConstraintLayout.
 */
package ui.dialog.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vivo.xspace.R;
import com.vivo.xspace.widget.XSpaceRadioButton;

/**
 * Every public field is final and non-null once bind returns, so callers read the views directly
 * with no null checks.
 */
public final class SelectDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout dialogContent;
    @NonNull
    public final ConstraintLayout selectLayout;
    @NonNull
    public final ConstraintLayout selectSafeBoxLayout;
    @NonNull
    public final LinearLayout selectContainer;
    @NonNull
    public final XSpaceRadioButton selectRadio;
    @NonNull
    public final XSpaceRadioButton selectSafeBoxRadio;
    @NonNull
    public final TextView selectSubTitle;
    @NonNull
    public final TextView selectSubTitleSafeBox;
    @NonNull
    public final TextView selectTitle;
    @NonNull
    public final TextView selectTitleSafeBox;

    private SelectDialogBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ConstraintLayout dialogContent,
                                @NonNull ConstraintLayout selectLayout,
                                @NonNull ConstraintLayout selectSafeBoxLayout,
                                @NonNull LinearLayout selectContainer,
                                @NonNull XSpaceRadioButton selectRadio,
                                @NonNull XSpaceRadioButton selectSafeBoxRadio,
                                @NonNull TextView selectSubTitle,
                                @NonNull TextView selectSubTitleSafeBox,
                                @NonNull TextView selectTitle,
                                @NonNull TextView selectTitleSafeBox) {
        this.rootView = rootView;
        this.dialogContent = dialogContent;
        this.selectLayout = selectLayout;
        this.selectSafeBoxLayout = selectSafeBoxLayout;
        this.selectContainer = selectContainer;
        this.selectRadio = selectRadio;
        this.selectSafeBoxRadio = selectSafeBoxRadio;
        this.selectSubTitle = selectSubTitle;
        this.selectSubTitleSafeBox = selectSubTitleSafeBox;
        this.selectTitle = selectTitle;
        this.selectTitleSafeBox = selectTitleSafeBox;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root element's layout params from the XML are not resolved
     * against any container.
     */
    @NonNull
    public static SelectDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static SelectDialogBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout params; the explicit addView
        // does the attaching and needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(R.layout.select_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Lookups run in field order, so when several IDs are missing the exception names the earliest
     * one, starting with clDialogContent.
     */
    @NonNull
    public static SelectDialogBinding bind(@NonNull View view) {
        // Uses the same clDialogContent ID as the guide dialog; findViewById searches the whole
        // subtree, rootView itself included.
        ConstraintLayout dialogContent = view.findViewById(R.id.clDialogContent);
        if (dialogContent == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("clDialogContent"));
        }

        ConstraintLayout selectLayout = view.findViewById(R.id.clSelect);
        if (selectLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("clSelect"));
        }

        ConstraintLayout selectSafeBoxLayout = view.findViewById(R.id.clSelectSafeBox);
        if (selectSafeBoxLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("clSelectSafeBox"));
        }

        LinearLayout selectContainer = view.findViewById(R.id.llSelectContainer);
        if (selectContainer == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("llSelectContainer"));
        }

        // findViewById's result is cast on assignment, so a view of another class under rbSelect
        // throws ClassCastException rather than returning null.
        XSpaceRadioButton selectRadio = view.findViewById(R.id.rbSelect);
        if (selectRadio == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("rbSelect"));
        }

        XSpaceRadioButton selectSafeBoxRadio = view.findViewById(R.id.rbSelectSafeBox);
        if (selectSafeBoxRadio == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("rbSelectSafeBox"));
        }

        TextView selectSubTitle = view.findViewById(R.id.tvSelectSubTitle);
        if (selectSubTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("tvSelectSubTitle"));
        }

        TextView selectSubTitleSafeBox = view.findViewById(R.id.tvSelectSubTitleSafeBox);
        if (selectSubTitleSafeBox == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("tvSelectSubTitleSafeBox"));
        }

        TextView selectTitle = view.findViewById(R.id.tvSelectTitle);
        if (selectTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("tvSelectTitle"));
        }

        TextView selectTitleSafeBox = view.findViewById(R.id.tvSelectTitleSafeBox);
        if (selectTitleSafeBox == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("tvSelectTitleSafeBox"));
        }

        // The cast requires the inflated root to be a ConstraintLayout; otherwise
        // ClassCastException is thrown after all ten lookups have passed.
        return new SelectDialogBinding((ConstraintLayout) view, dialogContent, selectLayout,
                selectSafeBoxLayout, selectContainer, selectRadio, selectSafeBoxRadio,
                selectSubTitle, selectSubTitleSafeBox, selectTitle, selectTitleSafeBox);
    }
}
