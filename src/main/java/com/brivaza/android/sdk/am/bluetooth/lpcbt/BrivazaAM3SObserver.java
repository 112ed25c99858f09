package com.brivaza.android.sdk.am.bluetooth.lpcbt;

public interface BrivazaAM3SObserver
{
	/**
	 * 设置用户信息AM3S的返回信息
	 * @param true or fale 
	 */
	public void msgSetUserInfo_AM3s(boolean msg);
	
	/**
	 * 获取用户信息AM3S的返回信息
	 * @param msg 用户信息分离开
	 */
	public void msgUserinfo_AM3s(String msg);
	
	/**
	 * 设置提醒的AM3S的返回信息
	 * @param true or fale 
	 */
	public void msgSetRemind_AM3s(boolean msg);
	
	/**
	 * 得到提醒信息的AM3S的返回信息
	 */
	public void msgRemindInfo_AM3s(String msg);
	
	/**
	 * 得到闹钟信息AM3S的返回信息
	 * @param msg第二个byte中B7 表示监测得到几个闹钟 正确信息例如
	 * 例 "AA A7 B7 B5 01 01 0C 00 00 00 00 00 00 00 00 00 00 05 00 00 00" 
	 */
	public void msgAlarmInfo_AM3s(String msg);
	
	/**
	 * 删除闹钟AM3S信息的返回信息
	 * @param true or fale
	 */
	public void msgDeleteAlarmClock_AM3s(boolean msg);
	
	/**
	 * 设置闹钟AM3S信息的返回信息
	 * @param true or fale
	 */
	public void msgSetAlarmClock_AM3s(boolean msg);
	
	/**
	 * AM3S获取闹钟ID信息的返回信息
	 * @param msg B0 B1 待变 待定
	 */
	public void msgAlarmId_AM3s(int[] msg);
	
	/**
	 * AM3S获取用户的活动开始状态的返回信息
	 * @param msg 特征值 后期处理
	 */
	public void msgActivityData_AM3s(String msg);
	
	/**
	 * AM3S获取用户的睡眠开始状态的返回信息
	 * @param msg 特征值 后期处理
	 */
	public void msgSleepData_AM3s(String msg);
	
	/**
	 * AM3实时数据信息返回
	 */
	public void msgRealData_AM3s(String msg);
	
	/**
	 * AM3S设置用户当前的ID信息
	 * @param true or fale
	 */
	public void msgSetUserId_AM3s(boolean msg);
	
	/**
	 * AM3S获取用户当前的ID信息
	 * @param msg 数字信息
	 */
	public void msgUserId_AM3s(int msg);
	
	/**
	 * AM3S设置当前所处模式的返回信息
	 * @param true or fale
	 */
	public void msgMode_AM3s(boolean msg);
	
	/**
	 * AM3S设置随机数的返回信息
	 * @param true or fale
	 */
	public void msgRandom_AM3s(boolean msg);
	
	/**
	 * AM3S设置小时数的返回信息
	 * @param true or fale
	 */
	public void msgSetHour_AM3s(boolean msg);
	
	/**
	 * AM3S复位的返回信息
	 * @param msg  复位 2byte
	 */
	public void msgReset_AM3s(boolean msg);
	
	/**
	 * AM3S用户的状态信息
	 * @param msg 0-3 分别为 未识别 识别中 识别成功 识别失败
	 */
	public void msgUserStatus_AM3s(int msg);
	
	/**
	 * AM3S获得当前的运动信息
	 * @param msg 数字信息
	 */
	public void msgStateInfo_AM3s(String msg);
	
	/**
	 * AM3S用户睡眠阶段汇报数据
	 * @param 需要单独处理的信息
	 */
	public void msgStageReportData_AM3s(String msg);
}
