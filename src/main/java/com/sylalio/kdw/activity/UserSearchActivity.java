/*
 * Search screen that submits a typed query and shows earlier queries below the input, filtered by
 * prefix as the user types. History is kept in preferences as one string with each entry followed
 * by a separator character. The search button, the IME search action or Enter, and a tap on a
 * history row all go through performSearch. It opens the result screen with the query and the
 * searchValues received from the intent, then moves the query to the front of history. The
 * clear-history footer is attached only while the list has rows.
 */
package com.sylalio.kdw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索主页
 */
public class UserSearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
	private ImageView searchBack;
	private EditText searchInput;
	private ImageView searchButton;
	private ListView historyList;
	private LinearLayout historyFooter;
	private SearchHistoryAdapter historyAdapter;
	/**
	 * Passed through unchanged to the result screen; null when the launching intent has no such
	 * extra.
	 */
	private ArrayList<String> searchValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_search);

		searchValues = getIntent().getStringArrayListExtra("searchValues");

		searchBack = findView(R.id.back);
		searchInput = findView(R.id.auto_tv_serch);
		searchButton = findView(R.id.search);
		historyList = findView(R.id.list_search_history);
		// Inflated against the list for layout params but not attached; it only appears through
		// addFooterView.
		historyFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.list_history_bottom, historyList, false);

		searchBack.setOnClickListener(this);
		searchInput.setOnEditorActionListener(this);
		searchButton.setOnClickListener(this);
		historyFooter.setOnClickListener(this);

		searchBack.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);

		// 历史搜索记录
		historyAdapter = new SearchHistoryAdapter(this, 10);
		if (historyAdapter.getCount() > 0) {
			// Added before setAdapter, which older platform versions require for addFooterView.
			historyList.addFooterView(historyFooter);
		}
		historyList.setAdapter(historyAdapter);

		// 监听输入框
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				historyAdapter.filter(charSequence);
				historyAdapter.filter(searchInput.getText());
				if (historyAdapter.getCount() > 0) {
					// The footer count check keeps the footer from being added twice.
					if(historyList.getFooterViewsCount() == 0) {
						historyList.addFooterView(historyFooter);
					}
				} else {
					historyList.removeFooterView(historyFooter);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// 点击历史
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				ViewHolder holder = (ViewHolder) arg1.getTag();
				// The row's holder text is the history entry shown at that position of the
				// filtered list.
				performSearch(holder.textView.getText().toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.search:
				performSearch(searchInput.getText().toString());
				break;

			case R.id.line_history:
				if (historyAdapter != null) {
					// Empties the preference and the in-memory list, then drops the footer since
					// no rows remain.
					historyAdapter.clearHistory();
					historyList.removeFooterView(historyFooter);
				}
				break;

			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// && binds tighter than ||, so this accepts the IME search action or any Enter key event;
		// event is null for plain IME actions, hence the check.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			performSearch(searchInput.getText().toString());
			handled = true;
		}
		return handled;
	}

	private void performSearch(String likeSearch) {
		// Empty queries are ignored. Example: history ["cat","car"] and query "ca" gives history
		// ["ca","cat","car"], and the final filter shows all three because each starts with "ca".
		if (!TextUtils.isEmpty(likeSearch)) {
			// 开始搜索
			startActivity(createIntent(UserSearchResultActivity.class).putExtra("searchValues", searchValues).putExtra("likeSearch", likeSearch));

			saveHistory(likeSearch);
			if (historyAdapter.getCount() > 0) {
				if(historyList.getFooterViewsCount() == 0) {
					historyList.addFooterView(historyFooter);
				}
			} else {
				historyList.removeFooterView(historyFooter);
			}

			// setText fires onTextChanged, which filters again before the explicit filter below.
			searchInput.setText(likeSearch);
			searchInput.setSelection(likeSearch.length());
			historyAdapter.filter(likeSearch);
		}
	}

	private void saveHistory(String data) {
		// Separator characters in the query become spaces so the query reloads as one entry
		// instead of being split into several.
		data = data.replace("　", " ");
		if (data.length() >= 1) {
			// 移除重复项后插到最前
			ArrayList<String> history = historyAdapter.getHistory();
			// Only the first equal entry is removed, and the list is the adapter's own, so it
			// changes without a notify until the later filter call.
			for (int i = 0; i < history.size(); i++) {
				if (data.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}

			history.add(0, data);
			if (history.size() > 0) {
				StringBuilder value = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					// Each entry is followed by the separator: ["a","b"] is stored as a,
					// separator, b, separator.
					value.append(history.get(i) + "　");
				}
				PreferenceHelper.putString(this, "serch_history", value.toString());
			} else {
				PreferenceHelper.putString(this, "serch_history", data + "　");
			}
		}
	}

	class SearchHistoryAdapter extends BaseAdapter {
		private ArrayList<String> history;
		private Context context;
		private List<String> filtered;
		private final Object lock = new Object();
		private int maxCount = 10;

		public SearchHistoryAdapter(Context context, int maxCount) {
			this.context = context;
			this.maxCount = maxCount;
			loadHistory();
			// filtered aliases history, so edits to history show on the next notifyDataSetChanged.
			filtered = history;
		}

		@Override
		public int getCount() {
			return filtered == null ? 0 : filtered.size();
		}

		@Override
		public Object getItem(int i) {
			return filtered == null ? Integer.valueOf(0) : filtered.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.list_history_item, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final String tmpStr = filtered.get(position);
			holder.textView.setText(tmpStr);
			return view;
		}

		public void loadHistory() {
			String histroy = PreferenceHelper.getString(context, "serch_history", "");
			if (TextUtils.isEmpty(histroy)) {
				history = new ArrayList<String>();
			} else {
				// String.split drops trailing empty strings, so the trailing separator adds no
				// blank entry.
				String strArr[] = histroy.split("　");
				history = new ArrayList<String>(Arrays.asList(strArr));
			}
		}

		public void clearHistory() {
			PreferenceHelper.putString(context, "serch_history", "");
			history.clear();
			notifyDataSetChanged();
			// An empty constraint points filtered back at the now-empty history and notifies
			// again.
			filter("");
		}

		/**
		 * A non-empty constraint builds a new list of entries that start with it (case-sensitive),
		 * keeping recency order and stopping once maxCount are collected; with maxCount 10 and 15
		 * matches only the first 10 show, and maxCount 0 or less means no cap. A null or empty
		 * constraint shows the full history.
		 */
		public void filter(CharSequence constraint) {
			if (constraint != null && constraint.length() != 0) {
				String prefixString = constraint.toString();
				int count = history.size();
				ArrayList<String> newValues = new ArrayList<String>(count);
				String valueText;

				for (int i = 0; i < count; i++) {
					valueText = history.get(i);

					if (valueText.contains(prefixString)) {

					} else {

					}

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(valueText);
					}

					if (maxCount > 0) {
						if (newValues.size() > maxCount - 1) {
							break;
						}
					}
				}
				// 赋值给新的
				filtered = newValues;
			} else {
				synchronized (lock) {
					filtered = history;
				}
			}
			notifyDataSetChanged();
		}

		public ArrayList<String> getHistory() {
			// Returns the adapter's own list, so callers that mutate it change what the adapter
			// shows.
			return history;
		}
	}

	private class ViewHolder {
		public TextView textView;
	}
}
