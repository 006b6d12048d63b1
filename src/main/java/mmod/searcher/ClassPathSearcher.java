package mmod.searcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds the files in the folders and jars of the class path (system property java.class.path)
 * whose names match a regular expression, and opens them for reading.
 */
public class ClassPathSearcher
{

    /**
     * Returns every class-path file whose name matches the regex, as name -> stream for reading it.
     * The name is the path relative to its class-path folder ('/' separators) or the jar entry name.
     * If a name occurs more than once, the first class-path entry wins. Missing entries are skipped;
     * an I/O failure is thrown as an UncheckedIOException. The caller closes the streams.
     */
    public Map<String, InputStream> findFilesInClassPath(String psRegex)
    {
        Pattern lPattern = Pattern.compile(psRegex);
        Map<String, InputStream> lFound = new LinkedHashMap<String, InputStream>();
        // An unset or empty class path splits to a single empty entry, which the check below
        // skips.
        for (String lsEntry : System.getProperty("java.class.path", "").split(File.pathSeparator))
        {
            File lFile = new File(lsEntry);
            if (lsEntry.isEmpty() || !lFile.exists())
            {
                continue;
            }
            try
            {
                // Anything that is not a folder is opened as a zip. A file that is not one fails
                // with an IOException.
                if (lFile.isDirectory())
                {
                    searchFolder(lFile, "", lPattern, lFound);
                }
                else
                {
                    searchJar(lFile, lPattern, lFound);
                }
            }
            catch (IOException e)
            {
                // One unreadable entry stops the whole search.
                throw new UncheckedIOException("Cannot read class-path entry " + lsEntry, e);
            }
        }
        return lFound;
    }

    private void searchFolder(File pFolder, String psPrefix, Pattern pPattern,
            Map<String, InputStream> pFound) throws IOException
    {
        File[] lFiles = pFolder.listFiles();
        // listFiles returns null for an unreadable folder, and that folder is skipped without
        // error.
        if (lFiles == null)
        {
            return;
        }
        for (File lFile : lFiles)
        {
            // Names are joined with '/' whatever the platform, so folder names match jar entry
            // names and one regex fits both.
            String lsName = psPrefix + lFile.getName();
            if (lFile.isDirectory())
            {
                searchFolder(lFile, lsName + "/", pPattern, pFound);
            }
            else if (pPattern.matcher(lsName).matches() && !pFound.containsKey(lsName))
            {
                // Folder files stay open as file streams until the caller closes them.
                pFound.put(lsName, new FileInputStream(lFile));
            }
        }
    }

    /** Jar entries are read into memory so that the jar itself can be closed again. */
    private void searchJar(File pJar, Pattern pPattern, Map<String, InputStream> pFound)
            throws IOException
    {
        ZipFile lZip = new ZipFile(pJar);
        try
        {
            Enumeration<? extends ZipEntry> lEntries = lZip.entries();
            while (lEntries.hasMoreElements())
            {
                ZipEntry lEntry = lEntries.nextElement();
                String lsName = lEntry.getName();
                if (!lEntry.isDirectory() && pPattern.matcher(lsName).matches()
                        && !pFound.containsKey(lsName))
                {
                    // The whole entry is read into memory, so the stream stays readable after the
                    // jar is closed.
                    pFound.put(lsName, new ByteArrayInputStream(readAll(lZip.getInputStream(lEntry))));
                }
            }
        }
        finally
        {
            // The jar is closed even when reading fails. Its entry streams are already copied by
            // then.
            lZip.close();
        }
    }

    private byte[] readAll(InputStream pIn) throws IOException
    {
        try
        {
            ByteArrayOutputStream lOut = new ByteArrayOutputStream();
            byte[] lBuffer = new byte[8192];
            int liRead;
            while ((liRead = pIn.read(lBuffer)) != -1)
            {
                lOut.write(lBuffer, 0, liRead);
            }
            return lOut.toByteArray();
        }
        finally
        {
            // The entry stream is closed even if reading it fails.
            pIn.close();
        }
    }

}
