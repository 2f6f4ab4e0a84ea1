/*
 * Builds the often-used tab as two grid sections stacked in mContentLay: a favourites grid and a
 * fixed query grid of three entries. Favourites change in two ways. A long press on an entry drops
 * it. A tap on an empty slot opens a checklist of every second-level menu. Both paths turn the
 * chosen favourites into MenuItemModel objects and post them through uploadMenuChangeFavourite. A
 * successful reply goes to refreshOftenUseShortData, which rebuilds mOftenUseList by matching the
 * returned ids against the application's category tree, hands the list to the favourites adapter
 * and stores the tree as JSON.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuBaseFragment;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.OnDialogTwoClickListener;
import com.valretro.pdaunity.activity.menu.OnItemClickListener;
import com.valretro.pdaunity.activity.menu.adapter.DialogMenuFavouriteAdapter;
import com.valretro.pdaunity.activity.menu.adapter.OftenUseMenuGridRecyclerAdapter;
import com.valretro.pdaunity.activity.menu.adapter.OftenUseMenuRecyclerListAdapter;
import com.valretro.pdaunity.activity.menu.adapter.OftenUserMenuFavoritesAdapter;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.menu.MenuItemModel;
import com.valretro.pdaunity.model.menu.PdaMenu;
import com.valretro.pdaunity.model.menu.PlatformMenuSSO;
import com.valretro.pdaunity.model.menu.ScheduleMessage;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.sort.CategorySSOComparator;
import com.valretro.pdaunity.utils.sort.MenuSSOComparator;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主页 常用
 */
public class OftenUseFragment extends MenuBaseFragment {
    /**
     * Set in initView, which runs from onCreateView, so it exists before onViewCreated adds the
     * sections to it.
     */
    LinearLayout mContentLay;//recyclerView布局
    //每行的列数
    private int mColumns = 4;
    //常用事项
    private OftenUserMenuFavoritesAdapter menuFavoritesAdapter;
    private List<ScheduleMessage> mScheduleMessageList;//通知消息
    private OftenUseMenuRecyclerListAdapter mMessageAdapter;//通知的adapter
    /**
     * The current favourites in the order the server returned them. It is created in
     * initOftenUseShortMenu, and refreshOftenUseShortData relies on that having run, because it
     * calls clear() on this list.
     */
    private List<PlatformMenuSSO> mOftenUseList;
    /**
     * Holds the open favourites dialog and is reset to null whenever either of its buttons closes
     * it.
     */
    private CustomCargoDialog mMenuFavouriteDialog;

