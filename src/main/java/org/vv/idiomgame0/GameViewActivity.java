/*
 * Runs one level of an idiom-building game. A background thread loads ten idioms for the chosen
 * level and shuffles both the idioms and their characters. The main thread then lays those
 * characters out as a 4 by 10 grid of buttons. The player fills four answer slots by tapping grid
 * buttons or by spending up to three tips, and the filled slots are checked against the current
 * idiom while its meaning is shown as the clue. Each slot's tag holds the index of the grid button
 * that filled it, which is also the index into the shuffled character list, so clearing a slot or
 * skipping the clue can bring that button back. Solved idioms are removed from the list; once it
 * is empty, the level is saved as complete and a dialog offers to go back or load the next level.
 */
package org.vv.idiomgame0;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.vv.business.Commons;
import org.vv.game.data.DataLoader;
import org.vv.vo.Idiom;

/**
 * 文字成语界面
 *
 */
public class GameViewActivity extends AdActivity {

    // 所有文字框都已填满时的返回标志
    private static final int TEXT_FULL = 16;

    // 提示数量
    private static final int TIPS = 3;

    // Handler各种动作
    private static final int LOAD_DATA_START = 0x1000;

    /**
     * The handler acts only on LOAD_DATA_COMPLETE; the start and error codes are received and do
     * nothing.
     */
    private static final int LOAD_DATA_COMPLETE = 0x1001;

    private static final int LOAD_DATA_ERROR = 0x1002;

    ImageView btnNext;

    ImageView btnTip;

    TextView tvMeaning;

    TextView tvTipCount;

    LinearLayout llWords;

    /**
     * Idioms of the current level in shuffled order; each solved idiom is removed, so the list
     * shrinks to zero as the level is won.
     */
    ArrayList<Idiom> list = new ArrayList<>();

    /**
     * Every character of this level's idioms, shuffled; entry i is shown on btns[i], and i is the
     * tag value that links a slot back to its button.
     */
    ArrayList<String> words = new ArrayList<>();

    int tipCount = TIPS;

    /**
     * Index into list of the idiom being asked; after a removal it can equal the list size, and
     * next() wraps it back to 0.
     */
    int current = 0;

    int level = 0;

    /**
     * The four answer slots; a slot counts as empty when its text is the empty string.
     */
    TextView[] tvs = new TextView[4];

