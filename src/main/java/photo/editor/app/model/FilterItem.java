/*
 * A plain holder whose image field ThumbnailsManager replaces with the finished thumbnail.
 */
package photo.editor.app.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the beauty filter list: the filter and its thumbnail (before processing, the
 * picture the thumbnail is made from).
 */
public class FilterItem {
    public Bitmap image;
    public Filter filter;
}
