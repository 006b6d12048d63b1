/*
 * Passes the pattern ".*curly.*" to ClassPathSearcher.findFilesInClassPath, shows a fixed prompt,
 * then shows each returned key in an input dialog and closes the stream mapped to it.
 */
package mmod.searcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.swing.JOptionPane;

public class ClassPathSearcherTest
{

    public static void testSearch() throws IOException
    {

        ClassPathSearcher searcher = new ClassPathSearcher();

        Map<String, InputStream> foundFiles = searcher.findFilesInClassPath(".*curly.*");
        JOptionPane.showInputDialog("jjj");
        for (String key : foundFiles.keySet())
        {
            JOptionPane.showInputDialog(key);
            foundFiles.get(key).close();
        }
    }

}
