/*
 * Lists the conversions offered on the document tab and starts the one tapped. An ability whose
 * source is an image opens the Matisse picker and is remembered in imageAbility until
 * onActivityResult receives the chosen images, then their URIs and paths go with that ability to
 * the select screen. Any other ability opens the file list for it directly.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTypeEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.Glide4Engine;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The document conversion tab: one entry per conversion of the document screens (the abilities of
 * the document conversion product, and general recognition). A file-based one opens the file list
 * for its ability; an image-based one opens the image picker and hands the chosen images to the
 * select screen.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Request code that ties the picker's result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 0x1c5;
    private static final int MAX_IMAGE_COUNT = 20;

    /**
     * Keeps the abilities of the document conversion product plus general recognition; remove
     * drops every ability for which the predicate holds.
     */
    private final List<AbilityEnum> abilities = Linq.of(AbilityEnum.values())
            .remove(a -> a.getProductType() != ProductTypeEnum.TYPE_DOC_CONVERT_VIP && a != AbilityEnum.OCR_COMMON)
            .toList();
    /**
     * The image-based ability whose picker is open.
     */
    private AbilityEnum imageAbility;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ListView lvAbility = rootView.findViewById(R.id.lvAbility);
        lvAbility.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                Linq.of(abilities).map(AbilityEnum::getDesc).toList()));
        // The row labels are mapped from abilities, so a row's position indexes the same ability.
        lvAbility.setOnItemClickListener((parent, view, position, id) -> openAbility(abilities.get(position)));
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The title is set whenever the tab becomes visible again after being hidden.
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    private void openAbility(AbilityEnum ability) {
        if (ability.getSrcFileType() == FileTypeEnum.IMAGE) {
            imageAbility = ability;
            // The same picker as the recognition tab's, with its limit for non-members.
            int maxImageCount = MAX_IMAGE_COUNT;
            // Non-members are held to one image for general recognition and told so by a toast;
            // every other case allows up to MAX_IMAGE_COUNT, i.e. 20.
            if (ability == AbilityEnum.OCR_COMMON && !CacheUtil.isOcrCommonVip()) {
                maxImageCount = 1;
                showToast("非会员只能选1张图片进行识别");
            }
            // Photos taken in the picker are shared through a FileProvider whose authority is the
            // app's package plus ".fileprovider", which has to match the provider the app
            // declares.
            Matisse.from(this).choose(MimeType.ofImage()).countable(true).maxSelectable(maxImageCount).capture(true).captureStrategy(new CaptureStrategy(true, PublicUtil.getAppPackage() + ".fileprovider")).gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(0.5f).imageEngine(new Glide4Engine()).forResult(REQUEST_CODE_CHOOSE_IMAGE);
        } else {
            NavigateUtil.goFileByExteionListActivity(getContext(), ability);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageAbility is set on this instance only when its picker opened, so a result arriving
        // without it is ignored rather than sent with no ability.
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK && imageAbility != null) {
            ArrayList<Uri> images = new ArrayList<>(Matisse.obtainResult(data));
            // Matisse returns content URIs through obtainResult and file paths under this extra;
            // both lists go to the select screen.
            ArrayList<String> imagePaths = data.getStringArrayListExtra("extra_result_selection_path");
            NavigateUtil.goConvertFileSelectActivityForImage(getContext(), imageAbility, images, imagePaths);
        }
    }
}
