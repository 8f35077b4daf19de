/*
 * A plain data holder whose public fields are filled by callers. The three lists start empty
 * rather than null, and index i of photoIds matches index i of orientations.
 */
package app.blur.effect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket: its photo ids and orientations (parallel lists, newest first) and the
 * PhotoItems shown for it.
 */
public class AlbumGroup {
    public int bucketId;
    public String name;
    public long coverId;
    public List<Long> photoIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<PhotoItem> photos = new ArrayList<>();
}
