/*
 * Grows branched, neuron-like structures one point at a time and renders each point as Java2D
 * shapes or path segments on the model's drawing context, thisModel.mmd. makeBranchOrSubBranch
 * creates a Branch and steps it along: each step computes a prospective point by the theta or step
 * method, builds Mods for it, checks bounds and self-contact through avoid, draws and stores the
 * Mods in thisModel.mods, and then decides whether to sprout. Sprouting calls makeSubBranch, which
 * calls makeBranchOrSubBranch again for each sprout angle, so the tree is built by recursion until
 * weAreAtALimit stops it. Branches share thisModel, the path stroke field and the multicolour
 * fields, and a Branch must run setUpFirstMove before its first point.
 */
package mmod.make;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Random;

import mmod.utils.Utilities;

/**
*
* The workhorses: algorithms for setting up and calculating the morphological data structure and generating 
* the outputs for various block of branches, or one cell or one branch.
 *
 */
public class CellGenerator extends Utilities {
    
    /**
     * Rebuilt by Branch.setStroke at every step with the current drawing size and passed to
     * makeModsAndBoutonForBothMethods. Branch is an inner class, so every branch in the recursion
     * overwrites this one field, and avoid reuses whatever value the current branch last set when
     * it rebuilds shapes after a rebound.
     */
    public BasicStroke strokeForDiameterOfBranchWhenUsingPathsToRender;  
    /**
     * Every setting, counter, drawing call and stored shape goes through this model;
     * purgeModelMods sets it to null, after which any method here that reads it throws a
     * NullPointerException.
     */
    Model thisModel;         
    public boolean bIsAuto;
    /**
     * bIsAuto is read once here, so Branch code that tests bIsAuto keeps the auto setting in force
     * at construction, while code that calls isAutoMethod() sees the live value.
     */
    public CellGenerator(Model pModel){
        purgeModelMods();
        thisModel = pModel;
        bIsAuto = thisModel.vars.isAutoMethod();                       
    }        
    /**
     * Asks the model to purge its stored mods and then drops the reference; a second call does
     * nothing because of the null check.
     */
    public void purgeModelMods(){
        if (thisModel != null){
            thisModel.purgeMods();
            thisModel = null;
        }        
    }
    
    private int iNewPtsForSkeleton = 0;
    
    protected int getNewPtsForSkeleton() {
        return iNewPtsForSkeleton;
    }
    protected void setNewPtsForSkeleton(int pi) {
        iNewPtsForSkeleton = pi;
    }
    
    /**
     * In non-statistical modes the rate is recomputed as a per-iteration value, e.g. a static
     * sprout number of 4 over a scaled length of 200 gives 0.02. Otherwise the passed-in rate is
     * kept. Spines get 0 in every mode, so branchingIsAppropriate turns them down at its
     * pdBranchRate check.
     */
    double getBranchRate(int piType, double pdBrRate, double pdIterationsScaledForThisSub ) {
        if (!thisModel.vars.isStatisticalBranching()) {
            pdBrRate = thisModel.vars.getStaticSproutNumber()/ pdIterationsScaledForThisSub; 
        }
        if (isSpine(piType)) { //spines do not branch
            pdBrRate = 0;
        }
        return pdBrRate;
    }
    
    /**
     * Grows one cluster of sprouts from the current point of pBranch. Length, colour factor,
     * branching rate and starting diameter are computed once for the whole cluster, and each Angle
     * from the parent's sprout range becomes one recursive makeBranchOrSubBranch call. It returns
     * false when the user declines, a child returns false or the model stops running. The graphics
     * stroke is cached first and restored on every exit, because each child sets its own stroke
     * per step.
     */
    public boolean makeSubBranch(Branch pBranch, int piParentIndex, String psRelativePosition, double pdSubIterations, double pdIterationCountWeLeftTheParentFrom, int piThisColour, double pdBrRate, int piLocalLevel, int piColourCoordinator, boolean pbIsFirstHalfOfParentBranches, int piNewType, boolean pbThisIsAFullBranch) {
        // The label only tells the continue prompt whether the sprouting branch is a main or a sub
        // branch.
        String ls = pBranch.bThisIsAMainBranch ? "main ":"sub ";
        if (!thisModel.userWantsToContinue(ls)) {
            return false;
        }
        // Spines get the fixed spine length; other types get the remaining or full parent length
        // scaled down, or the terminal length when terminals are on.
        double ldIterationsScaledForThisSub = lengthOfThisBranchOrSpine(pdSubIterations, pdIterationCountWeLeftTheParentFrom, piNewType);           
        // setColours may change vars.iThisOtherColour, which is then passed to every sprout in the
        // loop below.
        int liColourFactor = setColours(piThisColour);  
        pdBrRate = getBranchRate(piNewType, pdBrRate, ldIterationsScaledForThisSub);             
        Stroke lCachedStroke = thisModel.mmd.getStroke();
        // pbScale true multiplies the parent's working diameter by the new-branch ratio, with
        // percent done 0, so terminal and spine sizing treats the sprout as just begun.
        double ldNewBranchDiameter = pBranch.scaleDiameterCheckTerminalOrSpine(true, piNewType, 0);
        Angle[] laaRange = pBranch.getRangeOfAnglesForSprouts(piNewType);
        int liSprouts = laaRange.length;
        for (int liSproutAtThisCluster = 0; liSproutAtThisCluster < liSprouts; liSproutAtThisCluster++){
            Angle laNewBranchOrientation = laaRange[liSproutAtThisCluster];
            // Flipping once per sprout lets getDualBranchAnglesAngler alternate sign when random
            // variation is off, so consecutive sprouts in a cluster bend to opposite sides.
            pBranch.bLastBranchWasPositive = !pBranch.bLastBranchWasPositive;
            // Sub branches start with no explicit start point and inherit piParentIndex unchanged,
            // so a whole tree's shapes go into the same list in thisModel.mods. A terminal type
            // that is allowed to branch is passed on as type 4, which
            // scaleDiameterCheckTerminalOrSpine treats like a normal branch in non-path modes and
            // generateNextBranchAngle gives the tuft angle.
            if (!makeBranchOrSubBranch(psRelativePosition, false, null, 
                    pBranch.subBranchColumnToPassToNewBranchButNotUse, laNewBranchOrientation, 
                    piLocalLevel, pdBrRate, liColourFactor, thisModel.vars.iThisOtherColour, 
                    piColourCoordinator, ldNewBranchDiameter, pBranch.dWorkingBranchDiameter, thisModel.vars.getSubBranchPath(), 
                    pBranch.getBranchPoint(), 
                    liSproutAtThisCluster, piParentIndex, ldIterationsScaledForThisSub, 
                    pBranch.iFixedSubRateRow, pbIsFirstHalfOfParentBranches, 
                    terminalTuftWithBranching(piNewType)? 4:piNewType , 
                    pbThisIsAFullBranch)) {
                thisModel.mmd.setStroke(lCachedStroke);
                return false;
            }
            if (!thisModel.isRunning()) {
                thisModel.mmd.setStroke(lCachedStroke);
                return false;
            }
        }
        thisModel.mmd.setStroke(lCachedStroke);
        return true;
    }
    /**
     * True only when terminals may branch and the type is one of IA_TERMINAL_TYPES.
     */
    public boolean terminalTuftWithBranching(int piType) {
        return (thisModel.vars.bLetTerminalsBranch && isTerminalType(piType));
    }
    /**
     * Returns true when the newest shape of pBranch counts as touching earlier shapes. It first
     * screens out sub branches (unless bLimitAll), points that lose a random draw and points
     * beyond every stored shape. It then grows the last Mod's bounds by a margin and counts hits
     * on stored Mods: more than six means contact, none means no contact. Otherwise each hit makes
     * the branch rebound to a new random point and the scan restarts against the rebuilt shape,
     * until it runs clear (false) or passes 90 rebounds (true).
     */
    public boolean avoid(Branch pBranch, double pdDrawingSize, boolean pbLastPoint){ 
        if (!pBranch.bThisIsAMainBranch && !thisModel.vars.bLimitAll) {
            return false;
        }                           
        // Only a fraction of points are tested: with getPOfAvoiding() at 0.25, about one point in
        // four goes on to the intersection scan.
        if (Math.random() >= thisModel.vars.getPOfAvoiding())  {
            return false;
        }    
        // storeShape raises dMaxDistanceFromCentre to the farthest stored shape centre, so a point
        // beyond that distance from the soma centre cannot be near any stored shape and is
        // accepted without a scan.
        if (pBranch.dDistanceFromSomaCentre > thisModel.vars.dMaxDistanceFromCentre) {
            return false;
        }
        // In non-path modes the last Mod is the last extension of this step; its bounds, and not
        // the whole step, are what is tested.
        Mod lMod = pBranch.mods[pBranch.mods.length-1];
        Shape lShape = lMod.getMod();
        Rectangle lRectangle = lShape.getBounds();
        // grow adds the margin on every side: an avoidance limit of 10 gives a margin of 5, so the
        // test rectangle becomes 10 wider and 10 taller.
        int liMargin = (int) thisModel.vars.dLimitOfAvoidanceAroundBranches / 2;
        lRectangle.grow(liMargin, liMargin);
        Rectangle2D lRectangleAroundThisPoint = lRectangle;
        int liTimesWeTriedToRebound = 0;    
        // The newest Mods in the branch's own list overlap the current shape by construction, so
        // about width/step of them are left out; e.g. width 8 and a step of 2 skip the last 4. A
        // zero step divides to infinity, the int cast gives Integer.MAX_VALUE and the whole own
        // list is skipped; zero width with a zero step gives NaN, which casts to 0, and nothing is
        // skipped.
        double ldDistanceBetweenThisModAndTheLast = lMod.centre.distance(pBranch.lastPt.toPoint());
        int liNumModsToIgnore = (int)(lMod.width/ldDistanceBetweenThisModAndTheLast);
        int liNumberOfIntersections = 0;
        for (int i = 0; i < thisModel.mods.size(); i++) {
            // storeShape adds to mods.get(iParentIndex), so only that list holds this tree's
            // recent shapes and needs the buffer.
            int liBufferAroundLatestPoint = (i == pBranch.iParentIndex)? liNumModsToIgnore:0;
            ArrayList<Mod> lMods = thisModel.mods.get(i);
            int liPts = lMods.size();
            for (int liPt = 0; liPt < liPts - liBufferAroundLatestPoint; liPt++) {  
                // A cancel returns true, which the caller treats as contact before its own
                // continue check returns false.
                if (!thisModel.userWantsToContinue(true, "Avoiding")) {
                    return true;
                }            
                // Re-read on every shape, so switching avoidance off during a long scan ends it at
                // once with no contact.
                if (!thisModel.vars.avoidingSelfContact()) return false;                
                if (lMods.get(liPt).getMod().intersects(lRectangleAroundThisPoint)) {
                    // Pre-increment makes the seventh hit the one that reports contact without
                    // trying to rebound.
                    if (++liNumberOfIntersections > 6) {
                        return true;
                    }    
                } 
            }           
        }      
        // No hit at all: the point is kept as is and the rebound pass is not run.
        if (liNumberOfIntersections < 1) {
            return false;
        }
        // Second pass over the same lists, this time moving the point on each hit instead of
        // counting.
        for (int i = 0; i < thisModel.mods.size(); i++) {
            ArrayList<Mod> lMods = thisModel.mods.get(i);
            int liPts = lMods.size();
            int liBufferAroundLatestPoint = (i == pBranch.iParentIndex)? liNumModsToIgnore:0;
            for (int liPt = 0; liPt < liPts - liBufferAroundLatestPoint; liPt++) { 
                if (!thisModel.userWantsToContinue(true, "Avoiding Self")) {
                    return true;
                }            
                if (!thisModel.vars.avoidingSelfContact()) return false;                
                if (lMods.get(liPt).getMod().intersects(lRectangleAroundThisPoint)) {
                    if (++liTimesWeTriedToRebound > 90) {
                        return true;
                    }
                    // Draws new random offsets and a new direction, then regenerates drawPt and
                    // the extension points from lastPt.
                    pBranch.reboundAndMakeANewPointIncludingExtensions();    
                    // The shapes are made anew at the rebounded point. Path shapes are drawn as
                    // they are made, so in the path method only the point moves.
                    if (!thisModel.vars.isPathMethod()) {
                        pBranch.resetPointsByTranslatingUpAndLeftHalfTheRenderingSize(pdDrawingSize);
                        pBranch.makeModsAndBoutonForBothMethods(pdDrawingSize, strokeForDiameterOfBranchWhenUsingPathsToRender, pbLastPoint, pBranch.spineOrTerminal());
                    }
                    // The test rectangle is rebuilt from the rebounded shape so the rest of the
                    // scan checks the new position.
                    lMod = pBranch.mods[pBranch.mods.length-1];
                    lShape = lMod.getMod();
                    lRectangle = lShape.getBounds();
                    lRectangle.grow(liMargin, liMargin);
                    lRectangleAroundThisPoint = lRectangle;
                    // Restarts the scan of the current list; lists already passed in the outer
                    // loop are not revisited.
                    liPt=0; 
                } 
            }
        }         
        // Reaching here means the scan finished without passing the rebound limit, so the latest,
        // possibly rebounded, point is accepted.
        return false;
    }
    public boolean makeBranchOrSubBranch(String psParentsRelativePositionPropagatedToAllSubs, 
                                        boolean pbThisIsAMainBranch, 
                                        FPt pStartPointForMainBranchNotSub, 
                                        Angle[] paaNullIfMainOrSubBranchWorkingCoefficients, 
                                        Angle paStartingAngleForMainOrImmutableSubAdjustedForClustering, 
                                        int piLocalLevelOfBranchingDone, 
                                        double pdBranchingRate, 
                                        int piChangeFactor, 
                                        int piThisColour, 
                                        int piColourCoordinator, 
                                        double pdFirstDrawingElementOrBranchDiameter, 
                                        double pdParentDiam,
                                        GeneralPath pPathForSkeleton, 
                                        FPt pPtStart, 
                                        int piThisBranchOrSproutNumber, 
                                        int piParentIndex, 
                                        double pdDesiredIterationsFromParent, 
                                        int piFixedSubRateRow, 
                                        boolean pbParentIsInFirstHalfOfBranches, 
                                        int piThisBranchsTypeTerminalSpineOrNormal, 
                                        boolean pbThisIsAFullBranch) 
   {                                                                                        
        // Returns true when the branch finished or was never started because of a limit; false
        // only when the user or model stops or a descendant fails, and that false unwinds through
        // every makeSubBranch above it.
        if (!thisModel.userWantsToContinue()) {
            return false;
        }        
        // Spines skip the limit check so they can still be made on branches already at the deepest
        // level.
        if (!isSpine(piThisBranchsTypeTerminalSpineOrNormal) && weAreAtALimit(piLocalLevelOfBranchingDone, pdDesiredIterationsFromParent, pdFirstDrawingElementOrBranchDiameter)) {
            return true;
        }
        // The level is raised locally and passed to every child, so each nesting adds one until
        // weAreAtALimit refuses at getNumberOfTimesToSubBranchOnAMainBranch().
        piLocalLevelOfBranchingDone = piLocalLevelOfBranchingDone+1;
        thisModel.vars.iCountBranch++;
        Branch lBranch = new Branch(psParentsRelativePositionPropagatedToAllSubs, 
                                pbThisIsAMainBranch, 
                                pStartPointForMainBranchNotSub, 
                                piThisBranchOrSproutNumber, 
                                piParentIndex, 
                                pdDesiredIterationsFromParent, 
                                pdFirstDrawingElementOrBranchDiameter, 
                                pdParentDiam, 
                                piThisColour, 
                                piChangeFactor, 
                                paStartingAngleForMainOrImmutableSubAdjustedForClustering, 
                                paaNullIfMainOrSubBranchWorkingCoefficients, 
                                piFixedSubRateRow, 
                                pbParentIsInFirstHalfOfBranches, 
                                piThisBranchsTypeTerminalSpineOrNormal);        
        // Also serves as the for-loop counter below; once that loop ends it exceeds the desired
        // length, so the check at the top of the while loop breaks out.
        double ldCounterForBranchLength = 0;
        boolean lbWeHaveNotSetAMultiColourYet = true;
        // Only the first main-branch call, with a colour coordinator of 1, resets the gradient
        // start colour.
        if (piColourCoordinator == 1 && pbThisIsAMainBranch) {
            thisModel.vars.colorStartFV = thisModel.vars.getCodeOwnedBranchGradient();
        }                                                                                                                    
        while (thisModel.isRunning()) {            
            if (!thisModel.userWantsToContinue("Drawing Points")) {
                return false;
            }
            if (ldCounterForBranchLength > pdDesiredIterationsFromParent) {
                break;                
            }
            // A sub branch starts at the parent's point and, with probability 1 minus
            // dBranchRelativeToEdge, first migrates out of the parent's thickness before drawing;
            // e.g. 0.7 makes about 30% of sub branches migrate.
            boolean lbWeAreStillMigratingFromTheCentreOfTheBranch = !pbThisIsAMainBranch && Math.random() > thisModel.vars.dBranchRelativeToEdge;          
                                
            // The bound is inclusive, so a desired length of 10 yields steps 0 through 10, eleven
            // points, and the last one is where counter >= desired holds.
            for (ldCounterForBranchLength = 0; ldCounterForBranchLength <= pdDesiredIterationsFromParent; ldCounterForBranchLength++) {    
                if (!thisModel.userWantsToContinue(!thisModel.vars.bAllowBranchingWithinSoma, "Growing")) {
                    return false;
                }    
                thisModel.setProgress(ldCounterForBranchLength, pdDesiredIterationsFromParent, piThisBranchOrSproutNumber, pbThisIsAMainBranch, 0, 0);
                // Adds the counter, not 1, so the factor grows fast (0, 1, 3, 6, 10 over the first
                // steps) and drops back to 0 once it reaches 255.
                lBranch.correctColoursForOutOfBoundsValues(ldCounterForBranchLength);
                // Runs once per branch: lastPt and firstPt go to the start point and the working
                // diameter to the first size.
                if (!lBranch.bIsSetUp) {
                    lBranch.setUpFirstMove(pPtStart, pdFirstDrawingElementOrBranchDiameter, pbThisIsAMainBranch);
                }
                // drawPt begins as a copy of lastPt and is then replaced by the prospective point.
                lBranch.drawPt = new FPt(lBranch.lastPt);
                lBranch.bPointIsDefinitelyInSomaButIfFalseItMightStillBe = false;
                if (!lBranch.calculateProspectivePointAndExtensions(piThisBranchOrSproutNumber, pbThisIsAMainBranch, ldCounterForBranchLength, pdDesiredIterationsFromParent, lbWeAreStillMigratingFromTheCentreOfTheBranch)) {
                    return false;
                }   
                if (lbWeAreStillMigratingFromTheCentreOfTheBranch) {
                    // The assignment inside the test means that once migration ends it stays off
                    // for the rest of the branch. While migrating the counter is stepped back so
                    // these moves don't count toward length, and lastPt follows drawPt so the
                    // branch moves without drawing.
                    if (lbWeAreStillMigratingFromTheCentreOfTheBranch = lBranch.weAreStillMigratingFromTheCentreOfTheBranch(pdParentDiam)) {
                        ldCounterForBranchLength--;
                        lBranch.lastPt = lBranch.drawPt;
                        continue;
                    }    
                }    
                // Percent done is counter over desired length, e.g. 45/50 = 0.9; terminal and
                // spine sizing switch to their end sizes past 0.9.
                double ldDrawingSize = lBranch.scaleDiameterCheckTerminalOrSpine(false, piThisBranchsTypeTerminalSpineOrNormal, ldCounterForBranchLength / pdDesiredIterationsFromParent);                     
                // Shapes are built from a top-left corner, so shifting every extension point up
                // and left by half the size centres the shapes on the trajectory.
                lBranch.resetPointsByTranslatingUpAndLeftHalfTheRenderingSize(ldDrawingSize);
                lBranch.setStroke((float)ldDrawingSize);
                lBranch.makeModsAndBoutonForBothMethods(ldDrawingSize, strokeForDiameterOfBranchWhenUsingPathsToRender, ldCounterForBranchLength >= pdDesiredIterationsFromParent, lBranch.spine() || lBranch.terminal());
                if (thisModel.vars.isPathMethod() && lBranch.mods[0].getMod() == null) { //when doing paths a point may yield no shape yet, so just move on
                        lBranch.lastPt = new FPt(lBranch.drawPt);
                    continue;
                }
                // Also refreshes dDistanceFromSomaCentre, which avoid compares against the stored
                // maximum.
                lBranch.checkIfPointIsOutOfBounds();
                boolean lbPointIsInContactWithSelf = false;
                // Points that will be truncated for being out of bounds are not worth an
                // intersection scan.
                if (thisModel.vars.avoidingSelfContact() && !lBranch.truncateBecausePtIsOutOfBoundsAndWeAreTruncating()) {
                    if (lBranch.bPointIsDefinitelyInSomaButIfFalseItMightStillBe) {
                        lbPointIsInContactWithSelf = false;
                    } else {
                        if (thisModel.vars.avoidingSelfContact()) {
                            lbPointIsInContactWithSelf = avoid(lBranch, ldDrawingSize, ldCounterForBranchLength >= pdDesiredIterationsFromParent);
                            if (!thisModel.userWantsToContinue()) return false;
                        }
                    }
               }    
               // An out-of-bounds or touching point either ends the branch, by pushing the counter
               // past the end, or retries the same step in a random direction by stepping the
               // counter back. E.g. with a desired length of 50, the counter becomes 51 and the
               // loop increment makes it 52, so the for loop exits.
               if (lBranch.bOutOfBounds || lbPointIsInContactWithSelf) { 
                    if (lBranch.truncateBecausePtIsOutOfBoundsAndWeAreTruncating() || (thisModel.vars.bTerminateAfterSelfContact && lbPointIsInContactWithSelf)){
                        ldCounterForBranchLength = pdDesiredIterationsFromParent + 1;   
                        continue;
                    }            
                    ldCounterForBranchLength--;
                    lBranch.randomDirectionByChangingWorkingThetasOrStepFactors();
                    continue;
                }
                if (lBranch.truncateBecausePtIsOutOfBoundsAndWeAreTruncating() || lbPointIsInContactWithSelf) {
                    continue;
                }
                // setColour returns false once a multicolour has been picked, so the random colour
                // is chosen at most once per branch.
                lbWeHaveNotSetAMultiColourYet = setColour(lBranch, piThisBranchOrSproutNumber, piColourCoordinator, ldCounterForBranchLength, pdDesiredIterationsFromParent, lbWeHaveNotSetAMultiColourYet);                 
                // Advances once per drawn point and drives the gradient position through
                // setColour.
                piColourCoordinator++;      
                // Draws and stores this step's Mods and bouton, extends the skeleton path and
                // moves lastPt to drawPt.
                lBranch.finalizeMaybeDrawAndStoreModAndBouton(thisModel.mmd.getStroke(), thisModel.mmd.getScreenColor().getAlpha(), piThisBranchOrSproutNumber, (int)ldCounterForBranchLength, ldDrawingSize, pPathForSkeleton, ldCounterForBranchLength >= pdDesiredIterationsFromParent, pbParentIsInFirstHalfOfBranches, pbThisIsAFullBranch, lBranch.endType);
                
                // Sets bBranchNow and bOKToBranchANewTerminal for this point.
                lBranch.decideToBranch(pdBranchingRate, ldCounterForBranchLength, pdDesiredIterationsFromParent, piLocalLevelOfBranchingDone);                     
                boolean lbMakeASpine = false;
                // A spine is considered only on steps that do not sprout a branch, never on a
                // spine, and on terminals only when bTerminalsGetSpines is set.
                if (!lBranch.bBranchNow && !lBranch.spine() && (!lBranch.terminal() || thisModel.vars.bTerminalsGetSpines)) {
                    lbMakeASpine = timeToMakeASpine(ldCounterForBranchLength, pdDesiredIterationsFromParent);
                }
                // With tufts and mid terminals both on, the last point of a main branch always
                // sprouts a type 1 tuft.
                boolean lbMakeATuftTerminalWhenWeAreAlsoMakingMidTerminals = thisModel.vars.tufts() && thisModel.vars.bMidTerminals && lBranch.bThisIsAMainBranch && ldCounterForBranchLength >= pdDesiredIterationsFromParent;
                if (lbMakeATuftTerminalWhenWeAreAlsoMakingMidTerminals) {
                    lBranch.bBranchNow = true;
                }
                //1 is a terminal tuft, 3 a spine, 0 a normal branch
                int liNewBranchType =lbMakeATuftTerminalWhenWeAreAlsoMakingMidTerminals? 1:
                    lBranch.bOKToBranchANewTerminal ? thisModel.vars.terminalType() 
                        : lbMakeASpine ? 3 
                            : 0;
                if (lBranch.bBranchNow || lbMakeASpine ) { 
                    // Read before the recursive call, because the call can change bBranchNow
                    // through its own steps only on other Branch objects, and this value decides
                    // below whether this branch ends.
                    boolean lbTerminateAfterSprouting = lBranch.bBranchNow && thisModel.vars.bTerminateAfterSprouting;
                    // Depth-first recursion: the whole subtree is grown before this branch takes
                    // its next step.
                    boolean lbSubBranchMade = makeSubBranch(lBranch, piParentIndex, psParentsRelativePositionPropagatedToAllSubs, pdDesiredIterationsFromParent, ldCounterForBranchLength, piThisColour, pdBranchingRate, piLocalLevelOfBranchingDone, piColourCoordinator, pbParentIsInFirstHalfOfBranches, liNewBranchType, pbThisIsAFullBranch);
                    if (!lbSubBranchMade || thisModel.wantsToStop()) {
                        return false;
                    }            
                    if (lbTerminateAfterSprouting) {
                        // Plus 2 then the loop increment puts the counter past the end, so the
                        // branch stops right after sprouting.
                        ldCounterForBranchLength = pdDesiredIterationsFromParent + 2;
                    }                    
                }                 
                if (thisModel.wantsToStop()) {
                    return false;
                }
                // storePointAndAngleAndSkeletonPath set the holder to the path passed into
                // finalize, so this keeps the same path object for the next step.
                pPathForSkeleton = lBranch.pathForSkeletonHolder;
                // Spines keep a constant diameter; all other branches taper after each drawn
                // point.
                if (!lBranch.spine()) {
                    lBranch.doTaper(pdDesiredIterationsFromParent, ldCounterForBranchLength,  pdFirstDrawingElementOrBranchDiameter);
                }     
            }    //end of for loop
        }  
        if (thisModel.wantsToStop()) return false;
        return true;
    }

