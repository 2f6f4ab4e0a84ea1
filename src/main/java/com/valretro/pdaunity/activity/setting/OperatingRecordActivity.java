/*
 * Lists the folders in the app's log directory, lets the user pick one, and uploads it as a zip
 * file. The folder names become the entries of mRecordModelList, which the list adapter displays.
 * Item clicks keep at most one entry selected. The title-bar upload button calls uploadFile, which
 * starts a worker thread running getOperatingRecordFileData. That method copies the database,
 * shared preferences and matching error files into the folder, zips it, removes the copies and
 * sends the outcome through mHandler in a Bundle. The handler callback either shows the error or
 * calls uploadFilePost, which posts the zip as multipart form data and, on success, removes the
 * entry from the shared list.
 */
package com.valretro.pdaunity.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.setting.adapter.OperatingRecordBaseAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.setting.OperatingRecordItemModel;
import com.valretro.pdaunity.model.setting.SerializableMap;
import com.valretro.pdaunity.utils.common.Base64;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.MD5;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志管理界面
 */
public class OperatingRecordActivity extends BaseActivity implements View.OnClickListener {

    private TextView mUploadTv;
    private ListView mListView;
    private TextView mEmptyText;
    /**
     * Built on the same list instance as mRecordModelList, so any change to that list shows up
     * once notifyDataSetChanged is called.
     */
    private OperatingRecordBaseAdapter mOperatingReoordAdapter;

    /**
     * One entry per log folder. An entry's title is the folder name, and that same string is the
     * submitDate used to build the folder path and the zip name.
     */
    private List<OperatingRecordItemModel> mRecordModelList;

    @Override
    protected int contentViewId() {
        return R.layout.activity_operation_record;
    }

    @Override
    protected void afterView() {
        // initParam must run before initView, because the adapter is constructed with
        // mRecordModelList and would otherwise receive null.
        initParam();
        initView();
        initViewListener();
    }

