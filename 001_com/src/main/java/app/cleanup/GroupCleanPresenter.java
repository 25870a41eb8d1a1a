package app.cleanup;

import android.content.Context;

import com.oplus.foundation.model.GroupItem;

import java.util.ArrayList;

import v8.CleanCacheManager;

/**
 * Presenter that keeps one fixed GroupItem per group id and reuses them, so clearing empties their
 * children instead of making new objects.
 */
public class GroupCleanPresenter implements CleanController {
    public CleanCacheManager cacheManager;
    public Context appContext;
    public CleanListener listener;
    public final ArrayList<GroupItem> items = new ArrayList<>();

    /**
     * Groups 1 to 7 pass true as a second argument; groups 8, 9, 10, 11 and 13 use the
     * one-argument constructor. There is no group 12.
     */
    public final GroupItem itemOne = new GroupItem(String.valueOf(1), true);
    public final GroupItem itemTwo = new GroupItem(String.valueOf(2), true);
    public final GroupItem itemThree = new GroupItem(String.valueOf(3), true);
    public final GroupItem itemFour = new GroupItem(String.valueOf(4), true);
    public final GroupItem itemFive = new GroupItem(String.valueOf(5), true);
    public final GroupItem itemSix = new GroupItem(String.valueOf(6), true);
    public final GroupItem itemSeven = new GroupItem(String.valueOf(7), true);
    public final GroupItem itemEight = new GroupItem(String.valueOf(8));
    public final GroupItem itemEleven = new GroupItem(String.valueOf(11));
    public final GroupItem itemNine = new GroupItem(String.valueOf(9));
    public final GroupItem itemTen = new GroupItem(String.valueOf(10));
    public final GroupItem itemThirteen = new GroupItem(String.valueOf(13));

    public GroupCleanPresenter(CleanCacheManager cacheManager) {
        // A null cacheManager throws here, before any field is set.
        this.appContext = cacheManager.getContext();
        this.cacheManager = cacheManager;
    }

    @Override
    public void setListener(CleanListener listener) {
        this.listener = listener;

    }

    @Override
    public void clearCache() {
        // Local groups are emptied before the cache manager clears its own data.
        clearItems();
        cacheManager.clearCache();
    }

    // Resets the group list and every group's children; group 10 is left as it is.
    public final void clearItems() {
        // Only the list is emptied; the group objects stay and can be added again.
        items.clear();

        itemOne.data.clear();
        itemOne.childSize = 0;

        itemTwo.data.clear();
        itemTwo.childSize = 0;

        itemThree.data.clear();
        itemThree.childSize = 0;

        itemFour.data.clear();
        itemFour.childSize = 0;

        itemFive.data.clear();
        itemFive.childSize = 0;

        itemSix.data.clear();
        itemSix.childSize = 0;

        itemSeven.data.clear();
        itemSeven.childSize = 0;

        itemEight.data.clear();
        itemEight.childSize = 0;

        itemNine.data.clear();
        itemNine.childSize = 0;

        itemEleven.data.clear();
        itemEleven.childSize = 0;

        itemThirteen.data.clear();
        itemThirteen.childSize = 0;
    }

    @Override
    public void destroy() {
        clearItems();
        // The cache manager is kept, so clearCache still works after destroy but no listener
        // remains.
        listener = null;
    }
}
