/*
 * Runnable that shuts down the background screenshot service by sending it an intent with the
 * ScreenshotService:Shutdown action through startService. The service receives the request in its
 * start-command handling rather than being stopped directly.
 */
package unnamed;

import android.content.Intent;

import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService;
import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService.ScreenshotService;

public final class ShutdownServiceTask implements Runnable {

    // Field Members
    private TaifunScreenshotService service;

    // Ctor
    public ShutdownServiceTask(TaifunScreenshotService svc) {
        service = svc;
    }

    // Methods
    @Override
    public final void run() {
        // Stop ScreenshotService
        Intent stopServiceIntent = new Intent(TaifunScreenshotService.getContext(service), ScreenshotService.class);
        stopServiceIntent.setAction("ScreenshotService:Shutdown");
        TaifunScreenshotService.getActivity(service).startService(stopServiceIntent);
    }
}
