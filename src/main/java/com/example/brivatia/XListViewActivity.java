/*
 * Shows a pull-to-refresh list of shares with their comments. The list is filled first from a JSON
 * cache on external storage and then from the server. Pull-down refresh and pull-up load-more each
 * post a short delayed task that sets requestType and dataType and calls getPublicTimeline. A
 * refresh rewrites the cache and replaces DataList, while load-more appends older rows below
 * requestIndex. Each batch then goes to a getComment thread, whose message 0 on the UI handler
 * sets the adapter count and clears busyNow, the flag that stops requests from overlapping.
 * Tapping a row opens ListWebActivity; when that returns result 1, or when a comment is posted
 * while viewEnable is set, getSimpleComment refetches the comments of that one row.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.socialization.Comment;
import cn.sharesdk.socialization.CommentListener;
import cn.sharesdk.socialization.Socialization;

import com.brivatia.Adapter.LoaderAdapter;
import com.brivatia.Share.MyPlatform;
import com.brivatia.Util.ErrorCode;
import com.brivatia.Util.JsonData;
import com.brivatia.Util.ShareCommentData;
import com.brivatia.Util.SharedPreferencesUtil;
import com.brivatia.View.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives list callbacks from XListView and row taps, and owns DataList, which the adapter, the
 * two comment threads and the handler all share.
 */
