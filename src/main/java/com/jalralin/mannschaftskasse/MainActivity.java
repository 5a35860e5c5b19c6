/*
 * Main screen of the app, set up only when DefaultApplication holds both a current user and a
 * team. It builds a navigation drawer whose entries depend on the user's rank and shows pages as
 * fragments through the base activity's updateContent. Drawer open and close events go to
 * MainActivity_DrawerToggle, and item taps go to MainActivity_NavClickListener.
 * MainActivity_TeamObserver shares the toggle and the drawer adapter to refresh the drawer header
 * when the team changes. Application state and the page title are written to the instance bundle
 * and read back in onCreate.
 */
package com.jalralin.mannschaftskasse;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.adapters.ListWithHeadersAdapter;
import com.jalralin.mannschaftskasse.dialogs.InfoScreen;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.AppointmentFragment;
import com.jalralin.mannschaftskasse.fragments.main.DefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.DefrayalTemplateListFragment;
import com.jalralin.mannschaftskasse.fragments.main.DeletedUsersFragment;
import com.jalralin.mannschaftskasse.fragments.main.EditTeamFragment;
import com.jalralin.mannschaftskasse.fragments.main.NewsFragment;
import com.jalralin.mannschaftskasse.fragments.main.UserDefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.UserSelfEditFragment;
import com.jalralin.mannschaftskasse.fragments.main.UsersFragment;
import com.jalralin.mannschaftskasse.fragments.main.UsersGroupsFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalMainFragment;
import com.jalralin.mannschaftskasse.interfaces.IListItem;
import com.jalralin.mannschaftskasse.uiObjects.MyListHeader;
import com.jalralin.mannschaftskasse.uiObjects.MyListItem;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;

import java.util.List;
import java.util.Vector;

/**
 * Diese Klasse stellt die Hauptansicht der App dar.
 */
public class MainActivity extends AMyActivity {

	//Static Strings
	protected static String LOGOUT = "logout";
	/**
	 * Both markers are stored as the menu target of the last two drawer items in place of a
	 * fragment class name, so the click listener checks for them before treating a target as a
	 * fragment.
	 */
	protected static String CHANGE_TEAM = "changeteam";
	
	//Container of the navigation list
	private View mNavListContainer;
	
