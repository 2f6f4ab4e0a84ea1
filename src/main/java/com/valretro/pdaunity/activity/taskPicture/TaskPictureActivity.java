/*
 * Lets a user photograph a loading or unloading task in three categories (insulation board,
 * temperature, and other with a remark), upload each photo, then post the resulting server file
 * names against every dispatch number passed in. The plans arrive in the "planInfo" extra. The
 * first plan's scan type picks the title and business type, and the "source" extra picks the
 * category shown first. Submitting validates the photos and queues them in mUploadFileSequence;
 * after the confirm dialog they upload one at a time, each with a freshly fetched token, and each
 * moves into mUploadFileList before the final record request is posted. Earlier photos are queried
 * once on start, and remark labels are read from and written to a local database.
 */
package com.valretro.pdaunity.activity.taskPicture;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.http.FileUploadCallback;
import com.zto.filestorage.http.HttpRepository;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraUtils;
import com.valretro.pdaunity.activity.taskPicture.adapter.RemarkHistoryAdapter;
import com.valretro.pdaunity.activity.taskPicture.adapter.TaskTakePictureHistoryAdapter;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaTaskTakeRemarkDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.TackPicModel;
import com.valretro.pdaunity.model.base.RemarkItemModel;
import com.valretro.pdaunity.model.req.UploadImageModel;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchTakePicReq;
import com.valretro.pdaunity.model.task.TaskHistoryTakePic;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.listener.ViewClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * description: 任务图片上传    装车/卸车
 * type: 0:隔热板图片   1:测温图片  2:其他
 */
public class TaskPictureActivity extends BaseActivity implements View.OnClickListener {

    /***
     * 任务和拍照图片
     */
    private List<TaskDispatchPlan> mDispatchInfoList;

    /**
     * Category buttons. choseTakePicture resets all three to the plain background and gives only
     * the selected one the green background.
     */
    private Button mThermalInsulationBoardBtn, mMeasureTemperatureBtn, mOtherBtn;
    /**
     * One photo list per category; choseTakePicture keeps only the selected category's list
     * visible.
     */
    private RecyclerView mThermalInsulationBoardPhotoRecycler, mMeasureTemperaturePhotoRecycler, mOtherPhotoRecycler;
    private EditText mRemarkEt;
    /**
     * mRemarkLayout is shown only for category 2. mHistoryLayout holds the saved remark labels and
     * is hidden when the database returns none.
     */
    private LinearLayout mRemarkLayout,mHistoryLayout;
    private RemarkHistoryAdapter mRemarkHistoryAdapter;
    private RecyclerView mHistoryRecyclerView;
    private TextView mEditHistoryTv, mSaveHistoryTv;

    /**
     * One camera helper per category, tagged in initView with photo type 0, 1 or 2.
     * onActivityResult matches that tag against the "photoType" extra so each result reaches the
     * right list.
     */
    private CameraUtils mThermalInsulationBoardCameraUtils;
    private CameraUtils mMeasureTemperatureCameraUtils;
    private CameraUtils mOtherCameraUtils;

    /**
     * Files already uploaded, each holding the server file name as its file id. While this list is
     * non-empty and the chosen photos are still the queued ones, a new submit does not rebuild the
     * queue, so those files are not sent again.
     */
    private LinkedList<UploadImageModel> mUploadFileList;
    /**
     * Photos still waiting to upload. The head is always the next one sent, and it is removed only
     * after its upload succeeds, so a failed upload leaves it at the head for the next submit.
     */
    private LinkedList<UploadImageModel> mUploadFileSequence;

    /**
     * Dialog request codes, 2003, 2004 and 2005 in turn. CustomDialog hands them back to
     * dialogOnclick and dialogCancel, which branch on them.
     */
    private final int UPLOAD_SUBMIT = 2003;
    // 确认退出
    private final int BACK_FINISH = UPLOAD_SUBMIT + 1;
    /**
     * Being final with a constant initialiser, this is a compile-time constant, which is what lets
     * dialogCancel use it as a switch case label.
     */
    private final int mTemperatureRangeChange = BACK_FINISH + 1;

