/*
 * Grows whole cells through Model and checks the rendered image and the stored elements. grow
 * applies each key=value setting to a fresh Vars, as a model file would, builds a Model and runs
 * grow. Afterwards, image holds the picture and mods holds lists of Mod. The count helpers measure
 * pixels by colour, by distance from the soma centre and by quadrant. Most tests therefore compare
 * the default cell with one where a single setting changes. The last test runs Model's main in a
 * separate JVM to check the image file it writes and the error text it prints.
 */
package mmod.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Grows small cells through Model from settings written as in a model file. */
public class ModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Model grow(String... psaSettings) {
        Vars lVars = new Vars();
        for (String ls : psaSettings) {
            // Splits at the first '=' only, so a value may itself contain '='. The key and raw
            // value text go to Vars.set.
            lVars.set(ls.substring(0, ls.indexOf('=')), ls.substring(ls.indexOf('=') + 1));
        }
        Model lModel = new Model(lVars);
        lModel.grow();
        return lModel;
    }

    /** Pixels of that colour (any colour but the background when null) farther than pdRadius from the soma centre. */
    static int count(Model pModel, Color pColor, double pdRadius, int piQuadrantX, int piQuadrantY) {
        int liCount = 0;
        FPt lCentre = pModel.vars.somaCentre;
        for (int x = 0; x < pModel.image.getWidth(); x++) {
            for (int y = 0; y < pModel.image.getHeight(); y++) {
                // Masking to 24 bits drops alpha, so only the RGB value decides a match.
                int liRgb = pModel.image.getRGB(x, y) & 0xffffff;
                boolean lbMatch = pColor == null ? liRgb != (pModel.vars.backgroundColour.getRGB() & 0xffffff) : liRgb == (pColor.getRGB() & 0xffffff);
                // A quadrant sign of 0 makes its product 0, so that axis always passes; 0,0 counts
                // the whole image. A sign of 1 keeps pixels at or right of, or below, the centre;
                // -1 keeps the opposite side.
                boolean lbInQuadrant = (x - lCentre.x) * piQuadrantX >= 0 && (y - lCentre.y) * piQuadrantY >= 0;
                if (lbMatch && lbInQuadrant && Math.hypot(x - lCentre.x, y - lCentre.y) > pdRadius) {
                    liCount++;
                }
            }
        }
        return liCount;
    }

    static ArrayList<Mod> allMods(Model pModel) {
        // Flattens the nested mod lists into a single list of every stored element.
        ArrayList<Mod> lAll = new ArrayList<Mod>();
        for (ArrayList<Mod> lMods : pModel.mods) {
            lAll.addAll(lMods);
        }
        return lAll;
    }

    static int count(Model pModel, Color pColor) {
        return count(pModel, pColor, 0, 0, 0);
    }

    @Test
    public void builtInSettingsGrowBranchesAndSubBranchesOutOfAFilledSoma() {
        Model lModel = grow();
        // Over 1000 coloured pixels beyond radius 20 shows growth past the soma. A branch count
        // above the number of main branches shows sub-branches were made. Pixel (200,200) must
        // carry the soma colour.
        assertTrue(count(lModel, null, 20, 0, 0) > 1000);
        assertTrue(lModel.vars.iCountBranch > lModel.vars.iNumberOfBranches);
        assertEquals(lModel.vars.somaColour.getRGB() & 0xffffff, lModel.image.getRGB(200, 200) & 0xffffff);
    }

    @Test
    public void eachGrowthMethodSteersTheBranches() {
        // Auto and theta matrix must each put more than 50 pixels beyond radius 20 in every
        // quadrant.
        for (String ls : new String[] {"auto", "theta matrix"}) {
            Model lModel = grow("sGrowthMethod=" + ls, "iNumberOfBranches=4");
            for (int[] lia : new int[][] {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
                assertTrue(ls, count(lModel, null, 20, lia[0], lia[1]) > 50);
            }
        }
        // the default step matrix moves every point one right and one down
        Model lModel = grow("sGrowthMethod=step matrix", "iNumberOfBranches=4");
        assertTrue(count(lModel, null, 20, 1, 1) > 50);
        assertEquals(0, count(lModel, null, 20, -1, -1));
        // With entries 5 and 8 of both matrices set to -1, growth must go up and left instead,
        // leaving nothing in the lower right quadrant.
        lModel = grow("sGrowthMethod=step matrix", "daMainRateMatrix=1,1,1,1,0,-1,1,0,-1,1,1,1,1", "daSubRateMatrix=1,1,1,1,0,-1,1,0,-1,1,1,1,1");
        assertTrue(count(lModel, null, 20, -1, -1) > 50);
        assertEquals(0, count(lModel, null, 20, 1, 1));
    }

    @Test
    public void shapeAndPathElementsAreDrawnAndStored() {
        // Every stored element must be a Rectangle2D for rectangles, or a GeneralPath for lines
        // and curves, except boutons.
        for (String ls : new String[] {"rectangle", "line", "curve"}) {
            Model lModel = grow("sDrawingElement=" + ls);
            assertTrue(ls, count(lModel, null, 20, 0, 0) > 300);
            // Compares by identity, not equals, so only the very same Shape object stored twice
            // fails the add.
            Set<Shape> lShapes = Collections.newSetFromMap(new IdentityHashMap<Shape, Boolean>());
            for (Mod lMod : allMods(lModel)) {
                assertTrue(ls, lMod.bIsBouton || (ls.equals("rectangle") ? lMod.getMod() instanceof Rectangle2D : lMod.getMod() instanceof GeneralPath));
                // a shape left over from an earlier step is not stored again
                assertTrue(ls, lShapes.add(lMod.getMod()));
            }
        }
    }

    @Test
    public void subBranchesAreMadeOnlyBelowTheLevelLimit() {
        for (String ls : new String[] {"statistical", "exact", "average"}) {
            // Each branching mode must give more than five counted branches. A limit of one
            // sub-branch on a main branch gives exactly 5. Full avoidance with termination on
            // contact must still draw past the soma.
            assertTrue(ls, grow("sBranching=" + ls).vars.iCountBranch > 5);
        }
        assertEquals(5, grow("iNumberOfTimesToSubBranchOnAMainBranch=1").vars.iCountBranch);
        Model lModel = grow("bAvoidSelfContact=true", "dPOfAvoiding=1", "bTerminateAfterSelfContact=true");
        assertTrue(count(lModel, null, 20, 0, 0) > 0);
    }

    @Test
    public void aReboundMovesTheShapesOffTheHit() {
        // Avoidance always applies, with no extra margin around branches, so any overlap with the
        // hit element counts.
        Vars lVars = new Vars();
        lVars.set("bAvoidSelfContact", "true");
        lVars.set("dPOfAvoiding", "1");
        lVars.set("dLimitOfAvoidanceAroundBranches", "0");
        Model lModel = new Model(lVars) {
            // Reports the model as running, as it would be during grow, since no growth runs here.
            @Override
            public boolean isRunning() {
                return true;
            }
        };
        // The generator is linked to the model by hand, and the branch is built as an inner-class
        // instance of that generator.
        CellGenerator lGenerator = lModel.cellGenerator = new CellGenerator(lModel);
        CellGenerator.Branch lBranch = lGenerator.new Branch("basic top", true, new FPt(100, 100), 0, 0, 50, 6, 20, 0, 0,
                new Angle(0, "degrees"), null, 0, true, 0);
        // one step of the branch, as makeBranchOrSubBranch takes it
        lBranch.setUpFirstMove(new FPt(100, 100), 6, true);
        lBranch.drawPt = new FPt(lBranch.lastPt);
        lBranch.calculateProspectivePointAndExtensions(0, true, 1, 50, false);
        lBranch.resetPointsByTranslatingUpAndLeftHalfTheRenderingSize(6);
        lBranch.makeModsAndBoutonForBothMethods(6, null, false, false);
        // another branch's element on the front edge of the new shape, behind one far away
        Rectangle lBox = lBranch.mods[lBranch.mods.length - 1].getMod().getBounds();
        // lHit is a one-pixel-wide strip on the last column of the new element's box, so it
        // overlaps its front edge. lFar sits at the origin, away from the branch, and comes first
        // in its list.
        Mod lFar = new Mod(null, null), lHit = new Mod(null, null);
        lFar.setMod(new Rectangle(0, 0, 1, 1));
        lHit.setMod(new Rectangle(lBox.x + lBox.width - 1, lBox.y, 1, lBox.height));
        // An empty first list, then the list with both elements, so avoid has to search past the
        // first list and past lFar.
        lModel.mods.add(new ArrayList<Mod>());
        lModel.mods.add(new ArrayList<Mod>(Arrays.asList(lFar, lHit)));
        // avoid returns false here, and after the rebound the branch's last element must no longer
        // intersect the hit strip.
        assertFalse(lGenerator.avoid(lBranch, 6, false));
        assertFalse(lBranch.mods[lBranch.mods.length - 1].getMod().intersects(lHit.getMod().getBounds2D()));
    }

    @Test
    public void terminalsAndSpinesTakeTheirOwnColours() {
        Color lTerminal = new Color(140, 255, 140), lSpine = new Color(255, 90, 90);
        // The default cell shows neither colour. Terminal tufts or spines, with their
        // separate-colour flag, must each draw more than 20 pixels of their colour.
        assertEquals(0, count(grow(), lTerminal) + count(grow(), lSpine));
        assertTrue(count(grow("iTerminalTufts=3", "bUseSeparateTerminalColour=true"), lTerminal) > 20);
        assertTrue(count(grow("bDoSpines=true", "bUseSeparateSpineColour=true"), lSpine) > 20);
    }

    @Test
    public void aBendPatternBendsAStraightBranch() {
        // the one branch starts rightwards along the soma centre's row
        assertEquals(0, pixelsOffTheCentreRow(grow("iNumberOfBranches=1", "iNumberOfTimesToSubBranchOnAMainBranch=1", "sBend=none")));
        // Without a bend, the single branch stays within 6 rows of row 200 right of x 220. A bend
        // on every step, with a single bend angle, must push over 50 pixels outside that band.
        assertTrue(pixelsOffTheCentreRow(grow("iNumberOfBranches=1", "iNumberOfTimesToSubBranchOnAMainBranch=1", "sBend=always", "bDualBendAngles=false")) > 50);
    }

    private static int pixelsOffTheCentreRow(Model pModel) {
        int liCount = 0;
        for (int x = 0; x < pModel.image.getWidth(); x++) {
            for (int y = 0; y < pModel.image.getHeight(); y++) {
                // Counts non-black pixels more than 6 rows from row 200 and right of x 220.
                liCount += Math.abs(y - 200) > 6 && x > 220 && pModel.image.getRGB(x, y) != Color.black.getRGB() ? 1 : 0;
            }
        }
        return liCount;
    }

    @Test
    public void truncationAtTheOuterLimitDrawsNothingBeyondIt() {
        Model lModel = grow("dOuterLimitRadius=80", "bTruncateAtOuterLimit=true", "bLimitAll=true");
        assertTrue(count(lModel, null, 20, 0, 0) > 300);
        // With truncation on, nothing coloured may lie beyond 86 pixels: the 80-pixel limit plus a
        // 6-pixel margin.
        assertEquals(0, count(lModel, null, 80 + 6, 0, 0));
    }

    @Test
    public void theGradientThemeEndsBranchesInTheGradientColour() {
        Color lGradient = new Color(30, 60, 160);
        // This blue never appears in a default cell, and must appear once the gradient theme is
        // on.
        assertEquals(0, count(grow(), lGradient));
        assertTrue(count(grow("sTheme=gradient"), lGradient) > 0);
    }

    @Test
    public void theHighlightThemeDrawsLinesWhoseFirstPointHasNoArea() {
        // Line elements can begin with a shape whose bounds have no area. highlightElement skips
        // the fill for such shapes, and growth must still draw more than 300 pixels.
        assertTrue(count(grow("sTheme=highlight", "sDrawingElement=line"), null, 20, 0, 0) > 300);
    }

    @Test
    public void aDrawLaterModeDrawsEveryStoredElementOnALayer() {
        assertTrue(count(grow("s3D=fronts"), null, 20, 0, 0) > 300);
        for (Mod lMod : allMods(grow("s3D=fronts", "sTheme=highlight"))) {
            // Each stored element, checked one by one, must name a drawing layer listed in
            // Model.LAYERS; the message shows the layer that failed.
            assertTrue(lMod.sDrawingLayer, Arrays.asList(Model.LAYERS).contains(lMod.sDrawingLayer));
        }
    }

    @Test
    public void aSkeletonIsDrawnInTheContrastColour() {
        Color lTrunk = new Color(255, 160, 80);
        // The orange trunk colour is absent by default and must cover more than 100 pixels with
        // the super skeleton.
        assertEquals(0, count(grow(), lTrunk));
        assertTrue(count(grow("sSkeleton=super"), lTrunk) > 100);
    }

    @Test
    public void mainWritesTheImageOrEndsNamingTheBadKey() throws Exception {
        File lModelFile = folder.newFile("model.mmd"), lImageFile = new File(folder.getRoot(), "cell.jpg");
        Files.write(lModelFile.toPath(), Arrays.asList("iNumberOfBranches=3"));
        // A valid file must make main exit with 0 and write a 400-pixel-wide image. A misspelt key
        // must give a nonzero exit and output that names the key.
        assertEquals(0, runMain(lModelFile, lImageFile).waitFor());
        BufferedImage lImage = ImageIO.read(lImageFile);
        assertEquals(400, lImage.getWidth());
        Files.write(lModelFile.toPath(), Arrays.asList("iNumberOfBranchez=3"));
        Process lProcess = runMain(lModelFile, lImageFile);
        assertFalse(lProcess.waitFor() == 0);
        assertTrue(new String(readAll(lProcess)).contains("iNumberOfBranchez"));
    }

    private static Process runMain(File pModelFile, File pImageFile) throws Exception {
        // Starts the same Java installation, headless, on this class path. Error output is merged
        // into standard output so the key name can be read from one stream.
        String lsJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        return new ProcessBuilder(lsJava, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                Model.class.getName(), pModelFile.getPath(), pImageFile.getPath()).redirectErrorStream(true).start();
    }

    private static byte[] readAll(Process pProcess) throws Exception {
        java.io.ByteArrayOutputStream lOut = new java.io.ByteArrayOutputStream();
        byte[] lba = new byte[4096];
        // Copies the merged output into memory until the stream ends.
        for (int li; (li = pProcess.getInputStream().read(lba)) > 0; ) {
            lOut.write(lba, 0, li);
        }
        return lOut.toByteArray();
    }
}
