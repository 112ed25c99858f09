/*
 * Frames commands for a device reached through a BtSocketThread, and reads its replies by polling
 * the thread's readCount and readBuffer. sendCommand wraps the data in a 0xB0 frame, writes it and
 * waits about 500 ms per try, for up to three tries. A reply goes through parseFrame into response
 * and status, while an acknowledge frame sets done. waitForResponse and pollOnce wait for later
 * frames, and sendAck answers one. The frame sequence is static, so all instances share it.
 */
package com.brivaza.android.sdk.bp.control;

import android.os.SystemClock;

import com.brivaza.android.sdk.bp.usb.FTDIUsbPort;

@SuppressWarnings("unused")
public class DeviceProtocol
{
  /**
   * Static, so the constructor resets it to 1 for every instance; sendCommand and sendAck each add
   * 2.
   */
  private static int frameSeq;
  /**
   * Apart from done's start value in the constructor, this class only ever sets done and timedOut
   * to true.
   */
  public boolean done;
  public BtSocketThread thread;
  /**
   * Byte 3 of the last frame that passed parseFrame.
   */
  public byte status = 0;
  // response数据
  public byte[] response;
  // 最近一次读到的字节数
  public int lastResult;
  public String message;
  
  private FTDIUsbPort usbListener;

  public DeviceProtocol(BtSocketThread thread)
  {
    this.done = false;
    this.response = null;
    this.thread = thread;
    //会话帧的序号,从0x01开始
    frameSeq = 1;
    this.lastResult = 0;
  }
  
  //等待回复
  public void waitForResponse()
  {
	  // Loops until a frame arrives. After 50 empty polls of 50 ms (about 2.5 s) timedOut is set,
	  // and the loop stops waiting.
	  while(true)
	  {
		  int nbytes = thread.readCount;
		  if (nbytes == 0) 
		  {
			  idleCount++;
			  if (idleCount == 50)
			  {
				  timedOut = true;
				  idleCount = 0;
				  break;
			  }
			  SystemClock.sleep(50);
		  }
		  else
		  {
			idleCount = 0;
			// readCount is cleared before parsing, so the same bytes are not handled again on a
			// later poll.
			thread.readCount = 0;
			
			if(!isAckFrame(thread.readBuffer))
			{
				//应答帧
				this.parseFrame(thread.readBuffer, nbytes);
				break;
			}
			else if (isAckFrame(thread.readBuffer))
			{
				//ACK帧
				this.done = true;
				break;
			}
		 }
	  }
  }
  
  //数统传输完成，发送ACK
  public void sendAck(int lastFrameSeq)
  {
	  // The frame is B0 03 A0 seq+1 A1 check, where check is the low byte of bytes 2 to 4; for
	  // lastFrameSeq 1 that is A0 + 02 + A1 = 0x143, so check is 0x43.
	  byte[] ack = new byte[6];
	  ack[0] = (byte) 0xB0;
	  ack[1] = 0x03;
	  ack[2] = (byte) 0xA0;
	  ack[3] = (byte) (lastFrameSeq + 1);
	  ack[4] = (byte) 0xA1;
	  ack[5] = (byte) (ack[2] + ack[3] + ack[4]);
	  
	  this.thread.write(ack);
	  frameSeq += 2;
  }
  //usb用
  public void setUsbListener(FTDIUsbPort listener)
  {
	  this.usbListener = listener;
  }
  
