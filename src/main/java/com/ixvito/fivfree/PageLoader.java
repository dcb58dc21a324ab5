/*
 * Loads the pages next to the current page of the image in slot 1 into slots 0 and 2 on a worker
 * thread, then finishes a page switch the user is waiting on. F6 gets the target slot and slot 1's
 * current page, and a result of 0 counts as success. Each loaded slot then takes its size and bit
 * depth from G1 and is fitted to the window.
 */
package com.ixvito.fivfree;

import android.graphics.Bitmap;

//load the pages next to the current page in a worker thread
class PageLoader implements Runnable {
			final Play.PlasmaView view;
			private final int iPageToLoad;
			PageLoader(Play.PlasmaView view, int iPageToLoad)
			{
				this.view = view;
				this.iPageToLoad = iPageToLoad;
			}
				public void run() {
					// A nonzero iPageToLoad selects slot iPageToLoad + 1, so 1 loads slot 2; a
					// value of 0 loads both neighbours instead.
					int iView = iPageToLoad + 1;
					view.mPlay.iBackgroundTasks++;
					if(iPageToLoad == 0)
					{
						// The bounds keep neighbours inside the document: with 3 pages and current
						// page 0 only slot 2 loads, and with current page 2 only slot 0 loads.
						if(Play.fivimages[1].iCurrentPage >= 1)
						{
							//load previous page into slot 0
							if(Play.PlasmaView.F6(0,Play.fivimages[1].iCurrentPage,Play.iLoadOptions)==0)
							{
								Play.fivimages[0].iPageWidth = Play.G1(0,1);
								Play.fivimages[0].iPageHeight = Play.G1(0,2);
								Play.fivimages[0].bSmall = false;
								Play.fivimages[0].iBitDepth = Play.G1(0, 11);
								Play.fivimages[0].bPageLoaded = true;
								view.mPlay.UpdateView(0, Constants.CMD_FIT_TO_WINDOW, 0, 0);
							}
						}
						if(Play.fivimages[1].iCurrentPage < Play.fivimages[1].iPages - 1)
						{
							//load next page into slot 2
							if(Play.PlasmaView.F6(2,Play.fivimages[1].iCurrentPage,Play.iLoadOptions)==0)
							{
								Play.fivimages[2].iPageWidth = Play.G1(2,1);
								Play.fivimages[2].iPageHeight = Play.G1(2,2);
								Play.fivimages[2].bSmall = false;
								Play.fivimages[2].iBitDepth = Play.G1(2, 11);
								Play.fivimages[2].bPageLoaded = true;					
								view.mPlay.UpdateView(2, Constants.CMD_FIT_TO_WINDOW, 0, 0);
							}
						}
					}
					else
					{
						if(Play.PlasmaView.F6(iView,Play.fivimages[1].iCurrentPage,Play.iLoadOptions)==0)
						{
							Play.fivimages[iView].iPageWidth = Play.G1(iView,1);
							Play.fivimages[iView].iPageHeight = Play.G1(iView,2);
							Play.fivimages[iView].bSmall = false;
							Play.fivimages[iView].iBitDepth = Play.G1(iView, 11);								
							Play.fivimages[iView].bPageLoaded = true;
							view.mPlay.UpdateView(iView, Constants.CMD_FIT_TO_WINDOW, 0, 0);
						}
					}
					//if a page transition is in progress, draw the incoming page on bmAlt
					if(Play.iViewerState == Constants.STATE_PAGING)
					{
						// A negative iPageSlide means the next page in slot 2 is incoming,
						// otherwise the previous page in slot 0.
						int iScreen = Play.iPageSlide < 0 ? 2 : 0;
						view.DrawView(iScreen, Play.bmAlt, 0, 0, Play.fivimages[iScreen].iScale);
					}
					
					// Works as in FileLoader: swaps the bitmaps so the drawn page becomes bmMain,
					// clears the request, starts the transition and closes the dialog on the UI
					// thread.
					if(view.mPlay.BusyDialog != null && (Play.iNewPage==Constants.PAGE_NEXT || Play.iNewPage==Constants.PAGE_PREVIOUS))
					{
						Bitmap bmTemp = Play.bmAlt;
						Play.bmAlt = Play.bmMain;
						Play.bmMain = bmTemp;
						Play.iNewPage = -1;
						
						view.mPlay.pageTransition(Play.iPageSlide < 0 ? 1 : -1);
						Play.updateHandler.post(new PageBusyDialogCloser(this));
					}
					view.mPlay.iBackgroundTasks--;
				}				
			}
