/*
 * Robolectric tests for the idiom data, the level catalogue and the level game. Progress is the
 * "levels" string in config, with one '0' or '1' per level, where the index is the 0-based level.
 * Tests set this string before starting a screen and read it after solving. Game tests start
 * GameViewActivity with a level extra and wait for the load to show "【1/10】". They then answer by
 * tapping character buttons and close the tick dialog between idioms. Level n plays data entries
 * 10n to 10n+9.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.vv.game.data.DataLoader;
import org.vv.vo.Idiom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The level catalogue, the level game and the idiom data. */
@RunWith(RobolectricTestRunner.class)
public class LevelModeTest {

    /**
     * These are the same private config preferences the screens use. commit() makes each edit
     * visible before the screen under test starts.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    @Test
    public void dataHoldsTheShippedIdiomsInOrder() {
        // Pins the shipped data: 150 words, which is 15 levels × 10, all unique and four
        // characters long, with a fixed first entry and no meaning containing its own word.
        ArrayList<Idiom> all = new DataLoader().readAll();
        assertEquals(150, all.size());
        assertEquals("一心一意", all.get(0).getWord());
        assertEquals("心思专一，没有别的念头。", all.get(0).getMeaning());
        HashSet<String> words = new HashSet<>();
        for (Idiom idiom : all) {
            assertEquals(4, idiom.getWord().length());
            assertFalse(idiom.getMeaning().contains(idiom.getWord()));
            words.add(idiom.getWord());
        }
        assertEquals(150, words.size());
    }

    @Test
    public void catalogueShowsLevelsTheirTicksAndOpensALevel() {
        // Marks indexes 1 and 14 as solved, which are the catalogue labels 2 and 15.
        config().edit().putString("levels", "010000000000001").commit();
        ActivityController<CatelogActivity> controller = Robolectric.buildActivity(CatelogActivity.class).setup();
        CatelogActivity catalogue = controller.get();
        // 15 levels at 12 per page need ⌈15/12⌉ = 2 pages.
        assertEquals(2, catalogue.adapter.getCount());
        // Switches to the second page before collecting cells from every fragment the manager
        // holds.
        catalogue.viewPager.setCurrentItem(1);
        idle(0);

        List<View> cells = new ArrayList<>();
        for (Fragment f : catalogue.getSupportFragmentManager().getFragments()) {
            GridView grid = ((CatelogFragment) f).gvCatelog;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                cells.add(grid.getAdapter().getView(i, null, grid));
            }
        }
        // Fragment order is not relied on. Cells are sorted by their numeric label, giving 12 from
        // the first page and 3 from the second.
        cells.sort((a, b) -> Integer.parseInt(text(a.findViewById(R.id.btn_level))) - Integer.parseInt(text(b.findViewById(R.id.btn_level))));
        assertEquals(15, cells.size());
        for (int n = 1; n <= 15; n++) {
            View cell = cells.get(n - 1);
            assertEquals(String.valueOf(n), text(cell.findViewById(R.id.btn_level)));
            // Only labels 2 and 15 show a tick, matching the '1' at indexes 1 and 14.
            assertEquals(n == 2 || n == 15, cell.findViewById(R.id.iv_complete).getVisibility() == View.VISIBLE);
        }

        // The cell labelled 13 starts level 12, because labels are 1-based while the extra is
        // 0-based.
        cells.get(12).findViewById(R.id.btn_level).performClick();
        Intent game = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(GameViewActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(12, game.getIntExtra("level", -1));

        // a level solved meanwhile shows its tick when the catalogue is back in front
        controller.pause().stop();
        // Index 0 becomes '1', which is label 1, the first cell of the first page.
        config().edit().putString("levels", "110000000000001").commit();
        controller.restart().start().resume();
        idle(0);
        CatelogFragment first = (CatelogFragment) catalogue.getSupportFragmentManager().getFragments().get(0);
        View cell = first.gvCatelog.getAdapter().getView(0, null, first.gvCatelog);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_complete).getVisibility());
    }

    /**
     * Also used by other tests. It waits for the first of ten idioms to appear, because the level
     * loads asynchronously.
     */
    static GameViewActivity startLevel(int level) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameViewActivity.class).putExtra("level", level);
        GameViewActivity game = Robolectric.buildActivity(GameViewActivity.class, intent).setup().get();
        await(() -> text(game.tvMeaning).startsWith("【1/10】"));
        return game;
    }

    /** Checks that the level shows entries 10·level … 10·level+9: one meaning, all 40 characters. */
    private static void assertShowsLevel(GameViewActivity game, int level) {
        // For example, level 3 covers entries 30–39. Any of the ten meanings may be shown first,
        // so a match with any one of them is accepted.
        List<Idiom> all = new DataLoader().readAll().subList(10 * level, 10 * level + 10);
        StringBuilder chars = new StringBuilder();
        boolean meaningFound = false;
        for (Idiom idiom : all) {
            chars.append(idiom.getWord());
            meaningFound |= text(game.tvMeaning).equals("【1/10】" + idiom.getMeaning());
        }
        assertTrue(meaningFound);
        StringBuilder shown = new StringBuilder();
        for (SquareButton b : game.btns) shown.append(b.getText());
        // Sorting both strings compares the characters as multisets, so button order is not relied
        // on while repeated characters must still match in count.
        assertEquals(sorted(chars), sorted(shown));
    }

    static void dismissTick() {
        // Closes the latest dialog, the tick shown after a right answer, without waiting for its
        // own timer.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
    }

    private static void solveCurrent(GameViewActivity game) {
        // Taps the buttons that spell the current answer, read from the game's list at its current
        // index.
        tap(game.btns, game.list.get(game.current).getWord());
    }

    @Test
    public void solvingALevelSavesItAndLoadsTheNext() throws InterruptedException {
        // Only index 0 is solved beforehand, so after finishing level 3 both index 0 and index 3
        // must read '1'.
        config().edit().putString("levels", "100000000000000").commit();
        GameViewActivity game = startLevel(3);
        assertShowsLevel(game, 3);

        String first = text(game.tvMeaning);
        solveCurrent(game);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1600); // the tick closes itself after 1.5 s
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a right answer the counter goes from 1/10 to 1/9: the first number stays 1 and the
        // second counts the idioms left.
        assertTrue(text(game.tvMeaning).startsWith("【1/9】"));
        // The new meaning must differ from the first. substring(6) and substring(5) drop the
        // six-character "【1/10】" and the five-character "【1/9】" prefixes.
        assertNotEquals(first.substring(6), text(game.tvMeaning).substring(5));

        // Nine more answers finish the level. No tick is dismissed after the last one, because the
        // win dialog is read from there.
        for (int left = 9; left > 0; left--) {
            solveCurrent(game);
            if (left > 1) dismissTick();
        }
        // Solving level 3 sets index 3 and keeps index 0.
        assertEquals("100100000000000", config().getString("levels", ""));
        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(win.isShowing());
        // The next-level button closes the win dialog, and the game goes on to level 4, entries
        // 40–49.
        win.findViewById(R.id.iv_next_level).performClick();
        assertFalse(win.isShowing());
        await(() -> text(game.tvMeaning).startsWith("【1/10】"));
        assertEquals(4, game.level);
        assertShowsLevel(game, 4);
    }

    @Test
    public void lastLevelHasNoNextAndBackFinishes() throws InterruptedException {
        // Level 14 is the last of the 15 levels and plays entries 140–149.
        GameViewActivity game = startLevel(14);
        assertShowsLevel(game, 14);
        for (int left = 10; left > 0; left--) {
            solveCurrent(game);
            if (left > 1) dismissTick();
        }
        assertEquals('1', config().getString("levels", "").charAt(14));
        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        // With no level after it, the next button is GONE and only the back button remains, which
        // finishes the game.
        assertEquals(View.GONE, win.findViewById(R.id.iv_next_level).getVisibility());
        win.findViewById(R.id.iv_back).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void wrongAnswerTipsAndNext() throws InterruptedException {
        GameViewActivity game = startLevel(0);
        String answer = game.list.get(game.current).getWord();
        // four wrong characters: red boxes; tapping a filled box gives its character back
        List<SquareButton> wrong = new ArrayList<>();
        for (SquareButton b : game.btns) {
            // Picks the first four buttons whose character does not occur in the answer, so the
            // filled word cannot be right.
            if (wrong.size() < 4 && answer.indexOf(b.getText().charAt(0)) < 0) wrong.add(b);
        }
        for (SquareButton b : wrong) b.performClick();
        for (int i = 0; i < 4; i++) {
            assertEquals(text(wrong.get(i)), text(game.tvs[i]));
            assertEquals(R.drawable.chat_red_edit, shadowOf(game.tvs[i].getBackground()).getCreatedFromResId());
        }
        // A used button is INVISIBLE, which keeps its grid slot, until its box is cleared.
        assertEquals(View.INVISIBLE, wrong.get(1).getVisibility());
        game.tvs[1].performClick();
        assertEquals("", text(game.tvs[1]));
        assertEquals(View.VISIBLE, wrong.get(1).getVisibility());
        // Clearing one box returns every box to the normal background, not only the box that was
        // cleared.
        assertEquals(R.drawable.chat_edit, shadowOf(game.tvs[0].getBackground()).getCreatedFromResId());

        // next moves on and gives back the typed characters
        game.btnNext.performClick();
        for (SquareButton b : wrong) assertEquals(View.VISIBLE, b.getVisibility());
        // Skipping does not count as solved: the first number moves on to 2 while the total stays
        // 10, unlike the 1/9 after a right answer.
        assertTrue(text(game.tvMeaning).startsWith("【2/10】"));
        assertEquals("", text(game.tvs[0]));

        // each tip fills the next box with the right character until none are left
        answer = game.list.get(game.current).getWord();
        for (int i = 0; i < 3; i++) {
            assertTrue(game.btnTip.isEnabled());
            game.btnTip.performClick();
            assertEquals(String.valueOf(answer.charAt(i)), text(game.tvs[i]));
            // The tip count starts at 3 here and reads 2 − i after the i-th tip. The button
            // disables once three tips are used.
            assertEquals(String.valueOf(2 - i), text(game.tvTipCount));
        }
        assertFalse(game.btnTip.isEnabled());
        // The fourth character is typed by hand and completes the word, so tips and typing combine
        // in one answer.
        tap(game.btns, answer.substring(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dismissTick(); // its timer would otherwise close it during a later test
    }

    @Test
    public void tipTakesAShownButtonAndLoadingBlocksTipAndNext() throws InterruptedException {
        GameViewActivity game = startLevel(0);
        while (!game.list.get(game.current).getWord().equals("一心一意")) game.btnNext.performClick();
        // words holds the button characters in button order, so this index is the button holding
        // the last copy.
        int last = game.words.lastIndexOf("一");
        // Using the last copy and then the second character leaves the third box to the tip, which
        // can only take the other copy.
        game.btns[last].performClick();
        tap(game.btns, "心");
        game.btnTip.performClick();
        // A box's tag holds the index of the button that filled it. The tip must take the other,
        // still shown copy and hide it.
        assertNotEquals(last, game.tvs[2].getTag());
        assertEquals(View.INVISIBLE, game.btns[(Integer) game.tvs[2].getTag()].getVisibility());

        // This activity is only created, never started, and has no level extra. Tip and next start
        // disabled and turn on only after the load finishes.
        GameViewActivity loading = Robolectric.buildActivity(GameViewActivity.class).create().get();
        assertFalse(loading.btnTip.isEnabled() || loading.btnNext.isEnabled());
        await(() -> loading.btnTip.isEnabled() && loading.btnNext.isEnabled());
    }
}
