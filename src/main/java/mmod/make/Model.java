package mmod.make;

import java.awt.Color;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import mmod.utils.Utilities;

/**
 * The cell being grown: its settings, the image it is drawn on and the drawing elements laid down
 * for each main branch. main grows one cell from a model file and writes the image.
 */
public class Model {

    /**
     * This order is the drawing order in drawStoredModsLayerByLayer, bottom first. Later layers
     * paint over earlier ones.
     */
    static final String[] LAYERS = {"basic bottom", "basic middle", "basic top"};

    public Vars vars;
    /** Draws on the image only: there is no display. */
    public DoubleG2D mmd = new DoubleG2D();
    /** The drawing elements of each main branch, indexed by the main branch. */
    public ArrayList<ArrayList<Mod>> mods = new ArrayList<ArrayList<Mod>>();
    /** The outer limit. */
    public Shape bounds;
    public Random rnd = new Random();
    public int iRateRow = 0;
    public int iSubRateRow = 0;
    public BufferedImage image;
    CellGenerator cellGenerator;
    ArrayList<GeneralPath> mainSkeletons = new ArrayList<GeneralPath>();
    private boolean bRunning = false;
    String sActivity = "";
    double dProgress = 0;

    public Model(Vars pVars) {
        vars = pVars;
        // TYPE_INT_RGB has no alpha channel. Colour alpha only blends each element onto what is
        // already drawn, and the saved image is opaque.
        image = new BufferedImage(vars.iImageWidth, vars.iImageHeight, BufferedImage.TYPE_INT_RGB);
        mmd.bNoDisplay = true;
        mmd.setBuffer(image.createGraphics());
        double ldRadius = vars.dOuterLimitRadius;
        // The ellipse is built even when dOuterLimitRadius is 0 or less. It is then empty, and
        // Vars.noBounds says whether the limit applies.
        bounds = new Ellipse2D.Double(vars.somaCentre.x - ldRadius, vars.somaCentre.y - ldRadius, 2 * ldRadius, 2 * ldRadius);
    }

