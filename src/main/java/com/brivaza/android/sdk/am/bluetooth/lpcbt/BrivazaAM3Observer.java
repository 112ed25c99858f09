package com.brivaza.android.sdk.am.bluetooth.lpcbt;

public interface BrivazaAM3Observer
{
	/**
	 * AM3设置用户信息成功返回信息
	 * @param true or fale 
	 */
	public void msgSetUserInfo_AM3(boolean msg);
	/**
	 * AM3获取用户信息返回的信息
	 */
	public void msgUserinfo_AM3(String msg);
	/**
	 * AM3设置提醒是否成功设置返回的信息
	 */
	public void msgSetRemind_AM3(boolean msg);
	/**
	 * AM3获取提醒信息返回的信息
	 */
	public void msgRemindInfo_AM3(String msg);
	/**
	 * AM3获取闹钟信息返回的信息
	 */
	public void msgAlarmInfo_AM3(String msg);
	/**
	 * AM3删除闹钟返回的信息
	 * @param true or fale 
	 */
	public void msgDeleteAlarmClock_AM3(boolean msg);
	/**
	 * AM3设置闹钟返回的信息
	 * @param true or fale 
	 */
	public void msgSetAlarmClock_AM3(boolean msg);
	/**
	 * AM3获取am3中已有闹钟
	 * @param B0 B1 待变 待定
	 */
	public void msgAlarmId_AM3(int[] msg);
	/**
	 * AM3实时数据监测
	 */
	public void msgStateInfo_AM3(String msg);
	/**
	 * AM3获取am3活动数据
	 */
	public void msgActivityData_AM3(String msg);
	/**
	 * AM3获取am3睡眠数据
	 */
	public void msgSleepData_AM3(String msg);
	/**
	 * AM3实时数据监测
	 */
	public void msgRealData_AM3(String msg);
	/**
	 * AM3用户设置是否成功返回的信息
	 * @param true or fale 
	 */
	public void msgSetUserId_AM3(boolean msg);
	/**
	 * AM3获取用户设置是否成功返回的信息
	 * @param 0 1 确保无误3byte
	 */
	public void msgUserId_AM3(int msg);
	/**
	 * AM3设置am3状态返回的信息
	 * @param true or fale 
	 */
	public void msgSetMode_AM3(boolean msg);
	/**
	 * AM3复位是否成功返回的信息
	 * @param true or fale 
	 */
	public void msgReset_AM3(boolean msg);
	
	/**
	 * AM3获取用户的状态信息
	 * @param true or fale 
	 */
	public void msgUserStatus_AM3(int msg);//0-3对应为 未识别 佩戴后识别中 识别成功 识别失败
}
