/*
 * Turns one message row into a typed content object. parse first settles who wrote the message and
 * strips a group sender prefix, then flattens XML content with readXml into a map with dotted
 * keys. It then switches on the WeChat message type, and for type 49 on the inner XML type, to
 * pick a content class whose fields come from that map or from paths under wxDir. get and toInt
 * turn missing or bad values into empty strings and 0, so a field absent from the XML never makes
 * parse fail. Types it does not know fall back to a bare MessageContent.
 */
package com.pribevel.wechatrestore.core.services.messages;

import android.util.Xml;

import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.messages.content.CustomEmojiContent;
import com.pribevel.wechatrestore.core.services.messages.content.EmojiContent;
import com.pribevel.wechatrestore.core.services.messages.content.FileContent;
import com.pribevel.wechatrestore.core.services.messages.content.ImageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LinkContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationSharingContent;
import com.pribevel.wechatrestore.core.services.messages.content.MiniProgramShareContent;
import com.pribevel.wechatrestore.core.services.messages.content.NameCardContent;
import com.pribevel.wechatrestore.core.services.messages.content.QunliaoRecordContent;
import com.pribevel.wechatrestore.core.services.messages.content.RedEnvelopContent;
import com.pribevel.wechatrestore.core.services.messages.content.SpeakContent;
import com.pribevel.wechatrestore.core.services.messages.content.SystemMessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.TextContent;
import com.pribevel.wechatrestore.core.services.messages.content.VideoContent;
import com.pribevel.wechatrestore.core.services.messages.content.YuyinTipContent;
import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The content of one message, of the kind its WeChat type gives; this base class alone stands for
 * kinds the screen has no row for, which show the raw content. realUsername is who wrote it.
 */
public class MessageContent {
    private String realUsername;

    public MessageContent(String realUsername) {
        this.realUsername = realUsername;
    }

    public String getRealUsername() {
        return realUsername;
    }