    /**
     * Section for photos taken earlier, hidden when the history query returns nothing.
     */
    private LinearLayout mHistoryPicLayout;
    private RecyclerView mHistoryPicRecyclerView;
    /** 默认显示的拍照类型，默认为：0 */
    private int mPictureType = 0;

    /**
     * Shared by reference with RemarkHistoryAdapter. Code changes this list in place and then
     * notifies the adapter, so it must never be replaced with a new list.
     */
    private List<RemarkItemModel> mRemarkItemList;
    /**
     * Shared by reference with TaskTakePictureHistoryAdapter; the history query clears and refills
     * it in place for the same reason.
     */
    private List<TaskHistoryTakePic> mHistoryTakePicList;
    private TaskTakePictureHistoryAdapter mTaskTakePictureHistoryAdapter;

    /**
     * Supplies the layout id that BaseActivity uses for this screen.
     */
    @Override
    protected int contentViewId() {
        return R.layout.activity_task_picture;
    }

    /**
     * Order matters. initParam calls finish() when "planInfo" is missing, and the isFinishing
     * check then stops initView and the history query from reading a null plan list.
     */
    @Override
    protected void afterView() {
        super.afterView();
        initParam();
        if (isFinishing()) {
            return;
        }
        initView();
        initViewListener();

        queryHistoryTaskPicture();
    }

    /**
     * Reads the plans and the starting category and creates the working lists. finish() does not
     * return early, so the lists are still created when the extra is missing.
     */
    private void initParam() {
        Intent intent = getIntent();
        if (intent.hasExtra("planInfo")) {
            // Unchecked cast: the caller must put a serializable List of TaskDispatchPlan under
            // "planInfo", and initView needs at least one element in it.
            mDispatchInfoList = (List<TaskDispatchPlan>) intent.getSerializableExtra("planInfo");
        } else {
            finish();
        }
        // The "source" extra picks the category shown first. A value of 1 also makes the back
        // button warn about missing temperature photos.
        mPictureType = intent.getIntExtra("source", 0);

        // These lists are created before initView because the adapters built there take these same
        // instances.
        mRemarkItemList = new ArrayList<>();
        mUploadFileSequence = new LinkedList<>();
        mUploadFileList = new LinkedList<>();
        mHistoryTakePicList = new ArrayList<>();
    }

    private void initView() {
        // Only the first plan's scan type is read, so every plan is treated as the same kind. 22
        // gives the loading title, 23 the unloading title, and any other value leaves the title
        // unchanged.
        int scanType = mDispatchInfoList.get(0).getScanType();
        if (scanType == 22) {
            customTitle(0, 8, null, "装车任务图片上传");
        } else if (scanType == 23) {
            customTitle(0, 8, null, "卸车任务图片上传");
        }
        mThermalInsulationBoardBtn = findViewById(R.id.activity_task_picture_thermal_insulation_board_btn);
        mMeasureTemperatureBtn = findViewById(R.id.activity_task_picture_measure_temperature_btn);
        mOtherBtn = findViewById(R.id.activity_task_picture_other_btn);
        mThermalInsulationBoardPhotoRecycler = findViewById(R.id.activity_task_picture_thermal_insulation_board_photo_recycler);
        mMeasureTemperaturePhotoRecycler = findViewById(R.id.activity_task_picture_measure_temperature_photo_recycler);
        mOtherPhotoRecycler = findViewById(R.id.activity_task_picture_other_photo_recycler);
        mRemarkLayout = findViewById(R.id.activity_task_picture_remark_layout);
        mRemarkEt = findViewById(R.id.activity_task_picture_remark_et);

        mHistoryLayout = findViewById(R.id.activity_task_picture_remark_history_layout);
        mHistoryRecyclerView = findViewById(R.id.activity_task_picture_remark_history_recycler_view);
        mEditHistoryTv = findViewById(R.id.activity_task_picture_remark_history_edit_tv);
        mSaveHistoryTv = findViewById(R.id.activity_task_picture_remark_history_save_tv);

        mHistoryPicLayout = findViewById(R.id.activity_task_picture_photo_history_layout);
        mHistoryPicRecyclerView = findViewById(R.id.activity_task_picture_history_pic_recycler_view);

        // Each helper gets its own list, and its photo type is set before startCamera is called.
        mThermalInsulationBoardCameraUtils = new CameraUtils(this, mThermalInsulationBoardPhotoRecycler, 3);
        mThermalInsulationBoardCameraUtils.setPhotoType(0);
        mThermalInsulationBoardCameraUtils.startCamera();

        mMeasureTemperatureCameraUtils = new CameraUtils(this, mMeasureTemperaturePhotoRecycler, 3);
        mMeasureTemperatureCameraUtils.setPhotoType(1);
        mMeasureTemperatureCameraUtils.startCamera();

        mOtherCameraUtils = new CameraUtils(this, mOtherPhotoRecycler, 3);
        mOtherCameraUtils.setPhotoType(2);
        mOtherCameraUtils.startCamera();

        // The adapters must exist before choseTakePicture runs, since category 2 calls
        // loadHistoryLabel, which notifies mRemarkHistoryAdapter.
        initRemarkHistory();
        initHistoryRecord();
        choseTakePicture(this.mPictureType);
    }

