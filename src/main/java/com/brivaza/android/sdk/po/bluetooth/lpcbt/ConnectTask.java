/*
 * Authenticates the user for a PO3Control on a background thread, reading the owner's context and
 * healthId, so connect must set those first. The numeric result chooses what follows. For codes 1
 * to 4 it sets the owner's identified flag, sends the clock to the device and reports the code to
 * the observer. When no last sync time is stored for the device, it also starts a one-off sync
 * thread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.SharedPreferences;

import com.brivaza.android.sdk.api.ApiClient;

final class ConnectTask implements Runnable
{
  final PO3Control owner;
  private final String appId;
  private final String appSecret;
  
  ConnectTask(PO3Control owner, String appId, String appSecret)
  {
    this.owner = owner;
    this.appId = appId;
    this.appSecret = appSecret;
  }

  public final void run()
  {
    // While connecting stays true, later runs on the same owner return at once.
    if (!this.owner.connecting) {
      this.owner.connecting = true;
      
      String healthIdKey = this.owner.healthId;
      
      int loginResult;
      
      loginResult = ApiClient.authenticate(this.owner.context, new String[] { "OpenApiSpO2" }, appId, appSecret, healthIdKey);

      
      // A result of 33 skips status handling and starts a HistoryDialogThread with the app
      // credentials; codes outside 1 to 8 and 33 do nothing.
      if (loginResult != 33)
      {
        switch (loginResult)
        {
        default:
          break;
        // Codes 1 to 3 also persist an identified flag in the noNetWorkTime preferences; code 4
        // sets only the in-memory flag.
        case 1:
          SharedPreferences preferences1 = this.owner.context.getSharedPreferences("noNetWorkTime", 0);
          SharedPreferences.Editor editor1 = preferences1.edit();
          editor1.putBoolean("IsIdentifed" + "OpenApiSpO2", true);
          editor1.commit();
          // Set before the observer call, so a listener reacting to the status can already use the
          // identified-gated PO3Control calls.
          this.owner.identified = true;
          
          this.owner.syncTime();
          this.owner.observer.msgUserStatus(1);
          
          // The key is the device address with every colon removed, the same key the sync threads
          // write after a successful sync.
          String lastSyncTime1 = PO3Control.getLastSyncTime(this.owner.context, this.owner.getDevice().getAddress().replaceAll(":", ""));
          // An empty string means nothing was ever stored for this device, so the sync runs only
          // until one succeeds and stores a value.
          if (lastSyncTime1.equals(""))
            new FirstSyncThread(this.owner).start();
          break;
        case 2:
          SharedPreferences preferences2 = this.owner.context.getSharedPreferences("noNetWorkTime", 0);
          SharedPreferences.Editor editor2 = preferences2.edit();
          editor2.putBoolean("IsIdentifed" + "OpenApiSpO2", true);
          editor2.commit();
          
          // Code 2 also refreshes the access token in the background.
          new UserInfoThread(this.owner, this.owner.context, healthIdKey).start();
          this.owner.identified = true;
          
          this.owner.syncTime();
          this.owner.observer.msgUserStatus(2);

          
          String mAddress2 = this.owner.getDevice().getAddress().replaceAll(":", "");

          String lastSyncTime2 = PO3Control.getLastSyncTime(this.owner.context, mAddress2);
          if (lastSyncTime2.equals(""))
            new SecondSyncThread(this.owner).start();
          break;
        case 3:
          SharedPreferences preferences3 = this.owner.context.getSharedPreferences("noNetWorkTime", 0);
          SharedPreferences.Editor editor3 = preferences3.edit();
          editor3.putBoolean("IsIdentifed" + "OpenApiSpO2", true);
          editor3.commit();
          this.owner.identified = true;
          this.owner.syncTime();
          this.owner.observer.msgUserStatus(3);
          
          String mAddress3 = this.owner.getDevice().getAddress().replaceAll(":", "");
          String lastSyncTime3 = PO3Control.getLastSyncTime(this.owner.context, mAddress3);
          if (lastSyncTime3.equals(""))
            new DateSyncThread(this.owner).start();
          break;
        case 4:
          this.owner.identified = true;
          
          this.owner.syncTime();
          this.owner.observer.msgUserStatus(4);
          
          String mAddress4 = this.owner.getDevice().getAddress().replaceAll(":", "");
          String lastSyncTime4 = PO3Control.getLastSyncTime(this.owner.context, mAddress4);
          if (lastSyncTime4.equals(""))
            new DateSyncAltThread(this.owner).start();
          break;
        // Codes 5 to 8 only report; this run leaves identified unset.
        case 5:
          this.owner.observer.msgUserStatus(5);
          break;
        case 6:
          this.owner.observer.msgUserStatus(6);
          break;
        case 7:
          this.owner.observer.msgUserStatus(7);
          break;
        case 8:
          this.owner.observer.msgUserStatus(8);
        }
      } else new HistoryDialogThread(this.owner, this.owner.context, appId, appSecret).start();
    }
  }
}
