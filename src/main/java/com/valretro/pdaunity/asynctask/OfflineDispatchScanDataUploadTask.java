/*
 * Uploads offline dispatch plans stored on the device one at a time, through a chain of
 * asynchronous HTTP callbacks. For each plan it fetches a token and sends each not-yet-uploaded
 * picture to file storage. It then posts the platform and stevedore record with the collected
 * server file ids, and then posts the plan's scan records until none remain. The three linked
 * lists are shared state: the plan queue, whose head is the plan in progress, and the pending and
 * finished picture queues for that plan. Every failure and the final success go through
 * setOfflineDispatchPlanUploadState, which records the state, drops the plan from the queue and
 * starts the next one, so the requests run one after another.
 */
package com.valretro.pdaunity.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zto.filestorage.http.FileUploadCallback;
import com.zto.filestorage.http.HttpRepository;
import com.zto.filestorage.model.GenericResponse;
import com.zto.filestorage.model.UploadRequest;
import com.zto.filestorage.model.UploadResult;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseSyncTask;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPictureDB;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchPlanDB;
import com.valretro.pdaunity.db.dbhelper.PdaOfflineDispatchScanDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.center.OfflineDispatchFileUpload;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.enums.TakePictureEnum;
import com.valretro.pdaunity.model.enums.UploadStateEnum;
import com.valretro.pdaunity.model.req.OfflineDispatchScanDataReq;
import com.valretro.pdaunity.model.req.OfflineUploadImageModel;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.BusinessType;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.FileUtils;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 离线调度计划数据（包含月台信息装卸车人员信息）及扫描数据上传
 */

public class OfflineDispatchScanDataUploadTask extends BaseSyncTask {

    /**
     * Queue of plans to upload; the head is the plan being processed, and it is removed only when
     * that plan's callback chain ends.
     */
    private LinkedList<OfflineDispatchPlanModel> mOfflineDispatchPlanList = null;
    /**
     * Pictures of the current plan still marked un-uploaded; the head is the next one sent, and it
     * moves to the finished list once its upload succeeds.
     */
    private LinkedList<OfflineUploadImageModel> mOfflineImageSequenceList = null;
    /**
     * Pictures of the current plan that already have a server file id; their ids feed the
     * personnel request, and their local files are deleted before scan data is sent.
     */
    private LinkedList<OfflineUploadImageModel> mOfflineImageUploadSequenceList = null;
    private Context mContext = null;
    /**
     * Zero means upload every finished plan of the current node; any other value uploads just the
     * plan with that id.
     */
    private int mPlanId;
    /**
     * Read once from shared preferences under "manufacturer" (empty if unset) and sent with every
     * scan data request.
     */
    private String mScanEquipmentNo;

    public OfflineDispatchScanDataUploadTask(Context context, int planId) {
        mContext = context;
        mOfflineDispatchPlanList = new LinkedList<>();
        mOfflineImageSequenceList = new LinkedList<>();
        mOfflineImageUploadSequenceList = new LinkedList<>();
        mPlanId = planId;
        mScanEquipmentNo = SharedPreUtils.getString(mContext, "manufacturer", "");
    }

    @Override
    public void run() {
        super.run();
        // Clearing the lists lets the same task object run again without leftovers from a previous
        // pass.
        mOfflineDispatchPlanList.clear();
        mOfflineImageSequenceList.clear();
        mOfflineImageUploadSequenceList.clear();
        String mOrgCode = PdaApplication.getInstance().getOrgCode();//节点业务码
        if (mPlanId == 0) {
            List<OfflineDispatchPlanModel> uploadEarliestList = PdaOfflineDispatchPlanDB.queryOfflineDispatchPlanTaskStatusFinish(mOrgCode);
            mOfflineDispatchPlanList.addAll(uploadEarliestList);
        } else {
            List<OfflineDispatchPlanModel> planModel = PdaOfflineDispatchPlanDB.queryOfflineDispatchPlanById(mPlanId);
            mOfflineDispatchPlanList.addAll(planModel);
        }
        // Only the head plan is started here; each later plan is started from the end of the
        // previous plan's callback chain.
        if (mOfflineDispatchPlanList != null && mOfflineDispatchPlanList.size() > 0) {
            uploadOfflineDispatchPlan(mOfflineDispatchPlanList.getFirst());
        }
    }

