/*
 * Checks the SActivity splash and the NoCropper main screen. The splash makes the
 * VideoENoCropVideo folder during setup, starts NoCropper only once four seconds of looper time
 * have passed, and finishes. The main screen's texts all share one typeface that isn't the
 * default.
 */
package com.mivora.nocrop.video.cropper;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashMakesTheFolderAndOpensTheMainScreenAfterFourSeconds() {
        SActivity splash = Robolectric.buildActivity(SActivity.class).setup().get();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoENoCropVideo").isDirectory());

        // 3900 ms starts nothing, and the next 100 ms reaches 4000 ms, so the start is delayed
        // more than 3900 and at most 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NoCropper.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenTextsShowTheAssetFont() {
        NoCropper main = Fixtures.start(NoCropper.class, new Intent());
        Typeface font = main.t1.getTypeface();
        // Differing from the default shows that a font was set, and every other text must then
        // have that same one.
        assertNotEquals(Typeface.DEFAULT, font);
        for (TextView text : new TextView[]{main.t2, main.t3, main.t5, main.t6}) {
            assertEquals(font, text.getTypeface());
        }
    }
}
