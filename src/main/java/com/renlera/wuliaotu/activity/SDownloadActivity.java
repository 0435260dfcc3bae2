/*
 * Shows downloadable picture sets on two swipeable pages, all sets on the first and finished ones
 * on the second, kept in step with a two-button RadioGroup. onCreate opens the database and either
 * fetches the set list from the server once (LoadDownloadListTask stores it, rereads it and sets
 * the first-visit flag) or reads the stored rows. A download button runs LoadDownTask, which
 * queries the pictures of that row's day and hands their URLs to DownloadFileAsync. That task
 * writes each file into a folder named by the row id, drives a progress dialog and, on success,
 * marks the row downloaded in the database and in both lists. Both adapters read the activity's
 * list fields on every call, so the tasks change what is shown by replacing or editing those
 * fields and then calling notifyDataSetChanged.
 */
package com.renlera.wuliaotu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.wuliaotu.R;
import com.renlera.wuliaotu.SystemException;
import com.renlera.wuliaotu.bean.DownloadBean;
import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.db.DataBaseAdapter2;
import com.renlera.wuliaotu.helper.BusinessHelper;
import com.renlera.wuliaotu.internet.PostParameter;
import com.renlera.wuliaotu.util.AsyncImageLoader;
import com.renlera.wuliaotu.util.NetUtil;
import com.renlera.wuliaotu.util.SharedPref;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线下载Activity
 * */
public class SDownloadActivity extends Activity{
	/**
	 * Opened in onCreate before any query; every later read and write of set rows goes through it.
	 */
	private DataBaseAdapter2 dataBaseAdapter;
	private ListView lvDownloadOne;
	private ListView lvDownloadTwo;
	/**
	 * Created once in findView; the tasks call notifyDataSetChanged on it after changing
	 * adapterList.
	 */
	LvDownloadListAdapter lvDownloadListAdapter; 
	LvDownloadListTwoAdapter lvDownloadListTwoAdapter;
	
	private RadioGroup mTab;
	private RadioButton mMessageButton;
	private RadioButton mFriendButton;
	private ViewPager mPager;

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTittle;
	
	/**
	 * Rewritten by both adapters' getView and by the download click, but only logged; save folders
	 * come from each task's own row id.
	 */
	private String downloadID;
	/**
	 * Day part of the clicked row (text before its first space), which the click handler pads into
	 * a whole-day range for LoadDownTask.
	 */
	private String Time;
	
	/**
	 * Result of the latest picture query; its size becomes TotalCount.
	 */
	List<PicBean> picList;
	/**
	 * Raw server list from the first visit; the rows shown come from adapterList after the
	 * database is reread.
	 */
	List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
	/**
	 * Rows of the first page, read by LvDownloadListAdapter on each call, so reassigning this
	 * field is enough to change what it shows.
	 */
	List<DownloadBean> adapterList = new ArrayList<DownloadBean>();
	/**
	 * Filled in onCreate from rows whose downloaded flag is "1" and appended after each successful
	 * download; LvDownloadListTwoAdapter reads it.
	 */
	List<DownloadBean> completeList = new ArrayList<DownloadBean>();//已经下载完成的列表
	/**
	 * Each file path written by DownloadFileAsync is appended here, across downloads, without
	 * clearing.
	 */
	List<String> photoAddress = new ArrayList<String>();
	/**
	 * Buffer filled from picList and cleared right after its contents are copied into the download
	 * task's arguments.
	 */
	List<String> urls = new ArrayList<String>();
	
	/**** 写入本地的sdcard ****/
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Built by onCreateDialog and updated from onProgressUpdate.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Static, so shared by every instance: the number of pictures from the latest query, shown as
     * the dialog's maximum.
     */
    private static int TotalCount;
    /**
     * Counts pictures started, incremented on the background thread and read on the UI thread;
     * reset to 0 on each click and when a download ends.
     */
    private static int  CurrentCount = 0;
    
