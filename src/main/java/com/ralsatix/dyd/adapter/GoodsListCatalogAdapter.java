/*
 * Drives a two-level expandable category list from one CatalogModelV3. Groups come from its group
 * list. Children are found by scanning the flat child list for entries whose getSjlmxh matches the
 * group's getLmxh, ignoring case. No per-group child list is kept, so getChildrenCount, getChild
 * and the position helpers each rescan the whole child list, and child order within a group
 * follows the flat list. getGroupAndChildPositionByCatalogId maps a category id back to a (group,
 * child) position pair.
 */
package com.ralsatix.dyd.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.CatalogChild;
import com.ralsatix.dyd.applicationclass.CatalogGroup;
import com.ralsatix.dyd.applicationclass.CatalogModelV3;

import java.util.ArrayList;
import java.util.List;

public class GoodsListCatalogAdapter extends BaseExpandableListAdapter {
    private static final String TAG = GoodsListCatalogAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference and read on every call, so later changes to the model show once the list
     * is notified.
     */
    private CatalogModelV3 mData;


    public GoodsListCatalogAdapter(Context context, CatalogModelV3 data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData.getCatalogGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CatalogGroup> catalogGroups = mData.getCatalogGroups();
        CatalogGroup catalogGroup = catalogGroups.get(groupPosition);

        // Counts on every call with the same case-insensitive filter that getChild uses. Example:
        // with children whose parent ids are A, a and B, group A has 2 children. A count of 0
        // makes getGroupView use the checked-flag styling.
        int size = 0;
        List<CatalogChild> catalogChildren = mData.getCatalogChildren();
        for (CatalogChild child : catalogChildren) {
            if (child.getSjlmxh().equalsIgnoreCase(catalogGroup.getLmxh())) {
                size++;
            }
        }
        return size;
    }

    @Override
    public CatalogGroup getGroup(int groupPosition) {
        return mData.getCatalogGroups().get(groupPosition);
    }

