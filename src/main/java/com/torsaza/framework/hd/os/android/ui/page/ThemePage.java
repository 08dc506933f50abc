/*
 * Extends BookGrid to show a grid of reading themes. fill builds the list in three parts: position
 * 0 is an add tile, then any stored user themes in reverse order, then 18 preset templates. Each
 * tile is drawn from a background image file, a bundled icon or a plain color rectangle, all at
 * one tile size taken from the first icon the first time fill runs. A click on a theme tile marks
 * it selected, stores its id in the static CUR_SEL_ID and forwards the click to the listener set
 * through setOnItemClickListener. A click on the add tile copies the current text theme into a new
 * user theme and saves it. A long click on a user theme removes it and posts a removal runnable.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import android.graphics.BitmapFactory;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookGrid;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;

import java.util.List;

/**
 * 皮肤
 */
public class ThemePage extends BookGrid implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static, so the selection outlives any one page; toDrawableItem compares it with each theme's
	 * id to set the tile's selected flag.
	 */
	public static long CUR_SEL_ID = -9;
	/** Read by the reader on the day/night switch; no code sets it. */
	public static boolean mIsDIYTheme = false;
	/**
	 * A background image index n maps to themeIcons[n - 1]; the first entry also fixes the tile
	 * size in fill.
	 */
	public static final int[] themeIcons = new int[] {
	    2130838203, 2130838204, 2130838205,
	    2130838206, 2130838207, 2130838208,
	    2130838209, 2130838210, 2130838211
	};	
	
	private Handler handler = new Handler();
	AndroidKJViewer themeSource;
	
	/**
	 * -1 means the tile size is not measured yet; fill measures it once and then keeps it.
	 */
	private int itemWidth = -1;
	private int itemHeight = -1;
	/**
	 * setOnItemClickListener is overridden to store the listener here, while fill registers this
	 * page with the grid through super; outside clicks are only forwarded from onItemClick.
	 */
	protected AdapterView.OnItemClickListener itemClickListener;
	
	public ThemePage(Context context) {
		super(context);
	}

	public ThemePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThemePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private BookItem toDrawableItem(Theme theme){
		// Returns null when the background file is missing or fails to decode, or when the image
		// index falls outside the handled cases.
		BookItem item = null;
		
		if (theme.bkg.useImage){
			int index = theme.bkg.getBkImageRes();
			switch(index){
			// -1 marks a background stored as an image file path rather than a bundled icon.
			case -1:
				if (new java.io.File(theme.bkg.getBkImage()).exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(theme.bkg.getBkImage());
					if (bitmap != null){
						// The image is scaled to the measured tile size without filtering; for
						// example, a large photo becomes an itemWidth by itemHeight thumbnail.
						Bitmap scaled = Bitmap.createScaledBitmap(bitmap, this.itemWidth, this.itemHeight, false);
						if (scaled != null){
							BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), scaled);
							item = new BookItem(drawable, null, false);
						}
						
						// The full-size bitmap is recycled after scaling; only the scaled copy is
						// kept in the drawable. An image already of tile size comes back as the
						// same bitmap, which the drawable keeps.
						if (scaled != bitmap){
							bitmap.recycle();
						}
					}
				}
				break;
				
			default:
				if (index >= 0 && index <= themeIcons.length){
					// For example, an index of 3 selects themeIcons[2].
					int icon = themeIcons[index - 1];
					Drawable draw = getContext().getResources().getDrawable(icon);
					item = new BookItem(draw, null, false);
				}
				break;
			}
		}
		else{
			// Themes without a background image get a rectangle in their background color at tile
			// size.
			item = new BookItem(createColorDrawable(theme.bkg.bkColor), null, false);
		}
		
		if (item != null){
			// The tile keeps its Theme, which onItemClick and onItemLongClick read back.
			item.data = theme;
			item.selected = CUR_SEL_ID == theme.id;
		}
		
		return item;
	}
	
	private ShapeDrawable createColorDrawable(int color){
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		drawable.getPaint().setColor(color);
		drawable.setBounds(0, 0, this.itemWidth, this.itemHeight);
		drawable.setIntrinsicWidth(this.itemWidth);
		drawable.setIntrinsicHeight(this.itemHeight);
		return drawable;
	}
	
	public void fill(AndroidKJViewer themes) {
		// Each call rebuilds the whole item list from scratch.
		Resources res = getContext().getResources();
		ItemList items = new ItemList();

		if (this.itemWidth < 0 || this.itemHeight < 0){
			// The first icon is cast to BitmapDrawable to read its pixel size, which then becomes
			// the size of every tile.
			BitmapDrawable drawable = (BitmapDrawable)getContext().getResources().getDrawable(themeIcons[0]);
			this.itemWidth = drawable.getBitmap().getWidth();
			this.itemHeight = drawable.getBitmap().getHeight();
		}
		
		Drawable addDrawable = res.getDrawable(2130838202);
		BookItem addItem = new BookItem(addDrawable, null, false);
		// Type 0 marks tiles that a long click will not delete; user themes get type 1.
		addItem.type = 0;
		items.add(addItem);
		
		themeSource = themes;
		
		// User themes are loaded only when a viewer is given and the storage service exists;
		// otherwise only the add tile and the presets appear.
		List custom = themeSource != null && StorageService.instance() != null ? StorageService.instance().loadAllUserThemes() : null;
		if (custom != null){
			// The stored list is walked backwards, so [A, B, C] becomes C, B, A after the add
			// tile.
			for(int index = custom.size() - 1; index >= 0; index--){
				BookItem item = toDrawableItem((Theme)custom.get(index));
				if (item != null){
					item.type = 1;
					items.add(item);
				}
			}
		}
		
		// Preset templates are numbered 1 through 18, and each is added as a type 0 tile.
		for(int index = 1; index <= 18; index++){
			Theme preset = new Theme();
			preset.setThemeTemplate(index);
			BookItem item = toDrawableItem(preset);			
			item.type = 0;
			items.add(item);
		}
					
		this.setItemListener(items);
		this.setGravity(Gravity.CENTER);
		
		super.setCurrentPage(3);
		// The listeners are registered through super so that the overridden setOnItemClickListener
		// does not capture this page.
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is the add tile; every other position holds a Theme in its data.
		if (position > 0)
		{
			int k = 0;
			ItemList items = this.getItemListener();
			
			BookItem temp = (BookItem)items.get(position);
			Theme theme = (Theme)temp.data;
			ThemePage.CUR_SEL_ID = theme.id;
			// The loop starts at 1, so the add tile is never marked. For a click at position 4,
			// only item 4 ends up selected.
			for(k = 1; k < items.size(); k++)
				((BookItem)items.get(k)).selected = k == position;
			
			this.refresh();	
			
            if(this.itemClickListener != null)
                this.itemClickListener.onItemClick(adapterView, view, position, id);
		}
		else
		{
			view.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968615));
			
			ItemList items = this.getItemListener();
			// The new theme starts as a clone of the viewer's current text theme with id 0; its
			// font, link and selection colors are then set from that current theme.
			Theme newTheme = (Theme)themeSource.setting.txtTheme.clone();
			newTheme.id = 0;
			newTheme.font.color = themeSource.setting.txtTheme.font.color;
			newTheme.linkTheme.txtLinkColor = themeSource.setting.txtTheme.linkTheme.txtLinkColor;
			newTheme.selTheme.txtColor = themeSource.setting.txtTheme.selTheme.txtColor;
			newTheme.selTheme.annoBkgColor = themeSource.setting.txtTheme.selTheme.annoBkgColor;
			BookItem item = toDrawableItem(newTheme);
			if (item != null){
				item.type = 1;
			    // Inserted at position 1, right after the add tile, which matches fill placing the
			    // last stored theme first.
			    items.add(1, item);
			}
			
			// The list item is added even when the store is not running; only the saving is
			// skipped.
			if (StorageService.instance() != null){
				// The list item is already in place; saving happens only when the storage service
				// exists.
				StorageService.instance().saveUserTheme(newTheme);
			}
			
			// The grid is refreshed one second later by a runnable that holds this page.
			this.handler.postDelayed(new ThemeRefreshRunnable(this), 1000);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only type 1 tiles, meaning user themes, can be removed. Other tiles return false, so the
		// long click is not consumed.
		if (position > 0)
		{
			ItemList items = this.getItemListener();
			BookItem temp = (BookItem)items.get(position);
			if (temp.type == 1){
				view.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968615));
			
				Theme theme = (Theme)temp.data;
				// A theme id of 0 is passed when the tile carries no Theme.
				long themeId = theme != null ? theme.id : 0;
				// The tile leaves the list at once, and the runnable posted one second later
				// receives the theme id.
				items.remove(position);
				this.handler.postDelayed(new ThemeRemoveRunnable(this, themeId), 1000);
				
				return true;
			}
		}
		
		return false;
	}
	
	@Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {	
	    // The listener is stored instead of being set on the grid; onItemClick calls it only for
	    // clicks on theme tiles.
	    this.itemClickListener = l;
    }
}
