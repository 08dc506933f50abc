package com.torsaza.framework.hd.os.android.ui.uicontrols.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;

import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.OnItemClickListener2;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIBookShelfTest {

    @Test
    public void booksFillThreeColumnsUnderTheHeaderAndATapGivesTheBookPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIBookShelf shelf = new UIBookShelf(activity);
        ItemList books = new ItemList();
        for (int i = 0; i < 4; i++)
            books.add(new BookItem(new ColorDrawable(0xFF336699), "书" + i, null, null, false, 0, null));
        shelf.setShelfData(books);
        final int[] tapped = { -1 };
        shelf.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(StaggeredGridView grid, View view, int position, long id) {
                tapped[0] = position;
            }
        });
        shelf.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        shelf.layout(0, 0, 600, 1000);

        View b0 = shelf.findViewById(1000), b1 = shelf.findViewById(1001), b2 = shelf.findViewById(1002), b3 = shelf.findViewById(1003);
        assertTrue(b0.getTop() > 0);
        assertEquals(b0.getTop(), b2.getTop());
        assertTrue(b0.getLeft() < b1.getLeft() && b1.getLeft() < b2.getLeft());
        assertEquals(b0.getLeft(), b3.getLeft());
        assertEquals(b0.getBottom(), b3.getTop());
        b2.performClick();
        assertEquals(2, tapped[0]);
    }
}
