// Stand-in for App Inventor's EventDispatcher: keeps each event where the app's blocks would run.
package com.google.appinventor.components.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventDispatcher {

    public static final List<String> events = new ArrayList<>();

    /**
     * Records only the name and arguments as text and always returns true, whereas App Inventor's
     * dispatcher runs registered handlers and reports whether one handled the event.
     */
    public static boolean dispatchEvent(Object component, String eventName, Object... args) {
        return events.add(eventName + Arrays.toString(args));
    }
}
