/*
 * Builds a SQLite file, in the folder PathUtil names, with just the userinfo, rcontact and message
 * tables the tests fill. It also offers view-tree searches the tests use to read and tap rows.
 * create must run first and only once per file: it creates the tables without IF NOT EXISTS, so a
 * second call on the same file fails. The other writers take the open database and leave closing
 * it to the caller.
 */
package com.pribevel.wechatrestore;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.pribevel.wechatrestore.core.services.PathUtil;

import java.io.File;
import java.util.List;

/**
 * Test data for the chat and contact screens: WeChat's store as AppData reads it (a plain SQLite
 * file in WeChat's table layout in WeChat's folder), and looking through rows' views.
 */
final class ChatStore {
    static final String ME = "wxid_me";
    static final String FRIEND = "wxid_friend";

    static SQLiteDatabase create() {
        File dir = new File(PathUtil.getWeixinDir());
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "EnMicroMsg.db"), null);
        db.execSQL("CREATE TABLE userinfo (id INTEGER PRIMARY KEY, type INT, value TEXT)");
        db.execSQL("CREATE TABLE rcontact (username TEXT PRIMARY KEY, alias TEXT, conRemark TEXT, nickname TEXT, type INT)");
        db.execSQL("CREATE TABLE message (msgId INTEGER PRIMARY KEY, msgSvrId INT, type INT, status INT, isSend INT,"
                + " createTime INTEGER, talker TEXT, content TEXT, imgPath TEXT)");
        // Stores ME as the value of userinfo row 2, type 3. The tap test expects ME when our own
        // picture is tapped.
        db.execSQL("INSERT INTO userinfo (id, type, value) VALUES (2, 3, ?)", new Object[]{ME});
        return db;
    }

    static void contact(SQLiteDatabase db, String username, String conRemark, String nickname) {
        // Every contact gets type 3 and a null alias. An empty conRemark is how a contact without
        // a remark is written.
        db.execSQL("INSERT INTO rcontact (username, conRemark, nickname, type) VALUES (?, ?, ?, 3)", new Object[]{username, conRemark, nickname});
    }

    static void message(SQLiteDatabase db, String talker, int type, int isSend, long createTime, String content, String imgPath) {
        // SQLite fills msgId because it is the INTEGER PRIMARY KEY; msgSvrId and status stay null.
        db.execSQL("INSERT INTO message (type, isSend, createTime, talker, content, imgPath) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{type, isSend, createTime, talker, content, imgPath});
    }

    /** Every non-empty text shown under the view, depth first, but the video player's own. */
    static void texts(View view, List<String> out) {
        // Hidden subtrees and the whole video player, children included, add nothing, so only text
        // a user could see is listed.
        if (view.getVisibility() != View.VISIBLE || view instanceof JZVideoPlayer) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static TextView withText(View root, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches plain text.
        // The first match in depth-first order wins, and null means no view has that text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
