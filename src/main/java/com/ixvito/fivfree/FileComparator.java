package com.ixvito.fivfree;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator<File> 
{
    /**
     * Directories come first, then names compare case-insensitively; the parent path is ignored.
     */
    public int compare(File a, File b) 
    {   
        // if one is a directory but the other is a file, the directory comes first
        if (a.isDirectory() && b.isDirectory()==false)      
            return -1;
        else if (a.isDirectory()==false && b.isDirectory()==true)
            return 1;     
            
        // if both are directories or both are files, alphabetize
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
