/*
 * Shows downloaded resources as rows built from JSONullableObject entries: attachment name,
 * source, download count, upload time, size, a pinned badge and a completed marker. Each local
 * file path is built from the schoolId and the attachment name under external storage. An entry
 * counts as downloaded only when that file exists and resolves inside the school's download
 * directory. Tapping a row opens the local file with a viewing intent. Long-pressing asks to
 * delete the file, removes its id from DownLoadList's comma-separated string and from shared
 * preferences, drops the entry from the list and broadcasts "refresh".
 */
package cn.com.minovio.child.module.classes.course.resource.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassesDownLoadedAdapter extends AbstractAdapter {

	/**
	 * This field is static, so it is shared by every instance of this adapter and is overwritten
	 * on each getView call. The listeners receive the holder they need as an argument.
	 */
	private static ViewHolder holder;
	/**
	 * Holds the entry currently being bound and is replaced on every getView call.
	 */
	private JSONullableObject object;
	/**
	 * Recomputed for each row from the file check, so it carries no state between rows.
	 */
	private boolean isDownLoad=false;
	private View view;

	public ClassesDownLoadedAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			view=super.getLayoutInflater().inflate(R.layout.item_school_res, null);
			convertView=view;
			holder=new ViewHolder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.image);
			holder.isComplete=(ImageView) convertView.findViewById(R.id.iv_iscomplete);
			holder.copyLink=(TextView) convertView.findViewById(R.id.copy_link);
			holder.top=(TextView) convertView.findViewById(R.id.top);
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.from=(TextView) convertView.findViewById(R.id.from);
			holder.nums=(TextView) convertView.findViewById(R.id.nums);
			holder.progressBar=(ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.left=(TextView) convertView.findViewById(R.id.left);
			holder.right=(TextView) convertView.findViewById(R.id.right);
			holder.btns=(FrameLayout) convertView.findViewById(R.id.btns);
			holder.pause=(ImageView) convertView.findViewById(R.id.pause);
			holder.stop=(ImageView) convertView.findViewById(R.id.stop);
			holder.preview=(TextView) convertView.findViewById(R.id.preview);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		String value="";
		// Concatenating with "" turns the entry's toString into a string. An entry whose text is
		// "null" hides the row instead of binding it.
		if(!(value+getList().get(position).toString()).equals("null")){
			object = (JSONullableObject) getList().get(position);
			final JSONullableObject jObject=object.getObject("attachment");
			long timeNow=System.currentTimeMillis();
			final Long schoolId=object.getLong("schoolId");
			final String CourseName=object.getString("courseName");
			final Long resourceId=object.getLong("resourceId");
			final String name=jObject.getString("attachmentName");
			final String Url=jObject.getString("attachmentWebAddr");
			String contentType=jObject.getString("attachmentSuffix");
			jObject.getString("attachmentContentType");
			// For schoolId 12 and name "a.pdf", the path is <external
			// storage>/child/12/download/a.pdf.
			final File file=new File(getPath(schoolId, name));
			// A name that resolves outside the download directory, for example through "..", gives
			// false. The row is then not marked complete, and its long-press gets the id -1.
			final boolean inDownloadDir=isInDownloadDir(schoolId, file);
			if(inDownloadDir&&file.exists()){
				isDownLoad=true;
			}else{
				isDownLoad=false;
			}
			Helper.setResImages(holder.imageView, jObject.getString("attachmentContentType"),convertView);
			holder.isComplete.setVisibility(isDownLoad?View.VISIBLE:View.GONE);
			holder.preview.setVisibility(View.GONE);
			// Concatenating with "" makes a missing value the text "null", so the badge logic runs
			// only when both dates are present.
			String TopTimeStart=object.getString("topStart")+"";
			String TopTimeEnd=object.getString("topEnd")+"";
			if(!TopTimeStart.equals("null")&&!TopTimeEnd.equals("null")){
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date topStart=format.parse(TopTimeStart);
					Date topEnd=format.parse(TopTimeEnd);
					// Both dates are parsed as midnight of the given day. The badge shows only
					// when the current time lies strictly between them. On a parse failure, the
					// badge's visibility is left as it was on the recycled row.
					holder.top.setVisibility((timeNow<topEnd.getTime()&&topStart.getTime()<timeNow)?View.VISIBLE:View.GONE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			holder.name.setText(jObject.getString("attachmentName"));
			holder.from.setText(object.getString("from"));
			holder.nums.setText(object.getString("downloadCount"));
			String time=Helper.getTime(jObject.getLong("attachmentUploadTime"));
			holder.left.setText(time);
			String size=Helper.bytes2kb(jObject.getLong("attachmentSize"));
			holder.right.setText(size);
			holder.copyLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The clipboard receives OfficialEducation.CHILD_SPRING_FILE_IMGURL followed
					// by the attachment's web address.
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					cmb.setText(OfficialEducation.CHILD_SPRING_FILE_IMGURL+Url); 
					Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
				}
			});
			// Both listeners are recreated on every bind so that they capture this row's values,
			// not those of the row the view was first built for.
			convertView.setOnClickListener(new DownloadListener(holder, schoolId, resourceId, name,CourseName,contentType,Url));
			// The id -1 marks a file outside the download directory. DelListener treats it as not
			// deletable and shows no dialog.
			convertView.setOnLongClickListener(new DelListener(inDownloadDir?resourceId:Long.valueOf(-1L), file,object.getString("attachmentId"),object));
		}else{
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static String getPath(final  Long schoolId, final String name){
		// Passing "" as the name yields the download directory itself, ending in "/download/",
		// which isInDownloadDir relies on.
		return Environment.getExternalStorageDirectory()+"/child/"+schoolId+"/download/"+name;
	}

	/**
	 * Canonical paths resolve "." and ".." before the comparison. The separator is appended so
	 * that a sibling directory such as "download2" does not pass the prefix check. An IOException
	 * counts as outside.
	 */
	private static boolean isInDownloadDir(final Long schoolId, final File file){
		try {
			String dir=new File(getPath(schoolId, "")).getCanonicalPath();
			return file.getCanonicalPath().startsWith(dir+File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	class ViewHolder{
		ImageView imageView;
		TextView top,name,from,nums;
		FrameLayout btns;
		ProgressBar progressBar;
		TextView left;
		TextView right;
		ImageView stop;
		ImageView pause;
		TextView preview;
		TextView size;
		TextView time;
		LinearLayout timensize;
		ImageView isComplete;
		TextView copyLink;
	}
	
	
	/**
	 * Existence and location are checked again at click time, because the file may have been
	 * deleted since the row was bound. If either check fails, the click does nothing.
	 */
	private class DownloadListener implements View.OnClickListener{
		private ViewHolder holder;
		private Long id;
		private String name,Url,contentType,CourseName;
		private Long schoolId;
		private DownloadListener(ViewHolder holder, Long schoolId, Long id, String name,String CourseName,String contentType,String Url) {
			this.holder = holder;
			this.schoolId = schoolId;
			this.id = id;
			this.name = name;
			this.Url=Url;
			this.contentType=contentType;
			this.CourseName=CourseName;
		}
		
		@Override
		public void onClick(View v) {
			File file=new File(getPath(schoolId, name));
			if(file.exists()&&isInDownloadDir(schoolId, file)){
				Uri uri =Uri.fromFile((new File(getPath(schoolId, name))));
				Log.v("contentType", String.valueOf(contentType));
				Intent intent = new Intent();     
				// This flag lets the activity start from a Context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(android.content.Intent.ACTION_VIEW);
		    
		        intent.setDataAndType(uri, contentType==null?"*/*":contentType);
		        try {
		        	getContext().startActivity(intent);
		        } catch (Exception e) {
		        	intent.setDataAndType(uri, "*/*");
					getContext().startActivity(intent);
				} 
			} 
		}
		
		/**
		 * Encodes the text as UTF-8 and turns the form-style "+" into "%20", so "a b" becomes
		 * "a%20b".
		 */
		private String encodeUrl(String source)
				throws Exception {
			return URLEncoder.encode(source, "utf-8").replace("+", "%20");
		}
	}
	
	/**
	 * A missing file gives a long toast. An existing file with id -1 does nothing. Returning true
	 * consumes the long press, so the row's click listener does not also fire.
	 */
	private class DelListener implements View.OnLongClickListener{
		private File file;
		private Long id;
		private String attachesId;
		private JSONullableObject entry;
		private DelListener(Long id,File file,String attachesId,JSONullableObject entry) {
			this.entry=entry;
			this.file=file;
			this.id=id;
			this.attachesId=attachesId;
		}
		@Override
		public boolean onLongClick(final View v) {
			if(file.exists()){
				if(id!=-1){
					new AlertDialog.Builder(getContext()).setTitle("删除本地文件").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs in this order: delete the file, update the stored download
							// list, show the toast, remove the entry by equality from the
							// adapter's list, redraw, then broadcast "refresh" so other receivers
							// can reload.
							file.delete();
							deleteList(attachesId,v);
							Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
							getList().remove(entry);
							notifyDataSetChanged();
							Intent i=new Intent("refresh");
							v.getContext().sendBroadcast(i);
						}
					}).setNegativeButton("取消", null).show();
				}
			}else{
				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_LONG).show();
			}
			return true;
		}
		
	}
	
	// Removes the attachment id from the comma-separated download list and its stored entry
	private void deleteList(String attachesId,View v){
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(v.getContext()).edit();
		String downloadRes="";
		// A null string from DownLoadList means there is nothing to remove, and preferences are
		// left untouched.
		boolean flag=DownLoadList.getInstance().getDownloadRes()==null?false:true;
		if(flag){
			downloadRes=DownLoadList.getInstance().getDownloadRes();
		}
		// Wrapping both sides in commas matches whole ids only, so "12" is not found inside "112".
		// Removing "12" from "3,12,45" gives ",3,12,45,", then ",3,45,", and after stripping the
		// edge commas, "3,45".
		if(flag&&(","+downloadRes+",").contains(","+attachesId+",")){
			downloadRes = (","+downloadRes+",").replace(","+attachesId+",", ",").replaceAll("^,+|,+$", "");
			if(downloadRes.length()>2){
				if(downloadRes.substring(0,1).equals(",")){
					downloadRes = downloadRes.substring(1);
				}
				if(downloadRes.substring(downloadRes.length()-1,downloadRes.length()).equals(",")){
					downloadRes = downloadRes.substring(0,downloadRes.length()-1);
				}
			}
			// The preference key is the attachment id itself. It is committed synchronously before
			// the singleton string is replaced, and only when the id was in the list.
			spEditor.remove(attachesId);
			spEditor.commit();
			DownLoadList.getInstance().setDownloadRes(downloadRes);
		}
	}

}
