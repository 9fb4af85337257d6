package com.jalnotra.bean;

/**
 * 表情：图片资源 id 和对应的文字（如 "[emoji_1]"）
 *
 */

public class ChatEmoji {

	private int id; // 图片资源 id，0 为空格
	private String character; // 文字

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
