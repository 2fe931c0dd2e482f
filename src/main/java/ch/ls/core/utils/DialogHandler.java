/*
 * Fills caller-supplied dialogs whose layout must hold a description text view plus either an
 * options container or positive and negative buttons. It then wires the clicks and, in most
 * methods, shows the dialog. List and multi-choice dialogs add one text view per option to the
 * container, all sharing the caller's click listener. Two-button and yes/no helpers fill in the
 * button labels and dismiss after their callback. The many overloads only resolve string resources
 * or fill in null callbacks, defaults and fixed option sets before reaching the full versions.
 */
package ch.ls.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Optionable;
import ch.ls.core.model.helpers.TitleAble;

public abstract class DialogHandler
{
	private static final String TAG = DialogHandler.class.getSimpleName();


	/**
	 * Builds the list through createListDialog, which dismisses on each option click, then shows
	 * it.
	 */
	public static void showListDialog(Dialog existing, final Activity context, @StringRes int titleRes, @NonNull Optionable[] options, final OnClickListener callback)
	{
		Dialog dialog = createListDialog(existing, context, titleRes, options, callback);
		dialog.show();
	}


	public static Dialog createListDialog(Dialog existing, final Activity context, @StringRes int titleRes, @NonNull Optionable[] options, final OnClickListener callback)
	{
		return	createListDialog(existing, context, titleRes, options, callback, false);
	}