    private void initParam() {
        mRecordModelList = new ArrayList<>();
        //获取所有日志文件名
        List<String> logDirs = FileUtils.getPathSubFileName(FileUtils.getLogFilePath(OperatingRecordActivity.this));
        // Every entry starts unselected. If no folders are found the list is empty and
        // setEmptyView shows mEmptyText instead.
        for (String s : logDirs) {
            OperatingRecordItemModel selectListItemModel = new OperatingRecordItemModel(s, false);
            mRecordModelList.add(selectListItemModel);
        }
    }

    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, null, "上传", "日志上传");
        mUploadTv = (TextView) findViewById(R.id.top_right_tv);
        mListView = (ListView) findViewById(R.id.activity_operation_record_list_view);
        mEmptyText = (TextView) findViewById(R.id.activity_operation_record_empty);

        mOperatingReoordAdapter = new OperatingRecordBaseAdapter(mRecordModelList, OperatingRecordActivity.this);
        mListView.setAdapter(mOperatingReoordAdapter);
        mListView.setEmptyView(mEmptyText);
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the clicked entry and clears all others. Example with entries A, B, C
                // where B is selected: clicking B leaves none selected, and clicking C leaves only
                // C selected.
                int size = mRecordModelList.size();
                for (int i = 0; i < size; i++) {
                    OperatingRecordItemModel unit = mRecordModelList.get(i);
                    if (position == i) {
                        unit.setSelect(!unit.isSelect());
                    } else {
                        //其他条目设置未选中
                        unit.setSelect(false);
                    }
                }
                mOperatingReoordAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the screen and the right title text starts the upload. Other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                uploadFile();
                break;
        }
    }

    /**
     * 上传日志文件
     */
    private void uploadFile() {
        // Takes the first selected entry. The click handler allows at most one, so this is the
        // chosen folder, or null when nothing is selected.
        String unitName = null;
        if (mRecordModelList != null && mRecordModelList.size() > 0) {
            for (OperatingRecordItemModel unit : mRecordModelList) {
                if (unit.isSelect()) {
                    unitName = unit.getTitle();
                    break;
                }
            }
        }
        // The copy and zip work runs off the UI thread. The progress dialog shown here is hidden
        // by the handler callback once the worker reports back.
        if (unitName != null && unitName.length() != 0) {
            showProgressDialog("日志压缩中");

            final String finalUploadFileName = unitName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getOperatingRecordFileData(finalUploadFileName);
                }
            }).start();
        } else {
            soundToastError("请选中要上传的文件");
        }
    }

    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // "isTrue" is "0" for any failure, with the text in "errInfo", and "1" on success. The
            // dialog is hidden in both cases, and on success uploadFilePost then shows its own
            // dialog.
            String msgStr = msg.getData().getString("isTrue");
            hideProgressDialog();
            if ("0".equals(msgStr)) {
                soundToastError(msg.getData().getString("errInfo"));
            } else {
                Bundle bundle = msg.getData();
                // These keys must match the ones getOperatingRecordFileData puts into the Bundle,
                // or the casts yield null maps.
                Map<String, Object> paramMap = (Map<String, Object>) bundle.getSerializable("paramMap");
                Map<String, List<File>> fileMap = (Map<String, List<File>>) bundle.getSerializable("fileMap");
                String fileUploadName = bundle.getString("fileUploadName");
                uploadFilePost(fileUploadName, paramMap, fileMap);
            }
            return true;
        }
    };
    /**
     * Fields initialise in declaration order, so mHandlerCallback is already assigned here. Moving
     * this line above it would pass a null callback.
     */
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);

    /**
     * 根据提交的日期，复制数据库、SharedPreferences 和错误日志，压缩后组装上传参数
     *
     * @param submitDate 日志文件夹名称
     */
    private void getFileData(String submitDate) {
        Map<String, String> params = new HashMap<>();
        try {
            String dateDir = FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate;
            File dTemp = new File(dateDir);
            if (!dTemp.exists()) {
                Bundle bundle = new Bundle();
                bundle.putString("isTrue", "0");
                bundle.putString("errInfo", "无选择日期的日志文件");
                Message msg = mHandler.obtainMessage();
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                return;
            }

            //复制数据库和 sharePrefs 文件
            FileUtils.copySqliteDB(getPackageName(), FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate);
            FileUtils.copySharedPrefs(getPackageName(), FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate);

            //将错误日志目录下的 err 文件复制过来，规则：复制文件名大于等于 err-日期 的文件。
            File errDir = new File(FileUtils.getErrFilePath(OperatingRecordActivity.this));
            List<File> errFiles = new ArrayList<>();
            if (errDir.exists() && errDir.isDirectory()) {
                File[] files = errDir.listFiles();
                if (files != null && files.length > 0) {
                    String errStartWithName = String.format("err-%s", submitDate);
                    for (File f : files) {
                        String name1 = f.getName();
                        if (name1.compareTo(errStartWithName) >= 0) {
                            errFiles.add(f);
                        }
                    }
                }
                if (errFiles.size() > 0) {
                    //如果符合条件的文件 则将它复制到log目录下。
                    for (File f : errFiles) {
                        String fName = f.getName();
                        FileUtils.copyFile(f.getAbsolutePath(), String.format("%s%s%s%s", FileUtils.getLogFilePath(OperatingRecordActivity.this), submitDate, File.separator, fName));
                    }
                }
            }

            //压缩文件并转成base64 提交
            FileUtils.ZipFolder(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate, FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + ".zip");
            File zipFile = new File(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + ".zip");
            String zipBase64 = FileUtils.fileToBase64(zipFile);
            JSONObject dataJsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject fileObj = new JSONObject();
            fileObj.put("fileName", submitDate + ".zip");
            fileObj.put("file", zipBase64);
            jsonArray.put(fileObj);
            dataJsonObj.put("files", jsonArray);
            dataJsonObj.put("siteId", SharedPreUtils.getString(OperatingRecordActivity.this, "orgCode", ""));
            dataJsonObj.put("pdaSn", SharedPreUtils.getString(OperatingRecordActivity.this, "manufacturer", ""));
            if (!"".equals(SharedPreUtils.getString(OperatingRecordActivity.this, "employee_no", ""))) {
                dataJsonObj.put("employeeNo", SharedPreUtils.getString(OperatingRecordActivity.this, "employee_no", ""));
            }
            params.put("param", dataJsonObj.toString());
            String data_digest = Base64.encryptBASE64(MD5.encryptMD5((dataJsonObj.toString() + "YOUR_DATA_DIGEST_KEY").getBytes())).trim();
            params.put("data_digest", data_digest);
            //接口服务码
            params.put("service_code", "UPLOAD_PDA_LOG_INFO");

            FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + ".zip");
            FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + "/cpKyPdaUnity.db");
            FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + "/file_name.xml");
            String fileSeparator = File.separator;
            for (File f : errFiles) {
                FileUtils.delete(String.format("%s%s%s%s", FileUtils.getLogFilePath(OperatingRecordActivity.this), submitDate, fileSeparator, f.getName()));
            }
            SerializableMap serializeMap = new SerializableMap();
            serializeMap.setMap(params);

            //线程向主线程通信
            Bundle bundle = new Bundle();
            bundle.putString("fileUploadName", submitDate);
            bundle.putSerializable("map", serializeMap);
            bundle.putString("isTrue", "1");
            Message msg = mHandler.obtainMessage();
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.e(e.toString());
            Bundle bundle = new Bundle();
            bundle.putString("isTrue", "0");
            bundle.putString("errInfo", "UPLOAD_PDA_LOG_INFO参数异常,请联系管理员");
            Message msg = mHandler.obtainMessage();
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void updateFilePost(final String fileUploadName, Map<String, String> map) {
        OkHttpUtils.getInstance().doPostForFormZto(OperatingRecordActivity.this, Common.backgroundAddressUrl, map, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                soundToastError("服务器或网络错误，请联系管理员");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    boolean status = responseJsonObject.optBoolean("status");
                    if (status) {
                        ToastUtil.showToast(OperatingRecordActivity.this, responseJsonObject.optString("errMessage"));
                        //从列表中移除已上传的日志
                        for (OperatingRecordItemModel unit : mRecordModelList) {
                            if (fileUploadName.equals(unit.getTitle())) {
                                mRecordModelList.remove(unit);
                                break;
                            }
                        }
                        mOperatingReoordAdapter.notifyDataSetChanged();
                    } else {
                        soundToastError(responseJsonObject.optString("errMessage"));

                    }
                } catch (JSONException e) {
                    Log.e("OperatingRecordActivity.updateFilePost" + e.toString());
                    soundToastError("日志上传提交解析异常" + e);
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by uploadFile. Each path ends by sending one message
     * through mHandler: a missing folder, a thrown exception, or the finished zip together with
     * its form parameters.
     */
    private void getOperatingRecordFileData(String submitDate) {
        try {
            String dateDir = FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate;
            File dTemp = new File(dateDir);
            // A folder that no longer exists on disk is reported as an error and nothing is
            // copied.
            if (!dTemp.exists()) {
                Bundle bundle = new Bundle();
                bundle.putString("isTrue", "0");
                bundle.putString("errInfo", "无选择日期的日志文件");
                Message msg = mHandler.obtainMessage();
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                return;
            }

            //复制数据库和 sharePrefs 文件
            FileUtils.copySqliteDB(getPackageName(), FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate);
            FileUtils.copySharedPrefs(getPackageName(), FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate);

            //将错误日志目录下的 err 文件复制过来，规则：复制文件名大于等于 err-日期 的文件。
            File errDir = new File(FileUtils.getErrFilePath(OperatingRecordActivity.this));
            List<File> errFiles = new ArrayList<>();
            if (errDir.exists() && errDir.isDirectory()) {
                File[] files = errDir.listFiles();
                if (files != null && files.length > 0) {
                    // The test is purely lexicographic against "err-" plus the folder name. For a
                    // folder named B, the prefix is "err-B": "err-A.txt" is skipped, while
                    // "err-B.txt" and "err-C" are copied. Any name that sorts at or after the
                    // prefix qualifies.
                    String errStartWithName = String.format("err-%s", submitDate);
                    for (File f : files) {
                        String name1 = f.getName();
                        if (name1.compareTo(errStartWithName) >= 0) {
                            errFiles.add(f);
                        }
                    }
                }
                if (errFiles.size() > 0) {
                    //如果符合条件的文件 则将它复制到log目录下。
                    for (File f : errFiles) {
                        String fName = f.getName();
                        // Each copy keeps its original name and goes directly inside the selected
                        // folder.
                        FileUtils.copyFile(f.getAbsolutePath(), String.format("%s%s%s%s", FileUtils.getLogFilePath(OperatingRecordActivity.this), submitDate, File.separator, fName));
                    }
                }
            }

            //压缩当前选中日志文件夹至submitDate.zip文件
            FileUtils.ZipFolder(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate, FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + ".zip");
            File zipFile = new File(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + ".zip");
            //删除日志文件夹下的submitDate/cpValretroPda.db文件
            FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + "/cpValretroPda.db");
            //删除日志文件夹下的submitDate/file_name.xml文件
            FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + submitDate + "/file_name.xml");
            String fileSeparator = File.separator;
            // Only the copies inside the selected folder are deleted, found by the matched names.
            // The originals in the error directory stay where they are.
            for (File f : errFiles) {
                //删除复制到submitDate下的err文件
                FileUtils.delete(String.format("%s%s%s%s", FileUtils.getLogFilePath(OperatingRecordActivity.this), submitDate, fileSeparator, f.getName()));
            }

            // Form fields come from values held by the base activity. fileName repeats the zip
            // name built above.
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("pdaSn", mMobileSN);
            paramMap.put("fileName", String.format("%s.zip", submitDate));
            paramMap.put("operatorName", mLoginName);
            paramMap.put("operatorNo", mLoginCode);
            paramMap.put("orgCode", mOrgCode);
            paramMap.put("orgName", mOrgName);

            List<File> fileList = new ArrayList<>();
            fileList.add(zipFile);
            Map<String, List<File>> fileMap = new HashMap<>();
            // The upload sends a single file, the zip, stored under the "file" key of the file
            // map.
            fileMap.put("file", fileList);

            //线程向主线程通信
            Bundle bundle = new Bundle();
            bundle.putString("fileUploadName", submitDate);
            // HashMap and ArrayList both implement Serializable, so these casts succeed.
            bundle.putSerializable("paramMap", (Serializable) paramMap);
            bundle.putSerializable("fileMap", (Serializable) fileMap);
            bundle.putString("isTrue", "1");
            Message msg = mHandler.obtainMessage();
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            // Any failure during copying or zipping reaches the user as the same generic message,
            // while the exception text goes only to the log.
            Log.e(e.toString());
            Bundle bundle = new Bundle();
            bundle.putString("isTrue", "0");
            bundle.putString("errInfo", "UPLOAD_PDA_LOG_INFO参数异常,请联系管理员");
            Message msg = mHandler.obtainMessage();
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the form fields and the zip as multipart data with type application/octet-stream. The
     * zip is deleted in the failure callback and in the finally block of the response callback, so
     * it does not outlast the request either way.
     */
    private void uploadFilePost(final String fileUploadName, Map<String, Object> paramMap, Map<String, List<File>> fileMap) {
        showProgressDialog(getString(R.string.upload_data_title));
        OkHttpUtils.getInstance().doPostZtoForFormData(OperatingRecordActivity.this, Common.uploadOperatingRecordZip, paramMap, fileMap, MediaType.parse("application/octet-stream"), new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + fileUploadName + ".zip");
                soundToastError("服务器或网络错误，请联系管理员");
                hideProgressDialog();
            }

            @Override
            public void onResponse(String string) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // The reply is parsed as a ResponseBaseEntity carrying a String. Success is
                    // decided by isSuccess, not by the HTTP status.
                    ResponseBaseEntity<String> loginResult = gson.fromJson(string, new
                            TypeToken<ResponseBaseEntity<String>>() {
                            }.getType());
                    if (loginResult.isSuccess()) {
                        // Removes the first entry whose title equals the uploaded folder name. The
                        // break stops the for-each loop right after the removal, which avoids a
                        // ConcurrentModificationException.
                        for (OperatingRecordItemModel unit : mRecordModelList) {
                            if (fileUploadName.equals(unit.getTitle())) {
                                mRecordModelList.remove(unit);
                                break;
                            }
                        }
                        mOperatingReoordAdapter.notifyDataSetChanged();
                        soundToastSucceed("日志上传成功");
                    } else {
                        String msg = loginResult.getMsg();
                        // Uses the server message when one is present, otherwise shows the raw
                        // response body.
                        if (msg != null && msg.length() != 0) {
                            soundToastError(msg);
                        } else {
                            soundToastError(string);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, with no toast. The finally block still
                    // deletes the zip and hides the dialog.
                    Log.e(String.format("OperatingRecordActivity 日志文件上传 解析失败:%s", ExceptionMessageUtils.errorTrackSpace(e)));
                } finally {
                    FileUtils.delete(FileUtils.getLogFilePath(OperatingRecordActivity.this) + fileUploadName + ".zip");
                    hideProgressDialog();
                }
            }
        });
    }
}
