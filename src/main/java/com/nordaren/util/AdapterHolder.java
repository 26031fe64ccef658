/*
 * Caches the child views of one parent view by resource id, so item code runs findViewById once
 * per id and then sets text, images, visibility or selection on the cached view. getView, putView
 * and putSelectedView fill the cache on a miss and throw IllegalArgumentException when the parent
 * has no such child. getImageView and getTextView read the cache only. setParentView keeps the
 * cached entries, so views found under the old parent stay until reset empties the map.
 */
package com.nordaren.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdapterHolder implements Serializable {
    private static final long serialVersionUID = -2723613654867175053L;

    private View parentView;

    private View lastSelectedView;

    private Map<Integer, View> viewMap = new HashMap<Integer, View>();

    public AdapterHolder(View parentView) {
        this.parentView = parentView;
    }

    public View getLastSelectedView() {
        return lastSelectedView;
    }

    public View getParentView() {
        return parentView;
    }

    public void setText(int id, String text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    public void changeVisibility(int id) {
        View view = getView(id);
        // Uses View.GONE (8) minus the current value, so VISIBLE (0) becomes 8 and GONE becomes 0,
        // while INVISIBLE (4) maps to 4 and stays unchanged.
        view.setVisibility(View.GONE - view.getVisibility());
    }

    public void setVisibility(int id, int visible) {
        View view = getView(id);
        view.setVisibility(visible);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setImageResource(int id, int resId) {
        ImageView image = getView(id);
        image.setImageResource(resId);
    }

    public void reset() {
        viewMap.clear();
    }

    /**
     * Selection is exclusive among cached views only: the target is marked selected and every
     * other cached view is deselected, while views never cached keep their state.
     */
    public void putSelectedView(int viewId) throws IllegalArgumentException {
        if (!viewMap.containsKey(viewId)) {
            View v1 = parentView.findViewById(viewId);
            if (v1 == null) {
                throw new IllegalArgumentException("can find view with id equal " + viewId);
            }
            viewMap.put(viewId, v1);
        }
        for (Map.Entry<Integer, View> entry : viewMap.entrySet()) {
            if (entry.getKey() == (viewId)) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }
        lastSelectedView = viewMap.get(viewId);
    }

    public void putView(int viewId) throws IllegalArgumentException {
        if (!viewMap.containsKey(viewId)) {
            View v1 = parentView.findViewById(viewId);
            if (v1 == null) {
                throw new IllegalArgumentException("can find view with id equal " + viewId);
            }
            viewMap.put(viewId, v1);
        }
    }

    /**
     * Reads the cache without a lookup, so it returns null for an id that no getView or put call
     * has cached yet.
     */
    public ImageView getImageView(int id) {
        return (ImageView) viewMap.get(id);
    }

    public TextView getTextView(int id) {
        return (TextView) viewMap.get(id);
    }

    /**
     * The cast to T is unchecked, so a wrong type shows up as ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = viewMap.get(id);
        if (view == null) {
            view = parentView.findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("参数名");
            }
            viewMap.put(id, view);
        }
        return (T) view;
    }

}