    /**
     * Processes one plan: it marks the plan uploading, loads or builds its platform record, and
     * splits its pictures into pending and done. It then starts the picture chain, or goes
     * straight to the personnel upload.
     */
    private void uploadOfflineDispatchPlan(OfflineDispatchPlanModel model) {
        if (model == null) {
            return;
        }
        mOfflineImageSequenceList.clear();
        mOfflineImageUploadSequenceList.clear();
        // Since && binds tighter than ||, a plan is skipped when its id is 0, or when, in
        // all-plans mode, it is still marked uploading and its upload time is more than 3,600,000
        // ms behind server time. For example, uploadTime 1,000,000 with server time 4,700,000
        // gives 3,700,000, so it is skipped. A skipped plan's database state is left unchanged.
        if (model.getPlanId() == 0 || model.getUploadState() == UploadStateEnum.UPLOADING.getValue() && mPlanId == 0 && SystemClockUtils.getInstance().getServerLongTime()
                - model.getUploadTime() > 3600000L) {//当planId为0或者出现一小时的时效，需将当前数据移除
            mOfflineDispatchPlanList.remove(model);
            if (mOfflineDispatchPlanList.size() > 0) {
                uploadOfflineDispatchPlan(mOfflineDispatchPlanList.getFirst());
            }
            return;
        }
        // Marked uploading before any request is made, so the stale-upload check above can see it
        // on a later run.
        PdaOfflineDispatchPlanDB.updateOfflineDispatchUpdateState(model.getPlanId(), UploadStateEnum.UPLOADING.getValue());
        OfflineDispatchFileUpload fileUpload = PdaOfflineDispatchPictureDB.queryOfflineDispatchPlatformStevedore(String.valueOf(model.getPlanId()));
        // With no stored record, a fresh one with id -1 is built; -1 means it has no database row,
        // so later state updates skip the picture table for it. Its node is the start org for scan
        // type 20 and the end org otherwise.
        if (fileUpload == null) {
            fileUpload = new OfflineDispatchFileUpload();
            fileUpload.setId(-1);
            fileUpload.setPlanId(model.getPlanId());
            if (model.getScanType() == 20) {
                fileUpload.setOperateNodeCode(model.getStartOrgCode());
                fileUpload.setOperateNodeName(model.getStartOrgName());
            } else {
                fileUpload.setOperateNodeCode(model.getEndOrgCode());
                fileUpload.setOperateNodeName(model.getEndOrgName());
            }
            // Although the state is set to uploaded, the id of -1 keeps this record out of the
            // shortcut below, so its pictures and personnel are still sent.
            fileUpload.setUploadState(UploadStateEnum.UPLOADED.getValue());
            fileUpload.setUserCode(model.getUserCode());
            fileUpload.setUserName(model.getUserName());
        }
        fileUpload.setDispatchNo(model.getDispatchNo());
        fileUpload.setScanType(model.getScanType());

        if (fileUpload.getUploadState() == UploadStateEnum.UPLOADED.getValue() && fileUpload.getId() != -1) {//月台与人员信息已上传，直接上传扫描数据
            uploadOfflineScanData(fileUpload);
            return;
        }
        // Only a record that exists in the database gets its state changed to uploading.
        if (fileUpload.getId() != -1) {
            PdaOfflineDispatchPictureDB.updateOfflineDispatchPlatformStevedore(fileUpload.getId(), UploadStateEnum.UPLOADING.getValue());
        }
        // Every picture whose state is not un-uploaded counts as done, and its stored file id is
        // reused instead of sending the file again.
        List<OfflineUploadImageModel> offlineUploadFile = PdaOfflineDispatchPictureDB.queryOfflineDispatchPictureByPlanId(model.getPlanId());
        for (OfflineUploadImageModel uploadImageModel : offlineUploadFile) {
            if (uploadImageModel.getUploadState() == UploadStateEnum.UN_UPLOADED.getValue()) {
                mOfflineImageSequenceList.add(uploadImageModel);
            } else {
                mOfflineImageUploadSequenceList.add(uploadImageModel);
            }
        }
        // With no pending pictures, the personnel upload starts at once, using only the ids
        // already in the done list.
        if (mOfflineImageSequenceList.size() > 0) {
            getImageToken(fileUpload, mOfflineImageSequenceList.getFirst());
        } else {
            uploadDispatchPersonnelPicture(fileUpload);
        }
    }