    /**
     * Static soft-reference cache passed to AsyncImageLoader by both adapters, so thumbnails can
     * be shared between the two lists and later instances.
     */
    public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Passed with imageCache on every thumbnail load.
     */
    public static int maxSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdownload_layout);
		
		// The database must be open before the stored rows are read below or a task writes to it.
		dataBaseAdapter = new DataBaseAdapter2(this);
		dataBaseAdapter.open();
		
		// On the first visit the list is fetched, stored and then shown from the database. The
		// flag is set only once the list is stored, so a visit without network fetches it next time.
		if(SharedPref.isFistDown(this)){
			if(NetUtil.checkNet(this)){
				new LoadDownloadListTask().execute();
			}else{
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
		}else{
			// Returning visits show the stored rows and derive the finished list from them; the
			// first-visit path leaves completeList empty.
			adapterList = dataBaseAdapter.findAllChildDownloads();
			for (DownloadBean post : adapterList) {
				if(post.getDownloaded().equals("1")){
					completeList.add(post);
				}
			}
		}
		// Runs after the lists are set, so the adapters see stored rows from the start; network
		// results arrive later through notifyDataSetChanged.
		findView();
		setListener();
	}
	
	/**
	 * Hides both title-bar buttons, sets the title, builds the two pages from inflated layouts and
	 * attaches one list adapter to each page, creating an adapter only if it does not exist yet.
	 */
	private void findView(){
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView)findViewById(R.id.tvTittle);
		tvTittle.setText("在线下载");
		
		mTab = (RadioGroup)findViewById(R.id.message_radiogroup);
		mMessageButton = (RadioButton)findViewById(R.id.message_system);
		mFriendButton = (RadioButton)findViewById(R.id.message_inter);
		mPager = (ViewPager)findViewById(R.id.vpSMessage);
		 
		LayoutInflater mLi = LayoutInflater.from(this); 
		View view1 = mLi.inflate(R.layout.sdownload_one_layout, null); 
		View view2 = mLi.inflate(R.layout.sdownload_two_layout, null);
 
		final ArrayList<View> views = new ArrayList<View>(); 
		views.add(view1); 
		views.add(view2);
		
		// The two pages are inflated once and reused; instantiateItem adds and returns the view
		// itself, so isViewFromObject is an identity check and destroyItem removes by position.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(views.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(views.get(position));
				return views.get(position);
			}
		};	
		mPager.setAdapter(mPagerAdapter);
		
        lvDownloadOne=(ListView)view1.findViewById(R.id.lvDownload_one);
        if(lvDownloadListAdapter == null){
        	lvDownloadListAdapter = new LvDownloadListAdapter(this);
        }
        lvDownloadOne.setAdapter(lvDownloadListAdapter);
        
        lvDownloadTwo = (ListView)view2.findViewById(R.id.lvDownload_two);
        if(lvDownloadListTwoAdapter == null){
        	lvDownloadListTwoAdapter = new LvDownloadListTwoAdapter(this);
        }
        lvDownloadTwo.setAdapter(lvDownloadListTwoAdapter);
	}
	
	/**
	 * Keeps tabs and pages in step both ways; setChecked from the pager fires onCheckedChanged,
	 * which only requests the page already shown.
	 */
	private void setListener(){
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// The tab is synced only after scrolling settles, so the radio check matches the
				// page that is finally shown.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					switch (mPager.getCurrentItem()) {
					// Page indexes 0 and 1 follow the order the views were added to the list.
					case 0:
						mMessageButton.setChecked(true); 
						break;
					case 1:
						mFriendButton.setChecked(true); 
						break;
					}
				}
			}
		}); 
		  
		mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				switch (checkedId) { 
				case R.id.message_system:
					mPager.setCurrentItem(0);
					break; 
				case R.id.message_inter:
					mPager.setCurrentItem(1);
					break; 
				} 
			} 
		}); 
	}
	
	/**
	 * 从网络获取下载列表
	 * */
	class LoadDownloadListTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// A null result tells onPostExecute the call failed, and it then does nothing.
			JSONObject result =null;
			try {
				List<PostParameter> pps = new ArrayList<PostParameter>();
				// Empty start and end dates are sent with the download search.
				pps.add(new PostParameter("startDate", ""));
				pps.add(new PostParameter("endDate", ""));
				result = new BusinessHelper().call("download", "search", pps);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result == null)
				return;
			Log.i("download", result+"");
			try {
				// Status 1 means success; any other status shows the server's msg text. A
				// malformed response leaves the list unchanged and the first-visit flag unset.
				int status = result.getInt("status");
				if( 1 == status ){
					downloadList = DownloadBean.constractList(result.getJSONArray("downloads"));
					// Rows are inserted from the last element to the first; the order shown comes
					// from rereading with findAllChildDownloads.
					for(int i = downloadList.size()-1; i >= 0; i--){
						dataBaseAdapter.bantchDownloads(downloadList.get(i));
					}
					adapterList = dataBaseAdapter.findAllChildDownloads();
					lvDownloadListAdapter.notifyDataSetChanged();
					SharedPref.setFistDown(SDownloadActivity.this);
				}else{
					Toast.makeText(SDownloadActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
				}				
			}catch (JSONException je) {
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取下载列表Adapter
	 * */
	private class LvDownloadListAdapter extends BaseAdapter{
		private Context mContext;

		public LvDownloadListAdapter(Context context) {
			mContext = context;
		}
	
		@Override
		public int getCount() {
			return adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			// Builds "day/id" from the date cut at its first space and the id, e.g. a date "D T"
			// with id 42 gives "D/42"; the click handlers split it on "/" to get both parts.
			String time = (adapterList.get(position).getDate()+"").split(" ")[0];
			String id  = adapterList.get(position).getId()+"";
			String timeAndId = time+"/"+id;
			return timeAndId;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across list changes.
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
		    // Rows themselves never take clicks; only the buttons inside them act.
		    return false;
		}
		
		public void changeDownloadStatus(DownloadBean downloadBean){
			// Replaces the entry equal to the given bean; callers pass a bean taken from
			// adapterList, so indexOf finds it.
			adapterList.set(adapterList.indexOf(downloadBean), downloadBean);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates a row only when none is recycled and caches its child views in the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_download_items, null);
				viewHolder = new ViewHolder();
				viewHolder.date = (TextView)convertView.findViewById(R.id.date);
				viewHolder.byteSize = (TextView)convertView.findViewById(R.id.byteSize);
				viewHolder.btnDownload = (Button)convertView.findViewById(R.id.btnDownload);
				viewHolder.btnRead = (Button)convertView.findViewById(R.id.btnRead);
				viewHolder.img  = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final DownloadBean downloadBean = adapterList.get(position);
			
			String[] temps = (downloadBean.getDate()+"").split(" ");
			viewHolder.date.setText(temps[0]+"  "+"精选");
			
			// The byte size text is parsed and integer-divided by 1048576, rounding down:
			// 5,000,000 bytes shows "(4M)" and anything under 1048576 shows "(0M)".
			int size = Integer.parseInt(""+downloadBean.getByteSize())/1048576;
			viewHolder.byteSize.setText("("+size+"M)");
			
			// Only the exact value "1" counts as downloaded; any other value shows the download
			// button.
			if(downloadBean.getDownloaded().equals("1")){
				viewHolder.btnDownload.setVisibility(View.GONE);
				viewHolder.btnRead.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btnDownload.setVisibility(View.VISIBLE);
				viewHolder.btnRead.setVisibility(View.GONE);
			}
			
			String[] temp = (""+getItem(position)).split("/");
			downloadID = temp[1];
			Log.i("&&&&&downloadID", downloadID);
			
			// The image URL is the tag the load callback searches for.
			viewHolder.img.setTag(downloadBean.getImg()+"");
			// Returns a cached drawable at once, or null with the callback firing later; null
			// clears the image a recycled row may still show.
			Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache, maxSize, downloadBean.getImg()+"", new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The callback looks up the ImageView by its URL tag, which was set just
					// before the load, so a recycled row that now shows another URL is not
					// updated. The second adapter's callback searches lvDownloadTwo the same way.
					ImageView imageView = (ImageView)lvDownloadOne.findViewWithTag(imageUrl);
					if (imageView != null) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
							notifyDataSetChanged();
						} else {
							 imageView.setImageDrawable(null);
						}
					}
				}
			});
			if (cacheDrawable != null) {
				viewHolder.img.setImageDrawable(cacheDrawable);
			} else {
				viewHolder.img.setImageDrawable(null);
			}
			
			viewHolder.btnDownload.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Resets the shared counter so this download's progress starts at zero.
					CurrentCount = 0;
					String[] temp = (""+getItem(position)).split("/");
					Time = temp[0];
					// the clicked item's id; LoadDownTask takes its folder from position
					downloadID = temp[1];
					Log.i("***TIME", Time);
					// Sends the whole day from 00:00:00 to 23:59:59 and the row position, which
					// fixes the folder and the row marked when the download ends.
					new LoadDownTask(Time+" 00:00:00", Time+" 23:59:59", position).execute();
				}
				
			});
			
			viewHolder.btnRead.setOnClickListener(new Button.OnClickListener(){
				//手机浏览
				@Override
				public void onClick(View v) { 
					// The id part of "day/id" names both the folder and the file.
					String id = (""+getItem(position)).split("/")[1];
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					// Only the first saved picture is opened, by its .jpg name or, if it was saved
					// as .gif, by that name.
					File file = new File("/sdcard/wuliaotu/download/"+id+"/wuliaotu"+ "_" +id+"_" +1+ ".jpg");
					if(!file.exists()){
						file = new File("/sdcard/wuliaotu/download/"+id+"/wuliaotu"+ "_" +id+"_" +1+ ".gif");
					}
					// When neither file exists, the .gif path is still passed to the viewer.
					Uri mUri = Uri.fromFile(file);
					intent.setDataAndType(mUri, "image/*" );
					startActivity(intent);
				}
				
			});
			return convertView;
		}
		
		/**
		 * 列表项目Holder
		 */
		class ViewHolder{
			TextView date;
			TextView byteSize;
			Button btnDownload;
			Button btnRead;
			ImageView img;
		}
	}
	
	/**
	 * 根据日期下载
	 * */
	class LoadDownTask extends AsyncTask<Void, Void, JSONObject>{
		/**
		 * Day bounds for the query and the index of the row that started this task.
		 */
		private String startAddtime;
		private String endAddtime;
		private int position;
		
		public LoadDownTask(String startAddtime, String endAddtime,int position) {
			this.startAddtime = startAddtime;
			this.endAddtime = endAddtime;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			JSONObject result =null;
			try {
				List<PostParameter> pps = new ArrayList<PostParameter>();
				// Asks for pictures of that day, newest first by addTime, with a page size of 60.
				pps.add(new PostParameter("query.order", "addTime"));
				pps.add(new PostParameter("query.desc", "true"));
				pps.add(new PostParameter("query.startAddTime", startAddtime));
				pps.add(new PostParameter("query.endAddTime", endAddtime));
				pps.add(new PostParameter("query.pagesize", 60));
				result = new BusinessHelper().call("pic", "search", pps);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result == null)
				return;
			Log.i("result", result+"");
			try {
				int status = result.getInt("status");
				if( 1 == status ){
					picList = PicBean.constractList(result.getJSONArray("pics"));
					// URLs keep the query's order, so file number i is the i-th picture returned.
					for (PicBean p : picList) {
						urls.add(p.getImg());
						Log.i("**suiyi***", p.getImg());
					}
					// Set before DownloadFileAsync starts, so the dialog created in its
					// onPreExecute can show the count.
					TotalCount = picList.size();
					// The folder is the id of this task's own row, not the shared downloadID that
					// getView overwrites for every bound row. The urls array is copied before
					// clear(), so clearing does not affect the running task.
					new DownloadFileAsync(adapterList.get(position).getId()+"", position).execute(urls.toArray(new String[]{}));
					urls.clear();
				}
			}catch (JSONException je) {
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 下载进度
	 * */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
        case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在下载..."+"\n"+"共"+TotalCount +"张");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	 
	/***** 写入本地的sdcard ****/
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Folder name taken from the row id, and the row's adapter index.
		 */
		private String id;
		private int postion;
		public DownloadFileAsync(String id, int postion){
			this.id = id;
			this.postion = postion;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background loop, so the dialog exists before any
            // progress update.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

		@Override
		protected String doInBackground(String... aurl) {
			String error = null;
			// i runs from 1 to the URL count, so files are numbered from 1, matching the name the
			// read button opens; aurl[i - 1] is the matching URL.
			for(int i = 1; i <= aurl.length; i++){
				InputStream input = null;
				OutputStream output = null;
				try {
					// Counted when a picture starts, so the bar shows pictures begun, e.g. 3 of 60
					// while the third downloads.
					CurrentCount++;
					
	                URL url = new URL(aurl[i - 1]);
	  
	                URLConnection conexion = url.openConnection();
	                conexion.connect();
	                // The content length serves only as the divisor for the logged per-file
	                // percentage.
	                int lenghtOfFile = conexion.getContentLength();
	                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
	  
	                input = new BufferedInputStream(conexion.getInputStream());
	                String fileName = "/sdcard/wuliaotu/download/"+id;
	                File file = new File(fileName);
	                // mkdirs creates the folder and any missing parents on first use.
	                if(!file.exists()){
	                	file.mkdirs();
	                }
	                
	                String filePath = "";
	                String urlToStr = url+"";
	                // Looks only at the URL's last three characters: "gif" gives a .gif file and
	                // anything else, e.g. a .png URL, a .jpg file.
	                String type = urlToStr.substring(urlToStr.length() - 3, urlToStr.length());
	                if(type.equals("gif")){
	                	filePath = fileName+"/wuliaotu"+ "_" +id+"_" +i + ".gif";
	                }else{
	                	filePath = fileName+"/wuliaotu"+ "_" +id+"_" +i + ".jpg";
	                }
	                
	                File outputFile = new File(filePath);
	                // A file left by an earlier download is overwritten.
	                if(!outputFile.exists()){
	            		outputFile.createNewFile();
	                }
	                output = new FileOutputStream(filePath); 
	                photoAddress.add(filePath);
	  
	                byte data[] = new byte[1024];
	                long total = 0;
	                int count;
	  
	                while ((count = input.read(data)) != -1) {
	                    total += count;//获取当前下载量
	                    // For example 512 of 2048 bytes publishes "25"; this value is only logged,
	                    // while the dialog shows counts.
	                    publishProgress(""+(int)((total*100)/lenghtOfFile));
	                    output.write(data, 0, count);
	                }
                
	                output.flush();
	                output.close();
	                input.close();
	                
	            } catch (Exception e) {
	            	// Keeps the last failure's text and goes on with the remaining URLs, so the
	            	// other pictures are still saved but the whole set is reported as failed.
	            	error = e+"";
	            	try {
	            		if(input != null) input.close();
	            		if(output != null) output.close();
	            	} catch (Exception ce) {}
	            }
				
				}
            // Null only when no picture failed, including when there were no URLs at all.
            return error;
        }
  
        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Maximum and message are set on every update because the same dialog can be shown
            // again for a later download with another total.
            mProgressDialog.setMax(TotalCount);
            mProgressDialog.setProgress(CurrentCount);
            mProgressDialog.setMessage("正在下载..." + "\n"+"共"+TotalCount+"张" );
   
        }
  
        @Override
        protected void onPostExecute(String error) {
            // The row is marked as downloaded only when every picture was saved; otherwise the
            // failure is shown and the row can be downloaded again. postion is the adapter index
            // captured at click time, which assumes adapterList has not been reordered since.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            // Cleared so the next download counts from zero.
            CurrentCount = 0;
            if(error != null){
            	Toast.makeText(SDownloadActivity.this, "下载失败", Toast.LENGTH_LONG).show();
            	return;
            }
            
            DownloadBean downloadBean = adapterList.get(postion);
            downloadBean.setDownloaded("1");
            dataBaseAdapter.updateDownloadStatus(downloadBean);
            lvDownloadListAdapter.changeDownloadStatus(downloadBean);
            lvDownloadListAdapter.notifyDataSetChanged();
            
            //已经下载完成的列表
            completeList.add(downloadBean);
            // completeList grows in completion order, and the second page shows the new row after
            // this notify.
            lvDownloadListTwoAdapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * 读取下载列表Adapter
	 * */
	private class LvDownloadListTwoAdapter extends BaseAdapter{
		private Context mContext;
		public LvDownloadListTwoAdapter(Context context) {
			mContext = context;
		}
	
		@Override
		public int getCount() {
			// Finished rows in the order they were added.
			return completeList.size();
		}

		@Override
		public Object getItem(int position) {
			return completeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
		    return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_download_items, null);
				viewHolder = new ViewHolder();
				viewHolder.date = (TextView)convertView.findViewById(R.id.date);
				viewHolder.byteSize = (TextView)convertView.findViewById(R.id.byteSize);
				viewHolder.btnDownload = (Button)convertView.findViewById(R.id.btnDownload);
				viewHolder.btnRead = (Button)convertView.findViewById(R.id.btnRead);
				viewHolder.img  = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			DownloadBean downloadBean = completeList.get(position);
			
			String[] temps = (downloadBean.getDate()+"").split(" ");
			viewHolder.date.setText(temps[0]+" "+" "+"精选");
			
			int size = Integer.parseInt(""+downloadBean.getByteSize())/1048576;
			viewHolder.byteSize.setText("("+size+"M)");
			
			// Every row here is finished, so only the read button is shown.
			viewHolder.btnDownload.setVisibility(View.GONE);
			viewHolder.btnRead.setVisibility(View.VISIBLE);
			
			// This rebinds the shared downloadID to the completed row. LoadDownTask takes the
			// folder from its own row, so this does not change where a download is saved.
			downloadID = ""+downloadBean.getId();
			
			viewHolder.img.setTag(downloadBean.getImg()+"");
			Drawable cacheDrawable = AsyncImageLoader.getInstance().loadSoftDrawable(imageCache, maxSize, downloadBean.getImg()+"", new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Searches the second list for the row still tagged with this URL and leaves
					// rows that now show another image alone.
					ImageView imageView = (ImageView)lvDownloadTwo.findViewWithTag(imageUrl);
					if (imageView != null) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
							notifyDataSetChanged();
						} else {
							 imageView.setImageDrawable(null);
						}
					}
				}
			});
			if (cacheDrawable != null) {
				viewHolder.img.setImageDrawable(cacheDrawable);
			} else {
				viewHolder.img.setImageDrawable(null);
			}

			viewHolder.btnRead.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) { 
					// Opens PicReadActivity without extras, whichever row was tapped.
					Intent intent = new Intent(SDownloadActivity.this,PicReadActivity.class);
					startActivity(intent);
				}
				
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView date;
			TextView byteSize;
			Button btnDownload;
			Button btnRead;
			ImageView img;
		}
	}
	
	
	/**
	 * Always reports one row, built from the empty-list layout, for any position.
	 */
	private class LvNullItemsAdapter extends  BaseAdapter{

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView.
			return LayoutInflater.from(SDownloadActivity.this).inflate(R.layout.lv_download_items_null, null);
			
		}
		
	}
}
