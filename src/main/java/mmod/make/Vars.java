/*
 * Holds the settings of one cell as public fields with defaults, and answers questions about them.
 * read loads a model file with java.util.Properties and hands each key and trimmed value to set,
 * which finds the public field of that name by reflection and parses the value according to the
 * field's type. The string choice fields are tested through small predicates that compare them
 * with fixed words. Model reads these fields and predicates while it grows and draws. The private
 * random generator serves only the two lottery methods.
 */
package mmod.make;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.Random;

import mmod.utils.Utilities;

/**
 * The settings of one cell. The public fields are the settings; a model file (.mmd) is a
 * java.util.Properties text whose keys are these field names.
 */
public class Vars {

    // the image
    public int iImageWidth = 400;
    /**
     * Model creates its image at this width and height, and the default somaCentre (200, 200) is
     * the middle of the default 400 by 400 image.
     */
    public int iImageHeight = 400;
    public Color backgroundColour = Color.black;

    // the soma
    public FPt somaCentre = new FPt(200, 200);
    public double dSomaDiameter = 30;
    public Color somaColour = new Color(230, 230, 120);
    public boolean bUseSomaPanelInsteadOfBranchColoursToDefineSomaColours = false;

    // choices
    /** "auto" | "theta matrix" | "step matrix" */
    public String sGrowthMethod = "auto";
    /** "ellipse" | "oval" | "rectangle" | "rounded rectangle" | "triangle" | "line" | "skinny line" | "curve" | "bezier" | "fan" */
    public String sDrawingElement = "ellipse";
    /** "statistical" | "exact" | "average" */
    public String sBranching = "statistical";
    /** "none" | "random" | "fixed" | "always" | "probabilistic" | "to and fro" */
    public String sBend = "random";
    /** "none" | "funky" | "gradient" | "highlight" */
    public String sTheme = "none";
    /** "none" | "basic" | "fronts" | "backs" | "front and back" | "structured" | "all structured" | "custom" */
    public String s3D = "none";
    /** "single" | "multi" | "split" | "sub" */
    public String sColours = "single";
    /** "none" | "sub branches" | "super" */
    public String sSkeleton = "none";

    // branches
    public int iNumberOfBranches = 5;
    /**
     * getNumberOfIterations returns this figure for a full branch and divides it by
     * dBranchLengthDividedBy otherwise. With the defaults that is 120 / 2 = 60.
     */
    public double dNumberOfIterations = 120;
    public double dFirstDiameter = 6;
    public double dTaperFactor = 0.99;
    public double dMaxRenderingDiam = 0;
    public double dMinRenderingDiam = 1;
    public double dExtendXMovesBy = 1;
    public double dExtendYMovesBy = 1;
    public boolean bMoveBy1 = false;
    public double dPercentToHoldOrientation = 0;
    public double dBranchRelativeToEdge = 0.5;
    /**
     * Each row holds 13 coefficients. Model.getMatrixColumn takes row piRow modulo the number of
     * rows, so this single default row serves every branch.
     */
    public double[][] daMainRateMatrix = {{1, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1}};
    public double[][] daSubRateMatrix = {{1, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1}};
    public boolean bBranchRelativeToParentInMatrixMethod = false;

    // branching
    public int iNumberOfTimesToSubBranchOnAMainBranch = 3;
    public double dNewSproutRate = 0.03;
    public double dStaticSproutNumber = 3;
    public int iSproutsPerCluster = 1;
    public double dBranchLengthDividedBy = 2;
    public double dRToScaleBranchDiameterAtNewBranch = 0.7;
    public boolean bProRateSubBranchLength = false;
    public double dBranchingDelayPercent = 0;
    public double dBranchingDelayLevel = 0;
    public boolean bAllowBranchingWithinSoma = false;
    public boolean bTerminateAfterSprouting = false;
    public boolean bSpecifyBranchingAngleTheta = true;
    public double dThetaInDegForAllBranchAnglesTheSame = 40;
    public boolean bSpecifyFirstAngle = false;
    public double dThetaInDegForFirstLevel = 30;
    public boolean bDualBranchAngles = true;
    /**
     * Model.main prints this count after growing. Being public, it can also be set from a model
     * file.
     */
    public int iCountBranch = 0;

