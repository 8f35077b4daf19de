/*
 * Implements a text-editing screen for a text sticker: the user types into an edit field, picks a
 * font, text colour, background colour, opacities and alignment, and confirms with an OK button.
 * onCreateView wires every widget to a working TextStickerModel copied from the "text_data"
 * argument, or built from a default size when that argument is absent. Each listener writes its
 * change both to that model and to the edit field, so the field previews what will be drawn. The
 * toolbar switches among a keyboard mode and three option panels, moving the soft keyboard as
 * needed. On OK, the model is handed to the registered TextSaveListener.
 */
package app.blur.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garreza.photo.widgets.collage.TextStickerEditText;

import app.blur.effect.adapter.ColorGridAdapter;
import app.blur.effect.adapter.FontGridAdapter;
import app.photo.core.util.AppToasts;
import app.blur.effect.sticker.text.TextStickerModel;
import app.common.core.text.style.util.TextPaintUtils;
import app.common.core.text.style.util.TypefaceLoader;
import beautyroom.easy.blur.photo.auto.background.R;

import java.io.IOException;

public class TextEditorFragment extends Fragment {
    /**
     * Current alignment: 0 is left, 1 is center, 2 is right. The align button cycles it through
     * these values.
     */
    public int alignMode = 0;
    public Activity activity;
    public View.OnClickListener toolbarClickListener = new ToolbarClickListener();
    public SeekBar.OnSeekBarChangeListener opacityListener = new TextOpacityListener();
    public ImageView keyboardButton;
    public ImageView fontButton;
    public ImageView colorButton;
    public ImageView bgColorButton;
    public ImageView alignButton;
    public ImageView okButton;
    /**
     * Holds the keyboard, font, colour and background-colour buttons at indexes 0 to 3. These are
     * the same indexes that showPanel and selectButton use.
     */
    public View[] toolButtons = new View[4];
    public View colorContainer;
    public View bgColorContainer;
    public GridView bgColorGrid;
    public TextStickerEditText textEditor;
    public GridView fontGrid;
    public String[] fontNames;
    public GridView colorGrid;
    public FontGridAdapter fontAdapter;
    public TextSaveListener saveListener;
    public TextStickerModel textModel;
    /**
     * Unselected icon for the current alignment. selectButton restores the align button to this
     * icon whenever another tool is highlighted.
     */
    public int alignIconRes = R.drawable.ic_paragraph;

    @Override
    public void onResume() {
        super.onResume();
        this.textEditor.requestFocus();
    }

    /**
     * Any mode other than 1 or 2 falls through to the left-aligned defaults set before the checks.
     * Alignment is applied to both the edit field's gravity and the model's Paint, so the preview
     * and the drawn sticker match. The four tool icons are then reset to unselected, and the align
     * button shows its selected icon.
     */
    public void setAlignment(int mode) {
        this.alignMode = mode;
        int iconRes;
        int gravity;
        Paint.Align paintAlign = Paint.Align.LEFT;
        iconRes = R.drawable.ic_paragraph_left_sel;
        alignIconRes = R.drawable.ic_paragraph_left;
        gravity = Gravity.LEFT;
        if (mode == 1) {
            paintAlign = Paint.Align.CENTER;
            iconRes = R.drawable.ic_paragraph_center_sel;
            alignIconRes = R.drawable.ic_paragraph_center;

            gravity = Gravity.CENTER;
        }
        if (mode == 2) {
            paintAlign = Paint.Align.RIGHT;
            iconRes = R.drawable.ic_paragraph_right_sel;
            alignIconRes = R.drawable.ic_paragraph_right;
            gravity = Gravity.RIGHT;
        }
        textEditor.setGravity(gravity);
        this.textModel.paint.setTextAlign(paintAlign);

        alignButton.setImageResource(iconRes);
        keyboardButton.setImageResource(R.drawable.ic_keyboard);
        fontButton.setImageResource(R.drawable.ic_font);
        colorButton.setImageResource(R.drawable.ic_color);
        bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
    }

