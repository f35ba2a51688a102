/*
 * Holds one borrow order: the applicant, the seal and its storage place, the locker, times,
 * location, images and the reviewer list, each behind a getter and setter that store values as
 * given. It is Serializable, so Java serialization writes every field, including the ImgSource
 * lists and the nested CheckUserList. Several related values use different types: employCount is
 * an int while trueEmployCount is a String, employUserId is an int while storageRangUserId is a
 * String, and checkRules is an int here but a String inside CheckUserList. No method derives one
 * field from another or keeps any two in step.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are declared in no fixed order among the accessors; each getter simply returns its field,
 * so unset numbers read 0 and unset objects read null.
 */
public class LendOrderInfo implements Serializable {
    //申请人名称
    private String employName;
    /**
     * An int, so an unset count reads 0, while trueEmployCount next to it is a String and reads
     * null when unset.
     */
    private int employCount;
    private String trueEmployCount;
    //合同类型编码
    private String contractTypeCode;
    //合同类型名称
    private String contractTypeName;
    //印鉴存放单位
    private String mechanismName;
    //印鉴存放单位编码
    private int mechanismId;
    //印鉴存放设备
    private String storageName;
    //印鉴存放设备ID
    private int storageId;
    //印鉴存放设备智能柜
    private String lockerName;
    /**
     * Stored and returned as an int with no meaning defined by this class.
     */
    private int isGo;
    //设备编码
    private String equipmentCode;
    //智能柜ID
    private int lockerId;
    //智能柜编码
    private String lockerCode;
    //印鉴名称
    private String equipmentName;
    //归属地
    private String employAddress;
    //回传影像
    private String repayImgUrl;
    //借用申请单号
    private String lendOrder;
    //借用开始时间
    private String lendBeginTime;
    //借用结束时间
    private String lendEndTime;
    /**
     * A String code kept apart from employUserId, which is an int.
     */
    private String employCode;
    //借用人手机号
    private String employPhone;
    //借用人id
    private int employUserId;
    //借用人单位名称
    private String employMerchants;
    //借用人头像照片
    private String employFaceImg;
    //借用事由
    private String employDesc;
    //借用时间
    private String employTime;

    /**
     * Returns the fileName field declared further down; its position in the class has no effect.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    //借用状态
    private int employState;

    public int getEmployCount() {
        return employCount;
    }

    public void setEmployCount(int employCount) {
        this.employCount = employCount;
    }

    public String getEmployName() {
        return employName;
    }

    public void setEmployName(String employName) {
        this.employName = employName;
    }

    public String getTrueEmployCount() {
        return trueEmployCount;
    }

    public void setTrueEmployCount(String trueEmployCount) {
        this.trueEmployCount = trueEmployCount;
    }

    private String fileName;

    /**
     * The field name starts with a capital letter, so the setter assigns it without this., and a
     * mapper that reads field names sees this exact spelling.
     */
    private List<ImgSource> LendOrderImgSou;

    public List<ImgSource> getLendOrderImgSou() {
        return LendOrderImgSou;
    }

    public void setLendOrderImgSou(List<ImgSource> lendOrderImgSou) {
        LendOrderImgSou = lendOrderImgSou;
    }

    public int getIsGo() {
        return isGo;
    }

    public void setIsGo(int isGo) {
        this.isGo = isGo;
    }

    public String getEquipmentCode() {
        return equipmentCode;
    }

    public void setEquipmentCode(String equipmentCode) {
        this.equipmentCode = equipmentCode;
    }

    public int getLockerId() {
        return lockerId;
    }

    public void setLockerId(int lockerId) {
        this.lockerId = lockerId;
    }

    //借用文件
    private int fileCount;
    //入柜状态
    private int archive;
    //档案照片集合
    private List<ImgSource> archiveImgs;
    //是否需要复核
    private int checkRules;
    /**
     * An int status stored alongside three String fields for the person's id, name and phone; none
     * is validated.
     */
    private int storageRangStatus;
    private String storageRangUserId;
    private String storageRangUserName;
    private String storageRangUserPhone;
    //设备出柜简化编号
    private String storageLendOrder;

