/*
 * One mutable object serves two uses. Shop entries carry the fields the server's JSON describes,
 * and editor lists fill id, path, bitmap and the public source fields in code. Most shop fields
 * have getters only, so apart from name, type, status, premium and loading they keep whatever the
 * code that builds the object set. The bitmap is transient, so serialization skips it, and it is
 * the only field that holds pixels.
 */
package app.photo.core.shop.item;

import android.graphics.Bitmap;

/**
 * One material of the app: a shop entry (sticker, frame or background pack) as well as an item of
 * the editor lists (frame, sticker, background, overlay).
 *
 * Shop entries: status 1 = not downloaded yet, 2 = downloaded. type 1 on the home list means
 * "open the preview first".
 * Editor items: type says where the picture comes from (the editors use their own codes, e.g.
 * asset, file or in-memory bitmap).
 */
public class MaterialItem {
    // Shop fields
    private String packageName;
    private String category;
    private String name;
    private String thumbnail;
    private String downloadUrl;
    private String folderName;
    private String fileType;
    private int type;
    private int section;
    private int status;
    private boolean premium;
    private boolean loading;

    // Editor fields
    private int id;
    private String path;
    private transient Bitmap bitmap; // not part of the server's JSON
    public int source;
    public String assetPath;
    public String filePath;
    public String stickerId;
    public int resourceId;

    /**
     * Every field starts at its default (null, 0, false), so a new entry's status is 0, neither 1
     * nor 2, until it is set.
     */
    public MaterialItem() {
    }

    /**
     * Editor item built in code from an id and a path only; MaterialGroups builds its tabs this
     * way, with the group index as id.
     */
    public MaterialItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFileType() {
        return fileType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSection() {
        return section;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only status 2 counts: both 1 and the initial 0 read as not downloaded.
     */
    public boolean isDownloaded() {
        return status == 2;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Only the reference is stored; nothing here copies or recycles the bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
