/*
 * A grid cell in which everything except count is fixed at construction. setCount changes count
 * later. toString falls back to an empty string, so showing the item as text never prints null.
 */
package app.blur.effect.model;

import android.content.Context;

/**
 * A cell of the gallery grid: a photo, or an album cover (isAlbum) standing for a whole album.
 * count is how often the photo is picked, or for a cover the number of photos in the album.
 */
public class PhotoItem {
    private final String name;
    private int count;
    private final boolean isAlbum;
    private final long id;
    /**
     * Stored exactly as given; nothing here converts or applies it.
     */
    private final int orientation;

    public PhotoItem(Context context, String name, int count, boolean isAlbum, long id, int orientation) {
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.id = id;
        this.orientation = orientation;
    }

    /** MediaStore id of the photo (of the cover photo for an album). */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
