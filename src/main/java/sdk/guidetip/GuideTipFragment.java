/*
 * Shows one guide tip page: a title, up to two summary lines and an image, filled from values
 * passed to setContent before the view exists. onSaveInstanceState writes those values to the
 * saved-state bundle and onCreate reads them back, so a recreated fragment rebuilds the same page.
 * onCreateView inflates and fills the views only once and keeps the root view for later calls.
 * onConfigurationChanged and every onCreateView call reapply the image top margin and the summary
 * alignment, which depend on current resources and text widths.
 */
package sdk.guidetip;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.compat.util.UiUtils;
import com.vivo.xspace.R;

import vivo.util.VLog;

public class GuideTipFragment extends Fragment {
   private ImageView imageView;
   private TextView summaryView1;
   private TextView summaryView2;
   private TextView titleView;
   private String titleText;
   private String summaryText1;
   private String summaryText2;
   private int imageResId;
   private boolean loadingView;
   /**
    * Cached after the first inflate so later onCreateView calls return the same view tree without
    * filling it again.
    */
   private View rootView;

   /**
    * Lines the two summaries up on a shared left edge. The wider text, measured with each view's
    * own paint, is constrained to both parent edges (0 is the parent id). The narrower text starts
    * where the wider one starts, and its end constraint is cleared (-1). For example, widths of
    * 300 px and 180 px put the first line between the parent edges and the second under its start;
    * equal widths take the first branch. A failure, such as params that are not ConstraintLayout
    * params, is logged and the layout is left unchanged.
    */
   private void alignSummaryViews() {
      if (this.summaryView1 != null && this.summaryView2 != null) {
         try {
            ConstraintLayout.LayoutParams summaryParams1 = (ConstraintLayout.LayoutParams)this.summaryView1.getLayoutParams();
            ConstraintLayout.LayoutParams summaryParams2 = (ConstraintLayout.LayoutParams)this.summaryView2.getLayoutParams();
            if (this.summaryView1.getPaint().measureText(this.summaryText1) >= this.summaryView2.getPaint().measureText(this.summaryText2)) {
               summaryParams1.startToStart = 0;
               summaryParams1.endToEnd = 0;
               summaryParams2.startToStart = this.summaryView1.getId();
               summaryParams2.endToEnd = -1;
               this.summaryView1.setLayoutParams(summaryParams1);
               this.summaryView2.setLayoutParams(summaryParams2);
            } else {
               summaryParams2.startToStart = 0;
               summaryParams2.endToEnd = 0;
               summaryParams1.startToStart = this.summaryView2.getId();
               summaryParams1.endToEnd = -1;
               this.summaryView1.setLayoutParams(summaryParams1);
               this.summaryView2.setLayoutParams(summaryParams2);
            }
         } catch (Exception e) {
            VLog.e("GuideTipFragment", "change guide params error ：" + e);
         }

      }
   }

   /**
    * Replaces only the image's top margin with the given dimension in pixels and keeps the other
    * three margins; imageView must already be inflated.
    */
   private void setImageTopMargin(int dimenResId) {
      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.imageView.getLayoutParams();
      layoutParams.setMargins(layoutParams.leftMargin, this.getResources().getDimensionPixelOffset(dimenResId), layoutParams.rightMargin, layoutParams.bottomMargin);
      this.imageView.setLayoutParams(layoutParams);
   }

   /**
    * Only stores the values, and views are filled from them only on the first onCreateView, so
    * this must be called before the view is created. The log line gives the title and only whether
    * each summary is non-null.
    */
   public void setContent(boolean loadingView, String titleText, String summaryText1, String summaryText2, int imageResId) {
      this.loadingView = loadingView;
      this.titleText = titleText;
      this.summaryText1 = summaryText1;
      this.summaryText2 = summaryText2;
      this.imageResId = imageResId;
      VLog.d("GuideTipFragment", this.titleText + " mSummaryText1: " + (this.summaryText1 != null) + "; mSummaryText2: " + (this.summaryText2 != null));
   }

   @Override
   public void onConfigurationChanged(@NonNull Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (this.loadingView) {
         this.setImageTopMargin(R.dimen.guide_tip_image_margin_top_loading);
      } else {
         this.setImageTopMargin(R.dimen.guide_tip_image_margin_top);
      }

      this.alignSummaryViews();
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Keys match onSaveInstanceState; keys it skipped come back as null strings or 0, which
      // onCreateView treats as absent.
      if (savedInstanceState != null) {
         this.loadingView = savedInstanceState.getBoolean("key_loading_view");
         this.titleText = savedInstanceState.getString("key_title_text");
         this.summaryText1 = savedInstanceState.getString("key_summary_text1");
         this.summaryText2 = savedInstanceState.getString("key_summary_text2");
         this.imageResId = savedInstanceState.getInt("key_imageview_id");
      }

   }

   @Override
   @Nullable
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.fragment_guide_tip, null, false);
         this.imageView = (ImageView)this.rootView.findViewById(R.id.guide_tip_image);
         UiUtils.disableNightMode(this.imageView);
         this.titleView = (TextView)this.rootView.findViewById(R.id.guide_tip_title);
         this.summaryView1 = (TextView)this.rootView.findViewById(R.id.guide_tip_summary1);
         this.summaryView2 = (TextView)this.rootView.findViewById(R.id.guide_tip_summary2);
         this.titleView.setText(this.titleText);
         // A summary view is made visible only when its text is non-empty; otherwise it keeps the
         // visibility set in the layout.
         if (!TextUtils.isEmpty(this.summaryText1)) {
            this.summaryView1.setText(this.summaryText1);
            this.summaryView1.setVisibility(View.VISIBLE);
         }

         if (!TextUtils.isEmpty(this.summaryText2)) {
            this.summaryView2.setText(this.summaryText2);
            this.summaryView2.setVisibility(View.VISIBLE);
         }

         // 0 means no image was supplied, so the layout's own drawable is kept.
         if (this.imageResId != 0) {
            this.imageView.setImageResource(this.imageResId);
         }

         if (this.loadingView) {
            this.setImageTopMargin(R.dimen.guide_tip_image_margin_top_loading);
         } else {
            this.setImageTopMargin(R.dimen.guide_tip_image_margin_top);
         }
      }

      // Runs on every call, including when the cached view is returned.
      this.alignSummaryViews();
      return this.rootView;
   }

   @Override
   public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean("key_loading_view", this.loadingView);
      outState.putString("key_title_text", this.titleText);
      // Empty texts and a zero image id are not written, and onCreate reads them back as null and
      // 0.
      if (!TextUtils.isEmpty(this.summaryText1)) {
         outState.putString("key_summary_text1", this.summaryText1);
      }

      if (!TextUtils.isEmpty(this.summaryText2)) {
         outState.putString("key_summary_text2", this.summaryText2);
      }

      if (this.imageResId != 0) {
         outState.putInt("key_imageview_id", this.imageResId);
      }

   }
}
