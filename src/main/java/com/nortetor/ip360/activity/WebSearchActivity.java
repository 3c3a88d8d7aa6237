package com.nortetor.ip360.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.application.AppManager;
import com.nortetor.ip360.bean.WebsiteBean;
import com.nortetor.ip360.utils.PermissionChecker;
import com.nortetor.ip360.utils.SpUtils;
import com.nortetor.ip360.utils.StringUtils;
import com.nortetor.ip360.view.ConfirmDialog;
import com.nortetor.ip360.zxing.activity.CaptureActivity;

import app.core.common.adapter.WebsiteAdapter;
import app.config.AppPaths;
import app.util.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebSearchActivity extends BaseActivity implements View.OnClickListener {
	private GridView websiteGrid;// 主页网站
	private WebsiteAdapter websiteAdapter;
	/**
	 * Preset tiles shown in the grid; the tile position indexes straight into this list when a
	 * tile is tapped.
	 */
	private List<WebsiteBean> websites;
	
	private String keyword;
	/**
	 * Read from the launching intent, defaulting to 0, and forwarded unchanged with every
	 * WebActivity launch.
	 */
	private long serviceTime;
	
	/**
	 * Stays null until the delayed task in initSearchInput runs, which is why every use checks for
	 * null first.
	 */
	private InputMethodManager inputMethodManager;// 软键盘管理
    private ConfirmDialog dialog;
    
    private EditText searchInput;
    private TextView searchButton;
    private ImageView clearSearchButton;
    
    private TextView clearHistoryButton;
    private LinearLayout historyLayout;
	private ListView historyList;
	/**
	 * Most recent entry first; search() and the scan result both trim it back to four entries
	 * after inserting at index 0.
	 */
	private List<String> history;
	private HistoryAdapter historyAdapter;

	private ImageView scanImageButton;
	private ImageView scanRightButton;
    private PermissionChecker permissionChecker;
	static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
	private View hideInputView;
	/**
	 * Appended to "history" to form the preference key, so each account reads and writes its own
	 * history.
	 */
	private String userAccount;

	@Override
	public int getLayoutId() {
		return R.layout.activity_websearch;
	}

	@Override
	public String getTitleText() {
		return "网页取证";
	}

	@Override
	public void initViews() {
		websiteGrid = (GridView) findViewById(R.id.gv_websit);
		
		websiteGrid.setAdapter(websiteAdapter);
		
		websiteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// A tile's URL goes through search(), so it is also recorded in history
						// like a typed entry.
						String url = websites.get(position).getUrl();
						
						search(url);
					}
				});
		
		hideInputView = findViewById(R.id.web_hide_input);
		hideInputView.setOnClickListener(this);
		
		scanRightButton = (ImageView)findViewById(R.id.btn_title_right_iv);
		scanRightButton.setImageDrawable(getResources().getDrawable(R.drawable.scan_icon));
		
		scanImageButton = (ImageView)findViewById(R.id.iv_scan);
		scanImageButton.setOnClickListener(this);
		
		scanRightButton.setOnClickListener(this);
		// The title-bar scan button keeps its click listener but is hidden, so only the in-page
		// scan icon is normally reachable.
		scanRightButton.setVisibility(View.INVISIBLE);
		
		clearHistoryButton = (TextView)findViewById(R.id.web_clear_history);
		clearHistoryButton.setOnClickListener(this);
		historyLayout = (LinearLayout)findViewById(R.id.web_ll_history);
		historyList = (ListView)findViewById(R.id.web_history_list);
		historyList.setAdapter(historyAdapter);
		
		searchInput = (EditText)findViewById(R.id.web_search_url);
		initSearchInput();
		clearSearchButton = (ImageView)findViewById(R.id.web_search_clear);
		clearSearchButton.setOnClickListener(this);
		searchButton = (TextView)findViewById(R.id.web_search_button);
		searchButton.setOnClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear (x) icon only while the box has text; clearing the box through
				// that icon hides it again here.
				if (s.toString().length() > 0) {
					clearSearchButton.setVisibility(View.VISIBLE);
				} else {
					clearSearchButton.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// INVISIBLE rather than GONE keeps the history block's space in the layout when there is
		// nothing to show.
		if (history.size() > 0) {
			historyLayout.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.INVISIBLE);
		}

		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Moves the tapped entry to the front without trimming, because the list size
				// stays the same; e.g. tapping "c" in [a,b,c] gives [c,a,b].
				String searchWord = history.get(position);

				history.remove(position);
				history.add(0, searchWord);

				// Same URL-or-keyword split as search(), repeated here because history entries
				// skip the blank check and de-duplication.
				if (searchWord.toLowerCase().startsWith("http://")
						|| searchWord.toLowerCase().startsWith("https://")) {
					Intent intent = new Intent(WebSearchActivity.this, WebActivity.class);
					intent.putExtra("url", searchWord);
					intent.putExtra("serviceTime", serviceTime);
					startActivity(intent);
					searchInput.setText("");
				} else {
					Intent intent = new Intent(WebSearchActivity.this, WebActivity.class);
					intent.putExtra("keyword", searchWord);
					intent.putExtra("serviceTime", serviceTime);
					startActivity(intent);
					searchInput.setText("");
				}

				historyAdapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void initData() {
		websites = new ArrayList<WebsiteBean>();
		websites.add(new WebsiteBean(R.drawable.wangye_list1, "https://www.baidu.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list2, "https://www.jd.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list3, "https://uland.taobao.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list4, "https://www.tmall.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list5, "https://weibo.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list6, "https://news.163.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list7, "https://www.qq.com/"));
		websites.add(new WebsiteBean(R.drawable.wangye_list8, "https://www.sohu.com/"));
		websiteAdapter = new WebsiteAdapter(websites, this);
		
		// 0 is passed on when the launching intent carries no serviceTime.
		serviceTime = getIntent().getLongExtra("serviceTime", 0);
		
		history = new ArrayList<String>();
		userAccount = (String) SpUtils.get(this, "IP360_user_key", "userAccount", 0);
		// A stored history is a JSON array of strings; when nothing is stored, the empty list
		// created above is kept.
		String historyString = (String) SpUtils.get(this, "IP360_user_key", "history" + userAccount, 0);
		if (!StringUtils.isEmpty(historyString)) {
			history = JSON.parseArray(historyString, String.class);
		}
		
		historyAdapter = new HistoryAdapter();
		permissionChecker = new PermissionChecker(this);
		AppManager.getInstance().addActivity(this);
		AppManager.getInstance().finishAllExcept(WebActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the scanner's request code; 1002 is the return from the app settings screen
		// opened by showPermissionDialog.
		if (requestCode == 1001) {
			//处理扫描结果（在界面上显示）
			if (resultCode == 1) {
				searchInput.setText(data.getStringExtra("result"));

				String searchWord = data.getStringExtra("result");

				if (searchWord.toLowerCase().startsWith("http://")
						|| searchWord.toLowerCase().startsWith("https://")) {
					Intent intent = new Intent(WebSearchActivity.this, WebActivity.class);
					intent.putExtra("url", searchWord);
					intent.putExtra("serviceTime", serviceTime);
					startActivity(intent);
					searchInput.setText("");
				} else {
					Intent intent = new Intent(WebSearchActivity.this, WebActivity.class);
					intent.putExtra("keyword", searchWord);
					intent.putExtra("serviceTime", serviceTime);
					startActivity(intent);
					searchInput.setText("");
				}

				// Unlike search(), the scanned text is inserted without removing an earlier copy,
				// so it can appear twice in history.
				history.add(0, searchWord);
				if (history.size() > 4) {
					history.remove(4);
				}
				historyAdapter.notifyDataSetChanged();

				historyLayout.setVisibility(View.VISIBLE);
			}
		}else if (requestCode == 1002) {
			// Back from settings, the camera permission is checked again: if it is still missing
			// the explanation dialog is shown again, otherwise the scanner opens.
			if (permissionChecker.lacksPermissions(CAMERA_PERMISSIONS)) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(WebSearchActivity.this);
				confirmDialog.setTitleText("温馨提示");
				confirmDialog.setMessage("" + getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机权限，" + AppPaths.promptText4);
				confirmDialog.setPositiveText("确定");
				confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						// Request code 1 is the case handled in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(WebSearchActivity.this, CAMERA_PERMISSIONS, 1);
					}
				});
				confirmDialog.show();
			} else {

				startActivityForResult(new Intent(WebSearchActivity.this, CaptureActivity.class), 1001);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_hide_input:
			// Tapping the background area hides the keyboard; before the delayed task in
			// initSearchInput has run there is nothing to hide.
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		case R.id.web_search_clear:
			searchInput.setText("");
			break;
		case R.id.web_search_button:
			// The text is trimmed before the check, so input made only of spaces reaches search()
			// as empty and shows the prompt toast.
			keyword = searchInput.getText().toString().trim();
			search(keyword);
			break;
		case R.id.btn_title_right_iv:
		case R.id.iv_scan:
			// Same flow as the settings-return branch: a missing permission leads to an
			// explanation dialog and then a request, otherwise the scanner opens at once.
			if (permissionChecker.lacksPermissions(CAMERA_PERMISSIONS)) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(WebSearchActivity.this);
				confirmDialog.setTitleText("温馨提示");
				confirmDialog.setMessage("" + getResources().getString(com.umeng.umzid.R.string.app_name) + "将会开启设备的相机权限，" + AppPaths.promptText4);
				confirmDialog.setPositiveText("确定");
				confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						ActivityCompat.requestPermissions(WebSearchActivity.this, CAMERA_PERMISSIONS, 1);
					}
				});
				confirmDialog.show();
			} else {

				startActivityForResult(new Intent(WebSearchActivity.this, CaptureActivity.class), 1001);
			}
			break;
		case R.id.web_clear_history:
			// The stored copy is blanked here directly because onDestroy writes nothing when the
			// list is empty.
			SpUtils.put(this, "IP360_user_key", "history" + userAccount, "");
			history.clear();
			historyAdapter.notifyDataSetChanged();
			historyLayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		
	}
	
	private void initSearchInput() {
        // show the soft keyboard once the screen has been laid out
        Timer timer = new Timer();
        // The 300 ms delay gives the layout time to attach the field before the keyboard is
        // requested; the task runs on the Timer's own thread.
        timer.schedule(new TimerTask() {
            public void run() {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchInput, 0);
            }
        }, 300);
        
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = searchInput.getText().toString().trim();
					search(keyword);
				}
				// Returning false lets the editor's default handling of the action run as well.
				return false;
			}
		});
    }
	
	/**
	 * Shown after the camera permission is refused; confirming opens this app's system settings
	 * page, and the outcome returns as request code 1002.
	 */
	private void showPermissionDialog(String txt) {
		dialog = new ConfirmDialog(WebSearchActivity.this);
		dialog.setMessage(txt);
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivityForResult(intent, 1002);
			}
		});
		// The dialog was created just above, so this check passes on every call.
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	private void search(String keyword) {
		// Blank input only shows a toast; nothing is launched or recorded.
		if (!StringUtils.isBlank(keyword)) {
			if (keyword.toLowerCase().startsWith("http://")
					|| keyword.toLowerCase().startsWith("https://")) {
				Intent intent = new Intent(WebSearchActivity.this, WebActivity.class);
				intent.putExtra("url", keyword);
				intent.putExtra("serviceTime", serviceTime);
				startActivity(intent);
				searchInput.setText("");
			} else {
				Intent intent = new Intent(WebSearchActivity.this, WebActivity.class);
				intent.putExtra("keyword", keyword);
				intent.putExtra("serviceTime", serviceTime);
				startActivity(intent);
				searchInput.setText("");
			}
			
			// A repeat search removes its earlier copy first so that it only moves to the front;
			// e.g. searching "b" in [a,b,c,d] gives [b,a,c,d].
			if (history.size() > 0) {
				for (int i = 0; i < history.size(); i++) {
					if (keyword.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
			}
			
			// After inserting at the front, anything past four entries is dropped; e.g. searching
			// "e" in [a,b,c,d] gives [e,a,b,c,d], and removing index 4 leaves [e,a,b,c].
			history.add(0, keyword);
			if (history.size() > 4) {
				history.remove(4);
			}
			Logger.debug(JSON.toJSONString(history));
			historyAdapter.notifyDataSetChanged();
			historyLayout.setVisibility(View.VISIBLE);
		} else {
			ToastUtil.show(this, "请输入关键词或有效网址");
		}
	}
	
	@Override
	protected void onPause() {
		// Hides the keyboard so it does not stay open over the page that opens next.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// An empty history is never written here, so clearing relies on the blank value stored by
		// the clear button.
		if (history.size() > 0) {
			SpUtils.put(this, "IP360_user_key", "history" + userAccount, JSON.toJSONString(history));
		}
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// A missing or empty result array, which can occur when the request is interrupted,
			// counts as denied and leads to the settings dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(WebSearchActivity.this, CaptureActivity.class), 1001);
			} else {
				showPermissionDialog("扫描二维码需要开启相机权限，去开启？");
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Binds the shared history list directly, so changes made elsewhere appear only after
	 * notifyDataSetChanged is called.
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return history.size();
		}

		@Override
		public Object getItem(int position) {
			return history.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			convertView = LayoutInflater.from(WebSearchActivity.this).inflate(R.layout.web_search_item, null);
			TextView textView = (TextView)convertView.findViewById(R.id.web_history_item_tv);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.web_history_item_line);
			// The separator is hidden on the first row so that a line appears only between
			// entries.
			if (position == 0) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			textView.setText(history.get(position));
			
			return convertView;
		}
		
	}
}
