/*
 * Checks the image open filter and the save filter attached to a JFileChooser. The image filter
 * accepts folders and gif, png, jpg and jpeg names in any letter case. Once built on a chooser,
 * the save filter appends its first suffix to a selected name that has none of its listed
 * suffixes, and reports the suffix in use.
 */
package mmod.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileChooserTest
{

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageFilterTakesFoldersAndImageSuffixesInAnyCase() throws Exception
    {
        ImageFilter lFilter = new ImageFilter();
        // A folder whose name alone would be rejected.
        assertTrue(lFilter.accept(tmp.newFolder("notes.txt")));
        String[] laGood = {"a.gif", "a.PNG", "b.Jpg", "c.jpeg"};
        for (String ls : laGood)
        {
            assertTrue(ls, lFilter.accept(new File(tmp.getRoot(), ls)));
        }
        assertFalse(lFilter.accept(new File(tmp.getRoot(), "c.txt")));
        // A name with no dot has no extension, so it is refused too.
        assertFalse(lFilter.accept(new File(tmp.getRoot(), "d")));
    }

    @Test
    public void saveFilterAddsTheFirstSuffixOnlyWhenNoneIsListed()
    {
        File lDir = tmp.getRoot();
        JFileChooser lFc = new JFileChooser(lDir);
        // false gives the image suffixes jpg, jpeg and png; the model form below gives mmd.
        saveFilter lFilter = new saveFilter(lFc, false);
        assertEquals("jpg, jpeg, png", lFilter.getDescription());
        lFc.setSelectedFile(new File(lDir, "cell"));
        assertEquals(new File(lDir, "cell.jpg"), lFc.getSelectedFile());
        assertEquals("jpg", lFilter.getSuffix());
        lFc.setSelectedFile(new File(lDir, "cell.png"));
        assertEquals(new File(lDir, "cell.png"), lFc.getSelectedFile());
        assertEquals("png", lFilter.getSuffix());
        // A null selection stays null rather than gaining a suffix.
        lFc.setSelectedFile(null);
        assertNull(lFc.getSelectedFile());

        JFileChooser lModelFc = new JFileChooser(lDir);
        saveFilter lModel = new saveFilter(lModelFc, true);
        lModelFc.setSelectedFile(new File(lDir, "cell"));
        assertEquals(new File(lDir, "cell.mmd"), lModelFc.getSelectedFile());
        assertEquals("mmd", lModel.getSuffix());
    }
}
