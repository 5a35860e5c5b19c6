/*
 * Collects news items in a list kept newest first. It notifies observers after each single or bulk
 * addition, and when a watched item reports a change. Storage and the other list operations come
 * from AManager.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.abstracts.AManager;
import com.jalralin.mannschaftskasse.data.News;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewsManager extends AManager<News> implements Observer {

	private Comparator<News> mComparator = new Comparator<News>() {
		@Override
		public int compare(News lhs, News rhs)
		{
			// Taking the sign before casting to int keeps a wide date difference from being
			// truncated; for example, rhs 2000 and lhs 1000 give 1, so the later item sorts first.
			return (int) Math.signum(rhs.getDate() - lhs.getDate());
		}
	};

	public NewsManager()
	{
		super(new ArrayList<News>());
	}

	@Override
	public void add(News _news)
	{
		mData.add(_news);
		Collections.sort(mData, mComparator);
		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public void add(List<News> _news)
	{
		mData.addAll(_news);
		Collections.sort(mData, mComparator);
		super.setChanged();
		super.notifyObservers();
	}

}
