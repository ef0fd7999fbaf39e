/*
 * Robolectric test of the dialog activity that offers to open a room: started with ROOM_ID 10005,
 * it must show the formatted touping_message, open LiveRoomActivity with that id in
 * PANDATV_ROOM_ID and finish, while DialogGuard reports a dialog only until the activity is
 * destroyed.
 */
package com.pridatra.videolivetv.activities;

import android.content.Intent;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.utils.DialogGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ToupingDialogActivityTest {

    @Test
    public void asksAndOpensThePhonesRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToupingDialogActivity.class);
        intent.putExtra("ROOM_ID", "10005");
        ActivityController<ToupingDialogActivity> controller = Robolectric.buildActivity(ToupingDialogActivity.class, intent).setup();
        ToupingDialogActivity dialog = controller.get();
        assertEquals(dialog.getString(R.string.touping_message, "10005"),
                ((TextView) dialog.findViewById(R.id.tv_touping_message)).getText().toString());
        // DialogGuard must report the dialog as showing while the activity is alive.
        assertTrue(DialogGuard.isShowing());

        dialog.findViewById(R.id.btn_touping_open).performClick();
        Intent room = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("10005", room.getStringExtra("PANDATV_ROOM_ID"));
        assertTrue(dialog.isFinishing());
        // The guard is checked after destroy, not after finish, since finishing alone is not where
        // the test expects it to reset.
        controller.destroy();
        assertFalse(DialogGuard.isShowing());
    }
}
