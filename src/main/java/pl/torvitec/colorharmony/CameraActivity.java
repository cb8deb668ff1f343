/*
 * Live camera screen that picks a colour from the centre of the preview and shows its harmony.
 * Each preview frame is converted from NV21 to JPEG and then to a Bitmap, and the 3x3 pixels
 * around the centre are averaged. The average goes through the algorithm and angle from the intent
 * to tint five image views, using RAL equivalents in RAL mode. The camera is opened and its
 * preview view added in onResume, both torn down in onPause, and saveColor returns the last
 * averaged colour with RESULT_OK while back returns RESULT_CANCELED.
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
import java.util.List;

import pl.torvitec.colorharmony.core.models.AlgorithmColorPalette;
import pl.torvitec.colorharmony.views.CameraView;
import pl.torvitec.colors.domain.Color;
import pl.torvitec.colors.domain.RgbColor;
import pl.torvitec.colors.domain.factories.ColorFactory;
import pl.torvitec.colors.enumerations.Algorithm;
import pl.torvitec.colors.enumerations.Mode;
import pl.torvitec.colors.helpers.ColorAlgorithmHelper;
import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.ui.TorvitecActivity;
import pl.torvitec.core.ui.annotations.Layout;
import pl.torvitec.firebase.analytics.services.FirebaseAnalyticsService;

@Layout(R.layout.activity_camera)
public class CameraActivity extends TorvitecActivity<AlgorithmColorPalette> {
    /**
     * COLOR is the result extra; MODE and ALGORITHM carry enum ordinals and ANGLE an int.
     */
    public static final String COLOR = "color";
    public static final String MODE = "mode";
    public static final String ALGORITHM = "algorithm";
    public static final String ANGLE = "angle";

    @Inject("colorAlgorithmHelper")
    private ColorAlgorithmHelper colorAlgorithmHelper;
    @Inject("firebaseAnalyticsService")
    private FirebaseAnalyticsService analyticsService;
    @Inject("colorFactory")
    private ColorFactory colorFactory;
    /**
     * Open only between onResume and onPause; null at other times or when opening failed.
     */
    private Camera camera;
    private Mode mode;
    private Algorithm algorithm;
    private int angle;
    /**
     * Last averaged centre colour as an int; it stays 0 until the first frame is processed.
     */
    private int pixelColor = 0;
    private boolean isFlashlightOpen = false;
    private boolean hasFlashlight = false;

    private ImageView main;
    private ImageView left1;
    private ImageView left2;
    private ImageView right1;
    private ImageView right2;
    private View flashlight;

    public CameraActivity() {
        super(SettingsActivity.configuration);
    }

    /**
     * Returns false and logs when Camera.open throws; camera is assigned only when the call
     * returns.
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

    /**
     * Runs for every preview frame while the callback is set, recomputing the picked colour and
     * all five tints.
     */
    Camera.PreviewCallback callback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = params.getPreviewSize();
            // The preview bytes are treated as NV21 and re-encoded to JPEG at quality 80 so that
            // BitmapFactory can decode them.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, baos);
            byte[] jdata = baos.toByteArray();
            // Convert to Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
            // The loop below reads from xCenter-1 to xCenter+1 and likewise for y, so it expects a
            // frame at least 3 pixels wide and high.
            final int xCenter = bitmap.getWidth() / 2;
            final int yCenter = bitmap.getHeight() /2;
            int rValue =0, gValue = 0, bValue = 0;
            Color c;
            // Average the 3x3 pixel block around the centre
            for(int x = xCenter-1; x <= xCenter+1; x++)
                for(int y = yCenter-1; y <= yCenter+1; y++) {
                    RgbColor rgb = colorFactory.buildFromColor(bitmap.getPixel(x, y)).getRgb();
                    rValue += rgb.getR();
                    gValue += rgb.getG();
                    bValue += rgb.getB();
                }

            // Integer averages of the nine samples: red values summing to 1000 give 111.
            c = colorFactory.buildFromRgb(rValue/9, gValue/9, bValue/9);
            pixelColor = c.toColor();
            // Indices 0, 1, 3 and 4 tint the side views; index 2 is not used, and the centre view
            // shows the averaged colour itself.
            List<Color> colors = colorAlgorithmHelper.applyAlgorithm(algorithm, c, angle);
            if (mode == Mode.RAL) {
                left2.setColorFilter(colors.get(0).getRal().toColor(), PorterDuff.Mode.SRC_IN);
                left1.setColorFilter(colors.get(1).getRal().toColor(), PorterDuff.Mode.SRC_IN);
                right1.setColorFilter(colors.get(3).getRal().toColor() , PorterDuff.Mode.SRC_IN);
                right2.setColorFilter(colors.get(4).getRal().toColor(), PorterDuff.Mode.SRC_IN);
                main.setColorFilter(c.getRal().toColor(), PorterDuff.Mode.SRC_IN);
            } else {
                left2.setColorFilter(colors.get(0).toColor(), PorterDuff.Mode.SRC_IN);
                left1.setColorFilter(colors.get(1).toColor(), PorterDuff.Mode.SRC_IN);
                right1.setColorFilter(colors.get(3).toColor() , PorterDuff.Mode.SRC_IN);
                right2.setColorFilter(colors.get(4).toColor(), PorterDuff.Mode.SRC_IN);
                main.setColorFilter(c.toColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);

        // The extras are ordinals into Mode and Algorithm and default to the first constant of
        // each; the angle defaults to 180.
        mode = Mode.values()[getIntent().getIntExtra(MODE, 0)];
        algorithm = Algorithm.values()[getIntent().getIntExtra(ALGORITHM, 0)];
        angle = getIntent().getIntExtra(ANGLE, 180);

        main = (ImageView)findViewById(R.id.main);
        left1 = (ImageView)findViewById(R.id.left1);
        left2 = (ImageView)findViewById(R.id.left2);
        right1 = (ImageView)findViewById(R.id.right1);
        right2 = (ImageView)findViewById(R.id.right2);
        flashlight = findViewById(R.id.flashlight);

        // The flashlight button is hidden when the device reports no camera flash.
        hasFlashlight = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlashlight) {
            findViewById(R.id.flashlight_button).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

    @Override
    public void onResume() {
        // Opens camera id 0; on failure no preview view is added and no frames arrive.
        int numberOfCameras = 0;
        if (safeCameraOpen(numberOfCameras)) {
            camera.setPreviewCallback(callback);
            CameraView cv = new CameraView(this, camera);
            FrameLayout cameraView = (FrameLayout)findViewById(R.id.camera);
            cameraView.addView(cv);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The flash state and icon are reset to off, in line with the camera being released below.
        if (hasFlashlight) {
            isFlashlightOpen = false;
            flashlight.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
        }
        // The preview callback is cleared before the camera is released, and the preview view is
        // removed so each onResume adds a single fresh one.
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        FrameLayout frame = (FrameLayout)findViewById(R.id.camera);
        frame.removeAllViews();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    /**
     * Returns the last averaged colour, which is 0 if no frame has been processed yet.
     */
    public void saveColor(View v) {
        Intent i = new Intent();
        i.putExtra(COLOR, pixelColor);
        analyticsService.build("Camera", "pick_camera_color").send();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Switches between torch and off, then restarts the preview.
     */
    public void switchFlashlight(View v){
        Camera.Parameters p;
        // Failures, including a null camera, are swallowed, and the flash state is only changed
        // once the parameters have been applied.
        try {
            p= camera.getParameters();
            if (isFlashlightOpen) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
                isFlashlightOpen = false;
                flashlight.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                isFlashlightOpen = true;
                flashlight.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
            }
            camera.startPreview();
        } catch (RuntimeException e) {

        }
    }
}
