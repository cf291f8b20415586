/*
 * Supplies one preview page per image path, each a TouchImageView filled by Glide.
 */
package com.vivo.xspace.filecheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.widget.image.TouchImageView;

import java.util.List;

public class PreviewPagerAdapter extends RecyclerView.Adapter<PreviewPagerAdapter.ImageViewHolder> {
    private Context context;
    private List<String> imagePaths;
    private LayoutInflater inflater;

    /**
     * Non-static so ImagePreviewActivity can reach thumbnail from a found holder to set its zoom
     * flag.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TouchImageView thumbnail;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = (TouchImageView)itemView.findViewById(R.id.item_image);
        }
    }

    public PreviewPagerAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewPagerAdapter.ImageViewHolder holder, int i) {
        String path = imagePaths.get(i);
        // FIT_CENTER downsampling decodes large images at no more than the size needed to fit the
        // view.
        Glide.with(context).load(path).downsample(DownsampleStrategy.FIT_CENTER).into(holder.thumbnail);
    }

    @NonNull
    @Override
    public PreviewPagerAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.layout_item_image_preview, viewGroup, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null path list yields an empty pager.
        return imagePaths == null ? 0 : imagePaths.size();
    }

}
