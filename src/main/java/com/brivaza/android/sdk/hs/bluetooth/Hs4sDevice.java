/*
 * Runs the command protocol of one HS4S scale over a FrameCodec. The constructor registers this
 * object for incoming packets and sends an opening command. onCommand unwraps each payload through
 * parseFrame and branches on the command: the auth handshake, the connected broadcast, device
 * identity parsing, time and user sync, live and final weight broadcasts, storing the final
 * result, and a multi-block offline download. offlineData carries blocks across 0x42 replies.
 * state, set by setState, decides what a 0x39 reply with status 3 triggers.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.android.sdk.hs.data.HsResultDao;
import com.brivaza.android.sdk.hs.data.HsResultRecord;
import com.brivaza.android.sdk.hs.data.SyncUploader;

public final class Hs4sDevice extends AuthBase implements PacketListener {
    private String hardwareVersion;
    private String firmwareVersion;
    /**
     * Concatenation of 0x42 payloads; it is reset when a 0x41 reply arrives and is null until the
     * first block.
     */
    private byte[] offlineData;
    /**
     * 1 means send user info and 2 means sync time when the device answers 0x39 with status 3.
     */
    private int state;
    private String userId;
    private Hs4sControl control;
    private int userIndex;
    /**
     * Set to 10000 by setMeasureParams and sent as the four-byte field in sendUserInfo.
     */
    private int timeout;
    private String address;
    private String deviceName;
    private FrameCodec frameCodec;
    private BluetoothDevice device;
    private Context context;
    private Intent broadcastIntent = null;

    public Hs4sDevice(Transport transport, Context context, BluetoothDevice device, Hs4sControl control) {
        this.state = 0;
        this.context = context;
        this.device = device;
        // Colons are stripped so this matches the MAC form used in broadcasts and in the
        // connected-device map.
        this.address = device.getAddress().replace(":", "");
        this.deviceName = "HS4S";
        this.control = control;
        // The listener is registered before the first frame is sent, so a fast reply is not
        // missed.
        transport.setListener(this);
        frameCodec = new FrameCodec(transport);
        byte[] request = new byte[] {(byte) 0xA6, (byte) 0xF1};
        frameCodec.sendFrame(request);
    }

    private static String formatTime(long time) {
        Date date = new Date();
        // The time is in seconds and is turned into milliseconds, then formatted in the default
        // time zone.
        date.setTime(time * 1000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    // 同步时间
    private void syncTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Subtracting 2000 here and adding it back below sends the full year as two bytes. For
        // example, 2024 becomes 0x07, 0xE8. MONTH is zero-based, hence the +1.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // C2S 同步时间
        byte[] yearBytes = ByteUtils.intToBytes(year + 2000);
        // The nine-byte layout is 0xA6 0x33, then year high and low, month, day, hour, minute and
        // second.
        byte[] request = new byte[] { (byte) 0xA6, (byte) 0x33, yearBytes[0], yearBytes[1], (byte)month,
                (byte)day, (byte)hour, (byte)minute, (byte)second};
        frameCodec.sendFrame(request);
    }
    
    private void sendCommand(byte command) {
        // A bare two-byte command, also used to acknowledge a device frame by echoing its command.
        byte[] cmd = new byte[] { (byte) 0xA6, command };
        frameCodec.sendFrame(cmd);
    }

    /**
     * 解析离线数据
     */
    private void handleOfflineData(byte[] data) {
        // Current time in seconds; records dated later than this are skipped.
        long utcTime = System.currentTimeMillis() / 1000;

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonParam = new JSONObject();
            int offset = 0;
            // Records are 16 bytes each, and a trailing partial record is ignored. The year is
            // big-endian at +4..+5, the date and time are at +6..+10, and the weight in tenths is
            // at +11..+12. For example, 0x02 0x9A gives 666, which is 66.6.
            while (offset + 16 <= data.length) {  // 数据块分割计算
                int year = (data[offset+4] & 0x0ff) * 256 + (data[offset+5] & 0x0ff);
                int month = data[offset+6] & 0x0ff;
                int day = data[offset+7] & 0x0ff;
                int hour = data[offset+8] & 0x0ff;
                int minute = data[offset+9] & 0x0ff;
                int second = data[offset+10] & 0x0ff;
                int val = (data[offset+11] & 0x0ff) * 256;
                val += data[offset+12] & 0x0ff;
                // The two offset steps, 12 and then 4, together move to the next 16-byte record.
                offset += 12;
                float weight = val / 10.0f;
                // Fields are not zero-padded; the pattern's numeric fields still accept single
                // digits. A parse failure gives -1, which passes the check below.
                long timeStamp =  parseTime(year + "-" + month + "-"
                        + day + " " + hour + ":" + minute
                        + ":" + second);
                if (timeStamp <= utcTime) {
                    JSONObject o = new JSONObject();
                    o.put("offlineDate", formatTime(timeStamp));
                    o.put("weightResult", weight + "");
                    jsonArray.put(o);
                }
                offset += 4;
            }
            // The broadcast carries {"offline": [...]} even when no record qualified.
            jsonParam.putOpt("offline", jsonArray);
            broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_OFFLINE_DATA);
            broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA, jsonParam.toString());
            context.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提取离线数据
     */
    private void requestOfflineData() {
        // Asks for the next offline block; each 0x42 reply leads to either another request or
        // decoding.
        byte[] offlineCmd = new byte[]{(byte) 0xA6, (byte) 0x42};
        frameCodec.sendFrame(offlineCmd);
    }
    
    // 同步时间和用户信息
    private void sendUserInfo(int userId, int weightGate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        int year =  calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // C2S 同步时间和用户信息
        int offset = 0;
        byte[] yearBytes = ByteUtils.intToBytes(year + 2000);
        // The 14-byte layout is the command pair, a 2-byte year, 5 date and time bytes, 1 user
        // byte (the low byte of userId) and a 4-byte gate.
        byte[] request = new byte[2 + 2 + 5 + 1 + 4];
        request[offset++] = (byte) 0xA6;
        request[offset++] = (byte) 0x32;
        request[offset++] = yearBytes[0];
        request[offset++] = yearBytes[1];
        request[offset++] = (byte) month;
        request[offset++] = (byte) day;
        request[offset++] = (byte) hour;
        request[offset++] = (byte) minute;
        request[offset++] = (byte) second;
        request[offset++] = (byte) userId;
        byte[] weightGateBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Big-endian. For example, 10000 becomes 00 00 27 10.
            int shift = (4 - 1 - i) * 8;
            weightGateBytes[i] = (byte) (weightGate >> shift);
        }
        request[offset++] = weightGateBytes[0];
        request[offset++] = weightGateBytes[1];
        request[offset++] = weightGateBytes[2];
        request[offset++] = weightGateBytes[3];
        frameCodec.sendFrame(request);
    }

    // 时间字符串转秒级时间戳, 异常返回-1
    private static long parseTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStamp = -1;
        try {
            Date date = sdf.parse(time);
            // Seconds since the epoch, read in the default time zone.
            timeStamp = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public final void setState(int ts) {
        state = ts;
        // After storing the state it sends 0xA6 0x39 0x01; the device's 0x39 reply then picks the
        // follow-up by this state.
        byte[] response = new byte[] {(byte) 0xA6, (byte) 0x39, (byte) 0x01};
        frameCodec.sendFrame(response);
    }

    public final void setMeasureParams(int userId, int weighValue) {
        // Only the user index is kept; the timeout is always fixed at 10000.
        userIndex = userId;
        timeout = 10000;
    }

    @Override
    public final void onCommand(int command, byte[] rawData) {
        // A null result means a bad header, length or checksum, and the frame is ignored. Parsing
        // also updates the codec's sequence before any reply here is sent.
        byte[] data = frameCodec.parseFrame(rawData);
        if (data == null) {
            return;
        }
        switch (command) {
            case 0xFB:  // 鉴权应答
                // The response is built from the challenge payload and the key for the name
                // "HS4S".
                byte[] authResponse = buildAuthResponse(data, getProductKey(this.deviceName));
                frameCodec.sendFrame(authResponse);
                break;
            case 0xFD:  // 设备已连接
                // The control object is registered in the shared map before the connected
                // broadcast, so receivers of the broadcast can already find it.
                HSCommManager.mapHS4SDeviceConnected.put(device.getAddress().replace(":",""), this.control);

                broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_CONNECTED);
                broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_MAC, this.address);
                context.sendBroadcast(broadcastIntent);
                break;
            case 0xFE:
                break;
            case 0xFF:  // 发起鉴权
                byte key = getProductKey(this.deviceName);
                byte[] authRequest = buildAuthRequest(false, key);
                frameCodec.sendFrame(authRequest);
                break;
            case 0xF0:  // IDPS 身份信息
                // The acknowledgement is sent before parsing. Fields are read at offsets 0, 16,
                // 32, 35, 38 and 54, so a payload shorter than 63 bytes throws, the exception is
                // caught below, and the stored versions stay unchanged.
                sendCommand((byte) 0xF0);
                byte[] protocolVersion = new byte[15]; // 属性 协议版本
                byte[] attachmentName = new byte[10]; // 属性 附件署名
                byte[] firmwareVersion = new byte[3]; // 属性 固件版本
                byte[] hardwareVersion = new byte[3]; // 属性 硬件版本
                byte[] manufacturer = new byte[7]; // 属性 生产商
                byte[] model = new byte[9]; // 属性 附件型号
                try {
                    for (int i = 0; i < protocolVersion.length; i++) {
                        protocolVersion[i] = data[0 + i];
                    }
                    for (int i = 0; i < attachmentName.length; i++) {
                        attachmentName[i] = data[16 + i];
                    }
                    for (int i = 0; i < firmwareVersion.length; i++) {
                        firmwareVersion[i] = data[32 + i];
                    }
                    for (int i = 0; i < hardwareVersion.length; i++) {
                        hardwareVersion[i] = data[35 + i];
                    }
                    for (int i = 0; i < manufacturer.length; i++) {
                        manufacturer[i] = data[38 + i];
                    }
                    for (int i = 0; i < model.length; i++) {
                        model[i] = data[54 + i];
                    }
                    String mIdps = "";
                    mIdps += "协议版本：" + new String(protocolVersion, "UTF-8") + "\n";
                    mIdps += "附件署名：" + new String(attachmentName, "UTF-8") + "\n";
                    mIdps += "固件版本：" + ByteUtils.toHex(firmwareVersion) + "\n";
                    // The local arrays shadow the fields, so this. is needed to store the hex
                    // strings.
                    this.firmwareVersion = ByteUtils.toHex(firmwareVersion);
                    mIdps += "硬件版本：" + ByteUtils.toHex(hardwareVersion) + "\n";
                    this.hardwareVersion = ByteUtils.toHex(hardwareVersion);
                    mIdps += "附件型号：" + new String(model, "UTF-8") + "\n";
                    mIdps += "生产商：" + new String(manufacturer, "UTF-8") + "\n";
                    String s = "IDPS:" + mIdps;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0x32:
                break;
            case 0x33:  // 时间同步回复
                // Status 2 leads to 0xA6 0x41, whose 0x41 reply can start the offline download.
                if (data.length > 0 && data[0] == 2) {
                    frameCodec.sendFrame(new byte[] {(byte) 0xA6, (byte) 0x41});
                }
                break;
            case 0x34:
                break;
            case 0x35: // 实时体重
                // The payload is decoded as big-endian tenths, so 0x02 0x9A is broadcast as 66.6.
                float weight = ByteUtils.bytesToWeight(data); // 体重
                broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_REALTIME_DATA);
                broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_REALTIME_DATA_EXTRA, weight);
                context.sendBroadcast(broadcastIntent);
                break;
            case 0x36: // 测量结果数据
                // Acknowledged first, then broadcast and saved with the current time in seconds.
                sendCommand((byte) 0x36); // 回复已经接收
                weight = ByteUtils.bytesToWeight(data); // 测量结果
                broadcastIntent = new Intent(Hs4sControl.MSG_HS4S_RESULT_DATA);
                broadcastIntent.putExtra(Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA, weight);
                context.sendBroadcast(broadcastIntent);
                weight = ByteUtils.bytesToWeight(data); // 测量结果

                String clickUserId = this.userId;

                long dataTime = System.currentTimeMillis() / 1000;
                HsResultRecord record = new HsResultRecord();
                record.setMeasureType(1);
                record.setMeasureTime(dataTime);
                // The data id is the seconds value followed by the weight. For example, time 1000
                // and weight 66.6 give "100066.6".
                String ride_sn = dataTime + "" + weight;
                record.setDataId(ride_sn);
                record.setCreateTime(dataTime);
                record.setLatitude(0.0);
                record.setLongitude(0.0);
                record.setDeviceId(TimeUtil.getDeviceId());
                record.setFatRate(0F);
                record.setWaterRate(0F);
                record.setMuscleMass(0F);
                record.setBoneMass(0F);
                record.setVisceralFat(0F);
                record.setDci(0F);
                record.setWeightUnit(1);
                record.setWeight(weight);
                record.setUpdateTime(dataTime);
                record.setNote("");
                record.setSource(1);
                record.setRemark("");
                record.setTag("123");
                record.setUserId(clickUserId);
                record.setStatus(1);
                record.setSyncTime(dataTime);
                record.setUploadFlag(1);
                record.setChangeType(1);
                record.setLabel("");
                record.setComment("");
                record.setExtra("");
                record.setDescription("");
                record.setDeviceType(7);

                HsResultDao hsResultDao = new HsResultDao(context);
                // The record is stored for the current userId and then an upload is started for
                // that same user.
                boolean result = hsResultDao.insert("TB_HSResult", record);
                SyncUploader syncUploader = new SyncUploader(context, this.userId);
                syncUploader.upload();
                break;
            case 0x41:  // 回复批量传输离线结果
                if (data.length < 2) {
                    break;
                }
                byte reserved = data[1];
                // Cleared before any block is requested, so a new download never appends to an old
                // one.
                offlineData = null;
                if (reserved != 0x00) {
                    requestOfflineData();
                }
                break;
            case 0x42:  // 批量传送离线传输结果
                if (data.length < 4) {
                    break;
                }
                // Byte 3 flags more blocks. Each whole payload, including its leading bytes, is
                // appended to offlineData.
                byte more = data[3];
                if (more != 0) {  // 不是最后一块
                    requestOfflineData();
                    offlineData = ByteUtils.concat(offlineData, data);
                } else {
                    // The last block holds records too.
                    offlineData = ByteUtils.concat(offlineData, data);
                    handleOfflineData(offlineData);
                }
                break;
            case 0x39:
                // Only status 3 acts, and then only for states 1 and 2.
                if (data.length > 0 && 3 == data[0]) {
                    if (2 == this.state) {
                        syncTime();  // 发送主机时间信息
                    } else if (1 == this.state) {
                        sendUserInfo(this.userIndex, this.timeout);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setUserId(final String userId) {
        // Used as the user of stored results and of the upload started after a final measurement.
        this.userId = userId;
    }
}
