/*
 * Opens BuyVipActivity through NavigateUtil.goBuyProductActivity against a local DocServer, with
 * each test starting signed in. It checks the product list, the contact check before paying, and
 * where each payment answer leads. PayAnswer sets the answer the payment step gets; @After clears
 * it so the next test starts with the unpaid path again.
 */
package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.awaitStarted;
import static com.pribevel.wechatrestore.DocTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayAnswer;
import com.pribevel.wechatrestore.DocTestSupport;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The buy screen as NavigateUtil.goBuyProductActivity opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {
    private DocServer server;

    @Before
    public void signIn() {
        server = DocServer.ensureStarted();
        DocTestSupport.signIn();
    }

    @After
    public void unpaid() {
        PayAnswer.set(null);
    }

    /** The screen as NavigateUtil.goBuyProductActivity starts it; with no type, as nothing passes one. */
    private static ActivityController<BuyVipActivity> open(ProductTypeEnum type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class);
        if (type != null) {
            NavigateUtil.goBuyProductActivity(RuntimeEnvironment.getApplication(), type, "购买会员");
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(BuyVipActivity.class, intent).setup();
    }

    /** Lists the products, asks for a contact, pays; the unpaid answer opens the order status. */
    private static Intent payForFirstProduct() throws InterruptedException {
        BuyVipActivity activity = open(ProductTypeEnum.TYPE_DOC_CONVERT_VIP).get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvVipList);
        // The product list loads from the server asynchronously: this type has two products, and
        // the first is priced at 98.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("￥98.0", text(activity, R.id.tvPrice));

        activity.findViewById(R.id.tvbtnPay).performClick();
        // Paying with no contact is refused with a toast.
        assertEquals("请填写联系方式。", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etContactPhone)).setText("13800001111");
        activity.findViewById(R.id.tvbtnPay).performClick();
        // With a contact, paying starts OrderStatusActivity and finishes the buy screen.
        Intent next = awaitStarted(OrderStatusActivity.class);
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void unpaidOrderShowsServerStatus() throws Exception {
        Intent next = payForFirstProduct();
        OrderStatusActivity status = Robolectric.buildActivity(OrderStatusActivity.class, next).setup().get();
        TextView tvOrderStatus = (TextView) status.findViewById(R.id.tvOrderStatus);
        // The status screen asks the server and shows the order as unpaid, with the product's name
        // and price.
        await(() -> tvOrderStatus.getText().toString().equals("未支付"));
        assertEquals("文档转换会员一年", text(status, R.id.tvVipTypeName));
        assertEquals("￥98.0", text(status, R.id.tvVipTypePrice));
    }

    @Test
    public void paidAnswerReachesOrderStatus() throws Exception {
        PayAnswer.set("9000");
        // With this answer, the order-status intent carries a pay order under ARG_PAY_ORDER.
        assertNotNull(payForFirstProduct().getStringExtra("ARG_PAY_ORDER"));
    }

    @Test
    public void cancelledPaymentToastsAndRefreshesUserProducts() throws Exception {
        PayAnswer.set("6001");
        BuyVipActivity activity = open(ProductTypeEnum.TYPE_OCR_COMMON).get();
        await(() -> ((RecyclerView) activity.findViewById(R.id.rvVipList)).getAdapter().getItemCount() == 2);
        // The product is given only after the list has loaded, so CacheUtil reports the OCR
        // membership only if the cancelled payment refreshes the user's products.
        server.giveProduct(UserUtil.getUsername(), ProductTypeEnum.TYPE_OCR_COMMON, null);
        ((EditText) activity.findViewById(R.id.etContactPhone)).setText("13800001111");
        activity.findViewById(R.id.tvbtnPay).performClick();

        await(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        await(CacheUtil::isOcrCommonVip);
        // After cancelling, the buy screen stays open and starts nothing.
        assertTrue(!activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingProductTypeClosesScreen() {
        // With no product type, the screen finishes at once.
        assertTrue(open(null).get().isFinishing());
    }

    @Test
    public void productListFailureToastsServerMessage() throws Exception {
        // With DocTestSupport.login(null) the product list request fails, the server's message is
        // toasted and the list stays empty.
        DocTestSupport.login(null);
        BuyVipActivity activity = open(ProductTypeEnum.TYPE_DOC_CONVERT_VIP).get();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvVipList)).getAdapter().getItemCount());
    }
}