    /**
     * 备注历史记录
     */
    private void initRemarkHistory() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mHistoryRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_2));
        mHistoryRecyclerView.addItemDecoration(dividerItemDecoration);

        mRemarkHistoryAdapter = new RemarkHistoryAdapter(mRemarkItemList);
        mHistoryRecyclerView.setAdapter(mRemarkHistoryAdapter);

        // 点击标签，自动追加到文本框中
        mRemarkHistoryAdapter.setViewClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // Appends the tapped label to the trimmed current text with no separator, so text
                // "A " plus label "B" becomes "AB".
                String remark = mRemarkEt.getText().toString().trim();
                RemarkItemModel item = mRemarkHistoryAdapter.getItem(position);
                mRemarkEt.setText(remark + item.getName());
            }
        });

        // 点击删除按钮后，清空该条数据
        mRemarkHistoryAdapter.setDelViewClickListener(new ViewClickListener() {
            @Override
            public void onClickListener(int position) {
                // Removes the label from the on-screen list and from the database; the database
                // delete is keyed only on the label name.
                RemarkItemModel item = mRemarkHistoryAdapter.getItem(position);
                mRemarkItemList.remove(item);
                mRemarkHistoryAdapter.notifyDataSetChanged();
                PdaTaskTakeRemarkDB.deleteRemark(item.getName());
            }
        });
    }

    /**
     * 历史照片列表
     */
    private void initHistoryRecord() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mHistoryPicRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider_item_decoration_transparency_4));
        mHistoryPicRecyclerView.addItemDecoration(dividerItemDecoration);

        mTaskTakePictureHistoryAdapter = new TaskTakePictureHistoryAdapter(mHistoryTakePicList, this);
        mHistoryPicRecyclerView.setAdapter(mTaskTakePictureHistoryAdapter);
    }

    private void initViewListener() {
        // mBackIV comes from BaseActivity. Every listed view routes to onClick, which branches on
        // the view id.
        mBackIV.setOnClickListener(this);
        mThermalInsulationBoardBtn.setOnClickListener(this);
        mMeasureTemperatureBtn.setOnClickListener(this);
        mOtherBtn.setOnClickListener(this);
        findViewById(R.id.activity_task_picture_submit_btn).setOnClickListener(this);
        mEditHistoryTv.setOnClickListener(this);
        mSaveHistoryTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.top_back_iv:
                // 跨温层扫描进入时，提醒拍摄测温照片
                if (mPictureType == 1) {
                    // Confirming keeps the user photographing temperature. Cancelling goes through
                    // dialogCancel, which discards all photos and closes.
                    CustomDialog.showDialogDiyTwoMessage("跨温层扫描未上传图片\n可能会面临处罚", "继续拍照", getString(R.string.denied_close),
                            this, mTemperatureRangeChange);
                } else {
                    CustomDialog.showDialogDiyTwoMessage("确认退出", getString(R.string.confirm), getString(R.string.cancel),
                            this, BACK_FINISH);
                }
                break;
            // 隔热板
            case R.id.activity_task_picture_thermal_insulation_board_btn:
                choseTakePicture(0);
                break;
            // 测温
            case R.id.activity_task_picture_measure_temperature_btn:
                choseTakePicture(1);
                break;
            // 其他
            case R.id.activity_task_picture_other_btn:
                choseTakePicture(2);
                break;
            // 编辑历史标签，显示删除按钮
            case R.id.activity_task_picture_remark_history_edit_tv:
                choseTakePictureLabel(0);
                break;
            // 完成编辑，隐藏删除按钮
            case R.id.activity_task_picture_remark_history_save_tv:
                choseTakePictureLabel(1);
                break;
            // 校验数据
            case R.id.activity_task_picture_submit_btn:
                // The submit button only validates and asks for confirmation; uploading starts
                // from dialogOnclick once the user confirms.
                checkTackPic();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        // Only cancelling the temperature warning does something: it discards the photos and
        // closes. Cancelling the exit or submit dialog changes nothing.
        switch (requestCode) {
            
            case mTemperatureRangeChange:
                exitFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void dialogCancel(int requestCode, Object data) {
        super.dialogCancel(requestCode, data);
    }

    @Override
    public void dialogOnclick(int requestCode, Object data) {
        // data is the request built by checkTackPic and handed to the dialog. With a non-empty
        // queue, uploading starts at the head and the record is posted after the last file. With
        // an empty queue, every file was already uploaded by an earlier attempt, so the record is
        // posted directly.
        if (requestCode == UPLOAD_SUBMIT) {
            TaskDispatchTakePicReq taskDispatchTakePic = (TaskDispatchTakePicReq) data;
            if (mUploadFileSequence.size() > 0) {
                showProgressDialog("图片上传");
                getImageToken(mUploadFileSequence.getFirst(), taskDispatchTakePic);
            } else {
                uploadReceivingPicture(taskDispatchTakePic);
            }
        }
    }

    @Override
    public void dialogOnclick(int requestCode) {
        super.dialogOnclick(requestCode);
        // Confirming the exit dialog discards the photos and closes. Confirming the temperature
        // warning switches to the temperature category.
        if (requestCode == BACK_FINISH) {
            exitFinish();
            // 继续拍照
        } else if (requestCode == mTemperatureRangeChange) {
            choseTakePicture(1);
        }
    }

    /**
     * 删除本地照片
     */
    private void exitFinish() {
        // Deletes every local photo file from all three categories before closing, so leaving
        // without submitting keeps none of them.
        List<String> thermalInsulationBoardList = mThermalInsulationBoardCameraUtils.getImgPaths();
        for (String path : thermalInsulationBoardList) {
            FileUtils.delete(path);
        }
        List<String> measureTemperatureList = mMeasureTemperatureCameraUtils.getImgPaths();
        for (String path : measureTemperatureList) {
            FileUtils.delete(path);
        }
        List<String> otherList = mOtherCameraUtils.getImgPaths();
        for (String path : otherList) {
            FileUtils.delete(path);
        }
        backFinish();
    }

    /**
     * 退出结束掉当前页面
     */
    private void backFinish() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request code 0 or 1 are handled. The "photoType" extra picks
        // the helper; a missing extra reads as -1 and matches none of them.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0 || requestCode == 1) {
            int photoType = data.getIntExtra("photoType", -1);
            if(photoType==0){
                mThermalInsulationBoardCameraUtils.onActivityResult(requestCode, resultCode, data);
            }else if(photoType==1){
                mMeasureTemperatureCameraUtils.onActivityResult(requestCode, resultCode, data);
            }else if(photoType==2){
                mOtherCameraUtils.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * 切换拍照的类型，
     *
     * @param type 0:隔热板图片   1:测温图片  2:其他
     */
    private void choseTakePicture(int type) {
        // Resets every button, list and the remark box to the unselected state, then highlights
        // one category; a type outside 0–2 leaves all of them hidden. Category 2 also shows the
        // remark box and reloads the labels from the database each time it is chosen.
        mThermalInsulationBoardBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        mMeasureTemperatureBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        mOtherBtn.setBackground(getDrawable(R.drawable.bg_btn_no_radius));
        mRemarkLayout.setVisibility(View.GONE);
        mThermalInsulationBoardPhotoRecycler.setVisibility(View.GONE);
        mMeasureTemperaturePhotoRecycler.setVisibility(View.GONE);
        mOtherPhotoRecycler.setVisibility(View.GONE);
        if (type == 0) {
            mThermalInsulationBoardBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            mThermalInsulationBoardPhotoRecycler.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            mMeasureTemperatureBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            mMeasureTemperaturePhotoRecycler.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            mOtherBtn.setBackground(getDrawable(R.drawable.bg_btn_green_no_radius));
            mRemarkLayout.setVisibility(View.VISIBLE);
            mOtherPhotoRecycler.setVisibility(View.VISIBLE);
            loadHistoryLabel();
        }
    }

    /**
     * 备注标签编辑状态切换显示
     */
    private void choseTakePictureLabel(int type) {
        // 0 enters edit mode, showing the save link and the delete buttons. 1 leaves edit mode,
        // showing the edit link and hiding the deletes. Any other value hides both links. The
        // adapter is refreshed so every row redraws with the new delete state.
        mEditHistoryTv.setVisibility(View.GONE);
        mSaveHistoryTv.setVisibility(View.GONE);
        //进入编辑，显示删除按钮
        if (type == 0) {
            mSaveHistoryTv.setVisibility(View.VISIBLE);
            mRemarkHistoryAdapter.setShowDel(true);
        } else if (type == 1) {
            //完成编辑，隐藏删除按钮
            mEditHistoryTv.setVisibility(View.VISIBLE);
            mRemarkHistoryAdapter.setShowDel(false);
        }
        mRemarkHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 显示10条历史记录
     */
    private void loadHistoryLabel() {
        // Asks PdaTaskTakeRemarkDB for labels with a count of 10. When none come back, the section
        // is hidden and mRemarkItemList is left as it was; otherwise the list contents are
        // replaced.
        List<RemarkItemModel> remarkItemModelList = PdaTaskTakeRemarkDB.queryRemarkList(10);
        if (remarkItemModelList == null || remarkItemModelList.isEmpty()) {
            mHistoryLayout.setVisibility(View.GONE);
        } else {
            mHistoryLayout.setVisibility(View.VISIBLE);
            mRemarkItemList.clear();
            mRemarkItemList.addAll(remarkItemModelList);
            mRemarkHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after a successful submit to keep the remark as a reusable label. An existing remark
     * gets its time refreshed instead of a second row. A new remark is saved with the org code and
     * login code. An empty remark is skipped.
     */
    private void saveTaskTakePicLabel(String remark) {
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        int iResult = PdaTaskTakeRemarkDB.queryRemarkByValue(remark);
        if (iResult > 0) {
            //更新时间
            PdaTaskTakeRemarkDB.updateCreateTimeByValue(remark);
        } else {
            //不存在
            PdaTaskTakeRemarkDB.saveLabel(remark, mOrgCode, mLoginCode);
        }
    }

    /** 校验是否可以提交，只要有一个类型有照片就可以提交 */
    private void checkTackPic() {
        List<String> otherList = mOtherCameraUtils.getImgPaths();
        boolean hasPic = false;
        // Submitting is allowed when any one category has photos. Photos in the other category
        // also require a non-empty trimmed remark, and that check returns before the remaining
        // categories are examined.
        if (!otherList.isEmpty()) {
            hasPic = true;
            String remark = mRemarkEt.getText().toString().trim();
            // 如果有其他照片，一定要填备注信息
            if (TextUtils.isEmpty(remark)) {
                soundToastError("其他类中，请填写备注信息");
                return;
            }
        }
        List<String> thermalInsulationBoardList = mThermalInsulationBoardCameraUtils.getImgPaths();
        if(!thermalInsulationBoardList.isEmpty()){
            hasPic = true;
        }
        List<String> measureTemperatureList = mMeasureTemperatureCameraUtils.getImgPaths();
        if(!measureTemperatureList.isEmpty()){
            hasPic = true;
        }
        if(!hasPic){
            soundToastError("请拍摄照片信息");
            return;
        }
        // 把选中的图片放进队列里
        List<String> imgPaths = new ArrayList<>(otherList);
        imgPaths.addAll(thermalInsulationBoardList);
        imgPaths.addAll(measureTemperatureList);
        // Earlier progress is kept only when some file was already uploaded and the paths that
        // UploadImageModel.filePaths gives for the uploaded and pending lists equal imgPaths.
        // Otherwise both lists are cleared. For example, with three photos where two uploaded and
        // the third failed, resubmitting the same three sends only the third, while adding a
        // fourth photo clears both lists and resends all four.
        if(mUploadFileList.isEmpty() || !UploadImageModel.filePaths(mUploadFileList, mUploadFileSequence).equals(imgPaths)){
            // 开始要先清上次的，保证纪录最新的
            mUploadFileList.clear();
            mUploadFileSequence.clear();
        }
        // The queue is rebuilt only when both lists are empty, that is on a first submit or after
        // the clear above. The type strings "999", "20" and "10" later become the grouping key in
        // uploadReceivingPicture, which attaches the remark only to "999".
        if (mUploadFileSequence.isEmpty() && mUploadFileList.isEmpty()) {
            for (String otherPath : otherList) {
                UploadImageModel uploadImageModel = new UploadImageModel();
                uploadImageModel.setFilePath(otherPath);
                uploadImageModel.setFileType("999");
                mUploadFileSequence.add(uploadImageModel);
            }
            for (String thermalInsulationBoardPath : thermalInsulationBoardList) {
                UploadImageModel uploadImageModel = new UploadImageModel();
                uploadImageModel.setFilePath(thermalInsulationBoardPath);
                uploadImageModel.setFileType("20");
                mUploadFileSequence.add(uploadImageModel);
            }
            for (String measureTemperaturePath : measureTemperatureList) {
                UploadImageModel uploadImageModel = new UploadImageModel();
                uploadImageModel.setFilePath(measureTemperaturePath);
                uploadImageModel.setFileType("10");
                mUploadFileSequence.add(uploadImageModel);
            }
        }
        // A fresh request per submit keeps file groups from an earlier attempt out of it.
        TaskDispatchTakePicReq taskDispatchTakePic = new TaskDispatchTakePicReq();
        int scanType = mDispatchInfoList.get(0).getScanType();
        // Scan type 22 maps to the loading business type and 23 to the unloading one; any other
        // value leaves the business type unset.
        if (scanType == 22) {
            customTitle(0, 8, null, "装车任务图片上传");
            taskDispatchTakePic.setBusinessType(BusinessType.REAL_LOAD_SCAN);
        } else if (scanType == 23) {
            taskDispatchTakePic.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
        }
        taskDispatchTakePic.setCurrentOrgCode(mOrgCode);
        List<String> batchCodeList = new ArrayList<>();
        // Every plan's dispatch number is included, so one set of photos is recorded for all of
        // the tasks at once.
        for(TaskDispatchPlan taskDispatchPlan:mDispatchInfoList){
            batchCodeList.add(taskDispatchPlan.getDispatchNo());
        }
        taskDispatchTakePic.setDispatchNoList(batchCodeList);
        // The request travels as dialog data and comes back to dialogOnclick when the user
        // confirms.
        CustomDialog.showDialogDiyTwoMessage("确认数据提交", getString(R.string.confirm), getString(R.string.cancel),
                this, UPLOAD_SUBMIT, taskDispatchTakePic);
    }

    /**
     * 图片上传前，需要调用接口，获取token
     *
     * @param uploadFile 上传图片的实体类
     */
    private void getImageToken(final UploadImageModel uploadFile, final TaskDispatchTakePicReq taskDispatchTakePic) {

        // Each photo fetches its own token with an empty body before its upload. On success the
        // token goes to uploadImageFile. On any failure the progress dialog is hidden and the
        // chain stops, leaving the file at the head of the queue. Parse errors are only logged,
        // with no toast.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                soundToastError(be.getErrMsg());
                hideProgressDialog();
            }

            @Override
            public void onResponse(String httpResult) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(httpResult, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        String token = responseBaseEntity.getResult();
                        uploadImageFile(uploadFile, token, taskDispatchTakePic);
                    } else {
                        hideProgressDialog();
                        String errMsg = responseBaseEntity.getMsg();
                        // When the server gives no message, the raw response text is shown
                        // instead.
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = httpResult;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception ex) {
                    Log.e(String.format("TaskPictureActivity 获取token数据上传，数据解析失败:%s", ex.getMessage()));
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 一次只能上传一张图
     *
     * @param uploadImageModel 上传图片的实体类
     * @param token            上传凭证，getImageToken()方法获取
     */
    private void uploadImageFile(final UploadImageModel uploadImageModel, String token, final TaskDispatchTakePicReq taskDispatchTakePic) {
        // Common.URL_TYPE picks the target. 0 binds the test environment with appId, and any other
        // value binds production with release_appId. The environment is bound again before every
        // upload.
        String appId = getString(R.string.appId);
        if (Common.URL_TYPE == 0) {
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = getString(R.string.release_appId);
        }
        UploadRequest uploadRequest = new UploadRequest(new File(uploadImageModel.getFilePath()), token);
        // Asks the storage service to return the server file name, which becomes the file id sent
        // in the final record.
        uploadRequest.returnServerFileName = true;
        HttpRepository.getInstance().uploadFile(token, appId, uploadRequest, new FileUploadCallback<GenericResponse<UploadResult>>() {
            @Override
            public void onProgressChange(long fileSize, long uploadedSize) {

            }

            @Override
            public void onSuccess(GenericResponse<UploadResult> result) {
                // 删除当前队列中的上传文件信息（避免重复上传）
                mUploadFileSequence.remove(uploadImageModel);
                // The stored id is what uploadReceivingPicture puts into the file name list.
                uploadImageModel.setFileId(result.result.fileName);
                mUploadFileList.add(uploadImageModel);
                // The chain continues with the new head, so photos go strictly one at a time.
                // After the last one the progress dialog is hidden and the record is posted, which
                // shows its own progress.
                if (mUploadFileSequence.size() > 0) {
                    getImageToken(mUploadFileSequence.getFirst(), taskDispatchTakePic);
                } else {
                    hideProgressDialog();
                    uploadReceivingPicture(taskDispatchTakePic);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Nothing is removed on failure: the file stays at the queue head and finished
                // files stay in mUploadFileList, so the next submit with the same photos resumes
                // from here.
                Log.e(e.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) e));
                soundToastError("图片上次失败");
                hideProgressDialog();
            }
        });
    }

    /**
     * 提交照片记录
     */
    private void uploadReceivingPicture(TaskDispatchTakePicReq taskDispatchTakePic) {
        // Groups the uploaded file ids by type into one TackPicModel each. For example, two "20"
        // files and one "999" file give a "999" group holding one name plus the remark and a "20"
        // group holding two names.
        String parameter;
        try {
            showProgressDialog(getString(R.string.upload_data_title));
            // 用户备注信息
            String remark = this.mRemarkEt.getText().toString().trim();

            // 组装照片数据
            for (UploadImageModel uploadImageModel : mUploadFileList) {
                String photoType = uploadImageModel.getFileType();
                String fileName = uploadImageModel.getFileId();
                List<TackPicModel> uploadFileList = taskDispatchTakePic.getUploadFileList();
                if (uploadFileList == null) {
                    uploadFileList = new ArrayList<>();
                    taskDispatchTakePic.setUploadFileList(uploadFileList);
                }
                // getTackPicByPicType finds an existing group for the type. When it returns null,
                // a new group is created and added, so each type appears once.
                TackPicModel tackPic = taskDispatchTakePic.getTackPicByPicType(photoType);
                if (tackPic == null) {
                    tackPic = new TackPicModel();
                    tackPic.setFileType(photoType);
                    uploadFileList.add(tackPic);

                    if ("999".equals(photoType)) {
                        tackPic.setRemark(remark);
                    }
                }
                tackPic.getFileNameList().add(fileName);
            }
            // Any assembly or serialization error shows a toast, hides the progress dialog and
            // sends no request.
            parameter = JsonUtils.toJson(taskDispatchTakePic);
        } catch (Exception ex) {
            Log.e("TaskPictureActivity$uploadReceivingPicture照片上传参数异常: " + ex.toString());
            soundToastError("图片上传参数异常,请联系管理员");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.uploadDispatchTakePic, parameter, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                soundToastError(be.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String httpResult) {
                try {
                    isScan = true;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> responseBaseEntity = gson.fromJson(httpResult, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // On success the remark is saved as a label, the uploaded local files are
                    // deleted and the screen closes. On rejection the files and both upload lists
                    // remain, so a resubmit with unchanged photos skips straight to posting the
                    // record.
                    if (responseBaseEntity.isSuccess()) {
                        String remark = mRemarkEt.getText().toString().trim();
                        saveTaskTakePicLabel(remark);
                        soundToastSucceed("数据上传成功");
                        //上传成功
                        clearTakePic();
                        backFinish();
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = httpResult;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception ex) {
                    Log.e("TaskPictureActivity$uploadReceivingPicture图片上传参数异常:" + ex.toString());
                    soundToastError("上传请求解析异常");
                } finally {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 上传成功后 删除图片
     */
    private void clearTakePic() {
        // Deletes only the files in mUploadFileList, that is the ones the storage service
        // accepted.
        for (UploadImageModel uploadImageModel : mUploadFileList) {
            FileUtils.delete(uploadImageModel.getFilePath());
        }
    }

    /**
     * 查询完结提交
     */
    private void queryHistoryTaskPicture() {
        // Called once from afterView. It sends the same dispatch numbers, org code and business
        // type as a submit, without files, and lists the photos taken earlier.
        String parameter;
        try {
            showProgressDialog(getString(R.string.query_data_title));
            TaskDispatchTakePicReq taskDispatchTakePicReq = new TaskDispatchTakePicReq();
            List<String> taskCodeList = new ArrayList<>();
            for (TaskDispatchPlan dispatchInfo : mDispatchInfoList) {
                taskCodeList.add(dispatchInfo.getDispatchNo());
            }
            taskDispatchTakePicReq.setDispatchNoList(taskCodeList);
            taskDispatchTakePicReq.setCurrentOrgCode(mOrgCode);
            int scanType = mDispatchInfoList.get(0).getScanType();
            if (scanType == 22) {
                customTitle(0, 8, null, "装车任务图片上传");
                taskDispatchTakePicReq.setBusinessType(BusinessType.REAL_LOAD_SCAN);
            } else if (scanType == 23) {
                taskDispatchTakePicReq.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);
            }

            parameter = JsonUtils.toJson(taskDispatchTakePicReq);
        } catch (Exception ex) {
            Log.e("TaskPictureActivity$queryHistoryTaskPicture获取历史照片传参数异常: " + ex.toString());
            soundToastError("系统异常,请联系管理员");
            hideProgressDialog();
            return;
        }
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.queryDispatchTakePic, parameter, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException be) {
                soundToastError(be.getErrMsg());
                isScan = true;
                hideProgressDialog();
            }

            @Override
            public void onResponse(String httpResult) {
                try {
                    isScan = true;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<List<TaskHistoryTakePic>> responseBaseEntity = gson.fromJson(httpResult, new TypeToken<ResponseBaseEntity<List<TaskHistoryTakePic>>>() {
                    }.getType());
                    if (responseBaseEntity.isSuccess()) {
                        List<TaskHistoryTakePic> takePicList = responseBaseEntity.getResult();
                        // The list is cleared first so a reply replaces the earlier entries
                        // instead of adding to them; a null or empty result hides the section.
                        mHistoryTakePicList.clear();
                        if (takePicList == null || takePicList.isEmpty()) {
                            mHistoryPicLayout.setVisibility(View.GONE);
                        } else {
                            mHistoryTakePicList.addAll(takePicList);
                            mHistoryPicLayout.setVisibility(View.VISIBLE);
                        }
                        mTaskTakePictureHistoryAdapter.notifyDataSetChanged();
                    } else {
                        String errMsg = responseBaseEntity.getMsg();
                        if (errMsg == null || errMsg.length() == 0) {
                            errMsg = httpResult;
                        }
                        soundToastError(errMsg);
                    }
                } catch (Exception ex) {
                    Log.e("TaskPictureActivity$queryHistoryTaskPicture获取历史照片解析异常:" + ex.toString());
                    soundToastError("系统异常，请联系管理员");
                } finally {
                    // The finally block hides the progress dialog on success, on a server error
                    // and on a parse failure alike.
                    hideProgressDialog();
                }
            }
        });
    }
}
