/*
 * Stand-in for Adobe's image editor screen: it shows the image with Save and Cancel. Save keeps
 * the image as a new, newest gallery entry (a copy beside the original, added to the media store)
 * and returns RESULT_OK with its Uri; Cancel or Back returns RESULT_CANCELED.
 */
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StandInEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageURI(getIntent().getData());
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        layout.addView(save);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
    }

    private void save() {
        File source = new File(getIntent().getData().getPath());
        File edited = new File(source.getParent(), "edited_" + System.currentTimeMillis() + "_" + source.getName());
        try {
            Files.copy(source.toPath(), edited.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, edited.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, edited.length());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        finish();
    }
}
