package org.vv.idiomgame0;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper, wait for the loader threads, find and tap views. */
final class Ui {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (the games load their data on a thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps, for each character of word, a shown button that carries it. */
    static void tap(Button[] buttons, String word) {
        for (char c : word.toCharArray()) {
            for (Button b : buttons) {
                if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(String.valueOf(c))) {
                    b.performClick();
                    break;
                }
            }
        }
    }

    /** The characters of s in sorted order, to compare what is dealt with what is shown. */
    static String sorted(CharSequence s) {
        char[] c = s.toString().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
