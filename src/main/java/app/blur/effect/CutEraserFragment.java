/*
 * Hosts a tool panel for a cutout editor, with eraser, redraw and zoom selectors, size and
 * hardness sliders, and undo and redo buttons. Tool choices and slider values go to an attached
 * EraserPresenter, and undo and redo taps go to an optional EraserCallback. The overridden hooks
 * setUndoEnabled, setRedoEnabled and setZoomIcon let outside code update the buttons. A local
 * broadcast carrying a boolean "isToggle" extra rewires the eraser and redraw handlers so that
 * each picks the opposite presenter mode while keeping its own highlight. The presenter must be
 * set before the view is created, because creation and most listeners call it without a null
 * check.
 */
package app.blur.effect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.blur.effect.tools.eraser.EraserCallback;
import app.blur.effect.tools.eraser.EraserView;
import app.blur.effect.tools.eraser.ToolControls;
import beautyroom.easy.blur.photo.auto.background.R;

public class CutEraserFragment extends Fragment implements EraserView, ToolControls {
    /**
     * The receiver is registered for this action and onReceive matches against it, so senders must
     * use this exact string through LocalBroadcastManager.
     */
    public static final String BROADCAST_TOGGLE_INTENT_FILTER = "toggle-broadcastintent";
    public ImageButton eraserButton;
    public ImageButton redrawButton;
    public ImageButton zoomButton;
    public TextView tvSizeCount;
    public TextView tvHardnessCount;
    public SeekBar sizeSb;
    public SeekBar hardnessSb;
    public ImageView undoButton;
    public ImageView redoButton;
    public LinearLayout eraserLayout;
    public LinearLayout redrawLayout;
    public LinearLayout zoomLayout;
    public View view;
    /**
     * Read from the fragment arguments in onCreate; stays 0 when no arguments were supplied.
     */
    public int initSize;
    public int initHardness;
    /**
     * Assigned through setPresenter. clearSelection, the slider listeners and every tool click
     * handler dereference it directly.
     */
    public EraserPresenter presenter;
    public EraserCallback callback;
    public FragmentActivity activity;

    /**
     * The "size" and "hardness" keys must match the keys read in onCreate. Keeping the values in
     * arguments means they are still there when the fragment is recreated.
     */
    public static CutEraserFragment newInstance(int initialSize, int initialHardness) {
        CutEraserFragment cutEraserFragment = new CutEraserFragment();

        Bundle args = new Bundle();
        args.putInt("size", initialSize);
        args.putInt("hardness", initialHardness);
        cutEraserFragment.setArguments(args);

        return cutEraserFragment;
    }

    public void selectZoom() {
        // clearSelection re-enables the tools, so it must run before the disabling call below.
        // Reversing the order would leave the tools on while zoom is selected.
        clearSelection();
        zoomButton.setSelected(true);
        presenter.setToolsEnabled(false);
        // Undo and redo are disabled while zooming. Selecting eraser or redraw afterwards does not
        // re-enable them here.
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    public void clearSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        // Clearing the selection always turns the tools back on, so leaving zoom through
        // selectEraser or selectRedraw restores them.
        presenter.setToolsEnabled(true);
    }

    public void selectRedraw() {
        clearSelection();
        redrawButton.setSelected(true);
    }

    public void selectEraser() {
        clearSelection();
        eraserButton.setSelected(true);
    }

    public void setPresenter(EraserPresenter presenter) {
        this.presenter = presenter;
        // onCreateView calls attachView again when a presenter already exists, so it can receive
        // this view twice.
        this.presenter.attachView(this);
    }

    public void setCallback(EraserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setUndoEnabled(boolean isEnable) {
        // Calls made before onCreateView assigns the button are dropped. onCreateView then
        // disables both buttons anyway.
        if (undoButton != null) undoButton.setEnabled(isEnable);
    }

    @Override
    public void setRedoEnabled(boolean isEnable) {
        if (redoButton != null) redoButton.setEnabled(isEnable);
    }

    public final void registerToggleReceiver() {
        // A new receiver is created on each view creation, and onDestroyView unregisters it, which
        // keeps registrations paired one to one.
        toggleReceiver = new ToggleReceiver();

        IntentFilter toggleFilter = new IntentFilter();
        toggleFilter.addAction(CutEraserFragment.BROADCAST_TOGGLE_INTENT_FILTER);
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.toggleReceiver, toggleFilter);
    }

    @SuppressWarnings("deprecation")
    public final void tintSeekBar(SeekBar seekBar) {
        // Uses the resource getColor form without a theme, which is why the deprecation warning is
        // suppressed.
        int color = getResources().getColor(R.color.button_tint);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The thumb drawable is tinted only from Jelly Bean upward. On older versions only the
        // track is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            initSize = getArguments().getInt("size");
            initHardness = getArguments().getInt("hardness");
        }

        // Cached so that register and unregister both use the same LocalBroadcastManager instance.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cut_eraser_fragment, container, false);

        tvHardnessCount = view.findViewById(R.id.tvHardnessCount);
        tvSizeCount = view.findViewById(R.id.tvSizeCount);
        sizeSb = view.findViewById(R.id.seekbar_size_cut);
        hardnessSb = view.findViewById(R.id.seekbar_hardness_cut);

        tintSeekBar(sizeSb);
        tintSeekBar(hardnessSb);

        // Progress is set before setupSeekBarListeners attaches listeners, so these initial values
        // do not reach the presenter. That is also why the labels are filled in by hand below.
        sizeSb.setProgress(initSize);
        hardnessSb.setProgress(initHardness);

        tvSizeCount.setText(String.valueOf(initSize));
        tvHardnessCount.setText(String.valueOf(initHardness));

        undoButton = view.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = view.findViewById(R.id.btn_eraser_redo_cut);

