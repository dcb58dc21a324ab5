/*
 * Loads the file before or after the current one into its image slot on a worker thread, then
 * finishes a file switch the user is waiting on. run wraps the neighbour index and takes the path
 * from the recent list or the browsed file list. It loads the file through F3 and copies the G1
 * values into that slot's fivimages entry. All of this works on static Play state shared with the
 * UI thread and PageLoader.
 */
package com.ixvito.fivfree;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.File;

/*	Executed in a Worker Thread */
class FileLoader implements Runnable 
{
			final Play.PlasmaView view;
			private final int iFileToLoad;
			FileLoader(Play.PlasmaView view, int iFileToLoad)
			{
				this.view = view;
				this.iFileToLoad = iFileToLoad;
			} 	
			public void run() {
				int iError = 0;
				String szName = null;
					
				// Raised for the whole run; every exit path, including the early return below,
				// lowers it again.
				view.mPlay.iBackgroundTasks++;
				// The neighbour index wraps around: with 5 files, previous of 0 gives -1 and
				// becomes 4, and next of 4 gives 5 and becomes 0.
				int iTempFile = Play.iCurrentFile + (iFileToLoad == Constants.FILE_PREVIOUS ? -1 : 1);
				if(iTempFile < 0)
					iTempFile = Play.iaDisplayOrder.length -1;
				else if(iTempFile == Play.iaDisplayOrder.length)
					iTempFile = 0;
				
				if(Play.iFileFrom == Constants.FILEFROM_RECENTLIST)
				{
					// In recent-list mode the path comes from GetRUFile; a null path skips all
					// loading and drawing below.
					szName = view.GetRUFile(iTempFile);
				}
				else if(Play.filelist==null || iTempFile>=Play.iaDisplayOrder.length)
				{
					view.mPlay.iBackgroundTasks--;
					return;
				}
				else
				{
					szName	= Play.filelist[Play.iaDisplayOrder[iTempFile]].getPath();
				}

				if(szName != null)
				{
					iError = Play.PlasmaView.F3(iFileToLoad, szName, Play.bSlideshow, Play.iDisplayWidth, Play.iDisplayHeight, Play.iLoadOptions);
					// On a negative result the path returned by ErrorLoader is loaded into the
					// same slot instead, and that file is deleted afterwards.
					if(iError < 0)
					{
						String sError = view.mPlay.ErrorLoader(szName, false);
						iError = Play.PlasmaView.F3(iFileToLoad, sError, Play.bSlideshow, Play.iDisplayWidth, Play.iDisplayHeight, Play.iLoadOptions);
						File	f = new File(sError);
						f.delete();
					}
					if(iError >= 0)
					{
						Play.fivimages[iFileToLoad].iPages =  Play.G1(iFileToLoad,0);
						Play.fivimages[iFileToLoad].iPageWidth = Play.G1(iFileToLoad, 1);
						Play.fivimages[iFileToLoad].iPageHeight = Play.G1(iFileToLoad, 2);
						Play.fivimages[iFileToLoad].iFileType = Play.G1(iFileToLoad, 3);
						Play.fivimages[iFileToLoad].iBitDepth = Play.G1(iFileToLoad, 11);
						Play.fivimages[iFileToLoad].iWindowWidth = Play.G1(iFileToLoad, 23);
						Play.fivimages[iFileToLoad].iWindowCenter = Play.G1(iFileToLoad, 24);
						Play.fivimages[iFileToLoad].iCurrentPage = 0;
						Play.fivimages[iFileToLoad].bPageLoaded = true;
						Play.fivimages[iFileToLoad].bAnimated = false;
						// A result of exactly 1 marks the slot as small; any other non-negative
						// result clears the flag.
						Play.fivimages[iFileToLoad].bSmall = iError == 1;
						// Only multi-page PNG, GIF, FLC and DICOM files are flagged animated;
						// other multi-page types stay unanimated.
						if(Play.fivimages[iFileToLoad].iPages > 1 && 
							(Play.fivimages[iFileToLoad].iFileType == Constants.PIL_FILE_PNG || 
							 Play.fivimages[iFileToLoad].iFileType == Constants.PIL_FILE_GIF || 
							 Play.fivimages[iFileToLoad].iFileType == Constants.PIL_FILE_FLC ||
							 Play.fivimages[iFileToLoad].iFileType == Constants.PIL_FILE_DICOM))
							Play.fivimages[iFileToLoad].bAnimated = true;
						
						if(Play.bSlideshow == true && Play.bStretchSlides == true)
							view.mPlay.UpdateView(iFileToLoad, Constants.CMD_FIT_TO_STRETCH, 0, 0);
						else
							view.mPlay.UpdateView(iFileToLoad, Constants.CMD_FIT_TO_WINDOW, 0, 0);
						// The loaded index is recorded so a later switch can make it current.
						if(iFileToLoad == Constants.FILE_NEXT)
							Play.iNextFile = iTempFile;
						else
							Play.iPrevFile = iTempFile;
					}
					// Polls every 5 ms until the file transition ends before deciding whether to draw.
					while(Play.iViewerState == Constants.STATE_FILE_TRANSITION)
						SystemClock.sleep(5);
					// In filing state the incoming slot is drawn onto bmAlt: a negative iFileSlide
					// means the next file is incoming, otherwise the previous one.
					if(Play.iViewerState == Constants.STATE_FILING)
					{
					//a file transition is in progress, draw the incoming next/prev file onto bmAlt
						if((Play.iFileSlide<0 ? Constants.FILE_NEXT : Constants.FILE_PREVIOUS) == iFileToLoad)
							view.DrawView(iFileToLoad, Play.bmAlt,Play.fivimages[iFileToLoad].iWinX,Play.fivimages[iFileToLoad].iWinY,
									Play.fivimages[iFileToLoad].iScale);
					}
						
					// A showing busy dialog with a pending next or previous request means the user
					// already asked for this file, so the switch is completed here.
					if(view.mPlay.BusyDialog != null  && (Play.iNewPage==Constants.FILE_NEXT || Play.iNewPage==Constants.FILE_PREVIOUS))
					{
						int	iTempNewPage = Play.iNewPage;
						// Cleared before acting so the request is handled only once.
						Play.iNewPage = -1;
						Play.PlasmaView.F7(iTempNewPage);
						Play.iCurrentFile = iTempFile;
						view.mPlay.fileTransition(Play.iFileSlide<0 ? 1 : -1);
						// The bitmaps are swapped so the one drawn for the incoming file becomes
						// bmMain.
						Bitmap bmTemp = Play.bmAlt;
						Play.bmAlt = Play.bmMain;
						Play.bmMain = bmTemp;
						
						// The dialog must be dismissed on the UI thread, so the closer is posted
						// to updateHandler.
						Play.updateHandler.post(new FileBusyDialogCloser(this));
						Play.iCurrentView = -1;
						view.mPlay.UpdateView(1, Constants.CMD_FIT_TO_WINDOW,0 ,0);
						view.BackgroundQuickLoader(iTempNewPage);
					}
					
				}
				view.mPlay.iBackgroundTasks--;
			}
		}
