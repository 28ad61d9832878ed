/*
 * Stand-in for com.aotasoft's TagGroup view (not served by any registry here): tags as clickable
 * labels laid out in rows that wrap, aligned to the start or centred.
 */
package com.aotasoft.taggroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagGroup extends ViewGroup {

    public enum TagGravity {
        LEFT, MIDDLE
    }

    public interface OnTagClickListener {
        void onTagClick(TagGroup group, String tag, int position);
    }

    private final int spacing;
    private TagGravity gravity = TagGravity.LEFT;
    private OnTagClickListener listener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final String tag = tags.get(i);
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextColor(Color.parseColor("#1B5E20"));
            view.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#E8F5E9"));
            background.setCornerRadius(dp(12));
            view.setBackground(background);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(TagGroup.this, tag, position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setGravity(TagGravity gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /** Puts children in rows: each row holds as many as fit the width. */
    private List<List<View>> rows(int width) {
        List<List<View>> rows = new ArrayList<>();
        List<View> row = new ArrayList<>();
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int needed = child.getMeasuredWidth() + (row.isEmpty() ? 0 : spacing);
            if (!row.isEmpty() && used + needed > width) {
                rows.add(row);
                row = new ArrayList<>();
                used = 0;
                needed = child.getMeasuredWidth();
            }
            row.add(child);
            used += needed;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        measureChildren(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = getPaddingTop() + getPaddingBottom();
        List<List<View>> rows = rows(width);
        for (List<View> row : rows) {
            height += row.get(0).getMeasuredHeight();
        }
        height += Math.max(0, rows.size() - 1) * spacing;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (List<View> row : rows(width)) {
            int rowWidth = -spacing;
            for (View child : row) {
                rowWidth += child.getMeasuredWidth() + spacing;
            }
            int left = getPaddingLeft() + (gravity == TagGravity.MIDDLE ? Math.max(0, (width - rowWidth) / 2) : 0);
            for (View child : row) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + spacing;
            }
            top += row.get(0).getMeasuredHeight() + spacing;
        }
    }
}
