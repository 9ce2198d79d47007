/*
 * Lets the user pick a product of the type passed in the intent, enter a contact, and pay through
 * Alipay. Network work runs inside AppExecutors.runOnMulti and reports back with postUIMessage,
 * and processUIMessage dispatches each result by message code to update the list, price, dialog,
 * toasts or navigation. Each resume reloads the product list and the recovery history. The history
 * feeds a rotating notice that updateNotice reschedules every five seconds. A payment either ends
 * in a toast for the cancel or network codes, or navigates once to the order status screen,
 * guarded by the redirecting flag.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.PayResult;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.VipListAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyVipActivity extends BaseActivity {

    private VipListAdapter vipListAdapter;
    private EditText etContactPhone;
    private TextView tvbtnPay, tvPrice,tvNotice;
    private RecyclerView rvVipList;

    /**
     * Holds the last product picked through the adapter listener, and survives list reloads so a
     * resume re-selects it instead of falling back to the first item.
     */
    private ProductData selectedProduct;
    /**
     * These codes must stay distinct from each other and from any code super.processUIMessage acts
     * on, since both that call and the switch below receive every message.
     */
    private static final int MSG_LOAD_VIP_COMPLETE = 37;
    private static final int MSG_GO_PAY_STATE_ACTIVITY = 387;
    private static final int MSG_LOCAL_PAY_ERROR = 430;
    private static final int MSG_PAY_STOP_GET_PAY_INFO = 590;
    private static final int MSG_GET_RECOVERHISTORY_SUCCESS = 555;
    private static final int MSG_PAY_FAILED = 710;
    /**
     * Replaced as a whole by getRecoverHistory; updateNotice cycles through it with noticeIndex,
     * which only grows and is reduced modulo the list size.
     */
    private List<RecoverHistoryData> historyData=new ArrayList<>();
    private int noticeIndex=0;
    /**
     * One Runnable instance is kept so removeCallbacks can find and cancel the pending notice
     * update.
     */
    private final Runnable updateNoticeRunner=this::updateNotice;


    /**
     * Product type from the intent extra; UNKOWN means none was passed, and initView then finishes
     * the activity.
     */
    private int producttypeno= ProductTypeEnum.UNKOWN.getTypeno();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    protected void initView() {
        super.initView();
        // An intent without a title falls back to the default purchase title.
        String title=getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title="购买会员";
        }
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        etContactPhone = (EditText) findViewById(R.id.etContactPhone);
        tvbtnPay = (TextView) findViewById(R.id.tvbtnPay);
        rvVipList = (RecyclerView) findViewById(R.id.rvVipList);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvNotice=(TextView) findViewById(R.id.tvNotice);
        vipListAdapter = new VipListAdapter();
        // Keeps selectedProduct and the price label in step whenever the adapter's selection
        // changes.
        vipListAdapter.setOnVipSelectChangedListener(new VipListAdapter.OnVipSelectChangedListener() {
            @Override
            public void onVipSelectedChanged(ProductData vipListItemData) {
                selectedProduct = vipListItemData;
                tvPrice.setText("￥" + vipListItemData.getCurrentprice());
            }
        });

        rvVipList.setLayoutManager(new LinearLayoutManager(this));
        rvVipList.setAdapter(vipListAdapter);
        // The progress dialog stays up until the first product list result is handled in
        // processUIMessage.
        showPgDialog();
        tvbtnPay.setOnClickListener(v -> onPayClick());
        producttypeno=getIntent().getIntExtra("producttypeno",ProductTypeEnum.UNKOWN.getTypeno());
        if (producttypeno==ProductTypeEnum.UNKOWN.getTypeno()){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the products and restarts the notice rotation with
        // fresh history.
        loadViplist();
        getRecoverHistory();
    }

    public void loadViplist() {
        AppExecutors.runOnMulti(() -> {
            // The response for the current producttypeno is passed as message.obj whether it is ok
            // or not; processUIMessage decides what to show.
            DataResponse<List<ProductData>> vipList = HttpManager.getProducts(producttypeno);
            postUIMessage(MSG_LOAD_VIP_COMPLETE, 0, 0, vipList);
        });
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_LOAD_VIP_COMPLETE:
                DataResponse<List<ProductData>> vipList = (DataResponse<List<ProductData>>) message.obj;
                // A failed response shows its message as a toast; the dialog is dismissed in both
                // cases.
                if (vipList.isOk()) {
                    vipListAdapter.setList(vipList.getData());
                    // An empty list leaves nothing selected and the price label unchanged.
                    if (vipList.getData().size() > 0) {
                        if(selectedProduct!=null){
                            // A product chosen before a reload is selected again; otherwise, as on
                            // the first load, the first item is selected.
                            vipListAdapter.selectItem(selectedProduct);
                            tvPrice.setText("￥"+selectedProduct.getCurrentprice());
                        }else{
                            vipListAdapter.selectItem(0);
                            tvPrice.setText("￥" + vipList.getData().get(0).getCurrentprice());
                        }
                    }
                } else {
                    showToast(vipList.getMessage());
                }
                dismissPgDialog();

                break;
            case MSG_GO_PAY_STATE_ACTIVITY:
                Bundle data = message.getData();
                String name = data.getString("name");
                float price = data.getFloat("price");
                String payorderno = data.getString("payorderno");
                // Navigation uses the application context, and this screen finishes right after,
                // so it leaves the back stack.
                NavigateUtil.goOrderStatusActivity(WxRApplication.getContext(), name, price, payorderno);
                finish();
                break;
            // Posted from the worker before the pay response is checked, so the dialog closes
            // whether the order request succeeded or failed.
            case MSG_PAY_STOP_GET_PAY_INFO:
                dismissPgDialog();
                break;
            case MSG_LOCAL_PAY_ERROR://本地支付错误
                String resultMsg = String.valueOf(message.obj);
                dismissPgDialog();
                showToast(resultMsg);
                break;
            // The dialog needs no dismissal here because MSG_PAY_STOP_GET_PAY_INFO was posted
            // before this failure.
            case MSG_PAY_FAILED:
                showToast(String.valueOf(message.obj));
                break;
            case MSG_GET_RECOVERHISTORY_SUCCESS:
                updateNotice();
                break;
            default:
                break;
        }
    }

    public void onPayClick() {
        // A non-blank contact and a selected product are both required before any network call
        // starts.
        String phone = etContactPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写联系方式。");
            return;
        }
        ProductData vipType = vipListAdapter.getSelectedItem();
        if (vipType == null) {
            showToast("请您选择其中一项进行支付.");
            return;
        }

        // The dialog is shown on the calling thread. The task below then requests an order and
        // runs the Alipay SDK's blocking payV2 with the returned order string.
        onPayStartGetPayInfo();
        AppExecutors.runOnMulti(() -> {
            DataResponse<PayData> paydata = HttpManager.pay(vipType.getProductSku(), phone, PayEnum.ALIPAY,getPaydesc());
            onPayStopGetPayInfo();
            if (!paydata.isOk()) {
                postUIMessage(MSG_PAY_FAILED, 0, 0, paydata.getMessage());
                return;
            }
            // The order number is read before paying so it can be passed to the status screen
            // whatever the outcome.
            String payorderno = paydata.getData().getPayorderno();
            //启用支付宝
            PayTask alipay = new PayTask(this);
            Map<String, String> result = alipay.payV2(paydata.getData().getPayorder(), true);
            PayResult payResult = new PayResult(result);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                // getAndSet(true) returns the previous value, so only the first result that
                // reaches here posts the navigation message; any later one is dropped.
                if (!redirecting.getAndSet(true)) {
                    Bundle data = new Bundle();
                    data.putString("name", vipType.getName());
                    data.putFloat("price", vipType.getCurrentprice());
                    data.putString("payorderno", payorderno);
                    postUIMessage(MSG_GO_PAY_STATE_ACTIVITY, data);
                }
            } else {
                // 支付失败
                if (TextUtils.equals(resultStatus, "6001")) {
                    onPayError("", "用户取消");
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    onPayError("", "网络错误");
                } else {// 跳转状态页
                    if (!redirecting.getAndSet(true)) {
                        Bundle data = new Bundle();
                        data.putString("name", vipType.getName());
                        data.putFloat("price", vipType.getCurrentprice());
                        data.putString("payorderno", payorderno);
                        //其他结果也跳转到订单状态页
                        postUIMessage(MSG_GO_PAY_STATE_ACTIVITY, data);
                    }
                }
            }
        });
    }

    public void onPayStartGetPayInfo() {
        showPgDialog("", getResources().getString(R.string.tip_getting_order_info));
    }

    /**
     * Posts rather than dismissing directly because it is called from inside the runOnMulti task
     * in onPayClick.
     */
    public void onPayStopGetPayInfo() {
        postUIMessage(MSG_PAY_STOP_GET_PAY_INFO);
    }

    /**
     * Refreshes the cached user products after a one-second wait inside a runOnMulti task, and
     * posts resultMsg for an immediate toast.
     */
    public void onPayError(String resultCode, String resultMsg) {
        AppExecutors.runOnMulti(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getUserProducts();
        });
        postUIMessage(MSG_LOCAL_PAY_ERROR, 0, 0, resultMsg);
    }

    /**
     * Only an ok response overwrites the cache, so a failed request keeps the previously cached
     * products.
     */
    public void getUserProducts() {
        DataResponse<List<UserProduct>> responseBean = HttpManager.getUserProducts();
        if (responseBean.isOk()) {
            CacheUtil.setUserProducts(responseBean.getData());
        }
    }

    /**
     * Builds a note on whether the Alipay and WeChat packages are installed, sent as the pay
     * description; with only Alipay installed it reads 有 支付宝；无 微信。
     */
    private String getPaydesc() {
        StringBuffer buffer=new StringBuffer();
        if(PublicUtil.checkApkExist("com.eg.android.AlipayGphone")){
            buffer.append("有 支付宝；");
        }else{
            buffer.append("无 支付宝；");
        }
        if(PublicUtil.checkApkExist("com.tencent.mm")){
            buffer.append("有 微信。");
        }else{
            buffer.append("无 微信。");
        }
        return buffer.toString();
    }

    public void getRecoverHistory(){
        AppExecutors.runOnMulti(() -> {
            // A failed request leaves historyData and the notice as they were.
            DataResponse<List<RecoverHistoryData>> history=HttpManager.getRecoveryHistory();
            if(history.isOk()){
                historyData=history.getData();
                postUIMessage(MSG_GET_RECOVERHISTORY_SUCCESS);
            }
        });
    }

    /**
     * Shows one history entry and schedules the next one 5000 ms later on uiHandler, so entries
     * rotate for as long as that handler runs them.
     */
    public void updateNotice(){
        if(historyData.size()==0){
            return;
        }
        // Taking noticeIndex modulo the size wraps the rotation and stays in range if a reload
        // shrinks the list; for example, index 7 with 3 entries shows entry 1.
        int index=noticeIndex%historyData.size();
        RecoverHistoryData data=historyData.get(index);
        // The age is shown in its largest whole unit. For example, 90 minutes gives days 0 and
        // hours 1, so the text is 1小时前, and anything under a minute still shows 1分钟前. The day
        // divisor, 86,400,000, fits in an int.
        long timediff=System.currentTimeMillis()-data.getTime();
        long days=timediff/(24*3600*1000);
        long hours=timediff/(3600*1000);
        long minites=timediff/(60*1000);
        String time="";
        if(days>0){
            time=days+"天前";
        }else if(hours>0){
            time=hours+"小时前";
        }else if(minites>0){
            time=minites+"分钟前";
        }else{
            time="1分钟前";
        }
        tvNotice.setText(data.getContactPhone()+"  "+data.getRecoverDesc()+"  "+time);
        noticeIndex++;
        // Removing a pending update before posting keeps a single chain, though each resume's
        // getRecoverHistory calls this again.
        uiHandler.removeCallbacks(updateNoticeRunner);
        uiHandler.postDelayed(updateNoticeRunner,5000);
    }
}