  //发送命令
  public void sendCommand(byte[] data)
  {
	  //指令框架：0xB0 + Length + 帧序号(会话id) + 数据 + Check
	  //回复框架：0xA0 + Length + 状态 + 数据 + Check
	  //length = 2 + n/数据
	  if (data.length == 0)
	  {
		  // Empty data sends nothing and leaves frameSeq unchanged.
		  return;
	  }
	  boolean flag = true;
	  // A silent device leaves no reply, not the previous command's.
	  this.response = null;
	  // There are up to three writes; the loop ends early once any reply or acknowledge clears
	  // flag.
	  int resend = 3;
	  while(true)
	  {
		  if(resend == 0 || !flag)
			  break;
		  resend--;
		  
		  // Cleared before each write so that bytes read earlier are not taken as the reply to
		  // this one.
		  this.thread.readCount = 0;
		  BtSocketThread socketThread = this.thread;
		  // For data {0x26} and frameSeq 1 the frame is B0 03 00 01 26 27: the length is 2 + 1,
		  // and the check 0x27 is the low byte of 00 + 01 + 26.
		  byte[] buf = new byte[5 + data.length];
		  buf[0] = (byte) 176;
		  buf[1] = (byte) (2 + data.length);
		  buf[2] = 0;
		  buf[3] = (byte) frameSeq;
		  int sum = buf[2] + buf[3];
		  for (int i = 0; i < data.length; i++)
		  {
		      buf[(4 + i)] = data[i];
		      sum += buf[(4 + i)];
		  }
		  buf[(4 + data.length)] = (byte) sum;
		  socketThread.write(buf);
		  
		  this.lastResult = 0;
		  // Each empty poll sleeps 1 ms and takes 1 off timeout, so one try waits roughly 500 ms
		  // or more before the next write.
		  int timeout = 500;//超时时间，按step减1
		  int step = 1;	//timeout的减数
		  while(true)
		  {
			  if (timeout <= 0)
			  {
				  break;
			  }
			  else
			  {
				this.lastResult = this.thread.readCount;
				if (lastResult == 0) 
				{
				  SystemClock.sleep(1);
				  timeout -= step;
				}
				else
				{
					// readBuffer is read only after a non-zero readCount, which matches the order
					// in which the reader thread publishes them.
					byte[] readBuf = this.thread.readBuffer;
					
					if(!isAckFrame(readBuf))
					{
						//应答帧
						this.parseFrame(this.thread.readBuffer, this.lastResult);
						flag = false;
					}
					else
					{
						//ACK帧
						this.done = true;
						flag = false;
						this.lastResult = 0;
					}
					break;
				}
			  }
		  }
		  if(this.response != null)
		  {
			  String str = " msgReturn = " + toHex(this.response, this.response.length);
			  new StringBuilder(str);
		  }
	  }
	  // The sequence advances by 2 after every non-empty command, whether or not a reply came.
	  frameSeq += 2;
  }
  //解析应答帧
  public void parseFrame(byte[] frame, int frameLength)
  {
	  // Rejects null, fewer than 5 bytes and counts past the array, leaving response null.
	  if (frame == null || frameLength < 5 || frameLength > frame.length)
	  {
		  this.response = null;
		  return;
	  }
	  toHex(frame, frameLength);
	  if (frame[0] != -96)
	  {
		  this.response = null;
		  return;
	  }
	  // The length byte counts from byte 2 through the check byte, so a whole frame is length + 3.
	  int length = frame[1] & 0xFF;
	  if (length + 3 != frameLength)
	  {
		  String str = " Package length error" + this.thread.readCount + "   " + length;
		  new StringBuilder(str);
		  this.response = null;
		  return;
	  }
	  //真实数据框架长度，去头3(去一个/status)去尾1：5；
	  int length2 = frameLength - 5;
	  // For A0 03 00 05 2A 2F: frameLength 6 equals 3 + 3, response is {2A}, the check 00 + 05 +
	  // 2A = 2F matches the last byte, and status becomes 05.
	  this.response = new byte[length2];
	  // Check = frame[2]+frame[3]+data0+...+data
	  byte check = (byte) (frame[2] + frame[3]);
	  for (int i = 0; i < length2; i++) 
	  {
	      this.response[i] = frame[(4 + i)];
	      // 注意byte类型需要 & 0xFF作边界转换
	      // 因为Java中byte表示的范围是-128~127，而通讯协议中要求0~255
	      check += (this.response[i] & 0xFF);
	  } 
	  // 校验和
	  if (check != frame[(frameLength - 1)])
	  {
		  // A mismatch drops the whole response, and status keeps its previous value.
		  this.response = null;
		  return;
	  }
	  this.status = frame[3];
  }
  public boolean sameBlock(byte[] frame1, byte[] frame2, int startFlag)
  {
	  // Compares only the first 16 bytes, so both arrays need at least 16.
	  int length = 16;
	  for (int i = 0; i < length; i++) 
	  {
	      if (frame1[i] != frame2[i]) 
	      {
	        return false;
	      }
	  }
	  return true;
  }
  public byte[] reorderBlock(byte[] src)
  {
	  // Reverses the bytes inside each 4-byte group: 00 01 02 03 04 05 06 07 becomes 03 02 01 00
	  // 07 06 05 04, and so on across 16 bytes.
	  byte[] dest = new byte[16];
	  for (int i = 0; i < 4; i++) 
	  {
		  dest[i] = src[(3 - i)];
		  dest[(4 + i)] = src[(7 - i)];
		  dest[(8 + i)] = src[(11 - i)];
		  dest[(12 + i)] = src[(15 - i)];
	  }
	  return dest;
  }
  
  public String toHex(byte[] bytes, int count)
  {
    // Two uppercase hex digits per byte, zero-padded, so {0x0A, 0xFF} gives 0AFF.
    String st = "";
    for (int i = 0; i < count; i++)
    {
      String str = Integer.toHexString(bytes[i] & 0xFF);
      st = st + (str.length() == 1 ? '0' + str : str).toUpperCase();
    }
    return st;
  }
  public int idleCount = 0;
  
  public boolean timedOut = false;
  
  //等待读数据线程读到并处理
  public void pollOnce()
  {
    // Single-step form of waitForResponse for callers that loop themselves. An empty poll sleeps
    // 50 ms, and the 50th in a row sets timedOut. A frame is either parsed or marked as an
    // acknowledge, and the caller then reads done, response or timedOut.
    int readCount = this.thread.readCount;
    if (readCount == 0)
    {
      idleCount++;
      if (idleCount == 50)
      {
        timedOut = true;
        idleCount = 0;
      }
      SystemClock.sleep(50);
      return;
    }
    idleCount = 0;
    this.thread.readCount = 0;
    byte[] buf = this.thread.readBuffer;
    if(!isAckFrame(buf))
    {
		this.parseFrame(this.thread.readBuffer, readCount);
    }
    else if (isAckFrame(buf))
    {
		//ACK帧
		this.done = true;
    }
  }
  public boolean isAckFrame(byte[] data)
  {
	  // An acknowledge has 0xA0 at bytes 0 and 2 and 0xA1 at byte 4; the array needs at least 5
	  // bytes, which the reader's 258-byte buffers always give.
	  if((data[0]==-96)&&(data[2]==-96)&&(data[4]==-95))
		  return true;
	  return false;
  }
}
