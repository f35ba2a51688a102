/*
 * Wraps one backend API: each method packs its String arguments into a form, JSON or multipart
 * body, adds the caller's token as a header where the endpoint takes one, and enqueues the request
 * on the shared static client. Results never come back as return values, only through the caller's
 * okhttp3 Callback. The client is created only in the constructor, so getInstance must have run
 * before any request method. Most methods append a path to url_global. sendCommon takes a full
 * address, and the two device-query methods use a fixed host and sign with a caller-supplied
 * secret. getCode, unlock and movingPassword sign with secureKey.
 */
package com.raldafen.seal.utils;

import android.util.Log;

import com.gcssloop.encrypt.oneway.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
    /**
     * Content type for the raw JSON text that queryDevices posts; its charset makes
     * RequestBody.create encode that text as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set lazily by getInstance; it is public and non-final, so other code can read or replace it.
     */
    public static OkHttpUtils instance;
    /**
     * Static and shared by every request method; each constructor call builds a new client and
     * overwrites this one, so later requests use the newest instance's timeouts.
     */
    private static OkHttpClient client;
    /**
     * Appended after the signed field and the time before hashing in getCode, unlock and
     * movingPassword; the device-query methods sign with their secret argument instead.
     */
    private static final String secureKey = "YOUR_SECURE_KEY";
    /**
     * Base address read from the seal.url_global system property when the class loads, with a
     * built-in default. Methods concatenate their path onto it at call time, so reassigning this
     * field redirects requests built afterwards.
     */
    public static String url_global = System.getProperty("seal.url_global", "http://api.example/");
    /**
     * Read once from the seal.url_apk system property, falling back to a built-in default; public
     * and non-final like url_global.
     */
    public static String url_apk=System.getProperty("seal.url_apk", "http://203.0.113.10/images/xz.apk");
    /**
     * The first null check avoids taking the lock once the instance exists; the second, inside the
     * lock, stops two threads that both saw null from each constructing a client.
     */
    public static OkHttpUtils getInstance(){
        if (instance==null){
            synchronized (OkHttpUtils.class){
                if (instance==null)
                    instance = new OkHttpUtils();
            }
        }
        return instance;
    }
    /**
     * Connect and read time out after 60 seconds and write after 15; a stalled call then ends in
     * Callback.onFailure. The constructor is public, so any direct new OkHttpUtils() also swaps
     * the shared client.
     */
    public OkHttpUtils(){
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Posts mobile, both passwords and the code with no token header. Form keys go out exactly as
     * spelled here, so renaming one changes what the server receives.
     */
    public void register(String token, String mobile, String password, String passwordTwo, String code, Callback callback){
        // FormBody.Builder.add throws when given a null value, so every String argument to these
        // form-building methods must be non-null. The throw happens on the caller's thread before
        // anything is enqueued.
        FormBody requestBody = new FormBody.Builder()
                .add("mobile",mobile)
                .add("passward",password)
                .add("passwardTow",passwordTwo)
                .add("code",code)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/third-api/loginIn")
                .post(requestBody)
                .build();
        // enqueue returns at once; the response or error arrives on an OkHttp background thread,
        // so callbacks that touch views must switch to the main thread.
        client.newCall(request).enqueue(callback);
    }
    /**
     * Sends mobile with a time and an MD5 sign; secureKey itself is only hashed and is never added
     * to the form.
     */
    public void getCode(String mobile, Callback callback){
        // Seconds since the epoch as a decimal string, truncated by integer division: a clock
        // reading of 12345678 ms becomes "12345".
        String time = String.valueOf(new Date().getTime()/1000);
        // The hash input is mobile, then time, then secureKey, joined with no separator. The very
        // same time string goes into the form, so the sent time and the hashed time always agree.
        String sign = MD5Util.md5(mobile+time+secureKey);
        Log.e("","time:"+time+"-sign:"+sign);
        FormBody requestBody = new FormBody.Builder()
                .add("mobile",mobile)
                .add("time",time)
                .add("sign",sign)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/tool/sms")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Code-based login; headApp is fixed to "Android" rather than taken from the caller, and no
     * token header is sent.
     */
    public void login(String mobile, String code, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("mobile",mobile)
                .add("code",code)
                .add("headApp","Android")
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/login")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Sends mobile, code and newPassword in the form, with the token in a header.
     */
    public void getPassword(String token, String mobile, String code, String newPassword, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("mobile",mobile)
                .add("code",code)
                .add("newPassword",newPassword)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/user/backPassword")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Needs no token: the only value sent is configCode.
     */
    public void getCurrentVersion(String configCode, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("configCode",configCode)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/tool/config/info")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Password login that sends mobile and password in the form, with no token header.
     */
    public void login_password(String mobile, String password, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("mobile",mobile)
                .add("password",password)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/loginPassword")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Keeps the form key spellings oldPasswore and newPasswore, and sends the token as a header.
     */
    public void alertPwd(String token, String oldPasswore, String newPasswore, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("oldPasswore",oldPasswore)
                .add("newPasswore",newPasswore)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/userinfo/alterPasswore")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Paging values are strings passed through unchecked; this call goes under user-api rather
     * than fourth-api.
     */
    public void deviceList(String token, String pageNum, String pageSize, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("pageNum",pageNum)
                .add("pageSize",pageSize)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/list")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Sends title, a pageSize field and imgs as one string, with the token as a header.
     */
    public void IssueInsert(String token,String title,String pageSize,String imgs,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("title",title)
                .add("pageSize",pageSize)
                .add("imgs",imgs)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/feedback/insert")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Posts a single mechanismId value under the token header.
     */
    public void SealList(String token,String mechanismId,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("mechanismId",mechanismId)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/yzStorage/listAll")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Agree, Reject and Recall post the same lendOrder key to different lendOrder endpoints; only
     * Reject adds checkDesc.
     */
    public void Agree(String token,String lendOrder,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("lendOrder",lendOrder)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/tongGuoSH")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * checkDesc must be non-null for the form builder, though an empty string is accepted.
     */
    public void Reject(String token,String lendOrder,String checkDesc,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("lendOrder",lendOrder)
                .add("checkDesc",checkDesc)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/shibaiSH")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    public void Recall(String token,String lendOrder,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("lendOrder",lendOrder)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/quxiaoSH")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Fetches details for one lendOrder under the token header.
     */
    public void GetLendOrderInfo(String token,String lendOrder,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("lendOrder",lendOrder)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/getLendOrderInfo")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * The form is empty but still built, because OkHttp's post() requires a non-null body; the
     * token header is all that distinguishes the request.
     */
    public void GetFaceImg(String token,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/userinfo/getFaceImg")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * faceImg is sent as a single string value, exactly as passed.
     */
    public void ChangeFaceImg(String token,String faceImg,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("faceImg",faceImg)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/userinfo/alterFaceImg")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Eleven form fields, all Strings, in the order the parameters are declared. Swapping two
     * arguments still compiles and sends the wrong values.
     */
    public void Apply(String token, String fileName, String fileCount, String employCount, String employDesc, String storageId,
                      String employBeginTime, String employEndTime, String employAddress, String employMerchants,String isGo, String imgs,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("fileName",fileName)
                .add("fileCount",fileCount)
                .add("employCount",employCount)
                .add("employDesc",employDesc)
                .add("storageId",storageId)
                .add("employBeginTime",employBeginTime)
                .add("employEndTime",employEndTime)
                .add("employAddress",employAddress)
                .add("employMerchants",employMerchants)
                .add("isGo",isGo)
                .add("imgs",imgs)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/insert")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Parameter order differs from Apply's (isGo and employAddress come early, employDesc late),
     * so callers must follow this signature, not Apply's.
     */
    public void ApplyFile(String token, String fileId,String storageId,String isGo, String employAddress, String fileCount,String employBeginTime, String employEndTime, String employDesc,  String imgs,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("fileId",fileId)
                .add("storageId",storageId)
                .add("isGo",isGo)
                .add("employDesc",employDesc)
                .add("employBeginTime",employBeginTime)
                .add("employEndTime",employEndTime)
                .add("employAddress",employAddress)
                .add("fileCount",fileCount)
                .add("imgs",imgs)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/fileInsert")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Posts employState together with the page size and number, under the token header.
     */
    public void ApplyList(String token, String employState, String pageNum, String pageSize,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("employState",employState)
                .add("pageSize",pageSize)
                .add("pageNum",pageNum)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/myShenQingList")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * The filter keys chackType and chackCc are sent as spelled; paging works as in ApplyList.
     */
    public void ApproveList(String token, String chackType, String checkResult,String chackCc, String pageNum, String pageSize,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("chackType",chackType)
                .add("checkResult",checkResult)
                .add("chackCc",chackCc)
                .add("pageSize",pageSize)
                .add("pageNum",pageNum)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/myApproveList")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Paged list under the token header; only the page size and number are sent.
     */
    public void JPushLogList(String token, String pageNum, String pageSize,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("pageSize",pageSize)
                .add("pageNum",pageNum)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/toolJpushLog/jPushLogList")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * archive is passed as given alongside the paging values.
     */
    public void ArchiveList(String token, String archive, String pageNum, String pageSize,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("archive",archive)
                .add("pageSize",pageSize)
                .add("pageNum",pageNum)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/archiveList")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * archiveImgs is a single String field; any list of images has to be encoded into it by the
     * caller.
     */
    public void ArchiveUpload(String token,String lendOrder,String archiveImgs, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("lendOrder",lendOrder)
                .add("archiveImgs",archiveImgs)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/lendOrder/archiveImgs")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * The password is passed through AesUtils.encrypt and only that result goes into the form; the
     * name and code are sent as given.
     */
    public void deviceBind(String token, String equipmentNewName, String equipmentCode, String password,Callback callback){
        String aes = AesUtils.encrypt(password);
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentNewName",equipmentNewName)
                .add("equipmentCode",equipmentCode)
                .add("password",aes)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/bangding")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Empty form for the same reason as GetFaceImg: a POST needs a body.
     */
    public void FileList(String token,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/file/listAll")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Signed like getCode, but over equipmentId instead of mobile: MD5 of equipmentId, the time in
     * seconds and secureKey, in that order, plus the token header.
     */
    public void unlock(String token, String equipmentId,Callback callback){
        String time = String.valueOf(new Date().getTime()/1000);
        String sign = MD5Util.md5(equipmentId+time+secureKey);
        Log.e("","time:"+time+"-sign:"+sign);
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentId",equipmentId)
                .add("time",time)
                .add("sign",sign)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/unlock")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * The sign covers equipmentCode, time and secureKey in that order even though the form lists
     * time first; form order does not feed the hash.
     */
    public void movingPassword(String token,String equipmentCode,Callback callback){
        String time = String.valueOf(new Date().getTime()/1000);
        String sign = MD5Util.md5(equipmentCode+time+secureKey);
        Log.e("","time:"+time+"-sign:"+sign);
        FormBody requestBody = new FormBody.Builder()
                .add("time",time)
                .add("equipmentCode",equipmentCode)
                .add("sign",sign)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/movingPassword")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Sends mobile, equipmentId, userNewName and password, with the password passed in unchanged
     * and no AesUtils step.
     */
    public void addUser(String token, String mobile, String password,String equipmentId, String userNewName,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("mobile",mobile)
                .add("equipmentId",equipmentId)
                .add("userNewName",userNewName)
                .add("password",password)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/addUser")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Sends id and the new name under the token header.
     */
    public void alterEquipmentNewName(String token, String id, String equipmentNewName, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("id",id)
                .add("equipmentNewName",equipmentNewName)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/alterEquipmentNewName")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Paged by pageNum and pageSize within one equipmentId.
     */
    public void userList(String token,String equipmentId,String pageNum,String pageSize,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentId",equipmentId)
                .add("pageNum",pageNum)
                .add("pageSize",pageSize)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/bangdinglist")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * prohibit, like every value here, is a String passed through untouched.
     */
    public void alterProhibit(String token,String id, String prohibit,String equipmentId, Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentId",equipmentId)
                .add("id",id)
                .add("prohibit",prohibit)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/alterProhibit")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * userDel and transfer post the same two keys, equipmentId and id, and differ only in
     * endpoint.
     */
    public void userDel(String token, String id, String equipmentId,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentId",equipmentId)
                .add("id",id)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/del")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    public void transfer(String token,String id,String equipmentId,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentId",equipmentId)
                .add("id",id)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/zjmUserEquipment/transfer")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Eight filters, including the begin and end times, go out as given; like register, this call
     * sits under third-api.
     */
    public void logList(String token,String equipmentId,String equipmentIsadmin,String showType,String onlineType, String pageNum,String pageSize,String beginTime,String endTime,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentId",equipmentId)
                .add("equipmentIsadmin",equipmentIsadmin)
                .add("showType",showType)
                .add("onlineType",onlineType)
                .add("pageNum",pageNum)
                .add("pageSize",pageSize)
                .add("beginTime",beginTime)
                .add("endTime",endTime)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/third-api/userApplyLog/list")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Keyed by equipmentCode rather than equipmentId.
     */
    public void IsOnline(String token,String equipmentCode,Callback callback){
        FormBody requestBody = new FormBody.Builder()
                .add("equipmentCode",equipmentCode)
                .build();
        Request request = new Request.Builder()
                .url(url_global+"/user-api/equipmentOnline")
                .header("token",token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Plain GET to a full address supplied by the caller, with no base address, token or
     * signature. Request.Builder.url throws IllegalArgumentException for a string that is not a
     * valid http or https address.
     */
    public void sendCommon(String url,Callback callback){
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Posts a fixed JSON query to a fixed host outside url_global, signed with the caller's secret
     * and identified by clientId in headers. Unlike the seconds-based signed calls above, the
     * timestamp here is in milliseconds.
     */
    public void queryDevices(String clientId,String secret,Callback callback){
        // Query of page size 25, page index 0 and one productId term; the long literal becomes
        // text through string concatenation. Whitespace is part of the signed text, so editing the
        // layout changes the sign as well as the body.
        String data = "{\n" +
                "\t\"pageSize\": 25,\n" +
                "\t\"pageIndex\": 0,\n" +
                "\t\"terms\": [{\n" +
                "\t\t\"column\": \"productId\",\n" +
                "\t\t\"value\": \""+1236859833832701953l+"\"\n" +
                "\t}]\n" +
                "}";
        Log.e("","data"+data);
        // Millisecond clock reading kept whole: 12345678 ms stays "12345678". The same string goes
        // into X-Timestamp.
        String current = String.valueOf(new Date().getTime());
        // The hash input is the exact body text, then the timestamp, then secret, with no
        // separator.
        String sign = MD5Util.md5(data+current+secret);
        RequestBody requestBody = RequestBody.create(JSON,data);
        Request request = new Request.Builder()
                .header("X-Sign",sign)
                .header("X-Client-Id",clientId)
                .header("X-Timestamp",current)
                .url("http://192.168.1.124:8848/api/v1/device/_query")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * deviceId is placed into the path as given. With no body, the sign covers only the timestamp
     * and secret.
     */
    public void queryDeviceDetail(String clientId,String secret,String deviceId,Callback callback){
        String url = "http://192.168.1.124:8848/api/v1/device/"+deviceId+"/_detail";
        String current = String.valueOf(new Date().getTime());
        String sign = MD5Util.md5(current+secret);
        Request request = new Request.Builder()
                .header("X-Sign",sign)
                .header("X-Client-Id",clientId)
                .header("X-Timestamp",current)
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Content type for the file part in uploadImage.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Sends one file as a multipart part named file under the fixed file name testImage.png,
     * whatever the real file is called, with no token header. The file's bytes are read when
     * OkHttp writes the body, so a missing or unreadable file is reported through
     * Callback.onFailure.
     */
    public void uploadImage(File file,Callback callback)throws IOException {
        RequestBody mRequestBody = RequestBody.create(MEDIA_TYPE_PNG, file);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "testImage.png", mRequestBody)
                .build();
        //创建请求
        Request request = new Request.Builder()
                .url(url_global+"/fourth-api/tool/upload")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Posts any number of files to the same endpoint as uploadImage. Each part is named file,
     * keeps its own file name and uses a generic binary type. Null entries are skipped, and the
     * body is wrapped with progressListener in ProgressRequestBody.
     */
    public void postFile(ProgressListener progressListener, Callback callback, File... files){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The guard covers an empty array and a null first entry, so the log line itself cannot
        // throw; null is printed in those cases.
        Log.i("","files[0].getName()=="+(files.length>0&&files[0]!=null?files[0].getName():null));
        for (File file:files){
            if (file!=null)
                builder.addFormDataPart("file",file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"),file));
        }

        MultipartBody body;
        // MultipartBody.Builder.build throws IllegalStateException when no part was added, which
        // happens with zero files or only nulls. The failure callback then gets a null Call and
        // runs at once on the caller's thread rather than an OkHttp thread, so onFailure must cope
        // with both.
        try {
            body = builder.build();
        } catch (IllegalStateException e) {
            // no file to send: the upload fails through its callback
            callback.onFailure(null, new IOException(e.getMessage()));
            return;
        }
        final Request request = new Request.Builder()
                .url(url_global+"/fourth-api/tool/upload")
                .post(new ProgressRequestBody(body,progressListener))
                .build();
        client.newCall(request).enqueue(callback);
    }
}
