package ch.ls.core.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

/**
 * Use this class to make parts of text bold if it contains a certain constraint (filtering)
 * 
 */
public class BoldStringBuilder
{
	@Nullable
	private final Context context;
	@Nullable
	private final String text;
	@Nullable
	private String constraint;
	@StyleRes
	private int boldStyle = ch.dorroria.basecore.R.style.TextRowTitleBold;

	/**
	 * Null text gives an empty string, and a null constraint or context gives unstyled text. Only
	 * the first case-insensitive match is styled.
	 */
	public SpannableString build()
	{
		SpannableString spanString;
		if (text == null)
			spanString = new SpannableString("");
		else if (constraint == null || context == null)
			spanString = new SpannableString(text);
		else
		{
			spanString = new SpannableString(text);
			// Characters are compared one by one ignoring case, so the device locale's casing rules do
			// not affect matching and indices stay aligned with the original text.
			int startIndexToBeAppliedSpan = indexOfIgnoreCase(text, constraint);
			// An empty constraint matches at 0 and makes a zero-length span, so nothing shows as
			// bold.
			if (startIndexToBeAppliedSpan >= 0)
			{
				int endIndexToBeAppliedSpan = startIndexToBeAppliedSpan + constraint.length();
				spanString.setSpan(new TextAppearanceSpan(context, boldStyle), startIndexToBeAppliedSpan, endIndexToBeAppliedSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanString;
	}

	private static int indexOfIgnoreCase(String text, String constraint)
	{
		for (int i = 0; i <= text.length() - constraint.length(); i++)
			if (text.regionMatches(true, i, constraint, 0, constraint.length()))
				return i;
		return -1;
	}

	public BoldStringBuilder(Context context, String text)
	{
		this.context = context;
		this.text = text;
	}

	/**
	 * Sets the bold styling to be applied
	 * @param styleId resource ID
	 * @return the BoldStringBuilder to chain
	 */
	public BoldStringBuilder boldStyle(@StyleRes int styleId)
	{
		// 0 is ignored and the default bold style stays.
		if (styleId != 0)
			boldStyle = styleId;
		return this;
	}

	/**
	 * Sets the keyword to be highlighted; null is treated as an empty keyword
	 * @param constraint the keyword to be highlighted
	 * @return the BoldStringBuilder to chain
	 */
	public BoldStringBuilder constraint(@Nullable String constraint)
	{
		this.constraint = constraint == null ? "" : constraint;
		return this;
	}

}
