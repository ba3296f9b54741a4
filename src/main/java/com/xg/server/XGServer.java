/*
 * Background service that polls a server for updates. A single thread loops while the service
 * lives. On each pass it checks for a connected network and a configured time window, downloads
 * check.bin and compares its version and push numbers with stored ones. When the version is newer,
 * dealUpdate fetches update.bin and every file it lists into the cache, verifies their sizes, then
 * stores the version and sets "new_version" for XGFunc.update. Start intents can also request a
 * delayed app relaunch with cmd_type 3.
 */
package com.xg.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class XGServer extends Service implements Runnable {

	private static final String TAG = "XGPUSHSERVER";
	

	private Thread mThread = null;

	private HttpClient mHttpClient = null;


	@Override
	public void onCreate() {
		super.onCreate();
		// Lets XGFunc.getSharedPreferences use the service context.
		XGFunc.mServer = this;
		mHttpClient = new DefaultHttpClient();
	}
	
	@Override
    public int onStartCommand(Intent it,int flag,int id)
    {
		//启动检查服务
		if (mThread==null||!mThread.isAlive())
		{
			// A repeated start command reuses the running thread; a new one starts only if none is
			// alive.
			mThread = new Thread(this,TAG);
			mThread.start();
		}
		
		if (it!=null)
		{
			//读取命令
			int type = it.getIntExtra("cmd_type", -1);
			
			switch(type)
			{
			case 3:
				//延时重启程序
				long time = it.getIntExtra("cmd_param", 0);
				// cmd_param is the delay in milliseconds; the timer cancels itself after one run
				// so its thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						  restartActivity();
						  timer.cancel();
						}
					}, time);
				
				break;
			}
			
			System.err.println("Server commond: "+type);
		}
		
		return super.onStartCommand(it, flag, id);
    	
    }


	@Override
	public IBinder onBind(Intent it) {
		return null;
	}

	@Override
	public void onDestroy() {
		//停止检查线程
		if (mThread != null) {
			// Interrupting the sleep in run makes the loop return.
			mThread.interrupt();
		}
		super.onDestroy();
	}
	
	/**重启程序*/
	private void restartActivity()
	{
		  // Uses the launch intent of this app's own package; CLEAR_TOP brings the existing task
		  // back to its root activity.
		  Intent intent = getBaseContext().getPackageManager()
		          .getLaunchIntentForPackage( getBaseContext().getPackageName() );

		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		   startActivity(intent);
	}

	
	@Override
	public void run() {

		// check.bin is downloaded on every pass inside the window, so checkFile reads fresh data.
		// An interrupted sleep ends the loop.
		while (true) {
			
			if (isCheck())
			{
				downloadFile("check.bin");
				//检查
				int type = checkFile();
				
				//处理
				if (type!=-1)
				{
					deal(type);
				}
			}
			else
			{
				System.err.println("||||||||||||||| === It not the check time === |||||||||||||||||");
			}
			
			try {
				Thread.sleep(XGVariable.REFRESH_INTERVAL);
			} catch (Exception ex) {
				//服务已销毁
				return;
			}
			
		}

	}
	
	/**
	 * 有网络并且当前时间在检查时间段内才检查
	 */
	private boolean isCheck() {
		boolean isNet = false;
		boolean isTime = false;
			
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
				NetworkInfo[] infos = cm.getAllNetworkInfo();
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						isNet = true;
						break;
					}
				}
		}
		
		if(isNet)
		{
			Date d = new Date();
			// Hours and minutes come from the device's local time.
			int hour = d.getHours();
			int minute = d.getMinutes();

			try {
				// check holds ranges like "08:30-12:00@14:00-18:00". Each range includes both
				// ends: 8:29 fails, 8:30 through 12:00 pass, 12:01 fails. A range whose end is
				// earlier than its start matches no time.
				String[] times = XGVariable.check.split("@");
				for (int i = 0; i < times.length; i++) {
					String time = times[i];
					//时间区域
					String[] timeText = time.split("-");
					if (timeText.length>1)
					{
					//开始时间
					String[] fromText = timeText[0].split(":");
					int hourFrom = Integer.parseInt(fromText[0]);
					int minuteFrom = Integer.parseInt(fromText[1]);
					
					if (hour >= hourFrom) {
						if (hour == hourFrom)
						{
							if(minute >= minuteFrom)
							{
								
							}
							else
							{
								continue;
							}
						}
					}
					else
					{
						continue;
					}
					
					//结束时间
					String[] toText = timeText[1].split(":");
					int hourTo = Integer.parseInt(toText[0]);
					int minuteTo = Integer.parseInt(toText[1]);
					if (hour < hourTo) {
						isTime = true;
					} else if (hour == hourTo) {
						if (minute <= minuteTo) {
							isTime = true;
						}
					}
					}
					
					if(isTime)
						break;

				}

			} catch (Exception e) {
				// A malformed range disables checking for this pass, unless an earlier range has
				// already matched.
				isTime = false;
			}
		}
		
		return isNet&&isTime;
	}


	/**
	 * 检查文件 @return type
	 */
	private int checkFile() {

		//获取当前版本和推送序号
		SharedPreferences sp = XGFunc.getSharedPreferences();
		// The stored values are compared against the numbers in check.bin.
		int localVersion = sp.getInt("version", 0);
		int localPush = sp.getInt("push", 0);
		System.err.println("Version: "+localVersion+"     Push: "+localPush);
		// These are reset so values from a previous pass don't survive a parse failure.
		XGVariable.version = 0;
		XGVariable.push = 0;
		int result = -1;
		
		//获取服务器确认文件
		if (!XGFunc.isFileExist(XGVariable.cachePath+"check.bin"))
		{
			//下载
			downloadFile("check.bin");
		}
		
		//检测check.bin
		String text = XGFunc.getFileString(XGVariable.cachePath+"check.bin", "#");
		if (text!=null)
		{
			// After "#" lines are dropped, the text is "version@push". For example, with "7@3": a
			// local version of 6 gives 2; a local version of 7 with a local push of 2 gives 1;
			// otherwise the result is -1.
			String[] infos = text.split("@");
			if (infos.length>0)
			{
				try
				{
					XGVariable.version = Integer.parseInt(infos[0]);
					if (infos.length>1)
					{
					   XGVariable.push = Integer.parseInt(infos[1]);
					}
					//如果文件版本高,就下载update.bin
					if (XGVariable.version>localVersion)
					{
						result = 2;
					}
					else if(XGVariable.push>localPush)
					{
						result = 1;
					}
				}
		   catch (Exception ex)
		     {
           }
			}
			System.err.println(text);
		}
		

		return result;
	}
	
	
	private void deal(int type)
	{
		// Only type 2 triggers work; type 1 is returned by checkFile but not handled.
		switch(type)
		{
		case 2:
			dealUpdate();
			break;
		}
	}
	
	
	private void dealUpdate()
	{
		//读取update.bin信息,如果正确,就开始执行处理
		XGUpdateFile file = null;
		// A cached update.bin is reused only when its version equals the version in check.bin.
		if (XGFunc.isFileExist(XGVariable.cachePath+"update.bin"))
		{
			String text = XGFunc.getFileString(XGVariable.cachePath+"update.bin", "#");
			 file = XGFunc.getUpdateInfo(text);
			 if (file!=null&&file.version!=XGVariable.version)
				 file = null;
		}
		
		if(file==null){
			//下载update.bin
			  downloadFile("update.bin");
			  
		}
		// The file is parsed again after any download, and the version test below guards against
		// stale content.
		file = XGFunc.getUpdateInfo(XGFunc.getFileString(XGVariable.cachePath+"update.bin", "#"));
		
		//如果更新信息正确
		int versionLocal = XGFunc.getVersion();
		
		
		if (file!=null&&file.version>versionLocal)
		{
			//设置不更新
			XGFunc.setUpdateEnable(false);
			//循环下载里面的文件,确认文件是否全部OK
			boolean isOK = true;
			// "new_version" was just cleared, so a partial set is never marked ready. Each file is
			// downloaded only when its cached size differs, and size is the only check.
			for (Pair<String,Integer> fileInfo:file.fileInfo)
			{
				//文件必须位于本地临时下载目录中
				if (!isInsideDir(XGVariable.cachePath, fileInfo.first))
				{
					// A name that resolves outside the cache directory is neither downloaded nor
					// accepted.
					isOK = false;
					System.err.println(fileInfo.first+" is outside of the cache directory.");
					continue;
				}
				//本地临时下载目录中的文件
				String localFile = XGVariable.cachePath+fileInfo.first;
				//大小不对,就下载
				if (XGFunc.getFileSize(localFile)!=fileInfo.second)
					//下载
					downloadFile(fileInfo.first);
				
				//比较文件大小
				if (XGFunc.getFileSize(localFile)!=fileInfo.second)
				{
					//文件不正常
					isOK = false;
					System.err.println(fileInfo.first+" size is not Ok.->Size: "+XGFunc.getFileSize(localFile));
					System.err.println(XGFunc.getFileString(localFile, null));
				}
			}

			//所有文件下载完成并校验通过,保存版本号码
			if (isOK)
			{
				System.err.println("========== Save config ==============");
				//保存版本号码
				SharedPreferences sp = XGFunc.getSharedPreferences();
				SharedPreferences.Editor sp_edit = sp.edit();
				// The version and the ready flag are committed together.
				sp_edit.putInt("version", file.version);
				sp_edit.putBoolean("new_version", true);
				sp_edit.commit();
			}

		}

	}
	
	/**
	 * Canonical paths resolve ".." and symlinks. For example, a base of "/c" with the name "../x"
	 * gives "/x", which is rejected. The appended separator stops "/c2/x" from matching the base
	 * "/c".
	 */
	private static boolean isInsideDir(String base, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(base + name).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void downloadFile(String fileName) {
		System.err.println("Update file: "+fileName);
		// Names may contain subdirectories, which are appended to both the URL and the cache path.
		HttpGet httpGet = new HttpGet(XGConstant.XG_URL+fileName);
		InputStream is = null;
		OutputStream os = null;
		try {
			HttpResponse response = mHttpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			// A non-200 response throws before the delete below, so an existing cached copy is
			// kept.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException(fileName+": "+response.getStatusLine());
			}
			// Because the name contains a dot, mkdirs creates only the parent directories of the
			// target.
			XGFunc.mkdirs(XGVariable.cachePath+fileName);
			XGFunc.deleteFile(XGVariable.cachePath+fileName);
			os = new FileOutputStream(XGVariable.cachePath+fileName);
			byte[] data = new byte[1024];
			int length = 0;
			int sum = 0;
			BufferedInputStream buff = new BufferedInputStream(is);
			while ((length = buff.read(data)) > 0) {
				os.write(data, 0, length);
				sum += length;
			}
			os.flush();
			System.err.println("Write file: "+fileName+" Size: "+sum);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}

	}

}
