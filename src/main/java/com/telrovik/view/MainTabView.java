package com.telrovik.view;

/**
 * Contract for views hosted as main tabs, so the host can refresh them uniformly.
 */
public interface MainTabView {

	/** Should refresh all charts inside this tab. */
	void refreshCharts();

	/** Should refresh the contents of this tab. */
	void refresh();
	
	/** Should redraw any header-specific content for this tab. */
	void refreshHeader();

	/**
	 * Called when the user switches tabs.
	 */
	void onTabChange();

}
