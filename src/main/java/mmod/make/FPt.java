package mmod.make;

import ij.IJ;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
When expecting int values to be calculated instead of Point2D
 *You get decimals -must keep track of these.
 *Also make all these decimals available, not just for int location,
 **/

public  class FPt{

    public float x=0;
    public float y=0;
    public FPt(float x, float y){
        this.x=x;
        this.y=y;
    }

    /**Vector from pStart to pEnd.*/
    public FPt(FPt pStart, FPt pEnd){
        this.x=pEnd.x-pStart.x;
        this.y=pEnd.y-pStart.y;
    }

    /**@return the x of each point, truncated to int.*/
    static int[] xPoints(final FPt[] ppts){
        final int[] liaX=new int[ppts.length];
        for (int i = 0; i < ppts.length; i++) {
            // The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
            liaX[i]=(int)ppts[i].x;
        }
        return liaX;
    }

    static int[] yPoints(final FPt[] ppts) {
        final int[] liaY=new int[ppts.length];
        for (int i = 0; i < ppts.length; i++) {
            liaY[i]=(int)ppts[i].y;
        }
        return liaY;
    }
    /**Like xPoints, padded with piAdd copies of the last point.*/
    static int[] xPoints(final FPt[] ppts,final int piAdd){
        // Pads by repeating the last point. For example, 3 points with piAdd 2 give 5 values, the
        // last three equal. An empty array with piAdd above 0 reads index -1 and throws.
        final int li=ppts.length+piAdd,liOriginalEnd=ppts.length;
        final int[] liaX=new int[li];
        for (int i = 0; i < li; i++) {
            liaX[i]=(int)ppts[i<liOriginalEnd?i:liOriginalEnd-1].x;
        }
        return liaX;
    }
    /**
     * Returns a new array one element longer. The input array is left as it was, and the FPt
     * objects are shared between both arrays.
     */
    static FPt[] addPoint(final FPt[] ppts,final FPt pt){
        final int li=ppts.length+1,liOriginalEnd=ppts.length;
        final FPt[] laPts=new FPt[li];
        for (int i = 0; i < liOriginalEnd; i++) {
            laPts[i]=ppts[i];
        }
        laPts[li-1]=pt;
        return laPts;
    }
    static int[] yPoints(final FPt[] ppts,final int piAdd) {
        final int li=ppts.length+piAdd,liOriginalEnd=ppts.length;
        final int[] liaY=new int[li];
        for (int i = 0; i < li; i++) {
            liaY[i]=(int)ppts[i<liOriginalEnd?i:liOriginalEnd-1].y;
        }
        return liaY;
    }
    public Point toPoint(){
        return new Point((int)this.x,(int)this.y);
    }

    public Rectangle2D toRect(){
        // A 1 by 1 box whose top-left corner is the point, not one centred on it.
        return new Rectangle2D.Double(this.x, this.y, 1,1);
    }


    public FPt(int x, int y){
        this.x=x;
        this.y=y;
    }

    public FPt(double x, double y){
        this.x=(float)x;
        this.y=(float)y;
    }
    public FPt(FPt pfpt){//copy
        this.x= pfpt.x;
        this.y= pfpt.y;
    }


    /**Straight line slope, normalize by dividing y by x.  If 0 y, slope is 0, If x is 0 and y not, then infinite (vertical line).*/
    public double slopeTo(FPt pEndPoint){
        // Float division. Equal x values give an infinite slope, and identical points give NaN.
        return( (pEndPoint.y-y)/(pEndPoint.x-x) );
    }

    /**d: Is +x is towards right side of screen java 2d  */
    static boolean movedRight(FPt p1,FPt p2){if (p2.x>p1.x) return true; return false;}
    /**+x is towards right side of screen java 2d  */
    static boolean movedLeft(FPt p1,FPt p2){if (p2.x<p1.x) return true;  return false;}
    /**
     * y grows downward, so a smaller y means the point moved up.
     */
    boolean movedUp(FPt p2){if (p2.y<this.y) return true;  return false;}

    /**d: Is +y is towards bottom of screen java 2d  */
    static boolean movedDown(FPt p1,FPt p2){if (p2.y>p1.y) return true; return false;}

    /**First point is passed as "this" normally,  +x is towards right side of screen java 2d  */
    public boolean movedRight(FPt p2){if (p2.x>this.x) return true; return false;}
    /**First point is passed as "this" normally,  +x is towards right side of screen java 2d  */
    public boolean movedLeft(FPt p2){if (p2.x<this.x) return true;  return false;}
    static boolean movedUp(FPt p1,FPt p2){if (p2.y<p1.y) return true;  return false;}

