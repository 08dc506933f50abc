/*
 * Lists the fonts that StorageService reports, lets the user add a font file picked through
 * OpenFileActivity, and has an edit mode, switched by a caption-bar text button, for ticking fonts
 * and deleting them after a confirmation dialog. Selection lives in a static map from list
 * position to Boolean, shared by the activity and its inner adapter. initSelect rebuilds that map
 * with every position false, and the adapter constructor calls it on the first list display,
 * before any row is bound or toggled. mSelectState sums the map up as none, one, some or all, and
 * that sets the caption label. After fonts are added or deleted, loadData then refreshList
 * repopulate the list.
 */
package com.torsaza.framework.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.activity.OpenFileActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.FontInfo;
import com.torsaza.framework.os.android.model.FontInfoSet;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.ListViewForScrollView;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.util.HashMap;

public class FontManageActivity extends BaseActivity {
    private ListViewForScrollView mListView;
    /**
     * Static so the inner adapter and the static helpers read the same list; it is replaced
     * wholesale by each loadData call.
     */
    private static FontInfoSet mFontInfos;
    private String mInUseFont;
    private FontInfoSet mDeleteFonts;
    private Button addBtn, deleteBtn;
    /**
     * Holds one of the four STATE_SELECT_* values below and is recomputed from the selection map
     * by refreshSelectNumbers.
     */
    public int mSelectState = STATE_SELECT_NONE; //选择状态
    private TextView mTvAllSelect;        //全选
    private FontSelectAdapter adapter;
    private LinearLayout layout;
    private FrameLayout.LayoutParams params;
    public static final int STATE_SELECT_NONE = 1;
    public static final int STATE_SELECT_ONE = 2;
    public static final int STATE_SELECT_ALL = 3;
    public static final int STATE_SELECT_OTHERS = 4;
    /**
     * When true, rows show checkboxes, item taps toggle selection, and the back button leaves edit
     * mode instead of finishing.
     */
    private boolean isInEdit; 
    /**
     * Keys are list positions 0..size-1, not fonts, so the map must be rebuilt whenever the font
     * list is reloaded.
     */
    private static HashMap<Integer, Boolean> isSelected;
    
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        setTitle("字体管理");
        // Path of the active font; the delete handler compares it with each selected font's
        // fontPath and refuses to delete a match.
        mInUseFont = getIntent().getStringExtra("in_use_font");
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.activity_font_manage,null);
        setContentView(view);
        initUI(view);
        // loadData must run first: refreshList does nothing while mFontInfos is null, and its
        // first real call creates the adapter, which fills the selection map.
        loadData();
        refreshList();
    }

    private void initUI(View view) {
        mListView = (ListViewForScrollView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                itemClick(position);
            }
        });
        
        deleteBtn = (Button) view.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh set on each press; if any selected font is the in-use one, the handler
                // returns after the toast, so none of the other selected fonts are deleted either.
                mDeleteFonts = new FontInfoSet();
                for (int i = 0; i < mFontInfos.size(); i++) {
                    // The Boolean is unboxed here, so this relies on initSelect having put an
                    // entry for every index.
                    if (getSelectable(i)) {
                        FontInfo font = mFontInfos.get(i);
                        if (ValueUtil.isNotEmpty(mInUseFont) && font.fontPath.equals(mInUseFont)) {
                            ToastHelper.show(FontManageActivity.this, getString(R.string.font_cant_delete));
                            return;
                        }
                        mDeleteFonts.add(mFontInfos.get(i));
                    }
                }
                // With nothing selected the press does nothing and no dialog appears.
                if (mDeleteFonts.size() > 0) {
            UIFactory.commonConfirmDlg(
                getString(R.string.font_dlg_title),
									getString(R.string.font_dlg_detail), null,
									null, FontManageActivity.this,
									new UIFactory.DlalogClickListener() {
										@Override
										public void onClickOk() {
											// Order matters: delete, reload the list, refresh the
											// adapter, then rebuild the map to the new size (old
											// positions no longer match), then reset the state and
											// label; edit mode stays on.
											deleteFonts();
											loadData();
											refreshList();
											initSelect();
											selectRefresh(false);
										}
										
										@Override
										public void onClickCancel() {
										
										}
									});
                }
            }
        });
        
        
        addBtn = (Button) view.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFont();
            }
        });
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first back press in edit mode clears all ticks, hides the checkboxes and
				// restores the add button; only a back press outside edit mode closes the screen.
				if(isInEdit){
					isInEdit = false;
					selectRefresh(false);
					refreshList();
					mTvAllSelect.setText(getString(R.string.font_edit));
					deleteBtn.setVisibility(View.GONE);
					addBtn.setVisibility(View.VISIBLE);
				}else{
					finish();
				}
			}
		});
        setRightPanel();
    }
    
    /**
     * Builds the caption text button that first enters edit mode and then toggles between
     * selecting all fonts and none.
     */
    private void setRightPanel() {
        mTvAllSelect = new TextView(this);
        mTvAllSelect.setTextColor(0xff56768f);
        mTvAllSelect.setBackgroundResource(R.drawable.rightpanel_text_selector);
        mTvAllSelect.setTextSize(15);
        mTvAllSelect.setText(getString(R.string.font_edit));
        DisplayMetrics d = getResources().getDisplayMetrics();
        // 10dp converted to pixels by screen density; at density 2.0 this gives 20px.
        int pa = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,d);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  d);
        mTvAllSelect.setPadding(pa, pa, pa, pa);
        mTvAllSelect.setPadding(padding, pa, pa, pa);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.removeAllViews();
        layout.addView(mTvAllSelect);
        setCaptionPanelView(layout, params);

        mTvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// In edit mode with a non-empty list, a tap clears every tick when all are ticked
            	// and otherwise ticks all. With 3 fonts and 2 ticked, it ticks all 3.
            	if(isInEdit){
            		if (ValueUtil.isListNotEmpty(mFontInfos)) {
                        if (mSelectState == STATE_SELECT_ALL) {
                            selectRefresh(false);
                        } else {
                            selectRefresh(true);
                        }
                        refreshList();
                    }
            	}else{
					// Entering edit mode starts with nothing ticked, and the label changes to
					// offer select-all.
					isInEdit = true;
					selectRefresh(false);
					refreshList();
					mTvAllSelect.setText(getString(R.string.book_batch_select_all));
					deleteBtn.setVisibility(View.VISIBLE);
					addBtn.setVisibility(View.GONE);
            	}
            }
        });
    }

    public void refreshList() {
        if (mFontInfos != null)
        	initDataModel();
    }

    public void initDataModel() {

        if (mFontInfos == null)
            return;

        // The adapter constructor calls initSelect, so the map is built only on this first call;
        // later calls just redraw the rows.
        if (adapter == null) {
            adapter = new FontSelectAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }
    
    
    /**
     * Writes every index from 0 to size-1, then lets refreshSelectNumbers derive the state and
     * label from the map.
     */
    private void selectRefresh(boolean selected) {
        if (selected) {
            mSelectState = STATE_SELECT_ALL;
            for (int i = 0; i < mFontInfos.size(); i++) {
                FontManageActivity.getIsSelected().put(i, true);
            }
        } else {
            mSelectState = STATE_SELECT_NONE;
            for (int i = 0; i < mFontInfos.size(); i++) {
                FontManageActivity.getIsSelected().put(i, false);
            }
        }
        refreshSelectNumbers();
    }

    private void refreshSelectNumbers() {
        HashMap<Integer, Boolean> isSelected = getIsSelected();
        if (isSelected == null) {
            mSelectState = STATE_SELECT_NONE;
            return;
        }
        int selectNum = 0;
        // Counts true values under keys 0..size-1. With 4 entries: 1 true gives ONE, 2 or 3 give
        // OTHERS, 4 gives ALL, 0 gives NONE. An empty map also gives NONE.
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                selectNum++;
            }
        }

        if (selectNum > 0) {
            if (selectNum == isSelected.size())
                mSelectState = STATE_SELECT_ALL;
            else if (selectNum == 1)
                mSelectState = STATE_SELECT_ONE;
            else
                mSelectState = STATE_SELECT_OTHERS;
        } else {
            mSelectState = STATE_SELECT_NONE;
        }

        // The label offers to cancel only when every font is ticked; in every other state it
        // offers select-all.
        if (mSelectState == STATE_SELECT_ALL) {
            mTvAllSelect.setText(getString(R.string.book_batch_select_cancel));
        } else {
            mTvAllSelect.setText(getString(R.string.book_batch_select_all));
        }
    }
    
    private void loadData() {
        mFontInfos = StorageService.startService(this).loadFonts();
    }

    /**
     * Opens the file picker rooted at the app font directory; the chosen path comes back to
     * onActivityResult under request code 142.
     */
    private void addFont() {
        Bundle b = OpenFileActivity.createArguments(StorageService.getAppFontDir(), 1,
        		OpenFileActivity.buildFilter(2), 2);
        Intent intent = new Intent(FontManageActivity.this, OpenFileActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, 142);
    }

    /**
     * Fonts are removed by fontName, while the in-use check matches on fontPath.
     */
    private void deleteFonts() {
        for (FontInfo f:mDeleteFonts) {
            StorageService.startService(this).deleteFont(f.fontName);
        }
    }
    
    public void itemClick(int position) {
    	// Taps outside edit mode are ignored; in edit mode the tick is flipped, rows redrawn, then
    	// state and label recomputed.
    	if(isInEdit){
    		checkFunction(position);
        	refreshList();
        	refreshSelectNumbers();
    	}
    }
    /**
     * Flips the entry at position; setIsSelected stores the same map back into the static field.
     */
    public static void checkFunction(int position) {
        // 改变状态
        if (isSelected.get(position)) {
            isSelected.put(position, false);
            setIsSelected(isSelected);
        } else {
            isSelected.put(position, true);
            setIsSelected(isSelected);
        }

    }
    
    public static Boolean getSelectable(int position) {
        return isSelected.get(position);
    }
    
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;

    }
    
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
    	FontManageActivity.isSelected = isSelected;
    }
    
    public void initSelect() {
        // Replaces the map with a new one holding false for each current position, sized to the
        // present mFontInfos.
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        for (int i = 0; i < mFontInfos.size(); i++) {
            getIsSelected().put(i, false);
        }
    }
    
    
    
    /**
     * Reads the outer activity's font list, isInEdit and selection map directly rather than
     * holding its own copy of the data.
     */
    public class FontSelectAdapter extends BaseAdapter {
        private Context mContext;
        
        
        public FontSelectAdapter(Context context) {
            mContext = context;
            
            initSelect();
        }

        @Override
        public int getCount() {
            return mFontInfos.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows read mFontInfos by position, so getItem is not used for binding.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Inflates a row only when there is no recycled view; a reused row gets its widgets
            // back from the Holder stored as its tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.font_manage_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.font_name);
                holder.select = (CheckBox) convertView.findViewById(R.id.seleter);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            FontInfo book = mFontInfos.get(position);
            if (book != null) {
                String title = book.fontName;
                holder.title.setText(title);
            }
            // The listener is reset on every bind, so a recycled checkbox toggles the position it
            // now shows and not an earlier one.
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	itemClick(position);
                }
            });
            
            // The checked state is set only in edit mode; outside it the checkbox is hidden and
            // its state is not updated.
            if(isInEdit){
            	holder.select.setVisibility(View.VISIBLE);
            	boolean isSelect = FontManageActivity.isSelected.get(position);
                holder.select.setChecked(isSelect);
            }else{
            	holder.select.setVisibility(View.GONE);
            }
            
            return convertView;
        }

        public class Holder {
            TextView title;
            CheckBox select;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 142 matches the request made in addFont; 0 is Activity.RESULT_CANCELED, so any other
        // result code reads the picked path from the extras.
        if (142 == requestCode) {
            if (0 != resultCode) {
                String path = data.getStringExtra("OP_OPEN_FILE_PATH");
                // When addFont returns false the list is left unchanged and a toast says the font
                // already exists.
                if (StorageService.startService(this).addFont(path)) {
                    loadData();
                    refreshList();
                } else {
                    ToastHelper.show(FontManageActivity.this, getString(R.string.font_exist));
                }
            }
        }
    }
}
