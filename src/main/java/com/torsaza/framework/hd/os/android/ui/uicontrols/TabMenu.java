/*
 * Extends TabView so that each tab page is a ToolboxGrid built from parallel arrays of ids, labels
 * and icons. Item clicks in any grid go through dispatchItemClick, which reports the item's id to
 * a DialogInterface.OnClickListener and passes null for the dialog.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * 单吧菜单选择框 
 */
public class TabMenu extends TabView implements AdapterView.OnItemClickListener  {
	private DialogInterface.OnClickListener clickListener;
	
	public TabMenu(Context context) {
		super(context);
	}

	public ToolboxGrid createGridFromLists(Context context, int title, List ids, List labels, List icons) {
        ToolboxGrid grid = null;
        if(null != ids && null != labels && ids.size() > 0)
        {
        	// Arrays are sized by ids, so labels and icons must hold at least as many Integer
        	// elements; each entry is unboxed by a cast.
        	int[] iids = new int[ids.size()];
        	int[] ilabels = new int[ids.size()];
        	int[] iicons = new int[ids.size()];
            for (int i = 0; i < iids.length; ++i) {
            	iids[i] = (Integer)ids.get(i);
            	ilabels[i] = (Integer)labels.get(i);
            	iicons[i] = (Integer)icons.get(i);
            }

            grid = createGrid(context, title, iids, ilabels, iicons);
        }

        return grid;
    }
	
    public ToolboxGrid createGrid(Context context, int title, int[] ids, int[] labels, int[] icons) {
        ToolboxGrid grid = null;
        if (null != ids && null != labels && null != icons) {
	        LayoutInflater inflater = LayoutInflater.from(context);
	        grid = (ToolboxGrid) inflater.inflate(2130903117, null);
	        grid.setItems(ids, labels, icons);
	        grid.setOnItemClickListener(this);
	        // The grid is returned even when addTab declines it because four tabs already exist.
	        addTab(grid, context.getString(title));
        }

        return grid;
    }
    
    /**
     * Removes the pages only; the tab buttons keep their old titles.
     */
    public void clearTabs(){
    	if(null != flipper){
    		flipper.removeAllViews();
    	}
    }

    protected void dispatchItemClick(ToolboxGrid grid, int position) {
        if (null != clickListener) {
            // Negative positions report -1; getIdAt also gives -1 for positions past the grid's
            // ids.
            if (position >= 0)
                clickListener.onClick(null, grid.getIdAt(position));
            else
            	clickListener.onClick(null, -1);
        }
    }
    
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dispatchItemClick((ToolboxGrid)parent, position);
	}
    
	public void setOnClickListener(DialogInterface.OnClickListener onClickListener){
		clickListener = onClickListener;
	}
}
