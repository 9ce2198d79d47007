/*
 * Wraps each server endpoint in a static method that builds a form parameter map, posts it through
 * HttpUtil to BASE_URL plus a path, and parses the reply with GsonUtil into a BaseResponse or a
 * typed DataResponse. Most calls add the token that CacheUtil holds at the moment of the call. The
 * JSON calls never throw from inside their try block: an empty reply becomes a failure with code
 * "-1", and any exception from the post or the parse becomes code "-2". Uploads go through
 * postFile, and status checks go through taskStatus with comma-joined ids. Result files are
 * fetched separately from BASE_DOWNLOAD_URL, and those methods return a boolean.
 */
package com.pribevel.wechatrestore.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpManager {
    private static final String TAG = "HttpUtil";
    // One setting points both addresses at a server: the system property "doctool.server".
    private static final String SERVER = System.getProperty("doctool.server", "https://api.service.example");
    /**
     * Every JSON endpoint below is resolved against this prefix. File downloads use
     * BASE_DOWNLOAD_URL, a sibling path on the same server.
     */
    private static final String BASE_URL = SERVER + "/doctool";

    /**
     * Endpoint paths are relative, and each method prefixes them with BASE_URL, so URL_LOGIN
     * resolves to SERVER + "/doctool/api/login".
     */
    private static final String URL_LOGIN = "/api/login";
    private static final String URL_REGISTER = "/api/register";
    private static final String URL_VIP_LIST = "/api/viplist";
    private static final String URL_ZIXUN_INFO = "/api/zixuninfo";
    private static final String URL_PRODUCT_LIST = "/api/productlist/v2";
    private static final String URL_PAY = "/api/pay";
    private static final String URL_ORDER_STATUS = "/api/order_status";
    private static final String URL_VIP_INFO = "/api/vipinfo";
    private static final String URL_USER_PRODUCT = "/api/user_product";
    private static final String URL_RECOVERY_HISTORY = "/api/recoverhistory";
    private static final String URL_UPLOAD_TASK = "/api/upload_task";
    private static final String URL_TASK_STATUS = "/api/task_status";
    private static final String URL_EXPORT_WORD = "/api/export_word";
    private static final String URL_EXPORT_PDF = "/api/export_pdf";

    private static final String URL_TRANSLATE = "/api/translate";
    private static final String URL_FEEDBACK = "/api/feedback";

    /**
     * Download methods append a relative file path directly to this, with no /doctool prefix and
     * no token parameter.
     */
    private static final String BASE_DOWNLOAD_URL = SERVER + "/doctool_static";

    /**
     * Package-private helper for endpoints whose reply carries only status fields; register uses
     * it. The initial empty BaseResponse is always replaced, either by the parsed reply or by a
     * failure.
     */
    static BaseResponse postForBaseResponse(String url, Map<String, String> param){
        String fullurl = BASE_URL + url;
        BaseResponse response = new BaseResponse();
        try {
            String responseText = HttpUtil.post(fullurl, param);

            // An empty or null body is reported as code "-1" without parsing, which keeps it apart
            // from the "-2" used when the post or the parse throws.
            if (TextUtils.isEmpty(responseText))
                response = BaseResponse.fail("-1","请求失败");
            else
                response = GsonUtil.fromJson(responseText, BaseResponse.class);
        }catch (Exception e){
            // The catch is broad, so both an IOException from HttpUtil and a parse error from
            // GsonUtil end up here as code "-2". The stack trace goes to logcat under the tag
            // http.
            Log.e("http", e.getMessage(), e);
            response = BaseResponse.fail("-2", "网络错误");
        }
        return response;
    }

    /**
     * Unlike most calls here, this sends no token, only the two credentials as form fields. The
     * LoginData in the reply is returned as is, and this method caches nothing from it.
     */
    public static DataResponse<LoginData> login(String username, String password){
        Map<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("password", password);

        String url = BASE_URL + URL_LOGIN;

        // The failure is built by calling fail on this empty instance. The assigned return value
        // is what the method returns.
        DataResponse<LoginData> result = new DataResponse<LoginData>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<LoginData>>(){}.getType());
        }catch (Exception e){
            Log.e("http", e.getMessage(), e);
            result = result.fail("-2", "网络错误");
        }
        return result;
    }

    /**
     * Posts an empty parameter map, so the request carries neither a token nor any field.
     */
    public static BaseResponse register() {
        Map<String, String> param = new HashMap<>();
        return postForBaseResponse(URL_REGISTER, param);
    }

    /**
     * Sends only the cached token and parses the data field as a list of ProductData. It uses the
     * same -1/-2 failure codes as login, but prints exceptions to standard error instead of
     * logcat.
     */
    public static DataResponse<List<ProductData>> getVipList() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_VIP_LIST;

        DataResponse<List<ProductData>> result = new DataResponse<List<ProductData>>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<ProductData>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }
        return result;
    }

    /**
     * Sends the same token-only request as getVipList, but parses the reply's data as a single
     * ProductData rather than a list.
     */
    public static DataResponse<ProductData> getZixuninfo() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_ZIXUN_INFO;

        DataResponse<ProductData> result = new DataResponse<ProductData>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<ProductData>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2", "网络错误");
        }
        return result;
    }

    /**
     * The product type number is sent as decimal text, so 3 becomes the form value "3". The reply
     * is parsed the same way as in getVipList.
     */
    public static DataResponse<List<ProductData>> getProducts(int producttypeno) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("producttypeno", "" + producttypeno);

        String url = BASE_URL + URL_PRODUCT_LIST;

        DataResponse<List<ProductData>> result = new DataResponse<List<ProductData>>();

        try{
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<ProductData>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }

        return result;
    }

    /**
     * The platform is sent as the numeric pay code of payEnum, so a pay code of 2 becomes "2". The
     * other arguments are passed through unchanged as form fields.
     */
    public static DataResponse<PayData> pay(String productSku, String contactPhone, PayEnum payEnum, String payDesc){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("productsku", productSku);
        param.put("contactphone", contactPhone);
        param.put("payplatformno", "" + payEnum.getPaycode());
        param.put("paydesc", payDesc);

        String url = BASE_URL + URL_PAY;

        DataResponse<PayData> result = new DataResponse<PayData>();

        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<PayData>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }

        return result;
    }

    /**
     * Queries one order by the given order number, which is sent as payorderno along with the
     * token.
     */
    public static DataResponse<OrderStatusData> orderStatus(String payorder, PayEnum payEnum){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("payorderno", payorder);

        String url = BASE_URL + URL_ORDER_STATUS;

        DataResponse<OrderStatusData> result = new DataResponse<OrderStatusData>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<OrderStatusData>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }
        return result;
    }

    /**
     * Sends a token-only request and parses its data as one VipInfoData.
     */
    public static DataResponse<VipInfoData> getvipInfo() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_VIP_INFO;

        DataResponse<VipInfoData> result = new DataResponse<VipInfoData>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<VipInfoData>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }
        return result;
    }

    /**
     * Sends a token-only request and parses its data as a list of UserProduct entries.
     */
    public static DataResponse<List<UserProduct>> getUserProducts(){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_USER_PRODUCT;

        DataResponse<List<UserProduct>> result = new DataResponse<List<UserProduct>>();

        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<UserProduct>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }

        return result;
    }

    /**
     * Sends a token-only request and parses its data as RecoverHistoryData entries, with the same
     * failure handling as the other JSON calls.
     */
    public static DataResponse<List<RecoverHistoryData>> getRecoveryHistory(){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());

        String url = BASE_URL + URL_RECOVERY_HISTORY;

        DataResponse<List<RecoverHistoryData>> result = new DataResponse<List<RecoverHistoryData>>();

        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<RecoverHistoryData>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }

        return result;
    }

    /**
     * Uploads one file and returns the task descriptor the server sends back. The ability field
     * carries the enum constant's name, so the server receives text such as PDF_ADD_WATER.
     */
    public static DataResponse<FileTaskData> uploadTask(AbilityEnum convertType, String filePath, StampParam stampParam, List<String> zipItemNames){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("ability", convertType.name());

        // The zip item order is sent as one JSON array string, for example ["b.jpg","a.jpg"]. A
        // null or empty list leaves the field out entirely.
        if (zipItemNames!=null && zipItemNames.size()>0){
            param.put("zipItemOrder", GsonUtil.toJson(zipItemNames));
        }

        // Stamp fields are added only for the watermark ability. A null stampParam falls back to a
        // default-constructed StampParam, so every stamp field is still sent, filled with whatever
        // that constructor sets.
        if (convertType == AbilityEnum.PDF_ADD_WATER){
            if (stampParam==null) stampParam = new StampParam();
            param.put("fontColorR", ""+stampParam.getFontColorR());
            param.put("fontColorG", ""+stampParam.getFontColorG());
            param.put("fontColorB", ""+stampParam.getFontColorB());
            param.put("textSize", ""+stampParam.getTextSize());
            param.put("horizontalSpace", ""+stampParam.getHorizontalSpace());
            param.put("verticalSpace", ""+stampParam.getVerticalSpace());
            param.put("margin", ""+stampParam.getMargin());
            param.put("opacity", ""+stampParam.getOpacity());
            param.put("rotate", ""+stampParam.getRotate());
            // Alignment is sent as its enum constant name; the other values get their string form
            // by concatenation with an empty string.
            param.put("alignment", ""+stampParam.getAlignment().name());
            param.put("content", ""+stampParam.getContent());
        }

        String url = BASE_URL + URL_UPLOAD_TASK;

        DataResponse<FileTaskData> result = new DataResponse<FileTaskData>();

        try {
            // The single path is wrapped in a one-element list because postFile takes a list of
            // files along with the form map.
            String responseText = HttpUtil.postFile(url, param, Arrays.asList(filePath));

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<FileTaskData>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            // Unlike the other calls, this appends the exception message to the failure text, so
            // the caller can show why the upload failed.
            result = result.fail("-2", "网络错误:" + e.getMessage());
        }

        return result;
    }

    /**
     * Arrays.asList(task) is a List<FileTaskData>, which does not match List<Task> because Java
     * generics are invariant. This call therefore resolves to the Iterable<FileTaskData> overload
     * below.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(FileTaskData task){
        return taskStatus(Arrays.asList(task));
    }
    /**
     * An empty list sends taskIds as an empty string. A null list throws in the loop, before the
     * try block, so it reaches the caller instead of becoming a failure response.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(List<Task> tasks){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        StringBuffer sb = new StringBuffer();
        for (Task task: tasks){
            // The first id is appended bare and every later id gets a leading comma, so ids 7, 9
            // and 12 give "7,9,12" with no trailing separator.
            if (sb.length()==0) sb.append(task.getId());
            else sb.append(","+task.getId());
        }
        param.put("taskIds", sb.toString());

        String url = BASE_URL + URL_TASK_STATUS;

        DataResponse<List<FileTaskData>> result = new DataResponse<List<FileTaskData>>();

        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<FileTaskData>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }

        return result;
    }

    /**
     * Sends the same request as the List<Task> overload, but for FileTaskData objects. A single
     * task yields just its id with no comma.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(Iterable<FileTaskData> tasks){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        StringBuffer sb = new StringBuffer();
        for (FileTaskData task: tasks){
            if (sb.length()==0) sb.append(task.getId());
            else sb.append(","+task.getId());
        }
        param.put("taskIds", sb.toString());

        String url = BASE_URL + URL_TASK_STATUS;

        DataResponse<List<FileTaskData>> result = new DataResponse<List<FileTaskData>>();

        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<FileTaskData>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }

        return result;
    }

    /**
     * Builds the download address from the task's targetPath and turns backslashes into slashes:
     * out\2\a.pdf becomes BASE_DOWNLOAD_URL + "/out/2/a.pdf".
     */
    public static boolean downloadTaskFile(FileTaskData task, String savedPath){
        Map<String, String> param = new HashMap<String, String>();

        String url = BASE_DOWNLOAD_URL + "/" + task.getTargetPath().replace("\\", "/");

        boolean b = false;
        try {
            b = HttpUtil.downloadFile(url, savedPath);
        }catch (IOException ioe){
            ioe.printStackTrace();
        }

        return b;
    }

    /**
     * Appends filename unchanged, so backslashes in it are not rewritten here as they are in
     * downloadTaskFile. Returns false on IOException.
     */
    public static boolean downloadFile(String filename, String savedPath){
        Map<String, String> param = new HashMap<String, String>();

        String url = BASE_DOWNLOAD_URL + "/" + filename;
        boolean b = false;
        try {
            b = HttpUtil.downloadFile(url, savedPath);
        }catch (IOException ioe){
            ioe.printStackTrace();
        }

        return b;
    }

    /**
     * Does the same as the FileTaskData overload but for a Task. Both build the path the same way,
     * so a change to that mapping belongs in both.
     */
    public static boolean downloadTaskFile(Task task, String savedPath){
        Map<String, String> param = new HashMap<String, String>();

        String url = BASE_DOWNLOAD_URL + "/" + task.getTargetPath().replace("\\", "/");

        boolean b = false;
        try {
            b = HttpUtil.downloadFile(url, savedPath);
        }catch (IOException ioe){
            ioe.printStackTrace();
        }

        return b;
    }

    /**
     * Sends the text as content and parses data as a String, which is passed back unchanged.
     */
    public static DataResponse<String> exportWord(String content){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("content", content);

        String url = BASE_URL + URL_EXPORT_WORD;

        DataResponse<String> result = new DataResponse<String>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }
        return result;
    }

    /**
     * Identical to exportWord apart from the endpoint path.
     */
    public static DataResponse<String> exportPdf(String content){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("content", content);

        String url = BASE_URL + URL_EXPORT_PDF;

        DataResponse<String> result = new DataResponse<String>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }
        return result;
    }

    /**
     * The segments are sent as one JSON array string, for example ["Hello","World"], and the
     * reply's data is parsed back into a List<String>. Both language codes are passed through as
     * given.
     */
    public static DataResponse<List<String>> translate(List<String> content, String sourceLanguage, String targetLanguage){
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", CacheUtil.getToken());
        param.put("content", GsonUtil.toJson(content));
        param.put("sourceLanguage", sourceLanguage);
        param.put("targetLanguage", targetLanguage);

        String url = BASE_URL + URL_TRANSLATE;

        DataResponse<List<String>> result = new DataResponse<List<String>>();
        try {
            String responseText = HttpUtil.post(url, param);

            if (TextUtils.isEmpty(responseText))
                result = result.fail("-1","请求失败");
            else
                result = GsonUtil.fromJson(responseText, new TypeToken<DataResponse<List<String>>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
            result = result.fail("-2","网络错误");
        }
        return result;
    }

}
