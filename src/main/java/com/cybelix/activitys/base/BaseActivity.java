/*
 * Shared base for the app's screens, built on a sliding-menu activity whose menu is switched off.
 * onCreate registers each instance in a static list, binds ConnectionService and creates a
 * BaseHandler; onDestroy undoes these steps in reverse. Background tasks fetch the coin count and
 * the red-bag balance, keep the last good value in static caches and write it to a TextView. A
 * further task downloads an APK with progress and hands it to the installer. Subclasses also get
 * dialog helpers and a bitmap cache that is recycled when the activity is destroyed.
 */
package com.cybelix.activitys.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.login.VisitorUpdateActivity;
import com.cybelix.net.messages.money.GetMyMoneyRequest;
import com.cybelix.net.messages.money.GetMyMoneyResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.bo.BOSyncService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.widget.MyProgress;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.dialog.CustomAlertDialogNoButton;
import com.ixreria.util.widget.dialog.CustomLoadDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Every instance adds itself in onCreate and removes itself in onDestroy. Iteration in
	 * finishAllActivity holds the list's own lock, because the synchronized wrapper locks only
	 * single calls.
	 */
	public static List<Activity> allActivitys = Collections.synchronizedList(new LinkedList<Activity>());
	public BaseHandler myHandler;
	protected CustomLoadDialog pd_notice;
	private CustomAlertDialogNoButton promat_dialog;
	/**
	 * Set to true only after a finished download has been passed to installAPK; nothing in this
	 * class sets it back to false.
	 */
	protected boolean isDownloadOk=false;//上一次下载是否成功

	public static final String EXTRA_STORE_PENGNUM = "extra.store.pengnum";
	public static final String NO_MARKET="com.base.noMarket";//未允许安装未知来源应用
	/**
	 * A &lt;fragment&gt; tag names a support-library fragment. From API 11 the platform hands such tags
	 * to its own fragment manager first, so they go to FragmentActivity's factory instead.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * Size in pixels of the default display, read fresh on every call, so it follows rotation.
	 */
	public int getSWidth()
	{
		return getWindowManager().getDefaultDisplay().getWidth();
	}
	public int getSHeight()
	{
		return getWindowManager().getDefaultDisplay().getHeight();
	}
	
	protected MoneyTask mTask;
	/**
	 * Cancels any running money task first, so only the newest request can write to a view. Uses
	 * the cached thread pool when Util allows it, otherwise AsyncTask's default executor.
	 */
	public void startMoneyTask(TextView view,boolean isShowDialog)
	{
		if(mTask!=null&&!mTask.isCancelled())
			mTask.cancel(true);
		mTask=new MoneyTask();
		if(Util.isCanUseCustomExecutor())
			mTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), view,isShowDialog);
		else
			mTask.execute(view,isShowDialog);
	}
	/**
	 * Static, so it is shared by all activities. "-1" means nothing has been fetched yet. Only a
	 * successful MoneyTask sets it.
	 */
	public static String cMoney="-1";
	/**
	 * Once any MoneyTask has succeeded, the cached value is shown without a network call.
	 * Otherwise it behaves like startMoneyTask.
	 */
	public void startMoneyUseCacheTask(TextView view,boolean isShowDialog)
	{
		if(!cMoney.equals("-1")){
			if(view!=null) view.setText(""+cMoney);
		}
		else{
			if(mTask!=null&&!mTask.isCancelled())
				mTask.cancel(true);
			mTask=new MoneyTask();
			if(Util.isCanUseCustomExecutor())
				mTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), view,isShowDialog);
			else
				mTask.execute(view,isShowDialog);
		}
	}
	/**
	 * 查询金币
	 */
	public class MoneyTask extends AsyncTask<Object, Void, Integer>{
		private final static int RET_NO_VIEW=-1;
		private final static int RET_NET_ERROR=-2;
		/**
		 * Codes returned by doInBackground. onPostExecute acts only on RET_SUC and RET_NET_ERROR;
		 * any other code leaves the view unchanged.
		 */
		private final static int RET_SUC=-3;

		private TextView view;
		private boolean isShowDialog=false;
		private String money="";

		protected MoneyTask() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Parameters must come in the order (TextView, Boolean), as the start methods pass
			// them; the view may be null.
			view=(TextView)params[0];
			isShowDialog=(Boolean) params[1];
			// Blocking request on the worker thread; a null response is treated as a network
			// failure.
			GetMyMoneyResponse resp=(GetMyMoneyResponse)ConnectionService.sendNoLogicMessage(new GetMyMoneyRequest());
			if(resp==null) return RET_NET_ERROR;
			money=resp.getMoney();
			Log.e("msg", "==================================="+money);

			return RET_SUC;
		}
		@Override
		protected void onPostExecute(Integer ret) {
			// A task that was cancelled, by a newer start or by onDestroy, leaves the view and
			// caches untouched.
			if(!isCancelled()){
				switch(ret){
				case RET_SUC:
					// The returned money string must parse as an int. It is then stored in the
					// user info, shown in the view and copied to cMoney.
					ConnectionService.myInfo().getUserInfo().setMoney(Integer.parseInt(money));
					if(view!=null) view.setText(""+money);
					cMoney=money;
					break;
				case RET_NET_ERROR:
					if(view!=null){
						// On failure, the last known amount from the user info is shown. A hint on
						// the view serves as the format pattern: a hint of "%s coins" with a
						// stored 300 shows "300 coins".
						if(view.getHint()!=null)
							view.setText(String.format(view.getHint().toString(),ConnectionService.myInfo().getUserInfo().getMoney()));
						else
							view.setText(""+ConnectionService.myInfo().getUserInfo().getMoney());
					}
					// isAcitvityAlive is static, so this tests whichever activity last passed
					// onResume or onPause.
					if(isShowDialog && isAcitvityAlive){
						CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
						aBuilder.setTitle("金币提醒");
						aBuilder.setMessage("您的网络状况不好，获取金币数量失败，但请您放心，您的账户是安全的！");
						aBuilder.setPositiveButton("确定", null);
						aBuilder.create().show();
					}
					break;
				}
			}
		}
	}

	protected RedBagBanlanceTask banlanceTask;
	public void startBanlanceTask(TextView view)
	{
		if(banlanceTask!=null&&!banlanceTask.isCancelled())
			banlanceTask.cancel(true);
		banlanceTask=new RedBagBanlanceTask();
		if(Util.isCanUseCustomExecutor())
			banlanceTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), view);
		else
			banlanceTask.execute(view);
	}
	/**
	 * Balance in currency units after dividing by 100; -1 means not fetched. Static, so shared by
	 * all activities.
	 */
	public static float cBanlance=-1f;
	public void startBanlanceUseCacheTask(TextView view)
	{
		if(cBanlance!=-1){
			if(view!=null) view.setText(""+cBanlance);
		}
		else{
			if(banlanceTask!=null&&!banlanceTask.isCancelled())
				banlanceTask.cancel(true);
			banlanceTask=new RedBagBanlanceTask();
			if(Util.isCanUseCustomExecutor())
				banlanceTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), view);
			else
				banlanceTask.execute(view);
		}
	}
	/**
     * 查询余额
     */
    private class RedBagBanlanceTask extends AsyncTask<Object, Void, RedBagManager> {
        private TextView view;

        @Override
        protected RedBagManager doInBackground(Object... params) {
        	// The only parameter is the target TextView, which may be null.
        	view=(TextView)params[0];
            // Network call on the worker thread, keyed by the user's peng number; a null result
            // means the request failed.
            RedBagManager manager = RedBagManager
                    .redbagBalance(ConnectionService.myInfo().getPengNum());
            return manager;
        }

        @Override
        protected void onPostExecute(RedBagManager result) {
            super.onPostExecute(result);
            // Skips all UI work once the activity is finishing.
            if (!isFinishing()) {
                if (result == null) {
                    CustomToast.makeText(BaseActivity.this, "网络异常，获取账户余额失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                } else if (result.getStatus() == 1) {
                    // The server value is in hundredths: 1250 becomes 12.5 and is shown as
                    // "￥12.5".
                    float myBanlance = result.getRedbagBalance() / 100f;

                    if (view != null) {
                        view.setText("￥" + myBanlance);
                    }
                    cBanlance=myBanlance;
                } else {
                    CustomToast.makeText(BaseActivity.this, "获取账户余额失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    protected DLTask dlTask;

    /**
     * Uses the default executor and does not cancel an earlier task. dlTask keeps only the newest,
     * which is the one stopDownLoadApk cancels.
     */
    protected void startDownLoadApk(String downUrl, String saveUrl, MyProgress pb) {
        dlTask = new DLTask(pb);
        dlTask.execute(downUrl, saveUrl);
    }

    /**
     * 停止下载，删除本地apk
     */
    protected void stopDownLoadApk() {
        // Cancelling makes DLTask run onCancelled instead of onPostExecute, and onCancelled
        // deletes the partly written file.
        if (dlTask != null && !dlTask.isCancelled()) {
            dlTask.cancel(true);
        }
    }

    /**
     * 下载apk
     */
    public class DLTask extends AsyncTask<String, Integer, String> {
        private static final String NET_ERROR = "netError";
        private static final String CREATE_FILE_ERROR = "fileError";
        private static final String DOWNLOAD_ERROR = "downloadError";

        private String downUrl, saveUrl;
        private int fileLength;
        private MyProgress pb;
        private long time;

        public DLTask(MyProgress pb) {
            this.pb = pb;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            // Checked before any network work, so with unknown sources disabled nothing is fetched
            // and onPostExecute shows alartNoMarket.
            if(!isCanInstall())
            	return NO_MARKET;
            
            downUrl = params[0];
            saveUrl = params[1];
            // A null or empty URL or path returns null, which onPostExecute ignores without any
            // message.
            if (downUrl == null || downUrl.equals("") || saveUrl == null || saveUrl.equals(""))
                return null;

            URL url;
            URLConnection conn;
            InputStream is;
            try {
                url = new URL(downUrl);
                conn = url.openConnection();
                is = conn.getInputStream();
                if (conn == null) {
                    return NET_ERROR;
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "open connection [url=" + downUrl + "]\n error=" + e.toString());
                return NET_ERROR;
            } catch (IOException e) {
                Log.e(TAG, "open connection [url=" + downUrl + "]\n error=" + e.toString());
                return NET_ERROR;
            }

            // The file is created when missing. FileOutputStream then truncates any existing
            // content, so an old file is overwritten.
            File f = new File(saveUrl);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "create file [path=" + saveUrl + "]\n error=" + e.toString());
                    return CREATE_FILE_ERROR;
                }
            }

            try {
                OutputStream os = new FileOutputStream(f);
                // 4 KB chunks; each chunk written also triggers one progress update.
                byte[] bs = new byte[1024 * 4];
                int downedFileLength = 0;
                fileLength = conn.getContentLength();// 获取文件总长度

                if (pb != null) {
                    // The bar is scaled to percent, 0 to 100, whatever the file size.
                    pb.setMax(100);
                    pb.setProgress(0);
                }
                int count;

                time = System.currentTimeMillis();
                // Stops at end of stream or on cancellation. Each pass publishes the total bytes
                // so far, the chunk size and the milliseconds since the previous chunk.
                while ((count = is.read(bs)) != -1 && !isCancelled()) {
                    os.write(bs, 0, count);
                    downedFileLength += count;
                    long oldTime = time;
                    time = System.currentTimeMillis();
                    publishProgress(downedFileLength, count, (int) (time - oldTime));
                }
                // A cancelled run returns null; AsyncTask then calls onCancelled, not
                // onPostExecute.
                if (isCancelled()) {
                    return null;
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "down file [path=" + saveUrl + "]\n [url="+ downUrl + "]\n error=" + e.toString());
                return DOWNLOAD_ERROR;
            } catch (IOException e) {
                Log.e(TAG, "down file [path=" + saveUrl + "]\n [url="+ downUrl + "]\n error=" + e.toString());
                return DOWNLOAD_ERROR;
            }

            // On success the save path is the result, and onPostExecute installs it.
            return saveUrl;
        }

        protected void onProgressUpdate(Integer... progress) {
            int downedFileLength = progress[0];
            int count = progress[1];
            int timeLen = progress[2];
            // Percent of the content length: 2048 of 8192 bytes gives 25.
            int c = (int) ( (float)downedFileLength/fileLength * 100);

            // Chunk bytes per second in KB: 4096 bytes in 500 ms gives 4096 / 0.5 / 1024 = 8.0,
            // shown as "8.0k/s".
            float speedFloat = count / (timeLen / 1000f) / 1024;//k
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String speed = fnum.format(speedFloat) + "k/s";
            Log.d(TAG, "onProgressUpdate download[downedFileLength=" + downedFileLength
                    + "][fileLength=" + fileLength + "][percent=" + c + "][speed=" + speed
                    + "][speedFloat=" + speedFloat + "][time=" + timeLen + "][count=" + count + "]");
            if (pb != null) {
                pb.setProgress(c);
            }
        }

        @Override
        protected void onPostExecute(String apkUri) {
            Log.d(TAG, "onPostExecute apkUrl=" + apkUri);
            // Each error code is a fixed string; any other non-empty result is taken as the path
            // of a finished APK.
            if (apkUri == null || apkUri.equals("")) {
                return;
            } else if (apkUri.equals(NO_MARKET)) {
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                alartNoMarket();
            }
            else if (apkUri.equals(NET_ERROR)) {
                CustomToast.makeText(getApplicationContext(), "无法连接下载服务器，请稍候再试！", Toast.LENGTH_SHORT).show();
            } else if (apkUri.equals(CREATE_FILE_ERROR)) {
                CustomToast.makeText(getApplicationContext(), "无法创建本地下载，请检查存储卡容量！", Toast.LENGTH_SHORT).show();
            } else if (apkUri.equals(DOWNLOAD_ERROR)) {
                CustomToast.makeText(getApplicationContext(), "下载错误，请稍候再试！", Toast.LENGTH_SHORT).show();
            } else {
                installAPK(apkUri);
                isDownloadOk=true;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // saveUrl is still null if the task was cancelled before doInBackground read its
            // parameters.
            if (saveUrl == null) {
                return;
            }
            // 删除本地apk
            File f = new File(saveUrl);
            if (f.exists() && !f.delete()) {
                Log.e(TAG, "delete downFile fail[" + saveUrl + "]");
            }
        }
    }

    /**
     * 安装apk
     * 
     * @param apkUri
     */
   protected void installAPK(String apkUri) {
        // Asks the system to open the file with the APK MIME type, which starts the package
        // installer.
        Uri uri = Uri.fromFile(new File(apkUri));
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(i);
    }
   /**
    * 
    * @return 是否允许安装应用
    */
   @SuppressLint("InlinedApi")
  protected boolean isCanInstall(){
	   // True only when the secure setting INSTALL_NON_MARKET_APPS is non-zero; a missing setting
	   // counts as 0.
	   int canInstallThridApp=0;
	   if (Build.VERSION.SDK_INT>='\021') {
		   canInstallThridApp=android.provider.Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
       } else {
    	   canInstallThridApp=android.provider.Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
       }
	   return canInstallThridApp!=0;
   }
   /**
    *  提示打开第三方应用开关
    */
protected void alartNoMarket()
{
	CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
	aBuilder.setTitle("软件更新");
	aBuilder.setMessage("您的设备未信任未知来源应用，请进行设置，勾选【未知来源】项！");
	// Opens the system application settings, where the user can allow unknown sources.
	aBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
			startActivity(intent);
		}
	});
	aBuilder.setNegativeButton("取消", null);

	aBuilder.create().show();
}
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A behind view is inflated, but sliding is disabled and touch mode is none, so the user
		// cannot open the menu.
		setBehindContentView(R.layout.sm_main_menu_frame);
		getSlidingMenu().setSlidingEnabled(false);
		 // customize the SlidingMenu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		isAcitvityAlive = true;
		allActivitys.add(this);
		myHandler = new BaseHandler();
		setHardwareAccelerated();
		
		
		//绑定后台服务
		sc = new MyServiceConnection();
		// BIND_AUTO_CREATE starts ConnectionService if it is not running; from API 14,
		// BIND_IMPORTANT is added. The callbacks are empty, so the binding only keeps the service
		// alive while this activity exists.
		int flag = Context.BIND_AUTO_CREATE;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flag |= Context.BIND_IMPORTANT;
		}
		this.bindService(new Intent(this, ConnectionService.class), sc, flag);
	}
	private MyServiceConnection sc;
	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setHardwareAccelerated() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The static flag follows the activity that most recently resumed.
		isAcitvityAlive=true;
	
		BOSyncService.getInstance().resume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		isAcitvityAlive=false;
		// Any loading dialog is dismissed when the activity leaves the foreground.
		cancelProgressDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the money task so its onPostExecute no longer updates this activity.
		if(mTask!=null&&!mTask.isCancelled())
			mTask.cancel(true);
		synchronized (allActivitys) {
			allActivitys.remove(this);
		}
		releaseCache();
		// Matches the bindService call in onCreate, using the same connection object.
		this.unbindService(sc);
	}
	/**
	 * 读条框
	 * 
	 */
	public void setProgressDialog(String title, String message, boolean isShowProgress) {
		// An open loading dialog is closed before a new one replaces it; the new dialog is
		// cancelable.
		if(pd_notice!=null&&pd_notice.isShowing())
		{
			pd_notice.cancel();
		}
		pd_notice = CustomLoadDialog.createDialog(BaseActivity.this);
		pd_notice.setMessage(message).setCancelable(true);
		if (isShowProgress)
			pd_notice.show();
	}
	/**
	 * 
	* @Title: setProgressDialog 
	* @Description: 读条框
	* @param @param title
	* @param @param message
	* @param @param isShowProgress
	* @param @param isCancelable
	* @return void    
	 */
	public void setProgressDialog(String title, String message, boolean isShowProgress,
			boolean isCancelable) {
		// Same as the three-argument form, but the caller decides whether the dialog is
		// cancelable.
		if(pd_notice!=null&&pd_notice.isShowing())
		{
			pd_notice.cancel();
		}
		pd_notice = CustomLoadDialog.createDialog(BaseActivity.this);
		pd_notice.setMessage(message).setCancelable(isCancelable);
		if (isShowProgress)
			pd_notice.show();
	}

	/**
	 *提示框
	 */
	public void setPromptDialog(String title, String message, boolean isShowDialog) {
		// Builds a new prompt on every call and replaces the reference to the previous one.
		promat_dialog = CustomAlertDialogNoButton.createDialog(BaseActivity.this);
		promat_dialog.setTitile(title).setMessage(message).setCancelable(true);
		if (isShowDialog)
			promat_dialog.show();
	}
	public void showProgressDialog() {
		if (pd_notice != null)
			pd_notice.show();
	}

	public void cancelProgressDialog() {
		if (pd_notice != null)
			pd_notice.cancel();
	}

	protected Handler getMyHandler() {
		return myHandler;
	}

	public static boolean isAcitvityAlive;

	/**
	 * Finishes every registered activity, then empties the list, so their later onDestroy calls
	 * find nothing to remove.
	 */
	public static void finishAllActivity() {
		synchronized (allActivitys) {
			for (Activity a : allActivitys) {
				a.finish();
			}
			allActivitys.clear();
		}
	}
	public static void exit() {
		finishAllActivity();
		// Ends the process right after finish has been requested on every activity.
		System.exit(0);
	}
	public void showVisitorUpdate(String title,String msg,final Runnable cancel)
	{
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
    	aBuilder.setTitle(title);
    	// A null msg selects the built-in visitor-upgrade text.
    	if(msg==null) aBuilder.setMessage("您目前是游客身份，不能查看及修改个人信息，为"
    			+ "保证您的账户安全，请尽快升级为正式用户。");
    	else aBuilder.setMessage(msg);
    	aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(BaseActivity.this, VisitorUpdateActivity.class);
				startActivity(intent);
			}
		});
    	aBuilder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cancel action is optional.
				if(cancel!=null)
					cancel.run();
			}
		});
    	aBuilder.create().show();
	}
	private static final String TAG="=====BaseActivity=====";
	public void onClick(View v) {
	}

	@SuppressLint("NewApi")
	public AlertDialog.Builder getAlertDialog() {
		AlertDialog.Builder aBuilder;
		// From API 11 the builder uses the Holo Light theme; older versions use the default theme.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			aBuilder = new AlertDialog.Builder(this,
					android.app.AlertDialog.THEME_HOLO_LIGHT);
		} else
			aBuilder = new AlertDialog.Builder(this);
		return aBuilder;
	}
	public CustomAlertDialog.Builder getMyAlertDialog() {
		CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(this);
		return customBuilder;
	}
	public int getStatusBarHeight(){ 
		  Rect frame = new Rect();
		  this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		  // The top of the visible window frame, which equals the status bar height while the
		  // status bar is shown.
		  return frame.top;
		 }
	
	/**
	 * 缓存管理 用于在页面销毁时回收内存
	 */
	private List<Object> cache=new ArrayList<Object>();
	/**
	 * Objects added here are freed by releaseCache when the activity is destroyed.
	 */
	public void add(Object obj){
		synchronized (cache) {
			cache.add(obj);
		}
	}
	public void clearCache(){
		synchronized (cache) {
			cache.clear();
		}
	}
	/**
	 * Recycles bitmaps held directly, inside a BitmapDrawable, or as an ImageView's
	 * BitmapDrawable, skipping those already recycled. The list is then emptied.
	 */
	public void releaseCache(){
		synchronized (cache) {
			for(Object obj:cache){
				if(obj!=null)
					if(obj instanceof Bitmap){
						if(!((Bitmap)obj).isRecycled())
							((Bitmap)obj).recycle();
					}else if(obj instanceof BitmapDrawable){
						if(!((BitmapDrawable)obj).getBitmap().isRecycled())
							((BitmapDrawable)obj).getBitmap().recycle();
					}else if(obj instanceof ImageView){
						Drawable draw=((ImageView)obj).getDrawable();
						if(draw instanceof BitmapDrawable&&!((BitmapDrawable)draw).getBitmap().isRecycled()){
							((BitmapDrawable)draw).getBitmap().recycle();
						}
					}
			}
			// clearCache takes the same lock again, which works because Java monitors are
			// reentrant.
			clearCache();
		}
	}

}
