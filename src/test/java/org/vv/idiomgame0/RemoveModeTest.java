/*
 * Robolectric tests for the removal game. Each round deals idioms as 24 character buttons in three
 * rows of eight, and selected buttons are tracked by index in selBtnIds. Tapping a word's
 * characters in order removes them and adds the word and its meaning to the meaning text. Removing
 * every button brings up a win dialog that offers a new round or going back. Other tests cover a
 * wrong order, deselecting, and dealing a new round from the menu.
 */
package org.vv.idiomgame0;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.idiomgame0.Ui.await;
import static org.vv.idiomgame0.Ui.sorted;
import static org.vv.idiomgame0.Ui.text;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.vv.game.data.DataLoader;
import org.vv.vo.Idiom;

import java.util.ArrayList;
import java.util.HashSet;

/** The removal game. */
@RunWith(RobolectricTestRunner.class)
public class RemoveModeTest {

    private static RemoveCYActivity start() throws InterruptedException {
        RemoveCYActivity game = Robolectric.buildActivity(RemoveCYActivity.class).setup().get();
        // Waits until slot 23, the last of the 24, holds a button, because the round is dealt
        // asynchronously.
        await(() -> game.btns[23] != null);
        return game;
    }

    /** Taps, for each character, a shown button that is not selected yet. */
    private static void tap(RemoveCYActivity game, String word) {
        for (char c : word.toCharArray()) {
            for (int i = 0; i < 24; i++) {
                SquareButton b = game.btns[i];
                // Skipping hidden and already selected buttons lets a word with a repeated
                // character pick a second copy. The break makes exactly one tap per character.
                if (b.getVisibility() == View.VISIBLE && !game.selBtnIds.contains(i) && b.getText().charAt(0) == c) {
                    b.performClick();
                    break;
                }
            }
        }
    }

    private static void assertNewRound(RemoveCYActivity game) {
        // Three rows of eight visible buttons must show exactly the dealt words' characters, and
        // the meaning text must start empty.
        assertEquals(3, game.llWords.getChildCount());
        StringBuilder dealt = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        HashSet<String> data = new HashSet<>();
        for (Idiom idiom : new DataLoader().readAll()) data.add(idiom.getWord());
        for (Idiom idiom : game.subList) {
            // Each dealt idiom must come from the shipped data.
            assertTrue(data.contains(idiom.getWord()));
            dealt.append(idiom.getWord());
        }
        for (int row = 0; row < 3; row++) {
            LinearLayout line = (LinearLayout) game.llWords.getChildAt(row);
            assertEquals(8, line.getChildCount());
            for (int i = 0; i < 8; i++) {
                assertEquals(View.VISIBLE, line.getChildAt(i).getVisibility());
                shown.append(text(line.getChildAt(i)));
            }
        }
        assertEquals(sorted(dealt), sorted(shown));
        assertEquals("", text(game.tvMeaning));
    }

    @Test
    public void wholeRoundToWinThenNewRoundOrBack() throws InterruptedException {
        RemoveCYActivity game = start();
        assertNewRound(game);
        StringBuilder meanings = new StringBuilder();
        // A copy is iterated so the loop does not depend on the game's own list staying unchanged
        // while words are removed.
        for (Idiom idiom : new ArrayList<>(game.subList)) {
            // No dialog may appear before the last word is removed.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            tap(game, idiom.getWord());
            // Each removed word adds one line: the word in brackets followed by its meaning.
            meanings.append("【").append(idiom.getWord()).append("】").append(idiom.getMeaning()).append("\n");
            assertEquals(meanings.toString(), text(game.tvMeaning));
        }
        for (SquareButton b : game.btns) assertEquals(View.INVISIBLE, b.getVisibility());
        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(win.isShowing());
        // The next button closes the dialog and deals a fresh, fully visible round into the same
        // layout.
        win.findViewById(R.id.iv_next_level).performClick();
        assertFalse(win.isShowing());
        assertNewRound(game);

        for (Idiom idiom : new ArrayList<>(game.subList)) tap(game, idiom.getWord());
        // After a second full round, the back button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_back).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void wrongTapsAndClearingLeaveTheButtons() throws InterruptedException {
        RemoveCYActivity game = start();
        String word = game.subList.get(0).getWord();
        // the right characters in the wrong order
        tap(game, new StringBuilder(word).reverse().toString());
        // Reversed order removes nothing and drops the selection. Every button stays visible with
        // the unselected background.
        assertTrue(game.selBtnIds.isEmpty());
        for (SquareButton b : game.btns) {
            assertEquals(View.VISIBLE, b.getVisibility());
            assertEquals(R.drawable.btn_style_two, shadowOf(b.getBackground()).getCreatedFromResId());
        }
        // tapping a selected button again clears the selection
        tap(game, word.substring(0, 2));
        int first = game.selBtnIds.get(0);
        // Tapping the first selected button empties the whole two-button selection, not only that
        // button, and restores its background.
        assertEquals(R.drawable.btn_style_zero, shadowOf(game.btns[first].getBackground()).getCreatedFromResId());
        game.btns[first].performClick();
        assertTrue(game.selBtnIds.isEmpty());
        assertEquals(R.drawable.btn_style_two, shadowOf(game.btns[first].getBackground()).getCreatedFromResId());
        assertEquals("", text(game.tvMeaning));
    }

    @Test
    public void menuItemDealsANewRound() throws InterruptedException {
        RemoveCYActivity game = start();
        Idiom solved = game.subList.get(0);
        tap(game, solved.getWord());
        SquareButton old = game.btns[0];
        tap(game, game.subList.get(1).getWord().substring(0, 2));
        // clickMenuItem goes through the options menu handler, which must report the item as
        // handled.
        assertTrue(shadowOf(game).clickMenuItem(R.id.action_next));
        // A new round builds new button objects, so the reference kept from the old round no
        // longer sits in slot 0.
        assertNotSame(old, game.btns[0]);
        assertNewRound(game);
        // a selection begun in the old round does not carry over
        tap(game, game.subList.get(0).getWord());
        // A whole word of the new round is accepted, which shows the two characters picked before
        // the deal were dropped.
        assertTrue(text(game.tvMeaning).startsWith("【" + game.subList.get(0).getWord() + "】"));
    }
}
