package com.example.interfaceClass;

/**
 * Callbacks of the online list fetch, on the UI thread.
 */
public interface onDataLoad {
	/**
	 * Never null: an unreachable server calls nothing. Names keep the server's order.
	 */
	void onlistLoaded(String[] links);

	void isInternetAvailable(boolean isAvailable);
}
