/*
 * A RecyclerView adapter with one extra leading cell: the picker cell at position 0, followed by
 * one oval swatch per entry in colors. selectedPosition holds the marked position; selectColor
 * updates it and redraws the old and new rows, and binding shows borderView only on that row. A
 * tapped swatch goes through selectColor before the listener hears of it. The picker dialog clears
 * the mark before handing its custom colour to onColorClick, because that colour has no swatch.
 */
package app.blur.effect.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Hair colour swatches for a sticker. Position 0 is the custom colour cell: it opens a hue picker
 * and reports the chosen colour through onColorClick. Position p (1..n) is colors[p - 1] and is
 * reported through onColorItemClick(p, p), so the 1-based colour index equals the position.
 */
public class HairColorAdapter extends RecyclerView.Adapter<HairColorAdapter.ViewHolder> {

    public interface OnColorClickListener {
        void onColorClick(int color);

        void onColorItemClick(int colorIndex, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View colorView;
        public View borderView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            colorView = itemView.findViewById(R.id.item_color);
            borderView = itemView.findViewById(R.id.item_border);
        }
    }

    public final Context context;
    /**
     * Used only to scroll to a newly selected swatch; when it is null, scrolling is skipped.
     */
    public final RecyclerView recyclerView;
    public final int[] colors;
    public OnColorClickListener listener;
    /**
     * Position of the bordered swatch, or -1 for none; it equals the 1-based colour index because
     * position 0 is the picker cell.
     */
    public int selectedPosition = -1;

    public HairColorAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.colors = colors == null ? new int[0] : colors;
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the swatch with the given 1-based colour index (a sticker's colour index) and scrolls
     * to it; 0 or an index past the end only clears the mark.
     */
    public void selectColor(int colorIndex) {
        int previous = selectedPosition;
        // Indexes outside 1..colors.length become -1; e.g. with 5 colours, 3 marks position 3 and
        // 6 clears the mark.
        selectedPosition = colorIndex >= 1 && colorIndex <= colors.length ? colorIndex : -1;
        // The old row is redrawn so its border hides, then the new one so its border shows;
        // selecting the same index again redraws that row twice.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(selectedPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than colors, for the picker cell at position 0.
        return colors.length + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hair_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are recycled, so each branch sets the visibility of both imageView and colorView;
        // otherwise a reused row could show a stale icon or swatch.
        if (position == 0) {
            if (holder.imageView != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.ic_color_picker);
            }
            if (holder.colorView != null) {
                holder.colorView.setVisibility(View.GONE);
            }
        } else {
            if (holder.imageView != null) {
                holder.imageView.setVisibility(View.GONE);
            }
            if (holder.colorView != null) {
                holder.colorView.setVisibility(View.VISIBLE);
                // A new oval drawable is made on each bind to carry the colour; position - 1 maps
                // the cell to its colour, since position 0 has none.
                GradientDrawable swatch = new GradientDrawable();
                swatch.setShape(GradientDrawable.OVAL);
                swatch.setColor(colors[position - 1]);
                holder.colorView.setBackground(swatch);
            }
        }
        if (holder.borderView != null) {
            // INVISIBLE keeps the border's space, so cells keep their size when the mark moves.
            holder.borderView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound one may be stale;
                // NO_POSITION means the row is not laid out or is being removed.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (adapterPosition == 0) {
                    showColorPicker();
                } else {
                    selectColor(adapterPosition);
                    if (listener != null) {
                        // Both arguments are the adapter position, which equals the 1-based colour
                        // index.
                        listener.onColorItemClick(adapterPosition, adapterPosition);
                    }
                }
            }
        });
    }

    /**
     * A hue bar with a live swatch; OK reports the colour at 80% saturation and 70% value, which
     * keeps hair tones natural.
     */
    public void showColorPicker() {
        // Hue starts at 0 with saturation 0.8 and value 0.7; only the hue changes, over the seek
        // bar's range of 0..360.
        final float[] hsv = {0.0f, 0.8f, 0.7f};
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16dp in pixels, used as the padding and, multiplied by four, as the side of the 64dp
        // preview square.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        final View preview = new View(context);
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        content.addView(preview, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        SeekBar hueBar = new SeekBar(context);
        hueBar.setMax(360);
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The hsv array is shared with the OK handler, so the last bar position is the
                // colour that gets reported.
                hsv[0] = progress;
                preview.setBackgroundColor(Color.HSVToColor(hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(hueBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectColor(0) maps to -1 and clears the swatch mark; cancel has no
                        // listener, so dismissing reports nothing.
                        selectColor(0);
                        if (listener != null) {
                            listener.onColorClick(Color.HSVToColor(hsv));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
