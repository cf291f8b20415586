/*
 * Binds file items to grid cards in a RecyclerView, loading each image with Glide and showing a
 * checkbox and an action button while in selection mode. A full bind sets every view from the
 * item. A payload bind only syncs the check state, animating the image alpha when it changed, and
 * refreshes the accessibility text. Positions are stored as view tags at bind time and read back
 * by the shared click and long-click handlers, which pass them to the registered listeners or open
 * the gallery for the action button. Accessibility hints are built only when the talkback check,
 * made once on the first bind, returned true.
 */
package app.filecheck.list;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.compat.util.AccessibilityUtils;
import app.compat.util.EnvironmentUtils;
import app.filecleaner.FileOpenUtils;

import com.bumptech.glide.Glide;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.FileEntity;
import com.vivo.xspace.widget.CardImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileCardAdapter extends RecyclerView.Adapter<FileCardAdapter.CardHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Held by reference; the adapter reads isCheck from these items but never writes it, so
     * toggling is up to the click listener and a later notify call.
     */
    private List<FileEntity.ItemEntity> items;
    private Context context;
    private LayoutInflater inflater;
    private boolean selectionMode;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Formats each item's date to minute precision for the spoken card hint.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // 0: 未检测无障碍状态, 1: 需要无障碍描述, 2: 不需要
    private int hintMode = 0;
    /**
     * Grid column count used to turn a position into page and column numbers for hints; it stays 0
     * until setColumns is called, and hints then report column 0.
     */
    private int columns;
    public FileCardAdapter(Context context, List<FileEntity.ItemEntity> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A full notifyDataSetChanged is needed because every bound card must show or hide its
     * checkbox and action button.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Does not rebind, so hints bound earlier keep the old numbering until their rows bind again.
     */
    public void setColumns(int count) {
        this.columns = count;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_card_item, parent, false);
        CardHolder holder = new CardHolder(itemView);
        // The adapter itself handles clicks for the card, the checkbox and, from bind time, the
        // action button, so onClick tells them apart by view id.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        holder.checkBox.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        FileEntity.ItemEntity item = items.get(position);
        Glide.with(context).load(item.path).into(holder.cardImage);
        // onClick and onLongClick read these position tags back; every full bind rewrites them, so
        // a recycled holder reports its new row.
        holder.itemView.setTag(R.id.file_card_item, position);
        holder.checkBox.setTag(R.id.file_card_item, position);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isCheck);
        // Records the check state the views now show, so a payload bind can animate only on a real
        // change.
        holder.checked = item.isCheck;
        // A full bind jumps straight to the final alpha, 0.5 when checked and 1 when unchecked,
        // with no animation.
        holder.cardImage.setAlpha(holder.checked ? 0.5f : 1f);
        holder.actionButton.setTag(R.id.file_card_item, position);
        // The action button appears only when selection mode and the global pending flag are both
        // on.
        holder.actionButton.setVisibility(selectionMode && EnvironmentUtils.pendingFlag ? View.VISIBLE : View.GONE);
        holder.actionButton.setOnClickListener(this);
        bindHint(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; any non-empty payload, whatever it holds, is
        // treated as a check-state refresh.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            FileEntity.ItemEntity item = items.get(position);
            boolean checked = item.isCheck;
            // Example: the item is now checked while the holder last showed unchecked, so the box
            // is ticked and alpha animates from 1 to 0.5; if the states match, only the hint is
            // refreshed.
            if (checked != holder.checked) {
                holder.checked = checked;
                holder.checkBox.setChecked(checked);
                animateAlpha(holder.cardImage, checked);
            }
            // Runs after the checkbox update because the toggle description reads the checkbox's
            // current state.
            bindHint(holder, position);
        }
    }

    private void bindHint(CardHolder holder, int position) {
        switch (hintMode) {
            case 0:
                // The first bound row decides the mode for the whole adapter, and that row gets
                // its hint here because case 1 is not reached on this pass.
                hintMode = AccessibilityUtils.isTalkBackEnabled() ? 1 : 2;
                if (hintMode == 1) {
                    bindItemInfo(holder, position);
                }
                break;
            case 1:
                bindItemInfo(holder, position);
                break;
        }
    }

    private void bindItemInfo(CardHolder holder, int position) {
        AccessibilityUtils.setDescription(holder.actionButton, context.getString(R.string.speak_kill_button));
        FileEntity.ItemEntity item = items.get(position);
        Date d1 = new Date(item.date);
        String date = dateFormat.format(d1);
        int page = 0;
        int col = 0;
        // Example: with 3 columns, position 4 gives page 2 and col 2, and position 1 gives page 1
        // and col 2.
        if (columns != 0) {
            page = position / columns + 1;
            col = position % columns + 1;
        }
        String hint;
        // Page 1 rows use the shorter string without a page number; with columns at 0, page stays
        // 0 and this short form is used too.
        if (page > 1) {
            hint = context.getString(R.string.speak_kill_card_item_1, page, col, date);
        } else {
            hint = context.getString(R.string.speak_kill_card_item_2, col, date);
        }
        // In selection mode the card is described as a toggle that carries the checkbox state;
        // otherwise it is described as an actionable item.
        if (selectionMode) {
            AccessibilityUtils.setToggleDescription(holder.itemView, hint, holder.checkBox.isChecked());
        } else {
            AccessibilityUtils.setActionableDescription(holder.itemView, hint);
        }
    }

    /**
     * Each call starts a new 200 ms animator from a fixed start value rather than from the view's
     * current alpha.
     */
    private void animateAlpha(View view, boolean checked) {
        if (view == null) {
            return;
        }
        ValueAnimator alphaAnim = null;
        if (checked) {
            alphaAnim = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            alphaAnim = ValueAnimator.ofFloat(0.5f, 1.0f);
        }
        alphaAnim.setDuration(200);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        alphaAnim.start();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // Collects the ids of every checked item in list order and passes them, together with this
        // card's position, to the gallery multi-select opener.
        if (v.getId() == R.id.file_action_button) {
            int pos = (int) v.getTag(R.id.file_card_item);
            ArrayList<Integer> uriIds = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isCheck) {
                    uriIds.add(items.get(i).id);
                }
            }
            FileOpenUtils.openGalleryMultiSelect(context,
                    48, pos, true, uriIds);
        } else if (itemClickListener != null) {
            int pos = (int) v.getTag(R.id.file_card_item);
            itemClickListener.onItemClick(v, pos);
        }
        // Runs after the listener call, so the spoken select or unselect message reflects any
        // isCheck change the listener made; only views with the card layout id announce.
        if (v.getId() == R.id.card_item_layout && selectionMode) {
            int pos = (int) v.getTag(R.id.file_card_item);
            if (items.get(pos).isCheck) {
                AccessibilityUtils.announce(v, context.getString(R.string.speak_kill_select));
            } else {
                AccessibilityUtils.announce(v, context.getString(R.string.speak_kill_unselect));
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            int pos = (int) v.getTag(R.id.file_card_item);
            longClickListener.onItemLongClick(v, pos);
        }
        // Reports the long click as consumed only when a listener handled it.
        return longClickListener != null;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the card image, checkbox and action button once for each inflated card.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {
        CardImageView cardImage;
        VCheckBox checkBox;
        ImageView actionButton;
        public boolean checked;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.card_image);
            checkBox = itemView.findViewById(R.id.card_select);
            actionButton = itemView.findViewById(R.id.file_action_button);
        }
    }
}
