package widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages of the wallpaper preview: one full-screen image per wallpaper path, in list order, so the
 * pager position is the index into the list.
 */
public class WallpaperPagerAdapter extends RecyclerView.Adapter<WallpaperPagerAdapter.PageHolder> {
    private final Context context;
    private final ArrayList<String> imagePaths;
    /** The pager that shows these pages. */
    private final ViewPager2 viewPager;

    public WallpaperPagerAdapter(Context context, ArrayList<String> imagePaths, ViewPager2 viewPager) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.viewPager = viewPager;
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(@NonNull ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 requires every page to fill the pager.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        String imagePath = imagePaths.get(position);
        // Same cache signature as the grid thumbnails: a replaced file is loaded again.
        Glide.with(context)
                .load(imagePath)
                .signature(new ObjectKey(new File(imagePath).lastModified()))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }
}
