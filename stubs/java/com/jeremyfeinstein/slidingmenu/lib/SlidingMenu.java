package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the SlidingMenu library, which is not served: a frame that holds the content and,
 * above it, the menu with a shadow strip at its edge. toggle shows and hides the menu; there is no
 * swipe, so setSlidingEnabled and setFadeEnabled only keep their flag.
 */
public class SlidingMenu extends FrameLayout {

	private final FrameLayout content;
	private final FrameLayout behind;
	private final View shadow;
	private final LinearLayout menu;
	private boolean slidingEnabled = true;
	private boolean fadeEnabled = true;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menu = new LinearLayout(context);
		behind = new FrameLayout(context);
		menu.addView(behind, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		shadow = new View(context);
		menu.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		menu.setVisibility(GONE);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getContent() {
		return content;
	}

	public FrameLayout getBehind() {
		return behind;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The width of the content that stays uncovered beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) menu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		menu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}
}
