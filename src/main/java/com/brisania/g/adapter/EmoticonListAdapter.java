/*
 * Supplies the grid of emoticon images and the static helpers that turn emoticon codes in text
 * into image spans. The codes come from the R.array.emoticon string array and are paired by index
 * with the drawables in emoticons, so both must keep the same order and length. The grid adapter
 * only shows the drawables. The chat adapters call isEqualEmoticon to test a whole message, then
 * getEmoticon, getEmoticonSmall or getEmoticonAll to render it.
 */
package com.brisania.g.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisania.g.R;
import kr.co.milavia.sdk.util.ALog;

import java.util.Arrays;

public class EmoticonListAdapter extends BaseAdapter {
	/**
	 * Position i holds the drawable for code i in R.array.emoticon; getItem returns these resource
	 * ids as the grid's items.
	 */
	private static Integer[] emoticons = { R.drawable.emo_1, R.drawable.emo_2,
			R.drawable.emo_3, R.drawable.emo_4, R.drawable.emo_5,
			R.drawable.emo_6, R.drawable.emo_7, R.drawable.emo_8,
			R.drawable.emo_9, R.drawable.emo_10, R.drawable.emo_11,
			R.drawable.emo_12, R.drawable.emo_13, R.drawable.emo_14,
			R.drawable.emo_15, R.drawable.emo_16, R.drawable.emo_17,
			R.drawable.emo_18, R.drawable.emo_19, R.drawable.emo_20,
			R.drawable.emo_21, R.drawable.emo_22, R.drawable.emo_23
	};

	private Context context;

	public EmoticonListAdapter(Context _context) {
		this.context = _context;
	}

	public int getCount() {
		return emoticons.length;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(this.context);
			// Cells are a fixed 75 by 75 pixels; a recycled view keeps this setup and only has its
			// image swapped.
			imageView.setLayoutParams(new AbsListView.LayoutParams(75, 75));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(2, 2, 2, 2);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(emoticons[position]);
		return imageView;
	}

	public Object getItem(int position) {
		return emoticons[position];
	}

	public long getItemId(int position) {
		return position;
	}
	
	public static boolean isEqualEmoticon(Context ctx,String text) {
		String[] emoticon_ts = ctx.getResources().getStringArray(R.array.emoticon);
		return Arrays.asList(emoticon_ts).contains(text);
	}

	/**
	 * Only a whole-text match gets an image: the span covers the entire string at the drawable's
	 * own size, and text that matches no code comes back as plain characters.
	 */
	public static Spannable getEmoticon(Context ctx, String text) {
		String[] emoticon_ts = ctx.getResources().getStringArray(R.array.emoticon);
		int index = Arrays.asList(emoticon_ts).indexOf(text);

		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		
		ALog.d("index="+index);
		if (index > -1) {
			builder.setSpan(new ImageSpan(ctx, emoticons[index]), 0,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}
	
	public static Spannable getEmoticonSmall(Context ctx, String text) {
		String[] emoticon_ts = ctx.getResources().getStringArray(R.array.emoticon);
		int index = Arrays.asList(emoticon_ts).indexOf(text);
		ALog.d("index="+index);
		
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		
		if (index > -1) {
			if (builder.subSequence(0, text.length()).toString().equals(text)) {
				// An inSampleSize of 2 decodes at half width and height, then the bitmap is scaled
				// to 90 by 90 so every small emoticon has the same size.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), emoticons[index],options);
				bitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
				builder.setSpan(new ImageSpan(bitmap), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return builder;
	}

	public static Spannable getEmoticonAll(Context ctx, String text) {
		String[] emoticon_ts = ctx.getResources().getStringArray(R.array.emoticon);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		
		Bitmap bitmap = null;
		
		int index = 0;
		int index_src = 0;
		int index_end = 0;
		// Tries every code at each position in array order, and the first code that matches there
		// wins, so if an earlier code is a prefix of a later one, the earlier, shorter code is
		// used.
		for (index = 0; index < builder.length(); index++) {
			for (int idx = 0; idx < emoticon_ts.length; idx++) {
				index_src = index;
				// For a three-character code that matches at position 4, index_end is 7, the span
				// covers 4 to 7, and index is set to 6 so the loop resumes at 7.
				index_end = index+emoticon_ts[idx].length();
				if (index_end <= builder.length()) {
					if (builder.subSequence(index, index_end).toString().equals(emoticon_ts[idx])) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						bitmap = BitmapFactory.decodeResource(ctx.getResources(), emoticons[idx], options);
						bitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
						builder.setSpan(new ImageSpan(bitmap), index_src, index_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						// skip past the matched emoticon text
						index = index_end -1;
						break;
					}
				}
			}
		}

		return builder;
	}
}
