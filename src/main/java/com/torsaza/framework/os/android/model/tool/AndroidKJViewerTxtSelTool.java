package com.torsaza.framework.os.android.model.tool;

import com.torsaza.framework.model.viewer.tool.KJViewerTxtSelTool;

/**
 * The reader's text selection tool ("Text.SelTool"): the engine's selection by dragging.
 */
public class AndroidKJViewerTxtSelTool extends KJViewerTxtSelTool {
}
