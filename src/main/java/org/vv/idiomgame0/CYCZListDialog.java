/*
 * Shows a list of "@"-separated strings, one row per entry, with only the text before the first
 * "@" visible. Tapping a row re-splits that entry and opens an alert titled with field 0, whose
 * body is fields 2 and 3 joined and rendered as HTML. The two text buttons report to the ICallback
 * passed to the constructor, then close this dialog.
 */
package org.vv.idiomgame0;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class CYCZListDialog extends Dialog {
	ListView lv;
	TextView tvFinish, tvGo;
	String[] cys;
	private ICallback callback;

	public CYCZListDialog(Context context, int theme, String[] cys,
			ICallback callback) {
		super(context, theme);
		setContentView(R.layout.dlg_cycz_list);
		this.callback = callback;
		this.cys = cys;

		lv = findViewById(R.id.lv);
		tvGo = findViewById(R.id.tv_go);
		tvFinish = findViewById(R.id.tv_finish);

		tvFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it acts while this dialog is still showing.
				callback.finish();
				dismiss();
			}
		});
		tvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.go();
				dismiss();
			}
		});

		// Each row shows the part before the first "@": "a@b@c@d" appears as "a", and an entry
		// with no "@" appears whole.
		String[] tmp = new String[this.cys.length];
		for (int i = 0; i < this.cys.length; i++) {
			tmp[i] = this.cys[i].split("@")[0];
		}
		lv.setAdapter(new ArrayAdapter<>(getContext(),
				android.R.layout.simple_list_item_1, tmp));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Splits again on tap instead of keeping the parts. showCyDetails reads indexes 0,
				// 2 and 3, so an entry with fewer than four fields throws an index exception.
				String[] items = CYCZListDialog.this.cys[position].split("@");
				showCyDetails(items);
			}
		});
	}

	private void showCyDetails(String[] items) {
		AlertDialog dlg = new AlertDialog.Builder(getContext()).setTitle(items[0])
				.setMessage(Html.fromHtml(items[2] + items[3]))
				.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// With back-key cancel and outside touch both off, the "返回" button is the only way to
		// close the alert.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		final Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_anim);
		dlg.show();
	}

	public interface ICallback {
		public void finish();

		public void go();
	}

}
