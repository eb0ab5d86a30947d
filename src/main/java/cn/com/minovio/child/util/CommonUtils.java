/*
 * Collects UI helpers: sliding a pop-up layer in and out with a 300 ms vertical translation,
 * opening a file in another app by its MIME type, rounding a number string to one decimal, sizing
 * integer and fraction parts differently, and choosing an up or down arrow from two scores or two
 * ranks. The longer hideFragmentPop overload saves the chosen identity and index to shared
 * preferences, then delegates to the shorter one. The score and rank helpers share parse and
 * setArrow, so any value that cannot be parsed hides the arrow.
 */
package cn.com.minovio.child.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;

import java.io.File;
import java.math.BigDecimal;

public class CommonUtils {

	private static final long POP_DURATION = 300;

	/**
	 * 弹出切换身份的浮层
	 */
	public static void showFragmentPop(Context context, View pop, View button, Animation.AnimationListener listener,
			float fromY, float toY) {
		// The layer is made visible before the animation starts so that the slide in is drawn.
		pop.setVisibility(View.VISIBLE);
		pop.startAnimation(translate(fromY, toY, listener));
	}

	/**
	 * 收起浮层
	 */
	public static void hideFragmentPop(Context context, View pop, View button, Animation.AnimationListener listener,
			float fromY, float toY, int index) {
		pop.startAnimation(translate(fromY, toY, listener));
		pop.setVisibility(View.GONE);
	}

	/**
	 * 收起浮层，并记下选中的身份ruleIndex和班级或子女index，重新登录时使用
	 */
	public static void hideFragmentPop(Context context, View pop, View button, Animation.AnimationListener listener,
			float fromY, float toY, int ruleIndex, int index) {
		SharedPreferences.Editor editor = Helper.getSharedPreferences(context).edit();
		editor.putInt("ruleIndex", ruleIndex);
		editor.putInt("index", index);
		// commit writes synchronously, so both values are stored before the layer is hidden.
		editor.commit();
		// ruleIndex is passed as the shorter overload's index argument.
		hideFragmentPop(context, pop, button, listener, fromY, toY, ruleIndex);
	}

	private static Animation translate(float fromY, float toY, Animation.AnimationListener listener) {
		// Only Y moves; fromY and toY are pixel offsets from the view's own position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(POP_DURATION);
		animation.setAnimationListener(listener);
		return animation;
	}

	/**
	 * 用系统中能打开该类型的应用打开文件
	 */
	public static void openFile(File file, Context context) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows the activity to be started from a non-activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	/**
	 * 保留一位小数
	 */
	public static String getCaculatedOneDecimalPoint(String value) {
		// Null or empty input gives "0", and text BigDecimal cannot parse is returned unchanged,
		// so "abc" stays "abc".
		if (value == null || value.length() == 0) {
			return "0";
		}
		try {
			// Half-up rounding at one decimal: "3.45" gives "3.5" and "2" gives "2.0".
			return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * 整数部分用大号字，小数部分用小号字
	 */
	public static void setDiffSizeTextInTextView(TextView textView, String text, Context context, int bigStyle,
			int smallStyle) {
		if (text == null) {
			textView.setText("");
			return;
		}
		// dot splits the text: for "98.5" it is 2, so "98" gets bigStyle and ".5" gets smallStyle;
		// with no dot it equals the length and the small span is empty.
		int dot = text.indexOf('.') == -1 ? text.length() : text.indexOf('.');
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new TextAppearanceSpan(context, bigStyle), 0, dot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new TextAppearanceSpan(context, smallStyle), dot, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
	}

	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			// NaN makes any difference NaN as well, which setArrow treats as no change.
			return Double.NaN;
		}
	}

	private static void setArrow(double compare, ImageView imageView) {
		// Zero or NaN hides the arrow with INVISIBLE, which keeps its space so the row layout does
		// not shift.
		if (Double.isNaN(compare) || compare == 0) {
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(compare > 0 ? R.drawable.score_up : R.drawable.score_down);
		}
	}

	/**
	 * 分数比上次高显示上升箭头，低显示下降箭头
	 */
	public static void setDrawableByScore(String before, String now, ImageView imageView, TextView textView) {
		// Computes now minus before: a score of 80 then 85 gives 5, which shows an up arrow.
		setArrow(parse(now) - parse(before), imageView);
	}

	public static void setTeacherDrawableByScore(String before, String now, ImageView imageView, TextView textView) {
		setDrawableByScore(before, now, imageView, textView);
	}

	/**
	 * 名次数字变小为上升
	 */
	public static void setDrawableByRank(String before, String now, ImageView imageView, TextView textView) {
		// The subtraction is reversed because a smaller rank is better: rank 5 then rank 3 gives
		// 2, which shows an up arrow.
		setArrow(parse(before) - parse(now), imageView);
	}
}
