package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/** Animates the change from one cached bitmap to the next by blending and moving between them.
 */
public class CustomViewFlipper
{
    /** Listener notified when a flip starts and ends
     */
    public interface ViewFlipperListener
    {
        void onCustomFlipStart();
        void onCustomFlipEnd();
    }

    /** A view that provides a custom bitmap cache
     */
    public interface CustomFlipView
    {
        Bitmap getCustomCache();
    }


    // full duration of the animation
    private static final int DURATION_MILLIS = 400;

    private ViewFlipperListener mListener;

    private boolean mIsAnimating = false;

    private long mStartTime;

    private int mBackColor;

    // paint for alpha blends
    private Paint mAlphaPaint = new Paint();
    private Paint mBackPaint = new Paint();

    // the only two bitmaps used
    // these are copies of the bitmaps passed to flipTo
    private Bitmap mB1;
    private Bitmap mB2;

    // the represent a blending of two bitmaps into one of various window positions and alpha values, plus a background position and color alpha
    // each state represents an instant in time in the animation
    private class FlipState
    {
        final Rect mRegion;
        final int mBackgroundAlpha;
        final int mAlpha1;
        final int mAlpha2;
        final int mOffset; // offset in time

        // constructor
        public FlipState(Rect r, int ba, int a1, int a2, int o)
        {
            mRegion = r;
            mBackgroundAlpha = ba;
            mAlpha1 = a1;
            mAlpha2 = a2;
            mOffset = o;
        }
    }

    // while the animation is running, the bitmap window moves through a series of phases
    // each phase represents an "instant" in time (actually a range of times)
    ArrayList<FlipState> mFlipPhases;


    /** Constructor
     * @param l the listener
     */
    public CustomViewFlipper(ViewFlipperListener l)
    {
        mListener = l;
        mFlipPhases = new ArrayList<FlipState>();
        mBackColor = 0xFFFFFFFF;
    }


    /** Flip to a new bitmap.
     * New bitmap b may be of a different size from the old one; if the size differs the change is animated.
     *
     * @param b the new bitmap
     */
    synchronized public void flipTo(Bitmap b)
    {
        if (b == null || b.isRecycled())
        {
            Log.i("CustomViewFlipper", "flipTo: invalid bitmap " + b);
            return;
        }

        // use this copy
        Bitmap copyB = b.copy(b.getConfig(), b.isMutable());

        if (copyB == null)
            throw new RuntimeException("Bitmap copy failed!");

        // first bitmap: just keep it
        if (mB1 == null)
        {
            mB1 = copyB;
        }

        // Ok, a sequence of flips goes 1, 2, 1, 2
        // the image in B1 serves double-duty as the current image and the source of the flip.
        // If a bitmap has to be disposed then b1 goes, to maintain the 1, 2 ... 1, 2 relationship
        else
        {
            boolean needFlip = true;

            if (mB2 != null)
            {
                // easy out
                if (mB2.getWidth() == copyB.getWidth() && mB2.getHeight() == copyB.getHeight())
                {
                    mB2.recycle();
                    needFlip = false;
                }
                else
                {
                    // not compatible then recycle 1
                    mB1.recycle();

                    // second one into the first spot
                    mB1 = mB2;
                }

                // new one in the second spot
                mB2 = copyB;
            }

            // I have one spot filled, replace or flip
            else
            {
                // A same-size replacement with only one bitmap held swaps it in place and skips
                // the animation.
                if (mB1.getWidth() == copyB.getWidth() && mB1.getHeight() == copyB.getHeight())
                {
                    mB1.recycle();
                    needFlip = false;
                    mB1 = copyB;
                }

                // new one in the second spot
                else
                    mB2 = copyB;
            }

            if (needFlip)
            {
                mIsAnimating = true;
                prepareFlip();
            }

            // notify listener
            if (mListener != null)
                mListener.onCustomFlipStart();
        }
    }


    /** And the flipping ends.
     */
    synchronized public void end()
    {
        // Both bitmaps are recycled and cleared, so the next flipTo is handled as a first bitmap.
        // The phases go too, so the next flip starts from that bitmap's own rect.
        mIsAnimating = false;
        mFlipPhases.clear();

        if (mB2 != null)
        {
            mB2.recycle();
            mB2 = null;
        }

        if (mB1 != null)
        {
            mB1.recycle();
            mB1 = null;
        }

        // notify listener
        if (mListener != null)
            mListener.onCustomFlipEnd();
    }


    // create the list of flip phases; for shrinking to a smaller window
    private void prepareShrink(Rect startRect)
    {
        mFlipPhases.clear();

        Rect r1 = startRect;
        Rect r2 = getBitmapRect(mB2);

        // synthesize the various display phases; in each phase blend the two images in weighted amounts
        mFlipPhases.add(new FlipState(r1, 0xC0, 0xFF, 0x00, 0x00)); // start with bitmap 1 only, partial background
        mFlipPhases.add(new FlipState(r2, 0xFF, 0x80, 0x80, 0x10A)); // blend two images, with full background
        // Phase offsets are milliseconds and must rise from 0 to exactly DURATION_MILLIS (0x190 =
        // 400); the lookup in drawPhases and getCurrentRect relies on this.
        mFlipPhases.add(new FlipState(r2, 0x00, 0x00, 0xFF, 0x190)); // end with bitmap 2 only, no background
    }


