package com.brivaza.android.sdk.ble.manager;

import java.util.List;

/*
 * 升级数据
 */
public final class FirmwareData {

    /**
     * Upgrade item list, given by the caller with setItems before the update starts.
     */
    private List items;

    public final List getItems() {
        return items;
    }

    public final void setItems(List items) {
        this.items = items;
    }
}