    /**Is +y is towards bottom of screen java 2d  */
    public boolean movedDown(FPt pFPt){if (pFPt.y>this.y) return true; return false;}


    /*!!!!!!Careful with this,.  It assumes Horizontal means only horizontal.  Could be an issue, for a line that moved down and right half of down to the right, for example!*/

    /**First point is passed as "this" normally, +x is towards right, y is down  */
    public boolean movedDownAndRightTo(FPt pFPt){if (this.movedDown(pFPt)) if (this.movedRight(pFPt)) return true;  return false;}

    /**First point is passed as "this" normally, +x is towards right, +y is down  */
    public boolean movedDownDirectlyTo(FPt pFPt){if (this.movedDown(pFPt)) if (this.movedRight(pFPt)==false) if (this.movedLeft(pFPt)==false) return true;  return false;}
    /**First point is passed as "this" normally, +x is towards right, +y is down  */
    public boolean movedUpDirectlyTo(FPt pFPt){if (this.movedUp(pFPt)) if (this.movedRight(pFPt)==false) if (this.movedLeft(pFPt)==false) return true;  return false;}
    /**First point is passed as "this" normally, +x is towards right, +y is down  */
    public boolean movedRightDirectlyTo(FPt pFPt){if (this.movedRight(pFPt)) if (this.movedDown(pFPt)==false) if (this.movedUp(pFPt)==false) return true;  return false;}
    /**First point is passed as "this" normally, +x is towards right, +y is down  */
    public boolean movedLeftDirectlyTo(FPt pFPt){if (this.movedLeft(pFPt)) if (this.movedDown(pFPt)==false) if (this.movedUp(pFPt)==false) return true;  return false;}



    /**First point is passed as "this" normally, +x is towards right, y is down  */
    public boolean movedUpAndRightTo(FPt pFPt){if (this.movedUp(pFPt)) if (this.movedRight(pFPt)) return true;  return false;}
    /**First point is passed as "this" normally, +x is towards right, y is down  */
    public boolean movedUpAndLeftTo(FPt pFPt){if (this.movedUp(pFPt)) if (this.movedLeft(pFPt)) return true;  return false;}


    /**First point is passed as "this" normally, +x is towards right, y is down  */
    public boolean movedDownAndLeftTo(FPt pFPt){if (this.movedDown(pFPt)) if (this.movedLeft(pFPt)) return true;  return false;}

    static public FPt midPoint(FPt pStart, FPt pEnd){
        // Float division keeps the half. For example, (0,0) and (3,5) give (1.5,2.5).
        float lfMidX=(pEnd.x+pStart.x)/2, lfMidy=(pEnd.y+pStart.y)/2;
        return new FPt(lfMidX, lfMidy);
    }

    public FPt midPointTo(FPt pEnd){
        float lfMidX=(pEnd.x+x)/2, lfMidy=(pEnd.y+y)/2;
        return new FPt(lfMidX, lfMidy);
    }

    /**Find the mid point between this and a point, then shift it by the distortion amount.
     *pfAmountToDistort is 0 for no distortion; its sign chooses the side the mid point moves to.*/
    public FPt midPtGoingClockwiseAroundAFocusTo(FPt pEnd,float pfAmountToDistort){
        return ptBetweenThesePointsGoingClockwiseAroundCentrePoint(pfAmountToDistort, this, pEnd);
    }

    /**Finds point distort distance out of mid of the line between two pts.*/
    public static FPt ptBetweenThesePointsGoingClockwiseAroundCentrePoint(float pfAmountToDistort, FPt pStart, FPt pEnd) {
        // Only a positive amount selects the non-shrink table. Zero and negative amounts use the
        // shrink table, and an amount of zero leaves the midpoint where it is.
        boolean lbShrink = true;
        if (pfAmountToDistort>0) lbShrink=false;
        FPt lMidPt = pStart.midPointTo(pEnd);
        float[] lfaFactors = FPt.getXAndYFactorsForDistortion(lbShrink, pStart, pEnd);
        float lfXFactor = lfaFactors[0];//-1 or zero or 1
        float lfYFactor = lfaFactors[1];//-1 or zero or 1
        float lfUnsignedDistortion = Math.abs(pfAmountToDistort);
        // Each axis moves by the full amount. For example, from (0,0) to (4,0) with amount 2, the
        // midpoint (2,0) becomes (2,2), and with amount -2 it becomes (2,-2). On a diagonal the
        // shift is about 1.41 times the amount.
        lfXFactor *= lfUnsignedDistortion;
        lfYFactor *= lfUnsignedDistortion;
        lMidPt.x+=lfXFactor;
        lMidPt.y+=lfYFactor;
        return lMidPt;
    }

