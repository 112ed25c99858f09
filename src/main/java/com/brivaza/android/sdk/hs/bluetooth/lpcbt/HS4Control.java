/*
 * Drives one Bluetooth scale through LpcbtProtocol. connect stores the account and unit, then
 * starts server verification on another thread. VerifyRunnable, AuthDialogThread, AuthThread and
 * the dialog listeners write the verifying and identified fields directly. Only once identified do
 * getOfflineData and startMeasure ask the device for stored or live readings. Incoming byte arrays
 * are decoded into weights in tenths and passed to the observer; live readings are also saved to
 * the local database and uploaded. Firmware-update steps are handed to small threads that call
 * back into command.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.hs.data.HsResultDao;
import com.brivaza.android.sdk.hs.data.HsResultRecord;
import com.brivaza.android.sdk.hs.data.SyncUploader;
import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.lpcbt.LPCBTDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HS4Control extends BaseLpcbtDevice
  implements LPCBTDevice
{
  private static String logTag = HS4Control.class.getSimpleName();
  /**
   * Told through onConnected once authenticationOk has read the device information.
   */
  private ConnectionListener callback;

  private LPCBTService service;
  private BluetoothDevice bluetoothDevice;
  /**
   * Builds and sends frames to the device. Only the three-argument constructor creates it and sets
   * service and callback, so that form must be used before any device method.
   */
  LpcbtProtocol command;
  private String firmwareVersion;
  Context context = null;
  /**
   * The single observer set by addObserver; a later call replaces it. Status reports call it
   * directly, so it must be set before connect.
   */
  BrivazaHS4Observer observer;
  private int unit;
  /**
   * The last firmware packet number started. It begins at -1 so that packet 0 is sent on the first
   * request.
   */
  private int lastPacketNumber = -1;
  private boolean logEnabled = false;
  private boolean deciphered = false;

  /**
   * True while a server check is running. VerifyRunnable does nothing while it is set, and the
   * result and dialog handlers clear it.
   */
  boolean verifying = false;
  /**
   * Set once the server returns status 1 to 4. Until then, getOfflineData and startMeasure send
   * nothing.
   */
  boolean identified = false;
  /**
   * The user token given to connect; it is used for verification, the saved records and the
   * upload.
   */
  String account;
  public boolean isOverCurrentLink = false;
  /**
   * Built by readyUpdate and read by SendUpdateDataThread.
   */
  byte[] updateData;
  /**
   * Written by queryData and read by FirmwareUpgradeThread.
   */
  int packetNumber;
  /**
   * The two-byte resume number from queryInformation(byte[]); readyUpdate copies it into
   * updateData.
   */
  protected byte[] continueNumber = new byte[2];

  public HS4Control()
  {
  }

  public HS4Control(ConnectionListener callback, LPCBTService service, BluetoothDevice bluetoothDevice)
  {
    this.callback = callback;
    this.service = service;
    this.bluetoothDevice = bluetoothDevice;
    this.command = new LpcbtProtocol(service, bluetoothDevice, this);
  }

  /**
   * Parses yyyy-MM-dd HH:mm:ss text in the default time zone and returns whole seconds since the
   * epoch, or -1 if parsing fails. The default lenient parsing also accepts unpadded fields, such
   * as those getOffLineData builds.
   */
  public static long String2TS(String string)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long timestamp = -1L;
    try
    {
      timestamp = formatter.parse(string).getTime();
      timestamp /= 1000L;
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    return timestamp;
  }

  /**
   * Reverses String2TS: it multiplies the seconds by 1000 and formats them with the same pattern
   * and time zone, so the output always has two-digit fields.
   */
  public static String TS2String(long date)
  {
    Date d = new Date();
    d.setTime(1000L * date);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return formatter.format(d);
  }

  /**
   * Sends action 0 and, unlike the one-argument form, leaves isOverCurrentLink unchanged.
   */
  public void OverCurrentLink()
  {
    this.command.overCurrentLink(0);
  }

  /**
   * Clears isOverCurrentLink before sending. getOfflineData uses action 1 and startMeasure uses
   * action 2.
   */
  public void OverCurrentLink(int action)
  {
    this.isOverCurrentLink = false;
    this.command.overCurrentLink(action);
  }

  public void addObserver(BrivazaHS4Observer observer)
  {
    this.observer = observer;
  }

  /**
   * Reads the firmware version from the service's device information, then reports a successful
   * connection to the callback.
   */
  public void authenticationOk()
  {
    this.firmwareVersion = this.service.getiDPS().getFirmwareVersion();
    if (this.logEnabled)
      new StringBuilder().append("HS4 固件版本: ").append(this.firmwareVersion);
    this.callback.onConnected(true, this.bluetoothDevice);
  }

  /**
   * Stores the context and account before starting verification, because VerifyRunnable and the
   * auth threads read both from this object. The unit goes to the protocol first.
   */
  public void connect(Context context, String userToken, String vistorUserToken, String userPassword, int unit)
  {
    this.context = context;
    this.account = userToken;
    this.unit = unit;
    new StringBuilder("mUnit:").append(this.unit);
    this.command.setUnit(unit);
    verify(vistorUserToken, userPassword);
  }

  public void createHistoryUploadLink()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getDefault());
    // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE
    // and SECOND. The year is sent minus 2000, and the zero-based month is made one-based.
    int year = calendar.get(1) - 2000;
    int month = 1 + calendar.get(2);
    int day = calendar.get(5);
    int hour = calendar.get(11);
    int minute = calendar.get(12);
    int second = calendar.get(13);

    this.command.createUploadLink(year, month, day, hour, minute, second);
  }

  /**
   * Uses the same clock encoding as createHistoryUploadLink. The protocol takes memberNumber
   * before deviceNumber.
   */
  public void createMeasureLink(int deviceNumber, int memberNumber)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getDefault());
    int year = calendar.get(1) - 2000;
    int month = 1 + calendar.get(2);
    int day = calendar.get(5);
    int hour = calendar.get(11);
    int minute = calendar.get(12);
    int second = calendar.get(13);

    this.command.createMeasureLink(year, month, day, hour, minute, second, memberNumber, deviceNumber);
  }

  public void createUploadLink(int year, int month, int day, int hour, int minute, int second)
  {
    this.command.createUploadLink(year, month, day, hour, minute, second);
  }

  /**
   * Records that a key was given and passes it to the protocol.
   */
  public void deciphering(byte[] key)
  {
    this.deciphered = true;
    this.command.deciphering(key);
  }

  @Override
  public void disconnect()
  {
    this.service.disconnect(this.bluetoothDevice);
  }

  @Override
  public void discoverService()
  {
    this.service.discoverService();
  }

  public void endOnLineData()
  {
    this.command.endOnLineData();
  }

  /**
   * Reads two bytes, high byte first, as tenths: bytes 0x02 and 0x1C give 2*256+28=540, which is
   * reported as 54.0. Nothing happens when no observer is set.
   */
  public void getCurrentData(byte[] a)
  {
    if (this.observer != null)
    {
      float weight = (0xFF & a[0]) * 256 + (0xFF & a[1]);
      weight /= 10.0F;
      this.observer.msgCurrentData_HS4(weight);
    }
  }

  @Override
  public BluetoothDevice getDevice()
  {
    return this.bluetoothDevice;
  }

  @Override
  public DeviceInfo getIDPS()
  {
    return this.service.getiDPS();
  }

  @Override
  public CommandFrame getLcbtCommand()
  {
    return this.command;
  }

  /**
   * Turns the stored records into JSON for the observer. Records whose parsed time is after now
   * are dropped, and each kept record becomes an offlineDate string and a weightResult string in
   * an array under the key offline.
   */
  public void getOffLineData(byte[] offlineData)
  {
    long currentDate = System.currentTimeMillis() / 1000L;
    JSONArray jsonArray = new JSONArray();

    JSONObject jsonObjectMain = new JSONObject();
    try
    {
      // Records of 16 bytes: year (2 bytes), month, day, hour, minute, second, weight * 10 (2 bytes)
      for (int i = 0; i < offlineData.length; i += 16)
      {
        int year = (0xFF & offlineData[(0 + i)]) * 256 + (0xFF & offlineData[(1 + i)]);
        int month = 0xFF & offlineData[(2 + i)];
        int day = 0xFF & offlineData[(3 + i)];
        int hour = 0xFF & offlineData[(4 + i)];
        int minute = 0xFF & offlineData[(5 + i)];
        int second = 0xFF & offlineData[(6 + i)];
        // Weight, for example: bytes 0x03 and 0x20 give 800, reported as 80.0.
        float weight = (0xFF & offlineData[(7 + i)]) * 256 + (0xFF & offlineData[(8 + i)]);
        weight /= 10.0F;
        String dateString = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        long date = String2TS(dateString);
        // Round-tripping through String2TS and TS2String normalises the date text to two-digit
        // fields.
        if (date <= currentDate)
        {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("offlineDate", TS2String(date));
          jsonObject.put("weightResult", String.valueOf(weight));

          jsonArray.put(jsonObject);
        }
        else if (this.logEnabled);
      }
      // If anything above throws, the loop stops and the object has no offline key, but the
      // observer is still called.
      jsonObjectMain.putOpt("offline", jsonArray);
    }
    catch (Exception e)
    {
    }

    if (this.observer != null)
      this.observer.msgOffLineData_HS4(jsonObjectMain.toString());
  }

  /**
   * Asks for the stored records only after verification has succeeded; otherwise it does nothing.
   */
  public void getOfflineData()
  {
    if (this.identified)
      OverCurrentLink(1);
  }

  /**
   * Decodes a live weight the same way as getCurrentData. It saves the weight as a TB_HSResult row
   * using the fixed defaults below, starts SyncUploader for the account, and then reports the
   * weight. With no observer set, nothing is saved or uploaded.
   */
  public void getOnLineData(byte[] a)
  {
    if (this.observer != null)
    {
      float weight = (0xFF & a[0]) * 256 + (0xFF & a[1]);
      weight = (float)(weight / 10.0D);
      String username = this.account;
      long time = System.currentTimeMillis() / 1000L;
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      formatter.format(new Date(System.currentTimeMillis()));
      HsResultRecord hsResultRecord = new HsResultRecord();
      hsResultRecord.setChangeType(1);
      hsResultRecord.setLastChangeTime(time);
      // dataId is the seconds and the weight turned into text and joined.
      hsResultRecord.setDataId(String.valueOf(time) + String.valueOf(weight));
      hsResultRecord.setCreateTime(time);
      hsResultRecord.setLatitude(0.0D);
      hsResultRecord.setLongitude(0.0D);
      hsResultRecord.setTimeZone(TimeUtil.getTimeZone());
      hsResultRecord.setBmi(0.0F);
      hsResultRecord.setBoneMass(0.0F);
      hsResultRecord.setBodyFat(0.0F);
      hsResultRecord.setMuscleMass(0.0F);
      hsResultRecord.setBodyWater(0.0F);
      hsResultRecord.setVisceralFat(0.0F);
      hsResultRecord.setMeasureType(1);
      hsResultRecord.setWeight(weight);
      hsResultRecord.setMeasureTime(time);
      hsResultRecord.setNote("");
      hsResultRecord.setNoteSource(1);
      hsResultRecord.setDeviceId("");
      hsResultRecord.setDeviceCode("123");
      hsResultRecord.setUserName(username);
      hsResultRecord.setUserIndex(1);
      hsResultRecord.setNoteTime(time);
      hsResultRecord.setUploadFlag(1);
      hsResultRecord.setSyncFlag(1);
      hsResultRecord.setExtraNote("");
      hsResultRecord.setExtraTag("");
      hsResultRecord.setExtraInfo("");
      hsResultRecord.setExtraData("");
      hsResultRecord.setDataType(7);
      HsResultDao hsResultDao = new HsResultDao(this.context);
      // The insert result does not change what follows; the upload and the observer call happen
      // either way.
      if (hsResultDao.insert("TB_HSResult", hsResultRecord))
      {
        if (this.logEnabled);
      }
      SyncUploader syncUploader = new SyncUploader(this.context, this.account);
      syncUploader.upload();
      this.observer.msgOnLineData_HS4(weight);
    }
  }

  /**
   * Each of these getters returns a fixed UUID string used to find a GATT service or
   * characteristic. The ones ending in 0000-1000-8000-00805f9b34fb are built on the Bluetooth base
   * UUID.
   */
  @Override
  public String get_ACCESSORY_MANUFA()
  {
    return "00002a29-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_ACCESSORY_MODEL()
  {
    return "00002a24-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_ACCESSORY_NAME()
  {
    return "0000ff02-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_ACCESSORY_SERIAL()
  {
    return "00002a25-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_BLE_IDPS()
  {
    return "0000180a-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_CLIENT_CHARACTERISTIC_CONFIG()
  {
    return "00002902-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Receive and transmit use the same characteristic UUID.
   */
  @Override
  public String[] get_COMM_RECEIVE()
  {
    return new String[] { "7274782E-6A69-7561-6E2E-425753563031" };
  }

  @Override
  public String[] get_COMM_SERVICE()
  {
    return new String[] { "636F6D2E-6A69-7561-6E2E-425753563031" };
  }

  @Override
  public String[] get_COMM_TRANSMIT()
  {
    return new String[] { "7274782E-6A69-7561-6E2E-425753563031" };
  }

  @Override
  public String get_FIRMWARE_VERSION()
  {
    return "00002a26-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_HARDWARE_VERSION()
  {
    return "00002a27-0000-1000-8000-00805f9b34fb";
  }

  @Override
  public String get_PROTOCOL_STRING()
  {
    return "0000ff01-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Reports an empty string rather than JSON, so observers must handle both forms.
   */
  public void haveNoOfflineData()
  {
    if (this.observer != null)
      this.observer.msgOffLineData_HS4("");
  }

  @Override
  public void identification()
  {
    this.command.identification();
  }

  /**
   * Bytes 0x05 and 0x01 request packet 1*256+5=261.
   */
  public void queryData(byte[] data)
  {
  	// Packet number requested by the device, low byte first
  	this.packetNumber = ((0xFF & data[1]) * 256 + (0xFF & data[0]));
  	if (this.logEnabled)
  		new StringBuilder("请求发送 --- 第").append(this.packetNumber).append("包");
  	// Only a new packet number starts a send; requests 5, 5 and 6 start threads for 5 and 6 only.
  	if (this.lastPacketNumber != this.packetNumber)
  	{
  		new FirmwareUpgradeThread(this).start();
  		this.lastPacketNumber = this.packetNumber;
  	}
  }
  
  public void queryDeviceinformation()
  {
  }

  /**
   * Runs the protocol's queryInformation on a new thread.
   */
  @Override
  public void queryInformation()
  {
    new QueryInformationThread(this).start();
  }

  /**
   * Keeps the device's two-byte resume number, then starts the update.
   */
  @Override
  public void queryInformation(byte[] a)
  {
    this.continueNumber[0] = a[0];
    this.continueNumber[1] = a[1];
    if (this.logEnabled)
      new StringBuilder("续传编号:").append(Bytes2HexString(this.continueNumber));
    startUpdate();
  }

  /**
   * Copies the boxed bytes collected in the inherited informations list into updateData, writes
   * continueNumber over bytes 0 and 1, and sends the result on a new thread. The list must hold at
   * least two bytes.
   */
  @Override
  public void readyUpdate()
  {
    this.updateData = new byte[this.informations.size()];
    for (int i = 0; i < this.updateData.length; i++)
      this.updateData[i] = ((Byte)this.informations.get(i)).byteValue();
    this.updateData[0] = this.continueNumber[0];
    this.updateData[1] = this.continueNumber[1];
    new SendUpdateDataThread(this).start();
  }

  /**
   * Starts a live measurement only after verification has succeeded.
   */
  public void startMeasure()
  {
    if (this.identified)
      OverCurrentLink(2);
  }

  @Override
  public void startUpdate()
  {
    this.command.startUpdate();
  }

  @Override
  public void stopUpdate()
  {
    new StopUpdateThread(this).start();
  }

  @Override
  public void upDateReturn()
  {
    new UpgradeReturnThread(this).start();
  }

  public void uploadDataParam()
  {
    this.command.uploadDataParam();
  }

  public void uploadDatas()
  {
    this.command.uploadDatas();
  }

  /**
   * The first argument is passed to VerifyRunnable as the visitor token.
   */
  public void verify(String username, String password)
  {
    new Thread(new VerifyRunnable(this, username, password)).start();
  }
}
