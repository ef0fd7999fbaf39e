package com.pridatra.videolivetv;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * The application that Robolectric starts for each test in place of LiveTVApplication ("Test" + its name).
 * Each test gets a new default EventBus: Robolectric empties the main looper between tests, and an event
 * left in it would keep the old bus's main-thread poster waiting for good.
 */
public class TestLiveTVApplication extends LiveTVApplication {

    @Override
    public void onCreate() {
        try {
            // Clearing the private defaultInstance must happen before super.onCreate(), so that
            // any EventBus.getDefault() from then on builds a new bus. If the field is renamed,
            // every test fails here.
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
