/*
 * Runs on the UI thread to dismiss the busy dialog a FileLoader waited on, clear its reference and
 * request a redraw.
 */
package com.ixvito.fivfree;

/*	Executed in the UI Thread */
class FileBusyDialogCloser implements Runnable 
{
				final FileLoader	owner;
				FileBusyDialogCloser(FileLoader o)
				{
					owner = o;
				}
				public void run() 
				{
					owner.view.mPlay.BusyDialog.dismiss();
					owner.view.mPlay.BusyDialog = null;
					owner.view.postInvalidate();
				}
			}
