/*
 * Loads emoji definitions from assets/emoji.txt and turns bracketed emoji text into image spans.
 * getFileText must run before the other calls find anything: it fills the text-to-drawable map
 * used by getExpressionString and the paged lists for an emoji keyboard. Results are built in
 * locals and published by assigning the volatile fields, so readers on other threads see either
 * the old data or the complete new data.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalnotra.bean.ChatEmoji;
import com.jalnotra.xinkuai.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字（如 "[emoji_1]"）和图片的对应，表情表在 assets/emoji.txt（每行 "图片名,文字"）
 *
 */

public class FaceConversionUtil {

	private static final String EMOJI_FILE = "emoji.txt";

	// 每页表情数，另加一个删除键，7 列 3 行
	private static final int PAGE_SIZE = 20;

	// 表情在文字中的大小（dp）
	private static final int FACE_SIZE_DP = 20;

	private static FaceConversionUtil instance;

	// 文字 → 图片资源 id
	private volatile Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	/**
	 * 分页的表情（每页末尾是删除键）
	 */
	public volatile List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * 读取表情表（在工作线程调用）
	 */
	public void getFileText(Context context) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets()
					.open(EMOJI_FILE), "UTF-8"));
			try {
				String line;
				// Blank lines and lines starting with # are skipped.
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] item = line.split(",", 2);
					// The drawable is found by reflection on R.drawable using the name before the
					// comma; an unknown name or a line without a comma throws, which ends reading
					// at that line while the entries read before it stay.
					int resId = R.drawable.class.getField(item[0].trim()).getInt(null);
					ChatEmoji emoji = new ChatEmoji();
					emoji.setId(resId);
					emoji.setCharacter(item[1].trim());
					map.put(emoji.getCharacter(), resId);
					emojis.add(emoji);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		// Example: 45 emojis give pages of 20, 20 and 5; the last is padded with 15 blank entries,
		// and each page then gets the delete key, 21 items for the 7x3 grid.
		for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(start,
					Math.min(start + PAGE_SIZE, emojis.size())));
			while (page.size() < PAGE_SIZE) {
				ChatEmoji blank = new ChatEmoji();
				blank.setCharacter("");
				page.add(blank);
			}
			ChatEmoji del = new ChatEmoji();
			del.setId(R.drawable.face_del_icon);
			del.setCharacter("");
			page.add(del);
			pages.add(page);
		}
		emojiMap = map;
		emojiLists = pages;
	}

	/**
	 * 把文字中的表情文字换成图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// Matches a bracketed run with no inner brackets; only runs found in the map become
		// images, the rest stay as text.
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannableString);
		Map<String, Integer> map = emojiMap;
		while (matcher.find()) {
			Integer resId = map.get(matcher.group());
			if (resId != null) {
				setFace(context, spannableString, resId, matcher.start(), matcher.end());
			}
		}
		return spannableString;
	}

	/**
	 * 一个表情：文字 text 显示为图片 imgId
	 */
	public SpannableString addFace(Context context, int imgId, String text) {
		SpannableString spannableString = new SpannableString(text);
		setFace(context, spannableString, imgId, 0, text.length());
		return spannableString;
	}

	private void setFace(Context context, SpannableString spannableString, int resId, int start,
			int end) {
		try {
			Drawable drawable = context.getResources().getDrawable(resId);
			// The image is sized in dp, so 20dp on a density-2 screen is 40px.
			int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			// 没有这张图片时保留文字
			e.printStackTrace();
		}
	}
}
