/*
 * Splash screen that waits 500 ms and then either asks the user to agree to the user protocol or,
 * once agreed, goes on to the ad step. The agreement is stored as agreeProtocol in the config
 * preferences, so the dialog shows only until the user agrees. requestAD either waits two seconds
 * or hands container to SplashAD, whose listener callbacks below decide when to leave. jump and
 * jumpDelayed both open MainActivity and finish this screen with a slide-left transition.
 */
package org.vv.idiomgame0;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.thjhsoft.protocal.UserAgreeFirstDialog;
import com.thjhsoft.protocal.UserProtocolActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WelcomeActivity extends AppCompatActivity implements SplashADListener {

    private static final String TAG = "WelcomeActivity";
    ViewGroup container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        container = findViewById(R.id.v_welcome);
        new Handler().postDelayed(()->{
            SharedPreferences sharedPreferences=getSharedPreferences("config",MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("agreeProtocol",false)) {
                showPrivacyProtocolDialog();
            } else {
                requestAD();
            }
        },500);
    }

    private void showPrivacyProtocolDialog() {
        UserAgreeFirstDialog dialog = UserAgreeFirstDialog.newInstance(getString(R.string.app_name),false,false,false);
        // agree records consent and continues to the ad step, and refuse closes the splash.
        // showAgreement and showSafe open the protocol screen with isAgreement true or false.
        dialog.setListener(new UserAgreeFirstDialog.IListener() {
            @Override
            public void agree() {
                SharedPreferences sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("agreeProtocol",true);
                // apply updates the in-memory preferences at once, so requestAD can run right
                // away.
                editor.apply();
                requestAD();
            }

            @Override
            public void refuse() {
                finish();
            }

            @Override
            public void showAgreement() {
                Intent intent = new Intent(WelcomeActivity.this, UserProtocolActivity.class);
                intent.putExtra("isAgreement",true);
                startActivity(intent);
            }

            @Override
            public void showSafe() {
                Intent intent = new Intent(WelcomeActivity.this, UserProtocolActivity.class);
                intent.putExtra("isAgreement",false);
                startActivity(intent);
            }
        });
        dialog.setCancelable(false);
        // The 500 ms delay can end after the user has left, once the state is saved; the dialog is
        // then added anyway and shows when the splash is back in front.
        getSupportFragmentManager().beginTransaction().add(dialog,"agreement").commitAllowingStateLoss();
    }

    private void requestAD() {
        // Before a cutoff time it skips the ad and jumps after two seconds. After the cutoff it
        // asks SplashAD to fetch and show an ad in container, which then reports back through the
        // listener methods.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date startDate = simpleDateFormat.parse("2019-12-10 10:41:02");
            Calendar calendar= Calendar.getInstance();
            calendar.setTime(startDate);
            // Calendar.HOUR adds hours, so the cutoff is 100 hours after the parsed time.
            calendar.add(Calendar.HOUR,100);
            Date opDate = calendar.getTime();
            if (Calendar.getInstance().getTime().before(opDate)) {
                jumpDelayed();
            } else {
                SplashAD splashAD = new SplashAD(this, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
                splashAD.fetchAndShowIn(container);
            }
        } catch(ParseException e) {

        }
    }

    /**
     * Used when no ad is shown, so the splash stays visible for two seconds before MainActivity
     * opens.
     */
    private void jumpDelayed() {
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        },2000);
    }

    /**
     * Switches immediately, without the two-second wait.
     */
    private void jump() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
    }

    public boolean canJump = false;
    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            jump();
        }
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (and home, when delivered) are consumed so the splash can't be left by key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onADDismissed() {
        jump();
    }

    @Override
    public void onNoAD(AdError adError) {
        // A failed fetch is logged with its code and message, then falls back to the two-second
        // jump.
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        jumpDelayed();
    }

    /**
     * The remaining listener callbacks need no action here.
     */
    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADExposure() {

    }
}
