package com.pribevel.wechatrestore.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WeChat's own store: WeChat keeps its data in an encrypted database of its own
 * (EnMicroMsg.db); here that store is read as a plain SQLite file in WeChat's table layout
 * (userinfo, whose row 2 is the user's username; rcontact; message) from WeChat's data folder
 * PathUtil.getWeixinDir(), beside WeChat's media folders (image2, voice2, video, emoji, avatar,
 * Download).
 *
 * getWxData gives that folder, getCurrentUserData the data of the user the store belongs to; both
 * are null while there is no store.
 */
public class AppData {
    private static final String STORE = "EnMicroMsg.db";
    private static AppData currentUserData;
    private static long storeModified;

    private final File wxDir;
    private final String username;

    private AppData(File wxDir, String username) {
        this.wxDir = wxDir;
        this.username = username;
    }

    public static File getWxData() {
        File wxDir = new File(PathUtil.getWeixinDir());
        return new File(wxDir, STORE).isFile() ? wxDir : null;
    }

    /**
     * Read once per store: read again when the store is written anew.
     */
    public static synchronized AppData getCurrentUserData() {
        File wxDir = getWxData();
        if (wxDir == null) {
            return currentUserData = null;
        }
        long modified = new File(wxDir, STORE).lastModified();
        if (currentUserData == null || !currentUserData.wxDir.equals(wxDir) || modified != storeModified) {
            storeModified = modified;
            currentUserData = null;
            SQLiteDatabase db = open(wxDir);
            try (Cursor c = db.rawQuery("SELECT value FROM userinfo WHERE id = ?", new String[]{"2"})) {
                if (c.moveToFirst()) {
                    currentUserData = new AppData(wxDir, c.getString(0));
                }
            } finally {
                db.close();
            }
        }
        return currentUserData;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The contact's row, or null when the store has none.
     */
    public RContact getrContact(String username) {
        SQLiteDatabase db = open(wxDir);
        try (Cursor c = db.rawQuery("SELECT username, conRemark, nickname FROM rcontact WHERE username = ?", new String[]{username})) {
            return c.moveToFirst() ? new RContact(c.getString(0), c.getString(1), c.getString(2)) : null;
        } finally {
            db.close();
        }
    }

    /**
     * The remark the user gave the contact, else its nickname, else its username.
     */
    public String getContactName(String username) {
        RContact rContact = getrContact(username);
        if (rContact != null && !TextUtils.isEmpty(rContact.getConRemark())) {
            return rContact.getConRemark();
        }
        if (rContact != null && !TextUtils.isEmpty(rContact.getNickname())) {
            return rContact.getNickname();
        }
        return username;
    }

    /**
     * WeChat's cached small picture of the account: avatar/<md5 0-2>/<md5 2-4>/user_<md5>.png, md5
     * of the username in lower-case hex.
     */
    public String getUserThumImgUrl(String username) {
        try {
            String md5 = TextUtil.md5(username).toLowerCase();
            return new File(wxDir, "avatar/" + md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/user_" + md5 + ".png").getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The talker's messages, oldest first, each with its content parsed by kind.
     */
    public List<RMessage> getChatMessage(Context context, String talker) {
        List<RMessage> messages = new ArrayList<>();
        SQLiteDatabase db = open(wxDir);
        try (Cursor c = db.rawQuery("SELECT type, isSend, createTime, talker, content, imgPath FROM message WHERE talker = ? ORDER BY createTime", new String[]{talker})) {
            while (c.moveToNext()) {
                RMessage rMessage = new RMessage(c.getInt(0), c.getInt(1), c.getLong(2), c.getString(3), c.getString(4), c.getString(5));
                rMessage.setMessageContent(MessageContent.parse(rMessage, this.username, wxDir));
                messages.add(rMessage);
            }
        } finally {
            db.close();
        }
        return messages;
    }

    private static SQLiteDatabase open(File wxDir) {
        return SQLiteDatabase.openDatabase(new File(wxDir, STORE).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
