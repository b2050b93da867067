/*
 * Draws a ring gauge whose arc shows how far an experience value has progressed through its grade
 * band. The arc can be a sweep gradient from the grade's color to the next grade's color, a flat
 * gray arc in visitor mode, or, in single-color mode, a plain gray ring. Callers pass a value to a
 * setter, which clamps it, maps it through getCurGrade or getCurColor into the shared mGradeInfo
 * and mProgress, then invalidates so onDraw paints it. An optional bounce animation is driven by
 * the draw loop: startAngleAnimation seeds it, and each onDraw steps it via aniAngleIncrease or
 * aniAngleDecrease, which call setAnimationProgress and invalidate again until the arc settles on
 * mKeepExperence.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.util.VivaLog;

public class CircleProgressBar extends View {

	private float mMaxProgress = 360;
	/**
	 * Sweep angle of the arc in degrees, 0 to 360, copied from mGradeInfo.mProgress by each setter
	 * and read by onDraw.
	 */
	private float mProgress = 0;
	/**
	 * Stroke width in pixels for all three paints; onDraw insets the arc rectangle by half of it.
	 */
	private int mProgressStrokeWidth = 20 ;
	/**
	 * Single GradeInfo instance that getCurGrade and getCurColor overwrite in place and return; it
	 * is non-null from construction on.
	 */
	private GradeInfo mGradeInfo = null;
	private final int MAX_EXPERENCE = 99999999;
	/**
	 * Lower bounds of grades 2 to 8: below GRADE_1 is grade 1, GRADE_1 up to GRADE_2 - 1 is grade
	 * 2, and so on; GRADE_7 is also the clamp ceiling in the setters.
	 */
	private final int GRADE_1 = 115;
	private final int GRADE_2 = 400;
	private final int GRADE_3 = 856;
	private final int GRADE_4 = 1711;
	private final int GRADE_5 = 3421;
	private final int GRADE_6 = 5131;
	private final int GRADE_7 = 10375;
	/**
	 * Packed RGB grade colors for setGradeColor and setGradeBackgroundColor; the _STR fields below
	 * hold the same hex values as strings for Color.parseColor in onDraw.
	 */
	private final int GRADE_1_COLOR = 0x8886f0;
	private final int GRADE_2_COLOR = 0x319cff;
	private final int GRADE_3_COLOR = 0x49d4ae;
	private final int GRADE_4_COLOR = 0x8bcd2d;
	private final int GRADE_5_COLOR = 0xe4ca38;
	private final int GRADE_6_COLOR = 0xff983d;
	private final int GRADE_7_COLOR = 0xff4848;

	private final String GRADE_1_COLOR_STR = "#8886f0";
	private final String GRADE_2_COLOR_STR = "#319cff";
	private final String GRADE_3_COLOR_STR = "#49d4ae";
	private final String GRADE_4_COLOR_STR = "#8bcd2d";
	private final String GRADE_5_COLOR_STR = "#e4ca38";
	private final String GRADE_6_COLOR_STR = "#ff983d";
	private final String GRADE_7_COLOR_STR = "#ff4848";
	
	/**
	 * When true, onDraw paints only a full dark gray ring and no progress arc.
	 */
	private boolean isSingleColor;
	private int mSingleColor = 0;
	
	/**
	 * Visitor mode scales progress against maxVisitor instead of the grade bands and draws a flat
	 * gray arc.
	 */
	private boolean mIsVisitor = false;
	/**
	 * True while the bounce animation runs; onDraw steps the animation only while this is set.
	 */
	private boolean mIsAnimation = false;
	/**
	 * Experience that fills the whole ring in visitor mode; visitor inputs above it are capped to
	 * it.
	 */
	private float maxVisitor = 48;
	
	private Paint mPaint;
	private Paint mVisitorPaint;
	private Paint bgPaint;
	private RectF mOval ;
	
	private float mKeepExperence;  //save the experence, in order to show animation
	/**
	 * Clamped experience last passed to setProgress, setAnimationProgress or setSignleColor(float,
	 * boolean).
	 */
	private float mExperence;
	
	public CircleProgressBar(Context context,AttributeSet attrs ) {
		super(context, attrs);
		mOval = new RectF();
		
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mProgressStrokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		
		
		mVisitorPaint = new Paint();
		mVisitorPaint.setAntiAlias(true);
		mVisitorPaint.setStrokeWidth(mProgressStrokeWidth);
		mVisitorPaint.setStyle(Paint.Style.STROKE);
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setStrokeWidth(mProgressStrokeWidth);
		bgPaint.setStyle(Paint.Style.STROKE);
		
		isSingleColor = false;
		mIsVisitor= false;
		mIsAnimation = false;
		mKeepExperence = 0;
		mExperence = 0;
		mGradeInfo = new GradeInfo();
		
		// Seeded with the grade 1 to grade 2 colors so onDraw has valid strings to parse before
		// any setter runs.
		mGradeInfo.mGradeStartColor = GRADE_1_COLOR_STR;
		mGradeInfo.mGradeEndColor = GRADE_2_COLOR_STR;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// A non-square view is drawn in its top-left square of side min(width, height), so the
		// ring stays circular.
		if (viewWidth != viewHeight) {
			int min = Math.min(viewWidth, viewHeight);
			viewWidth = min;
			viewHeight = viewWidth;
		}
		
		
		// Insetting by half the stroke, 10 px for the default 20, keeps the outer edge of the
		// stroke inside the square instead of clipped.
		mOval.left = mProgressStrokeWidth/2;
		mOval.top = mProgressStrokeWidth/2;
		mOval.right = viewWidth - mProgressStrokeWidth/2;
		mOval.bottom = viewHeight - mProgressStrokeWidth/2;

		// Clears any gradient shader left on mPaint by an earlier frame, then draws a full ring
		// starting at -90 degrees (12 o'clock).
		if (isSingleColor) {
			mPaint.setShader(null);
			mPaint.setColor(Color.argb(255,0x33,0x33,0x33));
			canvas.drawArc(mOval, -90, 360, false, mPaint);
		}
		else{
			// Background ring in black at alpha 153 of 255 (60 percent), drawn under the progress
			// arc.
			bgPaint.setColor(Color.BLACK);
			bgPaint.setAlpha(153);
			canvas.drawArc(mOval, -90, 360, false, bgPaint);
			
			double tmp;
			// The visitor arc starts at -90 degrees so it grows clockwise from 12 o'clock; the
			// early return skips the gradient arc and needs no restore, since this branch made no
			// canvas.save.
			if (mIsVisitor) {
				mVisitorPaint.setColor(Color.argb(255, 0xaa, 0xaa, 0xaa));
				mVisitorPaint.setAlpha(255);
				canvas.drawArc(mOval, -90, mProgress, false, mVisitorPaint);
				if (mIsAnimation) {
					if(aniIsIncrease){
						aniAngleIncrease(); 
					}else{
						aniAngleDecrease();
					}
				}
				return;
			}
			else {
				// The gradient arc is drawn from angle 0 on a canvas rotated -90 degrees about the
				// ring center, so the SweepGradient's start, which lies at 3 o'clock, lines up
				// with the arc's start at 12 o'clock and the color runs from start color to end
				// color along the arc.
				canvas.save();
				// tmp is the center coordinate used both as the rotation pivot and as the gradient
				// center.
				tmp = viewWidth;
				tmp = tmp/2 - 0.2;
				canvas.rotate(-90,(float)tmp,(float)tmp);
			}
			
			mPaint.setAlpha(255);
			int[] colors = new int[2];
			colors[0] = Color.parseColor(mGradeInfo.mGradeStartColor);
			colors[1] = Color.parseColor(mGradeInfo.mGradeEndColor);
			SweepGradient sweepGradient = new SweepGradient((float)tmp,(float)tmp, colors[0],colors[1]);
			mPaint.setShader(sweepGradient);
			VivaLog.d("CircleProgressBar", "mProgress: " + mProgress);
			canvas.drawArc(mOval,0,mProgress,false,mPaint);
			// Pairs with the canvas.save in the non-visitor branch.
			canvas.restore();
			// Stepping from inside onDraw makes each frame request the next: the step methods call
			// setAnimationProgress, which invalidates, until mIsAnimation is cleared.
			if (mIsAnimation) {
				if(aniIsIncrease){
					aniAngleIncrease(); 
				}else{
					aniAngleDecrease();
				}
			}
			
		}
		
	}
	
	/**
	 * Values above GRADE_7 become GRADE_7 - 1 (10374), which lands in grade 7 at a full 360
	 * degrees; exactly GRADE_7 passes the check and reaches getCurGrade's last branch.
	 */
	public void setProgress(float experence){
		if (experence > GRADE_7) {
			experence = GRADE_7 - 1;
		}
		mExperence = experence;
		mGradeInfo = getCurGrade(mExperence);
		mProgress = mGradeInfo.mProgress;
		invalidate();
	}
	
	/**
	 * Stores the target in mKeepExperence, capping visitors at maxVisitor (60 becomes 48, a full
	 * ring), then draws it without animation; a later startAngleAnimation settles on this value.
	 */
	public void setCircleProgress(int mRestExperence, boolean isVisitor){
		mKeepExperence = mRestExperence;
		mIsVisitor = isVisitor;
		if (mIsVisitor && mKeepExperence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		setProgress(mKeepExperence);
	}
	
	/**
	 * Same as setCircleProgress, but routed through setAnimationProgress, whose clamping and
	 * mapping are identical to setProgress.
	 */
	public void setExpCircleProgress(int mRestExperence, boolean isVisitor){
		mKeepExperence = mRestExperence;
		mIsVisitor = isVisitor;
		if (mIsVisitor && mKeepExperence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		setAnimationProgress(mKeepExperence);
	}
	
	/**
	 * Result of mapping experience to a grade: grade number, experience into that grade, sweep in
	 * degrees and the gradient's start and end color strings.
	 */
	public class GradeInfo{
		public int mCurGrade;
		public float mRestExperence;
		public String mGradeStartColor; 
		public String mGradeEndColor;
		public float mProgress;
		
		public GradeInfo()
		{
			
		}
		
		/**
		 * The rest value printed is the enclosing view's mExperence, since GradeInfo has no field
		 * of that name.
		 */
		public String toString(){
			String str = "GradeInfo() ";
			str += "grade:" + mCurGrade + " ";
			str += "rest experence: " + mExperence + " ";
			str += "progress:" + mProgress;
			return str;
		}
		
	}
	
	/**
	 * Experience bounds of one grade band, used to size and cap the animation.
	 */
	public class GradeExperence{
		public GradeExperence(){
			mInitialExp = 0;
			mNextExp = 0;
		}
		public float mInitialExp;
		public float mNextExp;
	}
	
	/**
	 * Rest counts from 1 at each band's lower bound, so a band's top value maps to exactly 360
	 * degrees: 115 gives rest 1 and about 1.26 degrees, 399 gives rest 285 and 285 * 360 / 285 =
	 * 360. Grade 1 counts from 0 over 114, so 57 gives 180 degrees.
	 */
	private GradeInfo getCurGrade(float mRestExperence){
		GradeInfo gradeInfo = mGradeInfo;
		// Visitor mode ignores bands and keeps the previous colors; 24 of 48 gives 180 degrees.
		if(mIsVisitor)
		{
			gradeInfo.mCurGrade = 1;
			gradeInfo.mRestExperence = mRestExperence;

			// visitors fill the full circle at maxVisitor
			gradeInfo.mProgress = mRestExperence * 360 / maxVisitor;
			
			return gradeInfo;
		}
		// Each band's gradient runs from its own color to the next grade's color; grades 7 and 8
		// use the last color at both ends, so their arc is flat.
		if (mRestExperence < GRADE_1) {
			gradeInfo.mCurGrade = 1;
			gradeInfo.mRestExperence = mRestExperence;
			gradeInfo.mProgress = mRestExperence * 360 / (GRADE_1 - 1);
			gradeInfo.mGradeStartColor = GRADE_1_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_2_COLOR_STR;
		}
		else if (mRestExperence < GRADE_2) {
			gradeInfo.mCurGrade = 2;
			gradeInfo.mRestExperence = mRestExperence - GRADE_1 +1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_2 - GRADE_1);
			gradeInfo.mGradeStartColor = GRADE_2_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_3_COLOR_STR;
		}
		else if (mRestExperence < GRADE_3) {
			gradeInfo.mCurGrade = 3;
			gradeInfo.mRestExperence = mRestExperence - GRADE_2 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_3 - GRADE_2);
			gradeInfo.mGradeStartColor = GRADE_3_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_4_COLOR_STR;
		}
		else if (mRestExperence < GRADE_4) {
			gradeInfo.mCurGrade = 4;
			gradeInfo.mRestExperence = mRestExperence - GRADE_3 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_4 - GRADE_3);
			gradeInfo.mGradeStartColor = GRADE_4_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_5_COLOR_STR;
		}
		else if (mRestExperence < GRADE_5) {
			gradeInfo.mCurGrade = 5;
			gradeInfo.mRestExperence = mRestExperence - GRADE_4 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_5 - GRADE_4);
			gradeInfo.mGradeStartColor = GRADE_5_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_6_COLOR_STR;
		}
		else if (mRestExperence < GRADE_6) {
			gradeInfo.mCurGrade = 6;
			gradeInfo.mRestExperence = mRestExperence - GRADE_5 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_6- GRADE_5);
			gradeInfo.mGradeStartColor = GRADE_6_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_7_COLOR_STR;
		}	
		else if (mRestExperence < GRADE_7) {
			gradeInfo.mCurGrade = 7;
			gradeInfo.mRestExperence = mRestExperence - GRADE_6 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_7 -  GRADE_6);
			gradeInfo.mGradeStartColor = GRADE_7_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_7_COLOR_STR;
		}
		else {
			// Reached only from GRADE_7 up; after the setters' clamp that is exactly GRADE_7,
			// giving rest 1 over a span of MAX_EXPERENCE - GRADE_7, a near-zero sweep.
			gradeInfo.mCurGrade = 8;
			gradeInfo.mRestExperence = mRestExperence - GRADE_7+ 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (MAX_EXPERENCE - GRADE_7);
			gradeInfo.mGradeStartColor = GRADE_7_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_7_COLOR_STR;
		}
		return gradeInfo;
	}
	
	/**
	 * Sets a solid color one grade ahead of the current grade (grade 1 gets grade 2's color),
	 * capped at the grade 7 color; does nothing while mGradeInfo is null.
	 */
	private void setGradeBackgroundColor(Paint paint){
		GradeInfo gradeInfo = mGradeInfo;
		if(gradeInfo == null)
			return;
		
		switch(gradeInfo.mCurGrade)
		{
		case 1:
			paint.setColor(GRADE_2_COLOR);
			break;
		case 2:
			paint.setColor(GRADE_3_COLOR);
			break;
		case 3:
			paint.setColor(GRADE_4_COLOR);
			break;
		case 4:
			paint.setColor(GRADE_5_COLOR);
			break;
		case 5:
			paint.setColor(GRADE_6_COLOR);
			break;
		case 6:
			paint.setColor(GRADE_7_COLOR);
			break;
		case 7:
			paint.setColor(GRADE_7_COLOR);
			break;
		default:
			paint.setColor(GRADE_7_COLOR);
			break;
		}	
	}
	
	/**
	 * Sets a solid color matching the current grade, with grade 8 and any other value using the
	 * grade 7 color.
	 */
	private void setGradeColor(Paint paint){
		GradeInfo gradeInfo = mGradeInfo;
		if(gradeInfo == null)
			return;
		
		switch(gradeInfo.mCurGrade)
		{
		case 1:
			paint.setColor(GRADE_1_COLOR);
			break;
		case 2:
			paint.setColor(GRADE_2_COLOR);
			break;
		case 3:
			paint.setColor(GRADE_3_COLOR);
			break;
		case 4:
			paint.setColor(GRADE_4_COLOR);
			break;
		case 5:
			paint.setColor(GRADE_5_COLOR);
			break;
		case 6:
			paint.setColor(GRADE_6_COLOR);
			break;
		case 7:
			paint.setColor(GRADE_7_COLOR);
			break;
		default:
			paint.setColor(GRADE_7_COLOR);
			break;
		}	
	}
	
	/**
	 * Turns the plain gray ring mode on or off and redraws.
	 */
	public void setSignleColor(boolean singleColor, int color){
		isSingleColor = singleColor;
		mSingleColor = color;
		invalidate();
	}
	
	/**
	 * The animation step methods call this for every frame.
	 */
	public void setAnimationProgress( float experence){
		if (experence > GRADE_7) {
			experence = GRADE_7 - 1;
		}
		mExperence = experence;
		mGradeInfo = getCurGrade(mExperence);
		mProgress = mGradeInfo.mProgress;
		invalidate();
	}
	
	/**
	 * Returns a new object with the band's lower bound and the next threshold, e.g. 200 gives 115
	 * and 400; visitors always get 0 to maxVisitor.
	 */
	private GradeExperence getGradeExperence(float exp){
		GradeExperence gradeExperence = new GradeExperence();
				
		if(mIsVisitor){
			gradeExperence.mInitialExp = 0;
			gradeExperence.mNextExp = maxVisitor;
			return gradeExperence;
		}
			
		if (exp < GRADE_1) {
			gradeExperence.mInitialExp = 0;
			gradeExperence.mNextExp = GRADE_1;
		}
		else if(exp < GRADE_2){
			gradeExperence.mInitialExp = GRADE_1;
			gradeExperence.mNextExp = GRADE_2;					
		}
		else if(exp < GRADE_3){
			gradeExperence.mInitialExp = GRADE_2;
			gradeExperence.mNextExp = GRADE_3;					
		}
		else if(exp < GRADE_4){
			gradeExperence.mInitialExp = GRADE_3;
			gradeExperence.mNextExp = GRADE_4;					
		}
		else if(exp < GRADE_5){
			gradeExperence.mInitialExp = GRADE_4;
			gradeExperence.mNextExp = GRADE_5;					
		}
		else if(exp < GRADE_6){
			gradeExperence.mInitialExp = GRADE_5;
			gradeExperence.mNextExp = GRADE_6;					
		}
		else if(exp < GRADE_7){
			gradeExperence.mInitialExp = GRADE_6;
			gradeExperence.mNextExp = GRADE_7;					
		}
		else{
			gradeExperence.mInitialExp = GRADE_7;
			gradeExperence.mNextExp = MAX_EXPERENCE;						
		}
		
		return gradeExperence;
	}	

	
	private float aniCurExp;  // current experence in animation
	private float aniGradeTotalExp; // total animation experence in only one grade range, ex range of level 2 is from 115 to 400, thus this parameter will be 400-115
	private float aniScaleExp; // to save the increased animation experence
	private float aniExpPerDegree; // the experence in a single degree
	/**
	 * Direction of the current phase: onDraw calls aniAngleIncrease while true and
	 * aniAngleDecrease once false.
	 */
	private boolean aniIsIncrease;
	/**
	 * Bounds of the band holding mKeepExperence at animation start; the rise is capped at its
	 * mNextExp.
	 */
	private GradeExperence aniGradeExp;
	
	/**
	 * Ignored while an animation runs; set mKeepExperence first, e.g. with setAniCircleProgress.
	 * With isBegin the arc sweeps up from the band's lower bound; otherwise it overshoots by one
	 * sixth of the band and returns. Example: target 200, not begin: band 115..400, span 285, 0.79
	 * per degree, overshoot 47.5, so the arc rises from 200 toward 247.5 and falls back to 200.
	 */
	public void startAngleAnimation(boolean isBegin){
		if (mIsAnimation) {
			return;
		}
		mIsAnimation = true;
		aniGradeExp = getGradeExperence(mKeepExperence);
		aniGradeTotalExp = aniGradeExp.mNextExp - aniGradeExp.mInitialExp;
		aniExpPerDegree = aniGradeTotalExp/360;
		if (isBegin) {
			aniScaleExp = aniGradeTotalExp;
			aniCurExp = aniGradeExp.mInitialExp;
		}
		else{
			aniScaleExp = aniGradeTotalExp/6;
			aniCurExp = mKeepExperence;
		}
		
		aniIsIncrease	= true;
		// Draws the first frame and invalidates, which starts the onDraw-driven stepping.
		setAnimationProgress(aniCurExp);
		
	}
	
	/**
	 * Steps by 10 degrees' worth per frame for a full-band sweep or 4 for the short overshoot,
	 * slowing to 2 past two thirds of the overshoot; for target 200 and overshoot 47.5, steps are
	 * about 3.17 until 231.67, then about 1.58.
	 */
	public void aniAngleIncrease(){
		
		if (aniCurExp > (mKeepExperence + aniScaleExp*2/3)) {
			aniCurExp += 2 * aniExpPerDegree;
		}
		else{
			if (aniScaleExp == aniGradeTotalExp) {
				aniCurExp += 10 * aniExpPerDegree;
			}else{
				aniCurExp += 4 * aniExpPerDegree;
			}
		}
		
		VivaLog.d("CircleProgressBar","aniCurExp: " + aniCurExp );
		// The rise ends at the band top or at target plus overshoot, whichever comes first; only
		// the band top is clamped, and the first downward step is taken in the same frame.
		if ( (aniCurExp >= aniGradeExp.mNextExp) || (aniCurExp >= (mKeepExperence+aniScaleExp)) ) {			
			if (aniCurExp >= aniGradeExp.mNextExp) {
				aniCurExp = aniGradeExp.mNextExp;
			}
			aniIsIncrease = false;
			aniAngleDecrease();
		}else{
			setAnimationProgress(aniCurExp);
		}
	}
	
	/**
	 * Uses the same step sizes by distance above the target; on reaching or passing mKeepExperence
	 * it snaps to the target and clears mIsAnimation, so the next onDraw stops stepping.
	 */
	public void aniAngleDecrease(){
		
		if (aniCurExp > (mKeepExperence + aniScaleExp*2/3)) {
			aniCurExp -= 2 * aniExpPerDegree;
		}else{
			if (aniScaleExp == aniGradeTotalExp) {
				aniCurExp -= 10 * aniExpPerDegree;
			}else{
				aniCurExp -= 4 * aniExpPerDegree;
			}
		}
		
		if (aniCurExp <= (mKeepExperence)) {
			mIsAnimation = false;
			setAnimationProgress(mKeepExperence);
		}else {
			setAnimationProgress(aniCurExp);
		}
	}
	
	/**
	 * Stores target and visitor flag for a later startAngleAnimation without redrawing; visitors
	 * above maxVisitor are capped.
	 */
	public void setAniCircleProgress(int mRestExperence, boolean isVisitor){
		mKeepExperence = mRestExperence;
		if (isVisitor && mKeepExperence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		mIsVisitor = isVisitor;
	}
	
	/**
	 * Stops stepping on the next onDraw without changing the shown arc; the next
	 * startAngleAnimation re-seeds all animation fields.
	 */
	public void resetAnimation(){
		mIsAnimation = false;
	}
	
	/**
	 * Draws the arc in one flat color per grade via getCurColor; isSingleColor is left unchanged,
	 * so the arc is still drawn.
	 */
	public void setSignleColor(float experence, boolean isVisitor){
		if (experence > GRADE_7) {
			experence = GRADE_7 - 1;
		}
		mExperence = experence;
		mIsVisitor = isVisitor;
		if (mIsVisitor && mExperence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		mGradeInfo = getCurColor(mExperence);
		mProgress = mGradeInfo.mProgress;
		invalidate();
	}
	
	/**
	 * Same band arithmetic as getCurGrade, but both gradient colors are the current grade's own
	 * color, so onDraw's SweepGradient renders a uniform arc.
	 */
	private GradeInfo getCurColor(float mRestExperence){
		GradeInfo gradeInfo = mGradeInfo;
		if(mIsVisitor)
		{
			gradeInfo.mCurGrade = 1;
			gradeInfo.mRestExperence = mRestExperence;

			// visitors fill the full circle at maxVisitor
			gradeInfo.mProgress = mRestExperence * 360 / maxVisitor;
			
			return gradeInfo;
		}
		if (mRestExperence < GRADE_1) {
			gradeInfo.mCurGrade = 1;
			gradeInfo.mRestExperence = mRestExperence;
			gradeInfo.mProgress = mRestExperence * 360 / (GRADE_1 - 1);
			gradeInfo.mGradeStartColor = GRADE_1_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_1_COLOR_STR;
		}
		else if (mRestExperence < GRADE_2) {
			gradeInfo.mCurGrade = 2;
			gradeInfo.mRestExperence = mRestExperence - GRADE_1 +1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_2 - GRADE_1);
			gradeInfo.mGradeStartColor = GRADE_2_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_2_COLOR_STR;
		}
		else if (mRestExperence < GRADE_3) {
			gradeInfo.mCurGrade = 3;
			gradeInfo.mRestExperence = mRestExperence - GRADE_2 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_3 - GRADE_2);
			gradeInfo.mGradeStartColor = GRADE_3_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_3_COLOR_STR;
		}
		else if (mRestExperence < GRADE_4) {
			gradeInfo.mCurGrade = 4;
			gradeInfo.mRestExperence = mRestExperence - GRADE_3 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_4 - GRADE_3);
			gradeInfo.mGradeStartColor = GRADE_4_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_4_COLOR_STR;
		}
		else if (mRestExperence < GRADE_5) {
			gradeInfo.mCurGrade = 5;
			gradeInfo.mRestExperence = mRestExperence - GRADE_4 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_5 - GRADE_4);
			gradeInfo.mGradeStartColor = GRADE_5_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_5_COLOR_STR;
		}
		else if (mRestExperence < GRADE_6) {
			gradeInfo.mCurGrade = 6;
			gradeInfo.mRestExperence = mRestExperence - GRADE_5 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_6- GRADE_5);
			gradeInfo.mGradeStartColor = GRADE_6_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_6_COLOR_STR;
		}	
		else if (mRestExperence < GRADE_7) {
			gradeInfo.mCurGrade = 7;
			gradeInfo.mRestExperence = mRestExperence - GRADE_6 + 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (GRADE_7 -  GRADE_6);
			gradeInfo.mGradeStartColor = GRADE_7_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_7_COLOR_STR;
		}
		else {
			gradeInfo.mCurGrade = 8;
			gradeInfo.mRestExperence = mRestExperence - GRADE_7+ 1;
			gradeInfo.mProgress = gradeInfo.mRestExperence * 360 / (MAX_EXPERENCE - GRADE_7);
			gradeInfo.mGradeStartColor = GRADE_7_COLOR_STR;
			gradeInfo.mGradeEndColor = GRADE_7_COLOR_STR;
		}
		return gradeInfo;
	}

	
}