    /**
     * Highlights the tool at the given index and shows the other two main tools as unselected.
     * Index 3 highlights none of the three. The background and align buttons are always reset,
     * with align showing alignIconRes. An index outside 0 to 3 returns before that reset and
     * changes nothing.
     */
    public final void selectButton(int buttonIndex) {
        switch (buttonIndex) {
            case 0:
                keyboardButton.setImageResource(R.drawable.ic_keybroad_sel);
                fontButton.setImageResource(R.drawable.ic_font);
                colorButton.setImageResource(R.drawable.ic_color);
                break;
            case 1:
                keyboardButton.setImageResource(R.drawable.ic_keyboard);
                fontButton.setImageResource(R.drawable.ic_font_sel);
                colorButton.setImageResource(R.drawable.ic_color);
                break;
            case 2:
                keyboardButton.setImageResource(R.drawable.ic_keyboard);
                fontButton.setImageResource(R.drawable.ic_font);
                colorButton.setImageResource(R.drawable.ic_color_sel);
                break;

            case 3:
                keyboardButton.setImageResource(R.drawable.ic_keyboard);
                fontButton.setImageResource(R.drawable.ic_font);
                colorButton.setImageResource(R.drawable.ic_color);
                break;
            default:
                return;
        }
        bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
        alignButton.setImageResource(alignIconRes);
    }

