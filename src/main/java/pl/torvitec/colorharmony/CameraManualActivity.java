/*
 * Lets the user pick a color by aiming camera 0. On each preview frame it averages a 3x3 block of
 * pixels at the frame's center and tints the sample view with the result. The starting color, its
 * position and the mode come in as intent extras. saveColor returns the picked color and the
 * unchanged position with RESULT_OK, while back or the home arrow return RESULT_CANCELED. onResume
 * opens the camera and adds a preview view; onPause removes both and releases the camera, so each
 * resume starts fresh. The flashlight button is hidden when the device reports no camera flash.
 */
package pl.torvitec.colorharmony;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import pl.torvitec.colorharmony.core.models.AlgorithmColorPalette;
import pl.torvitec.colorharmony.views.CameraView;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.RgbColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.annotations.Layout;
import pl.torvitec.core.ui.annotations.ViewById;
import pl.torvitec.firebase.analytics.services.FirebaseAnalyticsService;

@Layout(R.layout.activity_manual_camera)
public class CameraManualActivity extends TorvitecActivity<AlgorithmColorPalette> {

    /**
     * These keys are used both to read the incoming intent and to write the result intent, so a
     * caller reads the result with the same keys it sent.
     */
    public static final String COLOR = "COLOR";
    public static final String COLOR_POSITION = "COLOR_POSITION";
    public static final String MODE = "MODE";

    /**
     * Null until safeCameraOpen succeeds, and set back to null in onPause after release.
     */
    private Camera camera;

    private View flashlight;
    /**
     * Torch state. onPause resets it to false because the camera is released there.
     */
    private boolean isFlashlightOpen = false;
    private boolean hasFlashlight = false;

    @ViewById(R.id.color)
    private ImageView colorSample;

    @Inject("colorFactory")
    private ColorFactory colorFactory;

    @Inject("firebaseAnalyticsService")
    private FirebaseAnalyticsService analyticsService;

    /**
     * Starts as the COLOR extra and is overwritten on every preview frame, so saveColor returns
     * the last frame's average, or the starting color if no frame arrived.
     */
    private Color color;
    private int colorPosition;
    private Mode mode;

    public CameraManualActivity() {
        super(SettingsActivity.configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        // MODE is an ordinal into Mode.values(). A missing extra gives ordinal 0, and an ordinal
        // outside the enum throws here.
        mode = Mode.values()[getIntent().getIntExtra(MODE, 0)];
        // A missing COLOR extra gives the packed color int 0.
        color = colorFactory.buildFromColor(getIntent().getIntExtra(COLOR, 0));
        colorPosition = getIntent().getIntExtra(COLOR_POSITION, 0);

        flashlight = findViewById(R.id.flashlight);
        hasFlashlight = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlashlight) {
            findViewById(R.id.flashlight_button).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so the action bar shows only the home arrow set up in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        // If the camera cannot be opened, no callback or preview view is attached and the screen
        // stays without a preview.
        if (safeCameraOpen(0)) {
            camera.setPreviewCallback(callback);
            CameraView cameraView = new CameraView(this, camera);
            FrameLayout preview = (FrameLayout) findViewById(R.id.camera);
            preview.addView(cameraView);
        }

        super.onResume();
    }

    public void onPause() {
        if (hasFlashlight) {
            isFlashlightOpen = false;
            flashlight.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
        }

        // The callback is cleared before release so no further frames reach it.
        if (null != camera) {
            camera.setPreviewCallback(null);
        }

        FrameLayout preview = (FrameLayout) findViewById(R.id.camera);
        // Removing the old CameraView keeps the next onResume from stacking a second preview in
        // the frame.
        preview.removeAllViews();

        if (null != camera) {
            camera.release();
            camera = null;
        }

        super.onPause();
    }

    Camera.PreviewCallback callback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The raw NV21 frame is compressed to JPEG at quality 80 and decoded back into a
            // Bitmap so that getPixel can return packed ARGB values.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, baos);
            byte[] jdata = baos.toByteArray();
            Bitmap bitmapimage = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
            // For example, a 640x480 frame gives x=320 and y=240. The loops then read columns 319
            // to 321 and rows 239 to 241, which is nine pixels.
            int x = bitmapimage.getWidth() / 2;
            int y = bitmapimage.getHeight() / 2;

            int r = 0;
            int g = 0;
            int b = 0;

            for (int i = x - 1; i <= x + 1; i++)
                for (int j = y - 1; j <= y + 1; j++) {
                    int px = bitmapimage.getPixel(i, j);

                    RgbColor rgb = colorFactory.buildFromColor(px).getRgb();
                    r += rgb.getR();
                    g += rgb.getG();
                    b += rgb.getB();
                }

            // Integer division truncates each channel. A red sum of 1000 gives 111.
            color = colorFactory.buildFromRgb(r / 9, g / 9, b / 9);
            // In RAL mode only the displayed tint uses color.getRal(); the stored color keeps the
            // raw average, and that average is what saveColor returns.
            if (mode == Mode.RAL) {
                colorSample.setColorFilter(color.getRal().toColor(), PorterDuff.Mode.SRC_IN);
            } else {
                colorSample.setColorFilter(color.toColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Cancel returns an empty intent with no extras.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Returns true only when Camera.open returns non-null. Any exception is logged and gives
     * false.
     */
    private boolean safeCameraOpen(int id) {
        boolean qOpened = false;

        try {
            camera = Camera.open(id);
            qOpened = (camera != null);
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), "failed to open Camera");
            e.printStackTrace();
        }

        return qOpened;
    }

    public void saveColor(View v) {
        Intent intent = new Intent();
        // Sent as the packed int from toColor(), the same form onCreate reads back through
        // buildFromColor.
        intent.putExtra(COLOR, color.toColor());
        intent.putExtra(COLOR_POSITION, colorPosition);

        // The analytics event is sent before the result is set and the activity finishes.
        analyticsService.build("Manual camera", "pick_camera_color").send();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Click handler that flips between torch and off. The flag and icon change only after
     * setParameters succeeds. A RuntimeException, including one from a null camera, is swallowed
     * and leaves both unchanged.
     */
    public void switchFlashlight(View v) {
        try {
            Camera.Parameters p;
            p = camera.getParameters();

            if (isFlashlightOpen) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }

            camera.setParameters(p);
            isFlashlightOpen = !isFlashlightOpen;
            flashlight.setBackground(getResources().getDrawable(
                    isFlashlightOpen ? R.drawable.ic_flash_on : R.drawable.ic_flash_off));
            // The preview is restarted after the parameter change.
            camera.startPreview();
        } catch (RuntimeException exception) {
        }
    }
}
