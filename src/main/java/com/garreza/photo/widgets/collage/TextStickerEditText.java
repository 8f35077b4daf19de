/*
 * Adds no behaviour of its own: an AppCompatEditText whose three constructors pass every argument
 * straight through, so layouts and code can name it as its own type.
 */
package com.garreza.photo.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the text sticker editor (layout fragment_canvas_texview).
 */
public class TextStickerEditText extends AppCompatEditText {

    public TextStickerEditText(Context context) {
        super(context);
    }

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStickerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
