package com.example.interfaceClass;

/**
 * Callbacks of a frame download, on the UI thread.
 */
public interface MyDownloadListener {
	void onDownloadStarted(String srcLink);

	void onDownloadInterrupted();

	/**
	 * destPath is the absolute folder now holding frame.png and dimen.txt.
	 */
	void onDownloadCompleted(String destPath);

	void isInternetNotAvailable();
}
