/*
 * Binds school resource rows to a list and handles downloading, opening and deleting their
 * attachments on external storage. getView chooses between a folder row and a file row. A folder
 * row opens a nested list screen. A file row's click either opens the local copy or starts a
 * DownloadAsyncTask, and its long click offers to delete that copy. When a download's progress
 * reaches 100, setCount reports it to the server. It then records the attachment id in the
 * comma-separated list held by DownLoadList and caches the row's JSON in shared preferences;
 * deleteList reverses both. The static holder and the task field are shared by all rows, so stop()
 * pauses only the download started last.
 */
package cn.com.minovio.child.module.school.source.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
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
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.MessageCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.course.classroom.CourseClassroomDetailActivity;
import cn.com.minovio.child.module.school.source.SchoolResDetailActivity;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.util.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SchoolResDetailAdapter extends AbstractAdapter {
    /**
     * Supplies the context for shared preferences and the counting request, and is refreshed after
     * a download is cancelled or counted.
     */
    private RefreshableActivity refreshable;
    /**
     * Checked once at the start of doInBackground; when true, the task returns without connecting.
     */
    private boolean isCancelled = false;
    /**
     * Recomputed for each file row in getView from whether the local copy exists; it decides the
     * completed badge and whether a video gets a preview button.
     */
    private boolean isDownLoad = false;

    public SchoolResDetailAdapter(Context context, RefreshableActivity refreshable) {
        super(context);
        this.refreshable = refreshable;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        // A fresh view has its children looked up once and cached in a holder kept as the view's
        // tag; recycled views reuse that tag.
        if (v == null) {
            v = super.getLayoutInflater().inflate(R.layout.item_school_res, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.image);
            holder.isComplete = (ImageView) v.findViewById(R.id.iv_iscomplete);
            holder.copyLink = (TextView) v.findViewById(R.id.copy_link);
            holder.top = (TextView) v.findViewById(R.id.top);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.from = (TextView) v.findViewById(R.id.from);
            holder.nums = (TextView) v.findViewById(R.id.nums);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            holder.left = (TextView) v.findViewById(R.id.left);
            holder.right = (TextView) v.findViewById(R.id.right);
            holder.btns = (FrameLayout) v.findViewById(R.id.btns);
            holder.pause = (ImageView) v.findViewById(R.id.pause);
            holder.stop = (ImageView) v.findViewById(R.id.stop);
            holder.preview = (TextView) v.findViewById(R.id.preview);
            holder.folderName = (TextView) v.findViewById(R.id.tv_folder_name);
            holder.detail=(LinearLayout)v.findViewById(R.id.detail);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Each item is a resource record whose nested attachment object carries the file fields;
        // the record itself carries schoolId, resourceId, the course name, the pin dates and the
        // counts.
        final JSONullableObject object = (JSONullableObject) getList().get(position);
        final JSONullableObject attachment = object.getObject("attachment");
        // Read once per bind and used as the current time for the pin-period check below.
        long timeNow = System.currentTimeMillis();

        final long schoolId = object.getLong("schoolId");
        String CourseName = object.getString("courseName");
        final long resourceId = object.getLong("resourceId");
        final String AttachmentId = attachment.getString("attachmentId");
        final String name = attachment.getString("attachmentName");
        final String Url = attachment.getString("attachmentWebAddr");
        final String contentType = attachment.getString("attachmentSuffix");
        final long attachmentUploadTime = attachment.getLong("attachmentUploadTime");
        String ResType = attachment.getString("attachmentContentType");
        Helper.setResImages(holder.imageView, ResType, v);
        // An empty content type marks a folder: the row shows only the folder name, and a click
        // opens the same detail screen with a URL listing the folder's child attachments for the
        // session's school.
        if (TextUtils.isEmpty(ResType)) {
            holder.detail.setVisibility(View.INVISIBLE);
            holder.folderName.setVisibility(View.VISIBLE);
            holder.folderName.setText(name);
            holder.preview.setVisibility(View.GONE);
            holder.copyLink.setVisibility(View.GONE);
            holder.isComplete.setVisibility(View.GONE);
            holder.left.setText("");
            holder.right.setText("");
            final String URLList = ChildApplication.education.getRestUrl() + "/resourceAttachment/getByParentAttachmentId?type=school&attachmentId=" + AttachmentId+"&schoolId="+Session.getInstance().getSchoolId();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(getContext(), SchoolResDetailActivity.class);
                    i.putExtra("title", name);
                    i.putExtra("URL", URLList);
                    i.putExtra("attachmentId",AttachmentId);
                    getContext().startActivity(i);
                }
            });
            // Cleared because a recycled view may still hold the delete listener of a file row
            // shown earlier.
            v.setOnLongClickListener(null);
            return v;
        }
        // File rows undo the folder layout, since this view may have been a folder row before.
        holder.detail.setVisibility(View.VISIBLE);
        holder.folderName.setVisibility(View.GONE);
        holder.copyLink.setVisibility(View.VISIBLE);
        // The local copy is looked up by school id and attachment name; its existence alone marks
        // the resource as downloaded, and it also re-registers the id in the download list.
        final File file = new File(getPath(schoolId, name));
        if (file.exists()) {
            addObj2List(AttachmentId, object);
            isDownLoad = true;
        } else {
            isDownLoad = false;
        }
        holder.isComplete.setVisibility(isDownLoad ? View.VISIBLE : View.GONE);
        // Concatenating with an empty string turns a null value into the text null, which the next
        // check treats as having no pin period.
        final String start = object.getString("topStart") + "";
        final String end = object.getString("topEnd") + "";
        // Each date parses to midnight of that day, and the pin badge shows only while now lies
        // strictly between them; for example, with start and end one day apart, it shows during
        // the start day only.
        if (!start.equals("null") && !end.equals("null")) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = dateFormat.parse(start);
                boolean isTop = timeNow < dateFormat.parse(end).getTime() && date.getTime() < timeNow;
                holder.top.setVisibility(isTop ? View.VISIBLE : View.GONE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.name.setText(attachment.getString("attachmentName"));
        holder.from.setText(object.getString("from"));
        holder.nums.setText(object.getString("downloadCount"));
        String time = Helper.getTime(attachment.getLong("attachmentUploadTime"));
        holder.left.setText(time);
        String size = Helper.bytes2kb(attachment.getLong("attachmentSize"));
        holder.right.setText(size);
        // Copies the full address, the file server prefix plus the attachment's relative address,
        // to the clipboard and confirms with a toast.
        holder.copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(OfficialEducation.CHILD_SPRING_FILE_IMGURL + Url);
                Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });
        // Only a video that is not yet downloaded gets a preview button, which streams it in the
        // classroom detail screen along with its upload time. Every file row, video or not, opens
        // or downloads on click and offers deletion on long click.
        if (ResType.equals("video")) {
            if (!isDownLoad) {
                holder.preview.setVisibility(View.VISIBLE);
                holder.preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(v.getContext(), CourseClassroomDetailActivity.class);
                        i.putExtra("videoUrl", OfficialEducation.CHILD_SPRING_FILE_IMGURL + Url);
                        i.putExtra("time", attachmentUploadTime);
                        v.getContext().startActivity(i);
                    }
                });
                v.setOnClickListener(new DownloadListener(holder, schoolId, resourceId, name, CourseName, contentType, Url, object));
                v.setOnLongClickListener(new DelListener(resourceId, file, AttachmentId));
            } else {
                holder.preview.setVisibility(View.GONE);   
                v.setOnClickListener(new DownloadListener(holder, schoolId, resourceId, name, CourseName, contentType, Url, object));
                v.setOnLongClickListener(new DelListener(resourceId, file, AttachmentId));       
            }
        } else {
            holder.preview.setVisibility(View.GONE);
            v.setOnClickListener(new DownloadListener(holder, schoolId, resourceId, name, CourseName, contentType, Url, object));
            v.setOnLongClickListener(new DelListener(resourceId, file, AttachmentId));
            // Only non-video rows wire the pause button, and it stops whichever download the
            // adapter started last, which may belong to another row.
            holder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop();
                }
            });
        }
        return v;
    }

    /**
     * Holder of the row most recently bound; the listeners created in getView copy the value it
     * has at that moment.
     */
    private static ViewHolder holder;
    /**
     * The most recently started download; DownloadListener sets it and stop() clears it.
     */
    DownloadAsyncTask task;

    /**
     * Cancels the tracked task, so its read loop ends at the next chunk and onCancelled runs; a
     * second call does nothing because the field has been cleared.
     */
    public void stop() {
        if (task != null) {
            task.pause();
            task = null;
        }
    }

    /**
     * Builds the local path as child/<schoolId>/download/<name> under the external storage
     * directory. If the canonical form of that path falls outside the download folder, as for a
     * name like ../x.pdf, only the last segment of the name is used, giving .../download/x.pdf.
     * The same fallback applies when canonicalization throws.
     */
    static private String getPath(Long schoolId, String name) {
        String base = Environment.getExternalStorageDirectory() + "/child/" + schoolId + "/download/";
        String path = base + name;
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                path = base + new File(name).getName();
            }
        } catch (IOException e) {
            path = base + new File(name).getName();
        }
        return path;
    }

    /**
     * Downloads one attachment to its local path and shows progress in the bar of the holder
     * handed in at creation.
     */
    private class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {
        private Long schoolId;
        private String name;
        private ViewHolder holder;
        private Long id;
        private JSONullableObject object;

        private DownloadAsyncTask(Long schoolId, String name, Long id, String CourseName, ViewHolder holder, JSONullableObject object) {
            this.schoolId = schoolId;
            this.name = name;
            this.holder = holder;
            this.id = id;
            this.object = object;
        }

        /**
         * Runs on the UI thread before the background work, so the bar restarts from zero for a
         * repeated download.
         */
        @Override
        protected void onPreExecute() {
            holder.btns.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
        }

        @Override
        protected Void doInBackground(URL... params) {
            if (!isCancelled) {
                URL url = params[0];
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                File file = new File(getPath(schoolId, name));
                boolean complete = false;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // The content length from the response is the denominator for the percentage;
                    // for example, 512 KB read of a 2048 KB file publishes 25.
                    final long fileSize = conn.getContentLength();
                    is = conn.getInputStream();
                    if (is != null) {
                        // Creates the school's download folder on first use.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        fos = new FileOutputStream(file);
                        publishProgress(0);
                        // Copies in 1 KB chunks and checks for cancellation before each read, so
                        // pause() takes effect between chunks.
                        byte[] buf = new byte[1024];
                        int readedTotal = 0;
                        for (; ; ) {
                            if (isCancelled()) {
                                break;
                            }
                            int readed = is.read(buf);
                            if (readed == -1) {
                                break;
                            }
                            fos.write(buf, 0, readed);
                            readedTotal += readed;
                            publishProgress((int) (readedTotal * 100L / fileSize));
                        }
                        fos.close();
                        // The download counts as complete only when the loop ended at end of
                        // stream rather than by cancellation.
                        complete = !isCancelled();
                        publishProgress(100);
                        is.close();
                    } else {
                        cancel(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing again after the explicit closes does no harm and covers the
                    // exception path. If the output stream was opened but the copy did not
                    // complete, the file is deleted so a partial copy is not later taken as
                    // downloaded.
                    closeQuietly(fos);
                    closeQuietly(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (!complete && fos != null) {
                        file.delete();
                    }
                }
            }
            return null;
        }

        /**
         * Swallows IOException so that cleanup in finally cannot throw over the original failure.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Interrupts the running transfer; the read loop then stops, and onCancelled runs instead
         * of onPostExecute.
         */
        public void pause() {
            cancel(true);
        }

        /**
         * Hides the download controls and asks the activity to refresh; any partial file was
         * already removed in doInBackground.
         */
        @Override
        protected void onCancelled(Void v) {
            setDownloadVisible(holder, true);
            refreshable.refresh();
        }

        /**
         * Hides the controls; only a bar that reached 100 triggers the server count and the
         * download-list update.
         */
        @Override
        protected void onPostExecute(Void v) {
            setDownloadVisible(holder, true);
            if (holder.progressBar.getProgress() == 100) {
                setCount(id, object);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            holder.progressBar.setProgress(values[0]);
        }
    }

    /**
     * Tells the server that resource id was downloaded; in the callback's more() hook, it records
     * the attachment id locally and refreshes the screen.
     */
    private void setCount(long id, JSONullableObject object) {
        final String attachesId = object.getObject("attachment").getString("attachmentId");
        HttpAsyncTask task = new HttpAsyncTask(refreshable.getContext());
        task.setPath("/resourceAttachment/download/" + id);
        task.put(new MessageCallback(refreshable.getContext(), "下载") {
            @Override
            protected void more() {
                super.more();
                addObj2List(attachesId, object);
                refreshable.refresh();
            }
        });
    }


    /**
     * Long-click handler that offers to delete a row's local copy.
     */
    private class DelListener implements View.OnLongClickListener {
        private File file;
        private Long id;
        private String attachesId;

        private DelListener(Long id, File file, String attachesId) {
            this.file = file;
            this.id = id;
            this.attachesId = attachesId;
        }

        @Override
        public boolean onLongClick(final View v) {
            // Without a local file it only shows a toast, and a resource id of -1 shows nothing.
            // Confirming deletes the file, drops the id from the download list and its cached
            // JSON, and broadcasts a refresh intent.
            if (file.exists()) {
                if (id != -1) {
                    new AlertDialog.Builder(getContext()).setTitle("删除本地文件").
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    file.delete();
                                    deleteList(attachesId);
                                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent("refresh");
                                    v.getContext().sendBroadcast(i);
                                }
                            }).setNegativeButton("取消", null).show();
                }
            } else {
                Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Click handler that opens the local copy if it exists and otherwise starts a download.
     */
    private class DownloadListener implements View.OnClickListener {
        private ViewHolder holder;
        private String name;
        private Long schoolId;
        private Long id;
        private String CourseName;
        private String contentType;
        private String Url;
        private JSONullableObject object;

        private DownloadListener(ViewHolder holder, Long schoolId, Long id, String name, String CourseName, String contentType, String Url, JSONullableObject object) {
            this.holder = holder;
            this.schoolId = schoolId;
            this.id = id;
            this.name = name;
            this.Url = Url;
            this.contentType = contentType;
            this.CourseName = CourseName;
            this.object = object;
        }

        @Override
        public void onClick(View v) {
            final File file = new File(getPath(schoolId, name));
            if (file.exists()) {
                try {
                    // Any failure to open the file, such as no app for its type, is reported with
                    // a toast.
                    CommonUtils.openFile(file, v.getContext());
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "暂未找到打开相应文件的应用，请下载能够打开该文件的应用，再次尝试打开文件，谢谢。", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // Stored in the adapter's task field so that stop() can pause it; a malformed
                    // URL is only logged.
                    task = new DownloadAsyncTask(schoolId, name, id, CourseName, holder, object);
                    task.execute(new URL(OfficialEducation.CHILD_SPRING_FILE_IMGURL + Url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passing true hides both the buttons and the progress bar; passing false shows only the
     * buttons.
     */
    private void setDownloadVisible(ViewHolder holder, boolean visible) {
        if (visible) {
            holder.btns.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.btns.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds an attachment id to the comma-separated list in DownLoadList unless it is already
     * present. Both the list and the id are wrapped in commas so ids match whole: list a,b with id
     * c gives a,b,c, id b leaves it unchanged, and id ab does not match a,b. A null list starts
     * with just the id. The record's JSON is written to shared preferences under the id only if no
     * entry exists yet.
     */
    private void addObj2List(String attachesId, JSONullableObject object) {
        SharedPreferences.Editor spEditor = Helper.getSharedPreferences(refreshable.getContext()).edit();
        SharedPreferences sp = Helper.getSharedPreferences(refreshable.getContext());
        boolean isContain = DownLoadList.getInstance().getDownloadRes() != null;
        String str = "";
        if (isContain) {
            str = DownLoadList.getInstance().getDownloadRes();
        }
        if (isContain) {
            if (!("," + str + ",").contains("," + attachesId + ",")) {
                str = str + "," + attachesId;
            }
        } else {
            str = attachesId;
        }
        // strip a leading or trailing comma from the id list
        if (str.length() > 2) {
            if (str.substring(0, 1).equals(",")) {
                str = str.substring(1);
            }
            if (str.substring(str.length() - 1, str.length()).equals(",")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        if (sp.getString(attachesId, null) == null) {
            spEditor.putString(attachesId, object.toString());
            spEditor.commit();
        }
        DownLoadList.getInstance().setDownloadRes(str);
        Log.v("listObject", DownLoadList.getInstance().getDownloadRes());
        Log.v("listObject", sp.getString(attachesId, null));
    }

    /**
     * Removes an id from the download list and its cached JSON; if the list is null or lacks the
     * id, neither is touched. For example, a,b,c minus b becomes ,a,b,c, then ,a,c, then a,c once
     * the regex trims the outer commas.
     */
    private void deleteList(String attachesId) {
        SharedPreferences.Editor spEditor = Helper.getSharedPreferences(refreshable.getContext()).edit();
        boolean isContain = DownLoadList.getInstance().getDownloadRes() != null;
        String str = "";
        if (isContain) {
            str = DownLoadList.getInstance().getDownloadRes();
        }
        if (isContain) {
            if (("," + str + ",").contains("," + attachesId + ",")) {
                str = ("," + str + ",").replace("," + attachesId + ",", ",").replaceAll("^,+|,+$", "");
                if (str.length() > 2) {
                    if (str.substring(0, 1).equals(",")) {
                        str = str.substring(1);
                    }
                    if (str.substring(str.length() - 1, str.length()).equals(",")) {
                        str = str.substring(0, str.length() - 1);
                    }
                }
                spEditor.remove(attachesId);
                spEditor.commit();
                DownLoadList.getInstance().setDownloadRes(str);
            }
        }

    }

    /**
     * Per-row view cache stored as each row view's tag.
     */
    class ViewHolder {

        TextView copyLink;
        LinearLayout detail;
        TextView from;
        TextView top;
        TextView left;
        TextView right;
        TextView nums;
        TextView name;
        TextView preview;
        ImageView imageView;
        ImageView pause;
        ImageView stop;
        ImageView isComplete;
        ProgressBar progressBar;
        FrameLayout btns;
        TextView folderName;
    }
}