    /**!!!POTENTIALLY LIMITED!  USE WITH GOOD SENSE!!!  check results.....
     * @return float[0] and float[1] are x and y, -1, 0 or 1
     */
    public static float[] getXAndYFactorsForDistortion(boolean pbShrink, FPt pStart, FPt pEnd) {
        // The direction tests exclude one another, so at most one branch sets the factors.
        // Identical points match none and give {0,0}. Each shrink pair is the negation of the
        // matching non-shrink pair. Non-shrink is the direction's signs turned a quarter turn
        // clockwise on screen, so right (1,0) becomes (0,1), which is down.
        float lfXFactor=0,lfYFactor=0;
        if (pbShrink==true){
            if (pStart.movedDownAndLeftTo(pEnd)){  lfXFactor=1; lfYFactor=1;    }
            if (pStart.movedUpAndLeftTo(pEnd)){  lfXFactor=-1; lfYFactor=1;    }
            if (pStart.movedDownAndRightTo(pEnd)){  lfXFactor=1; lfYFactor=-1;    }
            if (pStart.movedUpAndRightTo(pEnd)){  lfXFactor=-1; lfYFactor=-1;    }
            if (pStart.movedUpDirectlyTo(pEnd)){  lfXFactor=-1; lfYFactor=0;    }
            if (pStart.movedDownDirectlyTo(pEnd)){  lfXFactor=1; lfYFactor=0;    }
            if (pStart.movedRightDirectlyTo(pEnd)){  lfXFactor=0; lfYFactor=-1;    }
            if (pStart.movedLeftDirectlyTo(pEnd)){  lfXFactor=0; lfYFactor=1;    }
        }
        if (pbShrink==false){
            if (pStart.movedDownAndLeftTo(pEnd)){  lfXFactor=-1; lfYFactor=-1;    }
            if (pStart.movedUpAndLeftTo(pEnd)){  lfXFactor=1; lfYFactor=-1;    }
            if (pStart.movedDownAndRightTo(pEnd)){  lfXFactor=-1; lfYFactor=1;    }
            if (pStart.movedUpAndRightTo(pEnd)){  lfXFactor=1; lfYFactor=1;    }
            if (pStart.movedUpDirectlyTo(pEnd)){  lfXFactor=1; lfYFactor=0;    }
            if (pStart.movedDownDirectlyTo(pEnd)){  lfXFactor=-1; lfYFactor=0;    }
            if (pStart.movedRightDirectlyTo(pEnd)){  lfXFactor=0; lfYFactor=1;    }
            if (pStart.movedLeftDirectlyTo(pEnd)){  lfXFactor=0; lfYFactor=-1;    }
        }
        return new float[]{lfXFactor,lfYFactor};
    }


    public static FPt[] intPointsToFPtArray(int[][] lia) {
        // Row 0 holds the x values and row 1 the y values. The length comes from row 0, so row 1
        // must be at least as long.
        final int liLength=lia[0].length;
        FPt[] laHullPts = new FPt[liLength];
        for (int i = 0; i < laHullPts.length; i++) {
            laHullPts[i]= new FPt(lia[0][i],lia[1][i]);
        }
        return laHullPts;
    }


    /**
     * Angles run counterclockwise as seen on screen, because y grows downward: straight up is 90
     * and straight down is 270. Coincident points return 90 because the x test comes first.
     */
    public static double angleInDegreesInRadialJava2DSpace(FPt pStart, FPt pEnd) {
        //check 0
        if (Angle.equalsZero(pStart.x-pEnd.x)){
            return (pEnd.y<=pStart.y)?90:270;
        }
        if (Angle.equalsZero(pStart.y-pEnd.y)){
            return (pEnd.x>=pStart.x)?0:180;
        }
        //all others
        double ldSlope = pStart.slopeTo(pEnd);
        // acos of 1/sqrt(slope²+1) gives the acute angle to the x axis, 0 to 90, whatever the sign
        // of the slope. The branches below place it in its quadrant. For example, (0,0) to (-1,1)
        // gives 45, which becomes 180+45 = 225.
        double ldHypotenuseForDeltaXNormalizedTo1 = Math.sqrt(ldSlope*ldSlope+1);
        double ldNormalizedDeltaX = 1/ldHypotenuseForDeltaXNormalizedTo1;
        double ldAngleBetween0And180 = Math.toDegrees(Math.acos(ldNormalizedDeltaX));

        if (pEnd.x>pStart.x&&pEnd.y<pStart.y ){ //right and up: 0-90
            return ldAngleBetween0And180;
        }
        else if (pEnd.x>pStart.x&&pEnd.y>pStart.y ){ //right and down: 270-360
            return 360-ldAngleBetween0And180;
        }
        else if (pEnd.x<pStart.x&&pEnd.y<pStart.y ){ //left and up: 90-180
            return 180-ldAngleBetween0And180;
        }
        else if (pEnd.x<pStart.x&&pEnd.y>pStart.y ){ //left and down: 180-270
            return 180+ldAngleBetween0And180;
        }
        else{
            return ldAngleBetween0And180;
        }
    }

