/*
 * A list row for one downloaded game: the constructor copies the URL, status and package name from
 * the GameDetail, then initView inflates the row layout and fills in its icon, title and size. The
 * row is added to the caller's container, not to this view. Tapping the row opens the detail
 * screen, and the delete button hands the row to a dialog. The action button installs or opens the
 * app depending on the status it was given.
 */
package com.jalnotra.utils.download;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.bean.GameDetail;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.utils.UpdateAppUtil;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.R;

import net.tsz.afinal.FinalBitmap;

//已下载条目 finalbitmap
public class InstallItemView extends LinearLayout
{
	private Button button;
	private GameDetail game = null;
	private int downloadStatus;
	private Context context;
	private LinearLayout llDownloadLayout;
	private View itemLayout;
	private FinalBitmap fb;
	private TextView name, size;
	private ImageView img;
	private Button delete;
	private String urlString;
	private String packageName;

	public InstallItemView(Context context, LinearLayout llDownloadLayout,
			GameDetail game)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// The FinalBitmap instance is built before initView runs, because initView uses it to load
		// the thumbnail.
		fb = UtilTools.setFinalBitmapcashe(context);
		this.context = context;
		this.llDownloadLayout = llDownloadLayout;
		this.game = game;
		urlString = game.getApkurl();
		downloadStatus = game.getDownloadStatus();
		packageName = game.getPackageName();
		// Every field initView reads is set by this point, so this call has to stay last.
		initView();
	}

	private void initView()
	{

		// Inflated with a null parent, so the row's root layout params are not applied until
		// addView below attaches it.
		itemLayout = LayoutInflater.from(context).inflate(
				R.layout.item_complete_game, null);
		itemLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, GameDetailClass.class);
				// The whole GameDetail goes as the "data" extra, so it has to be a type an Intent
				// can carry.
				intent.putExtra("data", game);
				context.startActivity(intent);
			}
		});
		llDownloadLayout.setOrientation(LinearLayout.VERTICAL);
		// The row goes into the container passed in, so the container shows it while this
		// LinearLayout itself stays empty.
		llDownloadLayout.addView(itemLayout);

		img = (ImageView) itemLayout.findViewById(R.id.item_complete_game_img);
		fb.display(img, game.getThumb());

		name = (TextView) itemLayout.findViewById(R.id.item_complete_game_name);
		name.setText(game.getTitle());

		size = (TextView) itemLayout.findViewById(R.id.item_complete_game_size);
		size.setText(game.getFilesize());

		button = (Button) itemLayout
				.findViewById(R.id.item_complete_game_downloadbtn);
		// The status is copied into the listener now, so later changes to the game's status do not
		// change what a click does.
		button.setOnClickListener(new ItemClick(downloadStatus, button));

		delete = (Button) itemLayout
				.findViewById(R.id.item_complete_game_delete);
		delete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UpdateAppUtil deleteDialog = new UpdateAppUtil(context);
				// Gives the dialog the container, the row view and the game. The last argument, 2,
				// is passed as is.
				deleteDialog.dialogShow(game.getTitle(), urlString,
						llDownloadLayout, itemLayout, game, 2);

			}
		});

		// 如果是已下载的按钮状态显示
		if (downloadStatus == 6)
		{
			button.setText("安装");
		}
		if (downloadStatus == 10)
		{
			button.setText("打开");
		}
	}

	/**
	 * Picks the click action from the status captured at construction: 6 sets the install label
	 * and installs from urlString, 10 sets the open label and launches packageName. Any other
	 * status does nothing.
	 */
	private class ItemClick implements OnClickListener
	{
		private int downloadStatus = 6;
		private Button button;

		public ItemClick(int downloadStatus, Button button)
		{
			this.downloadStatus = downloadStatus;
			this.button = button;
		}

		@Override
		public void onClick(View v)
		{
			switch (downloadStatus)
			{
			case 6:
				button.setText("安装");
				UtilTools.install(urlString, context);
				break;
			case 10:
				button.setText("打开");
				// A return value of 1 from open_app is treated as not found and shows a toast.
				if (UtilTools.open_app(packageName, context) == 1)
				{
					UtilTools.showToast("没有找到这款应用", context);
				}
				break;
			default:
				break;
			}
		}
	}

}
