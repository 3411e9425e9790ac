package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's activity, which is not served: the window holds a
 * SlidingMenu, with the content layout in front and the menu layout behind it, hidden at first.
 */
public class SlidingFragmentActivity extends Activity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, slidingMenu.getContent());
		super.setContentView(slidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, slidingMenu.getBehind());
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
