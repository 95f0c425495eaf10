/*
 * Replacement for the consent library's first-run dialog (that library is served by no registry).
 * Shows the app name, a request for consent, links to the user agreement and the privacy policy
 * (they stay on the dialog) and the buttons 同意 and 不同意, which close it.
 */
package com.thjhsoft.protocal;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class UserAgreeFirstDialog extends DialogFragment {

    public interface IListener {
        void agree();

        void refuse();

        void showAgreement();

        void showSafe();
    }

    private IListener listener;

    /**
     * The three flags are display options of the original library; this replacement has none and
     * keeps them only in the arguments.
     */
    public static UserAgreeFirstDialog newInstance(String appName, boolean option1, boolean option2, boolean option3) {
        UserAgreeFirstDialog dialog = new UserAgreeFirstDialog();
        Bundle args = new Bundle();
        args.putString("appName", appName);
        args.putBooleanArray("options", new boolean[]{option1, option2, option3});
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        root.setBackgroundColor(Color.WHITE);

        TextView title = text(requireArguments().getString("appName"), 20, Color.BLACK);
        TextView message = text("请阅读并同意《用户协议》和《隐私政策》后使用本应用。", 15, Color.DKGRAY);
        TextView agreement = text("《用户协议》", 15, Color.BLUE);
        TextView safe = text("《隐私政策》", 15, Color.BLUE);
        agreement.setOnClickListener(v -> listener.showAgreement());
        safe.setOnClickListener(v -> listener.showSafe());

        Button agree = new Button(getContext());
        agree.setText("同意");
        agree.setOnClickListener(v -> {
            dismiss();
            listener.agree();
        });
        Button refuse = new Button(getContext());
        refuse.setText("不同意");
        refuse.setOnClickListener(v -> {
            dismiss();
            listener.refuse();
        });

        root.addView(title);
        root.addView(message);
        root.addView(agreement);
        root.addView(safe);
        root.addView(agree);
        root.addView(refuse);
        return root;
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        return tv;
    }
}