    @Override
    public CatalogChild getChild(int groupPosition, int childPosition) {
        String lmxh = getGroup(groupPosition).getLmxh();
        // Rebuilds the matching children on each call, so childPosition indexes the same filtered
        // order as getChildrenCount. A position at or past that count throws
        // IndexOutOfBoundsException.
        List<CatalogChild> children = new ArrayList<CatalogChild>();
        for (CatalogChild child : mData.getCatalogChildren()) {
            if (lmxh.equalsIgnoreCase(child.getSjlmxh())) {
                children.add(child);
            }
        }
        return children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only together with the group
        // position.
        return childPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_shop_goods_list_catalog_parent, parent, false);
            GroupHolder holder = new GroupHolder();
            holder.mmIvGroupIndicator = (ImageView) convertView
                    .findViewById(R.id.iv_item_shop_goods_catalog_group_indicator);
            holder.mmTvCatalogGroupName = (TextView) convertView
                    .findViewById(R.id.tv_shop_goods_list_item_catalog_name);
            holder.mmIvPromotion = (ImageView) convertView
                    .findViewById(R.id.iv_item_shop_catalog_group_promotion);
            convertView.setTag(holder);
        }
        GroupHolder holder = (GroupHolder) convertView.getTag();

        // 判断 groupPosition 下  有无子分类,如果无 直接开始显示为 选中状态(由之前展开时决定去)
        if (0 == getChildrenCount(groupPosition)) {
            holder.mmIvGroupIndicator.setVisibility(View.INVISIBLE);
            if (getGroup(groupPosition).isChecked()) {
                convertView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.shop_goods_catalog_bg_expanded));
                holder.mmTvCatalogGroupName.setSelected(true);
            } else {
                convertView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.shop_goods_catalog_bg_collapsed));
                holder.mmTvCatalogGroupName.setSelected(false);
            }
        } else {
            // Expandable groups follow the list's own expansion state, and the indicator shows
            // only while the group is expanded.
            if (isExpanded) {
                convertView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.shop_goods_catalog_bg_expanded));
                holder.mmTvCatalogGroupName.setSelected(true);
                holder.mmIvGroupIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.mmIvGroupIndicator.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.shop_goods_catalog_bg_collapsed));
                holder.mmTvCatalogGroupName.setSelected(false);
            }
        }

        CatalogGroup it = getGroup(groupPosition);
        holder.mmTvCatalogGroupName.setText(it.getLmmc());

        //设置促销分类显示
        holder.mmIvPromotion.setVisibility(it.getIshdlm() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_shop_goods_list_catalog_son, parent, false);

            ChildHolder holder = new ChildHolder();
            holder.mmIvFirstTip = (ImageView) convertView
                    .findViewById(R.id.iv_item_shop_good_catalog_child_first);
            holder.mmTvChildCatalogName = (TextView) convertView
                    .findViewById(R.id.tv_shop_goods_list_item_child_catalog_name);
            holder.mmFootDivider = convertView
                    .findViewById(R.id.divider_shop_catalog_child_footer);
            convertView.setTag(holder);
        }
        ChildHolder holder = (ChildHolder) convertView.getTag();

        // Only the first child in each group shows the leading tip. The others use INVISIBLE so
        // their text lines up with the first.
        if (childPosition == 0) {
            holder.mmIvFirstTip.setVisibility(View.VISIBLE);
        } else {
            holder.mmIvFirstTip.setVisibility(View.INVISIBLE);
        }
        CatalogChild it = getChild(groupPosition, childPosition);
        holder.mmTvChildCatalogName.setText(it.getLmmc());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ChildHolder {
        public ImageView mmIvFirstTip;

        public TextView mmTvChildCatalogName;

        public View mmFootDivider;
    }

    private static class GroupHolder {
        public ImageView mmIvGroupIndicator;

        public TextView mmTvCatalogGroupName;

        public ImageView mmIvPromotion;
    }


    /**
     * 通过 categoryId 获取到在List 中的position (packedPos);
     *
     * @param categoryId 分类ID
     * @return 该分类在List中的位置
     */
    public Pair<Integer, Integer> getGroupAndChildPositionByCatalogId(String categoryId) {

        // A group match takes priority: if categoryId is a group id, the result is (groupIndex,
        // -1), where -1 means no child. Otherwise the id is looked up among the children. Example:
        // groups [A, B] and children [x under B, y under B] give (0, -1) for A and (1, 1) for y.
        int groupPosition = getDirectGroupIndexByCatalogId(categoryId);

        int childPosition = -1;
        Pair<Integer, Integer> res;
        if (groupPosition != -1) {
            res = new Pair<Integer, Integer>(groupPosition, childPosition);
        } else {
            // If the id matches neither a group nor a child whose parent is a known group,
            // groupPosition is -1 and the child lookup returns 0, so the pair is (-1, 0).
            groupPosition = getGroupIndexByCatalogId(categoryId);
            childPosition = getChildPositionByCatalogId(groupPosition, categoryId);
            res = new Pair<Integer, Integer>(groupPosition, childPosition);
        }
        return res;
    }

    /**
     * 判断是否是 组分类
     *
     * @param categoryId 分类ID
     * @return -1 为 非组分类
     */
    private int getDirectGroupIndexByCatalogId(String categoryId) {
        // The first group whose id matches, ignoring case, wins; -1 means no group has this id.
        int index = -1;
        int size = mData.getCatalogGroups().size();
        for (int i = 0; i < size; i++) {
            CatalogGroup it = mData.getCatalogGroups().get(i);
            if (it.getLmxh().equalsIgnoreCase(categoryId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 通过组 和 子分类的ID 获取到 childPosition
     *
     * @param groupPosi  组分类的 position
     * @param categoryId 子分类 的ID
     * @return 该分类ID，在该组中的 childPosition
     */
    private int getChildPositionByCatalogId(int groupPosi, String categoryId) {
        // Counts the group's earlier children until the id matches, so the result follows
        // getChild's order. If the id is not in the group, the loop runs to the end and the result
        // equals the group's child count. An out-of-range group position or a null group id gives
        // 0.
        int childPosi = 0;
        if (groupPosi >= 0 && groupPosi < mData.getCatalogGroups().size()) {
            CatalogGroup g = mData.getCatalogGroups().get(groupPosi);
            String groupCatalogId = g.getLmxh();
            if (groupCatalogId != null) {
                for (int i = 0, size = mData.getCatalogChildren().size(); i < size; i++) {
                    CatalogChild c = mData.getCatalogChildren().get(i);
                    // Parent ids and child ids are compared case-insensitively, as getChild
                    // and getChildrenCount do.
                    if (c.getSjlmxh().equalsIgnoreCase(groupCatalogId)) {
                        if (c.getLmxh().equalsIgnoreCase(categoryId)) {
                            break;
                        } else {
                            childPosi++;
                        }
                    }
                }
            }
        }
        return childPosi;
    }

    /**
     * 通过分类Id 获取该分类的上级ID，并从所有分类中获取 上级ID所在的 groupPosition
     *
     * @param categoryId 分类的ID
     * @return 上级所在的 groupPosition
     */
    private int getGroupIndexByCatalogId(String categoryId) {
        int res = -1;
        String pCatalogId = null;
        //首先通过 CategoryId 获到 parentCatalogId;
        for (int i = 0, size = mData.getCatalogChildren().size(); i < size; i++) {
            CatalogChild it = mData.getCatalogChildren().get(i);
            // The child id must equal categoryId exactly, case included, and only the first such
            // child's parent id is used.
            if (it.getLmxh().equals(categoryId)) {
                pCatalogId = it.getSjlmxh();
                break;
            }
        }
        //再从父ID 所在的 groupIndex;
        if (pCatalogId != null) {
            for (int i = 0, size = mData.getCatalogGroups().size(); i < size; i++) {
                CatalogGroup g = mData.getCatalogGroups().get(i);
                if (g.getLmxh().equalsIgnoreCase(pCatalogId)) {
                    res = i;
                    break;
                }
            }
        }
        return res;
    }
}
