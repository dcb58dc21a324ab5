/*
 * Holds per-image page size, scale, window position and animation state fields.
 */
package com.ixvito.fivfree;

class FIVImage
{
	public int iScale, iWinX, iWinY, iCurrentPage;
	public int iPageWidth, iPageHeight, iBitDepth, iPages, iWindowCenter, iWindowWidth,
		iBorderX, iBorderY, iFileType, iFrameDelay;
	public boolean bPageLoaded, bAnimated, bSmall;
}
