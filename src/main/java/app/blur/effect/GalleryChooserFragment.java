/*
 * Lets the user pick one or more device photos, grouped into albums, and hands the chosen ids and
 * orientations to a listener. loadAlbums reads the MediaStore into the albums list, whose last
 * entry is an extra album of cover items, one per real album; the grid and album list start on
 * those covers and switch to a real album's photos when one is chosen. Each photo tap appends an
 * id to selectedIds, an orientation to selectedOrientations and a thumbnail view to
 * selectedImagesLayout, and raises the photo's count badge; these three sequences stay parallel by
 * index, and each removal path edits them together. onResume rebuilds albums and adapters and
 * replays selection counts onto the fresh items, so onAttach and onCreateView must already have
 * set the context and views. submitSelection or closeChooser end the session through the
 * SelectionListener, or by removing the fragment when none is set.
 */
package app.blur.effect;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blur.effect.adapter.AlbumListAdapter;
import app.blur.effect.adapter.AlbumSpinnerAdapter;
import app.blur.effect.adapter.PhotoGridAdapter;
import app.blur.effect.model.AlbumGroup;
import app.blur.effect.model.PhotoItem;
import app.photo.core.util.ChooserUiHelper;
import app.blur.effect.util.ThumbnailLoader;

import beautyroom.easy.blur.photo.auto.background.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the grid's item-click listener itself, so onItemClick handles taps on both cover items
 * and photos, told apart by atAlbumList.
 */