    // bends
    public boolean bBranchTortuousityAngleSpecified = true;
    public double dBranchTortuousityInDegrees = 10;
    public boolean bScaleTortuousity = false;
    public boolean bDualBendAngles = true;
    public boolean bCumulativeBend = false;
    public boolean bBendConsecutiveBranchesOppositely = false;
    /**
     * weWonTheRandomBendLottery is true when a draw in [0,1) is at least this value, so 0.5 gives
     * even odds. A value of 1 or more makes alwaysContinueInTheSameDirection true, and values
     * strictly between 0 and 1 make alwaysRollTheDiceToSeeIfWeShouldBend true.
     */
    public double dPOfContinuingInADirection = 0.5;
    public double dDualBendsForProbSchedule = 4;
    public int iNumberOfBendsToDo = 3;
    public int iNumberOfBendsToWait = 2;
    public boolean bSimulateRandomVariation = false;
    public double dPOfRandomVariation = 0.2;

    // terminals and spines
    public int iTerminalTufts = 0;
    public boolean bMidTerminals = false;
    public boolean bLetTerminalsBranch = false;
    public double dTerminalLength = 0;
    public double dTerminalDiameter = 2;
    public double dTerminalRelativeBoutonDiameter = 2;
    public double dThetaInDegForTuft = 30;
    public boolean bDoSpines = false;
    public boolean bTerminalsGetSpines = false;
    public boolean bSpineDensityAsARate = false;
    public double dSpineDensity = 6;
    public double dSpineLength = 5;
    public double dSpineDiameter = 1;
    public double dSpineHeadDiameter = 2.5;
    public double dSpineAngle = 70;
    public boolean bDontScaleSpinesAndTerminals = false;

    // limits and self contact
    /** Radius of the outer limit around the soma centre; 0 or less for none. */
    public double dOuterLimitRadius = 0;
    public boolean bTruncateAtOuterLimit = false;
    public boolean bLimitAll = false;
    public boolean bAvoidSelfContact = false;
    public double dPOfAvoiding = 0.5;
    public double dLimitOfAvoidanceAroundBranches = 4;
    public boolean bTerminateAfterSelfContact = false;
    public double dMaxDistanceFromCentre = 0;

    // drawing and colours
    public boolean bFillDrawingElement = true;
    public boolean bOutlineDrawingElement = false;
    public boolean bShowGaps = false;
    public boolean bAll3D = false;
    public boolean bUseRadialGradientForCurvedStructure = false;
    public Color branchForeColour = new Color(120, 200, 255);
    public Color branchGradColour = new Color(30, 60, 160);
    /**
     * 255 is opaque. addBranchForegroundAlpha stamps this alpha onto foreground, trunk and random
     * colours, while getBranchGradColourWithAlpha uses iBranchAlphaGradient instead.
     */
    public int iBranchAlphaForeground = 255;
    public int iBranchAlphaGradient = 255;
    public Color colorStartFV = Color.white;
    public Color trunkColour = new Color(255, 160, 80);
    public Color spineColour = new Color(255, 90, 90);
    public Color terminalColour = new Color(140, 255, 140);
    public boolean bUseSeparateMainColour = false;
    public boolean bUseSeparateSpineColour = false;
    public boolean bUseSeparateTerminalColour = false;
    /**
     * Model.grow passes this value unchanged to makeBranchOrSubBranch for every main branch.
     */
    public int iThisOtherColour = 0;

    /**
     * Created once per Vars, so getSubBranchPath returns the same instance each time, and
     * drawSkeletons draws it whole.
     */
    private final GeneralPath subBranchPath = new GeneralPath();
    private final Random rnd = new Random();

