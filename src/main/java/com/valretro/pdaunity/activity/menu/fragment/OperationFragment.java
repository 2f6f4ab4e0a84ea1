/*
 * Shows the operation tab: one titled grid section per first-level menu category, each listing its
 * second-level menus four to a row, and a tap opens the chosen menu. No sections are built when
 * the view is created. They appear only when refreshMenuData reads the application's category
 * tree, and an empty tree shows the empty-state text instead.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuBaseFragment;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.menu.adapter.OperationCategoryRecyclerAdapter;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.utils.sort.CategorySSOComparator;
import com.valretro.pdaunity.utils.sort.MenuSSOComparator;
import com.valretro.pdaunity.view.EnlargedRecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * 主页 操作
 */
public class OperationFragment extends MenuBaseFragment {
    /**
     * Found in initView; it holds one header-plus-grid view per category.
     */
    LinearLayout mOperationLayout;//功能布局
    /**
     * Visible only when the category tree is null or empty.
     */
    TextView mEmptyTv;//空视图
    // The category header and its list in activity_operation, set by OperationFragment_ViewBinding.
    LinearLayout mCategory;
    EnlargedRecyclerView mRecyclerView;
    //每行的列数
    private int mColumns = 4;
    private boolean isShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned without lookups; its fields are bound in onViewCreated through
        // initView.
        View view = inflater.inflate(R.layout.activity_operation, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        customTitle("操作");
        mEmptyTv = view.findViewById(R.id.activity_operation_empty_tv);
        mOperationLayout = view.findViewById(R.id.activity_activity_operation_layout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each call replaces the earlier sections with one section per category. It needs the view
     * to exist, since it uses mEmptyTv and mOperationLayout.
     */
    public void refreshMenuData() {
        //初始化操作
        List<MenuCategorySSO> mMenu = PdaApplication.getInstance().getMenuCategory();
        // With no categories, the empty text shows and the layout is hidden. Sections from an
        // earlier call stay inside the hidden layout.
        if (mMenu == null || mMenu.isEmpty()) {
            mEmptyTv.setVisibility(View.VISIBLE);
            mOperationLayout.setVisibility(View.GONE);
            return;
        }

        mEmptyTv.setVisibility(View.GONE);
        mOperationLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated refreshes from stacking duplicate sections.
        mOperationLayout.removeAllViews();
        //对一级菜单进行顺序排序
        Collections.sort(mMenu, new CategorySSOComparator());
        for (MenuCategorySSO mMenuCategorySSO : mMenu) {
            View operationCategoryView = getLayoutInflater().inflate(R.layout.item_category, null);
            //设置一级菜单名称
            TextView textView = operationCategoryView.findViewById(R.id.category_text);
            textView.setText(mMenuCategorySSO.getCategoryName());
            // The header is added before the children check, so a category with no menus still
            // shows its name over an empty grid.
            mOperationLayout.addView(operationCategoryView);

            RecyclerView recyclerView = operationCategoryView.findViewById(R.id.item_category_recycler);
            recyclerView.setBackgroundResource(R.drawable.bg_style_white);
            recyclerView.setNestedScrollingEnabled(false);

            List<PlatformMenuSSO> appMenuList = mMenuCategorySSO.getChilePlatformMenuList();
            if (appMenuList == null || appMenuList.isEmpty()) {
                continue;
            }
            //对二级菜单进行顺序排序
            Collections.sort(appMenuList, new MenuSSOComparator());

            OperationCategoryRecyclerAdapter operationCategoryRecyclerAdapter = new OperationCategoryRecyclerAdapter(appMenuList, new OnItemClickListener() {
                @Override
                public void onClick(int position, View view) {
                    // Reads from the sorted appMenuList captured for this category, the same list
                    // the adapter shows, so a position maps to the tapped tile.
                    PlatformMenuSSO mProcessLandModel = appMenuList.get(position);
                    startIntent(mProcessLandModel);
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });
            // Each section gets its own grid of mColumns (four) columns.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mColumns));
            recyclerView.setAdapter(operationCategoryRecyclerAdapter);
        }
    }
}