    /** Grows the cell: one main branch after another from the soma's edge, then the soma. */
    public BufferedImage grow() {
        // The userWantsToContinue methods return this flag, so the generator is told to go on only
        // while a grow is running.
        bRunning = true;
        mmd.setColor(vars.backgroundColour);
        mmd.fill(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        cellGenerator = new CellGenerator(this);
        // The lists are cleared and one list per main branch is added before any branch grows, so
        // mods can be indexed by main branch from the start.
        purgeMods();
        int liBranches = vars.getiNumberOfBranches();
        for (int i = 0; i < liBranches; i++) {
            mods.add(new ArrayList<Mod>());
        }
        for (int i = 0; i < liBranches; i++) {
            iRateRow = i;
            iSubRateRow = i;
            // Main branches are spread evenly around the soma. Example: 5 branches start at 0, 72,
            // 144, 216 and 288 degrees.
            double ldAngle = i * 360.0 / liBranches;
            // The start lies on the soma's edge, dSomaDiameter / 2 from its centre, in the
            // direction ldAngle.
            FPt lStart = new FPt(vars.somaCentre.x + vars.dSomaDiameter / 2 * FPt.xForThetaInJavaSpace(ldAngle),
                    vars.somaCentre.y + vars.dSomaDiameter / 2 * FPt.yForThetaInJavaSpace(ldAngle));
            GeneralPath lSkeleton = new GeneralPath();
            mainSkeletons.add(lSkeleton);
            // Integer division splits the branches. With 5, branches 0 and 1 go on "basic bottom"
            // and branches 2 to 4 on "basic top".
            if (!cellGenerator.makeBranchOrSubBranch(i < liBranches / 2 ? "basic bottom" : "basic top", true, lStart, null,
                    new Angle(ldAngle, "degrees"), 0, vars.dNewSproutRate, 0, vars.iThisOtherColour, 1, vars.dFirstDiameter,
                    vars.dSomaDiameter, lSkeleton, lStart, i, i, vars.getNumberOfIterations(true), i, i < liBranches / 2, 0, true)) {
                // A false return stops the remaining main branches. Stored elements, skeletons and
                // the soma are still drawn.
                break;
            }
        }
        if (vars.drawLater()) {
            drawStoredModsLayerByLayer();
        }
        if (vars.isDoSubBranchSkeleton() || vars.isDoSuperSkeleton()) {
            drawSkeletons();
        }
        // The soma is filled last, so it covers the start of every branch.
        mmd.setPaint(vars.somaColour);
        mmd.fill(vars.getSoma());
        bRunning = false;
        return image;
    }

    void drawStoredModsLayerByLayer() {
        for (ArrayList<Mod> lMods : mods) {
            for (Mod lMod : lMods) {
                // Each "basic random" element gets its layer once, before drawing, so it is drawn
                // in exactly one layer pass.
                if ("basic random".equals(lMod.sDrawingLayer)) {
                    lMod.sDrawingLayer = LAYERS[rnd.nextInt(LAYERS.length)];
                }
            }
        }
        // The paint and stroke in use are saved here and restored after the stored elements are
        // drawn.
        Object[] loaCached = mmd.cachePaintAndStroke();
        for (String lsLayer : LAYERS) {
            for (ArrayList<Mod> lMods : mods) {
                for (Mod lMod : lMods) {
                    if (lsLayer.equals(lMod.sDrawingLayer)) {
                        mmd.setPaint(lMod.fillPaint);
                        mmd.setStroke(lMod.stroke);
                        cellGenerator.draw(lMod.getMod());
                    }
                }
            }
        }
        mmd.reloadReturnedPaintAndStroke(loaCached);
    }

    /** The sub-branch skeleton, and with "super" the main branches' skeletons too. */
    void drawSkeletons() {
        Object[] loaCached = mmd.cachePaintAndStroke();
        mmd.setStroke(Utilities.skinnyStroke);
        mmd.setColor(vars.contrastColor());
        if (vars.isDoSuperSkeleton()) {
            for (GeneralPath lPath : mainSkeletons) {
                mmd.draw(lPath);
            }
        }
        mmd.draw(vars.getSubBranchPath());
        mmd.reloadReturnedPaintAndStroke(loaCached);
    }

    /** @return a fresh column of 13 coefficients from the main or sub rate matrix, wrapping round. */
    public Angle[] getMatrixColumn(boolean pbMain, int piRow) {
        double[][] ldaMatrix = pbMain ? vars.daMainRateMatrix : vars.daSubRateMatrix;
        // Rows wrap round. Example: row 7 of a 5-row matrix uses row 2. Each row needs at least 13
        // values, and Vars.set gives exactly 13.
        double[] ldaColumn = ldaMatrix[piRow % ldaMatrix.length];
        Angle[] laColumn = new Angle[13];
        for (int i = 0; i < laColumn.length; i++) {
            laColumn[i] = new Angle(ldaColumn[i], "degrees");
        }
        return laColumn;
    }

    public boolean noBranching() {
        return vars.getNumberOfTimesToSubBranchOnAMainBranch() <= 1;
    }

    public void purgeMods() {
        mods.clear();
    }

    public boolean userWantsToContinue() {
        return isRunning();
    }

    public boolean userWantsToContinue(String psActivity) {
        sActivity = psActivity;
        return isRunning();
    }

    public boolean userWantsToContinue(boolean pbCheck, String psActivity) {
        return userWantsToContinue(psActivity);
    }

    public boolean isRunning() {
        return bRunning;
    }

    public boolean wantsToStop() {
        return !isRunning();
    }

    /** Records the fraction of the current branch done. */
    public void setProgress(double pdDone, double pdTotal, int piBranch, boolean pbMainBranch, int piSubBranch, int piLevel) {
        // A total of 0 or less counts as fully done, which avoids dividing by zero.
        dProgress = pdTotal > 0 ? pdDone / pdTotal : 1;
    }

    /** In basic 3D, shades the element with the generator's shader. */
    public void shadeBasic3D(Mod pMod) {
        if (!vars.do3DBasic() || pMod.hasNoMod()) {
            return;
        }
        // The current paint is saved and restored, so only this fill uses the shader.
        Paint lCachedPaint = mmd.getPaint();
        mmd.setPaint(cellGenerator.shader(pMod.getMod()));
        mmd.fill(pMod.getMod());
        mmd.setPaint(lCachedPaint);
    }

    /** The funky theme: the colour comes from the distance, the colour factor, the point and the branch. */
    public void funkyColours(double pdDistanceFromSomaCentre, int piColourFactor, float pfX, float pfY, int piBranch) {
        // Each channel is reduced modulo 256. Example: a distance of 300 gives red 44. The alpha
        // comes from iBranchAlphaForeground.
        mmd.setColor(new Color((int) pdDistanceFromSomaCentre % 256, Math.abs(piColourFactor) % 256,
                (int) Math.abs(pfX + pfY + 40 * piBranch) % 256, vars.iBranchAlphaForeground));
    }

    /** The gradient theme: blends from colorStartFV to the gradient colour along the branch. */
    public void setGradientColoursAccordingToUserChoice(boolean pbMainBranch, int piColourCoordinator, int piIteration, int piBranch, double pdTotalIterations) {
        // The fraction is clamped to [0,1]. Example: iteration 30 of 120 gives 0.25.
        float lf = (float) Math.max(0, Math.min(1, piIteration / pdTotalIterations));
        Color lStart = vars.colorStartFV;
        Color lEnd = vars.getBranchGradColourWithAlpha();
        mmd.setColor(new Color(blend(lStart.getRed(), lEnd.getRed(), lf), blend(lStart.getGreen(), lEnd.getGreen(), lf),
                blend(lStart.getBlue(), lEnd.getBlue(), lf), blend(lStart.getAlpha(), lEnd.getAlpha(), lf)));
    }

    private static int blend(int piStart, int piEnd, float pf) {
        // Example: from 255 to 30 at 0.25, the result is 255 - 225 * 0.25 = 198.75, which rounds
        // to 199.
        return Math.round(piStart + (piEnd - piStart) * pf);
    }

    /** A radial gradient centred on the soma centre reaching the image edge. */
    public Paint shaderforCurvedStructure() {
        // The radius is the larger distance from the soma centre to an image side along x or y. A
        // centre of (200,200) in a 400 by 400 image gives 200.
        float lfRadius = Math.max(Math.max(vars.somaCentre.x, image.getWidth() - vars.somaCentre.x),
                Math.max(vars.somaCentre.y, image.getHeight() - vars.somaCentre.y));
        // RadialGradientPaint needs a positive radius, so the radius is kept at 1 or more.
        return new RadialGradientPaint(vars.somaCentre.x, vars.somaCentre.y, Math.max(1, lfRadius),
                Utilities.FRACTIONS_2_8, Utilities.whiteToBlack178);
    }

    /** java mmod.make.Model [model.mmd] [out.png]: grows one cell and writes the image (png, jpg or jpeg). */
    public static void main(String[] args) throws IOException {
        Vars lVars = new Vars();
        try {
            if (args.length > 0) {
                // With no arguments the defaults in Vars are used.
                lVars.read(new File(args[0]));
            }
        } catch (IllegalArgumentException | IOException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        File lFile = new File(args.length > 1 ? args[1] : "cell.png");
        String lsFormat = Utilities.getExtension(lFile);
        // The extension is checked before growing, so a bad output name fails without wasting a
        // grow.
        if (lsFormat == null || !lsFormat.toLowerCase().matches("png|jpg|jpeg")) {
            System.err.println("The image must end in .png, .jpg or .jpeg: " + lFile);
            System.exit(1);
        }
        BufferedImage lImage = new Model(lVars).grow();
        // The lower-cased extension serves as the ImageIO format name, so "PNG" and "png" both
        // work.
        ImageIO.write(lImage, lsFormat.toLowerCase(), lFile);
        System.out.println("Wrote " + lFile + " (" + lVars.iCountBranch + " branches)");
    }
}