        eraserLayout = view.findViewById(R.id.layout_eraser);
        redrawLayout = view.findViewById(R.id.layout_redraw);
        zoomLayout = view.findViewById(R.id.layout_zoom);
        zoomButton = view.findViewById(R.id.btn_zoom_cut);
        eraserButton = view.findViewById(R.id.btn_eraser_cut);
        redrawButton = view.findViewById(R.id.btn_redraw_cut);
        TextView tv_eraser = view.findViewById(R.id.tvEraser);
        TextView tv_redraw = view.findViewById(R.id.tvRedraw);

        // selectEraser goes through clearSelection, which calls presenter.setToolsEnabled, so a
        // missing presenter fails here.
        selectEraser();

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback, undo and redo taps do nothing.
                if (callback != null) {
                    callback.onUndo();
                }
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onRedo();
                }
            }
        });
        if (presenter != null) {
            presenter.attachView(this);
        }
        // This is the default wiring: each control selects its matching presenter mode and
        // highlights itself. applyToggleState later replaces these four listeners.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.selectEraser();
                selectEraser();
            }
        });
        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.selectRedraw();
                selectRedraw();
            }
        });
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.selectEraser();
                selectEraser();
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.selectRedraw();
                selectRedraw();
            }
        });
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });

        setupSeekBarListeners();
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        registerToggleReceiver();

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.toggleReceiver);
        super.onDestroyView();
    }

    @Override
    public void setZoomIcon() {
        // Resets only the image. Selection state is left unchanged.
        if (zoomButton != null) zoomButton.setImageResource(R.drawable.ic_zoom_in);
    }

    public final void setupSeekBarListeners() {
        sizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic progress changes also reach the presenter.
                // setSize runs on every step, while commitSize runs only when the finger lifts.
                tvSizeCount.setText(String.valueOf(progress));
                presenter.setSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.commitSize();
            }
        });
        hardnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hardness follows the same pattern: setHardness on every step and commitHardness
                // on release.
                tvHardnessCount.setText(String.valueOf(progress));
                presenter.setHardness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.commitHardness();
            }
        });
    }

    // When toggled, the eraser and redraw controls swap the presenter mode they switch to.
    public void applyToggleState(boolean toggleState) {
        // Applies to both the button and the layout of each tool, so either tap target behaves the
        // same.
        if (toggleState) {
            redrawButton.setOnClickListener(this::onRedrawButtonEnabled);
            redrawLayout.setOnClickListener(this::onRedrawLayoutEnabled);
            eraserButton.setOnClickListener(this::onEraserButtonEnabled);
            eraserLayout.setOnClickListener(this::onEraserLayoutEnabled);
        } else {
            eraserLayout.setOnClickListener(this::onEraserLayoutDisabled);
            redrawLayout.setOnClickListener(this::onRedrawLayoutDisabled);
            eraserButton.setOnClickListener(this::onEraserButtonDisabled);
            redrawButton.setOnClickListener(this::onRedrawButtonDisabled);
        }
        // Re-clicks the highlighted tool so the new mapping takes effect immediately. For example,
        // with eraser highlighted and toggle true, the click runs onEraserButtonEnabled, which
        // calls presenter.selectRedraw while eraser stays highlighted. If zoom is selected,
        // neither tool is highlighted, so redrawButton is clicked and the panel leaves zoom.
        View button = eraserButton.isSelected() ? eraserButton : redrawButton;
        button.performClick();
    }

    /**
     * Null until registerToggleReceiver runs in onCreateView.
     */
    public ToggleReceiver toggleReceiver;

    /**
     * In the toggled handlers each control shows its own highlight but sends the presenter the
     * opposite mode.
     */
    private void onEraserLayoutEnabled(View view) {
        presenter.selectRedraw();
        selectEraser();
    }

    /**
     * This handler highlights redraw while putting the presenter into eraser mode.
     */
    private void onRedrawLayoutEnabled(View view) {
        presenter.selectEraser();
        selectRedraw();
    }

    private void onEraserButtonEnabled(View view) {
        presenter.selectRedraw();
        selectEraser();
    }

    private void onRedrawButtonEnabled(View view) {
        presenter.selectEraser();
        selectRedraw();
    }

    /**
     * The untoggled handlers match the default listeners from onCreateView: presenter mode and
     * highlight agree.
     */
    private void onEraserLayoutDisabled(View view) {
        presenter.selectEraser();
        selectEraser();
    }

    private void onRedrawLayoutDisabled(View view) {
        presenter.selectRedraw();
        selectRedraw();
    }

    private void onEraserButtonDisabled(View view) {
        presenter.selectEraser();
        selectEraser();
    }

    private void onRedrawButtonDisabled(View view) {
        presenter.selectRedraw();
        selectRedraw();
    }

    /**
     * The presenter receives size and hardness twice over: a set call for each slider step and a
     * commit call when the drag ends.
     */
    public interface EraserPresenter {

        void selectEraser();

        void selectRedraw();

        /**
         * Receives false while zoom is active and true whenever clearSelection runs.
         */
        void setToolsEnabled(boolean enabled);

        void attachView(EraserView eraserView);

        void commitSize();

        void setSize(int size);

        void commitHardness();

        void setHardness(int hardness);
    }

    /**
     * A non-static inner class, so onReceive can call applyToggleState on the owning fragment.
     */
    public class ToggleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that are null or have an empty action are ignored before the action
            // comparison, which avoids calling equals on null.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(CutEraserFragment.BROADCAST_TOGGLE_INTENT_FILTER)) {
                    // A missing extra reads as false, which restores the default mapping.
                    boolean isToggle = intent.getBooleanExtra("isToggle", false);
                    applyToggleState(isToggle);
                }
            }
        }
    }
}
