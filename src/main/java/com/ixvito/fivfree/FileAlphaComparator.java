package com.ixvito.fivfree;

import java.io.File;
import java.util.Comparator;

/**
 * Directories always sort before files, and directories are always in ascending name order
 * whatever FileOpen.iSortBy says.
 */
class FileAlphaComparator implements Comparator<File> 
{
	public int compare(File a, File b) 
	{   
		// Preset to -1, so the size and date cases return -1 unless a is strictly greater or the
		// two are equal, which gives 0.
		int iReturn = -1;
		
		if(a.isDirectory() && b.isDirectory()==false)
			return iReturn;
		
		if(a.isDirectory()==false && b.isDirectory()==true)
			return 1;
		
		if(a.isDirectory() && b.isDirectory())
			iReturn = a.getName().compareToIgnoreCase(b.getName());
		else
		{
			// Any value outside 0..7 falls to the default, which is ascending by name.
			switch(FileOpen.iSortBy)
			{
			case 0: // alphabetical ascending
			default:
				iReturn = a.getName().compareToIgnoreCase(b.getName());
				break;

			case 1: // alphabetical descending
				iReturn = b.getName().compareToIgnoreCase(a.getName());
				break;

			case 2: // size ascending
				if(a.length() > b.length())
					iReturn = 1;
				else if(a.length() == b.length())
					iReturn = 0;
				break;

			case 3: // size descending
				if(b.length() > a.length())
					iReturn = 1;
				else if(a.length() == b.length())
					iReturn = 0;
				break;

			case 4: // date ascending
				if(a.lastModified() > b.lastModified())
					iReturn = 1;
				else if(a.lastModified() == b.lastModified())
					iReturn = 0;
				break;

			case 5: // date descending
				if(b.lastModified() > a.lastModified())
					iReturn = 1;
				else if(a.lastModified() == b.lastModified())
					iReturn = 0;
				break;
	
			case 6: // extension ascending
			case 7: // extension descending
				String szA, szB;
				// The extension keeps its dot, and a name with no dot is compared whole.
				int iLastDot = a.getName().lastIndexOf(".");
				
				if(iLastDot==-1)
					szA = a.getName();
				else
					szA = a.getName().substring(iLastDot);
				
				iLastDot = b.getName().lastIndexOf(".");

				if(iLastDot==-1)
					szB = b.getName();
				else
					szB = b.getName().substring(iLastDot);
				
				// if both have same extension, alphabetize.
				if(szA.equalsIgnoreCase(szB))
				{
					// With the same extension, case-insensitively, the full names decide, so
					// "b.JPG" sorts after "a.jpg".
					szA = a.getName();
					szB = b.getName();
				}
				
				// Case 7 is just case 6 with the operands swapped.
				if(FileOpen.iSortBy==6)
					iReturn = szA.compareToIgnoreCase(szB);
				else
					iReturn = szB.compareToIgnoreCase(szA);
				break;
			}
		}

		return iReturn;
	}
}
