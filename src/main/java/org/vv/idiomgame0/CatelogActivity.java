/*
 * Shows the level pages in a ViewPager over a background image wider than the screen, and shifts
 * that image as pages are swiped. loadBackImage scales the bitmap to the screen height and sets
 * the shared fields scale, offset and offsetScale. The page listener rebuilds the matrix from
 * those fields on every scroll event. MyAdapter splits Commons.LEVEL_COUNT into pages of
 * Commons.EVERY_PAGE_COUNT and gives each page a CatelogFragment holding its level indexes.
 */
package org.vv.idiomgame0;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.vv.business.Commons;

public class CatelogActivity extends AdActivity {
	ImageView ivBG;
	ViewPager viewPager;
	MyAdapter adapter;
	int count = 4;// 背景图分页数
	int offset = 0;// 背景图分页偏移
	float offsetScale = 0f;// 背景图分页偏移比率
	Matrix matrix = new Matrix();
	float scale;

	private void loadBackImage() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// 加载背景图
		Bitmap backImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_bg);
		ivBG.setImageBitmap(backImage);
		int bw = backImage.getWidth();
		int bh = backImage.getHeight();
		// The scale fits the image height to the screen: a 1920 px screen and a 960 px bitmap give
		// 2.0.
		scale = (float) screenHeight / (float) bh;
		matrix.setScale(scale, scale, 0f, 0f);
		// Splits the overhang into per-page steps using the fixed count field, not the adapter's
		// page count. For example, 1000 px scaled by 2 is 2000 px; minus a 1080 px screen is 920,
		// and 920 / 4 gives 230 px per page.
		offset = ((int) (bw * scale) - screenWidth) / count;
		// Converts swipe pixels into background pixels: 230 / 1080 is about 0.213.
		offsetScale = (float) offset / (float) screenWidth;
		ivBG.setImageMatrix(matrix);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catelog);
		if (getPackageName().equals("org.vv.idiomgame0")) {

		} else {
			return;
		}
		ivBG = findViewById(R.id.iv_bg);
		loadBackImage();

		viewPager = findViewById(R.id.pager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// position is the left page of the swipe. At position 1 with 540 px dragged, x =
				// -(0.213 * 540) - 230, about -345. A full 1080 px drag reaches -460, which is
				// exactly where page 2 starts (-230 * 2), so the image does not jump.
				float offsetX = -(offsetScale * positionOffsetPixels);
				// setScale resets the matrix, so translations from earlier scroll events do not
				// pile up.
				matrix.setScale(scale, scale, 0f, 0f);
				matrix.postTranslate(offsetX - offset * position, 0);
				ivBG.setImageMatrix(matrix);
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
		adapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(
            MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The zero repeat count makes a held back key close the screen only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();// 既是点击返回键关闭，并不保存数据
			overridePendingTransition(R.anim.view_move_right_show,
                    R.anim.view_move_right_hide);
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added gives an empty options menu.
		return true;
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Rounds the page count up: 50 levels at 12 per page gives 4 full pages plus 1.
			if ((Commons.LEVEL_COUNT % Commons.EVERY_PAGE_COUNT) == 0) {
				return Commons.LEVEL_COUNT / Commons.EVERY_PAGE_COUNT;
			} else {
				return Commons.LEVEL_COUNT / Commons.EVERY_PAGE_COUNT + 1;
			}
		}

		@Override
		public Fragment getItem(int position) {
			int[] levels = null;
			// A page is full when its end stays within LEVEL_COUNT. Level indexes are zero-based
			// and consecutive: page 1 at 12 per page holds 12 to 23.
			if ((position + 1) * Commons.EVERY_PAGE_COUNT <= Commons.LEVEL_COUNT) {
				levels = new int[Commons.EVERY_PAGE_COUNT];
				for (int i = 0; i < levels.length; i++) {
					levels[i] = position * Commons.EVERY_PAGE_COUNT + i;
				}
			} else {
				// Only reached on the last page, and only when the division leaves a remainder:
				// with 50 and 12, page 4 holds 50 % 12 = 2 levels, indexes 48 and 49.
				int lastPageCount = Commons.LEVEL_COUNT
						% Commons.EVERY_PAGE_COUNT;
				levels = new int[lastPageCount];
				for (int i = 0; i < lastPageCount; i++) {
					levels[i] = position * Commons.EVERY_PAGE_COUNT + i;
				}
			}
			return CatelogFragment.newInstance(levels);
		}
	}

}
