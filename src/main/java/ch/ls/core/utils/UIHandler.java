package ch.ls.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.utilities.EditTextHandler;

/**
 * Static helpers for screen sizes, edit text checks and click debouncing. The click state is
 * static, so every caller in the process shares it.
 */
public class UIHandler {
	
	private static final String TAG = UIHandler.class.getSimpleName();
	private static final int TIME_BETWEEN_CLICKS = 500;
	private static long mLastClickTime = 0;
	/**
	 * When true, isDoubleClick always returns false and leaves the last click time unchanged.
	 */
	public static boolean mIsDoubleclickDisabled = false;

	public static enum CheckType {
		EMAIL,NOT_EMPTY,FLOAT_VALUE
	}

	public static float getWindowHeightPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static float getWindowHeightDP(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (dm.heightPixels / dm.density);
	}

	public static float getWindowWidthPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * It sets all the {@link EditText}s that are inside of the {@code view}
	 * object to be enabled.
	 * 
	 * @param view
	 *            A {@link View} object that will be searched for
	 *            {@link EditText}s.
	 * @return Always {@code null}.
	 */
	@Nullable
	public static EditText enableAllEditTexts(@Nullable View view) {
		EditText invalid = null;
		if (view instanceof ViewGroup) {
			ViewGroup v = (ViewGroup) view;
			for (int i = 0; i < v.getChildCount(); i++) {
				View child = v.getChildAt(i);
				if (child instanceof EditText) {
					child.setEnabled(true);
				} else if (child instanceof ViewGroup) {
					invalid = enableAllEditTexts(child);
					if (invalid != null) {
						return invalid;
					}
				}
			}
		}
		return invalid;
	}
	
	

	/**
	 * Places the cursor of the {@link EditText} at the end of its text.
	 * 
	 * @param editText
	 *            {@link EditText} to be modified.
	 */
	public static void placeCursorAtTheEnd(final EditText editText) {
		
		// The selection is posted so it runs after anything already queued on the view, such as
		// pending text or layout changes.
		editText.post(new Runnable() {

			@Override
			public void run() {
				editText.setSelection(editText.getText().toString().length());
			}
		});
	}

	/**
	 * It checks if the text inside of the {@link EditText} is correct.
	 * 
	 * @param editText
	 *            That will be checked.
	 * @param checks
	 *            The array of the types of checks that will be done on the edit
	 *            text value.
	 */
	public static void setupErrorIfNecessary(@NonNull EditText editText, @NonNull CheckType... checks) {
		// Checks run in this fixed order and only the first failing one sets an error. For
		// example, an empty field checked for NOT_EMPTY and EMAIL shows only the empty message. An
		// empty checks array always restores the normal look.
		if (checksContain(checks, CheckType.NOT_EMPTY)
				&& StringHandler.isEmptyString(editText.getText().toString())) {
			EditTextHandler.setError(editText,
					R.string.edit_text_error_field_must_not_be_empty);
		} else if (checksContain(checks, CheckType.EMAIL)
				&& !StringHandler.isValidEmail(editText.getText().toString())) {
			EditTextHandler.setError(editText,
					R.string.edit_text_error_not_a_valid_email);
		} else if (checksContain(checks, CheckType.FLOAT_VALUE)
				&& !StringHandler.isValidFloat(editText.getText().toString())) {
			EditTextHandler.setError(editText,
					R.string.edit_text_error_not_a_valid_float);
		} else {
			EditTextHandler.setNormal(editText);
		}
	}

	/**
	 * It handles the focus change event on {@link EditText}: on focus the
	 * normal look is restored, on focus loss the value is checked.
	 * 
	 * @param editText
	 *            The {@link EditText} whose focus changed, may be null.
	 * @param hasFocus
	 *            Whether the {@link EditText} gained the focus.
	 * @param checks
	 *            The array of the types of checks that will be done on the edit
	 *            text value.
	 */
	public static void modifyEditTextOnFocusChanged(@Nullable EditText editText,
			boolean hasFocus, @NonNull CheckType[] checks) {
		if (editText != null) {
			if (hasFocus) {
				EditTextHandler.setNormal(editText);
			} else {
				UIHandler.setupErrorIfNecessary(editText, checks);
			}
		}
	}

