/*
 * Displays a restored chat history as a scrolling list in which each row is either a time header
 * or a message bubble. setMessages flattens the message list into datas and inserts a ChatTimeBean
 * header wherever a gap in creation time calls for one. getItemViewType turns each entry into a
 * numeric code from its content class and from whether the current user sent it.
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills the holder and
 * wires its clicks. The shared canViewMessage flag gates voice playback and video viewing and is
 * passed to the file viewer. The voice player is shared by all rows, so recycle and detach stop it
 * only for the row that started it.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayerStandard;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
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
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.beans.ChatTimeBean;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.viewholder.message.CustomEmojiMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.EmojiMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.FileMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.ImageMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.LinkMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.LocationMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.LocationSharingHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.MessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.MiniProgramShareMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.NameCardHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.PublicMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.QunliaoRecordMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.RedEnvelopMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.SpeakMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.TextMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.VideoMessageHolder;
import com.pribevel.wechatrestore.ui.viewholder.message.YuyinTipHolder;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ScreenUtil;
import com.pribevel.wechatrestore.utils.VideoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天记录显示适配器
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps the list last passed to setMessages; every position-based method reads datas instead.
     */
    private List<RMessage> messages = new ArrayList<>();//聊天记录列表
    /**
     * Each entry is either a ChatTimeBean header or an RMessage, and adapter positions index this
     * list directly, so its size includes the headers.
     */
    private List<Object> datas = new ArrayList<>();//列表显示数据（聊天时间和消息）
    private Context context;
    /**
     * One player shared by every voice row; it records which holder is playing so that leaving
     * rows can stop only their own playback.
     */
    private Mp3Palyer mp3Palyer;
    /**
     * Compared against each message's real username to decide whether a row uses the "me" layout
     * or the "other" layout.
     */
    private String myUsername;

    /**
     * Stays false until setCanViewMessage is called. Click handlers read the field when they fire,
     * so a later change affects rows that are already bound.
     */
    private boolean canViewMessage;//当前用户是否可以浏览聊天记录

    /**
     * Formats header times as year-month-day hours:minutes. It is only used inside setMessages.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TextProcessor textProcessor;
    private List<VideoMessageHolder> videoMessageHolders = new ArrayList<>();

    /**
     * Only stores its collaborators and shows no rows; setMessages must be called to fill datas.
     */
    public ChatMessageAdapter(Context context, String myUsername, Mp3Palyer mp3Palyer, TextProcessor textProcessor) {
        this.textProcessor = textProcessor;
        this.context = context;
        this.myUsername = myUsername;
        this.mp3Palyer = mp3Palyer;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_text_other, parent, false);
                holder = new TextMessageHolder(view);
                break;
            case 1001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_text_me, parent, false);
                holder = new TextMessageHolder(view);
                break;
            case 2000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_image_other, parent, false);
                holder = new ImageMessageHolder(view);
                break;
            case 2001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_image_me, parent, false);
                holder = new ImageMessageHolder(view);
                break;
            case 3000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_speak_other, parent, false);
                holder = new SpeakMessageHolder(view);
                break;
            case 3001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_speak_me, parent, false);
                holder = new SpeakMessageHolder(view);
                break;
            case 4000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_emoji_other, parent, false);
                holder = new EmojiMessageHolder(view);
                break;
            case 4001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_emoji_me, parent, false);
                holder = new EmojiMessageHolder(view);
                break;
            case 5000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_video_other, parent, false);
                holder = new VideoMessageHolder(view);
                break;
            case 5001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_video_me, parent, false);
                holder = new VideoMessageHolder(view);
                break;
            case 6000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_link_other, parent, false);
                holder = new LinkMessageHolder(view);
                break;
            case 6001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_link_me, parent, false);
                holder = new LinkMessageHolder(view);
                break;
            case 7000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_file_other, parent, false);
                holder = new FileMessageHolder(view);
                break;
            case 7001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_file_me, parent, false);
                holder = new FileMessageHolder(view);
                break;
            case 8000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_other, parent, false);
                holder = new LocationMessageHolder(view);
                break;
            case 8001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_me, parent, false);
                holder = new LocationMessageHolder(view);
                break;
            case 9000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_namecard_other, parent, false);
                holder = new NameCardHolder(view);
                break;
            case 9001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_namecard_me, parent, false);
                holder = new NameCardHolder(view);
                break;
            case 10000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_redenvelop_other, parent, false);
                holder = new RedEnvelopMessageHolder(view);
                break;
            case 10001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_redenvelop_me, parent, false);
                holder = new RedEnvelopMessageHolder(view);
                break;
            case 11000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_qunliao_record_other, parent, false);
                holder = new QunliaoRecordMessageHolder(view);
                break;
            case 11001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_qunliao_record_me, parent, false);
                holder = new QunliaoRecordMessageHolder(view);
                break;
            // In this range the "me" layout comes first, matching the isSend ? 11002 : 11003 order
            // in getItemViewType.
            case 11002:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_sharing_me, parent, false);
                holder = new LocationSharingHolder(view);
                break;
            case 11003:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_location_sharing_other, parent, false);
                holder = new LocationSharingHolder(view);
                break;
            case 11004:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_custom_emoji_me, parent, false);
                holder = new CustomEmojiMessageHolder(view);
                break;
            case 11005:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_custom_emoji_other, parent, false);
                holder = new CustomEmojiMessageHolder(view);
                break;
            case 11006:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_miniprogramshare_me, parent, false);
                holder = new MiniProgramShareMessageHolder(view);
                break;
            case 11007:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_miniprogramshare_other, parent, false);
                holder = new MiniProgramShareMessageHolder(view);
                break;
            case 900000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_public, parent, false);
                holder = new PublicMessageHolder(view);
                break;
            case 900001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_yuyin_tip, parent, false);
                holder = new YuyinTipHolder(view);
                break;
            // Time header rows; onBindViewHolder sets only their text.
            case 1000000:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_public, parent, false);
                holder = new PublicMessageHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_message_public, parent, false);
                holder = new PublicMessageHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object obj = datas.get(position);
        int itemType = getItemViewType(position);
        //聊天时间
        if (itemType == 1000000) {
            PublicMessageHolder holder = (PublicMessageHolder) viewHolder;
            ChatTimeBean chatTimeBean = (ChatTimeBean) obj;
            holder.tvText.setText(chatTimeBean.getTime());
        } else if (obj instanceof RMessage) {
            RMessage rMessage = (RMessage) obj;
            MessageContent messageContent = rMessage.getMessageContent();
            // Each case casts the content to the class that getItemViewType matched for that code,
            // so the casts hold for the codes it produces.
            switch (itemType) {
                case 7000:
                case 7001:
                    FileMessageHolder fileMessageHolder = (FileMessageHolder) viewHolder;
                    FileContent sendContent = (FileContent) messageContent;
                    fileMessageHolder.tvFileName.setText(sendContent.getFilename());
                    fileMessageHolder.tvFileSize.setText(sendContent.getFiledesc());
                    fileMessageHolder.ivFileIcon.setImageResource(FileUtil.getFileIcon(sendContent.getFilePath()));
                    // The lambda reads canViewMessage when clicked, not when bound, so the viewer
                    // gets the flag's value at that moment.
                    fileMessageHolder.ll_file_container.setOnClickListener((v) -> NavigateUtil.goFileViewActivity(context, sendContent.getFilePath(), canViewMessage, false));
                    break;
                case 1000:
                case 1001:
                    TextMessageHolder messageHolder = (TextMessageHolder) viewHolder;
                    if (messageContent instanceof TextContent) {
                        TextContent textContent = ((TextContent) messageContent);
                        // The text goes through textProcessor, whose behaviour follows the flag
                        // passed in setCanViewMessage.
                        String msg = textProcessor.processMessage(textContent.getContent());
                        messageHolder.tvMessage.setText(msg);
                    } else {
                        String msg = textProcessor.processMessage(rMessage.getContent());
                        messageHolder.tvMessage.setText(msg);
                    }
                    break;
                case 2000:
                case 2001:
                    ImageMessageHolder imageMessageHolder = (ImageMessageHolder) viewHolder;
                    final ImageContent imageContent = (ImageContent) messageContent;
                    File imgFile = new File(imageContent.getThumbPath());
                    //缩放图片防止图片过大
                    int w = ScreenUtil.dp2px(context, imageContent.getThumbWidth());
                    int h = ScreenUtil.dp2px(context, imageContent.getThumbHeight());
                    GlideApp.with(context).load(imgFile).fitCenter().placeholder(R.drawable.ic_image_gray).override(w, h).into(imageMessageHolder.ivImage);
                    // Tapping opens the large image path, not the thumbnail shown in the row.
                    imageMessageHolder.ivImage.setOnClickListener((v) -> NavigateUtil.goImageViewActivity(context, imageContent.getBigImgPath(), false));
                    break;
                case 3000:
                case 3001:
                    final SpeakMessageHolder speakMessageHolder = (SpeakMessageHolder) viewHolder;
                    final SpeakContent content = (SpeakContent) messageContent;
                    //设置语音显示长度
                    String len = "" + (content.getVoiceLength() / 1000 + 1) + "''";
                    speakMessageHolder.tvVoiceLength.setText(len);
                    //播放语音
                    speakMessageHolder.llVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Without viewing rights a tap only shows the purchase prompt and
                                // no audio is played.
                                if (!canViewMessage) {
                                    NavigateUtil.showBuyVipTip(context, ProductTypeEnum.TYPE_FILE_RECOVER, "购买文档恢复服务");
                                } else {
                                    // Expects a converted mp3 named after the message's voice file
                                    // inside the voice unzip directory.
                                    String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + content.getFileName() + ".mp3";

                                    //mp3不存在时先删除临时pcm文件
                                    if (!new File(mp3File).exists()) {
                                        String tempPCM = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
                                        new File(tempPCM).delete();
                                    }
                                    mp3Palyer.playMp3(context, mp3File, speakMessageHolder.ivVoiceIcon);
                                    // Recording the holder lets onViewRecycled and
                                    // onViewDetachedFromWindow recognise the row that owns the
                                    // current playback.
                                    mp3Palyer.setCurrenViewHolder(speakMessageHolder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 4000:
                case 4001:
                    final EmojiMessageHolder emojiMessageHolder = (EmojiMessageHolder) viewHolder;
                    final EmojiContent emojiContent = (EmojiContent) messageContent;
                    // Emoji sizes are passed to Glide unconverted, unlike the dp-converted image
                    // thumbnails above.
                    int width = emojiContent.getWidth();
                    int height = emojiContent.getHeight();
                    // Source order is CDN URL, then thumbnail URL, then local file path. The first
                    // non-empty one is loaded, so a row with both URLs uses the CDN one.
                    if (!TextUtils.isEmpty(emojiContent.getCdnurl())) {
                        GlideApp.with(context).load(emojiContent.getCdnurl()).fitCenter().placeholder(R.drawable.ic_image_gray).override(width, height).into(emojiMessageHolder.ivImage);
                    } else if (!TextUtils.isEmpty(emojiContent.getThumburl())) {
                        GlideApp.with(context).load(emojiContent.getThumburl()).fitCenter().placeholder(R.drawable.ic_image_gray).override(width, height).into(emojiMessageHolder.ivImage);
                    } else if (!TextUtils.isEmpty(emojiContent.getFilepath())) {
                        GlideApp.with(context).load(new File(emojiContent.getFilepath())).fitCenter().placeholder(R.drawable.ic_image_gray).override(width, height).into(emojiMessageHolder.ivImage);
                    } else {
                        // With no source at all, the gray placeholder drawable itself is loaded at
                        // the emoji size, so the bubble keeps its dimensions.
                        GlideApp.with(context).load(context.getResources().getDrawable(R.drawable.ic_image_gray)).fitCenter().override(width, height).into(emojiMessageHolder.ivImage);
                    }
                    break;
                case 5000:
                case 5001:
                    VideoMessageHolder videoMessageHolder = (VideoMessageHolder) viewHolder;
                    VideoContent videoContent = (VideoContent) messageContent;
                    // Sets the player up in list mode with an empty title for the message's video
                    // file.
                    videoMessageHolder.videoplayer.setUp(videoContent.getVideoPath(), JZVideoPlayerStandard.SCREEN_WINDOW_LIST, "");
                    // Visibility is set in both branches because holders are reused. A holder that
                    // was bound to a locked row would otherwise keep its overlay when bound to an
                    // unlocked one.
                    if (canViewMessage) {
                        videoMessageHolder.shaderLayer.setVisibility(View.GONE);
                    } else {
                        videoMessageHolder.shaderLayer.setVisibility(View.VISIBLE);
                        videoMessageHolder.shaderLayer.setOnClickListener(v -> NavigateUtil.showBuyVipTip(context,
                                ProductTypeEnum.TYPE_VOICE_RECOVER, "温馨提示", "购买会员后才能查看视频。", "购买语音恢复服务"));
                    }
                    // Index 0 is used as the width and index 1 as the height. Both thumbnails are
                    // sized from the video file's own dimensions, which are read again on every
                    // bind.
                    int[] vals = VideoUtil.getVideoWidthHeight(videoContent.getVideoPath());
                    GlideApp.with(context).load(videoContent.getImgPath()).fitCenter().override(vals[0], vals[1]).into(videoMessageHolder.videoplayer.thumbImageView);
                    // The same preview image is drawn under the lock overlay so that a locked row
                    // still shows the video frame.
                    GlideApp.with(context).load(videoContent.getImgPath()).fitCenter().override(vals[0], vals[1]).into(videoMessageHolder.shaderLayerVideoImg);
                    break;
                case 6000:
                case 6001:
                    LinkMessageHolder linkMessageHolder = (LinkMessageHolder) viewHolder;
                    LinkContent linkContent = (LinkContent) messageContent;
                    linkMessageHolder.tvTitle.setText(linkContent.getTitle());
                    linkMessageHolder.tvDesc.setText(linkContent.getDesc());
                    // The whole row is clickable and opens the link in the in-app web view, titled
                    // with the link title.
                    linkMessageHolder.itemView.setOnClickListener((v) -> NavigateUtil.goWebViewActivity(context, linkContent.getTitle(), linkContent.getUrl()));
                    break;
                case 8000:
                case 8001:
                    LocationMessageHolder locationMessageHolder = (LocationMessageHolder) viewHolder;
                    LocationContent locationContent = (LocationContent) messageContent;
                    locationMessageHolder.tvTitle.setText(locationContent.getPoiname());
                    locationMessageHolder.tvDesc.setText(locationContent.getLabel());
                    // Location rows open their map URL the same way, titled with the place name.
                    locationMessageHolder.itemView.setOnClickListener((v) -> NavigateUtil.goWebViewActivity(context, locationContent.getPoiname(), locationContent.getUrl()));
                    break;
                case 9000:
                case 9001:
                    NameCardHolder nameCardHolder = (NameCardHolder) viewHolder;
                    final NameCardContent nameCardContent = (NameCardContent) messageContent;
                    nameCardHolder.tvName.setText(nameCardContent.getNickname());
                    GlideApp.with(context).load(nameCardContent.getSmallheadimgurl()).fitCenter().placeholder(R.drawable.afo).into(nameCardHolder.ivIcon);
                    // The card label comes from the shared username. A "gh_" prefix gives the
                    // official-account label, a "@stranger" suffix gives the personal-card label,
                    // and anything else gives the generic card label; "gh_abc" therefore takes the
                    // first branch.
                    if (nameCardContent.getUsername().startsWith("gh_")) {
                        nameCardHolder.tvLabel.setText("公众号名片");
                    } else if (nameCardContent.getUsername().endsWith("@stranger")) {
                        nameCardHolder.tvLabel.setText("个人名片");
                    } else {
                        nameCardHolder.tvLabel.setText("名片");
                    }
                    break;
                case 10000:
                case 10001:
                    RedEnvelopMessageHolder redEnvelopMessageHolder = (RedEnvelopMessageHolder) viewHolder;
                    RedEnvelopContent redEnvelopContent = (RedEnvelopContent) messageContent;
                    // Chooses the sender or receiver wording from the message's isSend value,
                    // while the bubble's side was chosen by username comparison in
                    // getItemViewType.
                    if (rMessage.getIsSend() == 1) {
                        redEnvelopMessageHolder.tvTitle.setText(redEnvelopContent.getSendertitle());
                        redEnvelopMessageHolder.tvDesc.setText(redEnvelopContent.getSenderdesc());
                    } else {
                        redEnvelopMessageHolder.tvTitle.setText(redEnvelopContent.getReceivertitle());
                        redEnvelopMessageHolder.tvDesc.setText(redEnvelopContent.getReceiverdesc());
                    }
                    GlideApp.with(context).load(redEnvelopContent.getIconUrl()).fitCenter().placeholder(R.drawable.ic_image_gray).into(redEnvelopMessageHolder.ivIcon);
                    break;
                case 11000:
                case 11001:
                    QunliaoRecordMessageHolder qunliaoRecordMessageHolder = (QunliaoRecordMessageHolder) viewHolder;
                    QunliaoRecordContent qunliaoRecordContent = (QunliaoRecordContent) messageContent;
                    qunliaoRecordMessageHolder.tvTitle.setText(qunliaoRecordContent.getTitle());
                    qunliaoRecordMessageHolder.tvDesc.setText(qunliaoRecordContent.getDesc());
                    break;
                case 11002:
                case 11003:
                    LocationSharingHolder locationSharingHolder = (LocationSharingHolder) viewHolder;
                    LocationSharingContent locationSharingContent = (LocationSharingContent) messageContent;
                    // Location-sharing rows show only the content's text.
                    locationSharingHolder.tvMessage.setText(locationSharingContent.getText());
                    break;
                case 11004:
                case 11005:
                    break;
                case 11007:
                case 11006:
                    MiniProgramShareMessageHolder miniProgramShareMessageHolder = (MiniProgramShareMessageHolder) viewHolder;
                    MiniProgramShareContent miniProgramShareContent = (MiniProgramShareContent) messageContent;
                    // Shows the source display name and the title, and loads the mini program's
                    // icon into the user icon view.
                    miniProgramShareMessageHolder.tvUserName.setText(miniProgramShareContent.getSourcedisplayname());
                    miniProgramShareMessageHolder.tvTitle.setText(miniProgramShareContent.getTitle());
                    GlideApp.with(context).load(miniProgramShareContent.getWeappiconurl()).fitCenter().into(miniProgramShareMessageHolder.ivUserIcon);
                    break;
                case 900000:
                    PublicMessageHolder publicMessageHolder = (PublicMessageHolder) viewHolder;
                    // System messages are centred notices with no avatar wiring beyond what the
                    // holder class provides.
                    SystemMessageContent defaultContent = (SystemMessageContent) messageContent;
                    publicMessageHolder.tvText.setText(defaultContent.getMessage());
                    break;
                case 900001:
                    YuyinTipHolder yuyinTipHolder = (YuyinTipHolder) viewHolder;
                    // Voice-tip rows show only the tip message.
                    YuyinTipContent yuyinTipContent = (YuyinTipContent) messageContent;
                    yuyinTipHolder.tvText.setText(yuyinTipContent.getMessage());
                    break;
                default:
                    PublicMessageHolder defMessageHolder = (PublicMessageHolder) viewHolder;
                    defMessageHolder.tvText.setText(rMessage.getContent());
                    break;
            }

            // Only holders that are MessageHolder subclasses get an avatar. It is resolved from
            // the sender's real username through the current user's data, and a tap opens that
            // contact's info page.
            if (viewHolder instanceof MessageHolder) {
                MessageHolder holder = (MessageHolder) viewHolder;
                String username = rMessage.getMessageContent().getRealUsername();
                GlideApp.with(context).load(AppData.getCurrentUserData().getUserThumImgUrl(username)).placeholder(R.drawable.afo).fitCenter().into(holder.ivContactPic);
                holder.ivContactPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigateUtil.goContactInfoActivity(context, username);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1001;
        Object obj = datas.get(position);
        if (obj instanceof ChatTimeBean) {
            type = 1000000;
        } else if (obj instanceof RMessage) {
            RMessage rMessage = (RMessage) obj;
            MessageContent messageContent = rMessage.getMessageContent();
            // A message counts as sent by the current user only when its real username exactly
            // equals myUsername.
            final boolean isSend = messageContent.getRealUsername().equals(this.myUsername);
            if (messageContent instanceof TextContent) {
                type = isSend ? 1001 : 1000;
            } else if (messageContent instanceof EmojiContent) {
                type = isSend ? 4001 : 4000;
            } else if (messageContent instanceof FileContent) {
                type = isSend ? 7001 : 7000;
            } else if (messageContent instanceof ImageContent) {
                type = isSend ? 2001 : 2000;
            } else if (messageContent instanceof LinkContent) {
                type = isSend ? 6001 : 6000;
            } else if (messageContent instanceof LocationContent) {
                type = isSend ? 8001 : 8000;
            } else if (messageContent instanceof LocationSharingContent) {
                type = isSend ? 11002 : 11003;
            } else if (messageContent instanceof NameCardContent) {
                type = isSend ? 9001 : 9000;
            } else if (messageContent instanceof QunliaoRecordContent) {
                type = isSend ? 11001 : 11000;
            } else if (messageContent instanceof RedEnvelopContent) {
                type = isSend ? 10001 : 10000;
            } else if (messageContent instanceof SystemMessageContent) {
                type = 900000;
            } else if (messageContent instanceof VideoContent) {
                type = isSend ? 5001 : 5000;
            } else if (messageContent instanceof YuyinTipContent) {
                type = 900001;
            } else if (messageContent instanceof SpeakContent) {
                type = isSend ? 3001 : 3000;
            } else if (messageContent instanceof CustomEmojiContent) {
                type = isSend ? 11004 : 11005;
            } else if (messageContent instanceof MiniProgramShareContent) {
                type = isSend ? 11006 : 11007;
            } else {
                type = isSend ? 1001 : 1000;
            }
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoMessageHolder) {
            VideoMessageHolder videoMessageHolder = (VideoMessageHolder) holder;
            JZVideoPlayerStandard jzvdStd = videoMessageHolder.videoplayer;
            jzvdStd.release();
        }

        if (holder instanceof SpeakMessageHolder) {
            SpeakMessageHolder msgHolder = (SpeakMessageHolder) holder;
            // Only the holder that started the current voice playback stops the shared player.
            // Recycling other voice rows leaves playback running.
            if (msgHolder == mp3Palyer.getCurrenViewHolder()) {
                mp3Palyer.stop();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoMessageHolder) {
            VideoMessageHolder videoMessageHolder = (VideoMessageHolder) holder;
            JZVideoPlayerStandard jzvdStd = videoMessageHolder.videoplayer;
            jzvdStd.release();
        }
        if (holder instanceof SpeakMessageHolder) {
            SpeakMessageHolder msgHolder = (SpeakMessageHolder) holder;
            if (msgHolder == mp3Palyer.getCurrenViewHolder() && mp3Palyer != null) {
                mp3Palyer.stop();
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 设置聊天记录
     */
    public ChatMessageAdapter setMessages(List<RMessage> messages) {
        this.messages = messages;
        for (int i = 0; i < messages.size(); i++) {
            RMessage rMessage = messages.get(i);
            if (i > 0) {
                RMessage lastMessage = messages.get(i - 1);
                if (rMessage.getCreateTime() - lastMessage.getCreateTime() > 30000) {
                    //显示聊天时间
                    datas.add(new ChatTimeBean(simpleDateFormat.format(new Date(rMessage.getCreateTime()))));
                }
            } else {
                //显示聊天时间
                datas.add(new ChatTimeBean(simpleDateFormat.format(new Date(rMessage.getCreateTime()))));
            }
            datas.add(rMessage);
        }
        return this;
    }

    /**
     * Also passes the flag to textProcessor, so text rows and the gated voice and video rows
     * follow the same rights. Rows that are already bound keep their current overlay until
     * rebound. Returns this for chaining.
     */
    public ChatMessageAdapter setCanViewMessage(boolean canViewMessage) {
        this.canViewMessage = canViewMessage;
        textProcessor.setCanViewText(canViewMessage);
        return this;
    }
}
