// Stand-in for the vendor UI library's COUIExpandableRecyclerView (com.garberex.appcompat): a
// RecyclerView that shows groups, each of which a tap expands to show its children.
package com.garberex.appcompat.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Expandable list: give it an {@link Adapter}; group rows toggle their children when tapped.
 */
public class COUIExpandableRecyclerView extends COUIRecyclerView {

    public COUIExpandableRecyclerView(Context context) {
        super(context);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : adapter.mFlatAdapter);
    }

    /**
     * Groups and their children; the list shows each group row followed, while the group is
     * expanded, by its child rows.
     */
    public abstract static class Adapter {

        private static final int VIEW_TYPE_GROUP = 0;
        private static final int VIEW_TYPE_CHILD = 1;

        private final Set<Integer> mExpandedGroups = new HashSet<>();
        final FlatAdapter mFlatAdapter = new FlatAdapter();

        public abstract int getGroupCount();

        public abstract int getChildrenCount(int groupPosition);

        public abstract Object getGroup(int groupPosition);

        public abstract Object getChild(int groupPosition, int childPosition);

        public abstract long getGroupId(int groupPosition);

        public abstract long getChildId(int groupPosition, int childPosition);

        public abstract RecyclerView.ViewHolder onCreateGroupView(ViewGroup parent, int viewType);

        public abstract RecyclerView.ViewHolder onCreateChildView(ViewGroup parent, int viewType);

        public abstract void onBindGroupView(int groupPosition, boolean isExpanded,
                RecyclerView.ViewHolder holder);

        public abstract void onBindChildView(int groupPosition, int childPosition,
                boolean isLastChild, RecyclerView.ViewHolder holder);

        /**
         * Called when a row's view is recycled, so it can be put back to its plain look.
         */
        public void onRestoreView(RecyclerView.ViewHolder holder, int flatListPos) {
        }

        public void notifyDataSetChanged() {
            mFlatAdapter.notifyDataSetChanged();
        }

        private boolean isGroupExpanded(int groupPosition) {
            return mExpandedGroups.contains(groupPosition);
        }

        /**
         * Expands a collapsed group or collapses an expanded one.
         */
        private void toggleGroup(int groupPosition) {
            if (!mExpandedGroups.remove(groupPosition)) {
                mExpandedGroups.add(groupPosition);
            }
            mFlatAdapter.notifyDataSetChanged();
        }

        /**
         * Group and child index of a list row; child is -1 for a group row, group is -1 when the
         * row does not exist.
         */
        private int[] unflatten(int flatPos) {
            int pos = flatPos;
            for (int g = 0; g < getGroupCount(); g++) {
                if (pos == 0) {
                    return new int[]{g, -1};
                }
                pos--;
                int children = isGroupExpanded(g) ? getChildrenCount(g) : 0;
                if (pos < children) {
                    return new int[]{g, pos};
                }
                pos -= children;
            }
            return new int[]{-1, -1};
        }

        /** The RecyclerView adapter that lays the groups and open children out as one list. */
        final class FlatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public int getItemCount() {
                int count = 0;
                for (int g = 0; g < getGroupCount(); g++) {
                    count += 1 + (isGroupExpanded(g) ? getChildrenCount(g) : 0);
                }
                return count;
            }

            @Override
            public int getItemViewType(int position) {
                return unflatten(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return viewType == VIEW_TYPE_GROUP
                        ? onCreateGroupView(parent, viewType) : onCreateChildView(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                int[] pos = unflatten(position);
                final int group = pos[0];
                if (pos[1] < 0) {
                    onBindGroupView(group, isGroupExpanded(group), holder);
                    holder.itemView.setOnClickListener(v -> toggleGroup(group));
                } else {
                    onBindChildView(group, pos[1], pos[1] == getChildrenCount(group) - 1, holder);
                }
            }

            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                onRestoreView(holder, holder.getLayoutPosition());
            }
        }
    }
}
