/*
 * Shows two grids of game categories, one of types and one of themes, both filled from a single
 * POST to a category endpoint. onCreateView inflates the layout once, wires listeners and starts
 * the request; later calls hand back the same view. On success the loading layout is hidden, the
 * scroll view shown and each grid gets an adapter over its parsed list; on failure the begin
 * layout gives way to a retry layout whose button sends the request again. Tapping an item opens
 * CategoryInner with that item and a "from" tag naming its grid.
 */
package com.jalnotra.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotra.adapter.GameThemeGridViewAdapter;
import com.jalnotra.adapter.GameTypeGridViewAdapter;
import com.jalnotra.bean.GameCategoryResult;
import com.jalnotra.bean.GameTheme;
import com.jalnotra.bean.GameType;
import com.jalnotra.home.category.CategoryInner;
import com.jalnotra.utils.BaseFragment;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.xinkuai.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 分类
 */
public class HomeCategory extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;

	private LinearLayout loadingLayout, loadingBeginLayout;
	private LinearLayout loadingAgainLayout;
	private Button loadingAgainBtn;
	private ScrollView scrollView;

	private GridView gameType, gameTheme;
	/**
	 * Success replaces these lists with the parsed ones; onItemClick indexes them by position, so
	 * they must stay the same lists the adapters were built on.
	 */
	private List<GameTheme> gameThemeList = new ArrayList<GameTheme>();
	private List<GameType> gameTypeList = new ArrayList<GameType>();

	private Intent intent;

	public static HomeCategory newInstance() {
		HomeCategory newFragment = new HomeCategory();
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is kept in a field across onCreateView calls, so inflation and the request
		// happen only the first time; a reused view is first removed from its old parent, because
		// a View with a parent cannot be added to another.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_category, container,
					false);
			initView();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingBeginLayout = (LinearLayout) view
				.findViewById(R.id.loading_begin_layout);
		loadingAgainLayout = (LinearLayout) view
				.findViewById(R.id.loading_again_layout);
		loadingAgainBtn = (Button) view.findViewById(R.id.loading_again_btn);
		loadingAgainBtn.setOnClickListener(this);
		scrollView = (ScrollView) view.findViewById(R.id.fenlei_scollview);
		gameType = (GridView) view.findViewById(R.id.gametype_gridview);
		gameType.setOnItemClickListener(this);
		gameTheme = (GridView) view.findViewById(R.id.gametheme_gridview);
		gameTheme.setOnItemClickListener(this);
	}

	private void initData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("catid", 55);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(MyConstantsbase.timeout);
		// The handler runs after the request returns, possibly after the fragment has left its
		// activity, and reads getActivity() for the adapters.
		client.post(MyConstantsbase.FENLEI, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// Only the begin and retry layouts swap here; the outer loading layout
						// stays visible, holding the retry button.
						loadingBeginLayout.setVisibility(View.GONE);
						loadingAgainLayout.setVisibility(View.VISIBLE);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// Any exception here, such as bad JSON, a missing data object or a missing
						// encoding, hides the grids again and offers retry, as a failed request
						// does.
						try {
							loadingLayout.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							Gson gson = new Gson();
							GameCategoryResult categoryResult = gson.fromJson(
									new String(response, "UTF-8"),
									new TypeToken<GameCategoryResult>() {
									}.getType());
							gameThemeList = categoryResult.getData()
									.getGameTheme();
							gameTypeList = categoryResult.getData()
									.getGameType();
							// Fresh adapters are made on every successful response, so a retry
							// replaces the grids' contents rather than adding to them.
							GameTypeGridViewAdapter gameTypeAdapter = new GameTypeGridViewAdapter(
									gameTypeList, getActivity());
							gameType.setAdapter(gameTypeAdapter);
							GameThemeGridViewAdapter gameThemeAdapter = new GameThemeGridViewAdapter(
									gameThemeList, getActivity());
							gameTheme.setAdapter(gameThemeAdapter);
						} catch (Exception e) {
							e.printStackTrace();
							scrollView.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.VISIBLE);
							// Calling onFailure directly reuses its layout swap, so a bad body
							// ends in the same retry screen as a failed request.
							onFailure(statusCode, headers, response, e);
						}

					}

				});
	}

	@Override
	public void onClick(View v) {
		// Only the retry button is registered here, and it repeats initData without rebuilding the
		// view.
		switch (v.getId()) {
		case R.id.loading_again_btn:
			initData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both grids, so the parent's id picks which list the tapped position
		// indexes.
		switch (parent.getId()) {
		case R.id.gametype_gridview:
			intent = new Intent(getActivity(), CategoryInner.class);
			// The item goes into the intent as an extra object, which requires GameType to be
			// Serializable or Parcelable for putExtra to accept it.
			intent.putExtra("type", gameTypeList.get(position));
			intent.putExtra("from", "type");
			startActivity(intent);
			break;
		case R.id.gametheme_gridview:
			intent = new Intent(getActivity(), CategoryInner.class);
			intent.putExtra("theme", gameThemeList.get(position));
			intent.putExtra("from", "theme");
			startActivity(intent);
			break;
		}
	}
}
