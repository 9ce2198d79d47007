/*
 * Robolectric tests of the contact screen, against a store with one contact that has a remark and
 * one that does not. They check which name fills the title and how the id and nickname lines are
 * labelled, and masked for unpaid logins. They also check that an avatar file on disk replaces the
 * placeholder, and which intents the screen's two buttons start.
 */
package com.pribevel.wechatrestore;

import static com.pribevel.wechatrestore.ChatStore.FRIEND;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    private static void writeContacts() {
        SQLiteDatabase db = ChatStore.create();
        ChatStore.contact(db, FRIEND, "Old pal", "Friend");
        // An empty conRemark makes the nickname the title and hides the nickname line.
        ChatStore.contact(db, "wxid_plain", "", "Plain");
        db.close();
    }

    /** Started by NavigateUtil.goContactInfoActivity's intent. */
    private static ActivityController<ContactInfoActivity> open(String username) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NavigateUtil.goContactInfoActivity(caller, username);
        return Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    @Test
    public void showsTheContactAndItsButtonsOpenTheBuyScreenAndTheChat() throws Exception {
        writeContacts();
        // The avatar path comes from AppData for FRIEND, so the picture is put where the screen
        // looks. It is written before login and before the screen opens.
        File avatar = new File(AppData.getCurrentUserData().getUserThumImgUrl(FRIEND));
        avatar.getParentFile().mkdirs();
        // ImageIO writes a real PNG file, so the screen has something to decode.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", avatar);
        DocTestSupport.login(ProductTypeEnum.TYPE_FILE_RECOVER);
        ActivityController<ContactInfoActivity> controller = open(FRIEND);
        ContactInfoActivity activity = controller.get();

        // The remark takes the title, and the nickname moves to its own line.
        assertEquals("Old pal", DocTestSupport.text(activity, R.id.tvContactName));
        assertEquals("微信号：" + FRIEND, DocTestSupport.text(activity, R.id.tvContactWxId));
        assertEquals("昵称：Friend", DocTestSupport.text(activity, R.id.tvContactNickName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvContactNickName).getVisibility());
        // The picture from WeChat's avatar folder (2:1) replaces the square placeholder.
        ImageView pic = (ImageView) activity.findViewById(R.id.ivContactPic);
        DocTestSupport.await(() -> isWide(pic.getDrawable()));

        // Buttons are found by their shown text; withText returns null if the label changes.
        ChatStore.withText(activity.getWindow().getDecorView(), "购买会员").performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen receives the type number of the logged-in product. 0 is the fallback when
        // the extra is missing, and that would fail the assert.
        assertEquals(ProductTypeEnum.TYPE_FILE_RECOVER.getTypeno(), buy.getIntExtra("producttypeno", 0));
        // Pauses and resumes the activity, as coming back from the buy screen would, before the
        // second tap.
        controller.pause().resume();
        ChatStore.withText(activity.getWindow().getDecorView(), "查看聊天记录").performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(FRIEND, chat.getStringExtra("talker"));
    }

    private static boolean isWide(Drawable drawable) {
        // Only the ratio is checked, width twice height, so density scaling of the 20 × 10 bitmap
        // does not matter. The result is false while no drawable is set.
        return drawable != null && drawable.getIntrinsicWidth() == 2 * drawable.getIntrinsicHeight();
    }

    @Test
    public void unpaidSeesMaskedIdsAndNoNicknameWithoutRemark() {
        writeContacts();
        DocTestSupport.login(null);
        ContactInfoActivity activity = open(FRIEND).get();
        // "wxid_friend" has 11 characters. The first 3 are kept and the remaining 8 become stars.
        assertEquals("微信号：wxi********", DocTestSupport.text(activity, R.id.tvContactWxId));
        // "Friend" keeps its first 3 characters and masks the other 3.
        assertEquals("昵称：Fri***", DocTestSupport.text(activity, R.id.tvContactNickName));

        activity = open("wxid_plain").get();
        assertEquals("Plain", DocTestSupport.text(activity, R.id.tvContactName));
        // INVISIBLE rather than GONE, so the line still takes up its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvContactNickName).getVisibility());
    }
}
