/*
 * Drives a form screen that builds a homework post from a text description, pictures and recorded
 * voice clips, then uploads them in one request. Pictures come back from the capture and delete
 * screens through onActivityResult and are kept in the picture adapter's list. Voice clips arrive
 * as EventBus events and are held in two parallel lists, one of files and one of durations, which
 * must stay index-aligned with each other and with the voice adapter. Submit refuses to post until
 * a nonzero course id is set and at least one of text, pictures or voice is present. The activity
 * registers with EventBus in onCreate, and in onDestroy it unregisters and deletes the recorded
 * voice files from disk.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileNoAddAdapter;
import cn.com.minovio.child.module.VoiceAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Plugs into FormActivity by supplying title and layout resources through getTitleId and
 * getLayoutId, and by overriding validate and submit.
 */
public class AddExerciseBookActivity extends FormActivity {
    private static final int IMAGE_W = 400;
    private static final int IMAGE_H = 400;
    private SquareGridView photoGridView;
    protected static final String NAME = "addexercise";
    /**
     * Cap on pictures per post; the capture screen is asked only for the remaining slots, so with
     * 3 pictures already chosen it receives num = 6.
     */
    private static final int IMAGE_NUM = 9;
    /**
     * onActivityResult compares against the literal 1 rather than this constant, so changing the
     * value here alone would stop picture results from matching.
     */
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    private GridView voiceGridView;
    private ImageFileNoAddAdapter   picAdapter;
    private AnimationDrawable animationDrawable;
    private VoiceAdapter voiceAdapter;
    private EditText content;
    private TextView subject;
    private String courseId;
    private String courseName;
    private String homeworkId;
    private ImageView isNeedSubmitExerciseIv;
    /**
     * 1 means a response is required and 0 means it is not; the value is sent as isMustSubmit and
     * starts at 1.
     */
    private int isNeedSubmitExercise=1;
    /**
     * Non-null only while a clip is loaded; stopPlay stops it, releases it and sets it back to
     * null.
     */
    private MediaPlayer mediaPlayer;
    private ImageView picIv;
    private ImageView voiceIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getLongExtra defaults to 0, so a missing course becomes "0", which submit treats as no
        // course selected.
        courseId = Long.toString(getIntent().getLongExtra("courseId",0));
        courseName = getIntent().getStringExtra("courseName");
        homeworkId = Long.toString(getIntent().getLongExtra("homeworkId",0));
        initView();
        TextView submitImage = (TextView) findViewById(R.id.submit);
        submitImage.setVisibility(View.VISIBLE);

        photoGridView = (SquareGridView) findViewById(R.id.exercise_pic_gridview);
        voiceGridView=(GridView)findViewById(R.id.exercise_voice_gridview);
        picAdapter = new ImageFileNoAddAdapter(this, R.layout.weibo_pic_list);
        picAdapter.setCanDelete(true);
        picAdapter.getFileList();
        // The grid height is computed for 3 columns here and recomputed after every picture change
        // in onActivityResult.
        UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
        photoGridView.setAdapter(picAdapter);

        voiceAdapter =new VoiceAdapter(this,R.layout.voice_list);
        voiceAdapter.getFileList();
        UIUtils.setGridViewHeightBasedOnChildren(voiceGridView, 3);
        voiceGridView.setAdapter(voiceAdapter);


