// Stand-in for the PatternView library's PatternView, written from the project's callers
// (okmoney/ui/security/PatternLockActivity, layout activity_pattern_unlock); only the members they
// use. A 3x3 grid of circles: dragging over cells selects them, selected cells take the colour of
// the display mode.
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternView extends View {

    private static final int SIZE = 3;

    public enum DisplayMode {
        Correct, Wrong, Animate
    }

    public interface OnPatternStartListener {
        void onPatternStart();
    }

    public interface OnPatternClearedListener {
        void onPatternCleared();
    }

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    /**
     * One grid cell, by row and column (0..2).
     */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private OnPatternStartListener startListener;
    private OnPatternClearedListener clearedListener;
    private OnPatternDetectedListener detectedListener;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternStartListener(OnPatternStartListener listener) {
        startListener = listener;
    }

    public void setOnPatternClearedListener(OnPatternClearedListener listener) {
        clearedListener = listener;
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        detectedListener = listener;
    }

    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    /**
     * Each cell as {@code row-column&}, so 4 cells give 16 characters.
     */
    public String getPatternString() {
        final StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            sb.append(cell.row).append('-').append(cell.column).append('&');
        }
        return sb.toString();
    }

    /**
     * Same form as {@link #getPatternString()}.
     */
    public String patternToString() {
        return getPatternString();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        if (clearedListener != null) {
            clearedListener.onPatternCleared();
        }
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        final int size = Math.min(getDefaultSize(preferred, widthMeasureSpec),
                getDefaultSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float centerX(int column) {
        return (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        return (row + 0.5f) * cellSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                if (startListener != null) {
                    startListener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                if (pattern.isEmpty()) {
                    if (clearedListener != null) {
                        clearedListener.onPatternCleared();
                    }
                } else if (detectedListener != null) {
                    detectedListener.onPatternDetected();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return false;
    }

    /**
     * Selects the cell whose circle holds the point; a cell passed over between the last selected
     * one and the new one (as the middle of a straight line) is selected first.
     */
    private void addCellAt(float x, float y) {
        final float size = cellSize();
        if (size <= 0) {
            return;
        }
        final int column = (int) (x / size);
        final int row = (int) (y / size);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || selected[row][column]
                || Math.hypot(x - centerX(column), y - centerY(row)) > size * 0.35f) {
            return;
        }
        if (!pattern.isEmpty()) {
            final Cell last = pattern.get(pattern.size() - 1);
            final int dRow = row - last.row;
            final int dColumn = column - last.column;
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                addCell(last.row + dRow / 2, last.column + dColumn / 2);
            }
        }
        addCell(row, column);
    }

    private void addCell(int row, int column) {
        if (!selected[row][column]) {
            selected[row][column] = true;
            pattern.add(new Cell(row, column));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float size = cellSize();
        final int selectedColor = displayMode == DisplayMode.Wrong ? Color.RED
                : displayMode == DisplayMode.Animate ? Color.GREEN : Color.rgb(0x21, 0x96, 0xF3);
        paint.setColor(selectedColor);
        for (int i = 1; i < pattern.size(); i++) {
            final Cell from = pattern.get(i - 1);
            final Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                paint.setColor(selected[row][column] ? selectedColor : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), size * 0.15f, paint);
            }
        }
    }
}
