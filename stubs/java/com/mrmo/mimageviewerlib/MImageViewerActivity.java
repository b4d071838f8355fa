// Stand-in for mimageviewerlib's MImageViewerActivity (not served): shows the listed images one at a time with Glide.
package com.mrmo.mimageviewerlib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Extras: "param_list_image_data" (ArrayList of image URLs or paths) and "param_int_image_position"
 * (the one shown first). A tap shows the next image; a tap on the last one closes the screen.
 */
public class MImageViewerActivity extends Activity {

    private ArrayList<String> images;
    private int position;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("param_list_image_data");
        position = getIntent().getIntExtra("param_int_image_position", 0);
        if (images == null || position < 0 || position >= images.size()) {
            finish();
            return;
        }
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++position < images.size()) {
                    show();
                } else {
                    finish();
                }
            }
        });
        setContentView(imageView);
        show();
    }

    private void show() {
        Glide.with(this).load(images.get(position)).into(imageView);
    }
}
