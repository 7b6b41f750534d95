/*
 * Binds image URLs to a RecyclerView grid. Each cell is inflated from item_mygrid, and its
 * ImageView is loaded through Glide with a centre crop and corners of radius 15. A tap is passed
 * on to an optional listener as the cell's current position.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;

/**
 * Grid of image URLs for the detail screens. It keeps the caller's list, not a copy: the screens
 * fill that list after handing it over and then call notifyDataSetChanged(). A tap reports the
 * cell's position to the listener.
 */
public class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.ViewHolder> {

    private Context context;
    private List<String> list;
    private OnItemClickListener onItemClickListener;

    public MyGridAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The click handler reads this field at tap time, so a listener set after binding still
     * receives taps; while it is null, taps are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mygrid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The transforms run in order: the image is first cropped to fill the cell, then its
        // corners are rounded, so the rounding follows the cell's edges.
        Glide.with(context).load(list.get(position)).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // correct after items move; it is NO_POSITION (-1) if the holder is no longer
                    // bound.
                    onItemClickListener.onItem(holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItem(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
        }
    }
}
