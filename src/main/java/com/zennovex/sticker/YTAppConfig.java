/*
 * Keeps the session state for the whole app process in one lazily created shared object: device
 * info, the signed-in member and a sticker list. Activities read and write it through plain
 * getters and setters, and MainActivity treats a null member as "not signed in".
 */
package com.zennovex.sticker;

import com.zennovex.sticker.model.DeviceInfo;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.StickerInfo;

import java.util.ArrayList;

public class YTAppConfig {
    private static YTAppConfig instance;
    /**
     * Request codes for startActivityForResult. MainActivity matches REQUEST_CODE_CHART_DETAIL in
     * onActivityResult.
     */
    public static int REQUEST_CODE_CHART_SHARE_MANAGEMENT = 1000;
    public static int REQUEST_CODE_STICKER_ADD = 1002;
    public static int REQUEST_CODE_CHART_DETAIL = 1003;
    public static int REQUEST_CODE_STICKER_MODIFY = 1004;


    private DeviceInfo deviceInfo;
    private MemberInfo memberInfo;
    private ArrayList<StickerInfo> stickerList;


    /**
     * The instance is built on the first call and reused after that. All its fields stay null
     * until a setter runs.
     */
    public static YTAppConfig getInstance() {
        if (instance == null) {
            instance = new YTAppConfig();
        }

        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<StickerInfo> stickerList) {
        this.stickerList = stickerList;
    }
}
