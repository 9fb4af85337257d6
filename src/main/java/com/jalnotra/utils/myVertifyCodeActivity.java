/*
 * Shows a four-character code and a 3×3 grid of single characters; the user must tap the cells
 * holding the code's characters in the same order. Each tap fills the next of four slots and
 * disables its cell, and delete undoes the last pick. Once four are picked they are compared with
 * the code: a match finishes with success, a mismatch shows a toast and deals a new set, and
 * cancel finishes with failure.
 */
package com.jalnotra.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnotra.bean.MyCode;
import com.jalnotra.xinkuai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 领取礼包前的验证码：textView2 显示 4 个字符，用户在下面 3×3 的格子中依次点出这 4 个字符。
 * 点对了返回 issucess=true，点错了换一组重来。
 *
 */

public class myVertifyCodeActivity extends BaseActivity implements View.OnClickListener {

	// 不易混淆的字符
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int CODE_LENGTH = 4;

	private TextView codeText;
	private TextView[] slots;
	private TextView[] cells;
	private Button delete, cancel;

	private String code;
	/**
	 * codes.get(i) describes cells[i]; its selected flag tracks whether that cell is in picked.
	 */
	private List<MyCode> codes = new ArrayList<MyCode>(); // 9 个格子
	private List<MyCode> picked = new ArrayList<MyCode>(); // 已点的格子

	private Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_yzm);
		codeText = (TextView) findViewById(R.id.textView2);
		slots = new TextView[] { (TextView) findViewById(R.id.textView41),
				(TextView) findViewById(R.id.textView42),
				(TextView) findViewById(R.id.textView43),
				(TextView) findViewById(R.id.textView44) };
		cells = new TextView[] { (TextView) findViewById(R.id.textView00),
				(TextView) findViewById(R.id.textView01),
				(TextView) findViewById(R.id.textView02),
				(TextView) findViewById(R.id.textView10),
				(TextView) findViewById(R.id.textView11),
				(TextView) findViewById(R.id.textView12),
				(TextView) findViewById(R.id.textView20),
				(TextView) findViewById(R.id.textView21),
				(TextView) findViewById(R.id.textView22) };
		for (TextView cell : cells) {
			cell.setOnClickListener(this);
		}
		delete = (Button) findViewById(R.id.button0);
		delete.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.button2);
		cancel.setOnClickListener(this);
		newCode();
	}

	// 新的一组：9 个不同的字符，其中 4 个组成验证码
	private void newCode() {
		List<Character> chars = new ArrayList<Character>();
		for (int i = 0; i < CHARS.length(); i++) {
			chars.add(CHARS.charAt(i));
		}
		// One shuffle of the distinct characters yields both the code and the grid: the code is
		// the first four and the grid the first nine, so each code character appears in the grid
		// exactly once beside five decoys.
		Collections.shuffle(chars, random);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(chars.get(i));
		}
		code = sb.toString();

		List<Character> nine = new ArrayList<Character>(chars.subList(0, cells.length));
		// Reshuffling the nine spreads the code's characters among the decoys instead of leaving
		// them in the first four cells.
		Collections.shuffle(nine, random);
		codes.clear();
		for (int i = 0; i < cells.length; i++) {
			MyCode myCode = new MyCode();
			myCode.setPosition(i);
			myCode.setMycode(String.valueOf(nine.get(i)));
			myCode.setIsselected(false);
			codes.add(myCode);
			cells[i].setText(myCode.getMycode());
		}
		picked.clear();
		codeText.setText(code);
		showPicked();
	}

	private void showPicked() {
		for (int i = 0; i < slots.length; i++) {
			// Slots beyond the number picked are cleared, so after a delete the vacated slot goes
			// blank.
			slots[i].setText(i < picked.size() ? picked.get(i).getMycode() : "");
		}
		for (int i = 0; i < cells.length; i++) {
			cells[i].setEnabled(!codes.get(i).isIsselected());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button0:// 删除最后一个
			if (!picked.isEmpty()) {
				// remove returns the dropped MyCode, whose flag is cleared so showPicked enables
				// its cell again.
				picked.remove(picked.size() - 1).setIsselected(false);
				showPicked();
			}
			break;
		case R.id.button2:// 取消
			finishWith(false);
			break;
		default:
			for (int i = 0; i < cells.length; i++) {
				// Taps on an already picked cell, or once four are picked, are ignored.
				if (cells[i] == v && !codes.get(i).isIsselected()
						&& picked.size() < CODE_LENGTH) {
					codes.get(i).setIsselected(true);
					picked.add(codes.get(i));
					showPicked();
					if (picked.size() == CODE_LENGTH) {
						check();
					}
					break;
				}
			}
			break;
		}
	}

	private void check() {
		StringBuilder sb = new StringBuilder();
		for (MyCode myCode : picked) {
			sb.append(myCode.getMycode());
		}
		// Order matters: the right four characters picked in another order count as wrong.
		if (sb.toString().equals(code)) {
			finishWith(true);
		} else {
			UtilTools.showToast("验证码错误，请重新输入", this);
			newCode();
		}
	}

	private void finishWith(boolean success) {
		Intent data = new Intent();
		// The caller reads issucess; the result code is RESULT_OK on success and RESULT_CANCELED
		// on cancel.
		data.putExtra("issucess", success);
		setResult(success ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