    /**
     * Sets the settings named in a model file.
     * @throws IllegalArgumentException naming the key, for an unknown key or an unparsable value
     */
    public void read(File pFile) throws IOException {
        // If a key appears twice in the file, Properties keeps the later value.
        Properties lProperties = new Properties();
        try (Reader lReader = new FileReader(pFile)) {
            // The reader is closed even when load fails. The IOException goes to the caller, and
            // Model.main prints it and exits.
            lProperties.load(lReader);
        }
        // Properties give no fixed key order, but each key sets only its own field, so the result
        // does not depend on order. Values are trimmed, so "true  " is accepted.
        for (String lsKey : lProperties.stringPropertyNames()) {
            set(lsKey, lProperties.getProperty(lsKey).trim());
        }
    }

    /**
     * getField sees only public fields, so the private path and random generator cannot be named
     * in a file. An unknown key fails with the key in the message.
     */
    void set(String psKey, String psValue) {
        Field lField;
        try {
            lField = Vars.class.getField(psKey);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Unknown key in the model file: " + psKey);
        }
        try {
            Class<?> lType = lField.getType();
            if (lType == boolean.class) {
                // Only the exact words true and false are accepted: "True" or "yes" is rejected
                // rather than silently read as false.
                if (!psValue.equals("true") && !psValue.equals("false")) {
                    throw new IllegalArgumentException();
                }
                lField.setBoolean(this, psValue.equals("true"));
            } else if (lType == int.class) {
                // A NumberFormatException from parseInt is a RuntimeException, so the catch below
                // rewraps it with the key and value.
                lField.setInt(this, Integer.parseInt(psValue));
            } else if (lType == double.class) {
                lField.setDouble(this, Double.parseDouble(psValue));
            } else if (lType == String.class) {
                lField.set(this, psValue);
            } else if (lType == Color.class) {
                // Three or four comma-separated numbers, for example "230, 230, 120" (opaque) or
                // "0,0,0,128" (half transparent). They are parsed as doubles and truncated, so
                // 12.7 becomes 12, and a component outside 0..255 makes Color throw, which is
                // reported as unparsable.
                double[] lda = numbers(psValue, 3, 4);
                lField.set(this, new Color((int) lda[0], (int) lda[1], (int) lda[2], lda.length == 4 ? (int) lda[3] : 255));
            } else if (lType == FPt.class) {
                // Exactly two numbers, for example "150,220".
                double[] lda = numbers(psValue, 2, 2);
                lField.set(this, new FPt(lda[0], lda[1]));
            } else {
                // Among the public fields, only the two rate matrices reach this branch. Rows are
                // separated by ';' and each must have exactly 13 numbers. An empty value splits
                // into one empty row, which numbers rejects because 1 is below 13.
                String[] lsaColumns = psValue.split(";");
                double[][] ldaMatrix = new double[lsaColumns.length][];
                for (int i = 0; i < lsaColumns.length; i++) {
                    ldaMatrix[i] = numbers(lsaColumns[i], 13, 13);
                }
                lField.set(this, ldaMatrix);
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new IllegalArgumentException("Unparsable value for " + psKey + " in the model file: " + psValue);
        }
    }

    /**
     * Splits on commas, requires the piece count to lie within [piMin, piMax], and trims each
     * piece before parsing.
     */
    private static double[] numbers(String psValue, int piMin, int piMax) {
        String[] lsa = psValue.split(",");
        if (lsa.length < piMin || lsa.length > piMax) {
            throw new IllegalArgumentException();
        }
        double[] lda = new double[lsa.length];
        for (int i = 0; i < lsa.length; i++) {
            lda[i] = Double.parseDouble(lsa[i].trim());
        }
        return lda;
    }

    // growth method
    public boolean isAutoMethod() {
        // set stores any string, so a misspelt mode such as "Auto" is accepted yet matches none of
        // these predicates.
        return sGrowthMethod.equals("auto");
    }

    public boolean isThetaMatrixMethod() {
        return sGrowthMethod.equals("theta matrix");
    }

    public boolean isStepMatrixMethod() {
        return sGrowthMethod.equals("step matrix");
    }

    /**
     * "auto" counts as a theta method alongside "theta matrix".
     */
    public boolean isAnyThetaMethod() {
        return isAutoMethod() || isThetaMatrixMethod();
    }

    // drawing element
    public boolean isEllipse() {
        return sDrawingElement.equals("ellipse");
    }

    public boolean isOval() {
        return sDrawingElement.equals("oval");
    }

    public boolean isRectangle() {
        return sDrawingElement.equals("rectangle");
    }

    public boolean isRoundedRectangle() {
        return sDrawingElement.equals("rounded rectangle");
    }

    public boolean isTriangle() {
        return sDrawingElement.equals("triangle");
    }

    public boolean isLine() {
        return sDrawingElement.equals("line");
    }

    public boolean isSkinnyLine() {
        return sDrawingElement.equals("skinny line");
    }

    public boolean isCurve() {
        return sDrawingElement.equals("curve");
    }

    public boolean isBezier() {
        return sDrawingElement.equals("bezier");
    }

    public boolean isFan() {
        return sDrawingElement.equals("fan");
    }

    /**
     * The five line and curve elements form this group. The shape elements (ellipse, oval,
     * rectangle, rounded rectangle, triangle) are not in it.
     */
    public boolean isPathMethod() {
        return isLine() || isSkinnyLine() || isCurve() || isBezier() || isFan();
    }

    public float diameterForSkinnyLine() {
        return 0.5f;
    }

    /**
     * True only when both fill and outline are switched off.
     */
    public boolean noDrawing() {
        return !bFillDrawingElement && !bOutlineDrawingElement;
    }

    // branching
    public boolean isStatisticalBranching() {
        return sBranching.equals("statistical");
    }

    public boolean isExactBranching() {
        return sBranching.equals("exact");
    }

    // bends
    public boolean bendNot() {
        return sBend.equals("none");
    }

    public boolean bendRandomly() {
        return sBend.equals("random");
    }

    public boolean bendFixed() {
        return sBend.equals("fixed");
    }

    public boolean alwaysBendMore() {
        return sBend.equals("always");
    }

    public boolean bendProbabilistically() {
        return sBend.equals("probabilistic");
    }

    public boolean bendRegularlyToAndFro() {
        return sBend.equals("to and fro");
    }

    public boolean alwaysContinueInTheSameDirection() {
        return bendProbabilistically() && dPOfContinuingInADirection >= 1;
    }

    /**
     * Excludes 0 and 1, the values at which the outcome is already certain, so dice are rolled
     * only when the result can go either way.
     */
    public boolean alwaysRollTheDiceToSeeIfWeShouldBend() {
        return bendProbabilistically() && dPOfContinuingInADirection > 0 && dPOfContinuingInADirection < 1;
    }

    public boolean weWonTheRandomBendLottery() {
        return rnd.nextDouble() >= dPOfContinuingInADirection;
    }

    public boolean weWonTheRandomSimulationLottery() {
        // Short-circuits, so no random number is drawn unless random variation is switched on.
        return bSimulateRandomVariation && rnd.nextDouble() < dPOfRandomVariation;
    }

    // themes
    public boolean branchesNoTheme() {
        return sTheme.equals("none");
    }

    public boolean branchesFunkyTheme() {
        return sTheme.equals("funky");
    }

    public boolean branchesGradientTheme() {
        return sTheme.equals("gradient");
    }

    public boolean branchesHighlightTheme() {
        return sTheme.equals("highlight");
    }

    // 3D
    public boolean do3DBasic() {
        return s3D.equals("basic");
    }

    public boolean do3DFrontsOnly() {
        return s3D.equals("fronts");
    }

    public boolean do3DBacksOnly() {
        return s3D.equals("backs");
    }

    public boolean do3DFrontAndBack() {
        return s3D.equals("front and back");
    }

    public boolean do3DStructured() {
        return s3D.equals("structured");
    }

    public boolean do3DAllStructured() {
        return s3D.equals("all structured");
    }

    public boolean doCustom3D() {
        return s3D.equals("custom");
    }

    /** The stored elements are drawn layer by layer after growing. */
    public boolean drawLater() {
        // Every 3D mode except "none" and "basic" stores the elements and has Model.grow draw them
        // layer by layer afterwards. "basic" instead shades each element through
        // Model.shadeBasic3D.
        return !s3D.equals("none") && !do3DBasic();
    }

    // colours
    public boolean isMulticolour() {
        return sColours.equals("multi");
    }

    public boolean isSplitColours() {
        return sColours.equals("split");
    }

    public boolean isSubcolours() {
        return sColours.equals("sub");
    }

    public Color addBranchForegroundAlpha(Color pColor) {
        return new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), iBranchAlphaForeground);
    }

    public Color getBranchForeColourWithAlpha() {
        return addBranchForegroundAlpha(branchForeColour);
    }

    public Color getBranchGradColourWithAlpha() {
        return new Color(branchGradColour.getRed(), branchGradColour.getGreen(), branchGradColour.getBlue(), iBranchAlphaGradient);
    }

    public Color contrastColor() {
        return addBranchForegroundAlpha(trunkColour);
    }

    /** The colour a gradient starts from. */
    public Color getCodeOwnedBranchGradient() {
        // In multicolour mode each call gives a new random colour with the foreground alpha;
        // otherwise it gives the branch foreground colour.
        return isMulticolour() ? Utilities.randomColours(iBranchAlphaForeground) : getBranchForeColourWithAlpha();
    }

    public void setSomaForeWithAlpha(Color pColor) {
        somaColour = pColor;
    }

    // skeleton
    public boolean isDoSubBranchSkeleton() {
        return sSkeleton.equals("sub branches");
    }

    public boolean isDoSuperSkeleton() {
        return sSkeleton.equals("super");
    }

    /** The one path that every sub branch adds its skeleton to. */
    public GeneralPath getSubBranchPath() {
        return subBranchPath;
    }

    // terminals and spines
    public boolean tufts() {
        return iTerminalTufts > 0;
    }

    public int terminalType() {
        // 1 when tufts are set, otherwise 2.
        return tufts() ? 1 : 2;
    }

    public boolean doingTerminals() {
        return tufts() || bMidTerminals;
    }

    public boolean bDoSpines() {
        return bDoSpines;
    }

    public boolean doingSpines() {
        // Spines also need a positive density, so bDoSpines true with density 0 draws none.
        return bDoSpines() && dSpineDensity > 0;
    }

    public double dSpineDifference() {
        // With the defaults, 2.5 - 1 = 1.5.
        return dSpineHeadDiameter - dSpineDiameter;
    }

    // limits
    public boolean noBounds() {
        // Model still builds a bounds ellipse from this radius; with the default 0 it has zero
        // size.
        return dOuterLimitRadius <= 0;
    }

    public boolean avoidingSelfContact() {
        return bAvoidSelfContact;
    }

    public double getPOfAvoiding() {
        return dPOfAvoiding;
    }

    public Shape getSoma() {
        // The default soma spans 185 to 215 on both axes.
        return new Ellipse2D.Double(somaCentre.x - dSomaDiameter / 2, somaCentre.y - dSomaDiameter / 2, dSomaDiameter, dSomaDiameter);
    }

    // getters
    public int getiNumberOfBranches() {
        return iNumberOfBranches;
    }

    public int getNumberOfTimesToSubBranchOnAMainBranch() {
        return iNumberOfTimesToSubBranchOnAMainBranch;
    }

    public double getStaticSproutNumber() {
        return dStaticSproutNumber;
    }

    public double getTaperFactor() {
        return dTaperFactor;
    }

    public int getSproutsPerCluster() {
        return iSproutsPerCluster;
    }

    public double getBranchLengthDividedBy() {
        return dBranchLengthDividedBy;
    }

    public double getRToScaleBranchDiameterAtNewBranch() {
        return dRToScaleBranchDiameterAtNewBranch;
    }

    public double getNumberOfIterations(boolean pbFullBranch) {
        // The flag picks between the full length and the shortened length given by
        // dBranchLengthDividedBy.
        return pbFullBranch ? dNumberOfIterations : dNumberOfIterations / getBranchLengthDividedBy();
    }
}
