/*
 * Hosts the local and cloud book shelves as children 0 and 1 of a ViewFlipper, with a switch that
 * flips between them: unchecked shows the cloud side through switchToStore, checked shows the
 * local side through switchToShelf. Each switch swaps the header and footer colours, rebuilds the
 * pop menu and re-evaluates the promo view and the recommend page. Those two views are inflated
 * lazily into contentLayout from the static book lists in ApplicationInfo. Edit mode is applied to
 * whichever shelf is displayed and animates a bottom bar and per-book checkboxes in or out. init
 * must build the shelves before the pop menu and buttons, and must call setupButtons before
 * toggleButton is touched.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.torsaza.framework.hd.core.book.FileDocument;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.task.LoadingHelper;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.helper.AppConfig;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.fragment.BookShelfController;
import com.torsaza.framework.hd.os.android.ui.uicontrols.fragment.UIBookShelf;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuButton;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.PopMenuItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ScrollerListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.SwitchButton;
import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;
import com.torsaza.framework.hd.os.android.util.StringUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class BookShelfPage extends LinearLayout implements CompoundButton.OnCheckedChangeListener, PageCallback {
    Context context;
    View headerView;
    View footerView;
    View importButton;
    View syncButton;
    View bottomBar;
    // 编辑按钮
    private Button editButton;
    // 完成按钮
    private Button doneButton;
    private ViewFlipper viewFlipper;
    BookShelfController localShelf, cloudShelf;
    private ActionBarPopMenuButton popMenuButton;
    /**
     * Header and footer colours for the local side; editTheme holds the cloud side's colours, and
     * currentTheme points at whichever is active.
     */
    private ShelfTheme shelfTheme = new ShelfTheme(this);
    private ShelfTheme editTheme = new ShelfTheme(this);
    ShelfTheme currentTheme = shelfTheme;
    boolean editMode = false;
    /**
     * Created on the constructing thread, normally the UI thread, so the delayed refresh and
     * layout runnables run there.
     */
    Handler handler = new Handler();
    private FrameLayout contentLayout;
    private ImageButton toggleButton;
    
    /**
     * One listener instance is shared by both shelf views in setupShelves.
     */
    private ScrollerListener scrollListener = new BookmarkClickRunnable(this);
    private View moreButton;
    private ViewGroup switchContainer;
    private ImageView coverView;
    private RecommandBookPage recommendPage;
    BookStoreListener bookStoreListener;
    /**
     * Stays null until updateRecommendVisibility first finds the local side displayed with an
     * empty or missing local book list.
     */
    View promoView;
    
    /**
     * Given only to the local shelf view; the cloud shelf gets no header click listener.
     */
    private OnClickListener headerClickListener = new HeaderClickListener(this);
    
    public BookShelfPage(Context context) {
        super(context);
        init(context);
    }
    
    public BookShelfPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        // Publishes this page through a static field, so the most recently constructed page is the
        // one other code reaches.
        ApplicationInfo.bookShelfPage = this;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2130903044, this, true);
        setOrientation(LinearLayout.VERTICAL);
        contentLayout = (FrameLayout) findViewById(2131492898);
        viewFlipper = (ViewFlipper) findViewById(2131492908);
        switchContainer = (ViewGroup) findViewById(2131492911);
        coverView = (ImageView) findViewById(2131492912);
        headerView = findViewById(2131492913);
        footerView = findViewById(2131492920);
        setupShelves();
        setupEmpty();
        // Despite its name, this local holds whether the cloud shelf was last selected and shadows
        // the editMode field. True starts on the cloud side (child 1) with the edit pop menu and
        // editTheme. False marks the switch as initially checked, which is the local side.
        boolean editMode = AppConfig.isCloudShelfSelected(this.context, true);
        if (editMode) {
            setupEditPopMenu();
        }
        else {
            setupNormalPopMenu();
        }
        
        setupButtons();
        if (editMode) {
            currentTheme = editTheme;
            toggleButton.setVisibility(View.VISIBLE);
        }
        else {
            SwitchButton btn = (SwitchButton) findViewById(2131492917);
            btn.setInitalCheck(true);
        }
        // Runs before setDisplayedChild, so the promo is made on the flipper's starting child, and
        // again after it, so the promo is hidden when the cloud side is restored.
        updateRecommendVisibility();
        viewFlipper.setDisplayedChild(editMode ? 1 : 0);
        updateRecommendVisibility();
        // Registration happens last, after the cloud shelf controller and the initial displayed
        // child are in place.
        ApplicationInfo.registerShelf(this.context, cloudShelf);
    }
    
    /**
     * The done button is shown only when the local side (child 0) is displayed. The bottom bar
     * fades from 0 to 1 and slides in from one measured width to the left. Each book cell with a
     * checkbox has it made visible and faded in over 100 ms. All of these animations start
     * together, and EditEnterAnimListener receives the set's callbacks.
     */
    private void playEnterAnimation(UIBookShelf shelf) {
        bottomBar.setVisibility(View.INVISIBLE);
        
        if (isShelfShown()) {
            doneButton.setVisibility(View.GONE);
        }
        else {
            doneButton.setVisibility(View.VISIBLE);
        }
        
        AnimatorSet set = new AnimatorSet();
        set.addListener(new EditEnterAnimListener(this));
        List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(ObjectAnimator.ofFloat(bottomBar, "alpha", 0, 1));
        animatorList.add(ObjectAnimator.ofFloat(bottomBar, "translationX", -bottomBar.getMeasuredWidth(), 0));
        int childCount = shelf.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = shelf.getChildAt(i);
            View checkbox = child.findViewById(2131493037);
            if (checkbox != null) {
                checkbox.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(checkbox, "alpha", 0);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(checkbox, "alpha", 0f, 1f);
                alpha.setDuration(100);
                animatorList.add(alpha);
            }
        }
        set.playTogether(animatorList);
        set.start();
    }
    
    /**
     * Recommendations are fetched on a separate thread; results and the loading indicator are
     * handled through RecommendCallback, not here.
     */
    final void requestRecommend(List bookList, LoadingHelper helper) {
        RecommendCallback callback = new RecommendCallback(this, helper);
        RecommendRequestThread thread = new RecommendRequestThread(this, bookList, callback);
        thread.start();
    }
    
    /**
     * The reverse of playEnterAnimation. The single-value animators start from each view's current
     * alpha and translation, so the bar fades to 0 and slides left by its width, and each checkbox
     * fades to 0. EditExitAnimListener receives the set's end.
     */
    private void playExitAnimation(UIBookShelf shelf) {
        bottomBar.setVisibility(View.VISIBLE);
        List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(ObjectAnimator.ofFloat(bottomBar, "alpha", 0));
        animatorList.add(ObjectAnimator.ofFloat(bottomBar, "translationX", -bottomBar.getMeasuredWidth()));
        AnimatorSet set = new AnimatorSet();
        set.addListener(new EditExitAnimListener(this));
        int childCount = shelf.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = shelf.getChildAt(i);
            View checkbox = child.findViewById(2131493037);
            if (checkbox != null) {
                ObjectAnimator.ofFloat(checkbox, "alpha", 0);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(checkbox, "alpha", 0);
                alpha.setDuration(100);
                animatorList.add(alpha);
            }
        }
        set.playTogether(animatorList);
        set.start();
    }
    
    private void setupShelves() {
        UIBookShelf localBookShelf = (UIBookShelf) findViewById(2131492909);
        localBookShelf.setOnScrollerListener(scrollListener);
        // The boolean passed to the controller is false for the local shelf and true for the cloud
        // shelf.
        localShelf = new BookShelfController(context, localBookShelf, false);
        localBookShelf.setOnHeaderViewClickListener(headerClickListener);
        localShelf.setCallback(new LocalShelfCallback(this));
        UIBookShelf cloudBookShelf = (UIBookShelf) findViewById(2131492910);
        cloudBookShelf.setOnScrollerListener(scrollListener);
        cloudShelf = new BookShelfController(context, cloudBookShelf, true);
        cloudShelf.setCallback(new CloudShelfCallback(this));
    }
    
    private void setupButtons() {
        bottomBar = findViewById(2131492914);
        editButton = (Button) findViewById(2131492915);
        editButton.setOnClickListener(new EditButtonClickListener(this));
        doneButton = (Button) findViewById(2131492916);
        doneButton.setOnClickListener(new DoneButtonClickListener(this));
        toggleButton = (ImageButton) findViewById(2131492918);
        toggleButton.setOnClickListener(new ToggleButtonClickListener(this));
        SwitchButton uiSwitchBtn = (SwitchButton) findViewById(2131492917);
        // The page itself handles switch changes, which routes every flip through
        // onCheckedChanged.
        uiSwitchBtn.setOnCheckedChangeListener(this);
    }
    
    private void setupNormalPopMenu() {
        // Converts -13 dp to pixels for the current density; for example, density 2.0 gives -26
        // px, which lifts the dropdown.
        int vOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -13f, getResources().getDisplayMetrics());
        popMenuButton = (ActionBarPopMenuButton) findViewById(2131492919);
        popMenuButton.setup();
        popMenuButton.setDropdownListScaleWidth(2.6F);
        popMenuButton.setDropdownListVOffset(vOffset);
        popMenuButton.setDropdownListGravity(1);
        
        // Both branches build the same eight items; the extra-menu branch appends one more item
        // and uses ExtendedShelfMenuListener instead of ShelfMenuListener.
        if (!ActivityResultHelper.showExtraMenu) {
            // 现在的数字就是 id
            int[] items = new int[] { 2131296546, 2131296547, 2131296283, 2131296548,
                    2131296281, 2131296538, 2131296715, 2131297107 };
            PopMenuItem[] popItems = new PopMenuItem[items.length];
            for (int i = 0; i < items.length; i++) {
                popItems[i] = new PopMenuItem();
                popItems[i].textResId = items[i];
                popItems[i].showNewFlag = false;
            }
            long lastSignTime = AppConfig.getLastSignTime(context);
            long now = System.currentTimeMillis();
            // 每天提示一次
            boolean show = (now - lastSignTime) > 1 * DateUtils.DAY_IN_MILLIS;
            popItems[0].showNewFlag = show;
            popMenuButton.setItems(popItems, new ShelfMenuListener(this, items));
        }
        else {
            // 现在的数字就是 id
            int[] items = new int[] { 2131296546, 2131296547, 2131296283, 2131296548,
                    2131296281, 2131296538, 2131296715, 2131297107, 2131296552 };
            PopMenuItem[] popItems = new PopMenuItem[items.length];
            for (int i = 0; i < items.length; i++) {
                popItems[i] = new PopMenuItem();
                popItems[i].textResId = items[i];
                popItems[i].showNewFlag = false;
            }
            long lastSignTime = AppConfig.getLastSignTime(context);
            long now = System.currentTimeMillis();
            // 每天提示一次
            boolean show = (now - lastSignTime) > 1 * DateUtils.DAY_IN_MILLIS;
            
            popItems[0].showNewFlag = show;
            popMenuButton.setItems(popItems, new ExtendedShelfMenuListener(this, items));
        }
        
    }
    
    /**
     * The dialog preselects the stored server index, defaulting to 0; the selection is handled by
     * ServerChoiceListener.
     */
    final void showServerDialog() {
        int index = AppConfig.getServerIndex(context, 0);
        CharSequence[] items = { "rm2(正式)", "bkst(测试)", "阿明机器" };
        ChoiceDialog dialog = new ChoiceDialog(getContext());
        dialog.setChoiceItems(items, index, new ServerChoiceListener(this));
        dialog.setTitle("选择书城服务器");
        dialog.show();
    }
    
    final void showImportDialog() {
        ChoiceDialog dialog = new ChoiceDialog(getContext());
        // Items come from an array resource; -1 is passed where showServerDialog passes a stored
        // index.
        dialog.setChoiceItemsResource(2131427382, -1, new ImportChoiceListener(this));
        dialog.setTitle("选择导入图书方式");
        dialog.show();
    }
    
    /**
     * Same dropdown geometry as the normal menu, but with a cloud-side item list. The daily new
     * flag sits on the second item here, not the first.
     */
    private void setupEditPopMenu() {
        int vOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -13f, getResources().getDisplayMetrics());
        popMenuButton = (ActionBarPopMenuButton) findViewById(2131492919);
        popMenuButton.setup();
        popMenuButton.setDropdownListScaleWidth(2.6F);
        popMenuButton.setDropdownListVOffset(vOffset);
        popMenuButton.setDropdownListGravity(1);
        // 现在的数字就是 id
        int[] items = new int[] { 2131296543, 2131296546, 2131296281, 2131296539, 2131296540,
                2131296541, 2131296715, 2131297107 };
        PopMenuItem[] popItems = new PopMenuItem[items.length];
        for (int i = 0; i < items.length; i++) {
            popItems[i] = new PopMenuItem();
            popItems[i].textResId = items[i];
            popItems[i].showNewFlag = false;
        }
        long lastSignTime = AppConfig.getLastSignTime(context);
        long now = System.currentTimeMillis();
        // For example, if the last sign was 30 hours ago, 30 h is more than 24 h, so the second
        // item is flagged.
        popItems[1].showNewFlag = ((now - lastSignTime) > 1 * DateUtils.DAY_IN_MILLIS);
        popMenuButton.setItems(popItems, new EditPopMenuListener(this, items));
    }
    
    private void setupEmpty() {
    }
    
    /**
     * Runs once, right after promoView is first inflated. The cast requires the page's context to
     * be an Activity. The top margin comes from one of two dimension resources, chosen by whether
     * the screen is at least 640 px wide. Every clickable part shares one PromoClickListener.
     * syncButton, moreButton and importButton therefore stay null until the promo exists.
     */
    private void setupRecommendLayout() {
        if (promoView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) promoView.getLayoutParams();
            int screenWidth = ActivityUtil.getScreenWidth((Activity) context);
            int resId = 2131230760;
            if (screenWidth >= 640) {
                resId = 2131230761;
            }
            int width = (int) getResources().getDimension(resId);
            lp.topMargin = width;
            lp.gravity = Gravity.BOTTOM;
            promoView.setLayoutParams(lp);
            OnClickListener clickListener = new PromoClickListener(this);
            View iconView = promoView.findViewById(2131493013);
            View textView = promoView.findViewById(2131493014);
            iconView.setOnClickListener(clickListener);
            textView.setOnClickListener(clickListener);
            
            syncButton = promoView.findViewById(2131493016);
            syncButton.setOnClickListener(clickListener);
            
            moreButton = promoView.findViewById(2131493012);
            moreButton.setOnClickListener(clickListener);
            
            importButton = promoView.findViewById(2131493015);
            importButton.setOnClickListener(clickListener);
        }
    }
    
    /**
     * 更新书架推荐页面的可见性
     */
    final void updateRecommendVisibility() {
        // Only the local side (child 0) can show the promo; on the cloud side it is hidden if it
        // exists.
        int displayedChild = viewFlipper.getDisplayedChild();
        if (displayedChild == 0) {
            boolean noRecommend = true;
            if (ApplicationInfo.localBookList != null) {
                int count = ApplicationInfo.localBookList.getCount();
                // 列表不为空时隐藏
                noRecommend = count == 0;
            }
            if (noRecommend) {
                if (promoView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with contentLayout as parent but attachToRoot false gives the view
                    // FrameLayout.LayoutParams, which setupRecommendLayout casts. The view is then
                    // added explicitly.
                    promoView = inflater.inflate(2130903064, contentLayout, false);
                    contentLayout.addView(promoView);
                    setupRecommendLayout();
                }
                promoView.setVisibility(View.VISIBLE);
            }
            else {
                if (promoView != null) {
                    promoView.setVisibility(View.GONE);
                }
            }
        }
        else if (promoView != null) {
            promoView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Order matters here. The flipper animations are set before setDisplayedChild so this
     * transition uses them. updateRecommendPage and onPageShown read the displayed child, so they
     * run only after it becomes 1. The recommend page is animated in only if it already exists, is
     * not shown, and the cloud list is missing or empty.
     */
    private void switchToStore() {
        currentTheme = editTheme;
        toggleButton.setVisibility(View.VISIBLE);
        setupEditPopMenu();
        headerView.setBackgroundColor(editTheme.headerColor);
        footerView.setBackgroundColor(editTheme.footerColor);
        
        if (recommendPage != null && !recommendPage.isShown() && (ApplicationInfo.cloudBookList == null || ApplicationInfo.cloudBookList.getCount() == 0)) {
            recommendPage.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, 2130968609);
            recommendPage.startAnimation(animation);
        }
        viewFlipper.setInAnimation(context, 2130968609);
        viewFlipper.setOutAnimation(context, 2130968610);
        if (promoView != null) {
            if (promoView.isShown()) {
                promoView.setVisibility(View.GONE);
            }
        }
        viewFlipper.setDisplayedChild(1);
        updateRecommendPage();
        onPageShown();
    }
    
    /**
     * 切换到书架
     */
    private void switchToShelf() {
        // Unlike updateRecommendVisibility, this only toggles an existing promo and never creates
        // one. A null or empty local list shows it, and any books hide it.
        currentTheme = shelfTheme;
        toggleButton.setVisibility(View.VISIBLE);
        setupNormalPopMenu();
        headerView.setBackgroundColor(shelfTheme.headerColor);
        footerView.setBackgroundColor(shelfTheme.footerColor);
        headerView.invalidate();
        
        boolean show = true;
        if (ApplicationInfo.localBookList != null) {
            int count = ApplicationInfo.localBookList.getCount();
            // 列表不为空时隐藏
            show = count == 0;
        }
        if (show) {
            if (promoView != null) {
                promoView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (promoView != null) {
                promoView.setVisibility(View.GONE);
            }
        }
        if (recommendPage != null) {
            recommendPage.setVisibility(View.GONE);
        }
        
        // The promo is animated only if it ended up shown, using the same animation as the
        // incoming flipper child.
        if (promoView != null) {
            if (promoView.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(context, 2130968611);
                promoView.startAnimation(animation);
            }
        }
        viewFlipper.setInAnimation(context, 2130968611);
        viewFlipper.setOutAnimation(context, 2130968612);
        
        // The local shelf is refreshed before it becomes the displayed child.
        localShelf.refresh();
        viewFlipper.setDisplayedChild(0);
    }
    
    private void refreshLocalShelf() {
        localShelf.refresh();
    }
    
    /**
     * 根据菜单ID进行相应的动作
     */
    public void onMenuItemSelected(int id) {
        // That one id always goes to the local shelf, whichever side is displayed; every other id
        // goes to the displayed shelf.
        if (2131296280 != id) {
            getCurrentShelf().onMenuItem(id);
        }
        else {
            localShelf.onMenuItem(id);
        }
    }
    
    public void searchBooks(String keywords) {
        localShelf.search(keywords);
    }
    
    /**
     * 设置编辑模式
     */
    public final void setEditMode(boolean editState) {
        BookShelfController bookShelfView = getCurrentShelf();
        // Entering edit mode with one book or none shows a toast and changes nothing. For example,
        // a count of 1 is rejected and a count of 2 proceeds. Leaving edit mode has no such check.
        if (editState && bookShelfView.getBookCount() <= 1) {
            ToastUtil.show(context, 2131296699, 1);
        }
        else {
            if (editState) {
                if (switchContainer != null) {
                    if (switchContainer.isShown()) {
                        switchContainer.setVisibility(View.GONE);
                        // Tag "1" records that edit mode hid the container. On exit it is shown
                        // again only if the tag is "1", and the tag becomes "0", so a container
                        // that was hidden for another reason stays hidden.
                        switchContainer.setTag("1");
                    }
                }
            }
            else {
                if (switchContainer != null) {
                    String switchVisibleTag = (String) switchContainer.getTag();
                    if (!StringUtil.isEmpty(switchVisibleTag) && switchVisibleTag.equals("1")) {
                        switchContainer.setVisibility(View.VISIBLE);
                        switchContainer.setTag("0");
                    }
                }
            }
            // State is updated on the controller and the shelf view, and the views are refreshed,
            // before the animation walks the shelf's children looking for checkboxes.
            this.editMode = editState;
            bookShelfView.setEditMode(editState);
            UIBookShelf shelf = bookShelfView.getShelfView();
            shelf.setEnableEditMode(editState);
            shelf.refreshViews();
            if (editState) {
                playEnterAnimation(shelf);
            }
            else {
                playExitAnimation(shelf);
            }
        }
    }
    
    /**
     * 根据本地和云端书籍的数量决定
     */
    public boolean shouldShowBanner() {
        // Cases traced: no books on either side with the banner disabled gives false. No local
        // books gives true. Both local and cloud books return the saved cloud-selected flag,
        // defaulting to true. Local books only gives false.
        boolean hasLocal = ApplicationInfo.localBookList != null && ApplicationInfo.localBookList.getCount() > 0;
        boolean hasCloud = ApplicationInfo.cloudBookList != null && ApplicationInfo.cloudBookList.getCount() > 0;
        if (!hasLocal && !hasCloud && !ActivityUtil.isBannerEnabled(context)) {
            return false;
        }
        if (!hasLocal) {
            return true;
        }
        if (hasCloud) {
            return AppConfig.isCloudShelfSelected(context, true);
        }
        return false;
    }
    
    @SuppressWarnings("unchecked")
    public void updateRecommendPage() {
        int displayedChild = viewFlipper.getDisplayedChild();
        // Assumes ApplicationInfo.account and ApplicationInfo.recommendList are set; both are
        // dereferenced unconditionally.
        String userId = ApplicationInfo.account.getUserId();
        // The recommend page appears only on the cloud side when there are no cloud books and the
        // recommend list is empty.
        if (displayedChild == 1 && (ApplicationInfo.cloudBookList == null || ApplicationInfo.cloudBookList.getCount() == 0)
                && ApplicationInfo.recommendList.getCount() == 0) {
            if (recommendPage == null) {
                recommendPage = new RecommandBookPage(context);
                // Match-parent width (-1) and wrap-content height (-2). Top padding is 230 dp on
                // screens at least 640 px wide and 205 dp otherwise. loadData runs only at
                // creation; later calls just update the user id.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                recommendPage.setLayoutParams(lp);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        ActivityUtil.getScreenWidth((Activity) context) >= 640 ? 230 : 205, getResources().getDisplayMetrics());
                recommendPage.setPadding(0, height, 0, 0);
                contentLayout.addView(recommendPage);
                recommendPage.loadData();
            }
            recommendPage.setUserId(userId);
            recommendPage.setVisibility(View.VISIBLE);
        }
        else if (recommendPage != null && recommendPage.isShown()) {
            recommendPage.setVisibility(View.GONE);
            
            // After hiding the page, a reload is set up only when online, the page reports it
            // needs reloading for this user, and the recommend list is still empty. A loading
            // indicator is shown, and the listener receives a separate copy of the cloud book
            // list.
            if (ApplicationInfo.isOnline(context) && recommendPage.needsReload(userId) && ApplicationInfo.recommendList.getCount() == 0) {
                LoadingHelper loadingHelper = new LoadingHelper(context, true);
                loadingHelper.show();
                List<FileDocument> bookList = new ArrayList<FileDocument>();
                for (FileDocument b : (List<FileDocument>) ApplicationInfo.cloudBookList.books) {
                    bookList.add(b);
                }
                RecommendBooksListener listener = new RecommendBooksListener(this, bookList, loadingHelper);
                recommendPage.setOnRecommendListener(listener);
            }
        }
    }
    
    public void filterBooks(String i) {
        localShelf.filter(i);
    }
    
    /**
     * True resets the cloud shelf and false resets the local shelf; the other shelf is left
     * untouched.
     */
    public void setCloudShelfMode(boolean hide) {
        if (hide) {
            cloudShelf.reset();
        }
        else {
            localShelf.reset();
        }
    }
    
    /**
     * The local shelf always reloads, and the promo is re-evaluated against its new count. The
     * cloud shelf reloads only when the flag is true.
     */
    public void refreshAll(boolean isReadEnd) {
        localShelf.reload();
        updateRecommendVisibility();
        if (isReadEnd) {
            cloudShelf.reload();
        }
    }
    
    public boolean isEditMode() {
        return this.editMode;
    }
    
    public BookShelfController getCurrentShelf() {
        // Child 0 is local; any other child maps to cloud.
        return (viewFlipper.getDisplayedChild() == 0) ? localShelf : cloudShelf;
    }
    
    /**
     * 设置是否从书架切换到书城
     * 
     * @param isChecked
     */
    public void setSwitchChecked(boolean isChecked) {
        SwitchButton btn = (SwitchButton) findViewById(2131492917);
        // The inverse is stored because an unchecked switch means the cloud side, so passing true
        // requests the cloud side.
        btn.setChecked(!isChecked);
    }
    
    /**
     * 设置是否从书架切换到书城
     * 
     * @param isChecked
     */
    public void setSwitchInitialCheck(boolean isChecked) {
        SwitchButton btn = (SwitchButton) findViewById(2131492917);
        // Inverted for the same reason as setSwitchChecked.
        btn.setInitalCheck(!isChecked);
    }
    
    /**
     * 当前是否显示书城页
     */
    public boolean isShelfShown() {
        // True when the cloud side (child 1) is displayed.
        return viewFlipper.getDisplayedChild() == 1;
    }
    
    public void refreshCloudShelf() {
        // The local shelf is refreshed as well, before the cloud shelf is asked to sync.
        refreshLocalShelf();
        cloudShelf.requestSync();
    }
    
    public void refreshCurrentShelf() {
        getCurrentShelf().notifyDataChanged();
    }
    
    public void refreshBothShelves() {
        localShelf.update();
        cloudShelf.update();
        updateRecommendVisibility();
    }
    
    @Override
    public void dismissPopMenu() {
        popMenuButton.dismiss();
    }
    
    @Override
    public void onPageShown() {
        // The local side refreshes at once; the cloud refresh is posted through handler to run
        // later.
        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                localShelf.refresh();
                break;
            case 1:
                // 延迟0.5秒执行
                handler.postDelayed(new CloudRefreshRunnable(this), 500L);
                break;
            default:
                break;
        }
    }
    
    public void refreshAllShelves() {
        // Both shelves are notified first; the cloud shelf then gets a cloud refresh, and the
        // promo is re-evaluated last.
        localShelf.notifyDataChanged();
        cloudShelf.notifyDataChanged();
        cloudShelf.refreshCloud();
        updateRecommendVisibility();
    }
    
    public BookStoreListener getBookStoreListener() {
        return bookStoreListener;
    }
    
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the local shelf controller receives attach and detach notifications.
        localShelf.onAttached();
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Status is updated on every flip, before either side is shown.
        ApplicationInfo.updateStatus(false, false, context);
        if (!isChecked) {
            switchToStore();
        }
        else {
            switchToShelf();
        }
    }
    
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        localShelf.onDetached();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only real size or position changes schedule LayoutChangedRunnable, 100 ms later on
        // handler.
        if (changed) {
            handler.postDelayed(new LayoutChangedRunnable(this), 100L);
        }
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Rebinds the cover helper every time the window becomes visible, but only when a
            // helper exists.
            if (ApplicationInfo.coverHelper != null) {
                ApplicationInfo.coverHelper.bind(switchContainer, coverView);
            }
        }
    }
    
    public void setGotoBookStoreListener(BookStoreListener listener) {
        this.bookStoreListener = listener;
    }
}