    public double adjustedTerminalDiameterWithFloor( double pdPercentDoneTerminal) {      
            // Terminal diameter with a floor of 0.0001: in the last 10% it is scaled by the
            // relative bouton diameter, e.g. a diameter of 2 with a relative bouton of 1.5 gives 3
            // at 95% done and 2 at 50%.
            return (float)Math.max(0.0001, thisModel.vars.dTerminalDiameter * (
                    pdPercentDoneTerminal > 0.9 ? thisModel.vars.dTerminalRelativeBoutonDiameter:1));
    }       
    
    boolean setColour(Branch pBranch, int piThisBranchOrSproutNumber, int piColourCoordinator, double pdCounterForMeasuringBranchLengthStartsAt1, double pdDesiredIterationsOrBranchLength, boolean pbWeHaveNotSetAMultiColourYet) {
        // Themes are checked independently, so more than one may set colour on the same point; the
        // no-theme colour is used only when multicolour is off.
        if (thisModel.vars.branchesFunkyTheme()) thisModel.funkyColours(pBranch.dDistanceFromSomaCentre, pBranch.iColourFactor, pBranch.drawPt.x, pBranch.drawPt.y, piThisBranchOrSproutNumber);
        if (thisModel.vars.branchesGradientTheme()) thisModel.setGradientColoursAccordingToUserChoice(pBranch.bThisIsAMainBranch, piColourCoordinator, (int)pdCounterForMeasuringBranchLengthStartsAt1, piThisBranchOrSproutNumber, pdDesiredIterationsOrBranchLength);
        if (thisModel.vars.branchesNoTheme() && !thisModel.vars.isMulticolour()) {   
           thisModel.mmd.setColor(thisModel.vars.bUseSeparateMainColour && pBranch.bThisIsAMainBranch ? thisModel.vars.contrastColor() : thisModel.vars.getBranchForeColourWithAlpha());
        }     
        // Multicolour is picked on a main branch, or on any branch when there is only one branch,
        // and only while the flag is still true.
        if (thisModel.vars.isMulticolour() && pbWeHaveNotSetAMultiColourYet && (pBranch.bThisIsAMainBranch || thisModel.vars.iNumberOfBranches == 1)){  
            pbWeHaveNotSetAMultiColourYet = false;
            // These outer fields are later read by setUpHighlightColours, so sub branches
            // highlight with their main branch's colours.
            multiColorFore = Utilities.randomColours(thisModel.vars.iBranchAlphaForeground);
            multiColorGrad = Utilities.randomColours(thisModel.vars.iBranchAlphaGradient);
            if (thisModel.vars.bUseSeparateMainColour && pBranch.bThisIsAMainBranch) {
                multiColorFore = thisModel.vars.addBranchForegroundAlpha(thisModel.vars.trunkColour);
            }            
            thisModel.mmd.setColor(multiColorFore);                
        }
        return pbWeHaveNotSetAMultiColourYet;
    }    
    Color multiColorFore, multiColorGrad;
    Point2D getCentre(Shape pShape) {
        // The centre is truncated to whole pixels before being used as a gradient centre.
        Rectangle2D box =  pShape.getBounds2D(); 
        return new Point2D.Double((int)box.getCenterX(), (int) box.getCenterY());
    }    
    public void draw(Shape pShape) {  
        // Paint and stroke are cached and restored at the end so callers see the drawing state
        // unchanged. Plain shapes are filled and GeneralPaths are stroked. When noDrawing is on, a
        // radial shader is overlaid; an optional curved-structure gradient follows, then an
        // optional thin outline.
        Object[] loa = thisModel.mmd.cachePaintAndStroke();
        boolean lbPath = pShape instanceof GeneralPath;
        shaderPaint = thisModel.vars.noDrawing()? shader(pShape):null;
        if (thisModel.vars.bFillDrawingElement || lbPath || thisModel.vars.noDrawing()){
            if (!lbPath) thisModel.mmd.fill(pShape);
            else thisModel.mmd.draw((GeneralPath)pShape);    //paths are drawn, not filled
            if (thisModel.vars.noDrawing()) {
                thisModel.mmd.setPaint(shaderPaint);
                if (!lbPath) thisModel.mmd.fill(pShape);
                else thisModel.mmd.draw((GeneralPath) pShape);
            }    
            if (thisModel.vars.bUseRadialGradientForCurvedStructure){      
                thisModel.mmd.setPaint(thisModel.shaderforCurvedStructure());
                if (!lbPath) thisModel.mmd.fill(pShape);
                else thisModel.mmd.draw((GeneralPath)pShape);
            }    
        }    
        if (thisModel.vars.bOutlineDrawingElement) {
            thisModel.mmd.setStroke(skinnyStroke);              
            thisModel.mmd.draw(pShape);
        }  
        thisModel.mmd.reloadReturnedPaintAndStroke(loa);
    }
    public Paint shader(Shape pShape){
        // Ellipses and paths get a gradient with a light centre, other shapes a dark one, and
        // rectangles replace both with the whiteToBlack178 colours.
        boolean  lbWhite = thisModel.vars.isEllipse() || thisModel.vars.isPathMethod();
        // Radius is half the integer bounds width with a minimum of 3, so tiny shapes still get a
        // valid, visible gradient.
        float radius = (float)pShape.getBounds().getWidth()/2;
        radius = Math.max(3.0f, radius);
        shaderPaint =  new RadialGradientPaint(getCentre(pShape), radius, FRACTIONS_2_8, 
                new Color[] {lbWhite?white178:black178, black0});
        if (thisModel.vars.isRectangle()){
            shaderPaint =  new RadialGradientPaint(getCentre(pShape), radius, FRACTIONS_2_8, 
            whiteToBlack178);            
        }
        return shaderPaint;
    }    
    double dOriginalSize = 1; 
    public float[][][] f3d;
    