    /**
     * Parses a message row as its type implies. Sent messages are the current user's; received
     * group messages (talker "...@chatroom") start with "sender:\n", other received ones are the
     * talker's. Media files are looked up in WeChat's data folder wxDir as WeChat lays them out.
     */
    public static MessageContent parse(RMessage msg, String myUsername, File wxDir) {
        // A null content becomes empty, so indexOf and readXml need no null checks.
        String content = msg.getContent() == null ? "" : msg.getContent();
        String realUsername = msg.getIsSend() == 1 ? myUsername : msg.getTalker();
        // i > 0 requires a non-empty sender before the colon; content that begins with ":\n" keeps
        // the talker as the writer.
        int i = content.indexOf(":\n");
        // Example: talker "x@chatroom" with content "abc:\nhello" gives realUsername "abc" and
        // content "hello"; a sent message keeps myUsername even in a group.
        if (msg.getIsSend() != 1 && msg.getTalker().endsWith("@chatroom") && i > 0) {
            realUsername = content.substring(0, i);
            content = content.substring(i + 2);
        }
        // Parsed only after the prefix is removed, because the prefix would stop the content from
        // starting with "<".
        Map<String, String> xml = readXml(content);
        // A null imgPath becomes empty, so the media paths below are still built instead of
        // throwing.
        String imgPath = msg.getImgPath() == null ? "" : msg.getImgPath();
        switch (msg.getType()) {
            case 1:
                return new TextContent(realUsername, content);
            case 3:
                // imgPath is "THUMBNAIL_DIRPATH://th_<md5>": image2/<md5 0-2>/<md5 2-4>/th_<md5>,
                // the large image beside it without the "th_".
                String name = imgPath.substring(imgPath.lastIndexOf('/') + 1).replaceFirst("^th_", "");
                // For the name "a1b2c3" the folder is image2/a1/b2; a name shorter than four
                // characters leaves one or both parts empty instead of throwing.
                File dir = new File(wxDir, "image2/" + sub(name, 0) + "/" + sub(name, 2));
                return new ImageContent(realUsername, new File(dir, "th_" + name).getPath(), new File(dir, name).getPath(),
                        toInt(xml.get("img.cdnthumbwidth")), toInt(xml.get("img.cdnthumbheight")));
            case 34:
                // The voice is named "msg_<imgPath>.amr", with no folder; voicelength is 0 when it
                // is missing.
                return new SpeakContent(realUsername, "msg_" + imgPath + ".amr", toInt(xml.get("voicemsg.voicelength")));
            case 42:
                return new NameCardContent(realUsername, get(xml, "msg.username"), get(xml, "msg.nickname"), get(xml, "msg.smallheadimgurl"));
            case 43:
            // Types 43 and 62 share one layout: video/<imgPath>.mp4, with a .jpg of the same name
            // beside it.
            case 62:
                return new VideoContent(realUsername, new File(wxDir, "video/" + imgPath + ".mp4").getPath(), new File(wxDir, "video/" + imgPath + ".jpg").getPath());
            case 47:
                String md5 = get(xml, "emoji.md5");
                // With no md5 the local path is empty, rather than the emoji folder itself.
                return new EmojiContent(realUsername, get(xml, "emoji.cdnurl"), get(xml, "emoji.thumburl"), md5.isEmpty() ? "" : new File(wxDir, "emoji/" + md5).getPath(),
                        toInt(xml.get("emoji.width")), toInt(xml.get("emoji.height")));
            case 48:
                return new LocationContent(realUsername, get(xml, "location.poiname"), get(xml, "location.label"), get(xml, "location.x"), get(xml, "location.y"));
            case 49:
                // The inner type comes from the text of the type element; a missing or non-numeric
                // type gives 0 and ends at the bare MessageContent.
                switch (toInt(xml.get("type"))) {
                    case 5:
                        return new LinkContent(realUsername, get(xml, "title"), get(xml, "des"), get(xml, "url"));
                    case 6:
                        // The local path is Download/<title>; a totallen that does not fit an int
                        // parses as 0.
                        return new FileContent(realUsername, get(xml, "title"), FileUtil.formatFileSize(toInt(xml.get("totallen"))),
                                new File(wxDir, "Download/" + get(xml, "title")).getPath());
                    case 8:
                        return new CustomEmojiContent(realUsername);
                    case 17:
                        return new LocationSharingContent(realUsername, get(xml, "title"));
                    case 19:
                        return new QunliaoRecordContent(realUsername, get(xml, "title"), get(xml, "des"));
                    case 33:
                    case 36:
                        return new MiniProgramShareContent(realUsername, get(xml, "sourcedisplayname"), get(xml, "title"), get(xml, "weappiconurl"));
                    case 2001:
                        return new RedEnvelopContent(realUsername, get(xml, "sendertitle"), get(xml, "senderdesc"),
                                get(xml, "receivertitle"), get(xml, "receiverdesc"), get(xml, "iconurl"));
                }
                // Inner types not listed above leave the switch and get the bare MessageContent.
                break;
            case 50:
                return new YuyinTipContent(realUsername, get(xml, "msg"));
            case 10000:
                return new SystemMessageContent(realUsername, content);
            case 10002:
                // A revoked message's notice; other system notices show raw.
                if (xml.containsKey("replacemsg")) {
                    return new SystemMessageContent(realUsername, xml.get("replacemsg"));
                }
                break;
        }
        return new MessageContent(realUsername);
    }

    /**
     * Flattens XML content: each element's text under its name, each attribute under
     * "element.attribute", the first occurrence winning. Content that is no XML gives what was read.
     */
    private static Map<String, String> readXml(String content) {
        Map<String, String> values = new HashMap<>();
        // Content that does not start with "<" returns an empty map without starting the parser.
        if (!content.trim().startsWith("<")) {
            return values;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content.trim()));
            // tag keeps the name of the last opened element and is not reset at an end tag.
            // Example: in <msg><a>x</a>y</msg>, "y" is also filed under "a", where "x" already
            // holds the key.
            String tag = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // Example: an img element with the attribute cdnthumbwidth="120" stores the
                    // key img.cdnthumbwidth with the value 120.
                    for (int a = 0; a < parser.getAttributeCount(); a++) {
                        putFirst(values, tag + "." + parser.getAttributeName(a), parser.getAttributeValue(a));
                    }
                } else if (e == XmlPullParser.TEXT && !parser.getText().trim().isEmpty()) {
                    // Whitespace-only text between tags was skipped above, so indentation never
                    // takes a key first.
                    putFirst(values, tag, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Keeps the first value, so with two title elements the first one's text is kept and later
     * ones are ignored.
     */
    private static void putFirst(Map<String, String> values, String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    /**
     * A missing key gives an empty string, so the content constructors never receive null.
     */
    private static String get(Map<String, String> values, String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * Null, blank or non-numeric values give 0; spaces around the value are trimmed first, so " 42
     * " gives 42.
     */
    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns two characters starting at from, or "" when the name is too short: sub("a1b2", 2) is
     * "b2", while sub("a1b", 2) is "".
     */
    private static String sub(String name, int from) {
        return name.length() < from + 2 ? "" : name.substring(from, from + 2);
    }
}
