/*
 * List adapter for downloadable files, where each row shows name, teacher, creation date and size.
 * getPath maps each item to a local file under external storage by school id, item id and name. A
 * tap opens the local file if it exists and otherwise starts the inner DownloadAsyncTask, which
 * streams the file to that path and drives the row's progress bar and button icon. A long press on
 * a downloaded file asks for confirmation, deletes it, and calls readable.refresh() so the list is
 * redrawn.
 */
package cn.com.minovio.child.module.classes.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends AbstractAdapter {
    private Refreshable readable;
    List<File> file_list = new ArrayList<File>();
    public DownloadAdapter(Context context, Refreshable readable) {
        super(context);
        this.readable = readable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // A recycled row reuses the holder stored in its tag, so findViewById runs only when a new
        // row is inflated.
        if (null == convertView) {
            convertView = super.getLayoutInflater().inflate(R.layout.list_download, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.download_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.download_date);
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_size);
            holder.teacherNameText = (TextView) convertView.findViewById(R.id.download_teacher);
            holder.downloadButton = (Button)convertView.findViewById(R.id.download_download);
            holder.progressbar =(ProgressBar)convertView.findViewById(R.id.download_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONullableObject object = (JSONullableObject) super.getList().get(position);

        Long schoolId = -1l;
        Long id = -1l;
        String name = null;
        String contentType = null;
        String teacherName = null;

        // The fields are read in order, so if one read throws, the ones read before it keep their
        // values and the rest keep -1 or null.
        try {
            schoolId = object.getLong("schoolId");
            id = object.getLong("id");
            name = object.getString("name");
            teacherName = object.getString("teacherName");
            contentType = object.getString("contentType");
        }catch (Exception e) {
            e.printStackTrace();
        }

        holder.nameText.setText(name);
        holder.teacherNameText.setText(teacherName);

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        // createTime is read outside the try, so a failure here is not caught.
        holder.dateText.setText(format.format(object.getLong("createTime")));

        DecimalFormat df = new DecimalFormat("#.##");
        long size = object.getLong("size");
        // Sizes above 1 MiB are shown in M and all others in K, with at most two decimals: 1572864
        // bytes gives "1.5M", and exactly 1048576 gives "1024K".
        if (size > (1024 * 1024)) {
            holder.sizeText.setText(df.format((double) size / (1024 * 1024))+"M");
        } else {
            holder.sizeText.setText(df.format((double) size / 1024) + "K");
        }

        File file = new File(getPath(schoolId, name, id));
        // The check icon marks a file that is already on disk.
        if(file.exists()){
            holder.downloadButton.setBackgroundResource(R.drawable.download_check);
        } else {
            holder.downloadButton.setBackgroundResource(R.drawable.download);
        }
        // Fresh listeners are set on every bind, replacing those from the row's previous item, so
        // a click always uses this position's values.
        DownloadListener downloadListener = new DownloadListener(holder, schoolId, id, name, contentType);
        convertView.setOnClickListener(downloadListener);

        DelListener delListener = new DelListener(id, file);
        convertView.setOnLongClickListener(delListener);

        return convertView;
    }

    private static String getPath(Long schoolId, String name, Long id) {
        // For example, school 3 and id 12 give <external storage>/child/3/download/12 as the
        // folder.
        File dir = new File(Environment.getExternalStorageDirectory() + "/child/"+schoolId+"/download/" + id);
        String path = dir + "/" + name;
        try {
            // If the name would resolve outside the item's folder (for example "../../a.pdf"),
            // only its last path segment is kept, giving .../12/a.pdf; the same fallback applies
            // when canonicalisation fails.
            if (!new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                path = dir + "/" + new File(String.valueOf(name)).getName();
            }
        } catch (IOException e) {
            path = dir + "/" + new File(String.valueOf(name)).getName();
        }
        return path;
    }

    private class DownloadListener implements View.OnClickListener{
        private ViewHolder holder;
        private Long schoolId;
        private Long id;
        private String name;
        private String contentType;

        private DownloadListener(ViewHolder holder, Long schoolId, Long id, String name, String contentType) {
            this.holder = holder;
            this.schoolId = schoolId;
            this.id = id;
            this.name = name;
            this.contentType = contentType;
        }

        @Override
        public void onClick(View v) {

            File file = new File(getPath(schoolId, name, id));
            // The path is recomputed from the same values as in getView, so a file finished after
            // the row was bound is opened rather than downloaded again.
            if (file.exists()) {
                Uri uri = Uri.fromFile(new File(getPath(schoolId, name, id)));
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, contentType == null ? "*/*" : contentType);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    intent.setDataAndType(uri, "*/*");
                    getContext().startActivity(intent);
                }
            } else {
                try {
                    // The file is fetched by item id from the REST download endpoint; an invalid
                    // URL is only logged.
                    new DownloadAsyncTask(schoolId,name, id, holder).execute(new URL(ChildApplication.education.getRestUrl() + "/download/down/"+id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        private String encodeUrl(String url) throws Exception {
            return URLEncoder.encode(url, "utf-8").replace("+", "%20");
        }
    }

    /**
     * 下载
     */
    private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void>{
        private Long schoolId;
        private String name;
        private ViewHolder holder;
        private Long id;
        private DownloadAsyncTask(Long schoolId, String name, Long id, ViewHolder holder) {
            this.schoolId = schoolId;
            this.name = name;
            this.holder = holder;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // While the download runs, the button shows the download icon and is disabled, so it
            // cannot be clicked again.
            setDownloadVisible(holder,true);
            holder.downloadButton.setEnabled(false);
            holder.progressbar.setVisibility(View.VISIBLE);
            holder.progressbar.setProgress(0);
        }

        @Override
        protected Void doInBackground(URL... params) {
            URL url = params[0];
            long readedTotal = 0;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            File file = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // The percentage below is readedTotal * 100 / fileSize: 512000 of 1024000 bytes
                // reports 50.
                long fileSize = conn.getContentLength();
                is = conn.getInputStream();
                if (is == null) {
                    Toast.makeText(holder.progressbar.getContext(),"文件下载失败",Toast.LENGTH_SHORT).show();
                    cancel(true);
                    return null;
                }
                // The target path comes from the same getPath as the row, so the later exists
                // check finds this file.
                file = new File(getPath(schoolId,name, id));
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
                int readed = 0;
                publishProgress(0);
                byte[] buf = new byte[1024];
                while (-1 != (readed = is.read(buf))) {
                    fos.write(buf, 0, readed);
                    readedTotal += readed;
                    publishProgress((int) (readedTotal * 100 / fileSize));
                }

                publishProgress(100);
                // fos is set to null after a normal close so the finally block does not close it
                // again.
                fos.close();
                fos = null;
                is.close();
            }catch (Exception e){
                // A partial file is deleted on error; left in place, it would pass the exists
                // check and show as downloaded.
                if (file != null) {
                    file.delete();
                }
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the row
                // returns to its not-downloaded state.
                cancel(true);
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) { }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onCancelled(Void v) {
            setDownloadVisible(holder,true);
            holder.downloadButton.setEnabled(true);
            holder.progressbar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(Void v) {
            // After a successful download the button shows the check icon.
            setDownloadVisible(holder,false);
            holder.downloadButton.setEnabled(true);
            holder.progressbar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            holder.progressbar.setProgress(values[0]);
        }
    }
    /**
     * true shows the download icon and false the downloaded check icon.
     */
    private void setDownloadVisible(ViewHolder holder,boolean type)
    {
        if (type)
        {
            holder.downloadButton.setBackgroundResource(R.drawable.download);
        } else {
            holder.downloadButton.setBackgroundResource(R.drawable.download_check);
        }
    }

    private class DelListener implements View.OnLongClickListener{
        private File file;
        private Long id;

        private DelListener(Long id, File file) {
            this.file = file;
            this.id = id;
        }

        @Override
        public boolean onLongClick(View v) {
            if(file.exists()){
                // Deletion is offered only when the file is on disk and the id was read (not the
                // -1 default).
                if(id != -1) {

                    new AlertDialog.Builder(getContext()).setTitle("删除本地文件").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    file.delete();
                                    // Refreshing after the delete redraws the rows, so this one
                                    // goes back to the download icon.
                                    readable.refresh();
                                }
                            }).
                            setNegativeButton("取消", null).show();

                }
            }else {
                Toast.makeText(getContext(), "文件不存", Toast.LENGTH_LONG).show();
            }
            // Returning true consumes the long press.
            return true;
        }
    }

    class ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView sizeText;
        public TextView teacherNameText;
        public Button downloadButton;
        public ProgressBar progressbar;
    }
}
