/*
 * An activity that rebuilds book thumbnails on a background thread behind a horizontal progress
 * dialog, then asks the media scanner to rescan storage and launches the desk app. onResume shows
 * the dialog and, under lock, records itself as current and starts the worker unless one is
 * already running, so a recreated screen joins the running job. The worker creates the covers
 * folder, updates a thumbnail for each entry from ContentManager, writes the SND .nomedia marker
 * unless cancelled, and ends in shutdown. shutdown waits out a 3 second minimum, clears the
 * worker, launches the desk app and finishes current. needsScan decides beforehand whether a run
 * is needed.
 */
package jp.co.welrirel.exapps.updatedb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.uiparts.dialog.CommonProgressDialog;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

public class UpdateDB extends Activity implements Runnable {

    /** TAG*/
    private static final String TAG = "UpdateDB";

    // 進捗ダイアログの進捗値(0～100)
    private static final int PROGRESS_START = 5;
    /**
     * Thumbnail updates fill progress from 5 to 95; 100 is set in shutdown.
     */
    private static final int PROGRESS_SCAN_END = 95;
    /**
     * Also the dialog's max, so progress values read as percent.
     */
    private static final int PROGRESS_MAX = 100;

    // 処理開始からDeskApp起動まで最低3秒待つ
    private static final long SHUTDOWN_DELAY_MS = 3000;

    // ファイルパス
    private static final File storageRoot = ExternalStorage.getStorageDirectory();
    private static final String sndDir = storageRoot + "/SND";
    private static final String coversDir = sndDir + "/0001/covers";
    private static final String coversNoMedia = coversDir + "/.nomedia";

    /**
     * Its presence marks a finished run: needsScan reports no scan when it exists.
     */
    private static final String sndNoMedia = sndDir + "/.nomedia";

    /**
     * Guards the worker check-and-start in onResume and its clearing in shutdown.
     */
    private static Object lock = new Object();

    // ワーカスレッド完了状態
    private static boolean scanCompleted = false;

    /**
     * Set when run starts; shutdown measures the minimum wait from it.
     */
    private long startTime;
    private long endTime;

    // メディアスキャナのブロードキャスト用フィルタ
    private IntentFilter scanFilter = null;

    /**
     * Package-visible for CancelDialogListener; dismissProgress clears it only when it was
     * showing.
     */
    ProgressDialog progressDialog = null;
    // ワーカスレッド
    private static Thread worker = null;
    // The screen shown now; one recreated while the worker runs takes over its dialog and its end.
    private static UpdateDB current = null;

    // 処理が完了しない場合に中断を許可するためのフラグ
    // ダイアログキャンセルボタンを押すと中断
    static boolean cancelled = false;

