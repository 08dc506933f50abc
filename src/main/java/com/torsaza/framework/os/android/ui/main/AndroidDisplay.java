package com.torsaza.framework.os.android.ui.main;

import android.graphics.Canvas;
import android.view.View;

import com.torsaza.framework.model.viewer.IDisplay;

/**
 * The drawing target handed to the viewer's renders: the canvas to paint on and the view that
 * owns it.
 */
public class AndroidDisplay implements IDisplay {
    public Canvas canvas;
    public View viewer;

    public void init(View view, Canvas canvas) {
        this.viewer = view;
        this.canvas = canvas;
    }
}