    double dFx1, dFx2, dFx3, dFx4, dFx5, dFx6, dFy1, dFy2, dFy3, dFy4, dFy5, dFy6;  
    private boolean weAreAtALimit(int piLocalLevelOfBranchingDone, double pdDesiredIterationsOrBranchLength, double pdFirstDrawingElementOrBranchDiameter) {
        // Stops a branch at the maximum sub-branch depth, e.g. with a maximum of 3 a call at level
        // 3 makes nothing. It also stops when both the length and the terminal length are zero or
        // less, or when the diameter is about zero and the terminal diameter is zero or less.
        if (piLocalLevelOfBranchingDone >= thisModel.vars.getNumberOfTimesToSubBranchOnAMainBranch()) {
            return true;
        }    
        if (pdDesiredIterationsOrBranchLength <= 0  && thisModel.vars.dTerminalLength <= 0) {
            return true;
        }
        if (pdFirstDrawingElementOrBranchDiameter <= 0.000001f  && thisModel.vars.dTerminalDiameter <= 0) {
            return true;
        }
        return false;
    }
    
    private boolean timeToMakeASpine(double pdCounterForBranchLength, double pdDesiredIterationsOrBranchLength ) {
        // Rate mode: interval = length × density, e.g. 100 × 0.1 gives a spine every 10th step,
        // including step 0. Otherwise the density is itself the interval: 5 gives steps 0, 5, 10
        // and so on. An interval of 0, e.g. length 5 with density 0.1, makes the double remainder
        // NaN, so no spines are made.
        if (!thisModel.vars.bDoSpines()) {
            return false;
        }        
        if (thisModel.vars.bSpineDensityAsARate) {
            int liIntervalBetweenSpinesOnThisSegment = (int) (pdDesiredIterationsOrBranchLength * thisModel.vars.dSpineDensity);
            return (pdCounterForBranchLength % liIntervalBetweenSpinesOnThisSegment == 0);
        }
        return pdCounterForBranchLength % (int)thisModel.vars.dSpineDensity == 0 ;       
    }   
    private float adjustedSpineDiameterwithFloor(double pdPercentDoneSpine) {     
        // Constant before 90% done; after that, percent × spine difference is added, e.g. diameter
        // 1, difference 2, at 95% gives 2.9; floored at 0.0001.
        if (pdPercentDoneSpine < 0.9) {
            return (float)Math.max(0.0001, thisModel.vars.dSpineDiameter );
        }
            return (float)Math.max(0.0001, thisModel.vars.dSpineDiameter + 
                    pdPercentDoneSpine * thisModel.vars.dSpineDifference());               
    }    
    private double lengthOfThisBranchOrSpine(double pdSubIterations, double pdThisIteration, int piType) {                                                                           
        // Spines take the fixed spine length; with terminals on, getAdjustedTerminalLength
        // decides; otherwise the regular scaled length.
        return  isSpine(piType)? thisModel.vars.dSpineLength: (thisModel.vars.doingTerminals()? 
                getAdjustedTerminalLength(piType, pdSubIterations, pdThisIteration): getRegularScaledLength(pdSubIterations, pdThisIteration));
    }
    boolean isSpine(int piType) {
        return piType == 3;
    }
    double getAdjustedTerminalLength(int piType, double pdSubIterations, double pdThisIteration) {
        // Terminal types use dTerminalLength when it is positive; every other case uses the
        // regular scaled length with a floor of 1.
        return (isTerminalType(piType)?                          
                                    (thisModel.vars.dTerminalLength > 0 ?
                                    thisModel.vars.dTerminalLength:
                                        Math.max(1, getRegularScaledLength(pdSubIterations, pdThisIteration ))):                     
                                            Math.max(1, getRegularScaledLength(pdSubIterations, pdThisIteration )));
    }
    double getRegularScaledLength(double pdSubIterations, double pdThisIteration) {
        // E.g. a parent length of 200 sprouting at step 50, pro-rating on, divided by 2 gives 75;
        // with pro-rating off, 100. With pro-rating on, a sprout at the parent's last step gets
        // about 0, which weAreAtALimit may refuse.
        return (pdSubIterations - (thisModel.vars.bProRateSubBranchLength ? pdThisIteration:0))/thisModel.vars.getBranchLengthDividedBy();      
    }
    public boolean isTerminalType(int piType) {
        return anyPassedValueEqualsTestValue(IA_TERMINAL_TYPES, piType);
    }
    
    private int setColours(int piThisColour) {
        // With sub-colours on, iThisOtherColour becomes 25 less than the given colour and the
        // factor is -20; otherwise iThisOtherColour is left alone and the factor is 0.
        int liColourFactor = 0;
        if(thisModel.vars.isSubcolours()) {
            thisModel.vars.iThisOtherColour = piThisColour-25;
            liColourFactor = -20;    
        }        
        return liColourFactor;       
    }

    /**
     * Per-branch growth state, created once in each makeBranchOrSubBranch call and used for that
     * call's loop: the last and current points, the working coefficient angles, diameter, this
     * step's Mods and bouton, the curve points f0 to f3, and the bend and sprout counters.
     */
    public class Branch {       
        private final double dStartingBranchLength;
        /**
         * Filled by setColumnForSubBranch; this branch only reads it to derive sprout angles, and
         * makeSubBranch hands it to each new sub branch.
         */
        public  Angle[] subBranchColumnToPassToNewBranchButNotUse;
        /**
         * Fixed-bend schedule state read by decideWhatToDoForFixedBends and fixedBendSchedule.
         */
        private int iFixedBendScheduleCounter = 0;
        private int iFixedBendAngler = 1;
        /**
         * Picked at random per branch, or true with no branching; several 3D layer pickers use it
         * to choose layers.
         */
        final boolean bAllModsAreDrawnIf3DRandomlyOrBecauseThereIsNoBranching;
        /**
         * f0 to f3 hold the points a line or curve segment is built from; nullifyCurvePoints
         * resets them.
         */
        private FPt f0;
        public final int iFixedSubRateRow;
        private float fXOffset;
        private float fYOffset;
        private boolean thisIsTheFirstStepPoint = true;
        private FPt firstPt;
        boolean bOutOfBounds;
        /**
         * This step's shapes. In non-path modes without gaps it is replaced each step by an array
         * sized to the extension points; otherwise it keeps one element.
         */
        Mod[] mods;
        Mod bouton;
        /**
         * Index of the list in thisModel.mods where this branch's shapes are stored; sub branches
         * inherit it, so it is shared by the whole tree.
         */
        final int iParentIndex;
        private final boolean bParentIsInFirstHalfOfAllBranches;
        /**
         * For fan paths every segment starts from this point, the lastPt seen when f0 was first
         * set.
         */
        private FPt curveStartPoint;
        /**
         * Accumulates every segment of the branch and is redrawn in full each time a segment is
         * added.
         */
        GeneralPath curvePath;
        public Angle aLastAngleInDegreesForDeterminingNewBranchAngle;
        public boolean bLastBranchWasPositive;
        boolean bPointIsDefinitelyInSomaButIfFalseItMightStillBe;
        final boolean bThisIsAMainBranch;
        /**
         * Set by branchingIsAppropriate when a terminal may sprout here, and cleared by
         * rollDiceToBranch when the mode's conditions don't hold.
         */
        boolean bOKToBranchANewTerminal;
        final int endType;
        final double dStartingBranchDiameter;
        final Angle aStartingBranchOrientationInDegrees;
        
