/*
 * Hosts the whole app in one activity: a content frame for news lists, favorites and full
 * articles, and a sliding menu frame holding CategoryFragment. Fragments call the switchFragment
 * overloads to replace the content frame. Each replacement is pushed onto the back stack under its
 * own name and sent to Google Analytics as an app view with a screen name. The back key pops those
 * transactions one at a time and, once none remain, asks before finishing. A static ImageLoader is
 * shared with the adapters and is paused, resumed and cleared with this activity's lifecycle.
 */
package az.unimark.dayaz;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import az.unimark.dayaz.fragments.CategoryFragment;
import az.unimark.dayaz.fragments.NewsListFragment;
import az.unimark.dayaz.utils.NewsBean;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.splunk.mint.Mint;

public class FragmentsHolderActivity extends SlidingFragmentActivity {
	
	EasyTracker v3EasyTracker;
	/**
	 * Static so the adapters and the exit handler reach the same instance; it is initialised in
	 * onCreate before any fragment can display an image.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		/*
		 * 
		 * ERROR CATCHING LIBRARY | MINT
		 * @package com.splunk.mint
		 */
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		
		v3EasyTracker = EasyTracker.getInstance( this ); 
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Initialize the SlidingMenu options
		SlidingMenu sm = getSlidingMenu();
		sm.setFadeEnabled(false);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setSlidingEnabled(false);
		

		// Activate first fragments
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		// On recreation the FragmentManager restores both fragments itself, and adding them again
		// would stack duplicates. These first transactions are not put on the back stack, so back
		// never removes them.
		if (savedInstanceState == null) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, new NewsListFragment())
					.commit();
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.menu_frame, new CategoryFragment())
					.commit();
		}
	}

	/* Switch Favorite Fragment */
	public void switchFragment(Fragment fmt) {
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, fmt)
		.addToBackStack("fav_fmt")
		.commit();
		// Closes the menu if the link was tapped from it, so the new content is visible.
		if(getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle();
		}
		
		/*
		 * 
		 * 
		 *  GOOGLE ANALYTICS
		 *  Log activity
		 * 
		 */
		v3EasyTracker.set("&cd", "FavoriteNews");
		// The screen name set just above is the one this app view hit is recorded under.
		v3EasyTracker.send(MapBuilder
			    .createAppView()
			    .build()
			);
		
	
	}

	/* 
	 * 
	 * Switch NewsList Fragment 
	 * 
	 */
	public void switchFragment( String data, String title, Fragment fmt) {
		// Create new fragment and transaction
		Bundle bundle = new Bundle();
		// The target fragment reads these keys from its arguments, so the names must match on both
		// sides.
		bundle.putString("DATA", data);
		bundle.putString("TITLE", title);
		fmt.setArguments(bundle);
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, fmt)
		.addToBackStack("list_fmt")
		.commit();
		if(getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle();
		}
		
		/*
		 * 
		 * 
		 *  GOOGLE ANALYTICS
		 *  Log activity
		 * 
		 */
		v3EasyTracker.set("&cd", "NewsList");
		v3EasyTracker.send(MapBuilder
			    .createAppView()
			    .build()
			);
	}
	
	/* 
	 * 
	 * Switch SavedNews Fragment 
	 * 
	 */
	public void switchFragment( NewsBean nb, Fragment fmt) {
		// Create new fragment and transaction
		

		
		Bundle bundle = new Bundle();
		bundle.putString("NEWS_ID", nb.getNewsId());
		// Unlike the other two overloads, this one leaves the sliding menu as it is.
		bundle.putString("NEWS_SV", nb.getNewsShortVer().toString());
		
		fmt.setArguments(bundle);
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, fmt)
			.addToBackStack("news_fmt")
			.commit();
		/*
		 * 
		 * 
		 *  GOOGLE ANALYTICS
		 *  Log activity
		 * 
		 */
		v3EasyTracker.set("&cd", "FullNews");
		v3EasyTracker.send(MapBuilder
			    .createAppView()
			    .build()
			);
	
	}

	public void refreshCategory() {
		// A fresh CategoryFragment starts with mAlreadyLoaded false and an empty list, so it
		// requests the categories again. This swap is not put on the back stack.
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, new CategoryFragment())
		.commit();
		
	}

	
	@Override

	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// Each back press undoes one switchFragment transaction; with none left, the exit dialog
		// is shown instead of leaving at once.
		if(fm.getBackStackEntryCount()>0){
		    // the last transaction added to the stack will be reversed
			 fm.popBackStackImmediate();
		} else {
		    onExit();
		}
	}
	
	/*
	 * 
	 * Exit from Application
	 * 
	 */
    public void onExit() {
        // setCancelable(false) means only the two buttons close the dialog. Only the positive one
        // stops image loading, drops its memory cache and finishes the activity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.exit));
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.exit_popup)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.exit_ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, close
                        // current activity
                    	imageLoader.stop();
                    	imageLoader.clearMemoryCache();
                        FragmentsHolderActivity.this.finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.exit_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, do nothing
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
	
    protected void onPause()
    {
            // Stops image loading while the activity is hidden; onResume restarts it after the
            // superclass call.
            imageLoader.pause();
            super.onPause();
    }
    
    protected void onResume()
    {
            super.onResume();
            imageLoader.resume();
    }
	@Override
	  public void onStart() {
	    super.onStart();
	    // activityStart and activityStop bracket the visible lifetime so analytics can measure the
	    // session.
	    v3EasyTracker.activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    v3EasyTracker.activityStop(this);
	  }
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Opens or closes the sliding menu; this is its only trigger, because swiping is
			// disabled in onCreate.
			toggle();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}
}
