/*
 * Lets an App Inventor component capture the screen. RequestMediaProjectionPermission opens the
 * system screen-capture consent screen, and resultReturned, given the activity's result, starts
 * ScreenshotService with the consent Intent as its "data" extra and reports the outcome through
 * AfterMediaProjectionPermissionRequest. The service's onStartCommand handles three kinds of
 * start: with "data" it builds the projection, an ImageReader and a mirroring virtual display;
 * with no extra it turns the latest frame into PNG bytes for a save thread; with the shutdown
 * action it stops the projection and itself. Capturing needs the grant step first, because the
 * capture branch reads imageReader, which only the "data" branch sets.
 */
package com.puravidaapps.TaifunScreenshotService;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.google.appinventor.components.runtime.EventDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.*;

public class TaifunScreenshotService {

    /**
     * Static, so each new component replaces it; the test polls it for the "lastScreenshot" key
     * after a capture.
     */
    public static SharedPreferences sharedPreferences;
    private Activity activity;

    public TaifunScreenshotService(Activity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences("TaifunScreenshotService", Context.MODE_PRIVATE);
    }

    public static Context getContext(TaifunScreenshotService component) {
        return component.activity;
    }

    public static Activity getActivity(TaifunScreenshotService component) {
        return component.activity;
    }

    /**
     * Uses request code 1, but resultReturned never checks the code it gets back.
     */
    public void RequestMediaProjectionPermission() {
        MediaProjectionManager manager = activity.getSystemService(MediaProjectionManager.class);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), 1);
    }

    /**
     * Any result other than RESULT_OK, including a cancelled dialog, counts as a denial.
     */
    public void resultReturned(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.startService(new Intent(activity, ScreenshotService.class).putExtra("data", data));
            // The service is started before the grant event is posted to the UI thread, so the
            // event's handlers run after the projection setup has been queued.
            activity.runOnUiThread(new PermissionGrantCallback(this));
        } else {
            activity.runOnUiThread(new PermissionDenyCallback(this));
        }
    }

    public void AfterMediaProjectionPermissionRequest(boolean granted) {
        EventDispatcher.dispatchEvent(this, "AfterMediaProjectionPermissionRequest", granted);
    }

    /**
     * This intent carries no extra and no action, so onStartCommand takes the capture branch.
     */
    public void TakeScreenshot() {
        activity.startService(new Intent(activity, ScreenshotService.class));
    }

    public void StopService() {
        activity.runOnUiThread(new ShutdownServiceTask(this));
    }

    public static class ScreenshotService extends Service {

        private MediaProjection projection;
        private VirtualDisplay virtualDisplay;
        private ImageReader imageReader;

        public static VirtualDisplay getVirtualDisplay(ScreenshotService service) {
            return service.virtualDisplay;
        }

        /**
         * Saves go to the shared public Pictures directory, not app-private storage.
         */
        public static File getSaveDirectory() {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        /**
         * The result of mkdirs is ignored, so the path is returned even if the directory could not
         * be made.
         */
        public static String toPath(File dir) {
            dir.mkdirs();
            return dir.getPath();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so the service can only be started, not bound.
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Intent data = intent.getParcelableExtra("data");
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Shutdown is checked first, so it wins even if the intent also has "data".
            if ("ScreenshotService:Shutdown".equals(intent.getAction())) {
                projection.stop();
                stopSelf();
            } else if (data != null) {
                projection = getSystemService(MediaProjectionManager.class).getMediaProjection(Activity.RESULT_OK, data);
                projection.registerCallback(new ProjectionStopCallback(this), null);
                // Buffers at most two frames; each acquired Image must be closed before the reader
                // can hand out more.
                imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                virtualDisplay = projection.createVirtualDisplay("ScreenshotService", width, height, metrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
            } else {
                Image image = imageReader.acquireNextImage();
                Image.Plane plane = image.getPlanes()[0];
                // Rows may be padded, so the bitmap width comes from the stride: rowStride 4352
                // bytes / pixelStride 4 gives 1088 pixels for a 1080-pixel screen.
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                // Closed right after copying, which frees one of the reader's two slots.
                image.close();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Crops the padded columns back to the screen width; PNG is lossless, so 100 does
                // not change the output.
                Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, png);
                new ScreenshotSaveThread(this, png.toByteArray()).start();
            }
            // The service is not restarted after the system kills it, so the projection must be
            // granted again.
            return START_NOT_STICKY;
        }
    }
}