@SuppressLint("SimpleDateFormat") public class XListViewActivity extends Activity implements
		XListView.IXListViewListener,
		android.widget.AdapterView.OnItemClickListener {
	private static int refreshCnt = 15;
	/**
	 * Passed unchanged to each of the three LoaderAdapter constructions below.
	 */
	private static final String[] URLS = {
			"http://img2.pconline.com.cn/pconline/1008/06/2188056_image003.jpg",
			"http://2e.zol-img.com.cn/product/75_500x2000/92/cexZ0kZl45hDA.jpg",
			"http://img0.pconline.com.cn/pconline/1112/07/2611142_111207-1.jpg" };

	private XListView mListView;
	/**
	 * Read only when a response arrives: 0 rewrites the cache and clears DataList before
	 * appending, and 1 appends only. Every request path shown sets it together with requestType.
	 */
	private int dataType;// 0 定时刷新1 获取以前数据
	LoaderAdapter mAdapter;
	/**
	 * Sent to the server as "type" and decides which index is requested, so it must be set before
	 * geneItems is called.
	 */
	private int requestType; // 0 定时刷新1 获取以前数据
	String TAG = "XListViewActivity";
	
	private Handler mHandler;
	
	private int start = 15;

	/**
	 * Taken from the "max_id" of the first row, both from the cache and from each response.
	 */
	private int ServerMaxId = 0;// 用于标记服务器上的最大动态ID
	private ArrayList<JsonData> DataList = new ArrayList<JsonData>();
	/**
	 * Starts at -1. It becomes the cached max_id in onCreate, then the "id" of the first row of
	 * each response. onLoadMore reads -1 as a first load, values above 10 as more pages, and
	 * anything else as the end of paging.
	 */
	private int requestIndex = -1;// 请求下一条刷新的ID

	Socialization social;// 分享对象
	/**
	 * Set just before a request. It is cleared by handler message 0 after comments load, or
	 * directly on every empty, failed, non-array or no-storage response.
	 */
	private boolean busyNow = false;// 当前繁忙状况防止重复请求

	boolean flagComment = false;
	/**
	 * Size of DataList before the latest rows were appended, so getComment fetches comments only
	 * for new rows; after a refresh it is 0 because the list was cleared.
	 */
	int datalistsize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		MyPlatform myPlatform;
		// The SDK is initialised before the socialization service is registered and fetched.
		ShareSDK.initSDK(this);
		ShareSDK.registerService(Socialization.class);

		myPlatform = new MyPlatform(getApplicationContext());
		social = ShareSDK.getService(Socialization.class);
		// The "BrivaTia" platform is registered and authorized only when the stored LOGINMODE is
		// exactly "Login"; otherwise the default platforms are used.
		SharedPreferences loginPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", 0);
		String Login = loginPreferences.getString("LOGINMODE", "");
		if (Login.equals("Login")) {
			social.setCustomPlatform(myPlatform);
			Platform my = ShareSDK.getPlatform(
					getApplicationContext(), "BrivaTia");
			if (my != null) {
				my.authorize();
			}
		}

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable myDrawable = getResources().getDrawable(
					R.drawable.titleuser);
			getActionBar().setBackgroundDrawable(myDrawable);

			// Finds the system action bar title by resource name so its colour and boldness can be
			// set.
			int titleId = Resources.getSystem().getIdentifier(
					"action_bar_title", "id", "android");
			TextView MyTextView = (TextView) findViewById(titleId);
			MyTextView.setTextColor(getResources().getColor(R.color.mainColor));
			MyTextView.getPaint().setFakeBoldText(true);
		}

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		InputStream in = null;
		DataInputStream dis = null;
		BufferedInputStream bis = null;

		File sdcardDir = Environment.getExternalStorageDirectory();
		// Same cache path that a refresh response overwrites, so the list shows the last refresh
		// at start-up.
		File dodoFile = new File(sdcardDir + "/dodo/" + MainActivity.USERNAME
				+ "/local/local");

		if (dodoFile.exists()) {
			try {
				in = new FileInputStream(dodoFile);
				bis = new BufferedInputStream(in);
				dis = new DataInputStream(bis);
				// The buffer is sized to the whole file, and the bytes are decoded as UTF-8 to
				// match how a refresh writes them.
				byte[] buff = new byte[((int) dodoFile.length())];
				try {
					dis.read(buff);
				} finally {
					dis.close();
				}

				String data = new String(buff, "UTF-8");
				JSONArray myJsonArray = new JSONArray(data);

				if (myJsonArray != null && myJsonArray.length() > 0) {
					// Starts paging from the cached max_id; for example, a max_id of 35 makes the
					// first load-more ask for index 25.
					ServerMaxId = Integer.valueOf(myJsonArray.getJSONObject(0)
							.getString("max_id"));
					requestIndex = ServerMaxId;
					for (int i = 0; i < myJsonArray.length(); i++) {
						JsonData jsondata = new JsonData();
						jsondata.Img = myJsonArray.getJSONObject(i)
								.getString("img");
						jsondata.URL = myJsonArray.getJSONObject(i).getString(
								"id");
						jsondata.Name = myJsonArray.getJSONObject(i).getString(
								"name");
						jsondata.Content = myJsonArray.getJSONObject(i)
								.getString("content");
						jsondata.Time = myJsonArray.getJSONObject(i).getString(
								"time");
						DataList.add(jsondata);
					}
					// The adapter count is the number of cached rows, so the cached list is shown
					// without waiting for the network.
					mAdapter = new LoaderAdapter(myJsonArray.length(), this,
							URLS, DataList);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			} catch (JSONException e) {

			}
			// 本地缓存为空或无法解析时仍需一个空适配器
			if (mAdapter == null) {
				mAdapter = new LoaderAdapter(0, this, URLS, DataList);
			}
		} else {
			mAdapter = new LoaderAdapter(0, this, URLS, DataList);
		}

		// The header shows the last stored refresh time, or the "not refreshed" text when the
		// "Null" default comes back.
		SharedPreferences share = getSharedPreferences("RefreshTime",
				MODE_PRIVATE);
		String TimeRefresh = share.getString("TimeRefresh", "Null");
		if (TimeRefresh.equals("Null"))
			mListView.setRefreshTime(getString(R.string.Not_refresh));
		else
			mListView.setRefreshTime(TimeRefresh);

		// Listeners are attached only after the adapter holds any cached rows; mHandler must exist
		// before onRefresh or onLoadMore run.
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(mScrollListener);
		mHandler = new Handler();

		mListView.updateHeader();

		// A posted comment triggers a refetch only while viewEnable is true, and it is false while
		// a detail page opened from this list is showing.
		Socialization.setCommentListener(new CommentListener() {
			public void onSuccess(Comment comment) {
				if (viewEnable && isNetworkConnected(XListViewActivity.this)) {
					new getSimpleComment().start();
				}
			}

			public void onFail(Comment comment) {

			}

			public void onError(Throwable t) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "onResume");

		// Redraws the rows on return, picking up any comment changes made while away.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wraps getPublicTimeline and drops its declared JSONException.
	 */
	private void geneItems() {
		try {
			getPublicTimeline();
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends the activity with the same exit animation as the home button; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored and later positions map to DataList shifted by one, so position 3
		// opens DataList index 2.
		if (position < 1)
			return;
		if (SharedPreferencesUtil.isLog)
			Log.w(TAG, "position: " + position);
		Intent intent = new Intent();
		intent.putExtra("id", DataList.get(position - 1).URL);
		intent.putExtra("Content", DataList.get(position - 1).Content);
		intent.putExtra("Name", DataList.get(position - 1).Name);
		intent.putExtra("Time", DataList.get(position - 1).Time);
		intent.setClass(this, ListWebActivity.class);
		// Request code 1 is passed, but onActivityResult looks only at the result code.
		startActivityForResult(intent, 1);
		// Stops the comment listener from refetching while the detail page is open; result 1 turns
		// it back on.
		viewEnable = false;
		// Records the tapped index in the adapter.
		mAdapter.ClickSetPosition(position - 1);
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 turns comment refetching back on and reloads the tapped row's
		// comments, and only when a network is available.
		switch (resultCode) {
		case 1:
			if (isNetworkConnected(this)) {
				viewEnable = true;
				new getSimpleComment().start();
			}
			break;
		}
	}

	/**
	 * Gates the comment listener; false from a row tap until the detail page returns result 1.
	 */
	boolean viewEnable = true;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
			break;
		default:
			break;
		}
		// Returns true for every item, including those that do nothing.
		return true;
	}

	/**
	 * Stops both the header refresh and the footer load-more indicators, whichever one is running.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(XListViewActivity.this)) {
			// While a request is running, the pull indicator is stopped at once and no second
			// request is made.
			if (busyNow)
				onLoad();
			else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// busyNow is checked again because another request may have started during
						// the 500 ms delay.
						if (!busyNow) {
							busyNow = true;
							dataType = 0;
							requestType = 0;
							geneItems();
							// The time is stored as soon as the request is sent, not when it
							// succeeds, in the form "2024-01-31 08:05:09" given by this pattern.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date curDate = new Date();
							String TimeRefresh = formatter.format(curDate);
							SharedPreferences share = getSharedPreferences(
									"RefreshTime", MODE_PRIVATE);
							share.edit().putString("TimeRefresh", TimeRefresh)
									.commit();
							// Reads the value just committed back from the store and shows it in
							// the header.
							SharedPreferences share1 = getSharedPreferences(
									"RefreshTime", MODE_PRIVATE);
							String TimeRefresh1 = share1.getString(
									"TimeRefresh", "Null");
							if (TimeRefresh1.equals("Null"))
								mListView
										.setRefreshTime(getString(R.string.Not_refresh));
							else
								mListView.setRefreshTime(TimeRefresh1);

						}
					}
				}, 500);
			}
		} else {
			// Without a network the indicator is stopped and only a notice is shown.
			onLoad();
			Toast.makeText(XListViewActivity.this,
					getText(R.string.suggust_net), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(XListViewActivity.this)) {
			if (busyNow)// 当前为繁忙状态
				onLoad();
			else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// busyNow is checked again inside each branch because a request may have
						// started during the delay.
						if (requestIndex > 10)// 获取
						{
							if (!busyNow) {
								busyNow = true;
								dataType = 1;
								requestType = 1;
								// Asks for the page below the index; for example, an index of 35
								// asks the server for 10 entries from 25. The index moves only
								// when that page arrives. An index of 10 or less (other than -1)
								// ends paging.
								geneItems();
							}
						} else if (requestIndex == -1)// 初始第一次启动， 从服务器直接获取
						{
							if (!busyNow) {
								busyNow = true;
								dataType = 0;// 未初始化可以当作定时刷新
								requestType = 0;
								geneItems();
							}
						} else
							onLoad();
					}
				}, 500);
			}
		} else {
			onLoad();
			Toast.makeText(
					XListViewActivity.this,
					getText(R.string.suggust_net), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One static AsyncHttpClient is shared by all calls.
	 */
	public static class TwitterRestClient {// 一种 HTTP 客户端
		private static AsyncHttpClient client = new AsyncHttpClient();

		public static void get(String url, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			client.get(getAbsoluteUrl(url), params, responseHandler);
		}

		public static void post(String url, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			client.post(getAbsoluteUrl(url), params, responseHandler);
		}

		private static String getAbsoluteUrl(String relativeUrl) {
			// Returns the URL unchanged, so callers pass full addresses.
			return relativeUrl;
		}
	}

	public void getPublicTimeline() throws JSONException {
		RequestParams params = new RequestParams();
		// Asks for 10 entries starting at requestIndex, or 10 below it when loading older data;
		// type 0 is a refresh and 1 loads older data.
		params.put("index", "" + (requestType == 1 ? requestIndex - 10 : requestIndex));
		// For example, requestIndex 35 with requestType 1 sends index 25, number 10, type 1; a
		// first load with -1 sends index -1, type 0.
		params.put("number", "" + 10);// 从idx开始，共 10个
		params.put("type", "" + requestType);// 0 定时刷新1 获取以前数据
		TwitterRestClient.post("http://server.example/brivatia/sharelist.php",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray timeline) {

						int length = timeline.length();

						// Only a 200 reply with at least one row is used; an empty array is
						// reported with the error text and ends the request.
						if (statusCode == 200 && (length == 0) == false) {
							if (dataType == 0) {// 定时刷新：写入本地缓存并清空旧数据
								File sdcardDir = Environment
										.getExternalStorageDirectory();
								String path = sdcardDir.getPath() + "/dodo";
								File dodoDir = new File(path);
								// The parent folders are created before the cache file, whose name
								// includes the user name.
								if (!dodoDir.exists()) {
									dodoDir.mkdirs();
								}
								String localPath = sdcardDir.getPath()
										+ "/dodo/" + MainActivity.USERNAME
										+ "/local";
								File localDir = new File(localPath);
								if (!localDir.exists()) {
									localDir.mkdirs();
								}
								File dodoFile = new File(sdcardDir + "/dodo/"
										+ MainActivity.USERNAME
										+ "/local/local");
								try {
									if (!dodoFile.exists()) {
										// When the file is missing and storage is not mounted, the
										// whole response is dropped: loading stops, busyNow is
										// cleared and no rows change.
										if (!Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											Toast.makeText(
													XListViewActivity.this,
													getResources().getString(
															R.string.Not_SD),
													Toast.LENGTH_SHORT).show();
											onLoad();
											busyNow = false;
											return;
										}
										dodoFile.createNewFile();
									}
									OutputStream os = new FileOutputStream(
											dodoFile);
									BufferedOutputStream bos = new BufferedOutputStream(
											os);
									DataOutputStream dos = new DataOutputStream(
											bos);
									try {
										// The whole array is written as UTF-8 over the previous
										// cache, so the file holds only the latest refresh.
										dos.write(timeline.toString().getBytes(
												"UTF-8"));
									} finally {
										dos.close();
									}
								} catch (IOException e) {
									// A write failure is reported, and the new rows are still
									// shown.
									Toast.makeText(XListViewActivity.this,
											getResources().getString(R.string.FileError),
											Toast.LENGTH_SHORT).show();
								}
								// Cleared only after the cache is written, so a refresh replaces
								// the list rather than adding to it.
								DataList.clear();
								SharedPreferences share = getSharedPreferences(
										"RefreshNum", MODE_PRIVATE);
								try {
									// Stores the first row's max_id under RefreshNum.
									share.edit()
											.putString(
													"NumRefresh",
													timeline.getJSONObject(0)
															.getString("max_id"))
											.commit();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							try {
								// The first row's id becomes the next paging point; for example,
								// an id of 50 makes the next load-more ask for index 40.
								requestIndex = Integer.valueOf(timeline
										.getJSONObject(0).getString("id"));

								ServerMaxId = Integer.valueOf(timeline
										.getJSONObject(0).getString("max_id"));
								// Taken before appending, so getComment starts at the first new
								// row.
								datalistsize = DataList.size();

								for (int i = 0; i < length; i++) {
									JsonData jsondata = new JsonData();
									jsondata.Img = timeline.getJSONObject(i)
											.getString("img");
									jsondata.URL = timeline.getJSONObject(i)
											.getString("id");
									jsondata.Name = timeline.getJSONObject(i)
											.getString("name");
									jsondata.Content = timeline.getJSONObject(i)
											.getString("content");
									jsondata.Time = timeline.getJSONObject(i)
											.getString("time");
									DataList.add(jsondata);
								}
								// A refresh can leave fewer rows than the adapter shows until
								// the comments arrive.
								if (mAdapter.mCount > DataList.size()) {
									// The count is lowered to the list size at once; handler
									// message 0 sets it to the full size after the comments load.
									mAdapter.mCount = DataList.size();
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// busyNow stays true until this thread's message 0 is handled.
							new getComment().start();
						} else {
							Toast.makeText(
									XListViewActivity.this,
									ErrorCode.ReturnString(
											XListViewActivity.this, statusCode),
									Toast.LENGTH_SHORT).show();
							onLoad();
							busyNow = false;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A single object instead of an array is not treated as rows: it is only
						// logged and loading stops.
						if (statusCode == 200) {
							if (SharedPreferencesUtil.isLog)
								Log.v(TAG + "response", response.toString());
						}
						onLoad();
						busyNow = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onLoad();
						// A status of 0 is reported as a timeout; any other code uses the
						// ErrorCode text.
						if (statusCode == 0) {
							Toast.makeText(XListViewActivity.this,
									getString(R.string.net_time_out),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(XListViewActivity.this,
									ErrorCode.ReturnString(
											XListViewActivity.this, statusCode),
									Toast.LENGTH_SHORT).show();
						}
						busyNow = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						// Same handling as the object form above, for an error body that is a JSON
						// array.
						onLoad();
						if (statusCode == 0) {
							Toast.makeText(XListViewActivity.this,
									getString(R.string.net_time_out),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(XListViewActivity.this,
									ErrorCode.ReturnString(
											XListViewActivity.this, statusCode),
									Toast.LENGTH_SHORT).show();
						}
						busyNow = false;
					}

					// An answer that is not JSON, such as an error page, fails as above.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}
				});

	}

	/**
	 * Returns true only when the context is non-null and an active network reports itself
	 * available; false otherwise.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter's busyflag is true while the list is dragged or flinging and false once
			// it is idle.
			switch (scrollState) {
			// 空闲状态
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.busyflag = false;
				break;
			// 滚动状态
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.busyflag = true;
				break;
			// 滑行状态
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mAdapter.busyflag = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Runs the blocking comment calls off the UI thread for rows appended since datalistsize, then
	 * sends message 0.
	 */
	public class getComment extends Thread // 获取评论的线程
	{
		@Override
		public void run() {
			ArrayList<Comment> c;// 评论对象
			// The size is read once, so the thread covers only the rows present when it starts.
			int size = DataList.size();
			for (int i = datalistsize; i < size; i++) {
				c = social.getCommentList(DataList.get(i).URL);
				// A row whose comment list comes back null gets no comment entry; an empty list
				// gets one entry marked as having none.
				if (c != null)// 通过ID获取到评论链表
				{
					if (c.size() > 0) {
						ShareCommentData data = new ShareCommentData();
						// Called on the list before each comment's content and nickname are read.
						social.getCommentDetails(DataList.get(i).URL, c);
						for (int j = 0; j < c.size(); j++) {// 将每一条评论加进去
							String comment = c.get(j).getContent(
									XListViewActivity.this);// 获取到
							String name = c.get(j).getNickName(
									XListViewActivity.this);
							data.addData(name, comment);
						}
						data.isComment = true;// 确认其中有评论
						// Appended, not replaced, so the new entry joins any the row already
						// holds.
						DataList.get(i).CommentList.add(data);
					} else {
						ShareCommentData data = new ShareCommentData();
						data.isComment = false;// 确认其中没有评论
						DataList.get(i).CommentList.add(data);
					}
				}
			}
			handle.sendEmptyMessage(0);
		}
	}

	/**
	 * Refetches comments for one row, identified by the adapter's CID.
	 */
	public class getSimpleComment extends Thread {
		@Override
		public void run() {
			// Fetches the comments of the share the adapter last recorded (its CID) off the UI
			// thread; message 1 puts them into that row on the UI thread and redraws.
			ShareCommentData data = null;
			ArrayList<Comment> c;
			// A null list leaves data null, so message 1 clears the row's comments and adds none.
			c = social.getCommentList(mAdapter.CID);
			if (c != null)// 通过ID获取到评论链表
			{
				if (c.size() > 0) {
					data = new ShareCommentData();
					social.getCommentDetails(mAdapter.CID, c);
					for (int j = 0; j < c.size(); j++) {// 将每一条评论加进去
						String comment = c.get(j).getContent(
								XListViewActivity.this);
						String name = c.get(j)
								.getNickName(XListViewActivity.this);
						data.addData(name, comment);
					}
					data.isComment = true;// 确认其中有评论
				} else {
					data = new ShareCommentData();
					data.isComment = false;// 确认其中没有评论
				}
			}
			// The result goes back to the UI thread, where the row is updated.
			handle.obtainMessage(1, data).sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak") Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)// 从服务器获取定时刷新内容发生变化
			{
				// Restores the full count after the new rows have their comments, then stops the
				// indicators and lets the next request run.
				mAdapter.mCount = DataList.size();// 将计数调整到DataList大小
				mAdapter.notifyDataSetChanged();
				onLoad();
				busyNow = false;
			} else if (msg.what == 1) {
				// The comments replace those of the recorded row, if a refresh has left it there.
				if (mAdapter.listPosition < DataList.size()
						&& DataList.get(mAdapter.listPosition).URL.equals(mAdapter.CID)) {
					DataList.get(mAdapter.listPosition).CommentList.clear();
					if (msg.obj != null)
						DataList.get(mAdapter.listPosition).CommentList.add((ShareCommentData) msg.obj);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
