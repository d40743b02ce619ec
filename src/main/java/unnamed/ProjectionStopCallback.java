/*
 * MediaProjection callback that, when the projection stops, releases the virtual display held by
 * the screenshot service, so the display is torn down together with its projection.
 */
package unnamed;

import android.media.projection.MediaProjection;

import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService.ScreenshotService;

public final class ProjectionStopCallback extends MediaProjection.Callback {

    // Field members
    private ScreenshotService service;

    // Ctor
    public ProjectionStopCallback(ScreenshotService svc) {
        service = svc;
    }

    // Methods
    @Override
    public final void onStop() {
        ScreenshotService.getVirtualDisplay(service).release();
    }
}