	/**
	 * The caller owns the dialog and its content view; this method only appends rows and returns
	 * the same instance without showing it.
	 */
	public static Dialog createListDialog(Dialog existing, final Activity context, @StringRes int titleRes, @NonNull Optionable[] options, final OnClickListener callback, boolean doNotDismiss)
	{
		final Dialog dialog = existing;
		TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
		txtDescription.setText(titleRes);

		LinearLayout.LayoutParams params;
		LinearLayout linearLayout = ((LinearLayout)dialog.findViewById(R.id.optionsContainer));
		// Each option adds a separator and then its row, and one more separator follows the loop,
		// so three options give four separators with every row framed above and below.
		for(final Optionable optionable : options)
		{
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.START);
			textView.setTextSize(14);
			textView.setTextColor(context.getResources().getColor(R.color.grey_900));
			// Padding values are raw pixels, while the text size of 14 is in scaled pixels.
			textView.setPadding(30,20,20,20);
			textView.setText(optionable.getTitle());
			// The tag carries the option so the shared callback can read which one was clicked
			// from the view it receives.
			textView.setTag(optionable);
			textView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The callback runs before the dismissal, so it still sees the dialog open;
					// with doNotDismiss the dialog stays up and the caller must close it.
					if (callback != null)
					{
						callback.onClick(v);
					}
					if (!doNotDismiss)
					{
						dialog.dismiss();
					}
				}
			});

			View viewSeprator = new View(context);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			viewSeprator.setLayoutParams(params);
			viewSeprator.setBackgroundColor(context.getResources().getColor(R.color.grey_500));
			linearLayout.addView(viewSeprator);
			linearLayout.addView(textView);
		}

		View viewSeprator = new View(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		viewSeprator.setLayoutParams(params);
		viewSeprator.setBackgroundColor(context.getResources().getColor(R.color.grey_500));
		linearLayout.addView(viewSeprator);

		return dialog;
	}


	public static void showTwoButtonDialog(Dialog existiing,
	                                       Activity context,
	                                       @NonNull String title,
	                                       @StringRes int txtPositive,
	                                       @StringRes int txtNegative,
	                                       @Nullable final OnClickListener callbackPositive,
	                                       @Nullable final OnClickListener callbackNegative,
	                                       @Nullable final OnCancelListener onCancelListener)
	{
		final Dialog dialog = existiing;
		// A null listener clears any cancel listener left on a reused dialog.
		dialog.setOnCancelListener(onCancelListener);
		TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
		txtDescription.setText(title);

		TextView buttonPos = (TextView) dialog.findViewById(R.id.btnPositive);
		buttonPos.setText(txtPositive);
		buttonPos.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v)
			{
				if (callbackPositive != null)
				{
					callbackPositive.onClick(v);
				}
				// Both buttons dismiss even without a callback, so a null callback just closes the
				// dialog.
				dialog.dismiss();
			}
		});

		TextView btnNegative = (TextView) dialog.findViewById(R.id.btnNegative);
		btnNegative.setText(txtNegative);
		btnNegative.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View v)
			{
				if (callbackNegative != null)
				{
					callbackNegative.onClick(v);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public static void showMultiChoiceDialog(Dialog existing,  @Nullable Context context, @StringRes int title, @NonNull TitleAble[] sendOptions, @Nullable View.OnClickListener callback)
	{
		showMultiChoiceDialog(existing,  context, title, sendOptions, callback, true);
	}

	@SuppressLint("RtlHardcoded")
	@Nullable
	public static Dialog showMultiChoiceDialog(Dialog existing, @Nullable Context context, @StringRes int title, @NonNull TitleAble[] sendOptions, @Nullable final OnClickListener callback, boolean cancelable)
	{
		final Dialog dialog = existing;
		// Without a context nothing is configured or shown and the caller gets null.
		if (context == null)
		{
			Log.e(TAG,"context can not be null");
			return null;
		}
		// The cancelable flag does double duty: it controls back-key cancelling and also decides
		// whether tapping an option dismisses the dialog.
		dialog.setCancelable(cancelable);
		TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
		txtDescription.setText(context.getString(title));

		LinearLayout linearLayout = ((LinearLayout)dialog.findViewById(R.id.optionsContainer));
		for(final TitleAble sendOption : sendOptions)
		{
			TextView textView = new TextView(context,null,0);
			textView.setTextAppearance(context,R.style.ButtonDialogGreen);
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			// Gravity.RIGHT is fixed rather than END, which is why the method suppresses the
			// RtlHardcoded lint.
			textView.setGravity(Gravity.RIGHT);
			textView.setTextSize(16);
			textView.setPadding(10,10,10, 10);
			textView.setText(sendOption.getTitle());
			textView.setTag(sendOption);
			textView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(callback != null) 
					{
						callback.onClick(v);
					}
					if(cancelable) 
					{
						dialog.dismiss();
					}
				}
			});
			linearLayout.addView(textView);
		}
		dialog.show();
		return dialog;
	}

	public static void showTwoButtonDialog(Dialog existing, Activity context, @NonNull String title, @StringRes int txtPositive, @StringRes int txtNegative, @Nullable final OnClickListener callbackPositive, @Nullable final OnClickListener callbackNegative)
	{
		showTwoButtonDialog(existing, context, title, txtPositive,txtNegative,callbackPositive,callbackNegative,null);		
	}

	/**
	 * Resolves the title resource through the activity and passes no negative callback.
	 */
	public static void showTwoButtonDialog(Dialog existing, Activity context, @StringRes int title, @StringRes int txtPositive, @StringRes int txtNegative, @Nullable final OnClickListener callbackPositive)
	{
		showTwoButtonDialog(existing, context, context.getString(title),txtPositive,txtNegative,callbackPositive,null);		
	}

	public static void showTwoButtonDialog(Dialog existing, Activity context, @StringRes int title, @StringRes int txtPositive, @StringRes int txtNegative, @Nullable final OnClickListener callbackPositive, @Nullable final OnClickListener callbackNegative)
	{
		showTwoButtonDialog(existing, context, context.getString(title),txtPositive,txtNegative,callbackPositive,callbackNegative,null);		
	}

	/**
	 * Uses the shared yes and no labels for the positive and negative buttons.
	 */
	public static void showYesNoDialog(Dialog existing, @NonNull final Activity context, @NonNull String message, @Nullable final OnClickListener positiveCallback, @Nullable final OnClickListener negativeCallback, @Nullable OnCancelListener onCancelListener)
	{
		showTwoButtonDialog(existing, context, message, R.string.yes, R.string.no, positiveCallback,negativeCallback,onCancelListener);
	}

	public static void showYesNoDialog(Dialog existing, @NonNull final Activity context, @NonNull String message, @Nullable final OnClickListener positiveCallback)
	{
		showYesNoDialog(existing, context, message, positiveCallback,null);
	}

	public static void showYesNoDialog(Dialog existing, @NonNull final Activity context, @NonNull String message, @Nullable final OnClickListener positiveCallback, @Nullable final OnClickListener negativeCallback)
	{
		showYesNoDialog(existing, context, message, positiveCallback,negativeCallback,null);
	}

	public static void showNoFeatureDialog(Dialog existing,Context context)
	{
		// A single OK option with a null callback, so tapping it only dismisses the dialog.
		showMultiChoiceDialog(existing, context, R.string.this_function_is_not_availeable_with_your_subscription_package, new TitleAble[]{new TitleAble() {
				   @Override	public int getTitle()	{return R.string.ok;}
			   }}, null);
	}

	public static Dialog showTooOldAppDialog(Dialog existing,Context context,OnClickListener ocl)
	{
		// Passes cancelable false, so back cannot close it and tapping OK runs the listener
		// without dismissing; the returned dialog stays up for the caller to handle.
		return  showMultiChoiceDialog(existing, context, R.string.notification_too_old_app_version, new TitleAble[]{new TitleAble() {
			@Override	public int getTitle()	{return R.string.ok;}
		}}, ocl,false);
	}



	public static void showNoPermissionDialog(Dialog existing,Context context)
	{
		showMultiChoiceDialog(existing, context, R.string.you_dont_have_permission_for_that, new TitleAble[]{new TitleAble() {
			@Override	public int getTitle()	{return R.string.ok;}
		}}, null);
	}
}
