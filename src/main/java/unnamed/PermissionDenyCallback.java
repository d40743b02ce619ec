/*
 * Runnable that reports a refused media projection permission back to the owning component by
 * passing false to its permission-result handler.
 */
package unnamed;

import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService;

public final class PermissionDenyCallback implements Runnable {

    // Field Members
    private TaifunScreenshotService service;

    // Ctor
    public PermissionDenyCallback(TaifunScreenshotService svc) {
        service = svc;
    }

    // Methods
    @Override
    public final void run() {
        service.AfterMediaProjectionPermissionRequest(false);
    }
}
