/*
 * Binds each path in imagePaths to an item_album_image view, decoding the file at every bind
 * through ScaledBitmap at about half the screen width. The list is held by reference, so the
 * caller's later changes show once the adapter is notified. Clicks are wired once per ViewHolder
 * and read getAdapterPosition at click time, so the reported position follows later inserts and
 * moves.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylevo.mixgramcollage.R;

import java.util.List;

/**
 * RecyclerView adapter of MultiPhotoPremiumActivity: one image per path, in the order of the list;
 * a tap reports the item's position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<String> imagePaths;
    private ItemClickListener itemClickListener;

    /**
     * @param folder the folder the paths are in (the paths are already absolute)
     */
    public ImageAdapter(Context context, List<String> imagePaths, String folder) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Two columns: each cell is about half the screen wide.
        int size = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Decoding happens during the bind itself; a file that cannot be decoded gives null, which
        // clears the ImageView instead of leaving a recycled view's old image.
        holder.imageView.setImageBitmap(ScaledBitmap.decode(imagePaths.get(position), size, size));
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.album_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition can be NO_POSITION (-1) while the adapter is
                        // updating; that value is passed on unchanged.
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