    public static void main(String[] args) {
        final FPt lStart = new FPt(0,0);
        FPt lEnd = new FPt(-1,1);
        double ld = angleInDegreesInRadialJava2DSpace(lStart, lEnd);
        System.out.println("expected 225"+ld);
        lEnd = new FPt(1,1);
        ld = angleInDegreesInRadialJava2DSpace(lStart, lEnd);
        System.out.println("expected 315"+ld);
        lEnd = new FPt(1,-1);
        ld = angleInDegreesInRadialJava2DSpace(lStart, lEnd);
        System.out.println("expected 45"+ld);
    }


    /**@param pdThetaInDegrees CLOCKWISE in JAVA SPACE from positive x axis.
     */
    public static double xForThetaInJavaSpace(double pdThetaInDegrees){
        // Out-of-range input is folded into 0..360 first. Exact axis angles return exact values,
        // since cos of 90 degrees in radians would give about 6e-17 rather than 0.
        if (pdThetaInDegrees<0||pdThetaInDegrees>360){
            pdThetaInDegrees=positiveThetaInDegreesLimitedTo360(pdThetaInDegrees);
        }
        if (Angle.equalsZero(pdThetaInDegrees)||Angle.equals360(pdThetaInDegrees))return 1;
        if (Angle.equals90(pdThetaInDegrees)||Angle.equals270(pdThetaInDegrees))return 0;
        if (Angle.equals180(pdThetaInDegrees))return -1;
        if (pdThetaInDegrees<90) return Math.cos(Math.toRadians(pdThetaInDegrees));
        if (pdThetaInDegrees<180) return -Math.cos(Math.toRadians(180-pdThetaInDegrees));
        if (pdThetaInDegrees<270) return -Math.cos(Math.toRadians(pdThetaInDegrees-180));
        if (pdThetaInDegrees<360) return Math.cos(Math.toRadians(360-pdThetaInDegrees));
        IJ.log(FPt.class.getSimpleName()+"Not possible...: "+pdThetaInDegrees+" "+new Exception().getStackTrace()[0].getLineNumber());
        return Double.NEGATIVE_INFINITY;
    }




    /**@return new FPt{x/hypotenuse,y/hypotenuse} given the point's hypotenuse.*/
    public static FPt normalized(FPt pt){
        // For example, (3,4) gives (0.6,0.8). A zero vector divides 0 by 0, so both coordinates
        // become NaN.
        double ldHypotenuse = hypotenuse(pt);
        double ldnewX = pt.x/ldHypotenuse;
        double ldNewY = pt.y/ldHypotenuse;
        return new FPt(ldnewX,ldNewY);
    }

    /** CALCULATED AT TIME OF CALL

     @return the length of the vector from the origin to pt.*/
    public static double hypotenuse(FPt pt){
        return Math.sqrt((pt.x*pt.x)+(pt.y*pt.y));
    }

    public double hypotenuse() {
        return FPt.hypotenuse(this);
    }

    public void normalize(){
        FPt lFPt = FPt.normalized(this);
        this.x=lFPt.x;
        this.y=lFPt.y;
    }

    public static Angle degreesForPt(FPt pt){
        // Normalizes the argument in place, so the caller's point is changed. Here positive y maps
        // to 90, the opposite sense to angleInDegreesInRadialJava2DSpace.
        pt.normalize();
        if (pt.x==1) return new Angle(0,"degrees");
        if (Angle.equalsZero(pt.x)) return pt.y<0?new Angle(270,"degrees"):new Angle(90,"degrees");
        if (pt.x==-1) return new Angle(180,"degrees");
        if (pt.x>0 &&pt.y>0) return new Angle(Math.acos(pt.x),"rads");
        if (pt.x<0 &&pt.y>0) return new Angle(Math.acos(pt.x),"rads");
        if (pt.x<0 &&pt.y<0) return new Angle(-Math.acos(pt.x)+Math.toRadians(360),"rads");
        if (pt.x>0 &&pt.y<0) return new Angle(-Math.acos(pt.x)+Math.toRadians(360),"rads");
        return new Angle(0,"rads");
    }

