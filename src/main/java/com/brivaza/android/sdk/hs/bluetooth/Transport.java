package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Implemented by ConnectionThread. FrameCodec sends through it and Hs4sDevice registers as its
 * listener.
 */
public interface Transport {

    // 绑定报数据包监听器  // Hs4sDevice
    void setListener(PacketListener listener);

    // 发送数据包  // FrameCodec
    void send(byte[] packet);

    // 停止连接
    void disconnect();

}
