/*
 * The callback the beauty filter list uses to hand a tapped entry and its filter to the screen.
 */
package photo.editor.app.listener;

import com.zomato.photofilters.imageprocessors.Filter;

import photo.editor.app.model.FilterItem;

/**
 * Told which entry of the beauty filter list was tapped; position is the adapter position
 * (0 is the "None" entry).
 */
public interface ItemSelectListener {
    void onItemSelected(FilterItem item, Filter filter, int position);
}
