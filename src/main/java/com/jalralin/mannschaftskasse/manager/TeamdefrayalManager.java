/*
 * Keeps a paged list of team defrayals together with a running sum of their amounts, loading pages
 * through background tasks. add, remove and clear adjust the sum alongside the list, and a
 * finished load overwrites it with the result's sum. loadMore asks for the page starting at the
 * current list size, while reload starts at zero and replaces the list. Starting a load cancels
 * any task still running.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.AManager;
import com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal.AGetTeamdefrayalsTask;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;

import java.util.ArrayList;
import java.util.List;

public class TeamdefrayalManager extends AManager<Teamdefrayal> {

	private double mSum;

	private boolean mIsLoading = false;

	public TeamdefrayalManager()
	{
		super(new ArrayList<Teamdefrayal>());
		mSum = 0;
	}

	public double getSum()
	{
		return mSum;
	}

	@Override
	public void add(Teamdefrayal _item)
	{
		// The sum follows each item added or removed singly; for example, adding 5.0 and then
		// removing the same item restores the previous total.
		mSum += _item.getAmount();
		super.add(_item);
	}

	@Override
	public void remove(Teamdefrayal _item)
	{
		mSum -= _item.getAmount();
		super.remove(_item);
	}

	@Override
	public void add(List<Teamdefrayal> _items)
	{
		for (Teamdefrayal t : _items)
			mSum += t.getAmount();
		super.add(_items);
	}

	@Override
	public void clear()
	{
		mSum = 0;
		super.clear();
	}

	public void setSum(double _teamdefrayalSum)
	{
		mSum = _teamdefrayalSum;
		super.setChanged();
		super.notifyObservers();
	}

	private AGetTeamdefrayalsTask mLoadingTask;

	public synchronized void loadMore()
	{
		mIsLoading = true;
		if (mLoadingTask != null)
			mLoadingTask.cancel(true);
		mLoadingTask = new AGetTeamdefrayalsTask() {

			@Override
			protected void handleResult(TeamdefrayalResult _t)
			{
				if (!super.hasError() && _t != null)
				{
					TeamdefrayalManager.this.setHasMore(_t.hasMore);
					TeamdefrayalManager.this.add(_t.teamdefrayals);
					// The result's sum replaces the total built up by add, so the figure shown
					// comes from the loaded result rather than from the items held.
					TeamdefrayalManager.this.setSum(_t.sum);
					// On an error or a null result, mIsLoading stays true and the list is left
					// unchanged.
					TeamdefrayalManager.this.mIsLoading = false;
				}
			}
		};
		// The offset is the number of items already held, read through the application-wide
		// instance; for example, with 20 loaded, the next page starts at 20.
		mLoadingTask.execute(DefaultApplication.GetTeamdefrayalManager()
				.getListPointer().size());
	}

	public synchronized void reload()
	{
		mIsLoading = true;
		if (mLoadingTask != null)
			mLoadingTask.cancel(true);
		mLoadingTask = new AGetTeamdefrayalsTask() {

			@Override
			protected void handleResult(TeamdefrayalResult _t)
			{
				if (!super.hasError() && _t != null)
				{
					// Clearing inside the callback keeps the old items in place until the new page
					// has arrived.
					TeamdefrayalManager.this.clear();
					TeamdefrayalManager.this.setHasMore(_t.hasMore);
					TeamdefrayalManager.this.add(_t.teamdefrayals);
					TeamdefrayalManager.this.setSum(_t.sum);
					TeamdefrayalManager.this.mIsLoading = false;
				}
			}
		};
		mLoadingTask.execute(0);
	}

}
