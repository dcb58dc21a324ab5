package com.ixvito.fivfree;

/**
 * Executed in the UI thread
 */
class Play$PlasmaView$1$1 implements Runnable {
				final Play$PlasmaView$1	owner;
				Play$PlasmaView$1$1(Play$PlasmaView$1 o)
				{
					owner = o;
				}
				/**
				 * Posted from the worker thread, because dismissing the dialog must happen on the
				 * UI thread.
				 */
				public void run() {
					owner.view.mPlay.BusyDialog.dismiss();
					owner.view.mPlay.BusyDialog = null;
					owner.view.postInvalidate();
				}	
}
