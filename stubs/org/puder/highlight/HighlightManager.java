// Stand-in for the Highlight first-run feature tour (org.puder.highlight.HighlightManager). Each
// item added (a view or a menu item of the activity, with a title and a description) is shown
// once per install as a plain AlertDialog, one after another, once the activity's window is up.
// Shown items are remembered in the SharedPreferences file "highlight" under "shown_<id name>".
// An item whose view or menu item cannot be found is skipped.
package org.puder.highlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

public class HighlightManager {

    static final String PREFS = "highlight";

    private final Activity activity;
    private final List<Item> queue = new ArrayList<>();
    private boolean scheduled;
    private boolean showing;

    public HighlightManager(Activity activity) {
        this.activity = activity;
    }

    /** Adds a view of the activity to the tour. */
    public Item addView(int viewId) {
        return add(new Item(viewId, false, null));
    }

    /** Adds a menu item to the tour. */
    public Item addMenuItem(Menu menu, int menuItemId) {
        return add(new Item(menuItemId, true, menu));
    }

    private Item add(Item item) {
        queue.add(item);
        if (!scheduled && !showing) {
            scheduled = true;
            // Runs after the caller has set the title and description, once the window is up.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    scheduled = false;
                    showNext();
                }
            });
        }
        return item;
    }

    private void showNext() {
        while (!queue.isEmpty()) {
            Item item = queue.remove(0);
            if (activity.isFinishing() || !item.isPresent(activity)) {
                continue;
            }
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "shown_" + item.idName(activity.getResources());
            if (prefs.getBoolean(key, false)) {
                continue;
            }
            prefs.edit().putBoolean(key, true).apply();
            showing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (item.titleId != 0) {
                builder.setTitle(item.titleId);
            }
            if (item.descriptionId != 0) {
                builder.setMessage(item.descriptionId);
            }
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showing = false;
                    showNext();
                }
            });
            builder.show();
            return;
        }
    }

    /** One stop of the tour. */
    public static class Item {
        private final int id;
        private final boolean inMenu;
        private final Menu menu;
        private int titleId;
        private int descriptionId;

        Item(int id, boolean inMenu, Menu menu) {
            this.id = id;
            this.inMenu = inMenu;
            this.menu = menu;
        }

        public Item setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Item setDescriptionId(int descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        boolean isPresent(Activity activity) {
            if (inMenu) {
                return menu != null && menu.findItem(id) != null;
            }
            return activity.findViewById(id) != null;
        }

        String idName(Resources resources) {
            try {
                return resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                return String.valueOf(id);
            }
        }
    }
}
