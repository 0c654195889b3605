/*
 * A Runnable whose run closes the SD card database through BookAppUtil with the stored context.
 * The receiver field is stored but never read here.
 */
package jp.co.welrirel.util;

import android.content.Context;

/**
 * Runnable that closes the SD card database.
 */
 class ContextRunnable implements Runnable{
  final SdCardStateReceiver receiver;
  final Context context;
  ContextRunnable(final SdCardStateReceiver receiver, Context ctx){
   super();
   this.receiver = receiver;
   context=ctx;
  }
  public void run(){
   BookAppUtil.closeSdcardDb(context);
  }
 }
