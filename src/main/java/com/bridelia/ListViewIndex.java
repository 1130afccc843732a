/*
 * Turns the section headers of a MultiAdapter into a vertical strip of one-character labels that
 * scrolls a ListView to a section when touched or dragged. SetMultiAdapter builds one TextView per
 * header and records where each section starts in the list. Touch events set the finger's Y
 * position, and scroll gestures then move it by the scroll distance. MoveToIndex maps that Y onto
 * a label using a fixed row height, then scrolls the list and highlights the label. The
 * constructors must have run Init before SetMultiAdapter does anything.
 */
package com.bridelia;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListViewIndex extends LinearLayout {
    private MultiAdapter m_clsMultiAdapter = null;
    private Context m_clsContext;
    private ListView m_clsListView;
    private GestureDetector m_clsGestureDetector;
    /**
     * Section start positions in the list, indexed like m_arrIndex and filled from
     * MultiAdapter.getPositionForSection.
     */
    private int[] m_arrPosition;
    /**
     * m_iRowHeight is measured lazily from the first label and then cached; SetMultiAdapter never
     * clears it, so later adapters reuse the same height.
     */
    private int m_iRowHeight = 0, m_iIndexCount = 0;
    private TextView[] m_arrIndex = null;
    private TextView m_txtSelected = null;
    /**
     * Finger Y in this view's coordinates, shared by the touch listener and the gesture listener.
     */
    private float m_fYPos = 0;
    /**
     * -1 means no label is highlighted yet; colours are ARGB ints.
     */
    private int m_iSelectedRowIndex = -1, m_iTextColorNormal = 0xffdddddd, m_iTextColorSelected = 0xff3f89bf;

    public ListViewIndex(Context context) {
        super(context);
        Init(context);
    }

    public ListViewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    /**
     * Rebuilds the strip from scratch on every call; a null adapter leaves it empty with the
     * selection cleared.
     */
    void SetMultiAdapter(MultiAdapter clsAdapter, ListView clsListView) {
        if (m_clsContext == null) {
            return;
        }

        m_clsMultiAdapter = clsAdapter;
        m_clsListView = clsListView;

        removeAllViews();
        m_arrPosition = null;
        m_arrIndex = null;
        m_txtSelected = null;
        m_iSelectedRowIndex = -1;

        if (m_clsMultiAdapter == null) {
            return;
        }

        ArrayAdapter<String> clsHeaders = m_clsMultiAdapter.m_clsHeaders;
        m_iIndexCount = clsHeaders.getCount();

        if (m_iIndexCount != 0) {
            m_arrPosition = new int[m_iIndexCount];
            m_arrIndex = new TextView[m_iIndexCount];

            for (int i = 0; i < m_iIndexCount; i++) {
                String strIndex = clsHeaders.getItem(i);

                TextView txtIndex = new TextView(m_clsContext);

                // Headers longer than one character are shown as "*", so only single-letter
                // headers appear as themselves.
                if (strIndex.length() > 1) {
                    txtIndex.setText("*");
                }
                else {
                    txtIndex.setText(strIndex);
                }

                txtIndex.setGravity(Gravity.CENTER);
                txtIndex.setTextSize(14);
                txtIndex.setTextColor(m_iTextColorNormal);

                // Zero weight lets each label keep its wrapped height, which MoveToIndex assumes
                // is the same for every row.
                LayoutParams clsParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        0);
                txtIndex.setLayoutParams(clsParams);

                int iPosition = m_clsMultiAdapter.getPositionForSection(i);
                m_arrPosition[i] = iPosition;
                m_arrIndex[i] = txtIndex;
                addView(txtIndex);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events the gesture detector consumes stop here; the rest fall through to the normal
        // LinearLayout handling.
        if (m_clsGestureDetector.onTouchEvent(event))
            return true;
        else
            return super.onTouchEvent(event);
    }

    private void Init(Context clsContext) {
        m_clsContext = clsContext;
        setOrientation(LinearLayout.VERTICAL);

        m_clsGestureDetector = new GestureDetector(m_clsContext,
                new IndexGestureListener());

        // Returns false so that, after recording the absolute Y, the same event still reaches
        // onTouchEvent and the gesture detector.
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                m_fYPos = event.getY();
                MoveToIndex();
                return false;
            }
        });
    }

    /**
     * Row i covers Y from i*height up to (i+1)*height; with a height of 20, Y = 45 selects row 2
     * because 40 <= 45 < 60.
     */
    void MoveToIndex() {
        if (m_clsMultiAdapter == null) {
            return;
        }

        // Before layout the drawing rect can be empty, which leaves the height at 0; it is then
        // measured again on the next call, and no row matches until it is non-zero.
        if (m_iRowHeight == 0) {
            if (m_arrIndex == null || m_arrIndex[0] == null) {
                return;
            }

            Rect clsRect = new Rect();
            m_arrIndex[0].getDrawingRect(clsRect);
            m_iRowHeight = clsRect.bottom - clsRect.top;
        }

        // Staying inside the highlighted row returns early, so the list is not scrolled again on
        // every move event.
        if (m_iSelectedRowIndex != -1) {
            if (m_fYPos >= m_iSelectedRowIndex * m_iRowHeight && m_fYPos < (m_iSelectedRowIndex + 1) * m_iRowHeight) {
                return;
            }
        }

        // A Y above the first row or below the last matches no row, and the current selection is
        // kept.
        for (int i = 0; i < m_iIndexCount; i++) {
            if (m_fYPos >= m_iRowHeight * i && m_fYPos < (i + 1) * m_iRowHeight) {
                m_clsListView.setSelection(m_arrPosition[i]);
                m_iSelectedRowIndex = i;

                if (m_txtSelected != null) {
                    m_txtSelected.setTextColor(m_iTextColorNormal);
                }

                m_txtSelected = m_arrIndex[i];
                m_txtSelected.setTextColor(m_iTextColorSelected);
                break;
            }
        }
    }

    class IndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the old Y minus the new Y, so subtracting it follows the finger down
            // the strip.
            m_fYPos = m_fYPos - distanceY;
            MoveToIndex();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
