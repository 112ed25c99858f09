package com.brivaza.android.sdk.ble.manager;

import java.util.List;

/*
 * 升级数据
 */
public final class FirmwareData {

    /**
     * Upgrade item list. Nothing in this class assigns it, so getItems returns null unless it is
     * set from outside.
     */
    private List items;

    public final List getItems() {
        return items;
    }
}
