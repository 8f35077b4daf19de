/*
 * Hosts a child FilterFragment that previews filters on a source bitmap and reports the chosen
 * result to a FilterCallback. onCreateView posts initFilterFragment, which creates or reuses the
 * child under the tag "MY_FRAGMENT" and subscribes to it. Filtered bitmaps from the child are
 * shown in imageView and kept in filteredBitmap; positions go to selectedFilter, and page changes
 * update the title. myClickHandler handles apply and cancel itself and forwards every other
 * control id to the child. updatePreview pushes a new source bitmap and its effect parameters down
 * to the child.
 */
package app.blur.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import photo.common.lib.core.data.params.EffectParams;
import beautyroom.easy.blur.photo.auto.background.R;

import com.squareup.picasso.Picasso;

import java.io.File;

public class FilterFragment2 extends Fragment {

	public ImageView imageView;


	public View headerView;



	/**
	 * Must be set through setCallback before apply, cancel or dismissFilter is used, since each of
	 * them calls it directly.
	 */
	public FilterFragment2.FilterCallback callback;
	public Bitmap sourceBitmap;
	/**
	 * The latest bitmap the child delivered. While it is null, apply only closes without reporting
	 * a result.
	 */
	public Bitmap filteredBitmap;
	public FilterFragment filterFragment;
	public Context context;
	public TextView titleView;

	/**
	 * Empty by default, so onActivityCreated shows sourceBitmap unless a file path has been
	 * assigned.
	 */
	public String imagePath = "";
	/**
	 * The child's current position; -1 until it reports one.
	 */
	public int selectedFilter = -1;
	/**
	 * The position at the last apply. Cancel reports it again so the caller can restore the
	 * earlier choice.
	 */
	public int savedFilter = -1;
	/**
	 * Set to true when a filter page is selected; nothing in this class reads it.
	 */
	public boolean changed;




	private void setSelectedFilter(int pos) {
		this.selectedFilter = pos;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Does anything only on the first call, while filterFragment is still null; later calls return
	 * at once.
	 */
	public void initFilterFragment(boolean grayscaleLoaded) {
		if (this.filterFragment == null) {
			// If the child manager already holds a tagged child, for example after re-creation,
			// that child is reused and only its grayscale flag is updated.
			this.filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
			if (this.filterFragment == null) {
				this.filterFragment = FilterFragment.newInstance();
				this.filterFragment.setSourceBitmap(this.sourceBitmap);
				this.filterFragment.setShowNavigation(false);
				this.filterFragment.setGrayscaleLoaded(grayscaleLoaded);
				this.filterFragment.setArguments(this.getArguments());
				this.filterFragment.setActionListener(new FilterSelectionListener() {

					@Override
					public void onFilterSelected(int position) {

						FilterFragment2.this.changed = true;
						FilterFragment2.this.titleView.setText(FilterFragment2.this.filterFragment.getTabTitle(position));

					}
				});

				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_container, filterFragment, "MY_FRAGMENT");
				transaction.commit();
			} else {
				this.filterFragment.setGrayscaleLoaded(grayscaleLoaded);
			}

			// The show transaction runs on both paths, and it sets up the bitmap, position and
			// change callbacks again each time.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.show(this.filterFragment);
			transaction.commit();
			this.filterFragment.setBitmapCallback(new FilterFragment.BitmapCallback() {

				@Override
				public void onBitmapReady(Bitmap bitmap) {
					FilterFragment2.this.imageView.setImageBitmap(bitmap);
					FilterFragment2.this.filteredBitmap = bitmap;
				}

				@Override
				public void onBitmapUpdated(Bitmap bitmap) {
					FilterFragment2.this.imageView.setImageBitmap(bitmap);
					FilterFragment2.this.filteredBitmap = bitmap;
				}
			});

			// Keeps selectedFilter in step with the child so that apply can save it.
			this.filterFragment.setPositionListener(pos -> setSelectedFilter(pos));
			this.filterFragment.setChangeCallback(new FilterItemListener() {
			});
		}
	}

	public  interface FilterItemListener extends EffectCallbacks.ChangeCallback {
	}

	/**
	 * Does nothing until filterFragment exists and isAdded() returns true.
	 */
	public void dismissFilter() {
		if (this.filterFragment != null && this.filterFragment.isAdded()) {
			// The child is cleared and refreshed before the host is told the filter closed.
			this.filterFragment.clearAndRefresh();
			this.callback.onFilterClosed();
		}
	}

