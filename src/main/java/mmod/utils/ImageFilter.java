/*
 * Filters a Swing file chooser so it lists directories and any file whose extension, compared
 * without case, is gif, jpeg, jpg or png.
 */
package mmod.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFilter extends FileFilter
{
    //Accept all directories and all gif, jpeg, jpg, or png files.
    public boolean accept(File pFile)
    {
        if (pFile.isDirectory())
        {
            return true;
        }
        // A null extension skips the check and falls through to the final return false, so files
        // without one are hidden.
        String lsExtension = Utilities.getExtension(pFile);
        if (lsExtension != null)
        {
                {
                    if (lsExtension.toLowerCase().equals("gif") ||
                            lsExtension.toLowerCase().equals("jpeg") ||
                            lsExtension.toLowerCase().equals("jpg") ||
                            lsExtension.toLowerCase().equals("png"))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
            }
        }
        return false;
    }
    //The description of this filter
    public String getDescription()
    {
        // Label shown for this filter in the chooser's file-type list.
        return "Images";
    }
}
