/*
 * Robolectric tests for the timed game: a 60-second clock shown in a progress bar, one idiom at a
 * time from a list, and tips. The private counters second and score are read and set by reflection
 * to force near-timeout and near-maximum cases. Each test stores its controller so the @After step
 * can pause that activity before the next test runs. Tests await the asynchronous load before
 * acting.
 */
package org.vv.idiomgame0;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.idiomgame0.Ui.await;
import static org.vv.idiomgame0.Ui.idle;
import static org.vv.idiomgame0.Ui.sorted;
import static org.vv.idiomgame0.Ui.tap;
import static org.vv.idiomgame0.Ui.text;

import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

/** The timed game. */
@RunWith(RobolectricTestRunner.class)
public class TimeModeTest {

    /**
     * Assigned by each test so stopClock can pause whichever activity was started.
     */
    private ActivityController<TimeGameActivity> controller;

    private TimeGameActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(TimeGameActivity.class).setup();
        TimeGameActivity game = controller.get();
        // The meaning stays empty until the idiom list is loaded.
        await(() -> !text(game.tvMeaning).isEmpty());
        return game;
    }

    /** Stops the clock's timer thread, which would otherwise tick on into later tests. */
    @After
    public void stopClock() {
        controller.pause();
        idle(0);
    }

    /** The game's private counters: "second" (the seconds left) and "score". */
    private static Field field(String name) {
        try {
            Field f = TimeGameActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // A wrong field name fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static int get(TimeGameActivity game, String name) {
        try {
            return field(name).getInt(game);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static String answer(TimeGameActivity game) {
        return game.list.get(game.current).getWord();
    }

    @Test
    public void rightAnswerScoresAddsTimeAndTipThenNextIdiom() throws Exception {
        TimeGameActivity game = start();
        assertEquals(60, game.pbTime.getMax());
        assertEquals(game.list.get(0).getMeaning(), text(game.tvMeaning));
        StringBuilder shown = new StringBuilder();
        for (SquareButton b : game.btns) shown.append(b.getText());
        // The eight buttons hold the current word's characters plus those of list entry 100.
        // Sorting makes the comparison ignore order.
        assertEquals(sorted(answer(game) + game.list.get(100).getWord()), sorted(shown));

        // From 50 s, a right answer adds at least 5 s and one point. It also raises the tip count
        // from the starting 3 to 4.
        field("second").setInt(game, 50);
        tap(game.btns, answer(game));
        assertTrue(get(game, "second") >= 55);
        assertEquals(1, get(game, "score"));
        assertEquals(4, game.tipCount);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the tick lets the game move on to list entry 1, while the tip count still
        // shows 4.
        await(() -> game.current == 1);
        assertEquals(game.list.get(1).getMeaning(), text(game.tvMeaning));
        assertEquals("4", text(game.tvTipCount));

        // From 58 s the bonus is capped at the clock's maximum of 60.
        field("second").setInt(game, 58);
        tap(game.btns, answer(game));
        assertEquals(60, get(game, "second"));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void wrongAnswerAndTips() throws Exception {
        TimeGameActivity game = start();
        String answer = answer(game);
        // A wrong full word turns all four boxes red.
        tap(game.btns, new StringBuilder(answer).reverse().toString());
        for (int i = 0; i < 4; i++) {
            assertEquals(R.drawable.chat_red_edit, shadowOf(game.tvs[i].getBackground()).getCreatedFromResId());
        }
        game.tvs[0].performClick();
        assertEquals("", text(game.tvs[0]));
        // Clearing one box gives its button back: 8 buttons minus 4 used plus 1 returned leaves 5
        // visible.
        assertEquals(5, visibleButtons(game));

        // The other three boxes are cleared first, so the tips fill from box 0.
        for (int i = 1; i < 4; i++) game.tvs[i].performClick();
        for (int i = 0; i < 3; i++) {
            game.btnTip.performClick();
            assertEquals(String.valueOf(answer.charAt(i)), text(game.tvs[i]));
            assertEquals(String.valueOf(2 - i), text(game.tvTipCount));
        }
        // Three tips use up the starting count of 3, and the button then disables.
        assertFalse(game.btnTip.isEnabled());
    }

    private static int visibleButtons(TimeGameActivity game) {
        int n = 0;
        for (SquareButton b : game.btns) if (b.getVisibility() == View.VISIBLE) n++;
        return n;
    }

    @Test
    public void clockPausesAwayAndTimeoutOffersRestartOrBack() throws Exception {
        TimeGameActivity game = start();
        // Progress reaching 59 shows the first second has passed, so the clock is running.
        await(() -> game.pbTime.getProgress() == 59);

        // While paused, the seconds left stay the same across 1.3 s, which is longer than one
        // tick.
        controller.pause();
        int left = get(game, "second");
        Thread.sleep(1300);
        assertEquals(left, get(game, "second"));
        controller.resume();

        // With one second left, the next tick times out and shows a dialog with the answer and the
        // score, 0 here.
        field("second").setInt(game, 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("答案：" + answer(game) + "\n完成0个成语，继续努力！", text(timeout.findViewById(R.id.tv_message)));

        // Restart closes the dialog and refills the clock, seen as 59 s once a tick has passed.
        timeout.findViewById(R.id.iv_next_level).performClick();
        assertFalse(timeout.isShowing());
        await(() -> get(game, "second") >= 59 && game.pbTime.getProgress() == 59);

        field("second").setInt(game, 1);
        // A second timeout opens a new dialog, told apart from the first by reference. Its back
        // button finishes the game.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != timeout);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_back).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void tipTakesAShownButtonAndWaitsForTheData() throws Exception {
        // The activity is created but not started. The tip button stays disabled until start and
        // resume let the data load.
        controller = Robolectric.buildActivity(TimeGameActivity.class).create();
        assertFalse(controller.get().btnTip.isEnabled());
        controller.start().resume();
        TimeGameActivity game = controller.get();
        await(() -> game.btnTip.isEnabled());

        int at = 0;
        while (!game.list.get(at).getWord().equals("一心一意")) at++;
        if (at > 0) { // bring it on next
            // Moves the wanted entry to position 1, then answers entry 0 so that the wanted entry
            // becomes current.
            Collections.swap(game.list, 1, at);
            tap(game.btns, answer(game));
            ShadowDialog.getLatestDialog().dismiss();
            await(() -> game.current == 1);
        }
        // Uses the last copy of the repeated character and then the second character, so the tip
        // for box 2 must pick the other copy.
        int last = game.words.lastIndexOf("一");
        game.btns[last].performClick();
        tap(game.btns, "心");
        game.btnTip.performClick();
        assertNotEquals(last, game.tvs[2].getTag());
    }
}
