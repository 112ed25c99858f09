/*
 * Frames commands, sends them over a BluetoothTransport, and polls for the reply that the
 * transport's receiver delivers through onBytes. Outgoing frames are 0xB0, a length byte, 0xA6,
 * the command, the sequence, the payload and a one-byte sum. Replies must start with 0xA0 and pass
 * length, header and checksum checks before their payload is returned. The sequence counter is
 * static, so all instances share it, and each constructor resets it to 1.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.hs.listener.ByteListener;

public final class Hs3Protocol
		implements ByteListener {

	public BluetoothTransport connection;

	private boolean debug	=	false;
	private String logTag	=	"CommBluetoothForHS3";

	/**
	 * Written on the receiver's side in onBytes and polled by sendCommandWithRetry; volatile so
	 * the polling loop sees each new value. Only the latest chunk is kept.
	 */
	volatile byte[] receivedData	=	null;
	byte[] lastFrame	=	null;
    public static int sequence	;

	public Hs3Protocol(BluetoothTransport connector){
		this.connection	=	connector;
		this.connection.receiver.addListener(this);
		sequence	=	1;
	}

	/**
	 * Renders the first length bytes as two-digit uppercase hex; for example, {0x0A, 0xFF} gives
	 * "0AFF".
	 */
	private static String bytesToHex(byte[] data, int length) {
		String hex = "";
		for (int i = 0;; i++) {
			if (i >= length)
				return hex;
			String digits = Integer.toHexString(0xFF & data[i]);
			if (digits.length() == 1)
				digits = '0' + digits;
			hex = hex + digits.toUpperCase();
		}
	}

	/**
	 * 构造数据包
	 */
	private byte[] buildFrame(byte command, byte[] data){
        int len = 0;
        if (data != null){
        	len = data.length;
        }
		// The frame is the payload plus six bytes, and frame[1] holds the total minus 3. With no
		// payload the frame is 6 bytes and frame[1] is 3.
		byte[] frame = new byte[6+len];
        frame[0] = (byte) 0xB0;
        frame[1] = (byte) (3+len);
        frame[2] = (byte) 0xA6;
        frame[3] = command;
		frame[4] = (byte) sequence;
		// The sum adds bytes 2 to 4 and each payload byte as signed values, keeping the low 8
		// bits. Example: 0xA6, command 0x20 and sequence 1 with no payload gives -90+32+1 = -57,
		// stored as 0xC7.
		int sum = frame[2]+frame[3]+frame[4];
        for (int i = 0; i < len; i++) {
        	frame[5+i] = data[i];
        	sum += frame[5+i];
		}
		frame[len+5] = (byte) sum;
		lastFrame	=	frame;
		return lastFrame;
	}

	/**
	 * 分析接收到的数据
	 */
	private byte[] parseFrame(byte command, byte[] frame) {
		int len = frame.length;
		if (this.debug) {
	    	String hex = bytesToHex(frame, len);
			String tag = this.logTag;
			new StringBuilder("CommBlueTooth Unpackage ")
			.append(hex);
		}
		// -96 is the signed byte 0xA0; any other first byte makes the reply return null.
		if (frame[0] != -96)
		{
			if (this.debug) {
				String tag = this.logTag;
			}
			return null;
		}
		else
		{
			int i = 0xFF & frame[1];
			if (this.debug) {
				String tag = this.logTag;
				new StringBuilder(String.valueOf(i)).append("+3=")
				.append(len);
			}
			// A chunk whose length byte plus 3 differs from its size returns null, so a reply
			// split across reads, or two replies joined, is rejected.
			if (i + 3 != len)
			{
				if (this.debug){
					String tag = this.logTag;
					new StringBuilder(" Package length error")
					.append(i);
				}
				return null;
			}
			if (frame[2] != -90)
			{
				return null;
			}
			// For commands 32, 35, 37 and 39 the fourth byte must be -1 (0xFF); other commands
			// skip this check.
			switch (command) {
			case 32:
				if (frame[3] != -1){
					return null;
				}
				break;
			case 35:
				if (frame[3] != -1){
					return null;
				}
				break;
			case 37:
				if (frame[3] != -1){
					return null;
				}
				break;
			case 39:
				if (frame[3] != -1){
					return null;
				}
				break;
			default:
			}
			// checksum covers only the three header bytes
			byte b = (byte) (frame[2] + frame[3] + frame[4]);
			if (b != frame[(len - 1)])
			{
				return null;
			}
			// The payload is everything between the 5-byte header and the checksum; a 6-byte reply
			// yields an empty array.
			int payloadLen = len - 6;
			byte[] payload = new byte[payloadLen];
			for (int j = 0;; j++)
			{
				if (j >= payloadLen)
					return payload;
				payload[j] = frame[(j + 5)];
			}
		}
	}

	@Override
	public final void onBytes(byte[] data) {
		if (this.debug) {
	    	String hex = bytesToHex(data, data.length);
	    	String tag = this.logTag;
	    	new StringBuilder("接收到：").append(hex);
		}
		this.receivedData	=	data;
	}
	
    /**
     * Sends a frame with no payload and advances the sequence by 1 without waiting for a reply; it
     * always returns null.
     */
    public final byte[] sendQuery(byte command){
        byte[] com = this.buildFrame(command, null);
        if( this.debug ){
	    	String hex = bytesToHex(com, com.length);
	    	String tag = this.logTag;
        	new StringBuilder("send command ")
        	.append(hex);
        }
        this.connection.send(com);
        sequence++;
        return null;
    }	

	/**
	 * Sends up to three times, each time polling receivedData once a millisecond for about 500 ms;
	 * the first reply that parses ends both loops. Returns that payload, or null if no try
	 * produced one. All tries use the same sequence, which then advances by 2 either way.
	 */
	public final byte[] sendCommandWithRetry(byte command, byte[] data) {
		byte[] frame = buildFrame(command, data);
		// Cleared before sending so that a chunk left from an earlier exchange is not parsed as
		// this reply.
		this.receivedData	=	null;
		byte[] return_data	=	null;
		int retry_num = 3;
		while(true){
			if(retry_num == 0){
				break;
			}
			retry_num--;
			if(this.debug){
		    	String hex = bytesToHex(frame, frame.length);
		    	String tag = this.logTag;
		    	new StringBuilder("send command ")
		    	.append(hex);
		    }
			this.connection.send(frame);
			int wait_time = 500;
			do{
				if(wait_time <= 0){
					break;
				}
				wait_time--;
				if(this.receivedData != null){
					return_data = this.parseFrame(command, this.receivedData);
					if(return_data != null){
						retry_num = 0;
						break;
					}
				}
				SystemClock.sleep(1L);
			}while(true);

		}
		sequence	+=	2;
		return return_data;
	}
}
