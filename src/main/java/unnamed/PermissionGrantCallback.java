/*
 * Runnable that reports a granted media projection permission by calling the owning component's
 * permission-result handler with true; it is the counterpart of the deny callback, which passes
 * false.
 */
package unnamed;

import com.puravidaapps.TaifunScreenshotService.TaifunScreenshotService;

public final class PermissionGrantCallback implements Runnable {

    // Field Members
    private TaifunScreenshotService service;

    // Ctor
    public PermissionGrantCallback(TaifunScreenshotService svc) {
        // Initialize member variables
        service = svc;
    }

    // Methods
    @Override
    public final void run() {
        service.AfterMediaProjectionPermissionRequest(true);
    }
}
