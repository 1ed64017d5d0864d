/*
 * Lays out a grid that mixes the images with four tiles. The constructor fills the static
 * adPositions, getItemCount adds the four tiles to the image count, and onBindViewHolder maps each
 * grid position either to a tile, by its index in adPositions, or to an image, by subtracting the
 * tiles before it. Because adPositions is static, building another adapter overwrites the
 * positions any earlier one used. Clicks report the raw grid position, so the listener has to make
 * the same tile test.
 */
package com.sylevo.mixgramcollage.ImageUtility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylevo.mixgramcollage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of MultiPhotoSelectActivity: the images in the order of the list, with four
 * store-link tiles mixed in at the grid positions held in adPositions; a tap reports the grid
 * position.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Tile art, in the order of the store links MultiPhotoSelectActivity opens for adPositions.
     */
    private static final int[] TILE_IMAGES = {R.drawable.album_tile_1, R.drawable.album_tile_2,
            R.drawable.album_tile_3, R.drawable.album_tile_4};
    /**
     * Grid positions the tiles take when there are enough images.
     */
    private static final int[] TILE_POSITIONS = {2, 7, 12, 17};

    /**
     * Grid positions of the four tiles, ascending and all inside the item range; set by the
     * constructor. MultiPhotoSelectActivity reads it to tell tiles from images.
     */
    public static List<Integer> adPositions = new ArrayList<>();

    private Context context;
    private List<String> imagePaths;
    private OnItemClickListener onItemClickListener;

    /**
     * @param folder the folder the paths are in (the paths are already absolute)
     */
    public ImageGridAdapter(Context context, List<String> imagePaths, String folder) {
        this.context = context;
        this.imagePaths = imagePaths;
        // With few images a tile moves up to just after the images, so tile i is never past
        // position imagePaths.size() + i and the four stay ascending, e.g. 1, 2, 3, 4 for one image.
        adPositions.clear();
        for (int i = 0; i < TILE_POSITIONS.length; i++) {
            // For example, 10 images give 2, 7, min(12, 12) = 12 and min(17, 13) = 13 in a grid of
            // 14 items numbered 0..13.
            adPositions.add(Math.min(TILE_POSITIONS[i], imagePaths.size() + i));
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // indexOf turns a position into the tile's index 0..3, which picks the art and matches the
        // order of the store links.
        int tile = adPositions.indexOf(position);
        if (tile >= 0) {
            holder.imageView.setImageResource(TILE_IMAGES[tile]);
            return;
        }
        // An image's index is its position less the tiles before it.
        int index = position;
        for (int adPosition : adPositions) {
            if (adPosition < position) {
                index--;
            }
        }
        // Two columns: each cell is about half the screen wide.
        int size = context.getResources().getDisplayMetrics().widthPixels / 2;
        // As in ImageAdapter, a failed decode gives null and clears the view.
        holder.imageView.setImageBitmap(ScaledBitmap.decode(imagePaths.get(index), size, size));
    }

    @Override
    public int getItemCount() {
        // Always four items more than images, one for each entry of adPositions.
        return imagePaths.size() + TILE_IMAGES.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.album_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position may belong to a tile, so the listener has to check it
                        // against adPositions.
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
