/*
 * Runs the whole flow under Robolectric: grant, capture, then stop. It checks the grant event, the
 * colour of the saved PNG and that the service stops itself. Each component call starts a service
 * intent, and the test delivers it to one service instance by hand.
 */
package com.puravidaapps.TaifunScreenshotService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService.ScreenshotService;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TaifunScreenshotServiceTest {

    @Test
    public void grantScreenshotAndStop() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TaifunScreenshotService component = new TaifunScreenshotService(activity);
        // The service is created once, so every startCommand below acts on the same instance and
        // its fields carry over between steps.
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class).create();
        component.RequestMediaProjectionPermission();
        Bundle answer = new Bundle();
        // Supplies the binder that getMediaProjection reads from the result intent.
        answer.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        component.resultReturned(1, Activity.RESULT_OK,
                shadowOf(activity).getNextStartedActivityForResult().intent.putExtras(answer));
        assertEquals("[AfterMediaProjectionPermissionRequest[true]]", EventDispatcher.events.toString());
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 0);

        // This surface belongs to the ImageReader, so painting it red gives the frame the next
        // capture reads.
        Surface screen = ScreenshotService.getVirtualDisplay(service.get()).getSurface();
        Canvas canvas = screen.lockHardwareCanvas();
        canvas.drawColor(Color.RED);
        screen.unlockCanvasAndPost(canvas);
        component.TakeScreenshot();
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 0);
        // The PNG is written on another thread, so this waits up to 500 × 10 ms = 5 s for
        // "lastScreenshot" to appear.
        for (int i = 0; i < 500 && !TaifunScreenshotService.sharedPreferences.contains("lastScreenshot"); i++) {
            Thread.sleep(10);
        }
        File png = new File(TaifunScreenshotService.sharedPreferences.getString("lastScreenshot", null));
        // 0xFFFF0000 is opaque red in ARGB, the colour painted above.
        assertEquals(0xFFFF0000, ImageIO.read(png).getRGB(10, 10));

        component.StopService();
        // The third started intent carries the shutdown action.
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
