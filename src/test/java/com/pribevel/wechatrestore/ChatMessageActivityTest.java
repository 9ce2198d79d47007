/*
 * Robolectric tests of the chat screen, fed by a small SQLite store that ChatStore writes. Each
 * test writes the store, logs in through DocTestSupport as paid (with a product type) or unpaid
 * (with null), and opens the screen with the intent NavigateUtil builds. It then turns every
 * adapter row into one line naming its holder class, the side the row sits on and its visible
 * texts. Comparing those lines checks the message order, the holder chosen for each message type,
 * and how content is rendered, masked or acted on when tapped.
 */
package com.pribevel.wechatrestore;

import static com.pribevel.wechatrestore.ChatStore.FRIEND;
import static com.pribevel.wechatrestore.ChatStore.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.ui.activities.FileViewActivity;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.WebViewActivity;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageActivityTest {
    /** 2019-03-01 10:00:00 UTC. */
    private static final long T0 = 1551434400000L;
    /**
     * Template for app messages: title, description, the numeric app type, then extra XML inside
     * appmsg. writeChat varies the type to reach different holders.
     */
    private static final String APP = "<msg><appmsg><title>%s</title><des>%s</des><type>%d</type>%s</appmsg></msg>";
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // Pinning UTC makes T0 show as 10:00 in the expected rows on any machine. tearDown puts
        // the old zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** One chat with every kind, written out of order, beside a group chat. */
    private static void writeChat() {
        SQLiteDatabase db = ChatStore.create();
        ChatStore.contact(db, FRIEND, "", "Friend");
        // A group message whose content starts with the writer's id and a newline. It belongs to
        // another talker, so FRIEND's screen must not show it, while the group screen shows only
        // "hey all".
        ChatStore.message(db, "123@chatroom", 1, 0, T0 + 5000, "wxid_bob:\nhey all", null);
        // Written before the earlier "hello there" at T0, so the screen's order has to come from
        // createTime, not from insert order.
        ChatStore.message(db, FRIEND, 1, 1, T0 + 30000, "hi", null);
        ChatStore.message(db, FRIEND, 1, 0, T0, "hello there", null);
        // isSend 1 is our side and 0 the friend's. The tap test expects this thumbnail reference
        // to become an image2 path.
        ChatStore.message(db, FRIEND, 3, 1, T0 + 61000, "<msg><img cdnthumbwidth=\"90\" cdnthumbheight=\"120\" /></msg>", "THUMBNAIL_DIRPATH://th_abcdef0123");
        // A voicelength of 2300 is expected to show as 3''.
        ChatStore.message(db, FRIEND, 34, 0, T0 + 62000, "<msg><voicemsg voicelength=\"2300\" /></msg>", "voice01");
        ChatStore.message(db, FRIEND, 47, 0, T0 + 63000, "<msg><emoji md5=\"e1\" width=\"100\" height=\"100\" /></msg>", null);
        ChatStore.message(db, FRIEND, 43, 0, T0 + 64000, "<msg><videomsg length=\"1\" /></msg>", "video01");
        ChatStore.message(db, FRIEND, 49, 0, T0 + 65000, String.format(APP, "News", "Today", 5, "<url>http://127.0.0.1/news</url>"), null);
        // A totallen of 2048 bytes is expected to show as 2.0KB, that is 2048 / 1024.
        ChatStore.message(db, FRIEND, 49, 1, T0 + 66000, String.format(APP, "report.pdf", "", 6, "<appattach><totallen>2048</totallen></appattach>"), null);
        ChatStore.message(db, FRIEND, 48, 0, T0 + 67000, "<msg><location x=\"39.9\" y=\"116.4\" label=\"Chang'an Avenue\" poiname=\"Square\" /></msg>", null);
        ChatStore.message(db, FRIEND, 49, 0, T0 + 68000, String.format(APP, "Sharing location", "", 17, ""), null);
        ChatStore.message(db, FRIEND, 42, 0, T0 + 69000, "<msg username=\"gh_news\" nickname=\"News Account\" smallheadimgurl=\"\" />", null);
        ChatStore.message(db, FRIEND, 49, 1, T0 + 70000, String.format(APP, "", "", 2001,
                "<wcpayinfo><sendertitle>Best wishes</sendertitle><senderdesc>View</senderdesc><receivertitle>Got it</receivertitle><receiverdesc>Open</receiverdesc></wcpayinfo>"), null);
        ChatStore.message(db, FRIEND, 49, 0, T0 + 71000, String.format(APP, "Chat history", "a: one", 19, ""), null);
        ChatStore.message(db, FRIEND, 49, 0, T0 + 72000, String.format(APP, "Play now", "", 33, "<sourcedisplayname>Game</sourcedisplayname>"), null);
        ChatStore.message(db, FRIEND, 10000, 0, T0 + 73000, "Friend recalled a message", null);
        ChatStore.message(db, FRIEND, 50, 0, T0 + 74000, "<voipmsg type=\"VoIPBubbleMsg\"><VoIPBubbleMsg><msg><![CDATA[Call 00:12]]></msg></VoIPBubbleMsg></voipmsg>", null);
        ChatStore.message(db, FRIEND, 49, 1, T0 + 75000, String.format(APP, "", "", 8, ""), null);
        db.close();
    }

    /** Starts the screen by NavigateUtil.goChatMessageActivity's intent and waits for the load. */
    private static ChatMessageActivity open(String talker) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This only records the start intent on the caller. The chat screen is then built from
        // that intent, so the test goes through the extras NavigateUtil sets.
        NavigateUtil.goChatMessageActivity(caller, talker);
        ChatMessageActivity activity = Robolectric.buildActivity(ChatMessageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        CountDownLatch loaded = new CountDownLatch(1);
        // Queues a countdown on the db thread and waits for it, so any work queued there earlier
        // has run. await gives up after 10 seconds, and the assert then fails.
        AppExecutors.runDbThread(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // Runs the tasks waiting on the main looper, such as results handed back from the db
        // thread, before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Each row bound by the screen's adapter: holder, side it is drawn on, texts. */
    private static List<View> rows(ChatMessageActivity activity, List<String> out) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvMessage);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position instead of reading the
            // laid-out children, so rows beyond the visible area are covered too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View pic = holder.itemView.findViewById(R.id.ivContactPic);
            // Rows without a contact picture, such as the time and tip rows, get no side.
            // Otherwise END gravity on the row's LinearLayout marks the row as ours.
            String side = pic == null ? "" : (((LinearLayout) holder.itemView).getGravity() & Gravity.END) == Gravity.END ? " mine" : " theirs";
            List<String> texts = new ArrayList<>();
            ChatStore.texts(holder.itemView, texts);
            out.add(holder.getClass().getSimpleName() + side + " " + texts);
            views.add(holder.itemView);
        }
        return views;
    }

    @Test
    public void showsTheTalkersMessagesInOrderEachThroughItsHolder() throws Exception {
        writeChat();
        DocTestSupport.login(ProductTypeEnum.TYPE_FILE_RECOVER);
        ChatMessageActivity activity = open(FRIEND);
        List<String> rows = new ArrayList<>();
        rows(activity, rows);
        // A time row comes before "hello there" at T0 and before the image at T0 + 61 s, but not
        // before "hi" at T0 + 30 s. The group message is absent, and texts are shown whole because
        // the login has a product.
        String[] expected = {
                "PublicMessageHolder [2019-03-01 10:00]",
                "TextMessageHolder theirs [hello there]",
                "TextMessageHolder mine [hi]",
                "PublicMessageHolder [2019-03-01 10:01]",
                "ImageMessageHolder mine []",
                "SpeakMessageHolder theirs [3'']",
                "EmojiMessageHolder theirs []",
                "VideoMessageHolder theirs []",
                "LinkMessageHolder theirs [News, Today]",
                "FileMessageHolder mine [report.pdf, 2.0KB]",
                "LocationMessageHolder theirs [Square, Chang'an Avenue]",
                "LocationSharingHolder theirs [Sharing location]",
                "NameCardHolder theirs [News Account, 公众号名片]",
                "RedEnvelopMessageHolder mine [Best wishes, View]",
                "QunliaoRecordMessageHolder theirs [Chat history, a: one]",
                "MiniProgramShareMessageHolder theirs [Game, Play now]",
                "PublicMessageHolder [Friend recalled a message]",
                "YuyinTipHolder [Call 00:12]",
                "CustomEmojiMessageHolder mine []",
        };
        assertEquals(String.join("\n", expected), String.join("\n", rows));
        // The toolbar shows the nickname because FRIEND's remark is empty.
        assertEquals("Friend", ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The top tip shows when there are messages; anEmptyChatShowsTheEmptyTip checks that it is
        // gone otherwise.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTopTip).getVisibility());
    }

    @Test
    public void unpaidSeesMaskedTextAndIsSentToBuyForVoiceAndVideo() throws Exception {
        writeChat();
        DocTestSupport.login(null);
        ChatMessageActivity activity = open(FRIEND);
        List<String> rows = new ArrayList<>();
        List<View> views = rows(activity, rows);
        // "hello there" has 11 characters. The first is kept and the other 10 become stars, so the
        // masked text keeps its length.
        assertEquals("TextMessageHolder theirs [h**********]", rows.get(1));

        // Row 5 is the voice message; tapping it while unpaid must open a dialog.
        views.get(5).findViewById(R.id.llVoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View video = views.get(7).findViewById(R.id.shaderLayer);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Row 7 is the video, covered by a visible shader layer. Tapping it must open a second
        // dialog that differs from the voice one and is showing.
        video.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapsOpenTheImageLinkFileAndWritersContact() throws Exception {
        writeChat();
        DocTestSupport.login(ProductTypeEnum.TYPE_FILE_RECOVER);
        ChatMessageActivity group = open("123@chatroom");
        List<String> rows = new ArrayList<>();
        List<View> views = rows(group, rows);
        // The writer's id and newline are stripped from the group text, and the row is drawn as
        // theirs.
        assertEquals("TextMessageHolder theirs [hey all]", rows.get(1));
        views.get(1).findViewById(R.id.ivContactPic).performClick();
        Intent contact = shadowOf(group).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), contact.getComponent().getClassName());
        // The id comes from the content prefix, because the message's talker is the group.
        assertEquals("wxid_bob", contact.getStringExtra("username"));

        ChatMessageActivity chat = open(FRIEND);
        views = rows(chat, new ArrayList<>());
        File dir = new File(PathUtil.getWeixinDir());
        views.get(4).findViewById(R.id.ivImage).performClick();
        Intent image = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The thumbnail reference th_abcdef0123 maps to the image at image2/ab/cd/abcdef0123: the
        // prefix is dropped and the first two character pairs become subfolders.
        assertEquals(new File(dir, "image2/ab/cd/abcdef0123").getPath(), image.getStringExtra("imgpath"));
        // The link row reacts to a tap on the whole row rather than on an inner view.
        views.get(8).performClick();
        Intent link = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", link.getStringExtra("url"));
        views.get(9).findViewById(R.id.ll_file_container).performClick();
        Intent file = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), file.getComponent().getClassName());
        // The file message opens a path in the Download folder built from its title "report.pdf",
        // with the recover flag set.
        assertEquals(new File(dir, "Download/report.pdf").getPath(), file.getStringExtra("filepath"));
        assertTrue(file.getBooleanExtra(FileViewActivity.ARG_CAN_RECOVER_FILE, false));
        // Mine: my own contact page.
        views.get(4).findViewById(R.id.ivContactPic).performClick();
        // ME is the id that ChatStore.create writes into userinfo.
        assertEquals(ME, shadowOf(chat).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void anEmptyChatShowsTheEmptyTip() throws Exception {
        ChatStore.create().close();
        DocTestSupport.login(ProductTypeEnum.TYPE_FILE_RECOVER);
        ChatMessageActivity activity = open(FRIEND);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyMessageTip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llTopTip).getVisibility());
    }

    @Test
    public void withoutWeChatsStoreBothScreensClose() {
        DocTestSupport.login(ProductTypeEnum.TYPE_FILE_RECOVER);
        // No store file was written, so each screen finishes during create. Only create is run,
        // without start or resume.
        assertTrue(Robolectric.buildActivity(ChatMessageActivity.class, new Intent().putExtra("talker", FRIEND)).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ContactInfoActivity.class, new Intent().putExtra("username", FRIEND)).create().get().isFinishing());
    }
}
