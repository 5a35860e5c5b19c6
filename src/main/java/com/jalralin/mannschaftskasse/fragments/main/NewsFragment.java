/*
 * Shows the news list, loads further pages as the user scrolls, reloads it from the title panel
 * and, for admins only, offers a collapsible form that posts a new item. Loaded items live in the
 * application-wide news manager, and the adapter's "more" flag is kept in step with the manager's
 * flag. loadMore requests the next page using the manager's current item count as the offset.
 * mIsLoading keeps onScroll from starting another request until the result handler runs. Posting
 * shows a progress dialog that stays open until dismissProgress is called.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.news.AAddNewsTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.news.AGetNewsTask;
import com.jalralin.mannschaftskasse.adapters.NewsAdapter;
import com.jalralin.mannschaftskasse.data.News;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.tasks.news.AddNewsTask;
import com.jalralin.mannschaftskasse.util.Messages;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NewsFragment extends Fragment implements AbsListView.OnScrollListener {
	
	/**
	 * Set when a page request starts and cleared in its result handler; onScroll reads it so
	 * requests do not overlap.
	 */
	private boolean mIsLoading = false;
	
	private ImageView[] mFormIcons;
	
	private NewsAdapter mAdapter;
	
	private View mNewsForm;
	
	/**
	 * Left null for non-admins, which is why clearForm checks for null.
	 */
	public EditText mNewsTitle, mNewsContent;
	
	private ProgressDialog mProgress;
	
	/**
	 * Cancels any page in flight and empties the shared list, so the following loadMore starts
	 * again at offset 0.
	 */
	private class UpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(mLoadingTask!=null)
				mLoadingTask.cancel(true);
			DefaultApplication.GetNewsManager().clear();
			
			mAdapter.setHasMore(DefaultApplication.GetNewsManager().hasMore());
			loadMore();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news, container, false);
		
		TitlePanelSetup.SetupTitlePanel(v, false, new UpdateListener());
		TitlePanelSetup.SetupFooterPanel(v);
		
		ListView lv = (ListView) v.findViewById(R.id.list);
		
		lv.setEmptyView(v.findViewById(R.id.empty));
		
		lv.setAdapter(mAdapter = new NewsAdapter(super.getActivity()));
		// The manager is application-wide, so its paging flag carries over into a freshly created
		// adapter.
		mAdapter.setHasMore(DefaultApplication.GetNewsManager().hasMore());
		
		lv.setOnScrollListener(this);
		
		User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
		// Only an admin gets the form; for anyone else, including no logged-in user, the add
		// section is hidden and the form fields stay null.
		if(u!=null && u.getRank() == ERanks.ADMIN) {
			setupNewsForm(v);
		} else {
			v.findViewById(R.id.add_news).setVisibility(View.GONE);
		}
		
		// Sent only when statistics are allowed and a user is known, tagged with that user's rank
		// name.
		if(DefaultApplication.IsAllowStatistics() && u!=null) {
			Map<String,String> params = new HashMap<String, String>();
			params.put("userrank", u.getRank().name());
			FlurryAgent.logEvent("NEWS_DISPLAYED", params);
		}
		
		return v;
	}
	
	private void setupNewsForm(View _view) {
		mNewsForm = _view.findViewById(R.id.news_form);
		mFormIcons = new ImageView[]{(ImageView) _view.findViewById(R.id.imageL), (ImageView) _view.findViewById(R.id.imageR)};
		
		_view.findViewById(R.id.news_handle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleNewsForm();
			}
		});
		
		mNewsTitle = (EditText) _view.findViewById(R.id.edit_title);
		mNewsContent = (EditText) _view.findViewById(R.id.edit_content);
		
		_view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(checkForm()) {
					News news = new News(DefaultApplication.GetUserSelfManager().getCurrentUser(),
						mNewsTitle.getText().toString().trim(),
						Calendar.getInstance(TimeZone.getTimeZone("GMT+2")).getTimeInMillis(),
						mNewsContent.getText().toString().trim()
					);
					onlineAddNews(news);
				}
			}
		});
	}
	
	private void onlineAddNews(News _news) {
		AAddNewsTask task = new AddNewsTask(this);
		Context c = super.getActivity();
		// Indeterminate and not cancellable, so the user cannot dismiss it; it stays until
		// dismissProgress.
		mProgress = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.submitting), true, false);
		task.execute(_news);
		
	}
	
	/**
	 * Reachable only after setupNewsForm has set mNewsForm and mFormIcons; the arrows point down
	 * while the form is open.
	 */
	public void toggleNewsForm(){
		if(mNewsForm.getVisibility()==View.VISIBLE){
			mNewsForm.setVisibility(View.GONE);
			for(ImageView icon : mFormIcons)
				icon.setImageDrawable(super.getActivity().getResources().getDrawable(R.drawable.arrow_up));
		}else{
			mNewsForm.setVisibility(View.VISIBLE);
			for(ImageView icon : mFormIcons)
				icon.setImageDrawable(super.getActivity().getResources().getDrawable(R.drawable.arrow_down));
		}
	}
	
	private boolean checkForm() {
		boolean noErrors = true;
		
		// A title made only of spaces counts as empty and blocks the submit.
		if(mNewsContent.getText().toString().trim().isEmpty() ||
				mNewsTitle.getText().toString().trim().isEmpty()){
			noErrors=false;
			Messages.ShowMessage(R.string.please_fill_in_all_fields, super.getActivity());
		}
		
		return noErrors;
	}
	
	private AGetNewsTask mLoadingTask;
	
	/**
	 * Cancels any earlier request, then asks for items starting at the count already held; for
	 * example, with 20 items loaded the task runs with 20.
	 */
	private synchronized void loadMore() {
		mIsLoading = true;
		
		if(mLoadingTask!=null)
			mLoadingTask.cancel(true);
		mLoadingTask = new AGetNewsTask() {
			@Override
			protected void handleResult(AGetNewsTask.GetNewsResult _t) {
				mIsLoading = false;
				// On error or no result only the flag is reset, so the next scroll to the end
				// retries.
				if(super.hasError() || _t == null)
					return;
				
				// Both flags get the same value, so onScroll stops requesting once no more items
				// are reported.
				mAdapter.setHasMore(_t.hasMore);
				DefaultApplication.GetNewsManager().setHasMore(_t.hasMore);
				DefaultApplication.GetNewsManager().add(_t.news);
			}
		};
		
		mLoadingTask.execute(DefaultApplication.GetNewsManager().getListPointer().size());
		
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(mIsLoading)
			return;
		// Fires when the last visible row reaches the end; for example, first visible row 15 plus
		// 5 visible rows is at least 20 total rows.
		if(DefaultApplication.GetNewsManager().hasMore() && firstVisibleItem+visibleItemCount >= totalItemCount)
			loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	
	@Override
	public void onDestroyView() {
		// The adapter registers itself with the news manager; drop it with the view.
		DefaultApplication.GetNewsManager().deleteObserver(mAdapter);
		super.onDestroyView();
	}
	
	public void dismissProgress() {
		if(mProgress!=null)
			mProgress.dismiss();
	}

	public void clearForm() {
		if(mNewsContent!=null)
			mNewsContent.setText("");
		if(mNewsTitle!=null)
			mNewsTitle.setText("");
	}
}
