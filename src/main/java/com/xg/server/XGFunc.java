/*
 * Static helpers shared by the app and its background service for a file-based update scheme. init
 * stores the app context, creates the search directory and starts the service. The service
 * registers itself in mServer, downloads files into XGVariable.cachePath and records the outcome
 * in shared preferences ("version" and "new_version"). update then copies the cache into the
 * search directory and the search directory into the backup directory, and clears the flag. The
 * class also parses update descriptors and provides small file helpers for existence, size,
 * reading, directory creation and copying.
 */
package com.xg.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class XGFunc {
	
	public static final String TAG = "xgwl";
	
	/**
	 * mContext is set by init, and mServer by XGServer.onCreate; both remain null until then.
	 */
	public static Context mContext = null;
	public static Context mServer = null;
	
	public static XGInterface mInterface = null;
	
	/**
	 * 初始化
	 */
	public static void init(Context context,XGInterface in)
	{
		// startServer below and getSharedPreferences (while mServer is null) both dereference
		// mContext, so init must run before either is called.
		mContext = context;
		mInterface = in;
		
		//创建目录
		mkdirs(XGVariable.searchPath);
		//开始update service
		startServer(null);
	}
	
	public static String getSearchPath()
	{
		return XGVariable.searchPath;
	}
	
	/**
	 * 启动server
	 */
	public static void startServer(Bundle bundle)
	{
		// Setting the package limits the "com.xg.push" action to this app; the extras carry the
		// cmd_type and cmd_param values read by XGServer.onStartCommand.
		Intent it = new Intent("com.xg.push");
		it.setPackage(XGFunc.mContext.getPackageName());
		if (bundle!=null)
		{
			it.putExtras(bundle);
		}
		XGFunc.mContext.startService(it);
		
	}
	
	
	  public static SharedPreferences getSharedPreferences()
	   {
		    // The service context is used when it exists, otherwise the app context; both open the
		    // same private "xgwl" preferences file.
		    Context context = mServer;
		    if (context==null)
		    {
		    	context = mContext;
		    }
		    return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	   }
	   
	   
	   /**
	    * 是否人更新
	    * @return
	    */
	   public static boolean isHasUpdate()
	   {
		   SharedPreferences sp = getSharedPreferences();
   		  // The service sets this to true only after every listed file downloaded with the
   		  // expected size.
   		  return sp.getBoolean("new_version", false);
	   }
	   
	   /**
	    * 设置新版本可以更新
	    */
	   public static void setUpdateEnable(boolean isEnable)
	   {
		   SharedPreferences sp = getSharedPreferences();
		   SharedPreferences.Editor sp_edit = sp.edit();
		   sp_edit.putBoolean("new_version", isEnable);
		   // commit writes synchronously, so the flag is stored before this method returns.
		   sp_edit.commit();
	   }
	   
	   
	   /**
	    * 更新到新版本
	    */
	   public static void update(boolean isCut)
	   {
		   // isCut forces the copy even when no update is flagged.
		   if (isCut||isHasUpdate())
		   {
				//复制文件
				copyDir(XGVariable.cachePath,XGVariable.searchPath);
				//拷贝文件到备份目录
				copyDir(XGVariable.searchPath,XGVariable.backupPath);
				// The flag is cleared only after both copies have been made.
				setUpdateEnable(false);
	   	    }
	   }
	  
	   /**
	    * 获取当前版本号码
	    */
	   public static int getVersion()
	   {
		   SharedPreferences sp = getSharedPreferences();
		   // The version the service last downloaded completely, or 0 if none.
		   return sp.getInt("version", 0);
	   }
	   
	   
	   /**
		 * 获取update信息
		 */
		public static XGUpdateFile getUpdateInfo(String info)
		{
			System.err.println("Update info: "+info);
			XGUpdateFile update = null;
			String[] texts = info == null ? null : info.split("@");
			if (texts!=null&&texts.length>1)
			{
				update = new XGUpdateFile();
				try {	
				update.version = Integer.parseInt(texts[0]);
				String[] files = texts[1].split(";");
				for (int i = 0 ; i<files.length;i++)
				{
					String[] fileText = files[i].split(",");
					if (fileText!=null&&fileText.length>1)
					{
						String name = fileText[0];
						int size = Integer.parseInt(fileText[1]);
						update.fileInfo.add(new Pair<String, Integer>(name, size));
						System.err.println("|||||>> "+name+" >> "+size);
					}
				}
				}catch(Exception ex)
				{
					update = null;
				}
			}
			
			return update;
		}
	   
	  
		public static void deleteFile(String url)
		{
			File f = new File(url);
			f.delete();
		}
		
		
		/**
		 * 查看文件是否存在
		 * @param url
		 * @return
		 */
		public static boolean isFileExist(String url)
		{
			File f = new File(url);
			return f.exists();
		}
		
		public static void mkdirs(String url)
		{
			File file = new File(url);
			if (!file.exists())
			{
				// Any dot in the path marks it as a file, and only the directory part before the
				// last '/' is created. For example, ".../res/a.png" creates ".../res", while
				// ".../res/" is created entirely.
				int dotIndex = url.lastIndexOf('.');
				//是文件夹
				if (dotIndex==-1)
				{
					file.mkdirs();
				}
				else //是文件
				{
					int slashIndex = url.lastIndexOf('/');
					if (slashIndex!=-1)
					{
						String path = url.substring(0,slashIndex);
						File fileDir = new File(path);
						fileDir.mkdirs();
					}
				}
			}
		}
		
		public static long getFileSize(String url)
		{
			File f = new File(url);
			if(!f.exists())
			{
				// A missing file reports 0, so it never matches a positive expected size.
				return 0;
			}
			else
			{
				return f.length();
			}
		}
		
		public static String getFileString(String url,String replace)
		{
			String text = null;
			if (isFileExist(url))
			{
				BufferedReader reader = null;
				InputStream is = null;
				StringBuilder sb = new StringBuilder("");
				try {
					is = new FileInputStream(url);
					reader = new BufferedReader(new InputStreamReader(is));
					String temp = null;
					while ((temp = reader.readLine()) != null)
					{
						// Lines starting with the prefix (for example "#" comments) are dropped;
						// the other lines are joined without separators.
						if (replace!=null&&temp.startsWith(replace))
						{
							continue;
						}
						sb.append(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
				
				// A read error keeps whatever was read before it; null is returned only when the
				// file is missing.
				text = sb.toString();
				
			}
			return text;
		}
		
		/**
		 * 复制文件夹
		 */
		public static void copyDir(String from,String to)
		{
			File fFrom = new File(from);
			if (fFrom.exists())
			{
				File fTo = new File(to);
				// 创建目标文件夹
				if (!fTo.exists())
				{
					fTo.mkdirs();
				}

				File[] files = fFrom.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						return (filename != "." && filename != "..");
					}
				});

				// Child paths are built by plain concatenation, so from and to must end with "/".
				// Subdirectories recurse with "/" appended, and files already in the target that
				// are absent from the source are kept.
				for (int i = 0; i < files.length; i++)
				{
					String file_name = files[i].getName();
					if (files[i].isFile())
					{
						// 复制文件
						copyFile(from + file_name, to + file_name);
					} else {
						// 复制文件夹
						copyDir(from + file_name + "/", to + file_name + "/");
					}
				}
			}
		}
		

		/**
		 * 复制文件
		 */
		public static void copyFile(String from,String to)
		{
			System.err.println("=========== Copy file ===========");
			System.err.println("From: "+from);
			System.err.println("To: "+to);
			File fileFrom = new File(from);

			if (!fileFrom.exists() || !fileFrom.isFile())
			{
				return;
			}
			System.err.println("Size: "+fileFrom.length());
			File fileTo = new File(to);
			// The old target is removed first; if the copy then fails, the partly written file
			// remains.
			if (fileTo.exists())
			{
				fileTo.delete();
			}

			int count = 0;
			InputStream ism = null;
			OutputStream os = null;
			try {
				ism = new FileInputStream(from);
				os = new FileOutputStream(to);
				byte[] buff = new byte[1024];
				while ((count = ism.read(buff)) > 0)
				{
					os.write(buff, 0, count);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ism != null) {
						ism.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
				}
			}
		}

}
