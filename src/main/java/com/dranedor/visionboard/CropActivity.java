/*
 * Lets the user rotate and crop a bitmap that is passed in and out through AppState. Whether the
 * starting Intent carries any extras picks the slot: with extras it edits AppState.resultBitmap,
 * otherwise AppState.cachedBitmap, and a crop writes back to the same slot it read from. Cancel
 * closes the screen without writing.
 */
package com.dranedor.visionboard;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    CropImageView cropView;
    Button cropButton;
    Button rotateButton;
    Button cancelButton;
    Bitmap bitmap;


    /**
     * postRotate turns about the origin and createBitmap fits the result to its new bounds, so a
     * 90-degree turn of a 400x300 bitmap gives 300x400; the input bitmap is left as it is.
     */
    private Bitmap rotateBitmap(Bitmap b, float degree) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    public void initViews() {
        cropView = (CropImageView) findViewById(R.id.crop_CropImageView);
        cropButton = (Button) findViewById(R.id.btnCrop);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        rotateButton = (Button) findViewById(R.id.btnRotate);
        cropView.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCrop:
                if (getIntent().getExtras() != null)
                    AppState.resultBitmap = cropView.getCroppedImage();
                else AppState.cachedBitmap = cropView.getCroppedImage();
                // falls through: cropping also closes the screen
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnRotate:
                // Each press turns the previous result by another 90 degrees, so four presses
                // bring back the first orientation, and a later crop works on the turned image.
                bitmap = rotateBitmap(bitmap, 90);
                cropView.setImageBitmap(bitmap);
                cropView.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initViews();

        LinearLayout adBanner = (LinearLayout) findViewById(R.id.advLayout);
        AppState.addBannerAd(adBanner);

        // Must use the same test as onClick, or a crop would be written to the other slot.
        if (getIntent().getExtras() != null) {
            bitmap = AppState.resultBitmap;
        } else {
            bitmap = AppState.cachedBitmap;
        }

        cropView.setImageBitmap(bitmap);
    }
}
