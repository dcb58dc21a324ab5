/*
 * Runs on the UI thread to dismiss the busy dialog a PageLoader waited on, clear it and redraw.
 */
package com.ixvito.fivfree;

/**
 * Executed in the UI thread
 */
class PageBusyDialogCloser implements Runnable {
				final PageLoader	owner;
				PageBusyDialogCloser(PageLoader o)
				{
					owner = o;
				}
				public void run() {
					owner.view.mPlay.BusyDialog.dismiss();
					owner.view.mPlay.BusyDialog = null;
					owner.view.postInvalidate();
				}	
}
