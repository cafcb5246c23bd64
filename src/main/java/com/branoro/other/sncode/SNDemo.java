/*
 * Drives one device job over a socket. writeLock resets a SnCodeProfession, then opens a
 * connection through a ConnectManger on the main looper. From then on the profession reacts to the
 * manager's connection and packet callbacks. SnCodeProfession is a Handler that keeps the current
 * step in recordOption and sends that step's packet once connected. On each reply it reports to
 * the Cordova callback, chains the next step, or schedules read-back and timeout messages. Failure
 * callbacks and finished jobs call onDestroy, which quits the manager and marks the profession
 * destroyed, so the next writeLock builds fresh objects.
 */
package com.branoro.other.sncode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import app.display.ActivityTracker;

import com.drarezo.log.MLog;
import com.branoro.connect.R;
import com.branoro.other.sncode.socket.CentralConditionInfo;
import com.branoro.other.sncode.socket.ConnectManger;
import com.branoro.other.sncode.socket.OnConnectionListener;
import com.branoro.other.sncode.socket.OnPacketListener;
import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.other.sncode.socket.PacketFactory.DeviceAction;
import com.branoro.other.sncode.socket.PacketFactory.Packet;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class SNDemo {

  /**
   * Shared with the profession, which registers itself as its listener; onDestroy quits it, after
   * which ensureConnectManger replaces it.
   */
  public ConnectManger connectManger;
  /**
   * The current job; it is reused while alive and replaced once isDestroy is set.
   */
  public SnCodeProfession profession;

  /**
   * PacketFactory mode is static, so it is set before any packet is built. The profession is built
   * without a callback context, so the null-checked reports in the WriteLock reply branch are
   * skipped. Clearing snCode makes the first WriteLock send an SN query. Clearing isHomeAirWrite
   * keeps the Read/Write timers on.
   */
  private void prepare(int recordOption) {
    PacketFactory.setMode(true, false);
    ensureProfession(null);
    profession.setRecordOption(recordOption);
    profession.setUnLockCode(null);
    profession.setCvvCode(null);
    profession.setSnCode(null);
    profession.setHomeAirWrite(false);
  }

  /**
   * A manager that has quit cannot be reused, so a new one is created on the main looper and
   * started. Its listeners are attached only by the SnCodeProfession constructor.
   */
  private void ensureConnectManger() {
    if (connectManger == null || connectManger.isQuit()) {
      connectManger = new ConnectManger(Looper.getMainLooper());
      connectManger.start();
    }
  }

  /**
   * A live profession is kept with its old callback context; only a missing or destroyed one is
   * rebuilt with the given context.
   */
  private void ensureProfession(CallbackContext callbackContext) {
    if (profession == null || profession.isDestroy()) {
      ensureConnectManger();
      profession = new SnCodeProfession(ActivityTracker.getContext(), callbackContext, connectManger);
    }
  }

  /**
   * No new connection while a job runs. Otherwise onConnected later sends the packet for the
   * recordOption set by prepare.
   */
  private void connect() {
    if (!profession.isActive()) {
      connectManger.connect("192.168.1.1", 6444, false);
    }
  }

  /**
   * Returns at once while a job is active. Otherwise the flow is: prepare, connect, onConnected,
   * checkAndSendSocketPacket(WriteLock) with an empty snCode, which sends the SN query.
   */
  public void writeLock() {
    if (profession != null && profession.isActive()) {
      return;
    }
    prepare(SnCodeProfession.WriteLock);
    connect();
  }

  // 内部类

  @NBSInstrumented
  public static class SnCodeProfession
      extends Handler
      implements OnConnectionListener, OnPacketListener {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    /**
     * What-codes for this Handler. CHECK_SNCODE starts a read-back after a write.
     * READ_RETURN_TIME_OUT guards a read reply. TIME_OUT ends lock, unlock, query and check jobs.
     */
    public final int MESSAGE_CHECK_SNCODE = 2;
    public final int MESSAGE_READ_RETURN_TIME_OUT = 3;
    public final int MESSAGE_TIME_OUT = 4;

    /**
     * Both are 10 000 ms: the delay before reading back a written SN, and the wait for a reply.
     */
    public final long SN_DELAY_TIME = 10 * 1000;
    public final long SN_TIMEOUT = 10 * 1000;

    /**
     * Step codes stored in recordOption. They choose the packet in checkAndSendSocketPacket and
     * the handling in onSend and onReceive.
     */
    public final static int Write = 0x01;
    public final static int Read = 0x02;
    public final static int Restart = 0x03;
    public final static int Lock = 0x04;
    public final static int Unlock = 0x05;
    public final static int Query = 0x06;
    public final static int CheckCcSN = 0x07;
    public final static int WriteLock = 0x08;

    public Context context;
    public ConnectManger connectManger;
    public String snCode;
    /**
     * Set in onSend for Read. handleMessage compares against it to tell whether a full
     * SN_DELAY_TIME has passed since the last Read.
     */
    public long readStartTime = 0;
    /**
     * Extra Read attempts after timeouts. Reset to 0 only when a Write or WriteLock packet is
     * sent, and capped at two.
     */
    public int recordReadCount = 0;
    /**
     * Overwritten by every checkAndSendSocketPacket call, so each reply is handled as an answer to
     * the last step sent.
     */
    public int recordOption = Write;
    public CallbackContext writeCallbackContext;
    /**
     * True from the first send until the job ends; writeLock and connect check it to avoid
     * starting twice.
     */
    public boolean isActive;
    public boolean isDestroy;
    public String unLockCode;
    public String cvvCode;
    /**
     * When true, Read and Write sends schedule no read-back or read timeout.
     */
    public boolean isHomeAirWrite = false;
    /**
     * Arguments for Query and CheckCcSN packets. For CheckCcSN, element 0 also selects the
     * follow-up step in onReceive.
     */
    public JSONArray extras = null;

    public boolean isHomeAirWrite() {
      return isHomeAirWrite;
    }

    public void setHomeAirWrite(boolean homeAirWrite) {
      isHomeAirWrite = homeAirWrite;
    }


    /**
     * super() binds the Handler to the calling thread's looper. The manager must be non-null,
     * because the profession registers itself as both of its listeners.
     */
    public SnCodeProfession(Context context, CallbackContext writeCallbackContext,
        ConnectManger connectManger) {
      super();
      this.context = context;
      this.writeCallbackContext = writeCallbackContext;
      this.connectManger = connectManger;
      this.connectManger.setConnectionListener(this);
      this.connectManger.setPacketListener(this);
      this.isActive = false;
    }

    public void setSnCode(String snCode) {
      this.snCode = snCode;
    }

    public void setUnLockCode(String unLockCode) {
      this.unLockCode = unLockCode;
    }

    public void setCvvCode(String cvvCode) {
      this.cvvCode = cvvCode;
    }

    public void setRecordOption(int recordOption) {
      this.recordOption = recordOption;
    }

    public void setExtras(JSONArray extras) {
      this.extras = extras;
    }

    public boolean isActive() {
      return isActive;
    }

    public boolean isDestroy() {
      return isDestroy;
    }

    /**
     * Marks the job active and records the step before sending, so onSend and onReceive act on it.
     * Steps that carry an SN need a 22- or 32-character snCode; any other length reports the args
     * error and ends the job.
     */
    private void checkAndSendSocketPacket(int option) {
      isActive = true;
      recordOption = option;
      if (option == Lock) {
        Packet packet =
            PacketFactory.createDeviceActionPacket(DeviceAction.Lock, null);
        connectManger.send(packet);
      } else if (option == Unlock) {
        Packet packet =
            PacketFactory.createDeviceActionPacket(DeviceAction.Unlock, null);
        connectManger.send(packet);
      } else if (option == Query) {
        Packet packet =
            PacketFactory.createDeviceActionPacket(DeviceAction.Query, extras);
        connectManger.send(packet);
      } else if (option == CheckCcSN) {
        Packet packet =
            PacketFactory.createDeviceActionPacket(DeviceAction.CheckCCSN, extras);
        connectManger.send(packet);
      } else if (option == WriteLock) {
        // An empty or null snCode means the SN is not known yet, so the device is asked for it
        // first. onReceive then stores the answer and calls back here with WriteLock.
        if (TextUtils.isEmpty(snCode)) {
          Packet packet = PacketFactory.createQuerySnPacket();
          connectManger.send(packet);
        } else if (snCode.length() == 22 || snCode.length() == 32) {
          Packet packet =
              PacketFactory.createWriteLockPacket(snCode, cvvCode, unLockCode);
          connectManger.send(packet);
        } else {
          MLog.i("SnCodePlugin " + option + "; snCode=" + snCode);
          writeCallbackContext.error(getString(R.string.sn_tip_args_error));
          connectManger.close();
          isActive = false;
          onDestroy();
        }
      } else {
        // The remaining codes land here: Write, Read, Restart and any unknown value.
        if (snCode != null) {
          if (snCode.length() == 22 || snCode.length() == 32) {
            if (option == Restart) {
              Packet packet =
                  PacketFactory.createRestartPacket(snCode);
              connectManger.send(packet);
            } else {
              // The unlock and CVV codes reach the packet through PacketFactory's static setters,
              // not through createSnCodePacket's arguments.
              PacketFactory.setUnLockCode(unLockCode);
              PacketFactory.setCvvCode(cvvCode);
              // Read builds the same SN packet with isWrite false.
              boolean isWrite = option == Write;
              Packet packet =
                  PacketFactory.createSnCodePacket(snCode, isWrite);
              connectManger.send(packet);
            }
          } else {
            MLog.i("SnCodePlugin " + option + "; snCode=" + snCode);
            writeCallbackContext.error(getString(R.string.sn_tip_args_error));
            connectManger.close();
            isActive = false;
            onDestroy();
          }
        } else {
          // A null snCode only reports the error; the connection stays open and the profession is
          // not destroyed.
          MLog.i("SnCodePlugin " + option);
          writeCallbackContext.error(getString(R.string.sn_tip_args_error));
        }
      }
    }

    /**
     * The interim OK result uses keepCallback so the callback stays open for the final Restart
     * reply, which ends the job.
     */
    private void restart() {
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, getString(R.string.sn_wifi_tip));
      pluginResult.setKeepCallback(true);
      if (writeCallbackContext != null) {
        writeCallbackContext.sendPluginResult(pluginResult);
      }
      checkAndSendSocketPacket(Restart);
    }

    @Override
    public void onConnected() {
      checkAndSendSocketPacket(recordOption);
    }

    @Override
    public void onConnectFailed(Exception e) {
      if (writeCallbackContext != null) {
        writeCallbackContext.error(getString(R.string.sn_tip_write_failure));
      }
      isActive = false;
      onDestroy();
    }

    /**
     * Starts the timer for the step just sent. Example: after a Write, recordReadCount becomes 0
     * and MESSAGE_CHECK_SNCODE fires 10 s later, sending a Read. That Read's send sets
     * readStartTime and arms MESSAGE_READ_RETURN_TIME_OUT. WriteLock and Restart arm nothing.
     */
    @Override
    public void onSend(Packet packet) {
      if (recordOption == Read) {
        readStartTime = System.currentTimeMillis();
        if (!isHomeAirWrite()) {
          sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_TIMEOUT);
        }
      } else if (recordOption == Write) {
        recordReadCount = 0;
        if (!isHomeAirWrite()) {
          sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELAY_TIME);
        }
      } else if (recordOption == WriteLock) {
        recordReadCount = 0;
      } else if (recordOption == Lock) {
        sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
      } else if (recordOption == Unlock) {
        sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
      } else if (recordOption == Query) {
        sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
      } else if (recordOption == CheckCcSN) {
        sendEmptyMessageDelayed(MESSAGE_TIME_OUT, SN_TIMEOUT);
      }
    }

    @Override
    public void onSendFailed(Exception e) {
      MLog.e(e);
      if (writeCallbackContext != null) {
        writeCallbackContext.error(e.getMessage());
      }
      isActive = false;
      onDestroy();
    }

    @Override
    public void onReceive(Packet packet) {

      // A read-back reply must carry the SN that was written; a match restarts the device. A
      // 22-character code is compared whole. For a 32-character code both sides use their first 32
      // characters, and a reply SN shorter than 32 becomes null and so mismatches.
      if (recordOption == Read) {
        removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
        if (snCode.length() == 22) {
          if (snCode.equals(packet.getSnCode())) {
            restart();
          } else {
            writeCallbackContext.error(getString(R.string.sn_wifi_tip_reconnect));
          }
        } else if (snCode.length() == 32) {
          String snCodeSub = snCode.substring(0, 32);
          String packetSnCode = packet.getSnCode();
          String snCodePacketSub = packetSnCode != null && packetSnCode.length() >= 32
              ? packetSnCode.substring(0, 32) : null;
          if (snCodeSub.equals(snCodePacketSub)) {
            restart();
          } else {
            writeCallbackContext.error(getString(R.string.sn_wifi_tip_reconnect));
          }
        }
      } else if (recordOption == Write) {
        // A write-success reply reports success and sends Restart at once. Otherwise only a reply
        // without an SN re-arms the read-back. The pending one is removed first so that only one
        // is queued.
        if (packet != null && packet.isWriteSuccess()) {
          writeCallbackContext.success();
          checkAndSendSocketPacket(Restart);
        } else {
          String originalSnCode = packet.getSnCode();
          if (originalSnCode == null) {
            removeMessages(MESSAGE_CHECK_SNCODE);
            sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELAY_TIME);
          }
        }
      } else if (recordOption == WriteLock) {
        // An empty snCode means this reply answers the SN query. A valid SN is stored, the unlock
        // code is derived from it, and the write-lock packet is sent. Anything else ends the job.
        if (TextUtils.isEmpty(snCode)) {
          // This local shadows the field; this.snCode is the stored copy.
          String snCode = packet.getSnCode();
          if (!TextUtils.isEmpty(snCode) && (snCode.length() == 22 || snCode.length() == 32)) {
            this.snCode = snCode;
            unLockCode = PacketFactory.createUnLockCode(this.snCode);
            checkAndSendSocketPacket(WriteLock);
          } else {
            if (writeCallbackContext != null) {
              writeCallbackContext.error("获取SN码失败");
            }
            connectManger.close();
            isActive = false;
            onDestroy();
          }
        } else {
          // Second stage: the reply to the write-lock packet itself. Success is followed by
          // Restart, and failure closes the job.
          if (packet != null && packet.isWriteLockSuccess()) {
            if (writeCallbackContext != null) {
              writeCallbackContext.success();
            }
            checkAndSendSocketPacket(Restart);
          } else {
            if (writeCallbackContext != null) {
              writeCallbackContext.error("解密失败");
            }
            connectManger.close();
            isActive = false;
            onDestroy();
          }
        }
      } else if (recordOption == Restart) {
        MLog.i("重启成功");
        if (writeCallbackContext != null) {
          writeCallbackContext.success("重启成功");
        }
        connectManger.close();
        isActive = false;
        onDestroy();
      } else if (recordOption == Lock || recordOption == Unlock) {
        removeMessages(MESSAGE_TIME_OUT);
        byte result = (Byte) packet.getData();
        if (result == 0x01) {
          writeCallbackContext.success("加锁成功");
        } else if (result == 0x02) {
          writeCallbackContext.success("解锁成功");
        } else {
          writeCallbackContext.error("非法操作");
        }
        connectManger.close();
        isActive = false;
        onDestroy();
      } else if (recordOption == Query) {
        removeMessages(MESSAGE_TIME_OUT);
        CentralConditionInfo info = (CentralConditionInfo) packet.getData();
        if (info != null) {
          writeCallbackContext.success(info.toJson());
        } else {
          writeCallbackContext.error("Info is null");
        }
        connectManger.close();
        isActive = false;
        onDestroy();
      } else if (recordOption == CheckCcSN) {
        removeMessages(MESSAGE_TIME_OUT);
        if (packet.getData() == null || (Byte) packet.getData() != 0x00) {
          writeCallbackContext.error("Sncode not match");
          connectManger.close();
          isActive = false;
          onDestroy();
          return;
        }
        int opcode = extras.optInt(0);
        boolean isLock = opcode == 1;
        int option = isLock ? Lock : Unlock;
        checkAndSendSocketPacket(option);
      }
    }

    @Override
    public void onReceiveFailed(Exception e) {
      MLog.e(e);
      if (writeCallbackContext != null) {
        writeCallbackContext.error(e.getMessage());
      }
      isActive = false;
      onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
      NBSRunnableInstrumentation.preRunMethod(this);
      switch (msg.what) {
        case MESSAGE_CHECK_SNCODE:
          checkAndSendSocketPacket(Read);
          break;
        // This fires SN_TIMEOUT after a Read send. If less than SN_DELAY_TIME has passed since
        // readStartTime, it re-arms for the rest; for example, 4 s waits another 6 s. Otherwise it
        // retries the Read twice, and the third timeout reports a write failure.
        case MESSAGE_READ_RETURN_TIME_OUT:
          long diff = System.currentTimeMillis() - readStartTime;
          if (diff >= SN_DELAY_TIME) {
            if (recordReadCount < 2) {
              recordReadCount++;
              checkAndSendSocketPacket(Read);
            } else {
              writeCallbackContext.error(getString(R.string.sn_tip_write_failure));
              isActive = false;
              onDestroy();
            }
          } else {
            sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_DELAY_TIME - diff);
          }
          break;
        // Lock, unlock, query and check jobs with no reply end here.
        case MESSAGE_TIME_OUT:
          if (writeCallbackContext != null) {
            writeCallbackContext.error("Operation timeout");
          }
          isActive = false;
          onDestroy();
          break;
        default:
          super.handleMessage(msg);
          break;
      }
      NBSRunnableInstrumentation.sufRunMethod(this);
    }

    /**
     * Drops the context, callback and manager after closing and quitting it. The set isDestroy
     * makes the owner build a new profession and manager for the next job.
     */
    public void onDestroy() {
      removeMessages(MESSAGE_CHECK_SNCODE);
      removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
      context = null;
      if (connectManger != null) {
        connectManger.close();
        connectManger.quit();
        connectManger = null;
      }
      writeCallbackContext = null;
      isActive = false;
      isDestroy = true;
    }

    private String getString(@StringRes int resId) {
      return context.getString(resId);
    }
  }

}