    SquareButton[] btns = new SquareButton[40];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_view);
        Intent intent = this.getIntent();
        level = intent.getIntExtra("level", 0);
        tvMeaning = findViewById(R.id.tv_meaning);
        llWords = findViewById(R.id.ll_words);
        tvs[0] = findViewById(R.id.tv0);
        tvs[1] = findViewById(R.id.tv1);
        tvs[2] = findViewById(R.id.tv2);
        tvs[3] = findViewById(R.id.tv3);
        btnNext = findViewById(R.id.btn_next);
        btnTip = findViewById(R.id.btn_tip);
        tvTipCount = findViewById(R.id.tv_tip_count);

        btnTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fills the leftmost empty slot with the correct character for that position in
                // the current idiom.
                int index = getEmptyTextViewPosition();

                if (TEXT_FULL != index) {
                    String word = String.valueOf(list.get(current).getWord().charAt(index));
                    tvs[index].setText(word);
                    tvs[index].setBackgroundResource(R.drawable.chat_green_edit);
                    // 找到该字对应的按钮（最后一个匹配项）
                    int position = -1;
                    // Scans the whole list and keeps the last button still showing the same
                    // character, since a character can occur in several idioms; the first match
                    // stands only when none is shown.
                    for(int i = 0; i < words.size(); i++) {
                        if(word.equals(words.get(i)) && (position == -1 || btns[i].getVisibility() == View.VISIBLE)) {
                            position = i;
                        }
                    }
                    // Hiding the button and copying its tag into the slot makes a tip act like a
                    // tap on that button, so clearing the slot or pressing next restores the
                    // button.
                    btns[position].setVisibility(View.INVISIBLE);
                    tvs[index].setTag(btns[position].getTag());

                    tipCount--;
                    tvTipCount.setText(String.valueOf(tipCount));
                    // Once disabled, the tip button stays off for the rest of the level; only
                    // showView enables it again.
                    if (tipCount <= 0) {
                        btnTip.setEnabled(false);
                    }

                    // 验证值
                    if (TEXT_FULL == getEmptyTextViewPosition()) {
                        verify();
                    }

                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current idiom is skipped, not removed; next() wraps the index to 0 after the
                // last one.
                current++;

                // Each filled slot's tag names the grid button it came from, so those characters
                // return to the grid before next() empties the slots.
                for (int i = 0; i < tvs.length; i++) {
                    if (!"".equals(tvs[i].getText().toString())) {
                        int tag = (Integer) tvs[i].getTag();
                        btns[tag].setVisibility(View.VISIBLE);
                    }
                }

                next();
                btnNext.startAnimation(AnimationUtils.loadAnimation(GameViewActivity.this, R.anim.rotate_0_1));
            }
        });

        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setText("");
            tvs[i].setOnClickListener(tvClick);
        }

        loadData();

    }

    /**
     * Returns the index, 0 to 3, of the leftmost empty slot, or TEXT_FULL when all four hold text;
     * 16 lies outside that range, so it cannot be mistaken for a slot.
     */
    private int getEmptyTextViewPosition() {
        for (int i = 0; i < tvs.length; i++) {
            String text = tvs[i].getText().toString();

            if ("".equals(text)) {
                return i;
            }
        }
        return TEXT_FULL;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        handler.sendEmptyMessage(LOAD_DATA_START);
        // Tip and next read the idioms, so they wait for showView to enable them.
        btnTip.setEnabled(false);
        btnNext.setEnabled(false);

        // Fills list and words off the main thread; the UI reads them only after
        // LOAD_DATA_COMPLETE arrives through the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Each level takes ten consecutive idioms. Level 2 gives start 20 and end 30, so
                // it reads entries 20 to 29; readAll must therefore return at least 10 * (level +
                // 1) items.
                int start = 10 * level;
                int end = 10 * (level + 1);
                DataLoader loader = new DataLoader();
                ArrayList<Idiom> tmp = loader.readAll();

                // 读取本关成语
                while (start < end) {
                    // Appends without clearing; by the time the next level loads, verify has
                    // already removed every idiom of the previous level.
                    list.add(tmp.get(start));
                    start++;
                }

                comlist();

                handler.sendEmptyMessage(LOAD_DATA_COMPLETE);
            }
        }).start();

    }

    /**
     * Created while the activity is constructed, so handleMessage, and with it showView, run on
     * the main thread.
     */
    Handler handler = new Handler(new MyHandlerCallback());

    /**
     * Handler 的 handleMessage（）方法
     */
    class MyHandlerCallback implements Handler.Callback {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_START:
                    break;
                case LOAD_DATA_COMPLETE:
                    showView();
                    break;
                case LOAD_DATA_ERROR:
                    break;
            }
            return true;
        }
    }

    /**
     * 打乱本关成语，并生成打乱后的所有字
     */
    private void comlist() {
        // Shuffling the idioms sets the order of the clues; shuffling the flattened characters
        // separately keeps the grid from showing any idiom in order.
        Collections.shuffle(list);

        words.clear();
        for (int i = 0; i < list.size(); i++) {
            Idiom idiom = list.get(i);
            for (int a = 0; a < idiom.getWord().length(); a++) {
                words.add(String.valueOf(idiom.getWord().charAt(a)));
            }
        }
        Collections.shuffle(words);
    }

    /**
     * 显示
     */
    private void showView() {
        // Resets per-level state, because showView runs again after each next-level load.
        current = 0;
        tipCount = TIPS;
        btnTip.setEnabled(true);
        tvTipCount.setText(String.valueOf(tipCount));
        btnNext.setEnabled(true);

        // Removes the previous level's rows before the new grid is built.
        llWords.removeAllViewsInLayout();

        // Builds four rows of ten buttons with equal weight, reading words.get(0) through
        // words.get(39); this needs the ten idioms to give at least forty characters.
        for(int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout ll = new LinearLayout(this);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_0_1);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            controller.setDelay(0.4f);
            ll.setLayoutAnimation(controller);
            ll.setLayoutParams(params);

            for(int j = 0; j < 10; j++) {
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                btns[i * 10 + j] = new SquareButton(this);
                btns[i * 10 + j].setLayoutParams(rowParams);

                int index = i * 10 + j;
                btns[index].setText(words.get(index));
                // The tag is the button's own index; it is copied into a slot when the button is
                // used, so the slot can find both the button and its character later.
                btns[index].setTag(index);
                btns[index].setBackgroundResource(R.drawable.btn_style_two);
                btns[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text16));
                btns[index].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        int position = getEmptyTextViewPosition();
                        // A tap while all four slots are full does nothing; the player must clear
                        // a slot first.
                        if (TEXT_FULL == position) {
                            // 文字都填满了
                        } else {
                            tvs[position].setText(words.get(index));
                            tvs[position].setTag(index);
                            v.setVisibility(View.INVISIBLE);

                            // 来个验证
                            if (TEXT_FULL == getEmptyTextViewPosition()) {
                                verify();
                            }
                        }
                    }
                });
                ll.addView(btns[i * 10 + j]);
            }

            llWords.addView(ll);
        }

        // Shows the clue's position and the number of idioms left, for example 【1/10】 followed by
        // the meaning.
        tvMeaning.setText("【" + (current + 1) + "/" + list.size() + "】" + list.get(current).getMeaning());
        tvMeaning.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_0_1));
    }

    /**
     * Empties the slots without making their buttons visible again, so after a correct answer the
     * solved characters stay out of the grid; the next button restores buttons itself before
     * calling this.
     */
    private void next() {
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setText("");
            tvs[i].setTag(null);
            tvs[i].setBackgroundResource(R.drawable.chat_edit);
        }

        // Wraps after the last idiom, and also when a removal leaves current equal to the new
        // size.
        if (current >= list.size()) {
            current = 0;
        }

        tvMeaning.setText("【" + (current + 1) + "/" + list.size() + "】" + list.get(current).getMeaning());
        tvMeaning.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_0_1));
    }

    /**
     * 验证字符
     */
    private void verify() {
        // Compares the four slot texts, joined in order, with the current idiom's word.
        Idiom idiom = list.get(current);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tvs.length; i++) {
            sb.append(tvs[i].getText().toString());
        }

        // 答对了
        if (idiom.getWord().equals(sb.toString())) {
            // After the removal, current already points at the following idiom, which next() will
            // show.
            list.remove(current);

            if (list.size() == 0) {
                // 胜利了，下一关

                // level是当前关卡
                saveCompleteState();

                final AlertDialog dialog = new AlertDialog.Builder(GameViewActivity.this).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                View view = LayoutInflater.from(GameViewActivity.this).inflate(R.layout.dlg_win, null);
                ImageView ivBack = view.findViewById(R.id.iv_back);
                ImageView ivNextLevel = view.findViewById(R.id.iv_next_level);


                // Hides the next-level choice on the last level, so level is never raised past
                // LEVEL_COUNT - 1 here.
                if(level + 1 >= Commons.LEVEL_COUNT) {
                    ivNextLevel.setVisibility(View.GONE);
                }
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });

                ivNextLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        // The slots are cleared before loadData; list is empty at this point, so
                        // the new level's ten idioms become its only contents.
                        level++;
                        for (int i = 0; i < tvs.length; i++) {
                            tvs[i].setText("");
                            tvs[i].setTag(null);
                            tvs[i].setBackgroundResource(R.drawable.chat_edit);
                        }
                        loadData();
                    }
                });
                dialog.setView(view);

                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);//设置弹出位置
                window.setWindowAnimations(R.style.dialog_anim);/*添加动画*/
                dialog.show();

            } else {
                // Not the last idiom: a tick image appears as a dialog, and its dismiss listener
                // moves on to the next clue.
                final ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.ic_right_big);
                final Dialog dialog = new Dialog(this, R.style.theme_dialog);
                dialog.setContentView(img);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // With one idiom left, skipping would only show the same clue again, so
                        // the next button is disabled.
                        if (list.size() == 1) {
                            btnNext.setEnabled(false);
                        }
                        next();
                    }
                });

                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);//设置弹出位置
                window.setWindowAnimations(R.style.dialog_anim);/*添加动画*/
                dialog.show();

                // Closes the tick dialog after 1500 ms; the timer cancels itself after its single
                // run.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        t.cancel();
                    }
                }, 1500);

            }

        } else {
            // A wrong answer only turns every slot red; tapping a filled slot resets the colours.
            for (int i = 0; i < tvs.length; i++) {
                tvs[i].setBackgroundResource(R.drawable.chat_red_edit);
            }
        }
    }

    /**
     * 保存完成状态
     * 文件名：config
     * 键名：levels，每关一个字符
     * 情况分类：0 未完成
     *          1 已完成
     * int level 从0开始
     */
    private void saveCompleteState() {
        // The default has one '0' per level and is used when nothing is stored yet.
        StringBuilder sdefault = new StringBuilder();
        for (int i = 0, length = Commons.LEVEL_COUNT; i < length; i++) {
            sdefault.append("0");
        }
        SharedPreferences sharedPref = getSharedPreferences("config", Context.MODE_PRIVATE);
        String levels = sharedPref.getString("levels", sdefault.toString());

        // Pads a stored string that is shorter than LEVEL_COUNT with '0', so the replace below
        // stays in range.
        if(levels.length() < Commons.LEVEL_COUNT) {
            for(int i = 0, length = Commons.LEVEL_COUNT - levels.length(); i < length; i++) {
                levels += "0";
            }
        }

        StringBuilder completes = new StringBuilder();
        completes.append(levels);
        // Marks this level done at its zero-based position: with five levels and level 2, 00000
        // becomes 00100.
        completes.replace(level, level + 1, "1");

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("levels", completes.toString());
        editor.apply();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press and ends the activity with a slide-right transition;
        // repeated key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener tvClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only a slot filled from the grid or by a tip carries a tag; an empty slot ignores
            // taps.
            if (v.getTag() != null) {
                int index = (Integer) v.getTag();
                btns[index].setVisibility(View.VISIBLE);

                ((TextView) v).setText("");
                v.setTag(null);

                // Resets every slot's background, clearing the red marks from a failed check and
                // the green marks from tips.
                for (int j = 0; j < tvs.length; j++) {
                    tvs[j].setBackgroundResource(R.drawable.chat_edit);
                }
            }
        }
    };
}
