/*
 * Runs a timed idiom puzzle. A worker thread loads and shuffles the idiom list, then the handler
 * resets the clock and tips and builds a round. Each round shows the current idiom's meaning, four
 * empty answer slots, and shuffled character buttons taken from the answer and from the idiom 100
 * places further on. Tapping a button or the tip fills the first empty slot, and a full row goes
 * to verify, which on a match adds time and a tip and moves on, or else turns the slots red. A
 * timer thread counts second down once a second and posts updates to the handler, which shows a
 * timeout dialog at zero.
 */
package org.vv.idiomgame0;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.vv.game.data.DataLoader;
import org.vv.vo.Idiom;

public class TimeGameActivity extends AdActivity {

    /**
     * 提示次数
     */
    private static final int TIPS = 3;
    ImageView btnTip;
    TextView tvTipCount;
    ProgressBar pbTime;
    /**
     * Characters offered as buttons this round. Entry i is the text of btns[i], and that index is
     * the tag a filled slot carries.
     */
    ArrayList<String> words = new ArrayList<>();
    LinearLayout llWords;
    TextView tvMeaning;
    /**
     * Null whenever the clock is stopped. startTimer only builds a new one while it is null, so
     * starting twice cannot run two clocks.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * 游戏已经结束
     */
    private boolean isGameOver = false;
    /**
     * 已经填满
     */
    private static final int TEXT_FULL = 16;
    /**
     * 剩余时间
     */
    private int second = 60;
    /**
     * Length of a round in seconds, and also the cap on time earned by correct answers.
     */
    private static final int ALL_TIME = 60;
    /**
     * 已经对了几个
     */
    private int score = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        tvMeaning = findViewById(R.id.tv_meaning);
        llWords = findViewById(R.id.ll_words);
        tvs[0] = findViewById(R.id.tv0);
        tvs[1] = findViewById(R.id.tv1);
        tvs[2] = findViewById(R.id.tv2);
        tvs[3] = findViewById(R.id.tv3);
        btnTip = findViewById(R.id.btn_tip);
        tvTipCount = findViewById(R.id.tv_tip_count);
        pbTime = findViewById(R.id.progressBar1);
        // The bar's maximum is the starting second (60), so progress counts down from full.
        pbTime.setMax(second);
        // Reveals the right character for the first empty slot, hides a button showing it, and
        // tags the slot with that button's index so tapping the slot can restore it. Each use
        // costs one tip.
        btnTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getEmptyTextViewPosition();
                if (position != TEXT_FULL) {
                    // position is the slot index, so the answer's character at that same index
                    // belongs in it.
                    String cur = String.valueOf(list.get(current).getWord().charAt(position));
                    tvs[position].setText(cur);
                    tvs[position].setBackgroundResource(R.drawable.chat_green_edit);
                    // Finds the button showing that character so it can be hidden. If the
                    // character appears more than once, the last one still shown wins; the first
                    // match stands only when none is shown.
                    int index = -1;
                    for (int j = 0; j < words.size(); j++) {
                        if (cur.equals(words.get(j)) && (index == -1 || btns[j].getVisibility() == View.VISIBLE)) {
                            index = j;
                        }
                    }
                    btns[index].setVisibility(View.INVISIBLE);
                    // Copies the button's index tag so that tvClick can make the button visible
                    // again when this slot is cleared.
                    tvs[position].setTag(btns[index].getTag());
                    tipCount--;
                    tvTipCount.setText(String.valueOf(tipCount));
                    if (tipCount <= 0) {
                        btnTip.setEnabled(false);
                    }
                    // Filling the last slot with a tip checks the answer just as a button tap
                    // does.
                    if (getEmptyTextViewPosition() == TEXT_FULL) {
                        verify();
                    }
                }

            }
        });
        // Slots start empty, and a tap on a filled slot hands its character back.
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setText("");
            tvs[i].setOnClickListener(tvClick);
        }
        loadData();
    }

    /**
     * Tips left. Reset to TIPS on each load, raised by one per correct answer and lowered by each
     * tip use.
     */
    int tipCount = TIPS;
    /**
     * 从0开始
     */
    int current = 0;
    /**
     * 所有题目数据
     */
    ArrayList<Idiom> list = new ArrayList<>();

    /**
     * Scans left to right, so slots fill in order from the first gap. For example, with slots 0
     * and 2 filled it returns 1, and it returns TEXT_FULL when all four hold text.
     */
    private int getEmptyTextViewPosition() {
        for (int i = 0; i < tvs.length; i++) {
            if ("".equals(tvs[i].getText().toString())) {
                return i;
            }
        }
        return TEXT_FULL;
    }

    /**
     * The four answer slots. A filled slot's tag is the index of the button it came from, and null
     * means empty.
     */
    TextView[] tvs = new TextView[4];
    /**
     * Up to eight character buttons, rebuilt by showView, with positions matching words.
     */
    SquareButton[] btns = new SquareButton[8];

    /**
     * Created on the UI thread, so messages posted from the loader and timer threads are handled
     * there.
     */
    Handler handler = new Handler(new MyHandlerCallback());

    /**
     * 正在加载数据
     */
    private static final int LOAD_DATA_START = 4096;
    /**
     * 已经成功加载出数据了
     */
    private static final int LOAD_DATA_COMPLETE = 4097;
    private static final int LOAD_DATA_ERROR = 4098;
    /**
     * 时间更新
     */
    private static final int TIME_UPDATE = 4101;
    /**
     * 时间到了
     */
    private static final int TIME_OUT = 4102;

    /**
     * Applies worker-thread events on the UI thread. LOAD_DATA_START and any other code fall to
     * default and do nothing.
     */
    class MyHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_COMPLETE:
                    // A finished load starts a fresh game with full time, full tips and a new
                    // round. startTimer only creates a clock if none is running, as after a
                    // timeout stopped it.
                    isGameOver = false;
                    second = ALL_TIME;
                    tipCount = TIPS;
                    startTimer();
                    showView();
                    break;
                case TIME_UPDATE:
                    // The timer thread has already decremented second, so the bar shrinks one step
                    // per tick.
                    pbTime.setProgress(second);
                    break;
                case TIME_OUT:
                    // Setting isGameOver keeps onResume from restarting the clock while the
                    // timeout dialog is up.
                    isGameOver = true;
                    showTimeoutDialog();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Called from onCreate and from the timeout dialog's next-level button. It re-reads and
     * reshuffles the whole list but leaves current and score as they are.
     */
    private void loadData() {
        handler.sendEmptyMessage(LOAD_DATA_START);
        // The tip reads the list, so it waits for showView to enable it.
        btnTip.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads and shuffles on a worker thread, then swaps the shuffled list in whole.
                // The UI is only touched after LOAD_DATA_COMPLETE arrives on the handler.
                ArrayList<Idiom> shuffled = new DataLoader().readAll();
                Collections.shuffle(shuffled);
                list = shuffled;
                handler.sendEmptyMessage(LOAD_DATA_COMPLETE);
            }
        }).start();
    }

    /**
     * Builds one round for list[current]. The second idiom is 100 places ahead, wrapping past the
     * end: with 150 idioms and current 80, index 180 becomes 30. It then clears the slots,
     * rebuilds the button row with a staggered scale animation, and fades in the meaning.
     */
    private void showView() {
        words.clear();
        Idiom idiomAnswer = list.get(current);
        int index = current + 100;
        if (index > list.size() - 1) {
            index = index - list.size();
        }
        Idiom idiomKeyword = list.get(index);
        for (int i = 0; i < idiomAnswer.getWord().length(); i++) {
            words.add(String.valueOf(idiomAnswer.getWord().charAt(i)));
        }
        for (int i = 0; i < idiomKeyword.getWord().length(); i++) {
            words.add(String.valueOf(idiomKeyword.getWord().charAt(i)));
        }
        Collections.shuffle(words);
        // tipCount may have reached zero in an earlier round, so the button is enabled only while
        // tips remain.
        if (tipCount <= 0) {
            btnTip.setEnabled(false);
        } else {
            btnTip.setEnabled(true);
        }
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setText("");
            // Clearing tags matters because tvClick treats a non-null tag as a filled slot.
            tvs[i].setTag(null);
            tvs[i].setBackgroundResource(R.drawable.chat_edit);
        }
        tvTipCount.setText(String.valueOf(tipCount));
        // Old buttons are dropped, and btns entries are overwritten by index below.
        llWords.removeAllViewsInLayout();
        LinearLayout llWord0 = new LinearLayout(this);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_0_1);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation);
        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // Each button starts its scale animation 0.4 of the animation's duration after the
        // previous one.
        layoutAnimationController.setDelay(0.4f);
        llWord0.setLayoutAnimation(layoutAnimationController);
        llWord0.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < words.size(); i++) {
            btns[i] = new SquareButton(this);
            // Zero width with equal weight splits the row evenly among all buttons.
            btns[i].setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            btns[i].setText(words.get(i));
            // The tag is the button's index in words and btns, read back by both click handlers.
            btns[i].setTag(i);
            btns[i].setBackgroundResource(R.drawable.btn_style_two);
            btns[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text16));
            btns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves this button's character into the first empty slot and hides the
                    // button. A tap does nothing once the row is full.
                    int index = (int) v.getTag();
                    int position = getEmptyTextViewPosition();
                    if (TEXT_FULL != position) {
                        tvs[position].setText(words.get(index));
                        tvs[position].setTag(index);
                        v.setVisibility(View.INVISIBLE);
                        if (getEmptyTextViewPosition() == TEXT_FULL) {
                            verify();
                        }
                    }
                }
            });
            llWord0.addView(btns[i]);
        }
        llWords.addView(llWord0);

        tvMeaning.setText(list.get(current).getMeaning());
        tvMeaning.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_0_1));
    }

    /**
     * Tapping a filled slot empties it, shows its button again and resets every slot to the plain
     * background, clearing a red wrong-answer or green tip mark. Empty slots have a null tag and
     * are ignored.
     */
    View.OnClickListener tvClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                int index = (int) v.getTag();
                btns[index].setVisibility(View.VISIBLE);
                ((TextView) v).setText("");
                v.setTag(null);
                for (int i = 0; i < tvs.length; i++) {
                    tvs[i].setBackgroundResource(R.drawable.chat_edit);
                }
            }
        }
    };

    /**
     * Not cancelable, so the player must choose. Back finishes the activity, and next level
     * reloads data, which restarts the clock. The message gives the unsolved idiom's answer and
     * the score.
     */
    private void showTimeoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(this).inflate(R.layout.dlg_timeout, null);

        final ImageView iv_back = v.findViewById(R.id.iv_back);
        final ImageView iv_next_level = v.findViewById(R.id.iv_next_level);
        final TextView tv = v.findViewById(R.id.tv_message);
        tv.setText("答案：" + list.get(current).getWord() + "\n" + "完成" + score + "个成语，继续努力！");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        iv_next_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadData();
            }
        });
        dialog.setView(v);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);

        dialog.show();
    }

    /**
     * Joins the four slot texts in order and compares them with the current idiom's word.
     */
    private void verify() {
        Idiom idiom = list.get(current);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < tvs.length; i++) {
            result.append(tvs[i].getText().toString());
        }
        if (idiom.getWord().equals(result.toString())) {
            // A correct answer earns 6 seconds, capped at ALL_TIME. For example, 57 + 6 = 63
            // becomes 60.
            // The clock's timer thread also changes second, so both do it under this lock.
            synchronized (this) {
                second += 6;
                if (second >= ALL_TIME) {
                    second = ALL_TIME;
                }
            }
            score++;
            // The tip button and count label only pick up this new count in the next showView.
            tipCount++;
            //每答对一个，提示数量加1
            final ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.ic_right_big);
            // The check-mark dialog stays up for 1.5 s. Its dismissal advances current, wrapping
            // to 0 after the last idiom, and draws the next round.
            final Dialog dialog = new Dialog(this, R.style.theme_dialog);
            dialog.setContentView(image);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    current++;
                    if (current >= list.size()) {
                        current = 0;
                    }
                    showView();
                }
            });
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialog_anim);
            dialog.show();
            // A one-shot Timer closes the dialog after 1500 ms and then cancels itself so its
            // thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    timer.cancel();
                }
            }, 1500);
        } else {
            // A wrong answer only marks the slots red. The player clears slots by tapping them,
            // which also resets the colour.
            for (int i = 0; i < tvs.length; i++) {
                tvs[i].setBackgroundResource(R.drawable.chat_red_edit);
            }
        }
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled, closing with a slide-right
        // transition.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first tick comes 1 s after start, then one each second. Nothing happens if a clock
     * exists or the game is over, so a resume after a timeout does not restart it.
     */
    private void startTimer() {
        if (timer == null && !isGameOver) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    synchronized (TimeGameActivity.this) {
                        second--;
                    }
                    // On reaching zero the clock stops itself before posting TIME_OUT, so no
                    // further ticks follow.
                    if (second <= 0) {
                        stopTimer();
                        handler.sendEmptyMessage(TIME_OUT);
                    } else {
                        handler.sendEmptyMessage(TIME_UPDATE);
                    }
                }
            };
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * Nulling the field lets startTimer build a new Timer later, since a cancelled Timer cannot be
     * scheduled again.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The clock runs only while the activity is in front. onPause stops it, and resuming starts a
     * new one that keeps the remaining second.
     */
    @Override
    protected void onResume() {
        startTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }
}
