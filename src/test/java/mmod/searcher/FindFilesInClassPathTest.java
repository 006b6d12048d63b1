/*
 * Searches the class path with a regular expression. The returned map is keyed by the bare
 * resource name, so the test resource can be looked up, opened and its first line read back as
 * UTF-8.
 */
package mmod.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.junit.Test;

public class FindFilesInClassPathTest
{

    @Test
    public void findsMatchingResourceAndReadsIt() throws Exception
    {
        Map<String, InputStream> lFound = new ClassPathSearcher().findFilesInClassPath(".*curly.*");
        InputStream lIn = lFound.get("curly-test-resource.txt");
        assertNotNull("resource not found in " + lFound.keySet(), lIn);
        BufferedReader lReader = new BufferedReader(new InputStreamReader(lIn, "UTF-8"));
        try
        {
            assertEquals("Curly hair grows in spirals.", lReader.readLine());
        }
        finally
        {
            lReader.close();
        }
        // Every returned name must contain "curly", so nothing outside the pattern comes back.
        for (String lsName : lFound.keySet())
        {
            assertTrue(lsName, lsName.contains("curly"));
        }
    }

}
