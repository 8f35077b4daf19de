/*
 * Shows one list of effect thumbnails and turns taps into a selection plus two callbacks.
 * Thumbnails are built lazily on first bind and cached per position: position 0 is scaled from the
 * source photo, and the rest are decoded from drawableIds at a reduced sample size. The selected
 * position, inherited from SelectableAdapter, only decides the item background. The lock overlay
 * is worked out from EffectResources.unlocked and freeCount at every bind.
 */
package photo.editor.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.core.adapter.SelectableAdapter;
import beautyroom.easy.blur.photo.auto.background.R;
import photo.editor.app.effect.EffectResources;

/**
 * Horizontal list of overlay or texture thumbnails. Item 0 is "none" and shows the photo itself;
 * the others show their drawable. Items past freeCount carry a lock while
 * EffectResources.unlocked is false. A tap selects the item, records it through the
 * ValueListener and then reports it to the SelectionListener.
 */
public class EffectAdapter extends SelectableAdapter<EffectAdapter.ViewHolder> {

    public interface SelectionListener {
        void onItemSelected(int adapterIndex);
    }

    public interface ValueListener {
        void onValueChanged(int adapterIndex);
    }

    /**
     * Public and not final, so callers can widen the free range; rows already bound change only on
     * their next bind.
     */
    public int freeCount;

    private final int[] drawableIds;
    private final SelectionListener selectionListener;
    private ValueListener valueListener;
    private final int normalColor;
    private final int selectedColor;
    private final int maxSize;
    private final int thumbSize;
    private final Context context;
    /**
     * One cached thumbnail per position, null until that position is first bound; setSourceBitmap
     * clears entry 0.
     */
    private final Bitmap[] thumbs;
    private Bitmap sourceBitmap;

    /**
     * @param normalColorRes   item background when not selected
     * @param selectedColorRes item background when selected
     * @param maxSize          upper bound for the thumbnail side
     * @param thumbSize        thumbnail side in pixels
     * @param freeCount        items 1..freeCount are free
     */
    public EffectAdapter(Bitmap source, int[] drawableIds, SelectionListener listener, int normalColorRes,
                         int selectedColorRes, int maxSize, int thumbSize, Context context, int freeCount) {
        this.sourceBitmap = source;
        this.drawableIds = drawableIds;
        this.selectionListener = listener;
        this.context = context;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.maxSize = maxSize;
        this.thumbSize = thumbSize;
        this.freeCount = freeCount;
        this.thumbs = new Bitmap[drawableIds.length];
        this.selectedPosition = 0;
    }

    public void setOnValueChangedListener(ValueListener listener) {
        this.valueListener = listener;
    }

    /** Same as getSelectedPosition. */
    public int getSelectedIndex() {
        return getSelectedPosition();
    }

    /** Same as setSelectedPosition. */
    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    /** The "none" item shows this photo. */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Dropping the cached copy makes the next bind of item 0 scale the new photo.
        thumbs[0] = null;
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_thumb, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.thumbView.setImageBitmap(getThumb(position));
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        // Example: with freeCount 5 and the lock on, positions 6 and up show the lock and
        // positions 0 to 5 never do. The click handler does not check the lock, so a locked item
        // is still selected and reported.
        boolean locked = !EffectResources.unlocked && position > freeCount;
        holder.lockView.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The position is read when the tap happens, because the position given at bind time may
        // be out of date after items move.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder.getAdapterPosition()));
    }

    private void onItemClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Selection is set before the callbacks, so they already see the new selected position.
        setSelectedPosition(position);
        if (valueListener != null) {
            valueListener.onValueChanged(position);
        }
        if (selectionListener != null) {
            selectionListener.onItemSelected(position);
        }
    }

    private Bitmap getThumb(int position) {
        if (thumbs[position] == null) {
            // Example: thumbSize 120 with maxSize 100 gives 100, and the result is never below 1.
            int size = Math.max(1, Math.min(thumbSize, maxSize));
            if (position == 0 && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // Scale is capped at 1 so a small photo is not enlarged; a 4000 by 3000 photo at
                // size 100 becomes 100 by 75.
                float scale = Math.min(1.0f, (float) size / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
                thumbs[position] = Bitmap.createScaledBitmap(sourceBitmap,
                        Math.max(1, Math.round(sourceBitmap.getWidth() * scale)),
                        Math.max(1, Math.round(sourceBitmap.getHeight() * scale)), true);
            } else {
                // Also reached for position 0 when the photo is missing or recycled, which then
                // shows drawableIds[0].
                thumbs[position] = decodeSampled(drawableIds[position], size);
            }
        }
        return thumbs[position];
    }

    /** Decodes the drawable at the smallest power-of-two reduction that still covers size. */
    private Bitmap decodeSampled(int resId, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size, not the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, bounds);
        int sample = 1;
        // Doubles the sample while both sides stay at least size: a 1000 by 800 drawable at size
        // 100 gives sample 8 and decodes to about 125 by 100. If the size could not be read, the
        // sample stays 1.
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final ImageView lockView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_effect_thumb);
            lockView = itemView.findViewById(R.id.img_effect_lock);
        }
    }
}