        // Teachers see a different button label; for everyone else the subject picker is hidden.
        if (Session.getInstance().isTeacher()) {
            submitImage.setText("提交");
        } else {
            submitImage.setText(R.string.exercisebook_submit);
            subject.setVisibility(View.GONE);
        }
        // A course name that is empty or the literal text "null" counts as missing and shows the
        // select-subject prompt instead.
        if(courseName!=null && !"null".equals(courseName)&&courseName.length()>0){

            subject.setText(courseName);
        }else{
            subject.setText(R.string.please_select_subject);

        }
        submitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddExerciseBookActivity.this.submit();
            }
        });
        subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddExerciseBookActivity.this, SelectSubjectActivity.class);
                intent.putExtra("courseId",courseId);
                // The subject screen is expected to answer with result code 110 as well, carrying
                // "subject" and "courseId" extras.
                AddExerciseBookActivity.this.startActivityForResult(intent, 110);
            }
        });

        isNeedSubmitExerciseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag between 1 and 0 and swaps the toggle icon to match.
                if(isNeedSubmitExercise==1){
                    isNeedSubmitExercise=0;
                    isNeedSubmitExerciseIv.setImageResource(R.drawable.toggle_off);

                }else{
                    isNeedSubmitExercise=1;
                    isNeedSubmitExerciseIv.setImageResource(R.drawable.toggle_on);
                }
            }
        });
        picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.closeKeyboard(AddExerciseBookActivity.this);
                Intent intent =new Intent(AddExerciseBookActivity.this,CaptureImageActivity.class);
                intent.putExtra("w",IMAGE_W);
                intent.putExtra("h",IMAGE_H);
                intent.putExtra("custom",false);
                intent.putExtra("module","weibo");
                // Slots left for the capture screen, IMAGE_NUM minus the pictures already in the
                // adapter.
                intent.putExtra("num",IMAGE_NUM-picAdapter.getFileList().size());
                AddExerciseBookActivity.this.startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
            }
        });
        voiceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.closeKeyboard(AddExerciseBookActivity.this);
                RecordPopupWindow popup = new RecordPopupWindow(view. getContext());
        /* 必须在显示之前就设置：
        * 相当于弹出窗口本身点击事件的处理。
		*/
                popup.setBackgroundDrawable(new BitmapDrawable());;
                // 设置popupwindow的显示位置
                popup. showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        voiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {

                // Refreshing the adapter resets every item's look, and stopPlay ends any clip
                // already playing, before the clicked item is highlighted.
                voiceAdapter.notifyDataSetChanged();
                stopPlay();
                // The styling runs after a 10 ms delay, so it comes after the refresh queued by
                // notifyDataSetChanged and is not overwritten by it.
                new Handler().postDelayed(new Runnable(){

                    public void run() {

                        LinearLayout ll=(LinearLayout)view.findViewById(R.id.voice_ll);
                        ll.setBackgroundResource(R.drawable.shape_rectangle_gray_small);
                        ImageView iv=(ImageView)view.findViewById(R.id.voice_iv);
                        iv.setImageResource(R.drawable.animation_record);
                        TextView tv=(TextView)view.findViewById(R.id.voice_tv);
                        tv.setTextColor(getResources().getColor(R.color.text_gray));
                        // Kept in a field so stopPlay can stop this animation when playback ends.
                        animationDrawable=(AnimationDrawable)iv.getDrawable();
                        // position indexes voiceFileList directly, which relies on the list having
                        // the same order as the adapter's items.
                        play(AddExerciseBookActivity.this,voiceFileList.get(position));
                    }

                }, 10);
            }
        });
        voiceGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                new AlertDialog.Builder(AddExerciseBookActivity.this)
                        .setTitle("删除语音")
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the file from disk, then drops the same index from both
                                // lists so that files and durations stay aligned.
                                File file=new File(voiceFileList.get(position).getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                voiceFileList.remove(position);
                                voiceFileTimeList.remove(position);
                                mVoiceLength = 0;
                                voiceAdapter.setFileList(voiceFileList);
                                voiceAdapter.setFileTimeList(voiceFileTimeList);
                                voiceAdapter.notifyDataSetChanged();
                                showToast("删除成功");
                            }
                        })
                        .setNegativeButton("取消", null).show();;

                // Returns false, so the long press is left unconsumed.
                return  false;
            }
        });
    }

    /**
     * Must run before the listeners in onCreate are attached, because they dereference these
     * fields.
     */
    private void initView() {
        content = (EditText) findViewById(R.id.et_add_exercise_content);
        subject = (TextView) findViewById(R.id.tv_add_subject);
        isNeedSubmitExerciseIv = (ImageView) findViewById(R.id.iv_add_exercise_is_need_submit);
        picIv = (ImageView) findViewById(R.id.iv_add_exercise_pic);
        voiceIv = (ImageView) findViewById(R.id.iv_add_exercise_voice);
    }

    /**
     * MediaPlayer.create returns null when the file cannot be prepared; in that case nothing plays
     * and no animation is stopped later. When a clip finishes, stopPlay releases the player.
     */
    private  void play(Context context,   File file) {
        // 加载声音资源
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        if (mediaPlayer != null) {
            // 播放   
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new   MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer ) {
                    stopPlay();
                }
            });
        }
    }

    /**
     * Does nothing when no player exists, so onPause and item clicks can call it unconditionally.
     * The animation is stopped only inside the player branch, so a running animation with no
     * player is left as is.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (animationDrawable != null&&animationDrawable.isRunning()) {
                animationDrawable.stop();
                voiceAdapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    protected int getTitleId() {
        return R.string.exercisebook_add;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_exercise_book;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback so audio does not continue once the screen leaves the foreground.
        stopPlay();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //清除语音文件
        for(int i=0;i<voiceFileList.size();i++){
            File file=new File(voiceFileList.get(i).getPath());
            if (file.exists()) {
                file.delete();
            }
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned courseId replaces the current one even when the extra is absent, in which
        // case it becomes null and submit shows the select-course toast.
        if (requestCode == 110 && resultCode == 110) {
            if (data != null) {
                String subjectstr = data.getStringExtra("subject");
                courseId = data.getStringExtra("courseId");
                if (subjectstr != null && subjectstr.length() > 0) {
                    subject.setText(subjectstr);
                }
            }
        }
        // A successful capture appends the new files to the existing list rather than replacing
        // it.
        if (requestCode == 1 && resultCode == 1) {
            List<File> list=(List<File>) data.getSerializableExtra("fileList");
            if (list != null) {
                picAdapter.getFileList().addAll(list);
                UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
                picAdapter.notifyDataSetChanged();
            }

        }
        // The delete screen returns the full remaining list, which replaces the adapter's list.
        if(requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED){
            List<File> fileList = new ArrayList<File>();
            fileList=(List<File>) data.getSerializableExtra("fileList");
            if (fileList != null) {
                picAdapter.setFileList(fileList);
            }
            UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
            picAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected boolean validate() {
        // Requires non-blank trimmed text; the submit shown here applies its own looser check
        // instead, where pictures or voice alone are enough.
        String contentstr = content.getText().toString().trim();
        boolean ret = true;
        if (TextUtils.isEmpty(contentstr)) {
            content.setError(getString(R.string.error_field_required));
            ret = false;
        }
        return ret;
    }

    @Override
    public void submit() {
        List<File> files = new ArrayList<File>();
        files = voiceAdapter.getFileList();
        List<File> picFileList = new ArrayList<File>();
        picFileList = picAdapter.getFileList();

        String contentStr = content.getText().toString();

        // The course id must be non-empty and parse to nonzero; for example, "0" from a missing
        // intent extra leads to the select-course toast.
        if (courseId != null && courseId.length() != 0 && Integer.parseInt(courseId) != 0) {
            // Blocks posting only when text (untrimmed), pictures and voice are all empty.
            if ((contentStr == null || contentStr.length() == 0) && (picFileList == null || picFileList.size() <= 0) && (files == null || files.size() <= 0)) {
                content.setError("请填写作业内容！");
            } else {
                HttpAsyncTask task = new HttpAsyncTask(this);
                task.setPath("/newhomework/insertForTeacher_all");
                task.setMessage("发布中...");
                task.addParameter("courseId", courseId);
                task.addParameter("isMustSubmit", isNeedSubmitExercise);
                task.addParameter("description", contentStr);
                task.addParameter("sound", files);
                if(files.size()>0){
                    //拼接语音时长数组
                    String soundLengths="";
                    for(int i=0;i<voiceFileTimeList.size();i++){
                        if(i<voiceFileTimeList.size()-1){
                            soundLengths+=voiceFileTimeList.get(i)+",";
                        }else{
                            soundLengths+=voiceFileTimeList.get(i);
                        }
                    }
                    task.addParameter("soundLengths",soundLengths);
                }
                task.addParameter("pic", picFileList);

                task.addParameter("classesId", Session.getInstance().getClassesId());

                task.post(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] bytes) {
                        Toast.makeText(AddExerciseBookActivity.this, "发布成功", Toast.LENGTH_LONG).show();
                        // Sends a "refresh" broadcast for any listening screens, then closes this
                        // form.
                        Intent in = new Intent("refresh");
                        sendBroadcast(in);
                        AddExerciseBookActivity.this.finish();
                    }

                    @Override
                    public void failure(int statusCode, byte[] bytes) {
                        // On failure the progress dialog is dismissed and the form stays open with
                        // its contents, so it can be submitted again.
                        AddExerciseBookActivity.this.getProgressDialog().dismiss();
                        Toast.makeText(AddExerciseBookActivity.this, "发布失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            showToast("请选择课程");
        }

    }
    /**
     * Duration of the most recently added clip; it is reset to 0 when any clip is deleted.
     */
    private int mVoiceLength = 0;
    /**
     * Parallel to voiceFileTimeList, with one entry per recorded clip; the adapter is given these
     * same list objects.
     */
    private List<File> voiceFileList=new ArrayList<File>();
    private List<String>voiceFileTimeList=new ArrayList<String>();

    /**
     * 刷新语音提交缩略图
     */
    @Subscriber(tag = "cn.com.minovio.child.module.classes.course.exercisebook.refresh_voice_gridview")
    public void refreVoiceGridView(Bundle bundle) {
        // The event bundle carries the clip's path and length; one entry is appended to each
        // parallel list before the adapter is refreshed.
        String voicePath=bundle.getString("voicePath");
        int voiceLength=bundle.getInt("voiceLength");
        mVoiceLength = voiceLength;
        File voiceFile=new File(voicePath);
        voiceFileList.add(voiceFile);
        voiceFileTimeList.add(String.valueOf(mVoiceLength));
        voiceAdapter.setFileList(voiceFileList);
        voiceAdapter.setFileTimeList(voiceFileTimeList);
        voiceAdapter.notifyDataSetChanged();
    }
}
