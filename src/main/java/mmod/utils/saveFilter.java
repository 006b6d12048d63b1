package mmod.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

public class saveFilter extends ImageFilter implements PropertyChangeListener
{

    /**
     * These are the default image suffixes. A model chooser replaces them with "mmd" only.
     */
    String[] suffixes = {"jpg", "jpeg", "png"};
    boolean bSaveSettings = false;
    File file = null;
    //Get a reference to our JFileChooser
    public JFileChooser fc;

    public saveFilter(JFileChooser FC, boolean pbIsModel)
    {
        if (pbIsModel)
        {
            suffixes = new String[]
                    {
                        "mmd"
                    };
        }
        bSaveSettings = pbIsModel;
        fc = FC;
        fc.addPropertyChangeListener(this);
    }

    public saveFilter(JFileChooser FC, boolean isSettingsFile, String[] SUFFIXES)
    {
        suffixes = SUFFIXES;
        bSaveSettings = isSettingsFile;
        fc = FC;
        fc.addPropertyChangeListener(this);
    }
    String sFileName = "";
    String sffx = "jpg";

    public String getSuffix()
    {
        return sffx;
    }

    public void propertyChange(PropertyChangeEvent pEvent)
    {
        // Get the file name that has been changed and make sure
        // that there is a file suffix.
        String lsProperty = pEvent.getPropertyName();
        // On every selection change, the file is renamed to carry a known suffix. Setting the
        // selected file fires this event again, but the second pass finds the suffix and does not
        // append it again.
        // A cleared selection has no new file and is left alone.
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(lsProperty) && pEvent.getNewValue() != null)
        {

            sFileName = pEvent.getNewValue().toString();
            boolean lbFoundOne = false;
            for (int i = 0; i < suffixes.length; i++)
            {
                // The match ignores case, and the last matching suffix in the list wins.
                if (sFileName.toLowerCase().endsWith("." + suffixes[i]))
                {
                    sffx = suffixes[i];
                    lbFoundOne = true;
                }
            }
            // If not, it will add it with the first suffix
            if (!lbFoundOne)
            {
                // A name without a listed suffix gets the first suffix appended. The suffix array
                // must therefore be non-empty.
                sFileName += "." + suffixes[0];
                sffx = suffixes[0];
            }
            fc.setSelectedFile(new File(sFileName));

        }
    }

    //Accept all directories and the specified suffix types
    public boolean accept(File f)
    {
        boolean inlist = false;
        if (f.isDirectory())
        {
            return true;
        }

        String extension = Utilities.getExtension(f);
        if (extension != null)
        {
            // Check every suffix provided
            for (int i = 0; i < suffixes.length; i++)
            {
                // Only the file's extension is lower-cased, so suffixes must be given in lower
                // case to match.
                if (extension.toLowerCase().equals(suffixes[i]))
                {
                    inlist = true;
                }
            }
            return inlist;
        }
        return false;
    }

    //The description of this filter
    public String getDescription()
    {
        // Lists the suffixes separated by commas, for example "jpg, jpeg, png".
        String s = suffixes[0];
        for (int i = 1; i < suffixes.length; i++)
        {
            s += ", " + suffixes[i];
        }
        return s;
    }
}
