package com.ixvito.fivfree;

//	Executed in a Worker Thread, quick load of the current image
class FullSizeLoader implements Runnable 
{
			final Play.PlasmaView view;
			FullSizeLoader(Play.PlasmaView view)
			{
				this.view = view;
			} 				
			public void run() {
				int iError = Play.PlasmaView.F1(Play.iLoadOptions);
				int	iWidth, iHeight;
				// Size and small flag are updated only on success. Any other result leaves the
				// view unchanged.
				if(iError == 0)
				{
					iWidth = Play.G1(1, 1);
					iHeight = Play.G1(1, 2);
					view.mPlay.UpdateView(1, Constants.CMD_FIT_TO_RESIZE, iWidth, iHeight);
					Play.fivimages[1].bSmall = false;
				}
			}
		}
