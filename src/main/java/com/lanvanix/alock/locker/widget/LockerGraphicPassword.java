/*
 * Implements a pattern lock over nine cells: finger movement selects cells, and the string of
 * their values is checked when the finger lifts. Touch moves feed detectAndAddHit. It appends each
 * newly hit cell, plus any cell jumped over in a straight line, to both the ordered selection list
 * and the inherited password buffer. dispatchDraw then joins the selected cells and the finger
 * point. On lift the listener judges the password: a wrong one turns the chosen cells to the error
 * state, and reset(true) clears the grid 800 ms later unless a new gesture has begun.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvanix.alock.R;
import com.lanvanix.alock.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class LockerGraphicPassword extends LockerBasePassword {
    /**
     * 是否是正常的
     */
    private boolean mIsNormal = true;
    /**
     * 用户手势操作中
     */
    private boolean mIsUserDrawing = false;
    /**
     * Paint for track lines while the pattern is not flagged wrong. Its stroke width also sets the
     * dot radius at cell centers in both states.
     */
    private Paint mPaint;
    /**
     * 记录选中的
     */
    private List<LockerGraphicPasswordCellEX> mCellCheckList;
    /**
     * All nine cells in value order 1 to 9, filled by initCell; hit testing and gap lookup scan
     * this list.
     */
    private List<LockerGraphicPasswordCellEX> mCellList;
    /**
     * Paint for track lines after a wrong password; it stays in use until the next finger move
     * restores the normal flag.
     */
    private Paint mErrorPaint;
    /**
     * 是否绘制轨迹路劲
     */
    private boolean mIsDrawTrack = true;

    public LockerGraphicPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCellCheckList = new ArrayList<LockerGraphicPasswordCellEX>();
        mCellList = new ArrayList<LockerGraphicPasswordCellEX>();
        Drawable normal = ThemeManager.getInstance().getThemeIconLoader().getGraphicNormalIcon();
        Drawable mCheck = ThemeManager.getInstance().getThemeIconLoader().getGraphicCheckIcon();
        Drawable error = ThemeManager.getInstance().getThemeIconLoader().getGraphicErrorIcon();
        mPaint = ThemeManager.getInstance().getThemeIconLoader().getGraphicNormalPaint();
        mErrorPaint = ThemeManager.getInstance().getThemeIconLoader().getGraphicErrorPaint();
        // Each row layout is passed along with its cells so a cell can shift its hit rect by the
        // row's offset.
        View parent = findViewById(R.id.layout1);
        initCell(R.id.graphic1, "1", normal, mCheck, error, parent);
        initCell(R.id.graphic2, "2", normal, mCheck, error, parent);
        initCell(R.id.graphic3, "3", normal, mCheck, error, parent);
        parent = findViewById(R.id.layout2);
        initCell(R.id.graphic4, "4", normal, mCheck, error, parent);
        initCell(R.id.graphic5, "5", normal, mCheck, error, parent);
        initCell(R.id.graphic6, "6", normal, mCheck, error, parent);
        parent = findViewById(R.id.layout3);
        initCell(R.id.graphic7, "7", normal, mCheck, error, parent);
        initCell(R.id.graphic8, "8", normal, mCheck, error, parent);
        initCell(R.id.graphic9, "9", normal, mCheck, error, parent);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so track lines and dots lie on top of the cell images.
        super.dispatchDraw(canvas);
        if (mIsDrawTrack) {
            Paint tmp;
            if (mIsNormal) {
                tmp = mPaint;
            } else {
                tmp = mErrorPaint;
            }
            LockerGraphicPasswordCellEX cell = null;
            LockerGraphicPasswordCellEX next = null;
            // With a single selected cell nothing is drawn, not even the line to the finger, since
            // next is only set inside the loop.
            if (mCellCheckList.size() > 1) {
                for (int i = 0; i < mCellCheckList.size() - 1; i++) {
                    cell = mCellCheckList.get(i);
                    next = mCellCheckList.get(i + 1);
                    canvas.drawLine(cell.mCache.centerX(), cell.mCache.centerY(), next.mCache.centerX(), next.mCache.centerY(), tmp);
                    // Inner cells get a dot from both adjacent segments. The radius comes from the
                    // normal paint even when the error paint is in use.
                    canvas.drawCircle(cell.mCache.centerX(), cell.mCache.centerY(), mPaint.getStrokeWidth() / 2, tmp);
                    canvas.drawCircle(next.mCache.centerX(), next.mCache.centerY(), mPaint.getStrokeWidth() / 2, tmp);
                }
                // The loose end runs from the last selected cell to the finger point. That point
                // is null once the last move hit a new cell or the finger is up.
                if (mTmpPoint != null) {
                    canvas.drawLine(next.mCache.centerX(), next.mCache.centerY(), mTmpPoint.x, mTmpPoint.y, tmp);
                }
            }
        }
    }

    /**
     * Last finger position that hit no new cell, used as the loose end of the track.
     */
    private Point mTmpPoint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The drawing flag stops a pending delayed reset from wiping the new gesture.
                mIsUserDrawing = true;
                reset(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsUserDrawing = false;
                mTmpPoint = null;
                // A missing listener counts as a wrong password. Only CHECKED cells turn ERROR,
                // and the error paint is chosen only if at least one cell was checked.
                if (mLockerChangeListener == null
                        || !mLockerChangeListener.isGraphicPasswordRight(mPasswordManager.getPassword())) {
                    for (LockerGraphicPasswordCellEX lockerGraphicPasswordCell : mCellList) {
                        if (lockerGraphicPasswordCell.isViewCheck()) {
                            lockerGraphicPasswordCell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.ERROR);
                            mIsNormal = false;
                        }
                    }
                }
                // The grid keeps showing the result until the delayed clear runs.
                reset(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move returns the track to the normal paint. The first cell is picked up
                // here, not on ACTION_DOWN, so a touch without movement selects nothing.
                mIsNormal = true;
                int x = (int) event.getX();
                int y = (int) event.getY();
                LockerGraphicPasswordCellEX cell = detectAndAddHit(x, y);
                if (cell == null) {
                    mTmpPoint = new Point(x, y);
                } else {
                    mTmpPoint = null;
                }
                break;
        }
        postInvalidate();
        // Consuming every event keeps the gesture's MOVE and UP events coming to this view.
        return true;
    }


    @Override
    public void setDrawTrackVisible(boolean isShow) {
        this.mIsDrawTrack = isShow;
        postInvalidate();
    }

    @Override
    public void reset(boolean isShowAnim) {
        // The delayed pass rechecks the drawing flag because a new pattern started within the 800
        // ms must not be erased.
        if (isShowAnim) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsUserDrawing) {
                        reset(false);
                    }
                }
            }, 800);
        } else {
            // The parent reset also empties the password buffer and sends the listener an empty
            // string.
            super.reset(isShowAnim);
            mTmpPoint = null;
            mCellCheckList.clear();
            for (LockerGraphicPasswordCellEX lockerGraphicPasswordCell : mCellList) {
                lockerGraphicPasswordCell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.NOMARL);
            }
            invalidate();
        }
    }

    /**
     * Binds one cell to the theme drawables, its value and its row layout, then adds it to the
     * scan list. The id must name a LockerGraphicPasswordCellEX or the cast fails.
     */
    public void initCell(int resId, String number, Drawable normal, Drawable mCheck, Drawable error, View parent) {
        LockerGraphicPasswordCellEX cell = (LockerGraphicPasswordCellEX) findViewById(resId);
        cell.initRes(normal, mCheck, error, number, parent);
        mCellList.add(cell);
    }


    /**
     * Returns the first unselected cell whose hit rect holds the point. Selected cells are
     * skipped, so this path picks a cell at most once per gesture.
     */
    private LockerGraphicPasswordCellEX checkForNewHit(int x, int y) {
        Rect rect = new Rect();
        for (LockerGraphicPasswordCellEX cell : mCellList) {
            if (cell.isViewCheck()) {
                continue;
            }
            cell.getHitRect(rect);
            if (rect.contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * 找点
     */
    private LockerGraphicPasswordCellEX findGraphicPasswordByCell(int mRow, int mColumn) {
        // Linear search by grid position; it returns null when nothing matches, and the gap filler
        // skips nulls.
        for (LockerGraphicPasswordCellEX cell : mCellList) {
            if (cell.equals(mRow, mColumn)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * 添加手势
     */
    private LockerGraphicPasswordCellEX detectAndAddHit(int x, int y) {
        final LockerGraphicPasswordCellEX cell = checkForNewHit(x, y);
        if (cell != null) {
            ArrayList<LockerGraphicPasswordCellEX> newCells = new ArrayList<LockerGraphicPasswordCellEX>();
            if (!mCellCheckList.isEmpty()) {
                final LockerGraphicPasswordCellEX lastCell = mCellCheckList.get(mCellCheckList.size() - 1);
                // For a same-row, same-column or exact-diagonal jump, every cell strictly between
                // the last and new cell is queued. Example: last is "1" (mRow 0, mColumn 0) and
                // new is "9" (2, 2); both deltas are 2, so i = 1 gives (1, 1), cell "5", and the
                // password grows by "59". A jump such as dRow 1, dCol 2 queues nothing.
                final int dRow = cell.mRow - lastCell.mRow;
                final int dCol = cell.mColumn - lastCell.mColumn;
                // A zero delta yields a sign of -1, but only in the branch that never uses that
                // sign.
                final int rsign = dRow > 0 ? 1 : -1;
                final int csign = dCol > 0 ? 1 : -1;
                if (dRow == 0) {
                    for (int i = 1; i < Math.abs(dCol); i++) {
                        newCells.add(findGraphicPasswordByCell(lastCell.mRow, lastCell.mColumn + i * csign));
                    }
                } else if (dCol == 0) {
                    for (int i = 1; i < Math.abs(dRow); i++) {
                        newCells.add(findGraphicPasswordByCell(lastCell.mRow + i * rsign, lastCell.mColumn));
                    }
                } else if (Math.abs(dCol) == Math.abs(dRow)) {
                    for (int i = 1; i < Math.abs(dRow); i++) {
                        newCells.add(findGraphicPasswordByCell(lastCell.mRow + i * rsign, lastCell.mColumn + i * csign));
                    }
                }
            }
            for (LockerGraphicPasswordCellEX fillInGapCell : newCells) {
                // A queued cell already in the pattern is not added again, so crossing it does not
                // repeat its value.
                if (fillInGapCell != null && !fillInGapCell.isViewCheck()) {
                    fillInGapCell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.CHECKED);

                    mCellCheckList.add(fillInGapCell);
                    mPasswordManager.add(fillInGapCell.getValue());
                }
            }
            // Gap cells are added first so the list and the password keep the order the finger
            // passed through.
            mCellCheckList.add(cell);
            cell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.CHECKED);
            mPasswordManager.add(cell.getValue());
        }
        // Returns null when no new cell was hit, which tells onTouchEvent to keep a loose track
        // end.
        return cell;
    }
}
