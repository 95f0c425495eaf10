/*
 * Main menu. bindButton makes each of the four buttons start one screen with a custom transition.
 * A checkbox drives the practice reminder through NotificationUtils.setReminder, and each change
 * is both saved and applied at once.
 */
package org.vv.idiomgame0;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import org.vv.notification.NotificationUtils;

/**
 * 主菜单：关卡模式、计时模式、消除模式、信息，以及练习提醒开关
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindButton(R.id.btn_catelog, CatelogActivity.class);
        bindButton(R.id.btn_time, TimeGameActivity.class);
        bindButton(R.id.btn_remove, RemoveCYActivity.class);
        bindButton(R.id.btn_info, InfoMenuActivity.class);

        // 提醒开关的状态保存在 config 中（默认打开）；每次启动按保存的状态重设提醒，三天未练习才提醒
        final SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        CheckBox cbReminder = findViewById(R.id.cb_reminder);
        cbReminder.setChecked(sharedPreferences.getBoolean("reminder", true));
        NotificationUtils.setReminder(this, cbReminder.isChecked());
        cbReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes in the background. The saved value is what the next creation of
                // this screen restores into the checkbox.
                sharedPreferences.edit().putBoolean("reminder", isChecked).apply();
                NotificationUtils.setReminder(MainActivity.this, isChecked);
            }
        });
    }

    private void bindButton(int id, final Class<?> target) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, target));
                // This call must follow startActivity to take effect, because it sets the enter
                // and exit animations for that one switch.
                overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
            }
        });
    }
}