    /**
     * Follows setUserVisibleHint. It is also forced to false while the remove-confirmation dialog
     * is up and set back to true by either of that dialog's buttons.
     */
    private boolean isShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_often_use, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customTitle(getResources().getString(R.string.menu_tab_often_use));
        // The favourites section is added before the query section, so it sits above it in
        // mContentLay.
        initOftenUseShortMenu();
        initQueryMenu();
    }

    private void initView(View view) {
        mContentLay = view.findViewById(R.id.activity_often_use_content);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShow = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("OftenUseFragment onResume " + isShow);
    }

    /**
     * 常用事项显示
     */
    private void initOftenUseShortMenu() {
        // Always a fresh empty list here; it is filled only later, by refreshOftenUseShortData.
        mOftenUseList = new ArrayList<>();

        //初始化常用事项
        View oftenToolsView = getLayoutInflater().inflate(R.layout.item_category, null);
        //设置一级菜单名称
        TextView textView = oftenToolsView.findViewById(R.id.category_text);
        textView.setText("常用事项");
        // The header view is added before its RecyclerView is configured; the grid is found inside
        // this inflated view.
        mContentLay.addView(oftenToolsView);

        RecyclerView recyclerView = oftenToolsView.findViewById(R.id.item_category_recycler);
        recyclerView.setBackgroundResource(R.drawable.bg_style_white);
        recyclerView.setNestedScrollingEnabled(false);
        menuFavoritesAdapter = new OftenUserMenuFavoritesAdapter(true, 8);
        // The value of mColumns gives four tiles per row, so eight favourites fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mColumns));
        recyclerView.setAdapter(menuFavoritesAdapter);
        menuFavoritesAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                PlatformMenuSSO itemModel = menuFavoritesAdapter.getItem(position);
                if (itemModel == null) {
                    //空白项点击打开常用菜单设置
                    createFavouriteDialog();
                } else {
                    startIntent(itemModel);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                //长按删除
                PlatformMenuSSO itemModel = menuFavoritesAdapter.getItem(position);
                if (itemModel != null) {
                    // Marks the tab as not shown while the confirmation dialog covers it.
                    isShow = false;
                    CustomDialog.showDialogDiyTwoMessage(String.format("确认取消 %s 功能常用菜单设置？", itemModel.getMenuName()), "确定", "取消", getActivity(), new OnDialogTwoClickListener() {
                        @Override
                        public void dialogConfirmClick() {
                            isShow = true;
                            // The item is removed locally before the upload, so the request lists
                            // only the favourites that remain.
                            mOftenUseList.remove(itemModel);
                            itemModel.setFavourite(false);

                            // Each remaining favourite becomes a model whose id and menuId both
                            // hold its numeric id as a string, e.g. id 12 gives "12" in both
                            // fields, with favourite set to true.
                            List<MenuItemModel> menuItemModelList = new ArrayList<>();
                            for (PlatformMenuSSO platformMenuSSO : mOftenUseList) {
                                MenuItemModel menuItemModel = new MenuItemModel();
                                String menuId = String.valueOf(platformMenuSSO.getId());
                                menuItemModel.setId(menuId);
                                menuItemModel.setMenuId(menuId);
                                menuItemModel.setFavourite(true);
                                menuItemModel.setName(platformMenuSSO.getMenuName());
                                menuItemModelList.add(menuItemModel);
                            }
                            uploadMenuChangeFavourite(menuItemModelList);
                        }

                        @Override
                        public void dialogCancelClick() {
                            isShow = true;
                        }
                    });
                }
            }
        });
    }

    private void createFavouriteDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_menu_favourite, null);
        ListView listView = view.findViewById(R.id.dialog_menu_favourite_list_view);
        TextView cancelTv = view.findViewById(R.id.dialog_menu_favourite_cancel_tv);
        TextView confirmTv = view.findViewById(R.id.dialog_menu_favourite_confirm_tv);

        // Collects every second-level menu into one flat list: categories in CategorySSOComparator
        // order, and within each category the menus in MenuSSOComparator order.
        List<PlatformMenuSSO> menuItemModelList = new ArrayList<>();

        List<MenuCategorySSO> mMenu = PdaApplication.getInstance().getMenuCategory();
        // Without a loaded category tree the tap does nothing and no dialog opens.
        if (mMenu == null || mMenu.isEmpty()) {
            return;
        }

        //对一级菜单进行顺序排序
        Collections.sort(mMenu, new CategorySSOComparator());
        for (MenuCategorySSO mMenuCategorySSO : mMenu) {
            List<PlatformMenuSSO> platformMenuList = mMenuCategorySSO.getChilePlatformMenuList();
            // Categories with no children add nothing to the checklist.
            if (platformMenuList == null || platformMenuList.isEmpty()) {
                continue;
            }
            //对二级菜单进行顺序排序
            Collections.sort(platformMenuList, new MenuSSOComparator());
            menuItemModelList.addAll(platformMenuList);
        }

        // Seeds each checkbox from the current favourite flag, so the dialog opens with today's
        // favourites already ticked.
        for (PlatformMenuSSO mMenuItemModel : menuItemModelList) {
            mMenuItemModel.setSelect(mMenuItemModel.isFavourite());
        }

        DialogMenuFavouriteAdapter mDialogMenuFavouriteAdapter = new DialogMenuFavouriteAdapter(getActivity(), menuItemModelList);
        listView.setAdapter(mDialogMenuFavouriteAdapter);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog is 90% of the screen wide and 80% high, truncated by the int cast; e.g. a
        // 1080x1920 screen gives 972x1536.
        mMenuFavouriteDialog = new CustomCargoDialog(getActivity(), (int) (displayMetrics.widthPixels * 0.9), (int) (displayMetrics.heightPixels * 0.8), view, R.style.DialogTheme, 1);
        // Back and outside taps are ignored, so only the two buttons can close the dialog.
        mMenuFavouriteDialog.setCancelable(false);
        mMenuFavouriteDialog.show();
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenuFavouriteDialog.dismiss();
                mMenuFavouriteDialog = null;
                // Cancel clears only the select flags. Favourite flags are untouched, and the next
                // open re-seeds select from them.
                for (PlatformMenuSSO menuItemModel : menuItemModelList) {
                    menuItemModel.setSelect(false);
                }
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MenuItemModel> uploadList = new ArrayList<>();
                // Reads the adapter's list, whose select flags record what the user ticked in the
                // dialog.
                List<PlatformMenuSSO> platformMenuList = mDialogMenuFavouriteAdapter.getPlatformMenuList();

                int num = 0;
                // Copies each menu's select flag into its favourite flag, and queues every
                // favourite for upload using the same id format as the long-press path.
                for (PlatformMenuSSO menu : platformMenuList) {
                    if (menu.isSelect()) {
                        menu.setFavourite(true);
                    } else {
                        menu.setFavourite(false);
                    }

                    if (menu.isFavourite()) {
                        num++;
                        MenuItemModel menuItemModel = new MenuItemModel();
                        String menuId = String.valueOf(menu.getId());
                        menuItemModel.setId(menuId);
                        menuItemModel.setMenuId(menuId);
                        menuItemModel.setFavourite(true);
                        uploadList.add(menuItemModel);
                    }
                }

                // More than eight ticked menus, e.g. nine, shows an error and returns while the
                // dialog is still open, so the user can untick some.
                if (num > 8) {
                    soundToastError("设置常用菜单最多不能超过8个");
                    return;
                }
                mMenuFavouriteDialog.dismiss();
                mMenuFavouriteDialog = null;

                // The no-change message appears only when the menu list is empty. With all boxes
                // unticked, an empty uploadList is still sent.
                if (platformMenuList.size() == 0) {
                    soundToastError("常用菜单暂无改变");
                    return;
                }
                uploadMenuChangeFavourite(uploadList);
            }
        });
    }


    /**
     * 菜单收藏修改上传接口
     *
     * @param menuItemModelList 待上传列表
     */
    private void uploadMenuChangeFavourite(List<MenuItemModel> menuItemModelList) {
        // The progress dialog is shown before serialization, so the catch below has an open dialog
        // to hide.
        String json;
        try {
            ((MenuFragmentActivity) getActivity()).showProgressDialog("数据上传");
            json = JsonUtils.toJson(menuItemModelList);
        } catch (Exception e) {
            Log.e(String.format("OftenUseFragment 设置菜单收藏 数据请求，参数异常:%s", e.toString()));
            soundToastError("请求数据异常，请重试");
            ((MenuFragmentActivity) getActivity()).hideProgressDialog();
            return;
        }

        // An empty serialization result is reported to the user and no request is made.
        if (TextUtils.isEmpty(json)) {
            soundToastError("请求数据异常，请重试");
            return;
        }

        // Posts the JSON array to Common.uploadMenuList. The result arrives only through these
        // callbacks.
        OkHttpUtils.getInstance().doPostZtoForJson(getActivity(), Common.uploadMenuList, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException busErro) {
                ((MenuFragmentActivity) getActivity()).hideProgressDialog();
                Log.e(String.format("OftenUseFragment 设置菜单收藏 数据请求，参数异常:%s", busErro.toString()));
                // Shows the message carried by the BusinessException.
                soundToastError(busErro.getErrMsg());
            }

            @Override
            public void onResponse(String resDta) {
                try {
                    // The reply is parsed as ResponseBaseEntity<PdaMenu>, with dates read in the
                    // "yyyy-MM-dd HH:mm" pattern.
                    ResponseBaseEntity<PdaMenu> responseBaseEntity = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm")
                            .create().fromJson(resDta, new TypeToken<ResponseBaseEntity<PdaMenu>>() {
                            }.getType());

                    if (responseBaseEntity.isSuccess()) {
                        PdaMenu pdaMenu = responseBaseEntity.getResult();
                        // A success without a result passes null, and refreshOftenUseShortData
                        // then leaves no menu marked as a favourite.
                        if (pdaMenu == null) {
                            refreshOftenUseShortData(null);
                        } else {
                            refreshOftenUseShortData(pdaMenu.getMenus());
                        }
                    } else {
                        Log.e("OftenUseFragment 设置菜单收藏失败:" + resDta);
                        String errMsg = responseBaseEntity.getMsg();
                        // Falls back to the raw response body when the server gives no message.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = resDta;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception e) {
                    // Only logged. This also catches errors thrown by refreshOftenUseShortData,
                    // and the finally block still hides the progress dialog.
                    Log.e(String.format("OftenUseFragment 设置菜单收藏 数据解析失败:%s", e.toString()));
                } finally {
                    ((MenuFragmentActivity) getActivity()).hideProgressDialog();
                }
            }
        });
    }

    /**
     * 初始化查询统计菜单
     */
    private void initQueryMenu() {
        // The three fixed entries carry only a name, and the click handler opens them through
        // startIntent(String) by that name.
        List<MenuItemModel> queryList = new ArrayList<>();

        //查询统计菜单项
        MenuItemModel oftenUseMenu1 = new MenuItemModel();
        oftenUseMenu1.setName("快件查询");
        queryList.add(oftenUseMenu1);

        MenuItemModel oftenUseMenu2 = new MenuItemModel();
        oftenUseMenu2.setName("扫描查询");
        queryList.add(oftenUseMenu2);

        MenuItemModel oftenUseMenu3 = new MenuItemModel();
        oftenUseMenu3.setName("综合查询");
        queryList.add(oftenUseMenu3);

        View queryView = getLayoutInflater().inflate(R.layout.item_category, null);
        //设置一级菜单名称
        TextView textView = queryView.findViewById(R.id.category_text);
        textView.setText("查询统计");
        mContentLay.addView(queryView);

        RecyclerView recyclerView = queryView.findViewById(R.id.item_category_recycler);
        recyclerView.setBackgroundResource(R.drawable.bg_style_white);
        recyclerView.setNestedScrollingEnabled(false);
        OftenUseMenuGridRecyclerAdapter recyclerAdapter = new OftenUseMenuGridRecyclerAdapter(false, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mColumns));
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setMenuEntrances(queryList);
        recyclerAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, View view) {
                // The adapter's getItem result is cast to MenuItemModel, the type placed in it by
                // setMenuEntrances.
                MenuItemModel mProcessLandModel = (MenuItemModel) recyclerAdapter.getItem(position);
                if (mProcessLandModel != null) {
                    startIntent(mProcessLandModel.getName());
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * 数据刷新
     */
    public void refreshOftenUseShortData(List<MenuItemModel> menuItemModelList) {
        // Rebuilds the favourites from scratch. It clears the list, resets every menu's select and
        // favourite flags, indexes the menus by id, and then marks each id in the reply. E.g.
        // reply ids "5","3" give mOftenUseList = [menu 5, menu 3] in reply order.
        mOftenUseList.clear();
        List<MenuCategorySSO> mMenu = PdaApplication.getInstance().getMenuCategory();
        if (mMenu == null || mMenu.isEmpty()) {
            return;
        }

        // If two categories hold the same id, the later one overwrites the earlier one in this
        // index.
        SparseArray<PlatformMenuSSO> sparseArray = new SparseArray<>();
        //先保存所有菜单
        for (MenuCategorySSO mMenuCategorySSO : mMenu) {
            List<PlatformMenuSSO> platformMenuList = mMenuCategorySSO.getChilePlatformMenuList();
            if (platformMenuList == null || platformMenuList.isEmpty()) {
                continue;
            }

            for (PlatformMenuSSO platformMenuSSO : platformMenuList) {
                platformMenuSSO.setSelect(false);
                platformMenuSSO.setFavourite(false);
                sparseArray.put(platformMenuSSO.getId(), platformMenuSSO);
            }
        }

        if (menuItemModelList != null && !menuItemModelList.isEmpty()) {
            for (MenuItemModel menuItemModel : menuItemModelList) {
                String id = menuItemModel.getId();
                // Empty ids are skipped. A non-numeric id makes Integer.parseInt throw
                // NumberFormatException, which onResponse's catch logs when the call comes from
                // there.
                if (!TextUtils.isEmpty(id)) {
                    PlatformMenuSSO platformMenuSSO = sparseArray.get(Integer.parseInt(id));
                    // Ids with no matching menu in the tree are dropped. A repeated id adds the
                    // same menu twice.
                    if (platformMenuSSO != null) {
                        platformMenuSSO.setFavourite(true);
                        platformMenuSSO.setSelect(true);
                        mOftenUseList.add(platformMenuSSO);
                    }
                }
            }
        }
        // The adapter receives the mOftenUseList instance itself.
        menuFavoritesAdapter.setMenuItemList(mOftenUseList);

        // The whole category tree, including the flags just set, is serialized and stored under
        // the key "menus".
        String menu = JsonUtils.toJson(mMenu);
        //保存本地
        SharedPreUtils.setString(getActivity(), "menus", menu);
    }

}
