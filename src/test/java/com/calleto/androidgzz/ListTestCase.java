package com.calleto.androidgzz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the list screens: rows laid out as shown, popup lists, the next screen. */
abstract class ListTestCase extends AppTestCase {

    /** Lays the list out tall enough for all its rows and returns the row at pos. */
    static View row(ListView lv, int pos) {
        lv.forceLayout();
        lv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 20000);
        return lv.getChildAt(pos);
    }

    /** The texts the rows show; empty while the list is between a clear and its new rows. */
    static List<String> texts(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        try {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View r = row(lv, i);
                if (r == null) return new ArrayList<>();
                l.add(((TextView) r.findViewById(id)).getText().toString());
            }
        } catch (IllegalStateException e) { // rows changed before the list heard of it
            l.clear();
        }
        return l;
    }

    static void waitRows(ListView lv, int n) {
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == n);
    }

    /** Taps the row showing text (in view textId) in the latest popup's list. */
    static void pick(int listId, int textId, String text) {
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
        int i = texts(lv, textId).indexOf(text);
        lv.performItemClick(row(lv, i), i, i);
        waitFor(() -> true);
    }

    static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
