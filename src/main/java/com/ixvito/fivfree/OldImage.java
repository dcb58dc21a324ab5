/*
 * Holds one saved file position; starts with no file, index 0, iFileFrom -1.
 */
package com.ixvito.fivfree;

import java.io.File;

class OldImage
{
	public String szFile;
	public int iFileIndex;
	public int iFileFrom;
	public int iPage;
	public File[] filelist;
	
	public OldImage()
	{
		szFile = null;
		iFileIndex = 0;
		iFileFrom = -1;
		iPage = 0;
	}
}