    public void movePointOneUnitOnAngleThetaInDegrees(double pdThetaInDegrees) {
        FPt lPt = ptForUnitMoveOnAngleThetaInDegrees(pdThetaInDegrees);
        this.x+=lPt.x;
        this.y+=lPt.y;
    }

    /**@return makes a unit move on angle theta.*/
    public static FPt ptForUnitMoveOnAngleThetaInDegrees(double pdDegrees) {
        // For example, -90 folds to 270 and gives (0,1), one unit down.
        pdDegrees = positiveThetaInDegreesLimitedTo360(pdDegrees);
        return new FPt(xForThetaInJavaSpace(pdDegrees),yForThetaInJavaSpace(pdDegrees));

    }

    /**
     * A vertical vector, and also the zero vector, gives positive infinity whatever the sign of y.
     */
    public double slopeJ2D() {
        if (this.x==0){
            return Double.POSITIVE_INFINITY;

        }
        return y/x;
    }

    /**
     * The result lies in [0,360). For example, 360 maps to 0 and -30 maps to 330.
     */
    public static double positiveThetaInDegreesLimitedTo360(double pdThetaInDegrees) {
        pdThetaInDegrees = positiveThetaInDegrees(pdThetaInDegrees);
        return pdThetaInDegrees%360;
    }

    /**
     * The result lies in [0,360]. 360 passes through unchanged, -360 gives 360 and 720 gives 0.
     */
    public static double positiveThetaInDegrees(double pdThetaInDegrees) {
        if (pdThetaInDegrees>=0&&pdThetaInDegrees<=360){
            return pdThetaInDegrees;
        }
        if (pdThetaInDegrees<0)return pdThetaInDegrees%360+360;
        return pdThetaInDegrees%360;
    }


    /**@param pdThetaInDegrees CLOCKWISE in JAVA SPACE from positive x axis...
     *pass in degrees, get a change on y, either +y or -y.*/
    public static double yForThetaInJavaSpace(double pdThetaInDegrees) {
        // y is negated because screen y grows downward. For example, 30 degrees gives x 0.866 and
        // y -0.5, a move up and to the right.
        if (pdThetaInDegrees<0||pdThetaInDegrees>360){
            pdThetaInDegrees=positiveThetaInDegreesLimitedTo360(pdThetaInDegrees);
        }
        if (pdThetaInDegrees==0||pdThetaInDegrees==360)return 0;
        if (pdThetaInDegrees==90)return -1;
        if (pdThetaInDegrees==180)return 0;
        if (pdThetaInDegrees==270)return 1;
        if (pdThetaInDegrees<90) return -Math.sin(Math.toRadians(pdThetaInDegrees));
        if (pdThetaInDegrees<180) return -Math.sin(Math.toRadians(180-pdThetaInDegrees));
        if (pdThetaInDegrees<270) return Math.sin(Math.toRadians(pdThetaInDegrees-180));
        if (pdThetaInDegrees<360) return Math.sin(Math.toRadians(360-pdThetaInDegrees));
        // Only a NaN angle gets here, and infinite input also becomes NaN through %. The caller
        // receives negative infinity.
        IJ.log(FPt.class.getSimpleName()+": "+new Exception().getStackTrace()[0].getLineNumber());
        return Double.NEGATIVE_INFINITY;
    }


    void stepHorizontally(float pfStepSizeandDirection) {
        this.x+=pfStepSizeandDirection;
    }

    void stepVertically(float pfStepSizeandDirection) {
        this.y+=pfStepSizeandDirection;
    }

    Rectangle2D toRectangle2D() {
        return new Rectangle2D.Double(this.x, this.y, 1, 1);
    }

    float distanceFrom(FPt pCentre) {
        // Computed in double, then narrowed to float.
        return (float)Math.sqrt( Point2D.distanceSq(this.x, this.y, pCentre.x, pCentre.y));
    }


    float XdistanceFrom(FPt pCentre) {
        return Math.abs(this.x-pCentre.x);
    }

    float YdistanceFrom(FPt pCentre) {
        return Math.abs(this.y-pCentre.y);
    }


    @Override
    public String toString(){
        return x+", "+y;
    }

}