public class GalleryChooserFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    public PhotoGridAdapter photoAdapter;
    public AlbumSpinnerAdapter albumSpinnerAdapter;

    public AlbumListAdapter albumListAdapter;

    /**
     * Upper bound on footer thumbnails, checked in onItemClick; changed through setMaxCount, which
     * also refreshes the max label.
     */
    public int maxCount = 15;
    /**
     * submitSelection needs strictly more selected ids than this, so 0 means at least one.
     */
    public int minCount = 0;
    public static int DEFAULT_MAX_COUNT = 15;
    /**
     * Limit applied by setCropRequested.
     */
    public static int LIMITED_MAX_COUNT = 9;

    /**
     * When true, the next successful photo pick submits at once and the flag goes back to false.
     */
    public boolean autoSubmit = false;

    /**
     * Entry i is the orientation read together with the id at index i of selectedIds.
     */
    public List<Integer> selectedOrientations;
    /**
     * Photo ids in pick order; the same photo may appear more than once, and index i matches
     * footer child i in selectedImagesLayout.
     */
    public List<Long> selectedIds;

    /**
     * True while the grid's adapter holds the cover list, so a grid tap opens an album instead of
     * selecting a photo.
     */
    public boolean atAlbumList = true;

    public boolean cropRequested = false;
    public boolean filterRequested = false;

    public Animation slideAnimation;

    public View headerBackButton;
    public LinearLayout selectedImagesLayout;
    public Button footerCountButton;
    public TextView deleteAllText, removeAllText, maxText, countText;

    /**
     * Index into albums of the album whose photos the grid shows; set by each album-switch path
     * and read again by onResume and onItemClick.
     */
    public int currentAlbumIndex;
    public TextView spinnerText;
    public ImageView spinnerArrow;
    public Spinner albumSpinner;

    public LinearLayout albumToggleLayout;
    public RecyclerView albumRecycler;

    /**
     * Real albums in MediaStore order, then one extra entry whose photos are the covers; rebuilt
     * on each onResume.
     */
    public List<AlbumGroup> albums;
    public GridView gridView;
    /**
     * Grid scroll state taken in onResume before the adapter is replaced and applied again once
     * the grid has its new adapter.
     */
    public Parcelable gridState;

    public SelectionListener selectionListener;

    public View.OnClickListener clickHandler;
    public ImageButton nextButton;

    public Activity activity;
    public Context context;

    /**
     * The selection lists are created here rather than in a lifecycle method, so picks survive the
     * reload done on every onResume.
     */
    public GalleryChooserFragment() {
        clickHandler = new ClickHandler();
        selectedIds = new ArrayList<>();
        selectedOrientations = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Save grid scroll state before reloading
        if (gridView != null) {
            try {
                gridState = gridView.onSaveInstanceState();
            } catch (Exception ignored) {}
        }

        loadAlbums();
        // Re-apply saved selection counts to the reloaded albums
        restoreSelectionCounts();

        // initGridView must follow loadAlbums because it reads the cover entry, and must come
        // before setupAdapters, whose listeners write to gridView and photoAdapter.
        initGridView();
        setupAdapters();

        // albums is rebuilt from the MediaStore, so an index kept from before may no longer exist;
        // the bounds check covers that.
        if (!atAlbumList && albums != null &&
            currentAlbumIndex >= 0 && currentAlbumIndex < albums.size()) {
            photoAdapter.photos = albums.get(currentAlbumIndex).photos;

            if (gridView != null) {
                // Posting defers the restore until the grid has handled the new adapter, so the
                // saved position is applied to laid-out content.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridState != null) {
                            gridView.onRestoreInstanceState(gridState);
                        }
                    }
                });
            }
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Static accessors used from the anonymous listeners in setupAdapters to reach the spinner
     * views.
     */
    public static TextView getSpinnerText(GalleryChooserFragment galleryChooserFragment) {
        return galleryChooserFragment.spinnerText;
    }

    public static ImageView getSpinnerArrow(GalleryChooserFragment galleryChooserFragment) {
        return galleryChooserFragment.spinnerArrow;
    }

    /**
     * Always returns false. Without a listener, the fragment removes itself, as in submitSelection.
     */
    public boolean closeChooser() {
        // Counterpart of ChooserUiHelper.restoreState, which onCreateView and refreshHost call.
        ChooserUiHelper.resetState(getActivity());
        if (selectionListener != null) {
            selectionListener.onSelectionCancelled();
        } else {
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        return false;
    }

    // ─── Helper: build photo list for a regular album ────────────────────────

    public final List<PhotoItem> buildAlbumPhotos(int albumIndex) {
        List<PhotoItem> photos = new ArrayList<>();
        AlbumGroup album = albums.get(albumIndex);
        List<Long> ids = album.photoIds;
        List<Integer> orientations = album.orientations;
        for (int i = 0; i < ids.size(); i++) {
            photos.add(new PhotoItem(
                    activity, "", 0, false,
                    ids.get(i), orientations.get(i)
            ));
        }
        return photos;
    }

    /**
     * Searches every real album, skipping the cover entry at the end, and returns the first match
     * as (album index, position), or null when no album holds the id. Example: an id at position 4
     * of album 2 gives Point(2, 4).
     */
    public Point findPhotoPosition(long photoId) {
        for (int i = 0; i < albums.size() - 1; i++) {
            List<PhotoItem> photos = albums.get(i).photos;
            for (int j = 0; j < photos.size(); j++) {
                if (photos.get(j).getId() == photoId) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    public int getMaxCount() { return maxCount; }

    public int getMinCount() { return minCount; }

    public void setupAdapters() {
        // Cover items of all albums, kept in the last entry
        List<PhotoItem> allPhotos = new ArrayList<>();
        if (albums.size() > 0) {
            allPhotos = albums.get(albums.size() - 1).photos;
        }

        albumSpinnerAdapter = new AlbumSpinnerAdapter(context, allPhotos, null);

        albumListAdapter = new AlbumListAdapter(
                context,
                albums.get(albums.size() - 1).photos,
                null,
                new AlbumListAdapter.AlbumSelectListener() {
                    @Override
                    public void onAlbumSelected(int index) {
                        // Cover i was built from albums[i], so the list index picks the album
                        // directly; the grid switches to three columns and scrolls back to the
                        // top.
                        gridView.setNumColumns(3);
                        photoAdapter.photos = albums.get(index).photos;
                        photoAdapter.notifyDataSetChanged();
                        gridView.smoothScrollToPosition(0);

                        // From here grid taps select photos rather than open albums.
                        atAlbumList = false;
                        currentAlbumIndex = index;

                        // Hide Recycler and show Grid
                        albumRecycler.setVisibility(View.GONE);
                        GalleryChooserFragment.getSpinnerText(GalleryChooserFragment.this).setText(albums.get(index).name);
                        // -90 marks the collapsed album list and 0 the expanded one, matching the
                        // toggle below.
                        GalleryChooserFragment.getSpinnerArrow(GalleryChooserFragment.this).setRotation(-90f);
                        gridView.setVisibility(View.VISIBLE);
                    }
                });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setAdapter(albumListAdapter);

        albumSpinner.setAdapter(albumSpinnerAdapter);
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();
                // Switches the grid to the picked album as the album list does, but leaves the
                // list visibility, label and arrow untouched.
                gridView.setNumColumns(3);
                photoAdapter.photos = albums.get(position).photos;
                photoAdapter.notifyDataSetChanged();
                gridView.smoothScrollToPosition(0);

                atAlbumList = false;
                currentAlbumIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        albumToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens or closes the album list; the grid's visibility is not changed
                // here.
                if (albumRecycler.getVisibility() == View.VISIBLE) {
                    albumRecycler.setVisibility(View.GONE);
                    GalleryChooserFragment.getSpinnerArrow(GalleryChooserFragment.this).setRotation(-90f);
                } else {
                    albumRecycler.setVisibility(View.VISIBLE);
                    GalleryChooserFragment.getSpinnerArrow(GalleryChooserFragment.this).setRotation(0f);
                }
            }
        });

        // Each setup ends with the album list showing and the grid hidden.
        albumRecycler.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * Returns true in every case, including when the query yields no cursor or no rows; then
     * albums holds only the empty cover entry.
     */
    public final boolean loadAlbums() {
        albums = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();
        // Rows come newest-modified first, so the first row of a bucket, used as its cover, is its
        // most recently modified image.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.ORIENTATION
                },
                null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int photoIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

            // Groups rows by bucket id; bucketIds mirrors albums index for index, so indexOf finds
            // the group already built for a bucket.
            do {
                AlbumGroup album = new AlbumGroup();
                album.bucketId = cursor.getInt(bucketIdIndex);

                if (bucketIds.contains(album.bucketId)) {
                    album = albums.get(bucketIds.indexOf(album.bucketId));
                    album.photoIds.add(cursor.getLong(photoIdIndex));
                } else {
                    String bucketName = cursor.getString(bucketNameIndex);
                    // A new bucket whose name is null or "0" is dropped; continue in a do-while
                    // jumps to moveToNext, so the loop goes on, and later rows of that bucket are
                    // checked the same way because its id was never recorded.
                    if (bucketName == null || bucketName.equalsIgnoreCase("0")) continue;

                    bucketIds.add(album.bucketId);
                    album.name = bucketName;
                    album.coverId = cursor.getLong(photoIdIndex);
                    album.photoIds.add(album.coverId);
                    albums.add(album);
                }
                // Runs for both branches, keeping orientations the same length as photoIds.
                album.orientations.add(cursor.getInt(orientationIndex));

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The last entry holds one cover item per album
        List<PhotoItem> allAlbumsList = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            // Unlike the items from buildAlbumPhotos, covers carry the album name, its photo count
            // and true; orientations.get(0) is safe because every kept album holds at least its
            // cover row.
            allAlbumsList.add(new PhotoItem(
                    activity,
                    albums.get(i).name,
                    albums.get(i).photoIds.size(),
                    true,
                    albums.get(i).coverId,
                    albums.get(i).orientations.get(0)
            ));
        }
        // Appended only after the covers are built, so cover index i still matches albums index i.
        albums.add(new AlbumGroup());
        albums.get(albums.size() - 1).photos = allAlbumsList;

        // The bound skips the cover entry, which already has its photos.
        for (int i = 0; i < albums.size() - 1; i++) {
            albums.get(i).photos = buildAlbumPhotos(i);
        }

        return true;
    }

    /**
     * Same as closeChooser, including its false result.
     */
    public boolean dismissChooser() {
        return closeChooser();
    }

    public void submitSelection() {
        // With minCount 0, an empty selection stops here, and the message is formatted with
        // minCount + 1, that is 1.
        if (selectedIds.size() <= minCount) {
            Toast toast = Toast.makeText(context,
                    String.format(getString(R.string.gallery_message_select_one), getMinCount() + 1),
                    Toast.LENGTH_LONG);
            // Centres the toast and halves its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }

        // Copied into primitive arrays for the listener; orientationArray reads
        // selectedOrientations by the indices of selectedIds, so both lists must be the same
        // length.
        long[] selectedArray = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            selectedArray[i] = selectedIds.get(i);
        }

        int[] orientationArray = new int[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            orientationArray[i] = selectedOrientations.get(i);
        }

        if (selectionListener != null) {
            selectionListener.onSelectionSubmitted(selectedArray, orientationArray, cropRequested, filterRequested);
        } else {
            // Without a listener the fragment removes itself through the activity's fragment
            // manager, and any failure, such as a commit after state was saved, is ignored.
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing before onCreateView has set selectedImagesLayout. Otherwise it undoes every
     * pick: each occurrence of an id lowers that photo's count by one, so a photo picked three
     * times drops from 3 to 0.
     */
    public void clearSelection() {
        if (selectedImagesLayout != null) {
            selectedImagesLayout.removeAllViews();

            if (selectedIds != null && selectedIds.size() > 0) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    Point point = findPhotoPosition(selectedIds.get(i));
                    if (point != null) {
                        PhotoItem item = albums.get(point.x).photos.get(point.y);
                        item.setCount(item.getCount() - 1);

                        int count = albums.get(point.x).photos.get(point.y).getCount();

                        // Only the grid cells of the album on screen can be updated; the reference
                        // comparison tests whether the adapter holds this album's list.
                        if (albums.get(point.x).photos == photoAdapter.photos) {
                            // Cells exist only for visible positions, so the child index is the
                            // position minus the first visible one: first visible 12 and a photo
                            // at 15 gives child 3.
                            if (gridView.getFirstVisiblePosition() <= point.y
                                    && point.y <= gridView.getLastVisiblePosition()
                                    && gridView.getChildAt(point.y - gridView.getFirstVisiblePosition()) != null) {
                                TextView itemCount = gridView.getChildAt(point.y - gridView.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                                itemCount.setText("" + count);

                                // At zero the count badge and the selection overlay are hidden.
                                if (count <= 0 && itemCount.getVisibility() == View.VISIBLE) {
                                    itemCount.setVisibility(View.INVISIBLE);
                                    gridView.getChildAt(point.y - gridView.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            selectedIds.clear();
            selectedOrientations.clear();

            // These read the footer's child count, which is 0 after removeAllViews above.
            footerCountButton.setText("" + selectedImagesLayout.getChildCount());
            deleteAllText.setText("(" + selectedImagesLayout.getChildCount() + ")");
            countText.setText("(" + selectedImagesLayout.getChildCount() + ")");
            // Brings back the max label and the delete-all link that the first delete-all tap hid,
            // ending its confirm step.
            getView().findViewById(R.id.gallery_remove_all).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.gallery_max).setVisibility(View.VISIBLE);
            deleteAllText.setVisibility(View.VISIBLE);
        }
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;

        // Turning auto-submit on discards the current selection, so the next pick is submitted on
        // its own.
        if (autoSubmit) {
            if (selectedIds != null) {
                // Walks backwards; remove(i) takes an int, so it removes by position and returns
                // the id, and indices not yet visited do not shift.
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    Point point = findPhotoPosition(selectedIds.remove(i));
                    if (point != null) {
                        PhotoItem item = albums.get(point.x).photos.get(point.y);
                        item.setCount(item.getCount() - 1);

                        int count = albums.get(point.x).photos.get(point.y).getCount();
                        if (albums.get(point.x).photos == photoAdapter.photos) {
                            if (gridView.getFirstVisiblePosition() <= point.y
                                    && point.y <= gridView.getLastVisiblePosition()
                                    && gridView.getChildAt(point.y - gridView.getFirstVisiblePosition()) != null) {
                                TextView itemCount = gridView.getChildAt(point.y - gridView.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                                itemCount.setText("" + count);

                                if (count <= 0 && itemCount.getVisibility() == View.VISIBLE) {
                                    itemCount.setVisibility(View.INVISIBLE);
                                    gridView.getChildAt(point.y - gridView.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            if (selectedOrientations != null) selectedOrientations.clear();

            if (selectedImagesLayout != null) selectedImagesLayout.removeAllViews();

            // The label views are all set in onCreateView, so this test tells whether they exist
            // yet.
            if (deleteAllText != null) {
                deleteAllText.setText("(0)");
                countText.setText("(0)");
                footerCountButton.setText("0");
            }
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Needs the fragment's view, so it can only run after onCreateView; the adapter starts on the
     * cover list, matching atAlbumList being true.
     */
    public final void initGridView() {
        gridView = getView().findViewById(R.id.gridView);
        photoAdapter = new PhotoGridAdapter(
                context,
                albums.get(albums.size() - 1).photos,
                gridView);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(this);
    }

    public void setCropRequested(boolean requested) {
        this.cropRequested = requested;
        // The limit drops to LIMITED_MAX_COUNT whatever value is passed. If more picks than that
        // already exist, the whole selection is cleared rather than trimmed: 12 picks against a
        // limit of 9 leave none.
        setMaxCount(LIMITED_MAX_COUNT);

        if ((selectedIds != null && selectedIds.size() > maxCount) ||
            (selectedImagesLayout != null && selectedImagesLayout.getChildCount() > maxCount)) {
            clearSelection();
        }
    }

    public void setFilterRequested(boolean filterRequested) {
        this.filterRequested = filterRequested;
    }

    /**
     * Picks above the new limit are kept; before onCreateView maxText is null and only the field
     * changes.
     */
    public void setMaxCount(int count) {
        this.maxCount = count;
        if (maxText != null) {
            maxText.setText(String.format(getString(R.string.gallery_lib_max), maxCount));
        }
    }

    public void refreshHost() {
        // getActivity returns null once the fragment is detached, so restoreState is skipped then.
        if (getActivity() == null) {
            return;
        }

        ChooserUiHelper.restoreState(getActivity());
    }

    /**
     * Freshly built PhotoItems lose earlier counts; this adds one per entry in selectedIds, so
     * repeated picks of a photo add up again, and ids no longer found in any album are skipped.
     */
    public void restoreSelectionCounts() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedIds.size(); i++) {
            Point point = findPhotoPosition(selectedIds.get(i));
            if (point != null) {
                PhotoItem item = albums.get(point.x).photos.get(point.y);
                item.setCount(item.getCount() + 1);
            }
        }
    }

    /**
     * Receives the final picks or a cancel; when no listener is set, both paths remove the
     * fragment instead.
     */
    public interface SelectionListener {
        void onSelectionSubmitted(long[] selectedPhotoIds, int[] selectedPhotoOrientations,
                                  boolean cropRequested, boolean filterRequested);

        void onSelectionCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> gridView, View itemView, int position, long id) {
        // Cover position i opens albums[i], since covers were built in album order.
        if (atAlbumList) {
            this.gridView.setNumColumns(3);
            photoAdapter.photos = albums.get(position).photos;
            photoAdapter.notifyDataSetChanged();
            this.gridView.smoothScrollToPosition(0);
            atAlbumList = false;
            currentAlbumIndex = position;
        } else {
            // The limit counts footer thumbnails, not distinct photos: with maxCount 15, the 16th
            // pick is refused even if it repeats a photo already chosen.
            if (selectedImagesLayout.getChildCount() >= maxCount) {
                Toast toast = Toast.makeText(context,
                        String.format(getString(R.string.gallery_no_more), maxCount),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }

            // The footer item is inflated before the bounds check; if the check fails it is never
            // added and no state changes.
            View itemForFooter = LayoutInflater.from(context).inflate(R.layout.layout_footer_item, null);
            ImageView closeFooter = itemForFooter.findViewById(R.id.imageView_delete);
            closeFooter.setOnClickListener(clickHandler);
            ImageView imageView = itemForFooter.findViewById(R.id.imageView);

            // Relies on the grid showing albums[currentAlbumIndex] in photoIds order, which
            // buildAlbumPhotos provides.
            if (currentAlbumIndex >= 0 && currentAlbumIndex < albums.size() &&
                position >= 0 && position < albums.get(currentAlbumIndex).photoIds.size()) {
                long photoId = albums.get(currentAlbumIndex).photoIds.get(position);
                // The id, orientation and footer view are appended together, keeping the three in
                // step by index.
                selectedIds.add(photoId);
                selectedOrientations.add(albums.get(currentAlbumIndex).orientations.get(position));

                // A null bitmap leaves the footer image empty, but the pick still counts.
                Bitmap bitmap = ThumbnailLoader.load(context, photoId, albums.get(currentAlbumIndex).orientations.get(position));
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }

                selectedImagesLayout.addView(itemForFooter);
                footerCountButton.setText("" + selectedImagesLayout.getChildCount());
                deleteAllText.setText("(" + selectedImagesLayout.getChildCount() + ")");
                countText.setText("(" + selectedImagesLayout.getChildCount() + ")");

                // Raises the tapped item's count and shows its badge and overlay the first time it
                // is picked.
                PhotoItem item = photoAdapter.photos.get(position);
                item.setCount(item.getCount() + 1);
                TextView itemCount = itemView.findViewById(R.id.textViewSelectedItemCount);
                View imgLayout = itemView.findViewById(R.id.choose);
                itemCount.setText("" + photoAdapter.photos.get(position).getCount());

                if (itemCount.getVisibility() == View.INVISIBLE) {
                    itemCount.setVisibility(View.VISIBLE);
                    imgLayout.setVisibility(View.VISIBLE);
                }

                // Submission happens after the pick is recorded, then the flag clears so later
                // picks do not submit.
                if (autoSubmit) {
                    submitSelection();
                    autoSubmit = false;
                }
            }
        }
    }

    /**
     * One listener for every clickable view in the layout; each branch tests the clicked view's
     * id.
     */
    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.gallery_header_back_button) {
                closeChooser();
            }

            if (id == R.id.imageView_delete) {
                // The footer item is the delete icon's parent; its index among the footer's
                // children equals the pick's index in selectedIds.
                View parentLayout = (View) view.getParent();
                if (parentLayout == null || parentLayout.getParent() == null) return;

                int index = ((ViewGroup) parentLayout.getParent()).indexOfChild(parentLayout);
                selectedImagesLayout.removeView(parentLayout);
                footerCountButton.setText("" + selectedImagesLayout.getChildCount());
                deleteAllText.setText("(" + selectedImagesLayout.getChildCount() + ")");
                countText.setText("(" + selectedImagesLayout.getChildCount() + ")");

                // The index is an int, so both removes work by position;
                // selectedOrientations.remove(index) does not remove a matching value.
                long photoId = selectedIds.remove(index);
                selectedOrientations.remove(index);

                // Lowers the grid badge in the same way as clearSelection.
                Point photoPoint = findPhotoPosition(photoId);
                if (photoPoint != null) {
                    PhotoItem photoItem = albums.get(photoPoint.x).photos.get(photoPoint.y);
                    photoItem.setCount(photoItem.getCount() - 1);
                    int count = albums.get(photoPoint.x).photos.get(photoPoint.y).getCount();

                    if (albums.get(photoPoint.x).photos == photoAdapter.photos) {
                        if (gridView.getFirstVisiblePosition() <= photoPoint.y
                                && photoPoint.y <= gridView.getLastVisiblePosition()
                                && gridView.getChildAt(photoPoint.y - gridView.getFirstVisiblePosition()) != null) {
                            TextView itemCount = gridView.getChildAt(photoPoint.y - gridView.getFirstVisiblePosition()).findViewById(R.id.textViewSelectedItemCount);
                            itemCount.setText("" + count);

                            if (count <= 0 && itemCount.getVisibility() == View.VISIBLE) {
                                itemCount.setVisibility(View.INVISIBLE);
                                gridView.getChildAt(photoPoint.y - gridView.getFirstVisiblePosition()).findViewById(R.id.choose).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            if (id == R.id.gallery_delete_all) {
                // First tap of a two-step clear: shows the remove-all link with the slide
                // animation and hides the max and delete-all labels; ignored while nothing is
                // picked.
                if (selectedImagesLayout == null || selectedImagesLayout.getChildCount() == 0) return;

                removeAllText.setVisibility(View.VISIBLE);
                maxText.setVisibility(View.INVISIBLE);
                deleteAllText.setVisibility(View.INVISIBLE);
                removeAllText.startAnimation(slideAnimation);
            }

            // Second step: clears all picks and restores the labels.
            if (id == R.id.gallery_remove_all) {
                clearSelection();
            }

            // The count button, the next button and the count label all submit.
            if (id == R.id.button_footer_count || id == R.id.gallery_next || id == R.id.tv_count) {
                submitSelection();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same call as refreshHost; closeChooser's resetState is its counterpart.
        ChooserUiHelper.restoreState(getActivity());

        View view = inflater.inflate(R.layout.fragment_gallery_chooser, container, false);

        TextView textView_header = view.findViewById(R.id.textView_header);
        headerBackButton = view.findViewById(R.id.gallery_header_back_button);
        // All clickable views share clickHandler, which branches on view id.
        headerBackButton.setOnClickListener(clickHandler);
        selectedImagesLayout = view.findViewById(R.id.selected_image_linear);

        TextView header = view.findViewById(R.id.textView_header);
        footerCountButton = view.findViewById(R.id.button_footer_count);
        deleteAllText = view.findViewById(R.id.gallery_delete_all);
        removeAllText = view.findViewById(R.id.gallery_remove_all);
        maxText = view.findViewById(R.id.gallery_max);
        nextButton = view.findViewById(R.id.gallery_next);
        countText = view.findViewById(R.id.tv_count);

        albumToggleLayout = view.findViewById(R.id.spinnerGroup);

        spinnerText = view.findViewById(R.id.textSpinnerGroup);

        spinnerArrow = view.findViewById(R.id.imageSpinnerGroup);
        albumRecycler = view.findViewById(R.id.recyclerGroupAlbum);

        footerCountButton.setOnClickListener(clickHandler);
        deleteAllText.setOnClickListener(clickHandler);
        nextButton.setOnClickListener(clickHandler);
        countText.setOnClickListener(clickHandler);
        removeAllText.setOnClickListener(clickHandler);

        albumSpinner = view.findViewById(R.id.spinner_lv);
        slideAnimation = AnimationUtils.loadAnimation(
                getContext(),
                R.anim.slide_right_to_left_for_start);

        // Shows the current limit, which setMaxCount may have changed before the view existed.
        maxText.setText(String.format(getString(R.string.gallery_lib_max), getMaxCount()));

        return view;
    }
}
