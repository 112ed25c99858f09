package com.brivaza.android.sdk.hs.bluetooth;

/**收包接口*/
public interface PacketReceiver {
    /* 处理解析后的数据 */
    void onPacket(byte[] packet);
}
