/*
 * Turns text into a SpannableString in which each regex match that names a known emoticon is
 * covered by an ImageSpan of that drawable. Each match is scaled to a square of the requested
 * width. getExpressionString compiles the pattern and starts dealExpression at offset 0. Each
 * dealExpression call places at most one span and then recurses from just past it.
 */
package com.galsato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start,int emotion_width)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		Log.e("emotion key","the key");
		// The matcher rescans from the start of the text on every call. Matches that begin before
		// start are skipped, so recursion depth equals the number of images placed.
		while (matcher.find()) {
			String key = matcher.group(0);
			Log.e("emotion key","the key is :"+key);
			if (matcher.start() < start) {
				continue;
			}
			Emotion em = new Emotion();
			int resId = em.getImgId(key);
			// Unknown tokens, including case variants accepted by the case-insensitive pattern,
			// get no span, and the scan moves on to the next match.
			if (resId == 0) {
				continue;
			}
			Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// Scales to emotion_width × emotion_width regardless of the source aspect ratio. For
			// example, 48 gives a 48×48 bitmap.
			mBitmap = Bitmap.createScaledBitmap(mBitmap, emotion_width, emotion_width, true); 
			ImageSpan imageSpan = new ImageSpan(mBitmap);
			int end = matcher.start() + key.length();

			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Recursing only when characters remain after this span, then breaking, hands the rest
			// of the scan to the nested call. This keeps any later match from being processed
			// twice.
			if (end < spannableString.length()) {
				dealExpression(context, spannableString, patten, end,emotion_width);
			}
			break;
		}
	}

	public static SpannableString getExpressionString(Context context,String str, String zhengze,int emotion_width) {
		System.out.println("进来的内容 = "+str);
		SpannableString spannableString = new SpannableString(
				str);
		Pattern sinaPatten = Pattern.compile(zhengze,Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0,emotion_width);
		} catch (Exception e) {
			// Any exception is logged, and the string is still returned with whatever spans were
			// set before the failure.
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}
}
