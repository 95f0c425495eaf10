/*
 * Runs an idiom puzzle in which idioms are loaded and shuffled on a worker thread, then a
 * main-thread handler deals a round. Each round draws six idioms at random and splits their
 * characters into a shuffled grid of three rows of eight buttons. Each tap adds a button to
 * selBtnIds, and at four selected buttons verify joins their text and compares it with the drawn
 * idioms. A match hides those buttons and appends the idiom's meaning, and once no button is
 * visible a dialog offers to leave or to deal again.
 */
package org.vv.idiomgame0;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.vv.game.data.DataLoader;
import org.vv.vo.Idiom;

public class RemoveCYActivity extends AdActivity {
    /**
     * Message codes for MyHandlerCallback; only LOAD_DATA_COMPLETE leads to any action there.
     */
    private static final int LOAD_DATA_START = 0x1000;
    private static final int LOAD_DATA_COMPLETE = 0x1001;
    private static final int LOAD_DATA_ERROR = 0x1002;
    /**
     * All idioms, replaced whole by the loader thread; it is empty until loading ends, which
     * onOptionsItemSelected checks.
     */
    ArrayList<Idiom> list = new ArrayList();
    /**
     * The six idioms drawn for the current round; verify matches candidates only against these.
     */
    ArrayList<Idiom> subList = new ArrayList<>();
    /**
     * Shuffled characters of subList; entry i becomes the label of button i.
     */
    ArrayList<String> words = new ArrayList<>();
    LinearLayout llWords;
    /**
     * Grid slots indexed row * 8 + column; each button's tag holds the same index.
     */
    SquareButton[] btns = new SquareButton[24];
    TextView tvCY;
    TextView tvMeaning;
    View.OnClickListener tvClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Indexes of selected buttons in tap order, which is also the order verify joins their
     * characters.
     */
    ArrayList<Integer> selBtnIds = new ArrayList<>();
    StringBuilder meanings = new StringBuilder();
    /**
     * Created while the activity is constructed on the main thread, so the callback runs there and
     * may touch views.
     */
    Handler handler = new Handler(new MyHandlerCallback());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_cy);

        llWords = findViewById(R.id.ll_line);
        tvCY = findViewById(R.id.tv_cy);
        tvMeaning = findViewById(R.id.tv_meaning);
        // Runs after the views are found, because the completion message leads to showView, which
        // fills llWords and tvMeaning.
        loadData();
    }

    private void loadData() {
        handler.sendEmptyMessage(LOAD_DATA_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoader dl = new DataLoader();
                // The list is shuffled on the worker thread and then replaced in whole, so the
                // full shuffled list is in place before any draw.
                ArrayList<Idiom> shuffled = dl.readAll();
                // 打乱成语数据
                Collections.shuffle(shuffled);
                list = shuffled;
                // Posting to the handler moves showView onto the main thread; calling it from this
                // thread would touch views off the UI thread.
                handler.sendEmptyMessage(LOAD_DATA_COMPLETE);
            }
        }).start();
    }

    /**
     * 显示视图
     */
    private void showView() {
        // Meanings, characters, the drawn idioms and any selection are reset so each round starts
        // from only its own six idioms.
        meanings = new StringBuilder();
        selBtnIds.clear();
        words.clear();
        subList.clear();
        for (int i = 0; i < 6; i++) {
            // Each draw is independent, so one idiom may be drawn twice; nextInt needs a positive
            // bound, so list must not be empty here.
            Idiom idiom = list.get(new Random().nextInt(list.size()));
            subList.add(idiom);
            for (int j = 0; j < idiom.getWord().length(); j++) {
                words.add(String.valueOf(idiom.getWord().charAt(j)));
            }
        }
        // 打乱词组
        Collections.shuffle(words);

        tvMeaning.setText("");
        // Drops the previous round's rows before three new ones are added.
        llWords.removeAllViewsInLayout();
        for (int i = 0; i < 3; i++) {
            LinearLayout wordLL = new LinearLayout(this);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_0_1);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            // 设置渐显开始位置
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            // 设置每个布局元素的渐显时间间隔
            controller.setDelay(0.4f);
            // 为LinearLayout设置子元素渐显效果
            wordLL.setLayoutAnimation(controller);
            LinearLayout.LayoutParams wordLLLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wordLL.setLayoutParams(wordLLLP);

            for (int j = 0; j < 8; j++) {
                // Example: row 1, column 3 gives index 1 * 8 + 3 = 11.
                int index = i * 8 + j;
                btns[index] = new SquareButton(this);

                // Zero width with weight 1 splits each row into eight equal columns, and
                // SquareButton then makes each one as tall as it is wide.
                LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                btns[index].setLayoutParams(btnLP);
                // Reads words 0 to 23, so the six idioms must supply at least 24 characters; six
                // four-character idioms give exactly 24.
                btns[index].setText(words.get(index));
                btns[index].setTag(index);
                btns[index].setBackgroundResource(R.drawable.btn_style_two);
                btns[index].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text16));
                btns[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = (Integer) view.getTag();
                        if (!selBtnIds.contains(i)) { // 如果集合中还没有保存该按钮id
                            selBtnIds.add(i); // 保存该id
                            view.setBackgroundResource(R.drawable.btn_style_zero);
                        } else { // 集合中有该按钮id，那么就要去掉该id并恢复按钮样式
                            // Tapping an already selected button clears the whole selection, not
                            // only that button.
                            for (int j = 0; j < selBtnIds.size(); j++) {
                                btns[selBtnIds.get(j)].setBackgroundResource(R.drawable.btn_style_two);
                            }
                            selBtnIds.clear();
                        }

                        // With exactly four selected, the candidate is checked and verify clears
                        // selBtnIds either way.
                        if (selBtnIds.size() == 4) {// 如果集合中有4个按钮id，那么进行校验成语
                            verify();
                        }
                    }
                });

                wordLL.addView(btns[index]);
            }
            llWords.addView(wordLL);
        }
    }

    /**
     * 将集合中的id对应的4个按钮，组成成语
     */
    private void verify() {
        // Characters join in tap order: buttons showing A, B, C, D tapped in that order give
        // "ABCD", while tapping them in reverse gives "DCBA".
        String cy = "";
        for (int i = 0; i < selBtnIds.size(); i++) {
            String txt = btns[selBtnIds.get(i)].getText().toString();
            cy = cy + txt;
        }

        boolean isRightCy = false;
        Idiom idiom = null;
        // The first drawn idiom whose text equals the candidate is taken; idiom is used below only
        // when a match was found.
        for (int i = 0; i < subList.size(); i++) {
            idiom = subList.get(i);
            if (idiom.getWord().equals(cy)) {
                isRightCy = true;
                break;
            }
        }

        if (isRightCy) {
            for (int i = 0; i < selBtnIds.size(); i++) {
                // INVISIBLE keeps each button's space, so the remaining buttons stay in their grid
                // positions.
                btns[selBtnIds.get(i)].setVisibility(View.INVISIBLE);
            }

            meanings.append("【" + idiom.getWord() + "】" + idiom.getMeaning()).append("\n");
            tvMeaning.setText(meanings.toString());
            selBtnIds.clear();
        } else {
            // A wrong guess restores the unselected style on all four buttons.
            for (int i = 0; i < selBtnIds.size(); i++) {
                btns[selBtnIds.get(i)].setBackgroundResource(R.drawable.btn_style_two);
            }
            selBtnIds.clear();
        }

        // 检测按钮是否全部消失，如果是，弹出新视图
        boolean isGoNextLevel = true;
        // Buttons are hidden only by correct matches, so no visible button left means every drawn
        // idiom was found.
        for (int i = 0; i < btns.length; i++) {
            if (btns[i].getVisibility() == View.VISIBLE) { // 有按钮还显示，说明还有成语没有校验
                isGoNextLevel = false;
                break;
            }
        }
        if (isGoNextLevel) {
            AlertDialog gameOverDialog = new AlertDialog.Builder(RemoveCYActivity.this).create();
            // The dialog cannot be dismissed by back or outside taps, so the player must choose
            // one of its two buttons.
            gameOverDialog.setCancelable(false);
            gameOverDialog.setCanceledOnTouchOutside(false);

            View v = LayoutInflater.from(RemoveCYActivity.this).inflate(R.layout.dlg_win, null);
            ImageView ivBack = v.findViewById(R.id.iv_back);
            ImageView ivNext = v.findViewById(R.id.iv_next_level);

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameOverDialog.dismiss();
                    RemoveCYActivity.this.finish();
                }
            });
            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameOverDialog.dismiss();
                    // Deals a fresh round from the same loaded list.
                    showView();
                }
            });

            gameOverDialog.setView(v);
            Window window = gameOverDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialog_anim);
            gameOverDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remove_cy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        // A round is dealt only once the idioms are loaded.
        if (id == R.id.action_next && !list.isEmpty()) {
            showView();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the activity with a slide-out animation;
        // overridePendingTransition is applied right after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Only the completion message deals a round; the other codes are accepted and ignored.
            switch (message.what) {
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
}
