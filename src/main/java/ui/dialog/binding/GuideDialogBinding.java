/*
 * Holds typed references to the guide dialog layout's root ConstraintLayout, its content container
 * and its animation view. inflate and inflateWithParent inflate R.layout.guide_dialog and pass the
 * view to bind. bind looks up each child by ID and throws NullPointerException naming the first
 * missing one, so a returned instance has all three references set.
 */
package ui.dialog.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.xspace.R;

public final class GuideDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout dialogContent;
    @NonNull
    public final LottieAnimationView guideGif;

    private GuideDialogBinding(@NonNull ConstraintLayout rootView,
                               @NonNull ConstraintLayout dialogContent,
                               @NonNull LottieAnimationView guideGif) {
        this.rootView = rootView;
        this.dialogContent = dialogContent;
        this.guideGif = guideGif;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuideDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static GuideDialogBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout params only; the
        // explicit addView then attaches it, which requires a non-null parent when attachToParent
        // is true.
        View view = inflater.inflate(R.layout.guide_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static GuideDialogBinding bind(@NonNull View rootView) {
        // Checked before ivGuideGif, so when both IDs are missing the exception names
        // clDialogContent.
        ConstraintLayout dialogContent = rootView.findViewById(R.id.clDialogContent);
        if (dialogContent == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("clDialogContent"));
        }

        LottieAnimationView guideGif = rootView.findViewById(R.id.ivGuideGif);
        if (guideGif == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("ivGuideGif"));
        }

        // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
        // ClassCastException here.
        return new GuideDialogBinding((ConstraintLayout) rootView, dialogContent, guideGif);
    }
}