    // create the list of flip phases; for enlarge small window
    private void prepareEnlarge(Rect startRect)
    {
        mFlipPhases.clear();

        Rect r1 = startRect;
        Rect r2 = getBitmapRect(mB2);

        // synthesize the various display phases; in each phase blend the two images in weighted amounts
        mFlipPhases.add(new FlipState(r1, 0xC0, 0xFF, 0x00, 0x00)); // start with bitmap 1 only, partial background
        mFlipPhases.add(new FlipState(r2, 0xFF, 0xC0, 0x60, 0x10A)); // blend two images, with full background
        mFlipPhases.add(new FlipState(r2, 0x00, 0x00, 0xFF, 0x190)); // end with bitmap 2 only, no background
    }


    private Rect centerRect(Rect r1, Rect r2)
    {
        // Each edge is the integer mean of the matching edges. Edges 0 and 101 give 50.
        return new Rect((r1.left + r2.left) / 2, (r1.top + r2.top) / 2, (r1.right + r2.right) / 2, (r1.bottom + r2.bottom) / 2);
    }


    // create the list of flip phases; for transfer i.e. move to different spot
    private void prepareTransfer(Rect startRect)
    {
        mFlipPhases.clear();

        Rect r1 = startRect;

        Rect r2 = getBitmapRect(mB2);

        Rect cr = centerRect(r1, r2);

        // synthesize the various display phases; in each phase blend the two images in weighted amounts
        mFlipPhases.add(new FlipState(r1, 0xC0, 0xFF, 0x00, 0x00)); // start with bitmap 1 only, partial background
        // The middle phase sits halfway through at 0xC8 = 200 ms, on the rect halfway between
        // start and end.
        mFlipPhases.add(new FlipState(cr, 0xFF, 0x80, 0x80, 0xC8)); // blend two images, with full background
        mFlipPhases.add(new FlipState(r2, 0xC0, 0x00, 0xFF, 0x190)); // end with bitmap 2 only
    }


    // create the list of flip phases; shrink, enlarge or transfer depending on how the rects relate
    private void prepareFlip()
    {
        // current image rect
        Rect r1 = getCurrentRect(getProgress());

        // dest image rec
        Rect r2 = getBitmapRect(mB2);

        // inclusion order, then shrink, vice versa then enlarge, independent regions then transfer
        if (r1.contains(r2))
            prepareShrink(r1);
        else if (r2.contains(r1))
            prepareEnlarge(r1);
        else
            prepareTransfer(r1);

        mStartTime = SystemClock.uptimeMillis();
    }


    // creates a rect the size of a bitmap, starting at 0, 0
    private Rect getBitmapRect(Bitmap b)
    {
        return new Rect(0, 0, b.getWidth(), b.getHeight());
    }


    // draws the background and the alpha-weighted bitmaps of a state, clipped to its region
    private void drawState(Canvas c, FlipState s)
    {
        c.save();

        c.clipRect(s.mRegion);

        // fill in background
        if (s.mBackgroundAlpha > 0)
        {
            mBackPaint.setColor(mBackColor);
            mBackPaint.setAlpha(s.mBackgroundAlpha);
            // The background rectangle covers the whole region even where the bitmaps are smaller,
            // so a growing or moving region shows mBackColor around them.
            c.drawRect(s.mRegion, mBackPaint);
        }

        // bitmap one
        if (s.mAlpha1 > 0)
        {
            // DST_IN with an alpha-only colour keeps each pixel scaled by that alpha. 0x80 gives
            // about half opacity; masking with 0xFF keeps the shift inside the top byte.
            mAlphaPaint.setColorFilter(new PorterDuffColorFilter((s.mAlpha1 & 0xFF) << 24, PorterDuff.Mode.DST_IN));
            // Both bitmaps are drawn at the origin; the clip set above is the only thing the phase
            // region changes.
            c.drawBitmap(mB1, 0.0f, 0.0f, mAlphaPaint);
        }

        // bitmap two
        if (s.mAlpha2 > 0)
        {
            mAlphaPaint.setColorFilter(new PorterDuffColorFilter((s.mAlpha2 & 0xFF) << 24, PorterDuff.Mode.DST_IN));
            c.drawBitmap(mB2, 0.0f, 0.0f, mAlphaPaint);
        }

        // clean up
        c.restore();
    }


    // interpolates between two rects
    private Rect interpolateRect(Rect r1, int w1, Rect r2, int w2, int o)
    {
        Rect r = new Rect();

        r.left = interpolateInt(r1.left, w1, r2.left, w2, o);
        r.top = interpolateInt(r1.top, w1, r2.top, w2, o);
        r.right = interpolateInt(r1.right, w1, r2.right, w2, o);
        r.bottom = interpolateInt(r1.bottom, w1, r2.bottom, w2, o);

        return r;
    }