	public interface FilterSelectionListener extends EffectCallbacks.ActionListener {
		void onFilterSelected(int position);

		// FilterFragment reports page changes as onPageSelected; they are filter selections here.
		@Override
		default void onPageSelected(int pageIndex) {
			onFilterSelected(pageIndex);
		}
	}

	/**
	 * Returns false in every case; changed is not consulted.
	 */
	public boolean isModified() {

		return false;
	}

	/**
	 * Replaces the source, shows it at once if the view exists, and then updates the child.
	 */
	public void updatePreview(Bitmap bitmap, EffectParams effectParams) {
		this.sourceBitmap = bitmap;
		if (this.imageView != null) {
			this.imageView.setImageBitmap(this.sourceBitmap);
		}

		if (this.filterFragment != null) {
			if (effectParams != null && this.filterFragment.effectParams != null) {
				// If the effect id matches the child's current effect, the child gets
				// setSourceBitmap. A different id, or null params on either side, goes through
				// replaceSourceBitmap.
				if (effectParams.getEffectId() == this.filterFragment.effectParams.effectId) {
					this.filterFragment.setSourceBitmap(this.sourceBitmap);
				} else {
					this.filterFragment.replaceSourceBitmap(this.sourceBitmap);
				}
			} else {
				this.filterFragment.replaceSourceBitmap(this.sourceBitmap);
			}

			this.filterFragment.updateAdapterBitmap(this.sourceBitmap);
			if (effectParams != null) {
				this.filterFragment.applyParams(effectParams);
			}
		}

		// Effects are reloaded only when both a bitmap and a child exist.
		if (this.sourceBitmap != null && this.filterFragment != null) {
			this.filterFragment.loadEffects(this.sourceBitmap);
		}

	}

	public void setCallback(FilterFragment2.FilterCallback callback) {
		this.callback = callback;
	}

	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A non-empty path is loaded through Picasso. Otherwise the in-memory sourceBitmap is set
		// in a posted runnable.
		if (this.imagePath != null && !this.imagePath.isEmpty()) {
			Picasso.with(this.context)
					.load(new File(this.imagePath))
					.into(this.imageView);
		} else {
			this.imageView.post(new Runnable() {
				@Override
				public void run() {
					FilterFragment2.this.imageView.setImageBitmap(FilterFragment2.this.sourceBitmap);
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	public void myClickHandler(View v) {
		if (v.getId() == R.id.button_apply_filter) {
			// Without a filtered result there is nothing to apply, so the panel just closes.
			if (this.filteredBitmap == null) {
				this.callback.onFilterClosed();
				return;
			}

			this.savedFilter = this.selectedFilter;
			// A new EffectParams is built from the child's current params. The applied result is
			// reported before the saved index.
			EffectParams params = new EffectParams(this.filterFragment.effectParams);
			this.callback.onFilterApplied(this.filteredBitmap, params);
			this.callback.onFilterIndexSaved(this.savedFilter);
		} else if (v.getId() == R.id.button_lib_cancel) {
			// The previous savedFilter is reported, not selectedFilter, so the selection made
			// during this session is discarded.
			this.callback.onFilterIndexSaved(this.savedFilter);
			this.filterFragment.clearAndRefresh();
			this.callback.onFilterClosed();
		} else {
			if (this.headerView == null) {
				this.headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
			}
			int id = v.getId();
			// Reset shows the header again; every forwarded id, reset included, still goes to the
			// child's onControlClicked.
			if(id== R.id.button_filter_reset){
			this.headerView.setVisibility(View.VISIBLE);}
			this.filterFragment.onControlClicked(id);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_full_filter, container, false);
		this.imageView = v.findViewById(R.id.imageView1);

		this.headerView = v.findViewById(R.id.full_fragment_apply_filter_header);
		this.titleView = v.findViewById(R.id.txt_fragment_effect_title);
		// The posted call runs after onCreateView returns, so the child is created only once this
		// view, with its fragment_container, exists.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				FilterFragment2.this.initFilterFragment(false);
			}
		});
		return v;
	}

	public  interface FilterCallback {

		public void onFilterApplied(Bitmap bitmap, EffectParams effectParams);

		public void onFilterClosed();

		public void onFilterIndexSaved(int index);
	}
}
