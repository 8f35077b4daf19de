/*
 * A fragment that provides a photo-effect control panel with three tabs: light overlays, textures
 * and beauty filters. Each tab has a horizontal list and an opacity slider. Choices in the texture
 * and overlay lists are stored as positions in an EffectParams, and refresh() starts a background
 * RenderTask. That task repaints the source onto a reused working bitmap, blends an overlay and a
 * texture over it, and passes the result to BitmapCallback.onBitmapReady. Beauty filters and the
 * beauty slider skip the task; they send quick results through onBitmapUpdated. Each control click
 * copies the current params into defaultParams, so Cancel can restore them, and the params survive
 * recreation through the saved-state bundle.
 */
package app.blur.effect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import beautyroom.easy.blur.photo.auto.background.R;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import photo.common.lib.core.data.params.EffectParams;
import photo.editor.app.adapter.EffectAdapter;
import photo.editor.app.adapter.LibraryAdapter;
import photo.editor.app.effect.EffectResources;
import photo.editor.app.effect.ThumbnailsManager;
import photo.editor.app.listener.ItemSelectListener;
import photo.editor.app.model.FilterItem;
import app.photo.core.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; onCreate loads EffectResources only while this is
     * true.
     */
    public static boolean resourcesLoaded;
    /**
     * Static paints shared by every instance; initFilters rebuilds both each time
     * onActivityCreated runs.
     */
    public static Paint grayscalePaint;
    public static Paint sepiaPaint;
    public RelativeLayout changeStyleLayout;
    public boolean showNavigation;
    public Button styleButton;
    public boolean fitToScreen;
    public ViewSwitcher viewSwitcher;
    public boolean sourceReady;
    /**
     * The image every render starts from. This class copies it, draws from it or hands it to
     * onBitmapUpdated, but never draws onto it.
     */
    public Bitmap sourceBitmap;
    public int sourceWidth;
    public int sourceHeight;
    public Paint overlayPaint;
    public Paint beautyPaint;
    public boolean initialized;
    public boolean showLightControls;
    public SeekBar beautySeekBar;
    public TabLayout filterTabs;
    /**
     * Set together with overlayIndex through setOverlayState. When true, renderEffects passes
     * overlayIndex to loadOverlayBitmap as a drawable resource id instead of loading the overlay
     * at effectParams.overlayPosition.
     */
    public boolean renderEnabled;
    public int overlayIndex;
    /**
     * Passed to both EffectAdapter constructors in setupAdapters.
     */
    public int maxSize = 1000;
    public EffectAdapter textureAdapter;
    public EffectAdapter overlayAdapter;
    public LibraryAdapter beautyAdapter;
    public EffectParams effectParams;
    /**
     * Copy of effectParams taken at every control click except Cancel; restoreDefaults copies it
     * back.
     */
    public EffectParams defaultParams;
    public RenderTask renderTask;
    public LinearLayout overlayContainer;
    public LinearLayout beautyContainer;
    public LinearLayout textureContainer;
    public BitmapCallback bitmapCallback;
    public SeekBar overlaySeekBar;
    public SeekBar textureSeekBar;
    /**
     * Mutable ARGB_8888 render target that is reused across renders. Null means the next user
     * recopies it from sourceBitmap; setSourceBitmap sets it back to null so its size always
     * follows the current source.
     */
    public Bitmap workingBitmap;
    public EffectResources.EffectLoader loader;
    public EffectResources.LoadedListener loadedListener;
    public EffectResources.ReadyListener readyListener;
    public Bitmap scaledBitmap;
    public ViewFlipper controlFlipper;
    public TextView currentLabel;
    public Animation slideInAnim;
    public Animation slideOutAnim;
    public Animation slideInReverseAnim;
    public Animation slideOutReverseAnim;
    public EffectCallbacks.ActionListener actionListener;
    public PositionListener indexListener;
    /**
     * Control page index, not tab index; page 2 is the light page and takes its title from the
     * first tab button.
     */
    public int initialTab;
    public Context context;
    public Activity activity;
    public LinearLayout resetToggle;
    public Button[] tabButtons;
    /**
     * True from onPreExecute until the task finishes; startRender checks the task status instead.
     */
    public boolean taskRunning;
    /**
     * A single timestamp shared by all three seek bars, so dragging one bar also throttles the
     * others.
     */
    public long lastSeekTime;

    /**
     * initialized starts as true and stays true until onActivityCreated ends; showControlPage uses
     * it to keep setup page changes from reaching the action listener.
     */
    public FilterFragment() {
        this.defaultParams = new EffectParams();
        this.initialTab = 2;
        this.initialized = true;
        this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.beautyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.showLightControls = true;
        this.lastSeekTime = 0;
    }

    /**
     * Looks up the three tab buttons once and caches them; index must be 0, 1 or 2 to pick a
     * button, and getTabTitle depends on this cache having been filled.
     */
    public final void updateTitle(int index) {
        if (this.tabButtons == null) {
            this.tabButtons = new Button[3];
            this.tabButtons[0] = getView().findViewById(R.id.button_light);
            this.tabButtons[1] = getView().findViewById(R.id.button_texture);
            this.tabButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }
        // A negative index fills the cache without changing the label.
        if (index >= 0) {
            currentLabel.setText(this.tabButtons[index].getText());
        }
    }

    /**
     * Handles tab and button actions by resource id. Every id except Cancel first saves the
     * current params, so a later Cancel undoes everything done since the last click.
     */
    public void onControlClicked(int buttonId) {
        // Runs before the branches below, so Reset also takes a snapshot first; a Cancel after a
        // Reset brings back the params from before the reset.
        if (buttonId != R.id.button_lib_cancel) {
            defaultParams.copyFrom(effectParams);
            beautySeekBar.setProgress(255);
        }
        if (buttonId == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            showControlPage(2);
            if (overlayAdapter != null) {
                // Selected index 0 is the "none" item, so no opacity slider is shown for it.
                if (overlayAdapter.getSelectedIndex() == 0) {
                    overlayContainer.setVisibility(View.INVISIBLE);
                    beautyContainer.setVisibility(View.INVISIBLE);
                    textureContainer.setVisibility(View.INVISIBLE);
                } else {
                    overlayContainer.setVisibility(View.VISIBLE);
                }
            }
            showLightControls = false;
        } else if (buttonId == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showControlPage(3);
            if (textureAdapter == null) {
                return;
            } else if (textureAdapter.getSelectedIndex() == 0) {
                overlayContainer.setVisibility(View.INVISIBLE);
                beautyContainer.setVisibility(View.INVISIBLE);
                textureContainer.setVisibility(View.INVISIBLE);
            } else {
                textureContainer.setVisibility(View.VISIBLE);
            }
        } else if (buttonId == R.id.button_beauty_filter) {
            changeStyleLayout.setVisibility(View.GONE);
            showControlPage(5);
            if (beautyAdapter == null) {
                return;
            } else if (beautyAdapter.getSelectedPosition() == 0) {
                overlayContainer.setVisibility(View.INVISIBLE);
                beautyContainer.setVisibility(View.INVISIBLE);
                textureContainer.setVisibility(View.INVISIBLE);
            } else if (beautyAdapter.getSelectedPosition() == -1) {
                overlayContainer.setVisibility(View.INVISIBLE);
                beautyContainer.setVisibility(View.INVISIBLE);
                textureContainer.setVisibility(View.INVISIBLE);
            } else {
                beautyContainer.setVisibility(View.VISIBLE);
            }
        } else if (buttonId == R.id.button_filter_reset) {
            // Params reset to defaults, then the render runs; the beauty slider also returns to
            // full opacity.
            resetFilter();
            beautySeekBar.setProgress(255);
        } else if (buttonId == R.id.button_lib_cancel) {
            // Restores the snapshot before leaving the control pages for child 1.
            restoreDefaults();
            viewSwitcher.setDisplayedChild(1);
        } else if (buttonId == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
        } else if (buttonId == R.id.btn_filter_change_style) {
            // The button text names the mode now in use, matching the label set in onCreateView.
            if (fitToScreen) {
                fitToScreen = false;
                styleButton.setText("Scale");
            } else {
                fitToScreen = true;
                styleButton.setText("Fit");
            }
            // Renders again so blendBitmaps uses the new fitToScreen value.
            refresh();
        }
    }

    public void notifyPreviewChanged() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only stores the values; they take effect at the next render.
     */
    public void setOverlayState(boolean enabled, int index) {
        renderEnabled = enabled;
        overlayIndex = index;
    }

    /**
     * Copies the values into the existing params object instead of replacing it, so state saved
     * from effectParams reflects the change.
     */
    public void applyParams(EffectParams params) {
        effectParams.copyFrom(params);
        refresh();
    }

    public void resetFilter() {
        effectParams.reset();
        refresh();
    }

    /**
     * Unlike resetFilter, this updates the list selections but does not start a render.
     */
    public void clearAndRefresh() {
        effectParams.reset();
        syncAdapterSelection();
        notifyPreviewChanged();
    }

    /**
     * Adapters are synced before the render so the lists show the params the render will use.
     */
    public void refresh() {
        notifyPreviewChanged();
        syncAdapterSelection();
        startRender();
    }

    /**
     * Moves each list's highlight to the position stored in params; a list that has not been built
     * yet is skipped.
     */
    public void syncAdapterSelection() {
        if (textureAdapter != null) {
            textureAdapter.setSelectedIndex(effectParams.texturePosition);
        }
        if (overlayAdapter != null) {
            overlayAdapter.setSelectedIndex(effectParams.overlayPosition);
        }
    }

    // Switches the flipper to the page for the given index, sliding in the matching direction.
    public void showControlPage(int index) {
        // initialized stays true until onActivityCreated finishes, so the action listener is told
        // only about page changes after setup.
        if (!initialized) {
            if (actionListener != null) {
                actionListener.onPageSelected(index);
            }
        }
        // Switcher child 0 holds the flipper; every call brings it forward, so onActivityCreated
        // switches to child 1 afterwards to start with the controls hidden.
        viewSwitcher.setDisplayedChild(0);
        int displayedChild = controlFlipper.getDisplayedChild();
        if (index == 0) {
            updateTitle(0);
            if (displayedChild == 0) {
                return;
            } else {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideOutReverseAnim);
                controlFlipper.setDisplayedChild(0);
            }
        }
        if (index == 1) {
            updateTitle(1);
            if (displayedChild == 1) {
                return;
            } else if (displayedChild == 0) {
                controlFlipper.setInAnimation(slideInReverseAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
                controlFlipper.setDisplayedChild(1);
            } else {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideOutReverseAnim);
                controlFlipper.setDisplayedChild(1);
            }
        }
        if (index == 2) {
            updateTitle(0);
            if (displayedChild == 2) {
                return;
            } else if (displayedChild > 2) {
                controlFlipper.setInAnimation(slideInReverseAnim);
                controlFlipper.setOutAnimation(slideOutReverseAnim);
                controlFlipper.setDisplayedChild(2);
            } else {
                // Coming from a lower child, no animations are set here, so the flipper reuses
                // whichever animations were set last.
                controlFlipper.setDisplayedChild(2);
            }
        }
        if (index == 3) {
            updateTitle(1);
            if (displayedChild == 3) {
                return;
            } else if (displayedChild > 3) {
                controlFlipper.setInAnimation(slideInReverseAnim);
                controlFlipper.setOutAnimation(slideOutReverseAnim);
                controlFlipper.setDisplayedChild(3);
            } else if (displayedChild < 3) {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
                controlFlipper.setDisplayedChild(3);
            }
        }
        if (index == 5) {
            updateTitle(2);
            if (displayedChild == 5) {
                return;
            } else if (displayedChild > 5) {
                controlFlipper.setInAnimation(slideInReverseAnim);
                controlFlipper.setOutAnimation(slideOutReverseAnim);
                controlFlipper.setDisplayedChild(5);
            } else if (displayedChild < 5) {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
                controlFlipper.setDisplayedChild(5);
            }
        }
        // These indices all share flipper child 4 and take their title from getTabTitle, which
        // returns "Effect" for each of them.
        if (index == 4 || index == 6 || index == 7 || index == 8 || 
            index == 9 || index == 10 || index == 11 || index == 12) {
            currentLabel.setText(getTabTitle(index));
            if (displayedChild == 4) {
                return;
            } else {
                controlFlipper.setInAnimation(slideInReverseAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
                controlFlipper.setDisplayedChild(4);
            }
        }
    }

    public void setChangeCallback(EffectCallbacks.ChangeCallback callback) {
    }

    public void setActionListener(EffectCallbacks.ActionListener listener) {
        actionListener = listener;
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * Sets both context fields to the activity and gives the fragment a new params object for
     * calls made before onActivityCreated.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        effectParams = new EffectParams();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() returns the host that is now attached, so both fields point to it.
        this.context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Writes a static flag in EffectResources that is shared by every instance; while it is true,
     * list items past freeCount can be selected and rendered.
     */
    public void setGrayscaleLoaded(boolean loaded) {
        EffectResources.unlocked = loaded;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // EffectResources are loaded only when the static flag is already true; otherwise this
        // step is skipped.
        if (!resourcesLoaded) {
            return;
        }
        EffectResources.loadResources(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Params come from saved state first, then arguments, and a fresh instance is created as a
        // last resort. The key is the same one onSaveInstanceState writes.
        if (bundle == null) {
            if (getArguments() != null) {
                bundle = getArguments();
                effectParams = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            effectParams = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        // This covers arguments that lack the key. When there is no bundle and no arguments, the
        // object from attachActivity is kept.
        if (effectParams == null) {
            effectParams = new EffectParams();
        }
        this.context = getActivity();
        this.activity = getActivity();
        // Order matters: effectParams must exist before setupAdapters reads its positions, and
        // getView() is only valid because onCreateView has already returned a view.
        initFilters();
        setupAdapters();
        viewSwitcher = getView().findViewById(R.id.viewswitcher);
        controlFlipper = getView().findViewById(R.id.control_container);
        slideInAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_start);
        slideOutAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_right_to_left_for_exit);
        slideInReverseAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_start);
        slideOutReverseAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_left_to_right_for_exit);
        currentLabel = getView().findViewById(R.id.lib_current_adjustmen_label);
        // showControlPage brings switcher child 0 forward, and the next line hides it again, so
        // the page is set up without being shown.
        showControlPage(initialTab);
        viewSwitcher.setDisplayedChild(1);
        currentLabel.setText(getTabTitle(initialTab));
        // Listeners are called only after the views, adapters and params are ready.
        if (loadedListener != null) {
            loadedListener.onLoaded();
        }
        if (readyListener != null) {
            readyListener.onReady();
        }
        initialized = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the panel and connects the three sliders. setShowNavigation must be called before
        // this runs to take effect.
        View view = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout navLayout = view.findViewById(R.id.ll_fragment_effect_navigation);
        if (showNavigation) {
            navLayout.setVisibility(View.VISIBLE);
        } else {
            navLayout.setVisibility(View.GONE);
        }
        styleButton = view.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);
        filterTabs = view.findViewById(R.id.tabLayoutFilter);
        AppUtils.setupTabLayout(filterTabs, context);
        setupTabs(filterTabs);
        resetToggle = view.findViewById(R.id.btn_toggle_reset);
        // Reset goes through onControlClicked so it takes a snapshot just like the tab buttons do.
        resetToggle.setOnClickListener((view_) -> onResetClicked(view_));
        overlaySeekBar = view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = view.findViewById(R.id.texture_filter_transparent);
        overlayContainer = view.findViewById(R.id.llOverlay);
        beautyContainer = view.findViewById(R.id.llBeauty);
        textureContainer = view.findViewById(R.id.llTexture);
        AppUtils.styleSeekBar(activity, overlaySeekBar);
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Throttle re-rendering while the thumb is dragged.
                long currentTime = System.currentTimeMillis();
                // Example: touch starts at t=0 and changes arrive at 100, 400, 500 and 800 ms;
                // only the changes at 400 and 800 render, because each one must be more than 350
                // ms after the last accepted one.
                if (currentTime - getLastSeekTime(FilterFragment.this) > 350L) {
                    setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
                    int alpha = seekBar.getProgress();
                    setOverlayAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag resets the timer, so the first change within 350 ms of the touch
                // is skipped.
                setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release always applies the final value, even when the throttle skipped the
                // last changes.
                int alpha = seekBar.getProgress();
                setOverlayAlpha(alpha);
            }
        });
        // The label shows the current mode, which matches the toggle in onControlClicked.
        if (fitToScreen) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }
        AppUtils.styleSeekBar(activity, textureSeekBar);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long currentTime = System.currentTimeMillis();
                // The threshold here is 400 ms instead of 350; the alpha goes to beautyPaint,
                // which applyTextureOverlay uses to draw the texture.
                if (currentTime - getLastSeekTime(FilterFragment.this) > 400L) {
                    setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
                    int alpha = seekBar.getProgress();
                    setBeautyAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setBeautyAlpha(alpha);
            }
        });
        AppUtils.styleSeekBar(activity, beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - getLastSeekTime(FilterFragment.this) > 350L) {
                    setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
                    // No render here: the opacity is applied to the current working bitmap and
                    // sent through onBitmapUpdated, so workingBitmap must already exist.
                    Bitmap bitmap = applyAlpha(workingBitmap, progress);
                    bitmapCallback.onBitmapUpdated(bitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setLastSeekTime(FilterFragment.this, System.currentTimeMillis());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Bitmap bitmap = applyAlpha(workingBitmap, progress);
                bitmapCallback.onBitmapUpdated(bitmap);
            }
        });
        // The containers start hidden and are shown only when a list selects an item other than
        // "none".
        overlayContainer.setVisibility(View.INVISIBLE);
        beautyContainer.setVisibility(View.INVISIBLE);
        textureContainer.setVisibility(View.INVISIBLE);
        return view;
    }

    public void setShowNavigation(boolean show) {
        showNavigation = show;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onActivityCreated reads back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * overlayPaint carries this alpha into blendBitmaps at the next render.
     */
    public void setOverlayAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
        refresh();
    }

    /**
     * Applies a photofilters filter right away, outside the RenderTask. Position is an index into
     * the filter pack, so it is the beauty-list position minus one.
     */
    public void applyOverlayAt(int position, EffectParams params) {
        if (position < -1) {
            return;
        }
        // Acts only while no overlay or texture is selected; the beauty list sets both to 0 before
        // it calls here.
        if (params.overlayPosition == 0 && params.texturePosition == 0) {
            // -1 comes from the "None" item (list position 0) and sends the untouched source.
            if (position == -1) {
                bitmapCallback.onBitmapUpdated(sourceBitmap);
            } else {
                if (workingBitmap == null) {
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // The pack fetched here does not have the "None" entry that loadEffects adds, so
                // position 0 is the first real filter.
                List<Filter> effectItems = FilterPack.getFilterPack(context);
                Filter effectItem = effectItems.get(position);
                Bitmap bitmap = effectItem.processFilter(workingBitmap);
                bitmapCallback.onBitmapUpdated(bitmap);
            }
        }
    }

    /**
     * beautyPaint draws the texture in applyTextureOverlay, so this changes texture opacity at the
     * next render.
     */
    public void setBeautyAlpha(int alpha) {
        beautyPaint.setAlpha(alpha);
        refresh();
    }

    /**
     * Tab positions 0, 1 and 2 map to the light, texture and beauty buttons; reselecting a tab
     * does nothing.
     */
    public final void setupTabs(TabLayout filterTabs) {
        filterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                if (tabIndex == 0) {
                    onControlClicked(R.id.button_light);
                    return;
                }
                if (tabIndex == 1) {
                    onControlClicked(R.id.button_texture);
                    return;
                }
                if (tabIndex == 2) {
                    onControlClicked(R.id.button_beauty_filter);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds both static paints from scratch on each call, replacing the earlier instances.
     */
    public static void initFilters() {
        sepiaPaint = new Paint();
        ColorMatrix sepiaMatrix = new ColorMatrix();
        // Row-major 4x5 ColorMatrix: the first three rows make each output colour channel a
        // weighted sum of the input R, G and B; the fourth row keeps alpha and the fifth row is
        // not used by ColorMatrix.
        float[] sepiaValues = {0.393f, 0.769f, 0.189f, 0.0f, 0.0f, 
                              0.349f, 0.686f, 0.168f, 0.0f, 0.0f, 
                              0.272f, 0.534f, 0.131f, 0.0f, 0.0f, 
                              0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 
                              0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        sepiaMatrix.set(sepiaValues);
        ColorMatrixColorFilter sepiaFilter = new ColorMatrixColorFilter(sepiaMatrix);
        sepiaPaint.setColorFilter(sepiaFilter);
        grayscalePaint = new Paint();
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        // Saturation 0 removes all colour and keeps only luminance.
        grayscaleMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(grayscaleMatrix);
        grayscalePaint.setColorFilter(grayscaleFilter);
    }

    /**
     * Static accessors like the ones below read or write instance fields on behalf of the inner
     * and anonymous classes.
     */
    public static boolean isSourceReady(FilterFragment fragment) {
        return fragment.sourceReady;
    }

    public static Bitmap getSourceBitmap(FilterFragment fragment) {
        return fragment.sourceBitmap;
    }

    public static boolean isRenderEnabled(FilterFragment fragment) {
        return fragment.renderEnabled;
    }

    public static int getOverlayIndex(FilterFragment fragment) {
        return fragment.overlayIndex;
    }

    public static boolean isFitToScreen(FilterFragment fragment) {
        return fragment.fitToScreen;
    }

    public static long getLastSeekTime(FilterFragment fragment) {
        return fragment.lastSeekTime;
    }

    /**
     * Returns the stored value so a caller can assign and use it in one expression.
     */
    public static long setLastSeekTime(FilterFragment fragment, long lastSeekTime) {
        fragment.lastSeekTime = lastSeekTime;
        return lastSeekTime;
    }

    public static LinearLayout getBeautyContainer(FilterFragment fragment) {
        return fragment.beautyContainer;
    }

    public static LinearLayout getOverlayContainer(FilterFragment fragment) {
        return fragment.overlayContainer;
    }

    public static LinearLayout getTextureContainer(FilterFragment fragment) {
        return fragment.textureContainer;
    }

    public static LibraryAdapter getBeautyAdapter(FilterFragment fragment) {
        return fragment.beautyAdapter;
    }

    public static LibraryAdapter setBeautyAdapter(FilterFragment fragment, LibraryAdapter adapter) {
        fragment.beautyAdapter = adapter;
        return adapter;
    }

    public void setPositionListener(PositionListener listener) {
        indexListener = listener;
    }

    /**
     * Dimensions are cached for the rotation checks in the loaders. Setting workingBitmap to null
     * makes the next render or filter copy the new source instead of drawing it onto a bitmap of
     * the old size.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        sourceWidth = bitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        workingBitmap = null;
    }

    /**
     * Also recycles scaledBitmap if it is still live, then clears it.
     */
    public void replaceSourceBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            this.scaledBitmap.recycle();
        }
        this.scaledBitmap = null;
    }

    // Builds the beauty filter thumbnails from the given bitmap and fills the beauty list.
    public void loadEffects(Bitmap bitmap) {
        // Handler() binds to the looper of the calling thread, so this must be called on a looper
        // thread; the work runs later on that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Filter> effectItems = FilterPack.getFilterPack(context);
                Filter noneEffect = new Filter();
                noneEffect.setName("None");
                noneEffect.addSubFilter(new BrightnessSubFilter(0));
                // The "None" entry at index 0 shifts every pack filter up by one, which is why
                // selections report position - 1.
                effectItems.add(0, noneEffect);
                // Clears earlier thumbnails so a second call does not add a second set.
                ThumbnailsManager.clearThumbs();
                if (effectItems != null && effectItems.size() > 0) {
                    List<Filter> itemsCopy = new ArrayList<>(effectItems);
                    for (Filter effectItem : itemsCopy) {
                        FilterItem filterItem = new FilterItem();
                        filterItem.image = bitmap;
                        filterItem.filter = effectItem;
                        ThumbnailsManager.addThumb(filterItem);
                    }
                    // Produces the rendered thumbnails, in order, that back the beauty list.
                    List<FilterItem> filterItems = ThumbnailsManager.processThumbs(context);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    RecyclerView recyclerView = getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);
                    ItemSelectListener itemSelectListener = new ItemSelectListener() {
                        @Override
                        public void onItemSelected(FilterItem filterItem, Filter effectItem, int position) {
                            LinearLayout beautyContainer = getBeautyContainer(FilterFragment.this);
                            // The "None" item hides every slider but still runs its brightness-0
                            // filter below on a fresh copy.
                            if (position == 0) {
                                beautyContainer.setVisibility(View.INVISIBLE);
                                getOverlayContainer(FilterFragment.this).setVisibility(View.INVISIBLE);
                                getTextureContainer(FilterFragment.this).setVisibility(View.INVISIBLE);
                            } else {
                                beautyContainer.setVisibility(View.VISIBLE);
                                // Sets overlay and texture to none so the beauty result is not
                                // mixed with them, which also meets the condition in
                                // applyOverlayAt.
                                effectParams.overlayPosition = 0;
                                effectParams.texturePosition = 0;
                                textureAdapter.setSelectedIndex(0);
                                overlayAdapter.setSelectedIndex(effectParams.overlayPosition);
                            }
                            // A new beauty choice starts at full opacity.
                            beautySeekBar.setProgress(255);
                            // Each selection starts from a fresh copy of the source, so filters do
                            // not build up on one another.
                            workingBitmap = getSourceBitmap(FilterFragment.this).copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap bitmap = effectItem.processFilter(workingBitmap);
                            bitmapCallback.onBitmapUpdated(bitmap);
                            if (indexListener != null) {
                                // Example: list position 3 reports 2, and "None" at position 0
                                // reports -1.
                                indexListener.onPositionChanged(position - 1);
                            }
                        }
                    };
                    setBeautyAdapter(FilterFragment.this, new LibraryAdapter(filterItems, context, itemSelectListener));
                    recyclerView.setAdapter(getBeautyAdapter(FilterFragment.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (getBeautyAdapter(FilterFragment.this) != null) {
                        LibraryAdapter adapter = getBeautyAdapter(FilterFragment.this);
                        // Applies the current selection again after the list is rebuilt. Example:
                        // selected position 2 gives pack index 1; "None" (0) gives -1 and sends
                        // the source; no selection (-1) gives -2, which applyOverlayAt ignores.
                        adapter.setSelectedPosition(getBeautyAdapter(FilterFragment.this).getSelectedPosition());
                        int position = getBeautyAdapter(FilterFragment.this).getSelectedPosition() - 1;
                        applyOverlayAt(position, effectParams);
                    }
                    getBeautyAdapter(FilterFragment.this).notifyDataSetChanged();
                }
            }
        });
    }

    // Only index 2 keeps the overlay without a blend mode; all others blend.
    public static int toBlendIndex(int adapterIndex) {
        if (adapterIndex == 2) {
            return 2;
        }
        return 1;
    }

    /**
     * With no loader set, a locked item simply does nothing.
     */
    public void stopLoader() {
        if (loader == null) {
            return;
        }
        loader.onLockedItem();
    }

    /**
     * Lets both lists draw thumbnails from a new image; a list not built yet is skipped.
     */
    public void updateAdapterBitmap(Bitmap bitmap) {
        if (overlayAdapter != null) {
            overlayAdapter.setSourceBitmap(bitmap);
        }
        if (textureAdapter != null) {
            textureAdapter.setSourceBitmap(bitmap);
        }
    }

    /**
     * Reads the list selections into params, the reverse of syncAdapterSelection, then renders.
     */
    public void saveAndRender() {
        if (textureAdapter != null) {
            effectParams.texturePosition = textureAdapter.getSelectedIndex();
        }
        if (overlayAdapter != null) {
            effectParams.overlayPosition = overlayAdapter.getSelectedIndex();
        }
        startRender();
    }

    /**
     * Builds the texture and overlay lists. A tap either renders the item or, if it is locked,
     * goes to stopLoader; a value change only writes the position into params.
     */
    public final void setupAdapters() {
        (textureAdapter = new EffectAdapter(sourceBitmap, EffectResources.textureResources, new EffectAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int adapterIndex) {
                if (adapterIndex == 0) {
                    textureContainer.setVisibility(View.INVISIBLE);
                    beautyContainer.setVisibility(View.INVISIBLE);
                    overlayContainer.setVisibility(View.INVISIBLE);
                } else {
                    textureContainer.setVisibility(View.VISIBLE);
                }
                // Items past the free range are locked unless everything is unlocked.
                if (!EffectResources.unlocked && adapterIndex > textureAdapter.freeCount) {
                    stopLoader();
                } else {
                    saveAndRender();
                }
            }
        }, R.color.bg_main4, R.color.red_main, maxSize, EffectResources.getThumbnailSize(activity), getContext(), 10)).setOnValueChangedListener(new EffectAdapter.ValueListener() {
            @Override
            public void onValueChanged(int adapterIndex) {
                effectParams.texturePosition = adapterIndex;
            }
        });
        (overlayAdapter = new EffectAdapter(sourceBitmap, EffectResources.overlayResources, new EffectAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int adapterIndex) {
                if (adapterIndex == 0) {
                    overlayContainer.setVisibility(View.INVISIBLE);
                    beautyContainer.setVisibility(View.INVISIBLE);
                    textureContainer.setVisibility(View.INVISIBLE);
                } else {
                    overlayContainer.setVisibility(View.VISIBLE);
                }
                if (!EffectResources.unlocked && adapterIndex > overlayAdapter.freeCount) {
                    stopLoader();
                } else {
                    saveAndRender();
                }
            }
        }, R.color.bg_main4, R.color.red_main, maxSize, EffectResources.getThumbnailSize(activity), getContext(), 20)).setOnValueChangedListener(new EffectAdapter.ValueListener() {
            @Override
            public void onValueChanged(int adapterIndex) {
                effectParams.overlayPosition = adapterIndex;
            }
        });
        // Both lists are horizontal and use default item animations.
        RecyclerView textureList = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context);
        textureLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        textureList.setLayoutManager(textureLayoutManager);
        textureList.setAdapter(textureAdapter);
        textureList.setItemAnimator(new DefaultItemAnimator());
        RecyclerView overlayList = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context);
        overlayLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        overlayList.setLayoutManager(overlayLayoutManager);
        overlayList.setAdapter(overlayAdapter);
        overlayList.setItemAnimator(new DefaultItemAnimator());
        // Highlights the positions taken from saved state or arguments.
        textureAdapter.setSelectedIndex(effectParams.texturePosition);
        overlayAdapter.setSelectedIndex(effectParams.overlayPosition);
    }

    // Restores the parameters saved before the last change.
    public final void restoreDefaults() {
        // Does nothing when the params match the snapshot, which avoids a render that would change
        // nothing.
        if (effectParams.differsFrom(defaultParams)) {
            effectParams.copyFrom(defaultParams);
            textureAdapter.setSelectedIndex(effectParams.texturePosition);
            overlayAdapter.setSelectedIndex(effectParams.overlayPosition);
            startRender();
        }
    }

    /**
     * Starts a fresh RenderTask, since an AsyncTask can run only once.
     */
    public void startRender() {
        // A request made while a render is still running returns without starting another one.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        renderTask = new RenderTask();
        try {
            renderTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new bitmap the size of the source, drawn with the given opacity from 0 to 255; for
     * example, alpha 128 draws the source at about half opacity onto a transparent canvas. The
     * source is left as it was.
     */
    public Bitmap applyAlpha(Bitmap source, int alpha) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Starts the result fully transparent, so areas of low alpha show through instead of old
        // pixels.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        return result;
    }

    // Draws the overlay onto the target, either stretched or scaled to cover it.
    @SuppressLint("NewApi")
    public void blendBitmaps(Bitmap overlay, Bitmap target, int blendMode, boolean fitToScreen) {
        // Filtering smooths the overlay while it is scaled. overlayPaint also holds the opacity
        // from the overlay slider, and the xfermode set here stays on the paint.
        overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (blendMode != 0) {
            if (blendMode == 1) {
                mode = PorterDuff.Mode.SCREEN;
            }
        } else {
            mode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        // blendMode 0 gives OVERLAY, 2 draws with no xfermode (plain source-over), and any other
        // value gives SCREEN.
        PorterDuffXfermode porterXfer = blendMode == 2 ? null : xfermode;
        overlayPaint.setXfermode(porterXfer);
        Matrix matrix = new Matrix();
        float scaleX = (float) target.getWidth() / overlay.getWidth();
        float scaleY = (float) target.getHeight() / overlay.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(target);
        if (fitToScreen) {
            matrix.postScale(scaleX, scaleY);
        } else {
            // Example: a 1000x800 target with a 500x500 overlay gives scaleX 2 and scaleY 1.6. Fit
            // stretches the overlay to exactly 1000x800; otherwise both axes scale by 2 to
            // 1000x1000 from the top-left, and the lower 200 pixels fall outside the target.
            float scale = Math.max(scaleX, scaleY);
            matrix.postScale(scale, scale);
        }
        canvas.drawBitmap(overlay, matrix, overlayPaint);
    }

    @SuppressLint({"NewApi"})
    public void applyTextureOverlay(Bitmap bitmap, int type, boolean update) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Type 0 is the "none" texture; nothing is drawn.
        if (type != 0) {
            if (isAdded() || sourceReady) {
                PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
                // The mode starts as SCREEN and changes only for multiply or overlay textures;
                // OVERLAY is used only on API levels above 10, and MULTIPLY replaces it below
                // that.
                if (EffectResources.textureBlendModes[type] == EffectResources.blendMultiply) {
                    mode = PorterDuff.Mode.MULTIPLY;
                } else if (EffectResources.textureBlendModes[type] == EffectResources.blendOverlay && sdkVersion > 10) {
                    mode = PorterDuff.Mode.OVERLAY;
                } else if (EffectResources.textureBlendModes[type] == EffectResources.blendOverlay && sdkVersion <= 10) {
                    mode = PorterDuff.Mode.MULTIPLY;
                }
                beautyPaint.setXfermode(new PorterDuffXfermode(mode));
                Matrix matrix = new Matrix();
                Bitmap overlayBitmap;
                // With update true the texture is decoded at full size; otherwise it may be
                // subsampled to save memory.
                if (update) {
                    overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), EffectResources.textureResources[type]);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Above the memory threshold the texture is decoded at full size; below it,
                    // inSampleSize 2 halves each side, which leaves a quarter of the pixels.
                    options.inSampleSize = EffectResources.getAvailableMemory() > 10240000.0D ? 1 : 2;
                    overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), EffectResources.textureResources[type], options);
                }
                // Each axis scales on its own, so a 400x400 texture on a 1200x800 image becomes
                // 1200x800 with scale 3 by 2.
                float scaleX = (float) bitmap.getWidth() / overlayBitmap.getWidth();
                float scaleY = (float) bitmap.getHeight() / overlayBitmap.getHeight();
                matrix.reset();
                Canvas canvas = new Canvas(bitmap);
                matrix.postScale(scaleX, scaleY);
                canvas.drawBitmap(overlayBitmap, matrix, beautyPaint);
                // The decoded texture is used only once, so it is recycled right after drawing.
                if (overlayBitmap != null && bitmap != overlayBitmap) {
                    overlayBitmap.recycle();
                }
            }
        }
    }

    /**
     * Click handler for the reset toggle set in onCreateView.
     */
    private void onResetClicked(View v) {
        onControlClicked(R.id.button_filter_reset);
    }

    // Maps control page indices onto the three tab buttons.
    public String getTabTitle(int tabIndex) {
        // tabButtons must be filled by updateTitle before this is called. An index with no tab
        // (negative, 4 or above 5) returns "Effect".
        if (tabIndex >= 0 && tabIndex != 4 && tabIndex <= 5) {
            int mappedIndex = tabIndex;
            // Example: 3 maps to button 1 and 5 to button 2; 2 maps to button 0, and 0 and 1 stay
            // as they are.
            if (tabIndex == 3) {
                mappedIndex = 1;
            } else if (tabIndex == 2 || tabIndex == 5) {
                mappedIndex = tabIndex == 5 ? 2 : 0;
            }
            CharSequence buttonText = tabButtons[mappedIndex].getText();
            return buttonText.toString();
        }
        return "Effect";
    }

    public Bitmap loadOverlayBitmap(int resourceId) {
        Bitmap original = null;
        // This drawable means no overlay; a null result makes renderEffects skip the blend.
        if (resourceId == R.drawable.no_pattern_frame) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The memory rule here matches the one for textures: full size above the threshold, half
        // each side below it.
        options.inSampleSize = EffectResources.getAvailableMemory() > 10240000.0D ? 1 : 2;
        original = BitmapFactory.decodeResource(activity.getResources(), resourceId, options);
        // Bitmaps that are not ARGB_8888 are converted to it; the original is recycled only when
        // copy returned a separate object.
        if (original.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = original.copy(Bitmap.Config.ARGB_8888, false);
            if (converted != original) {
                original.recycle();
            }
            original = converted;
        }
        // Rotate when the orientation differs from the source image.
        if (sourceHeight > sourceWidth && original.getHeight() < original.getWidth() || sourceHeight < sourceWidth && original.getHeight() > original.getWidth()) {
            // Example: a source 600 wide by 800 high with a 1000x500 overlay turns it into
            // 500x1000. Square bitmaps on either side are never rotated.
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            if (rotated != original) {
                original.recycle();
            }
            original = rotated;
        }
        return original;
    }

    /**
     * Loads the overlay at list position resourceId from EffectResources.overlayResources,
     * converted to ARGB_8888 and rotated to match the source's orientation.
     */
    public Bitmap loadBeautyBitmap(int resourceId) {
        Bitmap original = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectResources.getAvailableMemory() > 10240000.0D ? 1 : 2;
        // Position 0 (none) and any position outside the array return null, so no overlay is
        // blended.
        if (resourceId > 0 && resourceId < EffectResources.overlayResources.length) {
            original = BitmapFactory.decodeResource(activity.getResources(), EffectResources.overlayResources[resourceId], options);
            if (original.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap converted = original.copy(Bitmap.Config.ARGB_8888, false);
                if (converted != original) {
                    original.recycle();
                }
                original = converted;
            }
            if (sourceHeight > sourceWidth && original.getHeight() < original.getWidth() || sourceHeight < sourceWidth && original.getHeight() > original.getWidth()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0f);
                Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                if (rotated != original) {
                    original.recycle();
                }
                original = rotated;
            }
        }
        return original;
    }

    /**
     * Every render and filter result goes through this callback, and the code calls it without
     * null checks.
     */
    public void setBitmapCallback(BitmapCallback callback) {
        bitmapCallback = callback;
    }

    /**
     * When true, renders go ahead and deliver results even when the fragment is not added.
     */
    public void setSourceReady(boolean ready) {
        sourceReady = ready;
    }

    /**
     * onBitmapReady receives the finished RenderTask output, which is the same reused
     * workingBitmap each time; onBitmapUpdated receives direct results from filters and the beauty
     * slider.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);

        void onBitmapUpdated(Bitmap bitmap);
    }

    /**
     * Receives the beauty-list position minus one, so "None" arrives as -1.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }

    // Renders overlay and texture onto a copy of the source bitmap in the background.
    public class RenderTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            taskRunning = true;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Work goes ahead only if the fragment is added or the host has marked the source
            // ready.
            if (isAdded() || isSourceReady(FilterFragment.this)) {
                // The first render copies the source; later renders paint the source back over the
                // same bitmap to clear the earlier effects without a new allocation.
                if (workingBitmap == null) {
                    workingBitmap = getSourceBitmap(FilterFragment.this).copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Canvas canvas = new Canvas(workingBitmap);
                    Bitmap sourceBitmap = getSourceBitmap(FilterFragment.this);
                    Paint paint = new Paint();
                    canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, paint);
                }
                if (isAdded() || isSourceReady(FilterFragment.this)) {
                    renderEffects(workingBitmap);
                    return null;
                }
                // Cancelling means onPostExecute is not called, so no result is delivered once the
                // fragment is gone.
                cancel(true);
            }
            taskRunning = false;
            return null;
        }

        @Override
        public void onPostExecute(Void voids) {
            // Reset on the UI thread before delivery; the callback receives workingBitmap itself,
            // not a copy.
            taskRunning = false;
            if (isAdded() || isSourceReady(FilterFragment.this)) {
                bitmapCallback.onBitmapReady(workingBitmap);
            }
        }

        /**
         * Draws the overlay first and then the texture, both on bitmap in place; each loader
         * decodes a new bitmap on this background thread.
         */
        public void renderEffects(Bitmap bitmap) {
            // The overlay comes from a resource id when renderEnabled is set; otherwise it comes
            // from the overlay list position in params.
            Bitmap overlayBitmap = isRenderEnabled(FilterFragment.this) ? loadOverlayBitmap(getOverlayIndex(FilterFragment.this)) : loadBeautyBitmap(effectParams.overlayPosition);
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || toBlendIndex(overlayAdapter.getSelectedIndex()) != 0) {
                    blendBitmaps(overlayBitmap, bitmap, toBlendIndex(effectParams.overlayPosition), isFitToScreen(FilterFragment.this));
                }
            }
            // Subsampling is allowed here (update false), so the texture may be decoded at half
            // size when memory is low.
            applyTextureOverlay(bitmap, effectParams.texturePosition, false);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
        }
    }
}
