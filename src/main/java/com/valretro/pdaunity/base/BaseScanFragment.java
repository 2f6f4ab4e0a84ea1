/*
 * An abstract fragment on GlobalBaseFragment. It inflates the layout given by setLayoutResourceID,
 * then calls afterView once the view exists, so subclasses do their view setup there. Subclasses
 * must also implement onScan to receive scanned codes.
 */
package com.valretro.pdaunity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class BaseScanFragment extends GlobalBaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(setLayoutResourceID(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 业务逻辑方法
        afterView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 设置布局文件
     *
     * @return 布局文件ID
     */
    @LayoutRes
    protected abstract int setLayoutResourceID();

    /**
     * 业务逻辑控制
     */
    protected abstract void afterView(View view);

    /**
     * 扫描回调
     */
    public abstract void onScan(String code);
}
