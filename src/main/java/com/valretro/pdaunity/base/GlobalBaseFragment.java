/*
 * Base fragment that, on creation, copies the device type, device serial, organisation and login
 * user into protected fields for subclasses to read, and offers helpers that pair a toast with a
 * scan sound. soundToneByProduct picks one of four sounds by checking which BusinessArrayList
 * group holds the business type id, then vibrates through the application's sound helper. The
 * dialog callbacks are empty hooks, with int and Object overloads, for subclasses to override.
 */
package com.valretro.pdaunity.base;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valretro.pdaunity.utils.common.BusinessArrayList;
import com.valretro.pdaunity.utils.tools.DeviceManagerMy;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

public class GlobalBaseFragment extends Fragment {

    /**
     * 设备类型 客户端类型
     */
    protected String mMobileType;
    /**
     * 设备编号 客户端编号
     */
    protected String mMobileSN;
    /**
     * 当前登录机构编码
     */
    protected String mOrgCode;
    /**
     * 当前登录机构名称
     */
    protected String mOrgName;
    /**
     * 登录用户 编码
     */
    protected String mLoginCode;
    /**
     * 登录用户 姓名
     */
    protected String mLoginName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device type is taken from the static field PdaApplication sets in its onCreate, not from
        // shared preferences.
        mMobileType = PdaApplication.mMobileType;
        // Each stored value defaults to an empty string, so before a login these fields hold ""
        // rather than null.
        mOrgCode = SharedPreUtils.getString(getActivity(), "orgCode", "");
        mOrgName = SharedPreUtils.getString(getActivity(), "orgName", "");
        mLoginCode = SharedPreUtils.getString(getActivity(), "employee_no", "");
        mLoginName = SharedPreUtils.getString(getActivity(), "employee_name", "");
        mMobileSN = SharedPreUtils.getString(getActivity(), "manufacturer", "");
        // When no serial is stored under "manufacturer", one is derived from the device type
        // through DeviceManagerMy; it is not written back here, so it is derived again on each
        // creation.
        if (TextUtils.isEmpty(mMobileSN)) {
            mMobileSN = DeviceManagerMy.getNewSN(mMobileType, getActivity());
        }
    }

    /**
     * 声音提示 错误
     *
     * @param msg 提示信息
     */
    protected void soundToastError(String msg) {
        ToastUtil.showToastAndSound(getActivity(), msg, ScanSound.SOUND_TYPE_ERR);
    }

    /**
     * 声音提示 成功
     *
     * @param msg 提示信息
     */
    protected void soundToastSucceed(String msg) {
        ToastUtil.showToastAndSound(getActivity(), msg, ScanSound.SOUND_TYPE_SUCCESS);
    }

    protected void soundSucceed() {
        ToastUtil.soundSuccess();
    }

    /**
     * 扫描业务码播放对应的提示音，并振动
     *
     * @param typeId 业务类型
     */
    public void soundToneByProduct(String typeId) {
        // The groups are checked in this order, so a type id present in more than one list gets
        // the first matching sound, and an id in none of them gets the generic success sound.
        if (BusinessArrayList.levelTypeIdsDong.contains(typeId)) {
            ScanSoundUtils.getInstance(getActivity()).playSound(ScanSound.SOUND_VALRETRO_DONG);

        } else if (BusinessArrayList.levelypeIdsCang.contains(typeId)) {
            ScanSoundUtils.getInstance(getActivity()).playSound(ScanSound.SOUND_VALRETRO_CANG);
        } else if (BusinessArrayList.levelypeIdsChang.contains(typeId)) {
            ScanSoundUtils.getInstance(getActivity()).playSound(ScanSound.SOUND_VALRETRO_WEN);
        } else {
            ScanSoundUtils.getInstance(getActivity()).playSound(ScanSound.SOUND_TYPE_SUCCESS);
        }

        // The 500 ms vibration follows every branch, so each call both plays a sound and vibrates.
        PdaApplication.getInstance().getSound().vibrate(500L);
    }

    /**
     * 通过自定义声音 设置 toast
     *
     * @param soundPath 声音类型
     */
    public void soundToneBySoundType(ScanSound soundPath) {
        // Same as the two-argument overload, but passes a null message to ToastUtil.
        ToastUtil.showToastAndSound(getActivity(), null, soundPath);
    }

    /**
     * 通过自定义声音 设置 toast
     *
     * @param soundPath 声音类型
     * @param msg       提示信息
     */
    public void soundToneBySoundType(ScanSound soundPath, String msg) {
        ToastUtil.showToastAndSound(getActivity(), msg, soundPath);
    }

    /**
     * Empty hooks: subclasses override only the dialog callbacks they need.
     */
    public void dialogHide(int res) {

    }

    public void dialogHide(int res, Object object) {

    }

    public void dialogCancel(int res) {

    }

    public void dialogCancel(int res, Object object) {

    }

    public void dialogOnclick(int res) {

    }

    public void dialogOnclick(int res, Object object) {

    }
}
