/*
 * Background thread that writes the given image bytes to a file in the save directory, named by
 * the filename preference (default TaifunScreenshot.png). It then registers the file with the
 * media scanner as image/png and stores its path under lastScreenshot. Any exception is logged and
 * swallowed, so the preference changes only after the file is fully written.
 */
package unnamed;

import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService;
import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService.ScreenshotService;

import java.io.File;
import java.io.FileOutputStream;

public final class ScreenshotSaveThread extends Thread {

    // Field members
    private ScreenshotService service;
    private byte[] imageData;

    // Ctor
    public ScreenshotSaveThread(ScreenshotService svc, byte[] imgData) {
        // Initialize members
        service = svc;
        imageData = imgData;
    }

    // Methods
    @Override
    public final void run() {
        String path = ScreenshotService.toPath(ScreenshotService.getSaveDirectory())
                + "/"
                + TaifunScreenshotService.sharedPreferences.getString("filename", "TaifunScreenshot.png");
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(imageData);
            fos.flush();
            // Syncing forces the bytes onto storage before the scanner is told the file exists.
            fos.getFD().sync();
            fos.close();
            // Tell the media scanner about the new file so it immediately shows up in the gallery
            MediaScannerConnection.scanFile(service, new String[] {file.getAbsolutePath()},
                    new String[] {"image/png"}, null);
            // Update last saved file path
            SharedPreferences.Editor edit = TaifunScreenshotService.sharedPreferences.edit();
            edit.putString("lastScreenshot", path);
            // commit writes synchronously, which is acceptable because this runs off the main
            // thread.
            edit.commit();
        }
        catch (Exception ex) {
            Log.e("TaifunScreenshotService", this.getClass().getSimpleName() + ", Exception writing out screenshot", ex);
            ex.printStackTrace();
        }
    }
}
