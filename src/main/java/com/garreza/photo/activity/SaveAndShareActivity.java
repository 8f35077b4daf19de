/*
 * Shows one saved picture and offers back, share, edit-more and home actions. The path read in
 * onCreate is kept in a field and reused by shareImage and openMain.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;

import app.photo.core.util.AppUtils;
import beautyroom.easy.blur.photo.auto.background.R;

/**
 * Shows a saved picture (extra "KEY_CHOOSE": its file path) and shares it. "Edit more" hands the
 * picture back to MainActivity (extras "editMore", "imagePath"), which reopens the editor; "Home"
 * returns to MainActivity.
 */
public class SaveAndShareActivity extends AppCompatActivity {
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);

        imagePath = getIntent().getStringExtra("KEY_CHOOSE");
        // Without a path there is nothing to show or share, so the screen closes before any
        // listener is set up.
        if (imagePath == null) {
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.img_saved_photo);
        Picasso.with(this).load(new File(imagePath)).fit().centerInside().into(imageView);

        findViewById(R.id.btn_save_share_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save_share_share).setOnClickListener(v -> shareImage());
        findViewById(R.id.btn_save_share_edit_more).setOnClickListener(v -> openMain(true));
        findViewById(R.id.btn_save_share_home).setOnClickListener(v -> openMain(false));
    }

    public final void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The file is handed over as a URI from AppUtils.getFileUri, not as a raw path.
        intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(this, new File(imagePath), false));
        // Lets the app picked in the chooser read that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.save_share_chooser_title)));
    }

    // Brings the running MainActivity to the front (it gets onNewIntent) and closes the screens above it.
    public final void openMain(boolean editMore) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The home action sends no extras, so only the edit-more intent carries the picture path.
        if (editMore) {
            intent.putExtra("editMore", true);
            intent.putExtra("imagePath", imagePath);
        }
        startActivity(intent);
        finish();
    }
}