    public void setSaveListener(TextSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Kept as a thin wrapper so showPanel goes through one entry point to update the toolbar
     * icons.
     */
    public void selectTool(int toolIndex) {
        selectButton(toolIndex);
    }

    /**
     * Shows at most one of the font grid, the text-colour container and the background-colour
     * container. Index 0 hides all three, leaving room for the keyboard. Any other index outside 0
     * to 3 leaves visibility and icons unchanged.
     */
    public void showPanel(int panelIndex) {
        switch (panelIndex) {
            case 0:
                fontGrid.setVisibility(View.GONE);
                colorContainer.setVisibility(View.GONE);
                bgColorContainer.setVisibility(View.GONE);
                selectTool(0);
                break;
            case 1:
                fontGrid.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.GONE);
                bgColorContainer.setVisibility(View.GONE);
                selectTool(1);
                break;
            case 2:
                fontGrid.setVisibility(View.GONE);
                colorContainer.setVisibility(View.VISIBLE);
                bgColorContainer.setVisibility(View.GONE);
                selectTool(2);
                break;
            case 3:
                fontGrid.setVisibility(View.GONE);
                colorContainer.setVisibility(View.GONE);
                bgColorContainer.setVisibility(View.VISIBLE);
                selectTool(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when the fragment is already on screen. It toggles the keyboard forcibly, then
        // asks for it implicitly on the editor, so the keyboard opens as the editor appears.
        if (isVisible()) {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.textEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_canvas_texview, container, false);
        this.activity = getActivity();

        SeekBar textColorAlphaSeekbar = rootView.findViewById(R.id.seekbar_text_color_opacity);
        // One listener serves both seekbars and tells them apart by view id.
        textColorAlphaSeekbar.setOnSeekBarChangeListener(this.opacityListener);

        SeekBar bgColorAlphaSeekbar = rootView.findViewById(R.id.seekbar_text_background_color_opacity);
        bgColorAlphaSeekbar.setOnSeekBarChangeListener(this.opacityListener);

        this.keyboardButton = rootView.findViewById(R.id.text_lib_keyboard);
        this.fontButton = rootView.findViewById(R.id.text_lib_font);
        this.colorButton = rootView.findViewById(R.id.text_lib_color);
        this.bgColorButton = rootView.findViewById(R.id.text_lib_bg_color);
        this.alignButton = rootView.findViewById(R.id.text_lib_align);
        this.okButton = rootView.findViewById(R.id.text_lib_ok);

        // Array order must match the panel indexes used by showPanel: keyboard 0, font 1, colour
        // 2, background 3.
        this.toolButtons[0] = this.keyboardButton;
        this.toolButtons[1] = this.fontButton;
        this.toolButtons[2] = this.colorButton;
        this.toolButtons[3] = this.bgColorButton;

        // The same click listener handles all six toolbar buttons and branches on the clicked
        // view's id.
        this.keyboardButton.setOnClickListener(this.toolbarClickListener);
        this.fontButton.setOnClickListener(this.toolbarClickListener);
        this.colorButton.setOnClickListener(this.toolbarClickListener);
        this.bgColorButton.setOnClickListener(this.toolbarClickListener);
        this.alignButton.setOnClickListener(this.toolbarClickListener);
        this.okButton.setOnClickListener(this.toolbarClickListener);

        this.textEditor = rootView.findViewById(R.id.text_lib_edittext);
        // No suggestions, filter text variation
        this.textEditor.setInputType(
                this.textEditor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

        Bundle bundle = getArguments();
        if (bundle != null) {
            TextStickerModel passed = (TextStickerModel) bundle.getSerializable("text_data");
            // No model was passed, so a new sticker is built from the dimension resource as its
            // font size. It is placed roughly centred horizontally and a third of the way down the
            // screen. For example, with a 1080x1920 screen and a preview text width of 301 px, the
            // integer half-width is 150, so x = 540 - 150 = 390 and y = 640.
            if (passed == null) {

                float fontSize = activity.getResources().getDimension(R.dimen.myFontSize);

                passed = new TextStickerModel(fontSize);
                float screenWidth = (float) getResources().getDisplayMetrics().widthPixels;
                float screenHeight = (float) getResources().getDisplayMetrics().heightPixels;

                String textPreview = "Preview Text";
                Rect bounds = new Rect();
                passed.paint.getTextBounds(textPreview, 0, textPreview.length(), bounds);
                passed.x = screenWidth / 2F - (float) (bounds.width() / 2);
                passed.y = screenHeight / 3F;
                this.textEditor.setText("");
                // Edits go to a separate model filled by copyFrom rather than to the passed object
                // itself.
                this.textModel = new TextStickerModel();
                this.textModel.copyFrom(passed);
            } else {

                this.textModel = new TextStickerModel();
                this.textModel.copyFrom(passed);
                // The placeholder text is never put into the editor, so the field starts empty
                // instead of showing "Preview Text" as real content.
                if (!this.textModel.text.equals("Preview Text")) {
                    this.textEditor.setText(this.textModel.text, TextView.BufferType.EDITABLE);
                }
                // The stored Paint alignment is turned back into an index. setAlignment then
                // restores both the icon and the editor gravity.
                int align = TextPaintUtils.getAlignIndex(this.textModel.paint);
                this.setAlignment(align);
                this.textEditor.setTextColor(this.textModel.paint.getColor());
                if (!this.textModel.text.equals("Preview Text")) {
                    this.textEditor.setText(this.textModel.text);
                }
                String font = this.textModel.getFontPath();
                if (font != null) {
                    // Re-applies the stored path with the activity as context. The typeface is
                    // also loaded separately for the editor, and is applied only if loading
                    // returned one.
                    this.textModel.setFontPath(this.textModel.getFontPath(), this.activity);
                    Typeface tf = TypefaceLoader.load(activity, this.textModel.getFontPath());
                    if (tf != null) {
                        this.textEditor.setTypeface(tf);
                    }
                }
                // Seekbar progress is set after the listener is attached. This fires
                // onProgressChanged, which writes the same alpha back to the model and recolours
                // the editor.
                bgColorAlphaSeekbar.setProgress(this.textModel.getBackgroundAlpha());
                textColorAlphaSeekbar.setProgress(this.textModel.paint.getAlpha());
                this.textEditor.setBackgroundColor(this.textModel.getBackgroundColor());

            }
        }

        this.colorContainer = rootView.findViewById(R.id.gridViewColorContainer);
        this.bgColorContainer = rootView.findViewById(R.id.gridViewBackgroundColorContainer);
        this.fontGrid = rootView.findViewById(R.id.gridview_font);

        try {
            // Font file names are listed from the "font_text" assets folder. On an IOException a
            // toast is shown and fontNames keeps its previous value.
            this.fontNames = this.getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            AppToasts.showToast(getContext(), "Không load được fonts");
        }

        this.fontAdapter = new FontGridAdapter(this.activity, R.layout.item_row_text_sticker, this.fontNames);
        this.fontGrid.setAdapter(this.fontAdapter);
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each grid position maps to the font file of the same index in fontNames. The
                // full asset path is built by prefixing the folder, and the same path is stored in
                // the model.
                Typeface tf = TypefaceLoader.load(activity, "font_text/" + TextEditorFragment.this.fontNames[position]);
                if (tf != null) {
                    TextEditorFragment.this.textEditor.setTypeface(tf);
                }
                TextEditorFragment.this.textModel.setFontPath("font_text/" + TextEditorFragment.this.fontNames[position], TextEditorFragment.this.activity);
            }
        });

        final RelativeLayout containerLayout = rootView.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = rootView.findViewById(R.id.text_lib_main_layout);
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        // Resize the tool container to the height taken by the soft keyboard
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Keyboard height is estimated as the layout height minus the visible window frame.
            // For example, 1920 - 1100 = 820 px. Differences of 150 px or less are ignored as too
            // small for a keyboard. The container is resized only when its height actually
            // changes, which avoids a loop of layout passes.
            public void onGlobalLayout() {
                int mainHeight = mainLayout.getHeight();
                Rect windowRect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(windowRect);
                int windowHeight = windowRect.bottom - windowRect.top;
                int keyboardHeight = mainHeight - windowHeight;
                if (keyboardHeight > 150 && containerLayout.getLayoutParams().height != keyboardHeight) {
                    containerLayout.getLayoutParams().height = keyboardHeight;
                    containerLayout.requestLayout();
                }
            }
        });

        this.textEditor.requestFocus();
        this.textEditor.addTextChangedListener(new TextChangeWatcher());
        this.textEditor.setFocusableInTouchMode(true);
        // Lifting a finger on the editor returns to keyboard mode. Returning false lets the
        // EditText still handle the touch for cursor placement.
        this.textEditor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEvent.ACTION_UP == event.getAction()) {
                    TextEditorFragment.this.showPanel(0);
                }

                return false;
            }
        });

        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.textEditor, 0);

        this.bgColorGrid = rootView.findViewById(R.id.gridViewBackgroundColor);
        // Background colour choices come from ColorGridAdapter built with the model's default
        // background colour. The chosen Integer is stored in the model, and the model's resulting
        // background colour is shown on the editor.
        this.bgColorGrid.setAdapter(new ColorGridAdapter(this.activity, TextStickerModel.defaultBackgroundColor));
        this.bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextEditorFragment.this.textModel.setBackgroundColor(
                        (Integer) TextEditorFragment.this.bgColorGrid.getItemAtPosition(position));
                TextEditorFragment.this.textEditor.setBackgroundColor(TextEditorFragment.this.textModel.getBackgroundColor());
            }
        });

        this.colorGrid = rootView.findViewById(R.id.gridViewColor);
        // setTextColor on the model returns the value that is passed straight to the editor. This
        // keeps the preview colour equal to the model's colour.
        this.colorGrid.setAdapter(new ColorGridAdapter(this.activity, Color.WHITE));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextEditorFragment.this.textEditor.setTextColor(TextEditorFragment.this.textModel.setTextColor(
                        (Integer) TextEditorFragment.this.colorGrid.getItemAtPosition(position)));
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears each cached typeface and then drops the list, so the adapter holds no Typeface
        // references after the fragment is destroyed.
        if (this.fontAdapter != null) {
            if (this.fontAdapter.typefaces != null) {
                int size = this.fontAdapter.typefaces.size();
                for (int i = 0; i < size; i++) {
                    this.fontAdapter.typefaces.set(i, null);
                }
            }
            this.fontAdapter.typefaces = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Callback that receives the edited model when the user confirms with OK.
     */
    public interface TextSaveListener {

        void onTextSaved(TextStickerModel textModel);
    }

    public class ToolbarClickListener implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_lib_font) {
                // The font grid needs the keyboard's space, so the keyboard is hidden before the
                // panel is shown.
                AppToasts.hideKeyboard(getActivity());
                TextEditorFragment.this.showPanel(1);
            } else if (id == R.id.text_lib_keyboard) {
                TextEditorFragment.this.showPanel(0);
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (id == R.id.text_lib_color) {
                InputMethodManager imm = (InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(TextEditorFragment.this.textEditor.getWindowToken(), 0);
                TextEditorFragment.this.showPanel(2);
            } else if (id == R.id.text_lib_bg_color) {
                InputMethodManager imm = (InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(TextEditorFragment.this.textEditor.getWindowToken(), 0);
                TextEditorFragment.this.showPanel(3);
            } else if (id == R.id.text_lib_align) {
                // The pre-increment stores the raw count, but setAlignment overwrites alignMode
                // with the wrapped value. For example, from 2 the increment gives 3, and 3 % 3 = 0
                // selects left alignment.
                TextEditorFragment.this.setAlignment(++TextEditorFragment.this.alignMode % 3);
            } else if (id == R.id.text_lib_ok) {
                // The watcher keeps textModel.text in step with the editor and stores the
                // placeholder when the field is empty. This check therefore blocks saving both an
                // empty field and a field that only holds the placeholder text, in any letter
                // case.
                String text = TextEditorFragment.this.textModel.text;
                if (text.compareToIgnoreCase("Preview Text") == 0 || text.length() == 0) {
                    if (TextEditorFragment.this.activity == null) {
                        TextEditorFragment.this.activity = TextEditorFragment.this.getActivity();
                    }
                    // A centred long toast asks for text, with its default offsets halved, and the
                    // save is abandoned.
                    Toast toast = Toast.makeText(TextEditorFragment.this.activity, TextEditorFragment.this.getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }

                if (text.length() == 0) {
                    TextEditorFragment.this.textModel.text = "Preview Text";
                } else {
                    TextEditorFragment.this.textModel.text = text;
                }
                if (TextEditorFragment.this.saveListener != null) {
                    // The listener receives this fragment's working model itself, not a copy.
                    TextEditorFragment.this.saveListener.onTextSaved(TextEditorFragment.this.textModel);
                }


                InputMethodManager imm = (InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(TextEditorFragment.this.textEditor.getWindowToken(), 0);

            }
        }
    }

    public class TextChangeWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // An empty field is stored as the placeholder. For example, deleting the last
            // character sets the model's text to "Preview Text", so the model text is never left
            // empty by an edit.
            String text = s.toString().compareToIgnoreCase("") != 0 ? s.toString() : "Preview Text";
            TextEditorFragment.this.textModel.text = text;
        }

        public void afterTextChanged(Editable s) {
        }
    }

    public class TextOpacityListener implements SeekBar.OnSeekBarChangeListener {


        /**
         * Progress is accepted only within 0 to 255, the range of an 8-bit alpha value. Text
         * opacity goes into the model's Paint, and the editor takes the Paint's full colour with
         * that alpha. Background opacity goes through the model, and the editor shows the model's
         * combined background colour.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int seekbarId = seekBar.getId();
            if (seekbarId == R.id.seekbar_text_color_opacity) {

                if (progress >= 0 && progress <= 255) {
                    TextEditorFragment.this.textModel.paint.setAlpha(progress);
                    TextEditorFragment.this.textEditor.setTextColor(TextEditorFragment.this.textModel.paint.getColor());
                }
            } else if (seekbarId == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                TextEditorFragment.this.textModel.setBackgroundAlpha(progress);
                TextEditorFragment.this.textEditor.setBackgroundColor(TextEditorFragment.this.textModel.getBackgroundColor());
            }
        }


        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
