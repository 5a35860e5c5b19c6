/*
 * Supplies the fixed catalogue of background images and maps a background index to its drawable.
 * The catalogue is built on the first request and cached in a static list. Each entry pairs a
 * high-resolution drawable with a normal one under an empty name.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.NamedImage;

import java.util.List;
import java.util.Vector;

public class RessourcesManager {

	/**
	 * Stays null until the first GetBackgrounds call; getBackgroundRessourceId reads it directly
	 * only after that call has filled it.
	 */
	private static List<NamedImage> mBackgrounds;

	public static List<NamedImage> GetBackgrounds()
	{
		if (mBackgrounds == null)
		{
			mBackgrounds = new Vector<NamedImage>();
			// A background's id is its index in this list, so entries must keep this order;
			// inserting one shifts every later id.
			NamedImage ni = new NamedImage("", R.drawable.bg0_2x, R.drawable.bg0);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg1_2x, R.drawable.bg1);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg2_2x, R.drawable.bg2);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg3_2x, R.drawable.bg3);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg4_2x, R.drawable.bg4);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg100h_2x, R.drawable.bg100h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg101h_2x, R.drawable.bg101h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg102h_2x, R.drawable.bg102h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg103h_2x, R.drawable.bg103h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg104h_2x, R.drawable.bg104h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg105h_2x, R.drawable.bg105h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg200h_2x, R.drawable.bg200h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg201h_2x, R.drawable.bg201h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg202h_2x, R.drawable.bg202h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg203h_2x, R.drawable.bg203h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg204h_2x, R.drawable.bg204h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg205h_2x, R.drawable.bg205h);
			mBackgrounds.add(ni);
			ni = new NamedImage("", R.drawable.bg206h_2x, R.drawable.bg206h);
			mBackgrounds.add(ni);
		}
		return mBackgrounds;
	}

	public static int getBackgroundRessourceId(int _backgroundId)
	{
		// The size check also builds the list, so mBackgrounds is non-null below. Ids that are
		// negative or past the last index fall back to the first background's high-resolution
		// drawable; for example, with 18 entries, id 18 returns bg0_2x.
		if (_backgroundId < 0 || _backgroundId >= GetBackgrounds().size())
			return R.drawable.bg0_2x;
		return mBackgrounds.get(_backgroundId).mRessource;
	}
}
