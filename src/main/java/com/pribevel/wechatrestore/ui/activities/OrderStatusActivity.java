/*
 * Waits for a paid order's server status. Each onResume starts a pool thread that asks
 * HttpManager.orderStatus for the intent's order number under Alipay's platform code, then posts
 * the response as a UI message. processUIMessage picks that message out by its what-code and
 * writes either the status text or the server's error message. Coming back to the screen therefore
 * always asks again.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;

/**
 * Shows a just-paid order (name, price, number, as NavigateUtil.goOrderStatusActivity passes
 * them) and the server's status for it, asked again on every resume.
 */
public class OrderStatusActivity extends BaseActivity {
    /**
     * Marks the status reply among the messages that reach processUIMessage.
     */
    private static final int MSG_ORDER_STATUS = 0x51;
    private TextView tvOrderStatus;
    private String payorder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_status;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("订单状态").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        Intent intent = getIntent();
        // The same order number is shown and queried. The price below is a float joined to "￥", so
        // 9.9 shows as "￥9.9" and a missing extra as "￥0.0".
        payorder = intent.getStringExtra("ARG_PAY_ORDER");
        ((TextView) findViewById(R.id.tvVipTypeName)).setText(intent.getStringExtra("ARG_VIP_TYPE_NAME"));
        ((TextView) findViewById(R.id.tvVipTypePrice)).setText("￥" + intent.getFloatExtra("ARG_VIP_TYPE_PRICE", 0));
        ((TextView) findViewById(R.id.tvPayOrder)).setText(payorder);
        tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network call runs off the main thread. Only the response crosses back, as the
        // message's obj, with both args 0.
        AppExecutors.runOnMulti(() ->
                postUIMessage(MSG_ORDER_STATUS, 0, 0, HttpManager.orderStatus(payorder, PayEnum.ALIPAY)));
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        if (message.what == MSG_ORDER_STATUS) {
            // Unchecked cast: under this what-code, obj is the DataResponse posted in onResume.
            DataResponse<OrderStatusData> response = (DataResponse<OrderStatusData>) message.obj;
            // On an ok response its data is read directly for the status text.
            tvOrderStatus.setText(response.isOk() ? response.getData().getStatusDesc() : response.getMessage());
        }
    }
}