    // standard linear interpolation
    private int interpolateInt(int i1, int w1, int i2, int w2, int x)
    {
        // Integer division truncates toward zero. With i1=0xC0 at w1=0, i2=0xFF at w2=0x10A and
        // x=133: (133*192 + 133*255)/266 = 223.
        return ((w2 - x) * i1 + (x - w1) * i2) / (w2 - w1);
    }


    // computes a state in time between two states
    private FlipState intermediateState(FlipState s1, FlipState s2, int x)
    {
        // Offsets at or outside the pair's bounds return a stored state unchanged, so
        // interpolateInt is never called with x outside [w1, w2].
        if (x <= s1.mOffset) return s1;
        if (s2.mOffset <= x) return s2;

        Rect r = interpolateRect(s1.mRegion, s1.mOffset, s2.mRegion, s2.mOffset, x);

        int ba = interpolateInt(s1.mBackgroundAlpha, s1.mOffset, s2.mBackgroundAlpha, s2.mOffset, x);

        int a1 = interpolateInt(s1.mAlpha1, s1.mOffset, s2.mAlpha1, s2.mOffset, x);

        int a2 = interpolateInt(s1.mAlpha2, s1.mOffset, s2.mAlpha2, s2.mOffset, x);

        return new FlipState(r, ba, a1, a2, x);
    }


    // method below will draw the phases of the bitmap1 .. bitmap2 composite at the given time offset
    private void drawPhases(Canvas c, int offset)
    {
        // nothing to do
        if (mFlipPhases.isEmpty()) return;

        // before the start?
        if (offset <= 0)
            drawState(c, mFlipPhases.get(0));

        else
        {
            // past the last?
            if (DURATION_MILLIS <= offset)
                drawState(c, mFlipPhases.get(mFlipPhases.size() - 1));

            // find the surrounding phases and draw the state between them
            else
            {
                // look over the list
                int index = 1;
                int num = mFlipPhases.size();

                while (index < num)
                {
                    FlipState state = mFlipPhases.get(index);

                    if (offset <= state.mOffset) break;

                    ++index;
                }

                FlipState state1 = mFlipPhases.get(index - 1);
                // Safe only because the last phase's offset equals DURATION_MILLIS: every offset
                // below 400 breaks out of the loop before index reaches size, so state2 exists.
                FlipState state2 = mFlipPhases.get(index);

                FlipState state = intermediateState(state1, state2, offset);

                drawState(c, state);
            }
        }
    }


    // returns the rectangle of the (current) phase state - note the offset must be calculated
    private Rect getCurrentRect(int offset)
    {
        // empty list?
        if (mFlipPhases.size() == 0)
            return getBitmapRect(mB1);

        // before the start?
        if (offset <= 0)
            return mFlipPhases.get(0).mRegion;

        // past the end?
        if (DURATION_MILLIS <= offset) return mFlipPhases.get(mFlipPhases.size() - 1).mRegion;

        // somewhere in the middle; search over list in crude linear search
        int index = 1;
        int num = mFlipPhases.size();

        while (index < num)
        {
            FlipState state = mFlipPhases.get(index);

            if (offset <= state.mOffset) break;

            ++index;
        }

        FlipState state1 = mFlipPhases.get(index - 1);
        FlipState state2 = mFlipPhases.get(index);

        FlipState state = intermediateState(state1, state2, offset);

        return state.mRegion;
    }


    // draw the final resting bitmap (non-animated) with full alpha and return flag indicating more of the same is NOT desired
    private boolean drawStill(Canvas c)
    {
        // A full-alpha DST_IN filter leaves the pixels unchanged; it replaces whatever filter the
        // last phase left on the shared paint.
        mAlphaPaint.setColorFilter(new PorterDuffColorFilter(0xFF000000, PorterDuff.Mode.DST_IN));

        if (mB2 != null)
            c.drawBitmap(mB2, 0.0f, 0.0f, mAlphaPaint);
        else
        {
            if (mB1 != null)
                c.drawBitmap(mB1, 0.0f, 0.0f, mAlphaPaint);
        }

        // A still frame never asks for another frame.
        return false;
    }


    // returns the flip progress amount
    private int getProgress()
    {
        long now = SystemClock.uptimeMillis();

        // The cast to int is fine for gaps of a few seconds; mStartTime is 0 before the first
        // prepareFlip.
        int offset = (int)(now - mStartTime);

        // The result is capped at the duration but not floored; it can only be negative if
        // mStartTime lies in the future.
        return Math.min(offset, DURATION_MILLIS);
    }


    /** Draw yourself on a given canvas.
     * That method stops the animation once its duration has passed.
     * @param c the canvas which you are drawing on
     * @return a flag indicating whether the animation should continue
     */
    synchronized public boolean draw(Canvas c)
    {
        boolean more;

        if (!mIsAnimating)
            more = drawStill(c);
        else
        {
            int offset = getProgress();

            drawPhases(c, offset);

            // Only the draw call that reaches the full duration stops the animation. That call
            // still draws the final phase, then returns false.
            if (DURATION_MILLIS <= offset) mIsAnimating = false;

            more = mIsAnimating;
        }

        return more;
    }
}