        public Branch(String psParentsRelativePosition, 
                boolean pbThisIsAMainBranch, 
                FPt pStartPointForMainBranchNotSub, 
                int piBranchOrSubBranch, 
                int piParentIndex, 
                double pdBranchLength, 
                double pdFirstRSize, 
                double pdParentRSize, 
                int piThisColour, 
                int piChangeFactor, 
                Angle paStartingAngleForMainOrImmutableSubAdjustedForClustering, 
                Angle[] paaNullFromMainOrElseForSubToBeCopied, 
                int piFixedSubRateRow, 
                boolean pbParentIsInFirstHalfOfBranches, 
                int piType) {
                        // bThisIsAMainBranch must be assigned before setUpColours, which reads it.
                        thisModel.userWantsToContinue();
                        thisIsTheFirstStepPoint = true;
                        bThisIsAMainBranch = pbThisIsAMainBranch;
                        setUpColours(piBranchOrSubBranch);
                        bParentIsInFirstHalfOfAllBranches = pbParentIsInFirstHalfOfBranches;
                        endType = piType;
                        bAllModsAreDrawnIf3DRandomlyOrBecauseThereIsNoBranching = (Math.random() > 0.5) || thisModel.noBranching();
                        sTypeOfModsInThisBranch = setBranchToBasicOrNonBasicType();
                        // One Mod to start; makeModsAndBoutonForBothMethods later copies it into
                        // as many as there are extension points.
                        mods = new Mod [1];
                        for (int i = 0; i < mods.length; i++){
                            mods[i] = new Mod(sTypeOfModsInThisBranch, psParentsRelativePosition);
                        }    
                        bouton = new Mod(sTypeOfModsInThisBranch, psParentsRelativePosition);
                        if (sTypeOfModsInThisBranch == "basic") {
                            for (Mod mod : mods){
                                mod.sDrawingLayer = mod.sParentsActualLayer;    
                            }    
                            bouton.sDrawingLayer = bouton.sParentsActualLayer;                       
                        }
                        iParentIndex = piParentIndex;                        
                        // Line and Bezier renderers start with the minimum rendering diameter when
                        // it lies in (0, 1], else 0.0001; other renderers use the given size.
                        dWorkingBranchDiameter = setSize(pdFirstRSize);
                        dStartingBranchDiameter = pdFirstRSize;
                        dStartingBranchLength = pdBranchLength;
                        startPointForMainBranchNotSub = pStartPointForMainBranchNotSub;
                        // Starting at 1 makes exact branching place the first sprout after one
                        // interval and lets the average method count the first sprout as already
                        // made.
                        iSproutsMade = 1;
                        nullifyCurvePoints(null);
                        curvePath = new GeneralPath();
                        iFixedSubRateRow = piFixedSubRateRow;
                        // The coefficient array is used by index: 12 as the heading, 3 and 6 as
                        // thetas, 4 and 7 as bends, and 5 as the value that randomizeStepMethod
                        // reverses.
                        aaWorkingCoefficients = thisModel.getMatrixColumn(pbThisIsAMainBranch, piFixedSubRateRow); //coefficients for this branch taken from the rate matrix
                        boolean lbWeAreMakingARandomSubBranchInAutoMethod = !thisModel.vars.bSpecifyBranchingAngleTheta && bIsAuto && !pbThisIsAMainBranch;
                        // A random sub branch in auto mode with no set theta starts in a random
                        // direction, and its heading is read back from coefficient 12 after that
                        // change.
                        if (lbWeAreMakingARandomSubBranchInAutoMethod) {
                            randomDirectionByChangingWorkingThetasOrStepFactors();
                            aLastAngleInDegreesForDeterminingNewBranchAngle = aaWorkingCoefficients[12];
                            aStartingBranchOrientationInDegrees = aLastAngleInDegreesForDeterminingNewBranchAngle;
                        } else {
                            // Only the auto and theta-matrix methods overwrite the thetas with the
                            // given angle; the step-matrix method keeps the matrix coefficients
                            // but still records the angle as the start and last heading.
                            if (thisModel.vars.isAutoMethod() || thisModel.vars.isThetaMatrixMethod()) {
                                setWorkingCoefficientThetasToNewAngle(paStartingAngleForMainOrImmutableSubAdjustedForClustering);
                            }
                            aStartingBranchOrientationInDegrees =  new Angle(paStartingAngleForMainOrImmutableSubAdjustedForClustering);
                            aLastAngleInDegreesForDeterminingNewBranchAngle = new Angle(paStartingAngleForMainOrImmutableSubAdjustedForClustering); 
                        }    
                       
        }
        public Angle[] getRangeOfAnglesForSprouts(int piNewType ) {
            //types 1, 4 and 2 are tufted terminals
            int liSprouts = isSpine(piNewType)? 1:isTerminalType(piNewType) && thisModel.vars.iTerminalTufts > 0 ? thisModel.vars.iTerminalTufts:thisModel.vars.getSproutsPerCluster();
            // One sprout for spines, iTerminalTufts for terminal types when that is positive, else
            // sprouts per cluster. Spines spread about the spine angle, tufts about the tuft angle
            // when terminals may branch or for type 1 with tufts set, and all others about the
            // orientation last set by generateNextBranchAngle.
            return isSpine(piNewType)? generateSpineBranchAngle().range(liSprouts): (thisModel.vars.bLetTerminalsBranch && isTerminalType(piNewType) || (piNewType == 1 && thisModel.vars.iTerminalTufts > 0)? generateNewTuftBranchAngle().range(liSprouts):aNewBranchingOrientation.range(liSprouts));     
        }
        public double scaleDiameterCheckTerminalOrSpine(boolean pbScale, int piType, double pdPercentDoneBranch) {
            // pbScale true applies the new-branch ratio to the working diameter, e.g. 6 × 0.7 =
            // 4.2. In path mode every type passes through the terminal, spine and skinny-line
            // adjustment and is floored at 0.0001; in other modes only types other than 0 and 4
            // are adjusted.
            double ldNewBranchDiameter = dWorkingBranchDiameter * (
                    pbScale? thisModel.vars.getRToScaleBranchDiameterAtNewBranch():1);
            if (thisModel.vars.isPathMethod()){
                ldNewBranchDiameter = adjustForTerminalOrSpineSizeAndPathMethod(ldNewBranchDiameter, piType, pdPercentDoneBranch);
            } else {
                if (piType != 0 && piType != 4) {
                    
                    ldNewBranchDiameter = adjustTerminalOrSpineDiameterWithFloor(piType, pdPercentDoneBranch, ldNewBranchDiameter);                    
                }
            }
            if (thisModel.vars.isPathMethod() && ldNewBranchDiameter < 0.0001) {
                ldNewBranchDiameter = 0.0001;
            }
            return ldNewBranchDiameter;       
        }
        public void setStroke(float pfSizeCheckedForPaths) {
            // Round caps and joins let consecutive path segments join smoothly; the stroke is both
            // stored in the outer field and set on the graphics at once.
            strokeForDiameterOfBranchWhenUsingPathsToRender = new BasicStroke(pfSizeCheckedForPaths, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            thisModel.mmd.setStroke(strokeForDiameterOfBranchWhenUsingPathsToRender);
        }
        public float adjustTerminalOrSpineDiameterWithFloor(int piType, double pdPercentDoneSpineOrTerminal,  double pdWorkingDiameter) {
            // Terminal and spine sizes apply only while terminals or spines are being made;
            // otherwise the working diameter is returned, narrowed to float.
            return (float)(thisModel.vars.doingTerminals() || thisModel.vars.doingSpines()? 
                            (isTerminalType(piType)? adjustedTerminalDiameterWithFloor(pdPercentDoneSpineOrTerminal):              
                                                    (isSpine(piType)? adjustedSpineDiameterwithFloor(pdPercentDoneSpineOrTerminal):
                                                                                                pdWorkingDiameter)):pdWorkingDiameter);
        }
        double adjustForTerminalOrSpineSizeAndPathMethod(double  pdWorkingDiameter, int piType, double pdPercentDoneSpineOrTerminal) {  
            // A skinny line overrides the width for every type, including spines and terminals.
            float lfSizeCheckedForPaths = adjustTerminalOrSpineDiameterWithFloor(piType, pdPercentDoneSpineOrTerminal,  pdWorkingDiameter);
            float lfPathLineWidth = lfSizeCheckedForPaths;
            if (thisModel.vars.isSkinnyLine()) {
                lfPathLineWidth = thisModel.vars.diameterForSkinnyLine();
            }
            return lfPathLineWidth;
        }
        void storeShape(Mod pMod, double pdCentreX, double pdCentreY){
            // The drawing layer is set before storing, and pMod.copy() is added to the tree's
            // list, since the Mods in this branch's array are reused on later steps.
            pMod = setTheDrawingLayerForMainAndSubBranches(pMod);
            thisModel.mods.get(iParentIndex).add(pMod.copy());
            if (thisModel.vars.avoidingSelfContact()) {
                // Tracks the farthest stored shape centre from the soma centre, the cutoff avoid
                // uses; it is only kept up to date while self-contact avoidance is on.
                thisModel.vars.dMaxDistanceFromCentre = Math.max(thisModel.vars.dMaxDistanceFromCentre,
                    Math.sqrt(Point2D.distanceSq(thisModel.vars.getSoma().getBounds2D().getCenterX(), 
                                thisModel.vars.getSoma().getBounds2D().getCenterY(),
                                pdCentreX, 
                                pdCentreY)));   
            }
        }
        public String setBranchToBasicOrNonBasicType() {
            return thisModel.vars.do3DBasic() ?  "basic":"non basic";
        }
        boolean weAreStillMigratingFromTheCentreOfTheBranch(double pdBranchDiam) {
            // Parents thinner than 3 never hold a sprout back. Otherwise the sprout keeps
            // migrating while it is within half the parent's diameter of its first point, e.g.
            // within 3 for a diameter of 6, or inside an ellipse of that size centred on the first
            // point.
            if (pdBranchDiam < 3) {
                return false;
            }    
            if (firstPt.distanceFrom(drawPt) <  pdBranchDiam/2) {
                return true;    
            }    
            return ellipseCenteredOnPoint (firstPt, pdBranchDiam).contains(drawPt.toPoint());
        }
        final boolean spine() {
            return isSpine(endType);
        }
        final boolean terminalTuft() {
            return 1 == endType;
        }
        public boolean spineOrTerminal() {
            return spine() || terminal();
        }
        final boolean terminal() {
            return isTerminalType(endType);
        }
        void setUpColours(int piBranch) {
            // With split colours, branches with an index below half the branch count are darkened
            // twice, e.g. indices 0 to 2 of 6. Multicolour picks a random colour and returns
            // early, so the main-branch trunk colour applies only without it.
            boolean lbShadeNow = piBranch < thisModel.vars.getiNumberOfBranches()/2 && thisModel.vars.isSplitColours();  
            if (thisModel.vars.isMulticolour()) {
                Color lColor = Utilities.randomColours(thisModel.vars.iBranchAlphaForeground);
                if (lbShadeNow) {
                    lColor = thisModel.vars.addBranchForegroundAlpha(lColor.darker().darker());
                }
                 thisModel.mmd.setColor(lColor);               
                 return; 
            }             
            Color lColor = !lbShadeNow ? thisModel.vars.addBranchForegroundAlpha(thisModel.vars.getBranchForeColourWithAlpha()):thisModel.vars.getBranchForeColourWithAlpha().darker().darker();
            if (bThisIsAMainBranch && thisModel.vars.bUseSeparateMainColour) {
                lColor = !lbShadeNow ? thisModel.vars.addBranchForegroundAlpha(thisModel.vars.trunkColour):thisModel.vars.addBranchForegroundAlpha(thisModel.vars.trunkColour.darker().darker());
            } 
            thisModel.mmd.setColor(lColor);           
        }          
        boolean bHaveNotSetStartPoint = true;
        FPt drawPt; 
        int iColourFactor = 0;
        FPt lastDelta = new FPt(0, 0);
        double dWorkingBranchDiameter; 
        FPt f1;
        FPt f2;
        FPt f3; 
        boolean bWeNeedToInitializeSkeletonPath = true; 
        boolean bBranchNow = false;
        public final String sTypeOfModsInThisBranch;
        int iSproutsMade;
        public Angle[] aaWorkingCoefficients;
        /**
         * The last accepted point; each new point is computed from it, and
         * storePointAndAngleAndSkeletonPath copies drawPt into it in place.
         */
        FPt lastPt = new FPt(0, 0);
        /**
         * Points laid out from lastPt toward drawPt, one shape each in non-path modes; the last
         * element is a copy of drawPt.
         */
        FPt[] ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing;            
        Angle aNewBranchingOrientation = new Angle();
        double dHeldRandomNumber = 0;
        boolean bHeldValueForPointIsOutOfBounds;        
        FPt startPointForMainBranchNotSub;        
        boolean bIsSetUp = false;
        GeneralPath pathForSkeletonHolder = new GeneralPath();
        /**
         * Each branch has its own generator for coin flips, separate from thisModel.rnd.
         */
        Random rand = new Random(); 
        double dDistanceFromSomaCentre;        
        public static final String times = "&times;";
        
        /**
         * Offsets added to drawPt in generateAndFinalizePoint; neutralized at the start of each
         * step and drawn again by randomizeRandomFactors.
         */
        double dRandomAddToXFactor;
        double dRandomAddToYFactor;
        /**
        * Calculates the next point of the branch and the extension points between it and the last point.
        */
        void makeTestPointAndExtensions(double pdThisIteration, double pdNumIters, int piThisBranch) {                                                                                           
            // Only main branches have a start point; it is applied once, and sub branches rely on
            // the lastPt set by setUpFirstMove. The last-point flag compares whole parts, so step
            // 50.0 of 50 counts as last.
            if (startPointForMainBranchNotSub != null && bHaveNotSetStartPoint) {
                initializePoint();
            }            
            generateAndFinalizePoint (false, (int)pdThisIteration >= (int)pdNumIters);
        }
        void initializePoint() {    
            bHaveNotSetStartPoint = false;
            // lastDelta briefly holds the start point rather than a direction; recordAndExtend
            // replaces it on the first step.
            drawPt = new FPt(startPointForMainBranchNotSub);
            lastPt = new FPt(drawPt);
            lastDelta = new FPt(drawPt);
        }    
        /**
        * Calculates the point on the branch trajectory for the present iteration using the theta or step method,
        * updates the branching angle, adds random variation when called for, and lays out the extension points.
        */    
        void generateAndFinalizePoint(boolean bReboundNow, boolean pbThisIsTheLastPoint) {        
            // Offsets are added when the random-variation lottery is won or on a rebound; after a
            // neutralize they are zero unless setRandomization or a rebound has drawn new ones.
            if (thisModel.vars.isAnyThetaMethod()) {
                generateNextPointUsingThetaMethod();
            } else {
                generateNextPointUsingStepMethodAndAdjustToUnit();
            }
            generateNextBranchAngle(pbThisIsTheLastPoint);
            if ((thisModel.vars.weWonTheRandomSimulationLottery()) || bReboundNow) {  
                drawPt.x += dRandomAddToXFactor;
                drawPt.y += dRandomAddToYFactor;
            }                
            recordAndExtend();  
        } 
        /**
         * calculate the changes in x and y to move along our usual sort of line
         * if doing extensions layout the FPts between the last point and the new one
         */
        void recordAndExtend() {
            // E.g. a move of (0.8, 0.6) with both extenders at 3 is not over 1, so ceil(3) = 3
            // points: lastPt, +(0.8, 0.6), +(1.6, 1.2), with the last replaced by drawPt at +(2.4,
            // 1.8). A move of (2, 0.5) is over 1, so the count becomes ceil(max(6, 1.5)) = 6. The
            // test compares signed components, so a move of -2 in x alone takes the first rule.
            float lfXComponentOfMove = drawPt.x  - lastPt.x,
                  lfYComponentOfMove =  drawPt.y - lastPt.y;
            lastDelta = new FPt(lfXComponentOfMove, lfYComponentOfMove);
            // Only the direction is kept; storePointAndAngleAndSkeletonPath converts it into the
            // heading used for sprouts.
            lastDelta.normalize();
            boolean lbMoveWasGreaterThan1 = (lfXComponentOfMove > 1 || lfYComponentOfMove > 1); 
            float lfExtendedXComponent = (float)(adjustedXExtendor()* lfXComponentOfMove),
                  lfExtendedYComponent = (float)(adjustedYExtendor() * lfYComponentOfMove);
            float  lfMaxOfXOrYExtensions = (float)Math.max(adjustedXExtendor(), adjustedYExtendor());
            int liNumElementsInExtensionArray = (int) Math.ceil(lfMaxOfXOrYExtensions);
            if (lbMoveWasGreaterThan1) {
                liNumElementsInExtensionArray = (int)Math.ceil(Math.max(lfExtendedXComponent, lfExtendedYComponent));
            }
            ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing = new FPt[liNumElementsInExtensionArray];
            float lfChunkOfXComponent = lfExtendedXComponent/liNumElementsInExtensionArray, 
                  lfChunkOfYComponent = lfExtendedYComponent/liNumElementsInExtensionArray;                    
            for (float i = 0; i < liNumElementsInExtensionArray; i++) { 
                ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[(int)i] = new FPt(lastPt.x + (lfChunkOfXComponent * i),
                        lastPt.y + (lfChunkOfYComponent * i));
            }
            // The extended move replaces the raw one, so the branch advances by the extension
            // factor each step.
            drawPt.x = lastPt.x + lfExtendedXComponent; //the distance moved is now accumulated
            drawPt.y = lastPt.y + lfExtendedYComponent;        
            ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[liNumElementsInExtensionArray - 1] = new FPt(drawPt); 
        }
        public double adjustedXExtendor() {
            // Spines and terminals keep a factor of 1 when bDontScaleSpinesAndTerminals is set.
            return dontExtendSpinesOrTerminals() ? 1:thisModel.vars.dExtendXMovesBy;            
        }
        public double adjustedYExtendor() {
            return dontExtendSpinesOrTerminals() ? 1:thisModel.vars.dExtendYMovesBy;
        }
        public boolean dontExtendSpinesOrTerminals() {
            return thisModel.vars.bDontScaleSpinesAndTerminals && (spine() || terminal());
        }    
        public void resetPointsByTranslatingUpAndLeftHalfTheRenderingSize(double pdDrawingElementDiameter) {
            // E.g. a size of 4 moves (10, 10) to (8, 8), so a 4 by 4 shape drawn there is centred
            // on the trajectory. avoid calls this again after a rebound because the regenerated
            // points are unshifted; drawPt itself is not moved.
            int liLength = ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing.length;
            for (int i=0;  i < liLength; i++){
                ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[i] = new FPt( ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[i].x - pdDrawingElementDiameter/2, ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[i].y - pdDrawingElementDiameter/2);    
            }       
        }
        /**
        * this utility holds the starting orientation of the branch when holding is on
        */        
        boolean didNotApplyHoldingAngle(int piThisBranch, double pdThisIterationStartsAt1, double pdNumIters, boolean pbWeAreStillMigratingFromTheCentreOfTheBranch) {
            // Returns true, letting the caller bend and randomize, unless the branch is still
            // migrating or is a main, non-spine branch within its hold period. E.g. a hold of 0.2
            // over 100 steps holds steps 0 through 20, since 20/100 is not above 0.2. When
            // holding, the thetas and heading are reset to the starting orientation.
            if (!pbWeAreStillMigratingFromTheCentreOfTheBranch) {
                if (spine()){
                    return true;
                }    
                if (!bThisIsAMainBranch) { 
                    return true; 
                }    
                if (thisModel.vars.dPercentToHoldOrientation <= 0.000000001f) {
                    return true;                
                }
                if (pdThisIterationStartsAt1/pdNumIters > thisModel.vars.dPercentToHoldOrientation) {
                    return true;    
                }   
            }    
            setWorkingCoefficientThetasToNewAngle(aStartingBranchOrientationInDegrees);
            aLastAngleInDegreesForDeterminingNewBranchAngle = new Angle(aStartingBranchOrientationInDegrees);
            return false;      
        }          
        void correctColoursForOutOfBoundsValues(double pdCounterForMeasuringBranchLengthStartsAt1) {
            // E.g. a factor of 250 at counter 10 reaches 260 and wraps to 0.
            iColourFactor = iColourFactor + (int)pdCounterForMeasuringBranchLengthStartsAt1;
            if (iColourFactor >= 255) {
                iColourFactor = 0;    
            }
        }
        void checkRenderingElementSize() {
            // Limits are ignored when 0 or less; the minimum is applied after the maximum, so it
            // wins if the two conflict.
            double ldMax = thisModel.vars.dMaxRenderingDiam;
            if (ldMax > 0 && dWorkingBranchDiameter > ldMax) {
                dWorkingBranchDiameter = thisModel.vars.dMaxRenderingDiam;
            }                
            double ldMin = thisModel.vars.dMinRenderingDiam;
            if (ldMin > 0 && dWorkingBranchDiameter < thisModel.vars.dMinRenderingDiam){
                dWorkingBranchDiameter = thisModel.vars.dMinRenderingDiam;
            }
        }          
        public void setDistanceFromSomaCentre() {
            dDistanceFromSomaCentre = Math.sqrt(Point2D.distanceSq(drawPt.x, drawPt.y, thisModel.vars.somaCentre.x, thisModel.vars.somaCentre.y));
        }
        void doTaper(double pdIterationsOrBranchLength, double pdCounterForMeasuringBranchLengthStartsAt1, double pdFirstSize) {  
            // Negative taper is linear from the first size: length 100, counter 51 and first size
            // 10 give (100 - 50)/100 × 10 = 5, rounded to a whole number. Positive taper
            // multiplies the current diameter each step, shrinking or growing it geometrically;
            // zero leaves it unchanged. Clamping follows in both cases.
            if (thisModel.vars.dTaperFactor < 0) { //if T is negative we taper it
                dWorkingBranchDiameter = (int) Math.round(((pdIterationsOrBranchLength - (pdCounterForMeasuringBranchLengthStartsAt1 - 1)) 
                /pdIterationsOrBranchLength) * pdFirstSize); //number - (percent done -1) / number * Ts
            }  
            if (thisModel.vars.dTaperFactor > 0) { //if positive, we scale the working diameter by the taper factor
                dWorkingBranchDiameter =  dWorkingBranchDiameter * thisModel.vars.getTaperFactor();
            }                    
            checkRenderingElementSize();
        }
        /**
        * Calculates x and y for a new point using the theta method.
        */
        public void generateNextPointUsingThetaMethod() {
            // Both coordinates come from the working coefficients applied to lastPt, so changes
            // made this step to thetas or bends take effect here.
            drawPt.x = xFromThetaMethod(aaWorkingCoefficients, lastPt);
            drawPt.y = yFromThetaMethod(aaWorkingCoefficients, lastPt);            
        }    
        /**
        * Calculates x and y for the next point using the step method, optionally limiting the move to one unit.
        */
        public void generateNextPointUsingStepMethodAndAdjustToUnit() { 
            // When branching relative to the parent, the coefficients are refetched each step from
            // the model's current main or sub rate row.
            if (thisModel.vars.bBranchRelativeToParentInMatrixMethod) {
                aaWorkingCoefficients = thisModel.getMatrixColumn(bThisIsAMainBranch, bThisIsAMainBranch ? thisModel.iRateRow : thisModel.iSubRateRow);
            }
            drawPt = xyFromStepMethod();
            // Keeps the step method's direction but rescales the move to a distance of 1 from
            // lastPt.
            if (thisModel.vars.bMoveBy1) {
                adjustStepMethodMoveToUnit();
            }
        }
        void adjustStepMethodMoveToUnit() {
            double ldAngleFromLastPointToNewPoint = FPt.angleInDegreesInRadialJava2DSpace(lastPt, drawPt);   
            FPt lFPtUnitMovement = FPt.ptForUnitMoveOnAngleThetaInDegrees (ldAngleFromLastPointToNewPoint);
            drawPt.x = lastPt.x + lFPtUnitMovement.x;
            drawPt.y = lastPt.y + lFPtUnitMovement.y;
        }
        /**
        * Calculates the orientation that new sub branches sprouting from this point will take.
        */    
        public void generateNextBranchAngle(boolean pbThisIsTheLastPoint) {
            // Auto mode, spines and terminals take the spine angle, the tuft angle (types 1 and
            // 4), the first-level angle for non-final main points, the common angle, or a random
            // angle, in that order. Other methods derive the angle from the sub-branch column.
            // Auto mode may flip its sign, and it is applied around theta plus bend, or around the
            // last heading in the step-matrix method.
            boolean lbAuto = thisModel.vars.isAutoMethod();   
            double ldMainAngleToAddInDegrees;
            if (lbAuto || spineOrTerminal()) {
                ldMainAngleToAddInDegrees = spine()? 
                        thisModel.vars.dSpineAngle: //auto spines use spine angle pref
                        endType == 1 || endType == 4?
                                        thisModel.vars.dThetaInDegForTuft:
                                        thisModel.vars.bSpecifyFirstAngle && bThisIsAMainBranch && !pbThisIsTheLastPoint?   
                                                thisModel.vars.dThetaInDegForFirstLevel: 
                                                        thisModel.vars.bSpecifyBranchingAngleTheta?
                                                            thisModel.vars.dThetaInDegForAllBranchAnglesTheSame:
                                                                Angle.randomAngleInDegrees();
            } else {
                setColumnForSubBranch();
                ldMainAngleToAddInDegrees = getBranchAngleBasedOnSubBranchStepOrThetaCoefficients();
            }    
            ldMainAngleToAddInDegrees =ldMainAngleToAddInDegrees * (lbAuto ? getDualBranchAnglesAngler():1);
            double ldCurrentAngleInDegreesIncludingBend = !thisModel.vars.isStepMatrixMethod()? aaWorkingCoefficients[3].degrees() + aaWorkingCoefficients[4].degrees():aLastAngleInDegreesForDeterminingNewBranchAngle.degrees();
            aNewBranchingOrientation.setPlusAndMinus(ldCurrentAngleInDegreesIncludingBend, ldMainAngleToAddInDegrees);
        }
        public Angle generateSpineBranchAngle() { //so that we can call on this from branch range objects       
            // Same base as generateNextBranchAngle with the spine angle, but returned in a new
            // Angle so aNewBranchingOrientation is left untouched.
            double ldAngleToAddInDegrees = thisModel.vars.dSpineAngle;            
            ldAngleToAddInDegrees = ldAngleToAddInDegrees * getDualBranchAnglesAngler();
            double ldCurrentAngleInDegreesIncludingBend = !thisModel.vars.isStepMatrixMethod()? aaWorkingCoefficients[3].degrees() + aaWorkingCoefficients[4].degrees():aLastAngleInDegreesForDeterminingNewBranchAngle.degrees();
            Angle lAngle = new Angle();
            lAngle.setPlusAndMinus(ldCurrentAngleInDegreesIncludingBend, ldAngleToAddInDegrees);
            return lAngle;
        }
        public Angle generateNewTuftBranchAngle() { //so that we can call on this from branch range objects 
            // As generateSpineBranchAngle but with the tuft angle.
            double ldAngleToAddInDegrees = thisModel.vars.dThetaInDegForTuft;
            ldAngleToAddInDegrees = ldAngleToAddInDegrees * getDualBranchAnglesAngler();
            double ldCurrentAngleInDegreesIncludingBend = !thisModel.vars.isStepMatrixMethod()? aaWorkingCoefficients[3].degrees() + aaWorkingCoefficients[4].degrees():aLastAngleInDegreesForDeterminingNewBranchAngle.degrees();
            Angle lAngle = new Angle();
            lAngle.setPlusAndMinus(ldCurrentAngleInDegreesIncludingBend, ldAngleToAddInDegrees);
            return lAngle;
        }
        void setColumnForSubBranch() {
            subBranchColumnToPassToNewBranchButNotUse = thisModel.getMatrixColumn(false, iFixedSubRateRow);
        }
        /**
        * Calculates x and y coordinates for the next point from the last point using the step method.
        */
        public FPt xyFromStepMethod() {     
            // One step-method move from lastPt with the current coefficients, returned as a new
            // point.
            return new FPt(xFromStepMethod(aaWorkingCoefficients, lastPt), yFromStepMethod(aaWorkingCoefficients, lastPt));
        }    
        public FPt xyFromStepMethod(FPt pPt) {
            return new FPt(xFromStepMethod(aaWorkingCoefficients, pPt), yFromStepMethod(aaWorkingCoefficients, pPt));
        }
        private void useSinTheta() {
            aaWorkingCoefficients[12] = aaWorkingCoefficients[6];
            aaWorkingCoefficients[3] = aaWorkingCoefficients[6];        
        }
        private void useCosTheta() {
            aaWorkingCoefficients[12] = aaWorkingCoefficients[3];
            aaWorkingCoefficients[6] = aaWorkingCoefficients[3];        
        }  
        void neutralizeRandomVariationFactors() {
            // Zeroes both offsets so a step gets no random displacement unless something draws new
            // ones.
            dRandomAddToXFactor = 0;
            dRandomAddToYFactor = 0;
        }
        private void reboundAndMakeANewPointIncludingExtensions() {
            // bReboundNow forces the new offsets onto the regenerated point even when the random
            // lottery is lost; the point is never treated as the last one.
            randomizeRandomFactors();
            randomDirectionByChangingWorkingThetasOrStepFactors();      
            generateAndFinalizePoint(true, false);
        }    
        void randomDirectionByChangingWorkingThetasOrStepFactors() {
            if (thisModel.vars.isAnyThetaMethod()) {
                randomizeThetaMethod();
            } else randomizeStepMethod();
        }

        void randomizeThetaMethod() {
            // A freshly constructed Angle becomes the three thetas and the heading used for later
            // sprouts.
            Angle lNewRandomAngle = new Angle ();
            setWorkingCoefficientThetasToNewAngle(lNewRandomAngle);
            aLastAngleInDegreesForDeterminingNewBranchAngle = new Angle (lNewRandomAngle);
        }

        void randomizeStepMethod() {
            // Reverses coefficient 5 and redraws bends 4 and 7 with randomizeBetween0And1.
            aaWorkingCoefficients[5].reverse();
            aaWorkingCoefficients[4].randomizeBetween0And1();
            aaWorkingCoefficients[7].randomizeBetween0And1();
        }
        void setWorkingCoefficientThetasToNewAngle(Angle pAngle) {
            // Each slot gets its own new Angle so later edits to one coefficient don't change the
            // others.
            aaWorkingCoefficients[12] = new Angle(pAngle);
            aaWorkingCoefficients[6] = new Angle(pAngle);
            aaWorkingCoefficients[3] = new Angle(pAngle);        
        }
        void setAllThetasToSingleThetaInRads() {
            double ldThetaInRads = aaWorkingCoefficients[12].rads();
            aaWorkingCoefficients[6] = new Angle(ldThetaInRads, "rads");
            aaWorkingCoefficients[3] = new Angle(ldThetaInRads, "rads");
        }

        void randomizeRandomFactors() {
                // Each offset lies in (-1, 1): a magnitude in [0, 1) with a random sign.
                dRandomAddToXFactor = ratherRandom();
                dRandomAddToYFactor = ratherRandom();         
        }
        //a random displacement between -1 and 1
        double ratherRandom() {
                return Math.random() * (rand.nextBoolean() ? 1:-1);            
        }
        boolean bLastBendWasPositive = true;
        boolean weShouldBendNow(int piThisIter, double pdTotalIters) { 
            // Precedence: the step-matrix method and no-bend never bend; a fixed schedule follows
            // its counter; always-bend bends; non-probabilistic modes flip a coin; probabilistic
            // modes either never bend, roll the bend lottery, or flip a coin.
            if (thisModel.vars.isStepMatrixMethod()) {
                return false;
            }    
            if (thisModel.vars.bendNot()) {
                return false;
            }    
            if (thisModel.vars.bendFixed()) {
                return decideWhatToDoForFixedBends();
            }    
            if (thisModel.vars.alwaysBendMore()) {
                return true;
            }    
            if (!thisModel.vars.bendProbabilistically()) {
                return rand.nextBoolean();
            }    
            if (thisModel.vars.alwaysContinueInTheSameDirection()) {
               return false;
            }  
            if (thisModel.vars.alwaysRollTheDiceToSeeIfWeShouldBend()){
                return thisModel.vars.weWonTheRandomBendLottery();
            }        
            return rand.nextBoolean();
        }    
        public boolean decideWhatToDoForFixedBends() {
           // The counter starts at 0. With 2 to wait and 3 to do, counters 0 to 2 return false, 3
           // to 5 return true, and 6 resets to 1 and returns false. After that each cycle is three
           // bends, then the reset step and two more straight steps.
           if (iFixedBendScheduleCounter > thisModel.vars.iNumberOfBendsToDo + thisModel.vars.iNumberOfBendsToWait) {
                iFixedBendScheduleCounter = 1;
                return false;
            } else if (iFixedBendScheduleCounter > thisModel.vars.iNumberOfBendsToWait) {
                iFixedBendScheduleCounter++;
                return true;
            } else {
                iFixedBendScheduleCounter++;
                return false;
            }
        }
        
        void bendAutoMethodAtTheDesiredSchedule(int piThisIter, double pdTotalIters, int piThisBranch) {
            // In auto mode a step that does not bend also clears the bend coefficients; other
            // methods keep the last bend.
            if (weShouldBendNow(piThisIter, pdTotalIters)) {
                calculateBend(piThisBranch);
                applyTwist();            
            } else if (bIsAuto) {
               neutralizeTwist();    
            }
        }
        public void calculateBend(int piThisBranch) {
            // The step's twist is stored and also added to the running total that cumulative
            // bending uses.
            twist.dAngleInDegrees =  getTwistInDegreesForPatternSelected(piThisBranch);
            twist.incrementCumulativeAngle(twist.dAngleInDegrees);
        }
        Angle twist = new Angle(0, "degrees");        
        public void applyTwist() {
            // Writes the same bend into coefficient 4 and coefficient 7 as new Angles.
            double ld = twist.degrees();
            if (thisModel.vars.bCumulativeBend) {
                ld = twist.dCumulativeAngle;
            }    
            aaWorkingCoefficients[4] = new Angle(ld, "degrees");
            aaWorkingCoefficients[7] = new Angle(ld, "degrees");
        }    
        public void neutralizeTwist() {
            aaWorkingCoefficients[4] = new Angle(0, "degrees");
            aaWorkingCoefficients[7] = new Angle(0, "degrees");        
        }    
        double getBaselineTwistInDegrees(int piThisBranch)  {
            // A set tortuosity is used, negated for even-numbered main branches when consecutive
            // branches bend oppositely; without a set tortuosity, a random angle.
            boolean lbBendOppositely = bendOppositelyForConsecutiveBranchesRegardlessOfDualBends(piThisBranch);
            return thisModel.vars.bBranchTortuousityAngleSpecified ? 
                    (lbBendOppositely ? -1 : 1) * scaledTortuousity() : Angle.randomAngleInDegrees();
        }
        public double scaledTortuousity() {

            // When scaled, shorter branches bend more per step: 200 iterations, 10 degrees and a
            // branch length of 50 give 40 degrees; at length 200 it stays 10.
            return !thisModel.vars.bScaleTortuousity ? thisModel.vars.dBranchTortuousityInDegrees:
                (thisModel.vars.dNumberOfIterations*
                thisModel.vars.dBranchTortuousityInDegrees)/dStartingBranchLength;
        }
        boolean bendOppositelyForConsecutiveBranchesRegardlessOfDualBends(int piThisBranch) {
            return thisModel.vars.bBendConsecutiveBranchesOppositely && bThisIsAMainBranch && (piThisBranch % 2 == 0);
        }
        double getTwistInDegreesForPatternSelected(int piThisBranch) {
            // Precedence: no dual bends uses the baseline; full cumulative probabilistic bending
            // alternates sign by branch number; then the fixed schedule, then regular to-and-fro,
            // and otherwise random to-and-fro.
            if (!thisModel.vars.bDualBendAngles)  { 
                return getBaselineTwistInDegrees(piThisBranch);
            }
            if (switchBendByBranchForFullCumulativeBend()) {
                return (getBranchBend(piThisBranch)? -1:1) * getBaselineTwistInDegrees(piThisBranch); 
            }    
            if (thisModel.vars.bendFixed()) {
               return fixedBendSchedule(piThisBranch);
            }    
            if (thisModel.vars.bendRegularlyToAndFro()) {
               return getTwistToBendRegularlyToAndFroInDegrees(piThisBranch);
            }// just bendRandomlyToAndFro() by now
            return getTwistToBendRandomlyToAndFroInDegrees(piThisBranch);      
       }    
       boolean getBranchBend(int piThisBranch) {
            return piThisBranch % 2 == 0; 
       } 
       boolean switchBendByBranchForFullCumulativeBend() {
            return thisModel.vars.bDualBendAngles && thisModel.vars.bCumulativeBend &&
                    !thisModel.vars.bendFixed() && thisModel.vars.bendProbabilistically() && thisModel.vars.dPOfContinuingInADirection <= 0;
       }
       public FPt getAdjusterToConvertAddedAngleToRadialJavaSpace(double pdLastAngleInDegrees)  {       
            double ldXAdjuster = 0;
            double ldYAdjuster = 0;
            // Maps a heading to x and y signs: 0 to 90 (and 360) give (1, -1), 90 to 180 (and
            // exactly 180) give (-1, 1), 180 to 360 give (1, 1). Negative angles fall into the
            // first case, and angles above 360 match none and give (0, 0).
            if (Angle.equalsZero(pdLastAngleInDegrees) || Angle.equals360(pdLastAngleInDegrees)) {
                ldXAdjuster = 1;
                ldYAdjuster = -1;
            } else if (Angle.equals180(pdLastAngleInDegrees)) {
                 ldXAdjuster = -1;
                 ldYAdjuster = 1;
            } else if (Angle.equals270(pdLastAngleInDegrees)) {
                 ldXAdjuster = 1;
                 ldYAdjuster = 1;     
            } else if (Angle.equals90(pdLastAngleInDegrees)) {
                ldXAdjuster = 1;
                ldYAdjuster = -1;
            } else if (pdLastAngleInDegrees < 90) {
                ldXAdjuster = 1;
                ldYAdjuster = -1;
            } else if (pdLastAngleInDegrees < 180) {
                ldXAdjuster = -1;
                ldYAdjuster = 1;
            } else if (pdLastAngleInDegrees < 270) {
                ldXAdjuster = 1;
                ldYAdjuster = 1;     
            } else if (pdLastAngleInDegrees < 360) {
                ldXAdjuster = 1;
                ldYAdjuster = 1;     
            }
            return new FPt(ldXAdjuster, ldYAdjuster); 
       }
       double getTwistToBendRegularlyToAndFroInDegrees(int piThisBranch)  {
            // The sign flips each time the counter reaches length over dual bends; e.g. length 100
            // with 4 gives a flip after 25 more bends, so the branch weaves evenly.
            if (iCountRegularBends >= dStartingBranchLength/thisModel.vars.dDualBendsForProbSchedule) {
                iCountRegularBends = 0;
                bLastBendWasPositive = !bLastBendWasPositive;
            } else {
                iCountRegularBends++;
            }      
            return getBaselineTwistInDegrees(piThisBranch) * (!bLastBendWasPositive? -1: 1);
        }    
        int iCountRegularBends = 0;

        double getTwistToBendRandomlyToAndFroInDegrees (int piThisBranch)  {
            double ldBender = plusOrMinus();
            return getBaselineTwistInDegrees(piThisBranch) *  ldBender;
        }

        double getDualBranchAnglesAngler() {
            // With random variation on, spines and dual-angle branches get a random sign on each
            // call; with it off, the sign follows bLastBranchWasPositive, which makeSubBranch
            // toggles per sprout. All other cases get 1.
            double ldAngler = 1;
            if (thisModel.vars.bSimulateRandomVariation && (thisModel.vars.bDualBranchAngles || spine())) {
                ldAngler = Utilities.plusOrMinus();
            }    
            if (!thisModel.vars.bSimulateRandomVariation && (thisModel.vars.bDualBranchAngles || spine())) {
                ldAngler = bLastBranchWasPositive? -1:1;
            }    
            return ldAngler;        
        }
        public boolean isAppropriateToConsiderDoingATerminal(boolean pbIsLastLevel, boolean pbIsLastIter) { 
            // Decides whether this point may become a terminal: never without tufts or mid
            // terminals; only at the last level when terminating after sprouting; only the last
            // point of main branches for tufts alone; the last level when mid terminals are on.
            if (!thisModel.vars.tufts() && !thisModel.vars.bMidTerminals) {
                return false;
            }    
            if (thisModel.vars.bTerminateAfterSprouting) {
                return pbIsLastLevel;
            }    
            if (thisModel.vars.tufts() && !thisModel.vars.bMidTerminals) {
                return bThisIsAMainBranch && pbIsLastIter;
            }                            
            if (thisModel.vars.tufts()) {
                if (pbIsLastIter && pbIsLastLevel && bThisIsAMainBranch) {
                    return true;
                }    
                return pbIsLastLevel;
            }
            return pbIsLastLevel;      
        }                     
        private boolean branchingIsAppropriate(double pdThisIterationOverTotalIterations, boolean pbIsLastIterOnBranch, double pdBranchRate, int piLevel)  {
            // Besides answering, it sets bOKToBranchANewTerminal and may mark the point as inside
            // the soma. A terminal chance short-circuits the rate and delay checks, which apply
            // only to ordinary sprouts.
            if ((spine() || (terminal() && !thisModel.vars.bLetTerminalsBranch))) {
                return false;
            }         
            if (thisModel.vars.doingTerminals()) {
                if (isAppropriateToConsiderDoingATerminal(piLevel >= thisModel.vars.iNumberOfTimesToSubBranchOnAMainBranch -1, pbIsLastIterOnBranch)) {
                    bOKToBranchANewTerminal = true;
                    return true;
                }
                bOKToBranchANewTerminal = false;
            }            
            if (!(pdBranchRate > 0)) {
                return false;
            }            
            // E.g. a delay of 0.2 at level 1 blocks sprouting during the first 20% of every branch
            // at levels up to 1.
            if (pdThisIterationOverTotalIterations < thisModel.vars.dBranchingDelayPercent && piLevel <=thisModel.vars.dBranchingDelayLevel) {
                return false;
            }            
            if (!bThisIsAMainBranch && thisModel.vars.bAllowBranchingWithinSoma && (thisModel.vars.dBranchingDelayPercent <= 0 || thisModel.vars.dBranchingDelayLevel <piLevel)) {
                return true;                    
            }     
            if (bThisIsAMainBranch && thisModel.vars.bAllowBranchingWithinSoma) { 
                return true;                
            }            
            if (thisModel.vars.getSoma().contains(drawPt.x, drawPt.y)) {
                bPointIsDefinitelyInSomaButIfFalseItMightStillBe = true;
                return false; 
            }    
            return true;            
        }

        private void rollDiceToBranch(double pdBranchRate, double pdThisIteration, double pdTotalIters, int piLevel)  {
            // Terminal cases come first: terminating after sprouting branches only at the last
            // level; tufts without mid terminals only at a main branch's last point; tufts with
            // mid terminals on any main-branch point. Ordinary sprouts use the statistical, exact
            // or average method.
            bBranchNow = false;           
            if (bOKToBranchANewTerminal && thisModel.vars.bTerminateAfterSprouting) {
                if (piLevel >=thisModel.vars.iNumberOfTimesToSubBranchOnAMainBranch -1) {
                    bBranchNow = true;
                } else {
                    bOKToBranchANewTerminal = false;
                } 
                return;               
            }    
            if (bOKToBranchANewTerminal &&  thisModel.vars.tufts() && !thisModel.vars.bMidTerminals) {
                if (!bThisIsAMainBranch) {
                    bOKToBranchANewTerminal = false;
                    return;                    
                }                
                if ((int)pdThisIteration < (int) pdTotalIters) { 
                    bOKToBranchANewTerminal = false;
                    return;                    
                }                   
                bBranchNow = true;
                return;
            }            
            if (bOKToBranchANewTerminal &&  thisModel.vars.tufts() && thisModel.vars.bMidTerminals && bThisIsAMainBranch) {
                bBranchNow = true;
                return;
            }    
            if (thisModel.vars.isStatisticalBranching()) { 
                doStatisticalBranching(pdBranchRate);
                return;  
            }  
            if (thisModel.vars.isExactBranching()) {
                doExactBranching(pdThisIteration, pdTotalIters, piLevel);
                return;                
            }
            doAverageBranchingWithFloor(piLevel, pdTotalIters, pdThisIteration);           
        }
        void  doAverageBranchingWithFloor(int piLevel, double pdTotalIters, double pdThisIteration) {
            // A sprout happens at random with chance dNewSproutRate while the sprout count is
            // within the static number. Otherwise floor rules force one sprout each when the
            // branch passes 30%, 50% or 75% of its length with too few sprouts made so far.
            if (thisModel.vars.dBranchingDelayPercent > 0 && piLevel < thisModel.vars.dBranchingDelayLevel) {
                pdTotalIters = (1- thisModel.vars.dBranchingDelayPercent)*pdTotalIters;
                pdThisIteration = (1 - thisModel.vars.dBranchingDelayPercent)*pdThisIteration;    
            }                    
            if (Math.random() < thisModel.vars.dNewSproutRate && iSproutsMade <= thisModel.vars.getStaticSproutNumber()) {
                bBranchNow = true;
                iSproutsMade++;
            }  else {
                if (!bBranchNow && iSproutsMade / thisModel.vars.getStaticSproutNumber() < 0.3 && pdThisIteration / pdTotalIters >= 0.3) {
                    bBranchNow = true; 
                    iSproutsMade++;
                }
                if (!bBranchNow && iSproutsMade / thisModel.vars.getStaticSproutNumber() < 0.5 && pdThisIteration / pdTotalIters >= 0.5) {
                    bBranchNow = true;            
                    iSproutsMade++;
                }
                if (!bBranchNow && iSproutsMade / thisModel.vars.getStaticSproutNumber() < 0.75 && pdThisIteration / pdTotalIters >= 0.75) {
                    bBranchNow = true;               
                    iSproutsMade++;
                }         
            }
        }
        private void storePointAndAngleAndSkeletonPath(GeneralPath pPathForSkeletonAll) {
            // The heading for sprouts is taken from the normalized move, and lastPt is updated in
            // place to the accepted point.
            aLastAngleInDegreesForDeterminingNewBranchAngle =  FPt.degreesForPt(lastDelta);
            lastPt.x = drawPt.x;
            lastPt.y = drawPt.y;
            pathForSkeletonHolder = pPathForSkeletonAll;
        }                                                                        
        
        private void decideToBranch(double pdBranchRate, double pdThisIteration, double pdTotalIters, int piLevel)  {
            // Both flags are cleared first so a point that fails branchingIsAppropriate never
            // sprouts.
            bBranchNow = false;
            bOKToBranchANewTerminal = false;
            if (branchingIsAppropriate(pdThisIteration/pdTotalIters, (int)pdThisIteration >= (int)pdTotalIters, pdBranchRate, piLevel)) {                    
                rollDiceToBranch(pdBranchRate, pdThisIteration, pdTotalIters, piLevel);
                return;
            }
        }    

        public void checkIfPointIsOutOfBounds() {
            // Distance is refreshed here so avoid sees this point's value.
            setDistanceFromSomaCentre();           
            bOutOfBounds  = outOfBounds();
        }
        public boolean truncateBecausePtIsOutOfBoundsAndWeAreTruncating() {
            return bOutOfBounds && thisModel.vars.bTruncateAtOuterLimit;
        }
        public boolean outOfBounds() {
            // A sub branch inside the soma is out of bounds when branching in the soma is not
            // allowed, even with no outer bounds. Outer bounds apply to main branches, or to all
            // branches with bLimitAll.
            if (!thisModel.vars.bAllowBranchingWithinSoma && !bThisIsAMainBranch && thisModel.vars.getSoma().contains(drawPt.toPoint())) {
                return true;    
            }   
            if (thisModel.vars.noBounds()) {
                return false;
            }    
            if (thisModel.vars.bLimitAll) {
                return thisPointIsOutOfBoundsAssumingWeAreCheckingBounds();
            }            
            if (bThisIsAMainBranch) {
                return thisPointIsOutOfBoundsAssumingWeAreCheckingBounds();
            }
            return false;
        }    
        private boolean thisPointIsOutOfBoundsAssumingWeAreCheckingBounds() {
            return !thisModel.bounds.contains(drawPt.toPoint());
        }
        private void initializeCoefficientsTo1() {
            aaWorkingCoefficients = Angle.newArray(13, 1.0);
            aaWorkingCoefficients[4] =  thisModel.vars.bBranchTortuousityAngleSpecified? new Angle(thisModel.vars.dBranchTortuousityInDegrees, "degrees"): new Angle(0, "degrees");
            aaWorkingCoefficients[7] = aaWorkingCoefficients[4];   
        }    
        private void setRandomization() {
            // Offsets are zeroed first and then drawn according to the bend mode: always for
            // no-bend, random bending (half the time with a set tortuosity), probabilistic bending
            // with no continuation chance, or losing the continuation draw. In fixed mode, e.g.
            // with 3 bends, counters 1 to 3 draw offsets, 4 to 7 don't, and 7 restarts the cycle
            // at 1.
            neutralizeRandomVariationFactors();
            if (!thisModel.vars.bSimulateRandomVariation)  {
                return;
            }
            if (thisModel.vars.bendNot())  {
                randomizeRandomFactors(); //this allows for departures from a rigid anti-cling trajectory 
                return;
            }  
            if (thisModel.vars.bendRandomly()) {
                if (thisModel.vars.bBranchTortuousityAngleSpecified) {
                    if (Utilities.plusOrMinus() < 0) {
                        randomizeRandomFactors();
                    } 
                } else {
                    randomizeRandomFactors();
                }    
            }    
            if (thisModel.vars.bendFixed()) {
                if (iRandomVariationBendCounter <= thisModel.vars.iNumberOfBendsToDo) {
                    randomizeRandomFactors();
                }
                if (iRandomVariationBendCounter > thisModel.vars.iNumberOfBendsToDo + thisModel.vars.iNumberOfBendsToDo ) {
                    iRandomVariationBendCounter = 0;
                }    
                iRandomVariationBendCounter++;
                return;                                                                      
            }  
            if  (thisModel.vars.bendProbabilistically()) {
                if (thisModel.vars.dPOfContinuingInADirection <= 0) {
                   randomizeRandomFactors();
                   return;
                }
                if (Math.random() > thisModel.vars.dPOfContinuingInADirection) {
                   randomizeRandomFactors();    
                } 
            }             
        }   
        int iRandomVariationBendCounter = 1;
        Color colorHighlightFore, colorHighlightGrad;
        void setUpFirstMove(FPt pStartPt, double pdFirstSize, boolean pbThisIsAMainBranch) {
            // Copies are kept so later moves of drawPt can't alias the start point that migration
            // measures from.
            lastPt =  new FPt( pStartPt);   
            firstPt = new FPt(pStartPt);
            dWorkingBranchDiameter = pdFirstSize;
            bIsSetUp = true;
        }
        public boolean calculateProspectivePointAndExtensions(int piThisBranch, boolean pbThisIsAMainBranch, double pdThisIteration, double pdNumIters, boolean pbWeAreStillMigratingFromTheCentreOfTheBranch){
            // Offsets are zeroed first; holding the start angle skips both bending and
            // randomization for this step.
            if (!thisModel.userWantsToContinue()) {
                return false;
            }    
            neutralizeRandomVariationFactors();
              
                if(didNotApplyHoldingAngle(piThisBranch, pdThisIteration, pdNumIters, pbWeAreStillMigratingFromTheCentreOfTheBranch)) {
                    bendAutoMethodAtTheDesiredSchedule((int) pdThisIteration, pdNumIters, piThisBranch);
                    setRandomization();                 
                }    
                makeTestPointAndExtensions(pdThisIteration, pdNumIters, piThisBranch);            
            return true;
        }
        public void drawAndDoBasicShadeForMod(Mod pMod) {
            // With drawing deferred, only the basic 3D shading runs now; otherwise the Mod is
            // drawn with its own stroke and the previous stroke restored.
            if (!thisModel.vars.drawLater()){
                Stroke lCachedStroke = thisModel.mmd.getStroke();
                thisModel.mmd.setStroke(pMod.stroke);
                draw(pMod.getMod());
                thisModel.mmd.setStroke(lCachedStroke);
            }            
            thisModel.shadeBasic3D(pMod);            
        }
        public Shape makeTypeOfShapeSelected(double pdXLeft, double pdYTop, double pdRenderingSize) {
            // Ovals are circles, rounded rectangles are 1.2 times wider with arcs of 0.4 times the
            // size, triangles use truncated integer coordinates, and the fallback is an ellipse
            // 1.2 times taller.
            if (thisModel.vars.isRectangle())
                return new Rectangle2D.Double(pdXLeft, pdYTop, pdRenderingSize, pdRenderingSize);
            else 
                if (thisModel.vars.isOval()){
                    return new Ellipse2D.Double(pdXLeft, pdYTop, pdRenderingSize, pdRenderingSize);
                } else 
                    if (thisModel.vars.isTriangle()){
                    return makeTriangle((int)pdXLeft, (int)pdYTop, (int)pdRenderingSize);                    
                } else 
                    if (thisModel.vars.isRoundedRectangle()){
                    return new RoundRectangle2D.Double(pdXLeft, pdYTop, pdRenderingSize*1.2, pdRenderingSize, pdRenderingSize*.4, pdRenderingSize*.4);
                }
                return new Ellipse2D.Double(pdXLeft, pdYTop, pdRenderingSize, 1.2 * pdRenderingSize);
        }
        public void makeModsAndBoutonForBothMethods(double pdRenderingSize, Stroke pStroke, boolean pbLastPoint, boolean pbThisIsASpineOrTerminal) {
            // Each extension gets a copy of the previous first Mod, so its type and parent layer
            // carry over. Paths and gaps make a single shape at drawPt, which is not shifted, and
            // a path's last point runs a second call to build the bouton.
            if (!thisModel.vars.isPathMethod() && !thisModel.vars.bShowGaps) { //one shape per extension point
                int liNumberOfExtensions = ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing.length;
                Mod lMod = mods[0].copy(); //careful we are defining this anew.  only the one [0] will exist, that constructed it
                mods = new Mod [liNumberOfExtensions];
                for (int liExtension = 0; liExtension < liNumberOfExtensions; liExtension++) {
                    mods[liExtension] = lMod.copy();    
                     // Only the last extension of the last step can become a terminal point. Its
                     // shape also goes into the bouton.
                     boolean lbThisIsATerminalPoint = liExtension == liNumberOfExtensions-1? pbLastPoint:false;
                    makeModDontRunThisAlone(pStroke, liExtension, false, ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[liExtension].x, 
                    ptsBetweenLastAndDrawPtMoveLeftAndUpPriorToDrawing[liExtension].y, pdRenderingSize, lbThisIsATerminalPoint, 
                    pbThisIsASpineOrTerminal); 
                }    
            } else { //this is PATHS and GAPS NO EXTENSION FEATURE
                makeModDontRunThisAlone(pStroke, 0, false, drawPt.x, drawPt.y, pdRenderingSize, pbLastPoint, pbThisIsASpineOrTerminal);
                if (pbLastPoint && thisModel.vars.isPathMethod()) {
                    makeModDontRunThisAlone(pStroke, 0, true, drawPt.x, drawPt.y, pdRenderingSize, pbLastPoint, pbThisIsASpineOrTerminal); //this will also do a path for bouton
                }   
            }                                                             
        }
       public void finalizeMaybeDrawAndStoreModAndBouton(Stroke pStroke, int piAlpha, int piThisSprout, int piThisIter, double pdRenderingSize, GeneralPath pPathForSkeletonAll, boolean pbLastPoint, boolean pbIsFirstHalfOfParentBranches, boolean pbThisIsAFullBranch, int piType) {
           // Order matters: mod settings first, then the spine or terminal colour override, then
           // the paint is captured into the Mods, then drawing and highlighting, then the paint is
           // restored, the skeleton extended, shapes stored and lastPt advanced. Capturing after
           // the override keeps the stored Mods in the override colour.
           setSomaColour(piThisIter, piThisSprout, pbThisIsAFullBranch); 
           for (Mod mod:mods) {
               mod.bFirstHalf = pbIsFirstHalfOfParentBranches;
               mod.alpha = piAlpha;                
               if (!thisModel.vars.isPathMethod()) {
                   mod.stroke = pStroke;
               }   
           }
            bouton.bFirstHalf = pbIsFirstHalfOfParentBranches;
            bouton.alpha = piAlpha;
            bouton.stroke = pStroke;
            boolean lbHighlight = thisModel.vars.branchesHighlightTheme();         
            Paint lCachedPaintForRestoringAfterDrawingTerminal = thisModel.mmd.getPaint();
            boolean lbColourWasChangedToDrawATerminalOrSpine = setSpineOrTerminalColour(piType);
            loadModAndBoutonPaint();  
            
            drawAndShadeModsAndBouton(lbColourWasChangedToDrawATerminalOrSpine, piType);
            if (lbHighlight){
                for (Mod mod:mods) {
                    setUpHighlightColours();                 
                    highlight(mod.getMod());
                }
            }
            if (lbColourWasChangedToDrawATerminalOrSpine) {
                thisModel.mmd.setPaint(lCachedPaintForRestoringAfterDrawingTerminal);
            }         
            pPathForSkeletonAll = storeSkeleton(pPathForSkeletonAll);
            bWeNeedToInitializeSkeletonPath = false;
            for (Mod mod:mods) { 
                if (!mod.hasNoMod()) {
                    storeShape(mod, mod.centre.getX(), mod.centre.getY());
                }    
            }
            if (!bouton.hasNoMod()) {
                bouton.bIsBouton = true;
                storeShape(bouton, drawPt.x, drawPt.y);  
            }    
            storePointAndAngleAndSkeletonPath(pPathForSkeletonAll);
        }
        //index 0 is used when drawing paths or gaps, which have no extensions
        private void makeModDontRunThisAlone(Stroke pStroke, int piExtensionOrZeroForPathOrGaps, boolean pbSecondCallForBouton, double pdXLeft, double pdYTop, double pdRenderingSize, boolean pbLastPoint, boolean pbThisIsASpineOrTerminal){
            // In non-path modes the last point also gets a bouton of the same shape; in path mode
            // the segment from makePathAndDraw becomes the Mod, and its stroke is set only when a
            // segment exists.
            Shape lTempShape;                       
            if (!thisModel.vars.isPathMethod()) {
                if (pbLastPoint){
                    bouton.setMod(makeTypeOfShapeSelected(pdXLeft, pdYTop, pdRenderingSize));
                }
                mods[piExtensionOrZeroForPathOrGaps].setMod(makeTypeOfShapeSelected(pdXLeft, pdYTop, pdRenderingSize));                    
            } else {
                lTempShape = makePathAndDraw(pbLastPoint, pbThisIsASpineOrTerminal);          
                // A curve still collecting its points gives null, which clears the last segment.
                mods[piExtensionOrZeroForPathOrGaps].setMod(lTempShape);
                if (lTempShape != null) {
                    mods[piExtensionOrZeroForPathOrGaps].stroke = pStroke;
                }    
                if (pbSecondCallForBouton) {
                    makeBoutonForPathMethods(pdRenderingSize);
                }
            }    
        }
        
        void setUpHighlightColours() {
                // Multicolour uses the colours the main branch picked in setColour; otherwise the
                // configured foreground and gradient colours.
                if (thisModel.vars.isMulticolour()){
                    colorHighlightFore = multiColorFore;
                    colorHighlightGrad = multiColorGrad;
                } else {
                    colorHighlightFore = thisModel.vars.getBranchForeColourWithAlpha();
                    colorHighlightGrad = thisModel.vars.getBranchGradColourWithAlpha(); 
                }        
        }
        private double getBranchAngleBasedOnSubBranchStepOrThetaCoefficients() {
            // The theta-matrix method reads the heading straight from the sub column; the other
            // methods work it out from a trial step.
            if (thisModel.vars.isThetaMatrixMethod()) {
                return subBranchColumnToPassToNewBranchButNotUse[12].degrees();
            }
            return subBranchAngleInDegreesBasedOnStepCoefficientsInSubColumn();
        }             
        void highlight(Shape pShapeToDraw) {//Gradient               
                // Highlights into the buffer and, unless there is no display, into the display
                // too.
                Utilities.highlightElement(false, thisModel.mmd.getBuffer(), pShapeToDraw, null, colorHighlightFore,  thisModel.vars.iBranchAlphaForeground, colorHighlightGrad,
                    thisModel.vars.iBranchAlphaGradient, thisModel.vars.bOutlineDrawingElement,thisModel.vars.bFillDrawingElement, null, null, false);
                if (thisModel.mmd.bNoDisplay) {
                    return;
                }
                Utilities.highlightElement(false,thisModel.mmd.getDisplay(), pShapeToDraw, null, colorHighlightFore,  thisModel.vars.iBranchAlphaForeground, colorHighlightGrad,
                      thisModel.vars.iBranchAlphaGradient, thisModel.vars.bOutlineDrawingElement,thisModel.vars.bFillDrawingElement, null, null, false);
        }                               
        public double subBranchAngleInDegreesBasedOnStepCoefficientsInSubColumn() {            
            // Treats the current point as the last one and takes one trial step with the
            // sub-branch column; the angle of that move is the sub-branch angle.
            FPt pretendLastPt = new FPt(drawPt.x, drawPt.y );         
            FPt pretendDrawPt = new FPt(xFromStepMethod(subBranchColumnToPassToNewBranchButNotUse, pretendLastPt), yFromStepMethod(subBranchColumnToPassToNewBranchButNotUse, pretendLastPt));		            
            return FPt.angleInDegreesInRadialJava2DSpace(pretendLastPt, pretendDrawPt);
        } 
        private Shape makePathAndDraw(boolean pbLastPoint, boolean pbThisIsASpineOrTerminal) {
            // Spines and terminals start a new curvePath at every point, so only their current
            // segment is drawn rather than the whole accumulated path.
            FPt lPt = new FPt(drawPt);            
            if (pbThisIsASpineOrTerminal) {
                curvePath = new GeneralPath();
            }    
            return (!thisModel.vars.isCurve() && !thisModel.vars.isBezier())
                             ? makeLine(lPt):makeCurve(lPt, pbLastPoint);
        }
        public Shape makeLine(FPt pPt) {
            // On the first call f0 is set to the point itself, so the first segment has zero
            // length; f0 then moves to the newest point so each later call adds one segment from
            // the previous point.
            f1 = new FPt(pPt);
            if (f0 == null) {
                f0 = new FPt(f1);
                curveStartPoint = new FPt(lastPt);
            }   
            GeneralPath lPath = new GeneralPath();
            lPath = moveTo0AndLineTo1(lPath);
            f0 = new FPt(pPt);
            curvePath.append(lPath, true);                                     
            draw(curvePath);  //fills the appended path and draws the outline if we are doing that
            return lPath;
        }
        Shape makeCurve(FPt pPt, boolean pbLastPoint) {
            // Collects points into f0, f1 and f2 and returns null until a fourth arrives; that
            // makes a cubic segment and becomes the next f0, so the following point fills f1. E.g.
            // p1 to p4 give a curve from p1 through control points p2 and p3 to p4. When the
            // branch ends mid-collection, the partial segment is drawn at once.
            if (f0 == null) {
                f0 = new FPt(pPt);
                curveStartPoint = new FPt(lastPt);
                if (pbLastPoint) {
                    return lastforf0(pPt);
                }
            } else {
                if (f1 == null) {
                    f1 = new FPt(pPt);
                    if (pbLastPoint) {
                        return lastForF1();
                    }
                } else {
                    if (f2 == null) {
                        f2 = new FPt(pPt);
                        if (pbLastPoint) {
                            return lastForF2();
                        }    
                    } else { 
                        if (f3 == null) {
                            return lastForF3(pPt);
                        }
                    }    
                }        
            }
            return null;
        }
        public GeneralPath moveTo0AndLineThrough2(GeneralPath pPath) {
            // Fan mode starts the segment from curveStartPoint with f0 and f1 as control points;
            // otherwise a polyline f0, f1, f2.
            if (thisModel.vars.isFan()) {
                pPath.moveTo(curveStartPoint.x, curveStartPoint.y);
                pPath.curveTo(f0.x, f0.y, f1.x, f1.y, f2.x, f2.y);  
            } else  {
                pPath.moveTo(f0.x, f0.y);
                pPath.lineTo(f1.x, f1.y);
                pPath.lineTo(f2.x, f2.y); 
            }
            return pPath;
        }
        public GeneralPath moveTo0AndLineTo1(GeneralPath pPath) {
            // Fan mode draws from curveStartPoint through f0 to f1, so every segment fans out from
            // one point.
            if (thisModel.vars.isFan()) {
                pPath.moveTo(curveStartPoint.x, curveStartPoint.y);
                pPath.lineTo(f0.x, f0.y);
                pPath.lineTo(f1.x, f1.y); 
                return pPath;
            } 
            pPath.moveTo(f0.x, f0.y);
            pPath.lineTo(f1.x, f1.y);        
            return pPath;
        }  
        public void nullifyCurvePoints(FPt pt ) {
            // A non-null point becomes the new f0 so the next curve continues from where the last
            // one ended.
            f0 = pt == null? null:new FPt(pt);                           
            f1 = null;
            f2 = null;
            f3 = null;
        }
        public GeneralPath moveTo0AndCurveThrough3(GeneralPath pPath) {
            // Fan mode adds a line from curveStartPoint to f0 before the cubic curve.
            if (thisModel.vars.isFan()) {
                pPath.moveTo(curveStartPoint.x, curveStartPoint.y);
                pPath.lineTo(f0.x, f0.y);
                pPath.curveTo(f1.x, f1.y, f2.x, f2.y, f3.x, f3.y);  
            } else {
                pPath.moveTo(f0.x, f0.y);
                pPath.curveTo(f1.x, f1.y, f2.x, f2.y, f3.x, f3.y);    
            }
            return pPath;
        }   
        private void doExactBranching(double pdThisIteration, double pdTotalIters, int piLevel) {
            // Sprouts are spread over the first 90% of the length: 4 sprouts over 100 steps gives
            // an interval of int(90/4) = 22, so sprouts come at steps 22, 44, 66 and 88. The count
            // starts at 1 and stops once it passes 4. A delay shifts the counter back by the
            // delayed portion. A catch-up rule sprouts early when the branch has fallen more than
            // one interval behind.
            double ldSproutsRequired = thisModel.vars.dStaticSproutNumber;
            if (iSproutsMade > ldSproutsRequired) {
                return;
            }
            double ldCachedTotalIters = pdTotalIters;
            pdTotalIters = 0.9f * pdTotalIters;
            if (thisModel.vars.dBranchingDelayPercent > 0 && piLevel < thisModel.vars.dBranchingDelayLevel) {
                pdThisIteration = pdThisIteration - thisModel.vars.dBranchingDelayPercent*ldCachedTotalIters;
                pdTotalIters = (1- thisModel.vars.dBranchingDelayPercent)*pdTotalIters;    
            }    
            int liIntervalBetweenSproutsOnThisBranch = (int)(pdTotalIters/ldSproutsRequired); 
            if (pdThisIteration >= liIntervalBetweenSproutsOnThisBranch * iSproutsMade)  {
                bBranchNow = true;
                iSproutsMade++;       
                return;       
            } else if (!thisModel.vars.bAllowBranchingWithinSoma && thisModel.vars.dBranchingDelayPercent <= 0 && pdThisIteration/pdTotalIters - iSproutsMade/ldSproutsRequired > 1/ldSproutsRequired) {
                bBranchNow = true;
                iSproutsMade++;
                return;            
            }   
        }    
        private Shape lastforf0(FPt pPt) {
            // Fan mode draws a line from curveStartPoint; otherwise a zero-length line at the
            // point, so a one-point branch still leaves a mark.
            GeneralPath lPath = new GeneralPath();
            if (thisModel.vars.isFan()) {
                lPath.moveTo(curveStartPoint.x, curveStartPoint.y);
                lPath.lineTo(pPt.x, pPt.y);
            } else  {
                lPath.moveTo(pPt.x, pPt.y);
                lPath.lineTo(pPt.x, pPt.y);
            }  
            curvePath.append(lPath, true);                                     
            draw(curvePath); 
            return lPath;
        }    
        private Shape lastForF1() {
            // Ends the branch with a straight segment from f0 to f1.
            GeneralPath lPath = new GeneralPath();                           
            moveTo0AndLineTo1(lPath);
            curvePath.append(lPath, true);                                     
            draw(curvePath);             
            return lPath;
        }    
        private Shape lastForF2() {
            // Ends the branch with the three collected points.
            GeneralPath lPath = new GeneralPath();                           
            moveTo0AndLineThrough2(lPath); 
            curvePath.append(lPath, true);                                     
            draw(curvePath);             
            return lPath;
        }    
        private Shape lastForF3(FPt pPt) {
            // Completes the cubic segment and carries f3 forward as the next f0.
            GeneralPath lPath = new GeneralPath();
            f3 = new FPt(pPt);
            lPath = moveTo0AndCurveThrough3(lPath);
            nullifyCurvePoints(f3);
            curvePath.append(lPath, true);                                     
            draw(curvePath);                                     
            return lPath;
        }   
               
        private void doStatisticalBranching(double pdBranchRate) {
            // Uses the model's shared generator; a rate of 0.02 sprouts about twice per 100
            // points. It only sets the flag; the reset to false happens in rollDiceToBranch.
            boolean lbWeWonTheLottery = thisModel.rnd.nextDouble() <= pdBranchRate;  
            if (lbWeWonTheLottery)  {
                bBranchNow = true;  
            }  
        }
        private Angle getAngleForMatrixMethods() {
            return thisModel.vars.isThetaMatrixMethod()? angleFromCurrentStepCoefficients() : angleFromCurrentThetaCoefficients();
        }
        private Angle angleFromCurrentStepCoefficients() {
            FPt lStart = new FPt(lastPt);
            FPt lEnd = xyFromStepMethod(lStart);
            return new Angle(FPt.angleInDegreesInRadialJava2DSpace(lStart, lEnd), "degrees");        
        }
        private Angle angleFromCurrentThetaCoefficients() {
            FPt lStart = new FPt(lastPt);
            FPt lEnd = new FPt(xFromThetaMethod(aaWorkingCoefficients, lStart), yFromThetaMethod(aaWorkingCoefficients, lStart));
            return new Angle(FPt.angleInDegreesInRadialJava2DSpace(lStart, lEnd), "degrees");    
        }
        private double setSize(double pdFirstRSize) {
            return (!thisModel.vars.isLine() && !thisModel.vars.isBezier()) ? pdFirstRSize
                 : (thisModel.vars.dMinRenderingDiam > 0 && thisModel.vars.dMinRenderingDiam <=1?
                         thisModel.vars.dMinRenderingDiam:0.0001);
        }
        private FPt getBranchPoint() {
            return drawPt;
        }             
        private void showStepMethod() {
            if (!thisModel.vars.isStepMatrixMethod()) {
                return;
            }
            System.out.println("last pt is " + lastPt.x + ", " + lastPt.y + "; plugged in this yields "  
                    + xFromStepMethod(aaWorkingCoefficients, lastPt) + ", " + yFromStepMethod(aaWorkingCoefficients, lastPt) 
                    + " which should be the same as the current draw pt " + "at  " + drawPt.x + ", " + drawPt.y 
                    + " for an angle of " + aLastAngleInDegreesForDeterminingNewBranchAngle);
            Angle.printArray(aaWorkingCoefficients);      
         }                  
        private void makeBoutonForPathMethods(double pdRenderingSize) {
            // A circle of the rendering size centred on drawPt, which path mode does not shift.
            bouton.setMod(new Ellipse2D.Double(drawPt.x - pdRenderingSize/2, drawPt.y - pdRenderingSize/2, pdRenderingSize, pdRenderingSize));
        }             
        private void setSomaColour(int piThisIter, int piThisSprout, boolean pbThisIsAFullBranch) {
            // E.g. with 250 iterations, main sprout 1 copies its colour into the soma at step 50;
            // with fewer than 3 branches, steps 0 to 2 copy it too. Nothing is copied when the
            // soma panel sets the soma colours.
            boolean lbMarkSomaColourNow = false;
            if (piThisIter == (int)(thisModel.vars.getNumberOfIterations(pbThisIsAFullBranch)/5.0) && bThisIsAMainBranch && piThisSprout == 1) {
                lbMarkSomaColourNow  =  true;
            }
            if (thisModel.vars.getiNumberOfBranches() < 3 && piThisIter < 3) {
                lbMarkSomaColourNow = true;
            }
            if (lbMarkSomaColourNow && !thisModel.vars.bUseSomaPanelInsteadOfBranchColoursToDefineSomaColours) {
                thisModel.vars.setSomaForeWithAlpha(thisModel.mmd.getScreenColor());
            }
        }    
        private boolean doingTerminalColour() {
            return thisModel.vars.bUseSeparateTerminalColour && thisModel.vars.doingTerminals();
        }        
        private GeneralPath storeSkeleton(GeneralPath pPathForSkeletonAll) {
            // The first stored point starts the skeleton with moveTo and later ones extend it with
            // lineTo; finalize clears the flag after the first call.
            if (thisModel.vars.isDoSubBranchSkeleton() || thisModel.vars.isDoSuperSkeleton()) {
                if (bWeNeedToInitializeSkeletonPath) {
                    pPathForSkeletonAll.moveTo(drawPt.x, drawPt.y);
                } else {
                    pPathForSkeletonAll.lineTo(drawPt.x, drawPt.y);      
                }     
            }    
            return pPathForSkeletonAll;
        }           
        public String setTheLayerForFrontsOnly() {
            // Picks the 3D layer for fronts-only mode from the branch count, main or sub, the
            // parent's half of the branches and random draws.
            if (thisModel.vars.bAll3D) {
                return "basic top";  
            }    
            if (thisModel.vars.iNumberOfBranches == 1) {
                if (bThisIsAMainBranch) {
                    return "basic middle";  
                }    
                return Math.random() > 0.5 ? "basic top":"basic middle";                
            }    
            if (thisModel.vars.iNumberOfBranches == 2) {
                if (!bParentIsInFirstHalfOfAllBranches) {
                    if (bThisIsAMainBranch) {
                        return "basic top";
                    }    
                    return Math.random() > 0.5 ? "basic top":"basic middle";
                }    
                return Math.random() > 0.9 ? "basic top":"basic middle";           
            }    
            if (bParentIsInFirstHalfOfAllBranches) {
                return bThisIsAMainBranch ? "basic middle":(Math.random() > 0.2 ? "basic middle":"basic top");
            }    
            return bThisIsAMainBranch ? "basic top":(Math.random() > 0.5 ? "basic top":"basic middle");
        }
        public String setTheLayerForBacksOnly() {
            // Backs-only layer choice; with all 3D or no branching everything goes to the bottom.
            if (thisModel.vars.bAll3D || thisModel.noBranching()) {
                return "basic bottom";
            }    
            if (thisModel.vars.iNumberOfBranches == 1) {
                if (bThisIsAMainBranch) {
                    return "basic middle";
                }
                return Math.random() > 0.5 ? "basic middle":"basic bottom";
            }            
            if (thisModel.vars.iNumberOfBranches == 2) {
                if (bParentIsInFirstHalfOfAllBranches) {
                    if (bThisIsAMainBranch) {
                        return "basic bottom"; 
                    }    
                    return Math.random() < 0.3 ? "basic middle":"basic bottom";
                }
                return bThisIsAMainBranch ? "basic middle":(Math.random() > 0.8 ? "basic bottom":"basic middle");        
            }
            return bParentIsInFirstHalfOfAllBranches ? "basic bottom":"basic middle";
        }
        public String setTheLayerForFrontAndBack() {
            // Front-and-back mode sorts branches into bottom and top mostly by the parent's half
            // of the branches, with random spread for sub branches.
            if (thisModel.noBranching()) {
                return bParentIsInFirstHalfOfAllBranches ? "basic bottom": "basic top";
            }    
            if (thisModel.vars.bAll3D) {
                if (bThisIsAMainBranch) {
                    return bParentIsInFirstHalfOfAllBranches ? "basic bottom":"basic top";
                }    
                return Math.random() > 0.5 ? "basic bottom":"basic top";    
            }    
            if (thisModel.vars.iNumberOfBranches == 1) {
                return bThisIsAMainBranch ? "basic bottom":(Math.random() > 0.5 ? "basic bottom":"basic top");
            }    
            if (bThisIsAMainBranch) {
                return bParentIsInFirstHalfOfAllBranches ? "basic bottom":"basic top";
            }    
            if (bParentIsInFirstHalfOfAllBranches) {
                return Math.random() > 0.8 ? "basic bottom":"basic top";
            } else {
                return Math.random() < 0.2 ? "basic bottom":"basic top";
            }        
        }  
        public String setTheLayerForStructured3D(Mod pMod) {
            // With more than two branches the Mod keeps its parent's layer.
            if (thisModel.vars.iNumberOfBranches == 1) {
                if (bThisIsAMainBranch) {
                     return "basic bottom";
                }    
                return Math.random() > 0.5 ? "basic middle":"basic top";                 
            }      
            if (thisModel.vars.iNumberOfBranches == 2) {
                if (bParentIsInFirstHalfOfAllBranches) {
                    if (bThisIsAMainBranch) {
                         return "basic bottom";
                    }                
                    return Math.random() > 0.5 ? "basic bottom":"basic middle";
                }                
                return "basic top";                                            
            }    
           return pMod.sParentsActualLayer;
        }       
        public String setTheLayerFor3DAllStructured(Mod pMod) {            
            // Uses the random per-branch flag, not a fresh draw, so a whole sub branch stays on
            // one layer for one or two branches; with more branches, sub Mods go to a random layer
            // about 10% of the time.
            if (thisModel.noBranching()) {
                return pMod.sParentsActualLayer;
            }                    
            if (thisModel.vars.iNumberOfBranches == 1) {
                if (bThisIsAMainBranch) {
                    return "basic bottom";                        
                }    
                return bAllModsAreDrawnIf3DRandomlyOrBecauseThereIsNoBranching  ? "basic middle":"basic top";
            }            
            if (thisModel.vars.iNumberOfBranches == 2) {
                if (bParentIsInFirstHalfOfAllBranches) {
                    return "basic bottom";
                }
                if (bThisIsAMainBranch) {
                    return "basic top";
                }    
                return bAllModsAreDrawnIf3DRandomlyOrBecauseThereIsNoBranching ? "basic top":"basic middle";                               
            }
            if (bThisIsAMainBranch) {
                return pMod.sParentsActualLayer; 
            }    
            return (Math.random() > 0.1)? pMod.sParentsActualLayer :"basic random"; 
        }
        private Mod setTheDrawingLayerForMainAndSubBranches(Mod pMod) {            
            // The highlight theme sends everything to a random layer; otherwise the first matching
            // 3D mode picks the layer, and with no 3D mode the layer is left as it was.
            if (thisModel.vars.branchesHighlightTheme())
             {
                pMod.sDrawingLayer = "basic random";
                    return pMod;                                              
            } else {
                if (thisModel.vars.doCustom3D()) {
                    pMod.sDrawingLayer = setTheLayerForCustom3D(pMod);
                    return pMod;
                } else if (thisModel.vars.do3DFrontsOnly()) {
                    pMod.sDrawingLayer = setTheLayerForFrontsOnly();
                    return pMod;        
                } else if (thisModel.vars.do3DBacksOnly()) {
                    pMod.sDrawingLayer = setTheLayerForBacksOnly(); 
                    return pMod;        
                } else if (thisModel.vars.do3DFrontAndBack()) {
                    pMod.sDrawingLayer = setTheLayerForFrontAndBack();           
                    return pMod;        
                } else if (thisModel.vars.do3DStructured()) {
                    pMod.sDrawingLayer = setTheLayerForStructured3D(pMod);
                    return pMod;        
                } else if (thisModel.vars.do3DAllStructured()) {
                    pMod.sDrawingLayer = setTheLayerFor3DAllStructured(pMod);
                    return pMod;        
                }
            }       
            return pMod;
        }     
        private String setTheLayerForCustom3D(Mod pMod) {
            // Only one- and two-branch models move sub branches; everything else keeps the
            // parent's layer.
            if (thisModel.noBranching()) {
                return pMod.sParentsActualLayer;
            }                    
            if (thisModel.vars.iNumberOfBranches == 1) {
                if (bThisIsAMainBranch) {
                    return pMod.sParentsActualLayer;                        
                }    
                return bAllModsAreDrawnIf3DRandomlyOrBecauseThereIsNoBranching ? "basic bottom":"basic top";
            }            
            if (thisModel.vars.iNumberOfBranches == 2) {
                if (bThisIsAMainBranch) {
                    return pMod.sParentsActualLayer;
                }    
                return bAllModsAreDrawnIf3DRandomlyOrBecauseThereIsNoBranching ? "basic top":"basic middle";
            } 
            return pMod.sParentsActualLayer;
        }         
        private double fixedBendSchedule(int piThisBranch) {  
            // Flips the sign held in iFixedBendAngler whenever the shared schedule counter reads 1
            // at the time of the call, then scales the baseline twist by it.
            if (iFixedBendScheduleCounter == 1) {
                 iFixedBendAngler = -1 * iFixedBendAngler;
            }    
            return getBaselineTwistInDegrees(piThisBranch) * iFixedBendAngler;                              
        }  
        private boolean doingSpineColour() {
            // A separate colour applies only when it is chosen and spines or terminals are
            // actually being made.
            return thisModel.vars.bUseSeparateSpineColour && thisModel.vars.bDoSpines();
        }    
        private boolean doingSpineOrTerminalColour(int piType) {
            return isSpine(piType) ? doingSpineColour() : (isTerminalType(piType) ?  doingTerminalColour()  : false);
        }
        private boolean setSpineOrTerminalColour(int piType) {
            // Returns whether the colour was changed, so finalize knows to restore the cached
            // paint and to draw the bouton.
            boolean lb = doingSpineOrTerminalColour(piType);
            if (lb) {    
                 thisModel.mmd.setColor(isSpine(piType) ? thisModel.vars.spineColour : thisModel.vars.terminalColour);
             }    
            return lb;        
        }     
        private void loadModAndBoutonPaint() {
            // All Mods and the bouton keep the paint in force at this moment.
            for (Mod mod:mods) {
                mod.fillPaint = thisModel.mmd.getPaint();               
            }    
            bouton.fillPaint = thisModel.mmd.getPaint();            
        }
        private void drawAndShadeModsAndBouton(boolean pbRestoreColourBecauseItWasChangedToDrawATerminalOrSpine, int piTerminalType) {
            // The bouton is drawn only for terminal types that had their colour changed; other
            // boutons are stored but not drawn here.
            for (Mod mod:mods) {
                drawAndDoBasicShadeForMod(mod);
            }    
            if (pbRestoreColourBecauseItWasChangedToDrawATerminalOrSpine && isTerminalType(piTerminalType)) {    
                if (!bouton.hasNoMod()) {
                    drawAndDoBasicShadeForMod(bouton);
                }
            }    
        }    
        private Shape ellipseCenteredOnPoint (FPt pCentrePoint, double pdBranchDiam) {
            // The ellipse is a circle of the given diameter centred on the point, the shape
            // migration tests containment against.
            return new Ellipse2D.Double (pCentrePoint.x - pdBranchDiam/2, pCentrePoint.y - pdBranchDiam/2, pdBranchDiam, pdBranchDiam);
        }             
    }     
  
}