    // 進捗ダイアログを表示する
    private void showProgress(String message) {
        // Built only when this instance has none, so repeated onResume calls reuse it. With BACK
        // disabled, the negative button is the only way to cancel it.
        if(progressDialog == null) {
            progressDialog = new CommonProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            // BACKで消えないようにする
            progressDialog.setCancelable(false);
            DialogInterface.OnClickListener cancelListener = new CancelDialogListener(this);
            String label = getString(ResourceIds.cancelButtonLabel);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, label, cancelListener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(PROGRESS_MAX);
            progressDialog.incrementSecondaryProgressBy(0);
        }
        // 未表示なら表示する
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            // Not shown once the activity is finishing.
            progressDialog.show();
        }
    }

    /** ワーカスレッドの完了状態を設定する */
    public static void setScanCompleted(boolean completed)
    {
        // Static, so it outlives the activity; shutdown sets it true after requesting the desk app
        // start.
        scanCompleted = completed;
    }

    public static boolean isScanCompleted()
    {
        return scanCompleted;
    }

    /**
     * True only when storage is mounted, the SND folder already exists and its .nomedia marker is
     * missing. A missing SND folder is created with covers and the marker, so a fresh card reports
     * no scan needed; unmounted storage also gives false.
     */
    public static boolean needsScan()
    {
        boolean need = false;

        // microSDがマウントされている場合
        if(isMediaMounted()) {
            // SNDディレクトリが存在しないとき
            File sndDirectory = new File(sndDir);
            if(!sndDirectory.exists()) {
                // SNDディレクトリを作る
                createSndFolder();
            // SNDディレクトリが存在するとき
            }else {
                // .nomediaが存在していない場合
                if(!hasFinishFile()) {
                    // スキャンする。
                    need = true;
                }
            }
        }

        return need;
    }


    // mediaがマウントされているかどうかを返す。
    private static boolean isMediaMounted() {
        // A read-only mount reports a different state and so counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(ExternalStorage.getStorageState());
    }

    // SNDディレクトリを作る
    private static void createSndFolder()
    {
        File sndDirectory = new File(sndDir);
        boolean result;
        try {
            // mkdir creates only the last level; if the storage root is missing it returns false
            // and nothing else is made.
            result = sndDirectory.mkdir();
        }catch(SecurityException ex) {
            return;
        }
        // Writes the done marker at once, so a newly created SND folder counts as already
        // processed.
        if(result) {
            // coversフォルダを生成
            createCoversFolder();
            // .nomedia(完了時にのみ作成されるファイル)を生成
            locateFinishFile();
        }
    }

    // .nomediaがあるかどうかを返す
    private static boolean hasFinishFile()
    {
        File noMedia = new File(sndNoMedia);
        boolean exist = noMedia.exists();

        return exist;
    }

    // .nomedia作成
    // スキャンが完了したタイミングで呼ぶ
    // 生成後に呼ばれてもファイルの存在チェックはするが、日付の更新はされない。
    private static boolean locateFinishFile()
    {
        File file = new File(sndNoMedia);

        // An existing file counts as success; only a failed create returns false.
        if(!file.exists()) {
            try {
                boolean result = file.createNewFile();
                if(!result) {
                    return false;
                }
            }
            catch (IOException ex) {
                return false;
            }
        }

        LogUtil.trace(TAG, "locateFinishFile() succeed.");
        return true;
    }

    // 進捗ダイアログを閉じる
    private void dismissProgress() {
       // A dialog that exists but is hidden is kept, so the next showProgress shows it again
       // instead of building another.
       if (progressDialog != null) {
            if(progressDialog.isShowing()) {
               progressDialog.dismiss();
               progressDialog = null;
            }
         }
    }

    // coversフォルダとその.nomediaを作成する
    private static boolean createCoversFolder()
    {
        File folder = new File(coversDir);

        // ディレクトリ作成
        if(!folder.exists()) {
            try {
                // mkdirs also creates SND and 0001 when missing, so the worker can build covers
                // even without SND.
                boolean result = folder.mkdirs();
                if(!result) {
                    return false;
                }
            }
            catch(SecurityException ex) {
                return false;
            }
        }

        File file = new File(coversNoMedia);

        // .nomedia作成
        if(!file.exists()) {
            try {
                boolean result = file.createNewFile();
                if(!result) {
                    return false;
                }
            }
            catch (IOException ex) {
                return false;
            }
        }

        return true;
    }   // createCoversFolder()

    // メディアスキャンを要求し、終了処理へ進む
    private void scanSDCard() {
        LogUtil.trace(TAG, "scanSDCard().");

        // ACTION_MEDIA_MOUNTED is a protected broadcast (SecurityException on current Android):
        // the media scanner is asked directly.
        MediaScannerConnection.scanFile(this, new String[] {storageRoot.getPath()}, null, null);

        // scanFile with no callback does not wait for the scan, so shutdown proceeds at once.
        shutdown();
    }


    /** 処理をシャットダウンさせます */
    private void shutdown()
    {
        LogUtil.trace(TAG, "shutdown()");

        endTime = System.currentTimeMillis();

        long elapse = endTime - startTime;
        // Example: work done in 1200 ms sleeps 1800 ms more, keeping the dialog up at least 3
        // seconds; at exactly 3000 ms the sleep is zero.
        if ( elapse <= SHUTDOWN_DELAY_MS )
        {
            try {
                Thread.sleep( SHUTDOWN_DELAY_MS - elapse );
            }
            catch (InterruptedException e) {
                LogUtil.error(TAG, "Thread.sleep() fails.");
            }
        }

        // worker参照をnullにする
        synchronized( lock ) {
            // Cleared under lock so a later onResume starts a fresh worker.
            worker = null;
        }

        // キャンセル解除
        cancelled = false;

        // Uses current rather than this: a screen recreated during the run owns the dialog set to
        // 100 and is the one finished.
        ProgressDialog dialog = current.progressDialog;
        if(dialog != null) {
            dialog.setProgress(PROGRESS_MAX);
        }

        // DeskAppを起動する
        Intent desk = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is set because the start goes through the application context.
            desk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            desk.setClassName(getApplicationContext(), "jp.co.welrirel.exapps.deskapp.DeskApp");
            desk.putExtra("RegistDialog", "on");
            getApplicationContext().startActivity(desk);

        setScanCompleted(true);

        current.finish();
    }

    public void startWorker() {
        // The thread runs this instance's run(), so startTime and the shutdown call belong to the
        // instance that started it.
        worker = new Thread(this);
        try{
                worker.setName(TAG);
                worker.start();
        }catch(SecurityException ex){
            LogUtil.error(TAG, "SecurityException found : ", ex);
            // On failure shutdown runs on the UI thread and may sleep there for up to 3 seconds.
            shutdown();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace(TAG, "onCreate().");

        scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanFilter.addDataScheme("file");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.trace(TAG, "onDestroy().");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.trace(TAG, "onPause().");

        // The dialog is dismissed on pause and rebuilt by showProgress on the next onResume; the
        // worker keeps running and skips progress updates while it is null.
        dismissProgress();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.trace(TAG, "onResume().");
            LogUtil.trace(TAG, "start process.");
            showProgress(getString(ResourceIds.updateProgressMessage));
            // Checking and starting under lock keeps two resumes from starting two workers, and
            // current is updated even when a worker already runs.
            synchronized( lock ) {
                current = this;
                if ( worker == null ) {
                    LogUtil.trace(TAG, "start thread.");
                    startWorker();
                }
                else {
                    // すでにWorkerが走っている場合は何もしない
                    LogUtil.trace(TAG, "not start thread.");
                }
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.trace(TAG, "onStart().");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.trace(TAG, "onStop().");
    }


    @Override
    public void run() {
        // Runs on the worker thread.
        startTime = System.currentTimeMillis();

        // coversフォルダと.nomediaの作成
        boolean result = createCoversFolder();
        // Failure here skips every thumbnail and goes straight to shutdown without a rescan.
        if(!result) {
            LogUtil.error(TAG, "createCoversFolder() fails.");

            shutdown();
            return;
        }
        ProgressDialog dialog = current.progressDialog;
        if(dialog != null) {
            dialog.setProgress(PROGRESS_START);
        }

        // Each map entry is passed to updateThumbnail as its key and value.
        HashMap<String, String> bookMap = ContentManager.getContentUriMap(getApplicationContext());
        int max = bookMap.size();
        LogUtil.trace(TAG, "HashMap size = " + max);

        Iterator<Map.Entry<String, String>> it = bookMap.entrySet().iterator();
        int count = 0;
        // cancelled is checked before each entry, so a cancel takes effect after the thumbnail in
        // progress.
        while(!cancelled && it.hasNext()) {
            Map.Entry<String, String> en = it.next();

            ContentManager.updateThumbnail(getApplicationContext(), en.getKey(), en.getValue());

            count++;
            // 5%から95%までを件数で割り振る
            double value = (double) count / max * PROGRESS_MAX * 0.9 + PROGRESS_START;
            dialog = current.progressDialog;
            if(dialog != null) {
                dialog.setProgress((int)value);
            }
        }

        dialog = current.progressDialog;
        // With no entries the loop never runs, so the bar jumps straight to 95.
        if(max == 0 && dialog != null){
            dialog.setProgress(PROGRESS_SCAN_END);
        }

        // A cancelled run leaves the marker unwritten, so needsScan will ask for the job again,
        // yet it still rescans and launches the desk app.
        if(!cancelled) {
            boolean flgResult = locateFinishFile();
            if(!flgResult) {
                LogUtil.error(TAG, "locateFinishFile() fails.");

                shutdown();
                return ;
            }
        }

        scanSDCard();
        return ;


    }

}