    public String getEmployTime() {
        return employTime;
    }

    public void setEmployTime(String employTime) {
        this.employTime = employTime;
    }

    public String getLendOrder() {
        return lendOrder;
    }

    public void setLendOrder(String lendOrder) {
        this.lendOrder = lendOrder;
    }

    public String getEmployDesc() {
        return employDesc;
    }

    public void setEmployDesc(String employDesc) {
        this.employDesc = employDesc;
    }

    public String getEmployBeginTime() {
        return employBeginTime;
    }

    public void setEmployBeginTime(String employBeginTime) {
        this.employBeginTime = employBeginTime;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * Declared after its accessors; it stays null until set.
     */
    private String employBeginTime;

    public String getEmployAddress() {
        return employAddress;
    }

    public void setEmployAddress(String employAddress) {
        this.employAddress = employAddress;
    }

    public int getEmployUserId() {
        return employUserId;
    }

    public void setEmployUserId(int employUserId) {
        this.employUserId = employUserId;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getEmployMerchants() {
        return employMerchants;
    }

    public void setEmployMerchants(String employMerchants) {
        this.employMerchants = employMerchants;
    }

    public String getLockerCode() {
        return lockerCode;
    }

    public void setLockerCode(String lockerCode) {
        this.lockerCode = lockerCode;
    }

    public String getEmployPhone() {
        return employPhone;
    }

    public void setEmployPhone(String employPhone) {
        this.employPhone = employPhone;
    }


    //借用申请单ID
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    //纬度
    private String lat;
    //经度
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getContractTypeCode() {
        return contractTypeCode;
    }

    public void setContractTypeCode(String contractTypeCode) {
        this.contractTypeCode = contractTypeCode;
    }

    public int getStorageId() {
        return storageId;
    }

    public void setStorageId(int storageId) {
        this.storageId = storageId;
    }

    public String getMechanismName() {
        return mechanismName;
    }

    public void setMechanismName(String mechanismName) {
        this.mechanismName = mechanismName;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getStorageRangStatus() {
        return storageRangStatus;
    }

    public void setStorageRangStatus(int storageRangStatus) {
        this.storageRangStatus = storageRangStatus;
    }

    public int getEmployState() {
        return employState;
    }

    /**
     * The parameter is named state but sets employState, with no check on its value.
     */
    public void setEmployState(int state) {
        this.employState = state;
    }

    public String getStorageRangUserId() {
        return storageRangUserId;
    }

    public void setStorageRangUserId(String storageRangUserId) {
        this.storageRangUserId = storageRangUserId;
    }

    public String getLendEndTime() {
        return lendEndTime;
    }

    public void setLendEndTime(String lendEndTime) {
        this.lendEndTime = lendEndTime;
    }

    public String getStorageRangUserPhone() {
        return storageRangUserPhone;
    }

    public void setStorageRangUserPhone(String storageRangUserPhone) {
        this.storageRangUserPhone = storageRangUserPhone;
    }

    public int getCheckRules() {
        return checkRules;
    }

    public void setCheckRules(int checkRules) {
        this.checkRules = checkRules;
    }

    public String getEmployFaceImg() {
        return employFaceImg;
    }

    public void setEmployFaceImg(String employFaceImg) {
        this.employFaceImg = employFaceImg;
    }

    public int getMechanismId() {
        return mechanismId;
    }

    public void setMechanismId(int mechanismId) {
        this.mechanismId = mechanismId;
    }

    public String getEmployCode() {
        return employCode;
    }

    public void setEmployCode(String employCode) {
        this.employCode = employCode;
    }

    public String getStorageLendOrder() {
        return storageLendOrder;
    }

    public void setStorageLendOrder(String storageLendOrder) {
        this.storageLendOrder = storageLendOrder;
    }

    public String getStorageRangUserName() {
        return storageRangUserName;
    }

    public void setStorageRangUserName(String storageRangUserName) {
        this.storageRangUserName = storageRangUserName;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public List<ImgSource> getArchiveImgs() {
        return archiveImgs;
    }

    public void setArchiveImgs(List<ImgSource> archiveImgs) {
        this.archiveImgs = archiveImgs;
    }

    public int getArchive() {
        // An int stored and returned as given, unlike the String archive field in Apply.
        return archive;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public String getLendBeginTime() {
        return lendBeginTime;
    }

    public void setLendBeginTime(String lendBeginTime) {
        this.lendBeginTime = lendBeginTime;
    }

    public String getLockerName() {
        return lockerName;
    }

    public void setLockerName(String lockerName) {
        this.lockerName = lockerName;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public String getContractTypeName() {
        return contractTypeName;
    }

    public void setContractTypeName(String contractTypeName) {
        this.contractTypeName = contractTypeName;
    }


    //印鉴类型
    private int storageType;

    public String getEmployEndTime() {
        return employEndTime;
    }

    public void setEmployEndTime(String employEndTime) {
        this.employEndTime = employEndTime;
    }

    //借用结束时间
    private String employEndTime;

    //出柜复核
    private CheckUserList myOrderCheckUserList;

    public CheckUserList getMyOrderCheckUserList() {
        return myOrderCheckUserList;
    }

    public void setMyOrderCheckUserList(CheckUserList myOrderCheckUserList) {
        this.myOrderCheckUserList = myOrderCheckUserList;
    }

    //归还照片地址
    public String getRepayImgUrl() {
        return repayImgUrl;
    }

    //归还照片地址
    public void setRepayImgUrl(String repayImgUrl) {
        this.repayImgUrl = repayImgUrl;
    }

    /**
     * CheckUserList and CheckUser implement Serializable, so a LendOrderInfo with a reviewer list
     * can be Java-serialized too.
     */
    public static class CheckUserList implements Serializable {
        /**
         * A String, while the outer class keeps its checkRules as an int, so the two cannot be
         * compared directly.
         */
        private String checkRules;
        /**
         * The list is stored by reference; changes made through getList affect this object.
         */
        private List<CheckUser> list;

        public String getCheckRules() {
            return checkRules;
        }

        public void setCheckRules(String checkRules) {
            this.checkRules = checkRules;
        }

        public List<CheckUser> getList() {
            return list;
        }

        public void setList(List<CheckUser> list) {
            this.list = list;
        }

        /**
         * Static, so it carries no reference to an enclosing object and serializes on its own.
         */
        public static class CheckUser implements Serializable {
            private String checkUserId;
            private String faceImg;
            private String checkName;
            private String checkPhone;
            private String checkCc;
            /**
             * Spelled as it stands, matching the field of the same name in Apply.
             */
            private String chackType;
            private String checkResult;
            /**
             * Kept as a String; no date parsing happens here.
             */
            private String updateTime;

            public String getCheckUserId() {
                return checkUserId;
            }

            public void setCheckUserId(String checkUserId) {
                this.checkUserId = checkUserId;
            }

            public String getFaceImg() {
                return faceImg;
            }

            public void setFaceImg(String faceImg) {
                this.faceImg = faceImg;
            }

            public String getCheckName() {
                return checkName;
            }

            public void setCheckName(String checkName) {
                this.checkName = checkName;
            }

            public String getCheckPhone() {
                return checkPhone;
            }

            public void setCheckPhone(String checkPhone) {
                this.checkPhone = checkPhone;
            }

            public String getCheckCc() {
                return checkCc;
            }

            public void setCheckCc(String checkCc) {
                this.checkCc = checkCc;
            }

            public String getChackType() {
                return chackType;
            }

            public void setChackType(String chackType) {
                this.chackType = chackType;
            }

            public String getCheckResult() {
                return checkResult;
            }

            public void setCheckResult(String checkResult) {
                this.checkResult = checkResult;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }
        }
    }
}
