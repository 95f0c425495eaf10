/*
 * Shows one page of levels as a grid of numbered buttons, each with a completion mark. newInstance
 * stores the level indexes in the argument bundle; onCreate reads them back, sizes levelsComplete
 * and fills it from the "levels" string in the "config" preferences, which holds one character per
 * level. onResume reloads that string and refreshes the grid, so completions made elsewhere appear
 * on return. Tapping a button starts GameViewActivity with the zero-based level index.
 */
package org.vv.idiomgame0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.vv.business.Commons;

public class CatelogFragment extends Fragment {
	GridView gvCatelog;
	MyAdapter adapter;
	int[] levels;
	int[] levelsComplete;

	/**
	 * Passing the levels through arguments rather than a field lets a fragment rebuilt by the
	 * framework still find them.
	 */
	public static CatelogFragment newInstance(int[] levels) {
		CatelogFragment f = new CatelogFragment();
		Bundle b = new Bundle();
		b.putIntArray("levels", levels);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			levels = args.getIntArray("levels");
		}
		// If the arguments are missing, levels stays null and this line throws.
		levelsComplete = new int[levels.length];
		loadCompleteState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_catelog, container,
				false);
		gvCatelog = view.findViewById(R.id.gv_catelog);
		adapter = new MyAdapter(getActivity());
		gvCatelog.setAdapter(adapter);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("MyFragment", "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("MyFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d("MyFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("MyFragment", "onResume");
		// The adapter already exists here, because onCreateView runs before onResume.
		loadCompleteState();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("MyFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("MyFragment", "onStop");
		super.onStop();
	}
	

	@Override
	public void onDestroyView() {
		Log.d("MyFragment", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("MyFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("MyFragment", "onDetach");
		super.onDetach();
	}
	
	/** 装载关卡完成情况 */
	private void loadCompleteState() {
		// key:levels
		StringBuilder sb = new StringBuilder();
		// The default is one "0" for each of the LEVEL_COUNT levels.
		for (int i = 0; i < Commons.LEVEL_COUNT; i++) {
			sb.append("0");
		}
		String levelsStr = getActivity().getSharedPreferences("config", 0)
				.getString("levels", sb.toString());
		// Pads a shorter saved string with "0" and writes it back with commit, which saves
		// synchronously. A 40-character string with LEVEL_COUNT 50 gets 10 zeros. A longer string
		// is left as it is.
		if (levelsStr.length() < Commons.LEVEL_COUNT) {// 保存的关卡完成情况长度有变，如增加了关卡总数
			sb = new StringBuilder(levelsStr);
			for (int i = 0; i < (Commons.LEVEL_COUNT - levelsStr.length()); i++) {
				sb.append("0");
			}
			SharedPreferences.Editor et = getActivity().getSharedPreferences(
					"config", 0).edit();
			et.putString("levels", sb.toString());
			et.commit();
			levelsStr = sb.toString();
		}
		Log.d("",levelsStr);
		// Each level index selects its own character, which is parsed as a digit. A non-digit
		// character throws NumberFormatException.
		for (int i = 0; i < levels.length; i++) {
			levelsComplete[i] = Integer
					.valueOf(String.valueOf(levelsStr.charAt(levels[i])));
		}
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MyAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return levels.length;
		}

		@Override
		public Object getItem(int position) {
			return levelsComplete[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled cell and its ViewHolder from the tag, so the child views are
			// looked up only once per inflated cell.
			View view = null;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.gv_item, parent, false);
				holder.btnLevel = view
						.findViewById(R.id.btn_level);
				holder.ivComplete = view
						.findViewById(R.id.iv_complete);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.btnLevel.setText(levels[position] + 1 + ""); // 第一关为1，而不是0!
			// Only the value 1 shows the mark. The else branch must hide it, or a recycled cell
			// would keep its old mark.
			if (levelsComplete[position] == 1) {
				holder.ivComplete.setVisibility(View.VISIBLE);
			} else {
				holder.ivComplete.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind, so a recycled button opens the level at its
			// current position.
			holder.btnLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							GameViewActivity.class);
					i.putExtra("level", levels[position]);
					startActivity(i);
					getActivity()
							.overridePendingTransition(
									R.anim.view_move_left_show,
									R.anim.view_move_left_hide);
				}
			});
			return view;
		}
	}
	/**
	 * Holds the cell's views and is attached to the cell through its tag.
	 */
	static class ViewHolder {
		SquareButton btnLevel;
		ImageView ivComplete;
	}
}
