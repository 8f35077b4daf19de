/*
 * Keeps the index of one selected cell for subclasses to read while binding, and redraws only the
 * cells whose selected state changes.
 */
package app.common.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with one selected position (-1: none); moving the selection redraws the cell
 * that had it and the one that gets it.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public int selectedPosition = -1;

    /** -1 clears the selection. */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Range checks skip notifying positions that no longer exist. Moving from 1 to 3 redraws 1
        // and 3; setting -1 redraws only the old cell.
        if (previous >= 0 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
