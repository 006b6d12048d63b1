/*
 * Checks that Vars.read turns a file of key=value lines into typed settings. It also checks that
 * an unknown key, or a value that does not parse, raises an IllegalArgumentException whose message
 * contains the offending key.
 */
package mmod.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the lines to a new temporary file, one per line, so read works on a real file.
     */
    private File modelFile(String... psaLines) throws IOException {
        File lFile = folder.newFile();
        Files.write(lFile.toPath(), Arrays.asList(psaLines));
        return lFile;
    }

    @Test
    public void aModelFileSetsEachKindOfSetting() throws IOException {
        Vars lVars = new Vars();
        // One line per kind of value: boolean, int, double, text, RGB and RGBA colours, a point
        // with spaces around nothing, and a matrix given as two semicolon-separated rows of 13
        // numbers.
        lVars.read(modelFile("bDoSpines=true", "iNumberOfBranches = 7", "dTaperFactor=0.5",
                "sDrawingElement=rounded rectangle", "trunkColour=1,2,3", "branchForeColour=4,5,6,7",
                "somaCentre=10,20", "daMainRateMatrix=0,1,2,3,4,5,6,7,8,9,10,11,12;1,1,1,1,0,1,1,0,1,1,1,1,1"));
        assertTrue(lVars.doingSpines());
        assertEquals(7, lVars.getiNumberOfBranches());
        assertEquals(0.5, lVars.getTaperFactor(), 0);
        assertTrue(lVars.isRoundedRectangle());
        assertEquals(new Color(1, 2, 3), lVars.trunkColour);
        assertEquals(new Color(4, 5, 6, 7), lVars.branchForeColour);
        assertEquals(20, lVars.somaCentre.y, 0);
        // getMatrixColumn(true, 2) must give 13 angles whose last is 12, matching the first row, 0
        // to 12.
        Angle[] laColumn = new Model(lVars).getMatrixColumn(true, 2);
        assertEquals(13, laColumn.length);
        assertEquals(12, laColumn[12].degrees(), 0);
    }

    @Test
    public void badKeysAndValuesAreReportedByName() throws IOException {
        // Each line breaks one thing: an unknown key, a word for an int, a word for a boolean, a
        // colour with two parts, a matrix row that is too short, and a point with three parts.
        for (String ls : new String[] {"bogusKey=1", "iNumberOfBranches=three", "bFillDrawingElement=yes",
                "trunkColour=1,2", "daSubRateMatrix=1,2,3", "somaCentre=300,1,2"}) {
            String lsKey = ls.substring(0, ls.indexOf('='));
            try {
                new Vars().read(modelFile(ls));
                fail(ls);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(lsKey));
            }
        }
    }
}