	private static boolean checksContain(@NonNull CheckType[] checks,
			@NonNull CheckType toCheck) {
		boolean contains = false;
		// Duplicates in checks make no difference.
		for (CheckType type : checks) {
			if (type == toCheck) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public static float getWindowWidthDP(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (dm.widthPixels / dm.density);
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the pixels per dp, so at 480 dpi 300 px gives 100 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static boolean isTablet(Context ctx) {

		// Both the large and extra large size classes count as tablets.
		return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

	}

	public static int getListViewSelectionDistanceFromTop(Context ctx) {
		// For example, a 1920 px high window gives 640.
		return (int) (getWindowHeightPixels(ctx) / 3);
	}

	public static boolean isDoubleClick(){
		boolean isDoubleClick = false;
		if(!mIsDoubleclickDisabled){
			// The timer is reset only by a click accepted as single. Rapid repeated clicks are
			// therefore rejected until 500 ms have passed since the last accepted one.
			// elapsedRealtime is unaffected by wall clock changes.
			isDoubleClick = SystemClock.elapsedRealtime() - mLastClickTime < UIHandler.TIME_BETWEEN_CLICKS;
			if(!isDoubleClick){
				mLastClickTime = SystemClock.elapsedRealtime();
			}
		}
		return isDoubleClick;
	}

	public static float getSwipeButtonsWidth(Resources res, int buttonsCount) {
		// The width is truncated to whole pixels before multiplying, so 2 buttons of 80.6 px give
		// 160.
		int buttonWidth = (int) res.getDimension(R.dimen.drawer_width);
		return buttonsCount * buttonWidth;
	}

	/**
	 * Returns the window width minus the button widths and, on tablets, the tablet drawer width,
	 * truncated to int. For example, 1080 - 2 * 200 - 0 = 680.
	 */
	public static float getTwoButtonSwipeOffset(Activity activity, int howManyButtons) {
		int widowWidth;
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		widowWidth = size.x;
		Resources res = activity.getResources();
		float buttonWidth = UIHandler.getSwipeButtonsWidth(res, 1);
		int drawerWidth = 0;
		if (UIHandler.isTablet(activity)) {
			drawerWidth = (int) res.getDimension(R.dimen.drawer_width_tablet);
		}
		return (int) (widowWidth - (howManyButtons * buttonWidth) - drawerWidth);
	}

	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View view, OnGlobalLayoutListener listener) {
		// Below API 16 only the older, deprecated method name exists.
		if(Build.VERSION.SDK_INT < 16) {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	public static void setupTabWidget(TabWidget widget, int height) {
		// Stops at the first tab without a title TextView, so any later tabs stay unchanged.
		for (int i = 0; i < widget.getChildCount(); i++) {
		    View v = widget.getChildAt(i);
		    TextView tv = (TextView) v.findViewById(android.R.id.title);
		    if (tv == null) {
		        break;
		    }
		    tv.setTextSize(13);
		    tv.setGravity(Gravity.CENTER);
		    int padding = (int) convertDpToPixel(10, widget.getContext());
		    tv.setPadding(padding, padding, padding, padding);
		    tv.setSingleLine(true);
		    tv.setTextColor(widget.getContext().getResources().getColor(android.R.color.white));
		    // The new params keep the same type as the old ones so the parent layout can still use
		    // them.
		    if(tv.getLayoutParams() instanceof RelativeLayout.LayoutParams){
		    	tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		    } else if(tv.getLayoutParams() instanceof LinearLayout.LayoutParams){
		    	tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    }
		    
		    // height is in dp and is applied to the whole tab view, not just its title.
		    v.getLayoutParams().height = (int) convertDpToPixel(height,widget.getContext());
		}
	}

}