    /**
     * Fetches a new token with an empty POST body before each picture and passes it to
     * uploadImageFile. Any failure (network error, unsuccessful response or parse error) marks the
     * plan un-uploaded and moves on to the next plan.
     */
    private void getImageToken(OfflineDispatchFileUpload fileUpload, OfflineUploadImageModel imageUpload) {
        OkHttpUtils.getInstance().doPostZtoForJson(Common.getUploadImageToken, "", new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e("OfflineDispatchScanDataUploadTask 获取token数据:" + ExceptionMessageUtils.errorTrackSpace(e));
                setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    String accessToken = "";
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> entity = gson.fromJson(response, type);
                    // The token is the string result carried in the response wrapper.
                    if (entity.isSuccess()) {
                        accessToken = entity.getResult();
                        uploadImageFile(fileUpload, imageUpload, accessToken);
                    } else {
                        setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                        String resultMsg = entity.getMsg();
                        Log.e("OfflineDispatchScanDataUploadTask 获取token数据:" + (resultMsg == null || resultMsg.length() == 0 ? response : resultMsg));
                    }
                } catch (Exception e) {
                    Log.e(String.format("OfflineDispatchScanDataUploadTask 获取token数据解析失败:%s", e.getMessage()));//数据解析异常
                    setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                }
            }
        });
    }

    /**
     * Sends one picture file to file storage, then either continues with the next pending picture
     * or moves to the personnel upload.
     */
    private void uploadImageFile(OfflineDispatchFileUpload fileUpload, OfflineUploadImageModel imageUpload, String accessToken) {
        String appId = mContext.getString(R.string.appId);
        // A URL_TYPE of 0 binds the test environment and keeps appId; any other value binds
        // production and switches to release_appId.
        if (Common.URL_TYPE == 0) {//test
            HttpRepository.bindEnvironment(HttpRepository.Environment.TEST);
        } else {//release
            HttpRepository.bindEnvironment(HttpRepository.Environment.PRODUCTION);
            appId = mContext.getString(R.string.release_appId);
        }
        UploadRequest request = new UploadRequest(new File(imageUpload.getFilePath()), accessToken);
        request.returnServerFileName = true;//直接获取服务器生成的文件名
        HttpRepository.getInstance().uploadFile(accessToken, appId, request,
                new FileUploadCallback<GenericResponse<UploadResult>>() {
                    @Override
                    public void onProgressChange(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(GenericResponse<UploadResult> result) {
                        // On success the head picture moves from pending to done, with the server
                        // file name as its id, and its row is updated so a later run does not
                        // resend it. Then the next pending picture starts, or the personnel upload
                        // starts once none remain.
                        mOfflineImageSequenceList.remove(imageUpload);
                        imageUpload.setFileId(result.result.fileName);
                        mOfflineImageUploadSequenceList.add(imageUpload);
                        PdaOfflineDispatchPictureDB.updateOfflineDispatchPictureUploadStateById(String.valueOf(imageUpload.getId()),
                                String.valueOf(UploadStateEnum.UPLOADED.getValue()), imageUpload.getFileId());
                        if (mOfflineImageSequenceList.size() > 0) {
                            getImageToken(fileUpload, mOfflineImageSequenceList.getFirst());
                        } else {
                            uploadDispatchPersonnelPicture(fileUpload);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // One failed picture stops the whole plan; pictures uploaded before it
                        // keep their uploaded state and file id in the database.
                        setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                        Log.e("OfflineDispatchScanDataUploadTask 图片上传失败："
                                + "图片地址：" + imageUpload.getFilePath() + "  " + error.toString() + ExceptionMessageUtils.errorTrackSpace((Exception) error));
                    }
                });
    }

    /**
     * 上传月台信息，装卸车人员及图片
     */
    private void uploadDispatchPersonnelPicture(OfflineDispatchFileUpload fileUpload) {
        // Flags the record as offline and picks the load or unload business type, depending on
        // whether the scan type is 20.
        fileUpload.setOffLine(true);
        if (fileUpload.getScanType() == 20) {
            fileUpload.setBusinessType(BusinessType.REAL_LOAD_SCAN);//装车
        } else {
            fileUpload.setBusinessType(BusinessType.REAL_UNLOAD_SCAN);//卸车
        }
        if (fileUpload.getScanType() == 20) {//装车 需要传预冷车厢、空车厢、温度板、车内温度、货物温度五类数据
            List<String> precoolList = new ArrayList<>();
            List<String> emptyList = new ArrayList<>();
            List<String> tempList = new ArrayList<>();
            List<String> plateList = new ArrayList<>();
            // Each done picture's file id goes into a list chosen by its picture type, and types
            // matching no branch are left out. In this branch, CARR_TEMP and CARR_CARGO ids both
            // go into tempList.
            for (OfflineUploadImageModel imageModel : mOfflineImageUploadSequenceList) {
                if (TakePictureEnum.PRE_COOL.getValue() == imageModel.getPictureType()) {
                    precoolList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.EMPTY_CARR.getValue() == imageModel.getPictureType()) {
                    emptyList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.CARR_TEMP.getValue() == imageModel.getPictureType()) {
                    tempList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.TEMP_PLATE.getValue() == imageModel.getPictureType()) {
                    plateList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.CARR_CARGO.getValue() == imageModel.getPictureType()) {
                    tempList.add(imageModel.getFileId());
                }
            }
            fileUpload.setCarrPrecoldTempUrlList(precoolList);
            fileUpload.setEmptyCarrUrlList(emptyList);
            fileUpload.setCarrTempUrlList(tempList);
            fileUpload.setTempPlateUrlList(plateList);
        } else {//卸车
            // For other scan types, the same picture types map to three lists: PRE_COOL, CARR_TEMP
            // and CARR_CARGO ids go to tempList, EMPTY_CARR ids go to cargoList, and TEMP_PLATE
            // ids go to plateList.
            List<String> cargoList = new ArrayList<>();
            List<String> tempList = new ArrayList<>();
            List<String> plateList = new ArrayList<>();
            for (OfflineUploadImageModel imageModel : mOfflineImageUploadSequenceList) {
                if (TakePictureEnum.PRE_COOL.getValue() == imageModel.getPictureType()) {
                    tempList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.EMPTY_CARR.getValue() == imageModel.getPictureType()) {
                    cargoList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.CARR_TEMP.getValue() == imageModel.getPictureType()) {
                    tempList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.TEMP_PLATE.getValue() == imageModel.getPictureType()) {
                    plateList.add(imageModel.getFileId());
                }
                if (TakePictureEnum.CARR_CARGO.getValue() == imageModel.getPictureType()) {
                    tempList.add(imageModel.getFileId());
                }
            }
            fileUpload.setCargoTempUrlList(cargoList);
            fileUpload.setCarrTempUrlList(tempList);
            fileUpload.setTempPlateUrlList(plateList);
        }
        // The whole record, including the url lists just set, is serialised as the request body.
        String json = JsonUtils.toJson(fileUpload);
        OkHttpUtils.getInstance().doPostZtoForJson(Common.uploadPdaUploadFile, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e("OfflineDispatchScanDataUploadTask 月台与装卸车人员及图片上传:" + e.getErrMsg());
                setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> entity = gson.fromJson(response, type);
                    String errMsg = "";
                    // On success a stored record is marked uploaded before the scan data chain
                    // begins; a record with id -1 has no row to update.
                    if (entity.isSuccess()) {
                        if (fileUpload.getId() != -1) {
                            PdaOfflineDispatchPictureDB.updateOfflineDispatchPlatformStevedore(fileUpload.getId(), UploadStateEnum.UPLOADED.getValue());
                        }
                        uploadOfflineScanData(fileUpload);
                    } else {
                        errMsg = entity.getMsg();
                        Log.e("" + (errMsg == null || errMsg.length() == 0 ? response : errMsg));
                        setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                    }
                } catch (Exception e) {
                    setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                    Log.e(String.format("OfflineDispatchScanDataUploadTask 月台与装卸车人员及图片上传，数据解析失败:%s", e.getMessage()));
                }
            }
        });
    }

    /**
     * 上传扫描数据信息
     */
    private void uploadOfflineScanData(OfflineDispatchFileUpload fileUpload) {
        Log.i("OfflineDispatchScanDataUploadTask 开始上传扫描数据:");
        // Local picture files are deleted only after the server has accepted the personnel record,
        // or when it was already uploaded. The list is then cleared, so the repeated calls below
        // skip this step.
        if (mOfflineImageUploadSequenceList != null && mOfflineImageUploadSequenceList.size() > 0) {//删除已上传图片的本地文件
            for (OfflineUploadImageModel imageModel : mOfflineImageUploadSequenceList) {
                FileUtils.deleteFile(imageModel.getFilePath());
            }
            mOfflineImageUploadSequenceList.clear();
        }
        // The plan is read again from the database by id, so the request uses the stored plan
        // fields rather than the queued object.
        OfflineDispatchPlanModel planModel = PdaOfflineDispatchPlanDB.queryOfflineDispatchPlanByPlanId(fileUpload.getPlanId());
        OfflineDispatchScanDataReq scanDataReq = new OfflineDispatchScanDataReq();
        scanDataReq.setDispatchNo(planModel.getDispatchNo());
        scanDataReq.setCarLine(planModel.getLineName());
        scanDataReq.setCarNo(planModel.getLicensePlate());
        // Scan type 20 maps to request scan type 0 with the end org as the selected org; any other
        // type maps to 1 with the start org. This is the reverse of the node chosen for the
        // platform record.
        if (planModel.getScanType() == 20) {
            scanDataReq.setScanType(0);
            scanDataReq.setSelectOrgCode(planModel.getEndOrgCode());
            scanDataReq.setSelectOrgName(planModel.getEndOrgName());
        } else {//装卸车类型来自计划表
            scanDataReq.setScanType(1);
            scanDataReq.setSelectOrgCode(planModel.getStartOrgCode());
            scanDataReq.setSelectOrgName(planModel.getStartOrgName());
        }
        scanDataReq.setBalconyNo(fileUpload.getPlatform());
        List<String> operateManList = fileUpload.getOperateManList();
        if (operateManList != null && operateManList.size() > 0) {
            StringBuffer operateMans = new StringBuffer();
            for (String operateMan : operateManList) {
                // Each entry keeps the text after its first "-", so "001-alpha" becomes "alpha",
                // and an entry with no "-" is kept whole because indexOf returns -1. The entries
                // are joined with commas, and the trailing comma is cut off, turning "alpha,beta,"
                // into "alpha,beta".
                operateMans.append(operateMan.substring(operateMan.indexOf("-") + 1, operateMan.length()));
                operateMans.append(",");
            }
            String operateManStr = operateMans.toString();
            if (operateMans.length() > 0) {
                operateManStr = operateManStr.substring(0, operateManStr.length() - 1);
                scanDataReq.setStevedoreName(operateManStr);
            }
        }
        scanDataReq.setOrgCode(fileUpload.getOperateNodeCode());
        scanDataReq.setOrgName(fileUpload.getOperateNodeName());
        scanDataReq.setScanEquipmentNo(mScanEquipmentNo);
        scanDataReq.setNextOrgList(planModel.getFrontNextOrgList());

        // These are the plan's scan rows as queried; the same list is sent as the sub waybill list
        // and later passed back to mark exactly those rows after success.
        final List scanDataList = PdaOfflineDispatchScanDB.queryOfflineDispatchScanDataByPlanId(fileUpload.getPlanId());
        if (scanDataList.size() == 0) {//如果扫描数据没拉取到，将原计划数据（包含月台、装卸车人员、图片、扫描历史数据）删除
            deleteHistoryData(fileUpload);
            // This branch is also where the chain ends after the last batch: the plan's rows are
            // deleted and the plan is reported uploaded, which advances the queue.
            setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UPLOADED.getValue());
            return;
        }
        scanDataReq.setSubWaybillNoList(scanDataList);
        scanDataReq.setScanOperator(fileUpload.getUserName());
        String json = JsonUtils.toJson(scanDataReq);
        OkHttpUtils.getInstance().doPostZtoForJson(Common.uploadOfflineScanDataBatchSubmit, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                Log.e("OfflineDispatchScanDataUploadTask 扫描数据上传异常:" + e.getErrMsg());
                setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Type type = new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType();
                    ResponseBaseEntity<String> entity = gson.fromJson(response, type);
                    String errMsg = "";
                    if (entity.isSuccess()) {
                        // After the sent rows are marked, the method calls itself to query the
                        // plan's scan data again. The chain goes on until that query returns an
                        // empty list, and then ends in the branch above.
                        PdaOfflineDispatchScanDB.updateOfflineDispatchScanDataUploadState(scanDataList, fileUpload.getPlanId());
                        uploadOfflineScanData(fileUpload);
                    } else {
                        errMsg = entity.getMsg();
                        Log.e("OfflineDispatchScanDataUploadTask 扫描数据上传异常：" + (errMsg == null || errMsg.length() == 0 ? response : errMsg));
                        setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                    }
                } catch (Exception e) {
                    setOfflineDispatchPlanUploadState(fileUpload, UploadStateEnum.UN_UPLOADED.getValue());
                    Log.e(String.format("OfflineDispatchScanDataUploadTask 扫描数据上传异常:%s", e.getMessage()));
                }
            }
        });
    }

    /**
     * Ends the current plan's chain: it writes the state to the plan row and, for a stored record,
     * to its platform row. It then removes the queued plan with the same id and starts the new
     * head. If no queued plan has that id, nothing further starts.
     */
    private void setOfflineDispatchPlanUploadState(OfflineDispatchFileUpload fileUpload, int state) {
        PdaOfflineDispatchPlanDB.updateOfflineDispatchUpdateState(fileUpload.getPlanId(), state);
        if (fileUpload.getId() != -1) {//id为-1时 数据库中无对应记录
            PdaOfflineDispatchPictureDB.updateOfflineDispatchPlatformStevedore(fileUpload.getId(), state);
        }
        OfflineDispatchPlanModel model = null;
        Iterator<OfflineDispatchPlanModel> iterator = mOfflineDispatchPlanList.iterator();
        while (iterator.hasNext()) {
            OfflineDispatchPlanModel next = iterator.next();
            if (fileUpload.getPlanId() == next.getPlanId()) {
                model = next;
                break;
            }
        }
        if (model == null) {
            return;
        }
        mOfflineDispatchPlanList.remove(model);
        if (mOfflineDispatchPlanList.size() > 0) {
            uploadOfflineDispatchPlan(mOfflineDispatchPlanList.getFirst());
        }
    }

    /**
     * 删除计划及其月台、装卸车人员、图片和扫描数据
     */
    private void deleteHistoryData(OfflineDispatchFileUpload fileUpload) {
        // All four stores are cleared by plan id. This runs only when no scan data remains, and
        // setOfflineDispatchPlanUploadState still writes the uploaded state for this id
        // afterwards.
        int planId = fileUpload.getPlanId();
        PdaOfflineDispatchPlanDB.deleteDispatchPlanById(planId);
        PdaOfflineDispatchPictureDB.deleteOfflineDispatchPlatformStevedoreByPlanId(planId);
        PdaOfflineDispatchPictureDB.deleteOfflineDispatchPictureByPlanId(planId);
        PdaOfflineDispatchScanDB.deleteOfflineScanDataByPlanId(planId);
    }
}