	//Drawer members
	public MainActivity_DrawerToggle mDrawerToggle = null;
	private DrawerLayout mDrawer = null;
	private ListView mNavList = null;
	/**
	 * Created in setupNavigationDrawer and handed to the team observer, so the drawer must be
	 * filled before the observer is registered.
	 */
	private ArrayAdapter<IListItem> mDrawerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application state is restored before the user and team check below, which reads it
		// through DefaultApplication; the title falls back to an empty string if none was saved.
		if(savedInstanceState != null){
			DefaultApplication.RestoreSavedInstanceState(savedInstanceState);
			super.setPageTitle(savedInstanceState.getString("sis_current_page_title", ""));
		}
		// Every later step reads the user or team, including the rank checks and the observer
		// registration; if either is missing, onCreate sets no layout and leaves the drawer fields
		// null.
		if((DefaultApplication.GetUserSelfManager().getCurrentUser() != null) && (DefaultApplication.GetTeamManager().getTeam() != null) ){
			// Android requires window features to be requested before setContentView.
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.setContentView(R.layout.main);
	        
	        //Get routing view for drawer
	        this.mNavListContainer = super.findViewById(R.id.navListContainer);
	        
	        //Define drawer item
	        this.mDrawer = (DrawerLayout) this.mNavListContainer.getParent();
	        // The drawer is taken as the parent of the container, so the layout must nest
	        // navListContainer directly inside the DrawerLayout or the cast fails.
	        this.mNavList = (ListView) findViewById(R.id.drawer);
	        
	        //Create and prepare the drawer
	        TitlePanelSetup.SetupDrawerTitle(this.mDrawer);
	        // The toggle must exist before setDrawerListener and before the observer below, which
	        // both receive it.
	        this.mDrawerToggle = new MainActivity_DrawerToggle(this, mDrawer);
	        this.mDrawer.setDrawerListener(mDrawerToggle);
	        this.setupInfoButtonClick();
	        
	        // Add click listener for navigationlist
	        this.mNavList.setOnItemClickListener(new MainActivity_NavClickListener(this));
	        
	        //Fill the drawer
	        setupNavigationDrawer();
	        
	        //Adding observer for data loaded event
	        DefaultApplication.GetTeamManager().getTeam().addObserver(new MainActivity_TeamObserver(mDrawerToggle, this, mDrawerAdapter));
	       
	        //Set initial view
	        if(savedInstanceState == null){
	        	// After recreation the fragment manager restores the shown page and the title
	        	// comes from the bundle, so the news page is loaded only on a fresh start.
	        	super.updateContent(R.string.title_news, NewsFragment.class.getName(), false, null, false);
	        }
		}
	}	
	//Standard-Overrides	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Counterpart of the restore in onCreate; the title is stored under the same key that
        // onCreate reads.
        DefaultApplication.SaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("sis_current_page_title", super.getPageTitle());
    }
	//Drawer open/close
    public void openDrawer(){        
    	this.mDrawer.openDrawer(Gravity.LEFT);
    }    
    protected void closeDrawer(){
    	// Closes by the container view, not by gravity; used by the info button and by the
    	// navigation click listener.
    	this.mDrawer.closeDrawer(this.mNavListContainer);
    }    
    /**
     * Creates the onclick event for the info button inside the drawer.
     */
    private void setupInfoButtonClick(){
        // Create InfoScreenListener
        super.findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Close drawer
				MainActivity.this.closeDrawer();
				//Show info screen
				InfoScreen dialog = new InfoScreen(MainActivity.this);
				dialog.show();
			}
		});
    }
    //Drawer management 
    private void setupNavigationDrawer(){
    	List<IListItem> navItemList = new Vector<IListItem>();
    	// Both flags compare one rank, so at most one is true; a plain member gets neither.
    	boolean isAdmin = DefaultApplication.GetUserSelfManager().getCurrentUser().getRank() == ERanks.ADMIN;
    	boolean isTreasurer = DefaultApplication.GetUserSelfManager().getCurrentUser().getRank() == ERanks.TREASURER;
    	// Add 'TEAM' menu
		navItemList.add(new MyListHeader("Team"));
    	// The same variable is reused for each entry's target, which is the fragment class name
    	// that updateContent later loads.
    	String target = NewsFragment.class.getName();
    	navItemList.add(new MyListItem(R.string.title_news,R.drawable.drawer_newspaper,target));
    	target = UsersFragment.class.getName();
    	navItemList.add(new MyListItem(R.string.title_members,R.drawable.drawer_team,target));
    	// Only admins see deleted members, group management and team settings.
    	if(isAdmin){
    		target = DeletedUsersFragment.class.getName();
    		navItemList.add(new MyListItem(R.string.title_deleted_members,R.drawable.drawer_deleted_members,target));
    	}
    	target = AppointmentFragment.class.getName();
    	navItemList.add(new MyListItem(R.string.title_appointments,R.drawable.calendar,target));
    	// Add 'MONEY' menu
		navItemList.add(new MyListHeader("Mannschaftskasse"));
    	target = TeamdefrayalMainFragment.class.getName();
    	navItemList.add(new MyListItem(R.string.teamcash,R.drawable.drawer_teamdefrayals,target));
    	// Example: a treasurer gets team cash, member defrayals, defrayal overview and templates
    	// under this header; a plain member gets team cash and a personal defrayals entry instead.
    	if(isAdmin || isTreasurer){
    		target = TeamdefrayalMainFragment.class.getName();
    		Bundle extras = new Bundle();
    		// Same fragment as the team cash entry, told apart only by this extra, which the click
    		// listener passes to updateContent.
    		extras.putInt("page", 2);
    		navItemList.add(new MyListItem(R.string.title_member_defrayals,R.drawable.drawer_defrayals_my,target,extras));
    		target = DefrayalListFragment.class.getName();
    		navItemList.add(new MyListItem(R.string.title_defrayal_overview,R.drawable.drawer_defrayals,target));
    		target = DefrayalTemplateListFragment.class.getName();
    		navItemList.add(new MyListItem(R.string.title_defrayal_templates,R.drawable.drawer_diversity,target));
    	} else {
    		target = UserDefrayalListFragment.class.getName();
    		navItemList.add(new MyListItem(R.string.title_mymoneys,R.drawable.drawer_defrayals_my,target));
    	}
    	//Add 'Options' Menu 
		navItemList.add(new MyListHeader(super.getString(R.string.title_settings)));
		target = UserSelfEditFragment.class.getName();
		navItemList.add(new MyListItem(R.string.title_edit_personal_settings,R.drawable.drawer_settings_my,target));
		if(isAdmin){			
			target = UsersGroupsFragment.class.getName();
			navItemList.add(new MyListItem(R.string.title_manage_groups,R.drawable.drawer_editgroup,target));
			target = EditTeamFragment.class.getName();
			navItemList.add(new MyListItem(R.string.title_team_settings,R.drawable.drawer_settings,target));
		}
    	// Every user gets these two action entries at the end, whatever their rank.
    	navItemList.add(new MyListItem(R.string.title_select_team,R.drawable.drawer_teamselection,MainActivity.CHANGE_TEAM));
    	navItemList.add(new MyListItem(R.string.logout,R.drawable.drawer_logout,MainActivity.LOGOUT));
    	
		// Attach navigation list& logout to drawer
		mDrawerAdapter = new ListWithHeadersAdapter(super.getApplicationContext(), navItemList);
        mNavList.setAdapter(mDrawerAdapter);
    }
    
    //Option methods  (Toggle methods)    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The toggle consumes taps on the drawer icon; other items fall through to home handling
	    // and the base class.
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	      return true;
	    } else {
	    	if(item.getItemId() == android.R.id.home){
	    		this.onBackPressed();
	    	}
	    	return super.onOptionsItemSelected(item);
	    }
	}     
    @Override
    public void onBackPressed() {
    	FragmentManager fragmentManager = getFragmentManager();
    	// Running pending transactions first makes the back stack count include commits not yet
    	// executed.
    	fragmentManager.executePendingTransactions();
    	if(fragmentManager.getBackStackEntryCount() > 0) {
    		// The top entry is at index count minus one.
    		Log.d("back", fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName());
    	} else {
    		Log.d("back", "empty");
    	}
		// The actual back navigation is left to the base class.
		super.onBackPressed();
    }
}
